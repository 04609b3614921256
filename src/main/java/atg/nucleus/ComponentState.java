package atg.nucleus;

import atg.naming.NameResolver;
import atg.naming.NameUnresolver;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.util.Enumeration;

//--------------------------------------------------------------------------------------------------
/** This interface represents the set of properties and the BeanInfo that
 * describe a Nucleus component. A ComponentState is used to store component
 * configuration data, independent of any component instance. A component's
 * properties may be loaded using the loadFromBean method, or they may be set
 * using the setProperty method one at a time.
 *
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentState.java#3 $$Change: 1174377 $
*/

//--------------------------------------------------------------------------------------------------
public interface ComponentState
{
  //---------------------------------------
  /** CLASS VERSION **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ComponentState.java#3 $$Change: 1174377 $";

  //---------------------------------------
  //---------------------------------------
  // Inspection Methods

  //---------------------------------------
  /* This method returns the BeanInfo for the component's class.
   *
   * @return the BeanInfo of the component's class.
   */
  BeanInfo getBeanInfo();

  //---------------------------------------
  /* This method returns an enumeration of the property names set in the
   * ComponentState.
   *
   * @return an enumeration of the properties.
   */
  Enumeration listPropertyNames();

  //---------------------------------------
  /** Returns the number of properties in the ComponentState.
   * @return the number of properties in the ComponentState.
   */
  int getNumProperties();

  //---------------------------------------
  /**
   * Returns a PropertyDescriptor for the named property.
   *
   * <p> If the named property does not exist, or if its only accessors are
   * private methods, then NULL is returned.
   *
   * @param pPropertyName the name of the property.
   * @return a PropertyDescriptor with the given name, or NULL.
   */
  PropertyDescriptor getPropertyDescriptor(String pPropertyName);

  //---------------------------------------
  /** This method returns an enumeration of the event set names.
   *
   * @return enumeration of event set descriptor names
   */
  Enumeration listEventSetNames();

  //---------------------------------------
  /** Return the number of event sets in the BeanInfo.
   * @return the number of event sets in the BeanInfo.
   */
  int getNumEventSets();

  //---------------------------------------
  /**
   * Returns an EventSetDescriptor for the named event set.
   *
   * <p> If the named event set does not exist, NULL is returned.
   *
   * @param pEventSetName the name of the event set.
   * @return the descriptor of the event set.
   */
  EventSetDescriptor getEventSetDescriptor(String pEventSetName);

  //---------------------------------------
  /**
   * Returns an array of MethodDescriptor objects describing the methods
   * supported by this component.
   *
   * @return an array of MethodDescriptor objects for this component.
   */
  MethodDescriptor[] getMethodDescriptors();

  //---------------------------------------
  //---------------------------------------
  // Other Methods

  //---------------------------------------
  /** Returns the Java class corresponding to the this property set.
   * @return the Java class corresponding to the this property set.
   */
  Class getComponentClass();

  //---------------------------------------
  /** This method returns the value of the named property.
   *
   * @param pPropertyName the name of the property.
   * @return the property object or null if the property does not exist.
   */
  ConfigurationProperty getProperty(String pPropertyName);

  //---------------------------------------
  /** This method sets the value of the named property to the stated value.
   *
   * @param pPropertyName the name of the property.
   * @param pProperty the value of the property.
   */
  void setProperty(String pPropertyName, ConfigurationProperty pProperty);

  //---------------------------------------
  /* This method loads the property values of the given bean into the properties.
   *
   * @param pBean the instantiated bean from which to load the properties.
   * @param pUnresolver name unresolver for names stored in the state (optional).
   */
  void loadFromBean(Object pBean, NameUnresolver pUnresolver);

  //---------------------------------------
  /* This method saves the property values to the given bean.
   *
   * @param pBean instantiated bean.
   * @param pResolver name resolver for names in the state (optional).
   *
   * @exception ConfigurationException when pBean is of the wrong type or when the property could
   *                                   not be saved to the bean
   */
  void saveToBean(Object pBean, NameResolver pResolver)
    throws ConfigurationException;


  //---------------------------------------
  //---------------------------------------
  // Listener Methods

  //---------------------------------------
  /* This method adds a PropertyChangeListener to the class.
   *
   * @param pListener the property change listener.
   */
  void addPropertyChangeListener(PropertyChangeListener pListener);

  //---------------------------------------
  /* This method removes a PropertyChangeListener
   * from the class.
   *
   * @param pListener the property change listener.
   */
  void removePropertyChangeListener(PropertyChangeListener pListener);
}
