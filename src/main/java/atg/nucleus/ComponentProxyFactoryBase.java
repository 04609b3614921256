package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;

/**
 * ComponentProxyFactoryBase is a basic ComponentProxyFactory implementation that
 * returns components unproxied.
 */
public class ComponentProxyFactoryBase
  extends GenericService
  implements ComponentProxyFactory
{
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentProxyFactoryBase.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Member variables
  //-------------------------------------

  /** Set false to disable component proxying */
  boolean mEnabled = true;

  /** Set to true to enable printing of getElement debug messages (which may be huge) */
  boolean mLoggingDebugGetElement;
    

  //-------------------------------------
  // Member functions
  //-------------------------------------

  /**
   * Setter for Enabled property.
   *
   * @beaninfo description: set false to disable component proxying.
   */
  public void setEnabled (boolean pEnabled) { mEnabled = pEnabled; }


  /**
   * Getter for Enabled property.
   *
   * @beaninfo description: set false to disable component proxying.
   */
  public boolean isEnabled() { return mEnabled; }

  
  /**
   * Setter for LoggingDebugGetElement property.
   *
   * @beaninfo description: Set to true to enable printing of getElement debug messages (which may be huge).
   */
  public void setLoggingDebugGetElement (boolean pLoggingDebugGetElement) { mLoggingDebugGetElement = pLoggingDebugGetElement; }


  /**
   * Getter for LoggingDebugGetElement property.
   *
   * @beaninfo description: Set to true to enable printing of getElement debug messages (which may be huge).
   */
  public boolean isLoggingDebugGetElement() { return mLoggingDebugGetElement; }

  
  //-------------------------------------
  /**
   * Returns the given component unproxied.  Subclasses may override this
   * to return a proxy instead.
   * 
   * @param pConfiguration Configuration of the component
   * @param pParentContext Context in which component is contained
   * @param pAbsolutePath The absolute path of the component
   * @param pComponent The component
   */
  public Object getProxy (Configuration pConfiguration, NameContext pParentContext, String pAbsolutePath, Object pComponent)
  {
    // Log appropriately
    if (isLoggingDebug()) {
      // The message is built only when debug logging is on, so the string concatenation costs
      // nothing otherwise.
      logDebug ("getProxy(" + pConfiguration + ", " + pParentContext + ", " + pAbsolutePath + ", " + pComponent + ")");
    }
    
    // Returning the component itself is how "no proxy needed" is signalled to callers.
    return pComponent;
  }
  


  //-------------------------------------
  /**
   * Returns the given component element unproxied.  Subclasses may override
   * this to return a proxy instead.
   * 
   * @param pParentContext Context in which component is contained
   * @param pComponent The component
   * @param pName the component name
   */
  public Object getElement (NameContext pParentContext, ComponentName pName, Object pComponent)
  {
    // Log appropriately
    if (isLoggingDebug() && isLoggingDebugGetElement())
      logDebug ("getElement(" + getAbsoluteName(pParentContext) + ", " + pName
		+ "," + pComponent + ")");
    
    // Both debug flags must be on here, because these messages may be huge; getProxy needs only
    // isLoggingDebug.
    return pComponent;
  }
  


  //-------------------------------------
  /**
   * Converts the given component to its absolute Nucleus name.
   *
   * @param pComponent a component or NameContext
   * @return pComponent's absolute name, or null if none could be found.
   */
  protected String getAbsoluteName (Object pComponent)
  {
    // A null argument returns null without consulting Nucleus.
    if (pComponent == null) return null;

    // Contexts report their own absolute name; any other object is looked up through the Nucleus
    // name unresolver, which may yield null for unregistered objects.
    if (pComponent instanceof atg.nucleus.GenericContext)
      return ((atg.nucleus.GenericContext) pComponent).getAbsoluteName();
    else
      return getNucleus().getNameUnresolver().unresolveName(pComponent);
  }
  

}
