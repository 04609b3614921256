package atg.nucleus;

import atg.naming.NameResolver;

import java.beans.IntrospectionException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class extends SimpleComponentState.  It is identical except
 * that it only saves the properties that have changed.
 *
 * @see SimpleComponentState
 */
public class DeltaComponentState
  extends SimpleComponentState
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/DeltaComponentState.java#3 $$Change: 1174377 $";

  static final long serialVersionUID = 4073638238966447251L;

  //-------------------------------------
  // fields
  //-------------------------------------
  /**
   * a Vector used to hold the properties that have changed
   */
  Vector mModifiedProperties = new Vector();

  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructs the DeltaComponentState from the specified class
   */
  public DeltaComponentState(Class pClass)
    throws IntrospectionException
  {
    super (pClass);
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Clears out the record keeping on what properties have been changed.
   */
  public void clearDeltas() {
    // Only the change record is cleared. Property values are kept.
    mModifiedProperties.removeAllElements();
  }

  /**
   * This method is used to set the value of a property when replaying a
   * configuration file.  Because we are systematically decomposing the entry,
   * it is not unusual to have the same key/value pair being set over and over
   * again.  However, we don't want to do a store unless we definitely need to.
   * So by using this setProperty method, we will update the list of modified
   * properties only if this property changes.
   */
  public void setProperty(String pName, ConfigurationProperty pConfigProp) {
    ConfigurationProperty oldValue;
    // The old value must be read before the super call overwrites it, or every set would look
    // unchanged.
    oldValue = getProperty(pName);
    super.setProperty (pName, pConfigProp);
    // A name is recorded once, in the order it first changed. Setting it back to its original
    // value does not remove it. If no old value exists, the set always counts as a change.
    if ((oldValue == null || !(oldValue.equals(pConfigProp)))
        && (!mModifiedProperties.contains(pName))) {
      mModifiedProperties.addElement(pName);
    }
  }

  /**
   * Sets only the modified properties on the bean.
   */
  public void saveToBean(Object pBean, NameResolver pResolver) 
    throws ConfigurationException
  {
    // Properties are written in the order they first changed. Unchanged properties are not touched
    // on the bean.
    for (Enumeration e = mModifiedProperties.elements(); e.hasMoreElements(); ) {
      String propertyName = (String) e.nextElement();
      ConfigurationProperty configProp = getProperty (propertyName);
      setBeanProperty( propertyName, configProp, pBean, pResolver );
    }
  }

  /**
   * Provide a displayable version of the configuration data
   */
  public String toString () {
    String s = "properties: {\n";
    for (Enumeration e = listPropertyNames(); e.hasMoreElements(); ) {
      String name = (String) e.nextElement();
      ConfigurationProperty configProp = getProperty(name);
      if (configProp != null) {
        if (mModifiedProperties.contains(name)) {
          // An asterisk marks properties that changed since the last clearDeltas.
          s = s + " *" + name + "=" + configProp + "\n";
        } else {
          s = s + "  " + name + "=" + configProp + "\n";
        }
      }
    }
    return s;
  }
}
