package atg.nucleus;

import atg.naming.NameResolver;
import atg.naming.NameUnresolver;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The configured property values of a component class: a ConfigurationProperty
 * for each property that is set, saved to a bean by resolving each value and
 * calling the property's setter.
 */
public class SimpleComponentState implements ComponentState, Serializable {

  static final long serialVersionUID = 1L;

  /** Describes the component class */
  protected transient ComponentDescriptor mComponentDescriptor;

  /** The component class, kept so the descriptor can be rebuilt when read */
  private Class mComponentClass;

  /** The set properties, by name */
  protected Hashtable mConfigurationProperties = new Hashtable();

  /** Names of the set properties in the order they were set */
  List<String> mOrder = Collections.synchronizedList(new ArrayList<>());

  /** Listeners to changes of the properties */
  transient PropertyChangeSupport mChangeSupport = new PropertyChangeSupport(this);

  /**
   * Creates the state of a class.
   * @param pClass the component class
   * @exception IntrospectionException if the class cannot be introspected
   */
  public SimpleComponentState(Class pClass) throws IntrospectionException {
    mComponentDescriptor = new ComponentDescriptor(pClass);
    mComponentClass = pClass;
  }

  private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
    pIn.defaultReadObject();
    if (mComponentClass != null) {
      try {
        mComponentDescriptor = new ComponentDescriptor(mComponentClass);
      }
      catch (IntrospectionException exc) {
        InvalidObjectException ioe = new InvalidObjectException("Unable to introspect " + mComponentClass.getName());
        ioe.initCause(exc);
        throw ioe;
      }
    }
  }

  /**
   * The class of a component, its bean info and its properties by name.
   */
  public static class ComponentDescriptor {
    final Class mClass;
    final BeanInfo mBeanInfo;
    final Map<String, PropertyDescriptor> mProperties = new LinkedHashMap<>();
    final Map<String, EventSetDescriptor> mEventSets = new LinkedHashMap<>();
    Object mDefaultInstance;
    boolean mDefaultInstanceTried;

    /**
     * @param pClass the class
     * @exception IntrospectionException if the class cannot be introspected
     */
    public ComponentDescriptor(Class pClass) throws IntrospectionException {
      mClass = pClass;
      mBeanInfo = Introspector.getBeanInfo(pClass);
      PropertyDescriptor[] pds = mBeanInfo.getPropertyDescriptors();
      if (pds != null)
        for (PropertyDescriptor pd : pds) mProperties.put(pd.getName(), pd);
      EventSetDescriptor[] esds = mBeanInfo.getEventSetDescriptors();
      if (esds != null)
        for (EventSetDescriptor esd : esds) mEventSets.put(esd.getName(), esd);
    }

    /** @return the class */
    public Class getComponentClass() {
      return mClass;
    }

    /** @return an instance made with the no-argument constructor, or null */
    public synchronized Object getDefaultInstance() {
      if (!mDefaultInstanceTried) {
        mDefaultInstanceTried = true;
        try {
          mDefaultInstance = mClass.getDeclaredConstructor().newInstance();
        }
        catch (Exception | LinkageError exc) {
          mDefaultInstance = null;
        }
      }
      return mDefaultInstance;
    }
  }

  @Override
  public BeanInfo getBeanInfo() {
    return mComponentDescriptor.mBeanInfo;
  }

  @Override
  public Enumeration listPropertyNames() {
    return Collections.enumeration(new ArrayList<>(mComponentDescriptor.mProperties.keySet()));
  }

  @Override
  public int getNumProperties() {
    return mComponentDescriptor.mProperties.size();
  }

  @Override
  public PropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    return mComponentDescriptor.mProperties.get(pPropertyName);
  }

  @Override
  public Enumeration listEventSetNames() {
    return Collections.enumeration(new ArrayList<>(mComponentDescriptor.mEventSets.keySet()));
  }

  @Override
  public int getNumEventSets() {
    return mComponentDescriptor.mEventSets.size();
  }

  @Override
  public EventSetDescriptor getEventSetDescriptor(String pEventSetName) {
    return mComponentDescriptor.mEventSets.get(pEventSetName);
  }

  @Override
  public MethodDescriptor[] getMethodDescriptors() {
    return getBeanInfo().getMethodDescriptors();
  }

  @Override
  public Class getComponentClass() {
    return mComponentDescriptor.mClass;
  }

  @Override
  public ConfigurationProperty getProperty(String pPropertyName) {
    return (ConfigurationProperty) mConfigurationProperties.get(pPropertyName);
  }

  @Override
  public void setProperty(String pPropertyName, ConfigurationProperty pProperty) {
    Object old;
    if (pProperty == null) {
      old = mConfigurationProperties.remove(pPropertyName);
      mOrder.remove(pPropertyName);
    }
    else {
      old = mConfigurationProperties.put(pPropertyName, pProperty);
      if (old == null) mOrder.add(pPropertyName);
    }
    if (mChangeSupport != null) mChangeSupport.firePropertyChange(pPropertyName, old, pProperty);
  }

  /** @return the names of the properties that are set, in the order they were set */
  public Enumeration listSetPropertyNames() {
    return Collections.enumeration(new ArrayList<>(mOrder));
  }

  @Override
  public void loadFromBean(Object pBean, NameUnresolver pUnresolver) {
    for (PropertyDescriptor pd : mComponentDescriptor.mProperties.values()) {
      Method read = pd.getReadMethod();
      if (read == null || pd.getWriteMethod() == null) continue;
      try {
        Object value = read.invoke(pBean);
        String name = (pUnresolver == null || value == null) ? null : pUnresolver.unresolveName(value);
        setProperty(pd.getName(), name != null ? new ConfigurationRef(name) : new ConfigurationConstant(value));
      }
      catch (IllegalAccessException | InvocationTargetException exc) {
        // a property that cannot be read is left out
      }
    }
  }

  @Override
  public void saveToBean(Object pBean, NameResolver pResolver) throws ConfigurationException {
    ConfigurationException collected = null;
    for (String name : new ArrayList<>(mOrder)) {
      try {
        setBeanProperty(name, getProperty(name), pBean, pResolver);
      }
      catch (ConfigurationException exc) {
        if (collected == null) collected = new ConfigurationException("Unable to set properties");
        collected.addParentException(exc);
      }
    }
    if (collected != null) throw collected;
  }

  /**
   * Resolves a configured value and sets it on the bean.  A dotted name
   * such as "a.b" sets property b of the bean's property a.
   * @param pName the property name
   * @param pProperty the configured value
   * @param pBean the bean
   * @param pResolver resolves component names
   * @exception ConfigurationException if the value cannot be resolved or set
   */
  protected void setBeanProperty(String pName, ConfigurationProperty pProperty, Object pBean, NameResolver pResolver)
    throws ConfigurationException
  {
    if (pProperty == null) return;
    Object target = pBean;
    String propName = pName;
    PropertyDescriptor pd;
    try {
      int ix = pName.lastIndexOf('.');
      if (ix > 0) {
        for (String part : pName.substring(0, ix).split("\\.")) {
          PropertyDescriptor partPd = findDescriptor(target.getClass(), part);
          if (partPd == null || partPd.getReadMethod() == null)
            throw new ConfigurationException("No readable property " + part, pName, null);
          target = partPd.getReadMethod().invoke(target);
          if (target == null)
            throw new ConfigurationException("Property " + part + " is null", pName, null);
        }
        propName = pName.substring(ix + 1);
        pd = findDescriptor(target.getClass(), propName);
      }
      else {
        pd = getPropertyDescriptor(pName);
      }
      if (pd == null || pd.getWriteMethod() == null)
        throw new ConfigurationException("No writable property " + pName, pName, null);
      Object value = pProperty.getValue(pResolver);
      Method write = pd.getWriteMethod();
      write.invoke(target, convert(value, write.getParameterTypes()[0]));
    }
    catch (ConfigurationException exc) {
      if (exc.getPropertyName() == null) exc.setPropertyName(pName);
      throw exc;
    }
    catch (InvocationTargetException | IllegalAccessException | IllegalArgumentException | IntrospectionException exc) {
      throw new ConfigurationException("Unable to set property " + pName, pName, exc);
    }
  }

  static PropertyDescriptor findDescriptor(Class pClass, String pName) throws IntrospectionException {
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pClass).getPropertyDescriptors())
      if (pd.getName().equals(pName)) return pd;
    return null;
  }

  /**
   * Converts a resolved value to a setter's parameter type where the two
   * differ only in form: an array to a List, Set or Collection, a single
   * value to a one-element array.
   */
  static Object convert(Object pValue, Class pType) {
    if (pValue == null || pType.isInstance(pValue) || pType.isPrimitive()) return pValue;
    if (pValue.getClass().isArray() && Collection.class.isAssignableFrom(pType)) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < Array.getLength(pValue); i++) list.add(Array.get(pValue, i));
      if (java.util.Set.class.isAssignableFrom(pType)) return new LinkedHashSet<>(list);
      return list;
    }
    if (pType.isArray() && pType.getComponentType().isInstance(pValue)) {
      Object arr = Array.newInstance(pType.getComponentType(), 1);
      Array.set(arr, 0, pValue);
      return arr;
    }
    if (pType.isArray() && pValue.getClass().isArray()) {
      int len = Array.getLength(pValue);
      Object arr = Array.newInstance(pType.getComponentType(), len);
      for (int i = 0; i < len; i++) Array.set(arr, i, Array.get(pValue, i));
      return arr;
    }
    if (pValue instanceof Collection && pType.isArray()) {
      return convert(((Collection) pValue).toArray(), pType);
    }
    return pValue;
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener pListener) {
    if (mChangeSupport == null) mChangeSupport = new PropertyChangeSupport(this);
    mChangeSupport.addPropertyChangeListener(pListener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener pListener) {
    if (mChangeSupport != null) mChangeSupport.removePropertyChangeListener(pListener);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + Arrays.toString(mOrder.toArray());
  }
}
