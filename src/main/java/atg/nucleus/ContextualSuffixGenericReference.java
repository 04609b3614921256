package atg.nucleus;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

/** 
 * To fully implement this class, create and implement getComponentPathSuffix()
 * @beaninfo
 *    description: A Nucleus component reference whose subclass can alter
 *                 the nucleusPath of a component based upon context.
 **/
public abstract class ContextualSuffixGenericReference extends GenericReference {
  //---------------------------------------
  
  /** Class version string. **/  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ContextualSuffixGenericReference.java#3 $$Change: 1174377 $"; 
  
  
  //---------------------------------------
  
  String mComponentBasePath;

  //---------------------------------------
  /**
   * Always throws; the defaultComponentPath property must be set instead.
   **/
  public void setComponentPath (String pComponentPath) {
    // The path must be supplied through setDefaultComponentPath, which stores it in the inherited
    // componentPath used as the fallback.
    throw new IllegalArgumentException("set the defaultComponentPath property instead.");
  }  
  
  /**
   * Sets the base nucleusPath
   */
  public void setComponentBasePath(String pComponentBasePath) {
    mComponentBasePath = pComponentBasePath;
  }
  
  /**
   * Returns the component nucleus base path.
   */
  public String getComponentBasePath () {
    return mComponentBasePath;
  }   
  
  /**
   * Sets the Component Nucleus Path.
   **/
  public void setDefaultComponentPath (String pDefaultComponentPath) {
    super.setComponentPath (pDefaultComponentPath);
  }

  /**
   * @return the original component nucleus path that was supplied
   **/
  public String getDefaultComponentPath () {
    return super.getComponentPath ();
  }
  
  /**
   * Returns the suffix appended to componentBasePath.  This
   * method must be implemented by subclasses.  If no valid suffix can
   * be determined, then this method can return null indicating
   * that the defaultComponentPath should be resolved.
   */
  abstract public String getComponentPathSuffix(DynamoHttpServletRequest pRequest);

  /**
   * Returns the Nucleus component at the nucleusPath specified by the
   * concatenation of componentBasePath and componentPathSuffix.
   *
   * @return the component at defaultComponentPath if a valid
   *            componentBasePath + componentPathSuffix cannot be resolved.
   */ 
  protected Object resolveName() {   
    // Whatever the current request is gets passed straight through. The subclass decides the
    // suffix from it, and may return null to fall back.
    String strSuffix = getComponentPathSuffix(ServletUtil.getCurrentRequest());
    Object result = null;
    
    if (strSuffix == null) {
      vlogDebug("getNucleusPathSuffix() returned null, will resolve defaultComponentPath of {0}",
                                getDefaultComponentPath());
    } else {
      // The parts are joined by plain concatenation with no separator: base "/a/b" and suffix
      // "_fr" give "/a/b_fr". A null base yields "null" followed by the suffix.
      String strNucleusPath = getComponentBasePath() + strSuffix;

      result = resolveComponent(strNucleusPath);
    }
    // The default path is used both when no suffix exists and when the suffixed path does not
    // resolve.
    if (result == null) {
      result = resolveComponent( getDefaultComponentPath() );
    }
    return result;
  } 
  
  /**
   * Always true, because resolution can fall back to the default path.
   */
  protected boolean canResolveName() {
    return true;
  }
  
  /**
   * Left empty so that no componentPath check runs. componentPath is never set through
   * setComponentPath here.
   */
  protected void checkComponentPath() throws ServiceException {

  }
}
