package atg.nucleus;

import atg.naming.NameResolver;

import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;

/**
 * The state read from a component's configuration: its property values,
 * event listeners, description and scope.
 */
public class SimpleConfigurationState extends SimpleComponentState implements ConfigurationState {

  static final long serialVersionUID = 1L;

  /** The event listeners, by event set name */
  Hashtable mEventListeners = new Hashtable();

  /** The $description */
  String mDescription;

  /** The $scope */
  String mScope;

  /**
   * Creates the state of a class.
   * @param pClass the class
   * @exception IntrospectionException if the class cannot be introspected
   */
  public SimpleConfigurationState(Class pClass) throws IntrospectionException {
    super(pClass);
  }

  /**
   * Creates the state of a configuration's class, with its description and scope.
   * @param pConfiguration the configuration
   * @exception IntrospectionException if the class cannot be introspected
   */
  public SimpleConfigurationState(Configuration pConfiguration) throws IntrospectionException {
    super(pConfiguration.getServiceClass());
    pConfiguration.configureState(this);
  }

  @Override
  public ConfigurationProperty getEventListeners(String pIndex) {
    return (ConfigurationProperty) mEventListeners.get(pIndex);
  }

  @Override
  public void setEventListeners(String pIndex, ConfigurationProperty pProp) {
    if (pProp == null) mEventListeners.remove(pIndex);
    else mEventListeners.put(pIndex, pProp);
  }

  @Override
  public String getDescription() {
    return mDescription;
  }

  @Override
  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  @Override
  public String getScope() {
    return mScope;
  }

  @Override
  public void setScope(String pScope) {
    mScope = pScope;
  }

  /**
   * Sets the properties on the bean, then adds its configured event listeners.
   */
  @Override
  public void configureBean(Object pObject, NameResolver pResolver) throws ConfigurationException {
    ConfigurationException collected = null;
    try {
      saveToBean(pObject, pResolver);
    }
    catch (ConfigurationException exc) {
      collected = exc;
    }
    for (Object o : mEventListeners.entrySet()) {
      Map.Entry entry = (Map.Entry) o;
      EventSetDescriptor esd = getEventSetDescriptor((String) entry.getKey());
      if (esd == null) continue;
      Method add = esd.getAddListenerMethod();
      try {
        Object listeners = ((ConfigurationProperty) entry.getValue()).getValue(pResolver);
        if (listeners == null) continue;
        if (listeners.getClass().isArray()) {
          for (int i = 0; i < Array.getLength(listeners); i++) {
            Object l = Array.get(listeners, i);
            if (l != null) add.invoke(pObject, l);
          }
        }
        else {
          add.invoke(pObject, listeners);
        }
      }
      catch (Exception exc) {
        if (collected == null) collected = new ConfigurationException("Unable to add listeners");
        collected.addParentException(exc instanceof ConfigurationException ? (ConfigurationException) exc
          : new ConfigurationException("Unable to add " + entry.getKey() + " listeners",
                                       entry.getKey() + "Listeners", exc));
      }
    }
    if (collected != null) throw collected;
  }
}
