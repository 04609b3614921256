package atg.beans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads and writes the properties of any object as a bean. Objects whose class (or a superclass
 * or interface of it) has a registered {@link DynamicPropertyMapper} go through that mapper;
 * any other object is a plain JavaBean read through its accessor methods. The type of a bean is
 * described by a {@link DynamicBeanInfo}, built by the registered {@link DynamicBeanTyper} of
 * the type object's class, or by introspection of a plain bean's class.
 * Maps are registered from the start; so, when their classes are present, are repository items,
 * security accounts and JSON objects.
 */
public class DynamicBeans
{
  /** Mappers by the class they are registered for. */
  static final Map<Class, DynamicPropertyMapper> sMappers = new ConcurrentHashMap<>();
  /** Typers by the class they are registered for. */
  static final Map<Class, DynamicBeanTyper> sTypers = new ConcurrentHashMap<>();
  /** Infos of plain bean classes. */
  static final Map<Class, DynamicBeanInfo> sClassInfos = new ConcurrentHashMap<>();

  static {
    registerPropertyMapper(Map.class, new MapPropertyMapper());
    registerBeanTyper(Map.class, new MapTyper());
    try {
      Class item = Class.forName("atg.repository.RepositoryItem", false,
                                 DynamicBeans.class.getClassLoader());
      ItemPropertyMapper m = new ItemPropertyMapper();
      registerPropertyMapper(item, m);
      registerBeanTyper(item, m);
    }
    catch (ClassNotFoundException | LinkageError exc) {
      // no repository in this program
    }
    registerByName("atg.security.Account", "atg.security.AccountPropertyMapper",
                   "atg.security.AccountTyper");
    registerByName("org.json.JSONObject", "atg.common.json.JsonPropertyMapper",
                   "atg.common.json.JsonDynamicBeansTyper");
  }

  /** Not instantiated. */
  private DynamicBeans() {}

  static void registerByName(String pClass, String pMapper, String pTyper) {
    ClassLoader cl = DynamicBeans.class.getClassLoader();
    try {
      Class c = Class.forName(pClass, false, cl);
      registerPropertyMapper(c, (DynamicPropertyMapper)
        Class.forName(pMapper, true, cl).getDeclaredConstructor().newInstance());
      registerBeanTyper(c, (DynamicBeanTyper)
        Class.forName(pTyper, true, cl).getDeclaredConstructor().newInstance());
    }
    catch (ReflectiveOperationException | LinkageError | ClassCastException exc) {
      // not present in this program
    }
  }

  /**
   * Registers the mapper that reads and writes the properties of instances of a class (and of
   * its subclasses and implementing classes).
   * @param pClass the class
   * @param pMapper the mapper
   */
  public static void registerPropertyMapper(Class pClass, DynamicPropertyMapper pMapper) {
    sMappers.put(pClass, pMapper);
  }

  /**
   * Registers the typer that builds the bean infos of type objects of a class.
   * @param pClass the class of the type objects
   * @param pTyper the typer
   */
  public static void registerBeanTyper(Class pClass, DynamicBeanTyper pTyper) {
    sTypers.put(pClass, pTyper);
  }

  /**
   * Finds what is registered for a class, its superclasses or its interfaces, the nearest first.
   */
  static <T> T findRegistered(Map<Class, T> pTable, Class pClass) {
    for (Class c = pClass; c != null; c = c.getSuperclass()) {
      T t = pTable.get(c);
      if (t != null) return t;
    }
    for (Class c = pClass; c != null; c = c.getSuperclass()) {
      for (Class i : c.getInterfaces()) {
        T t = findRegistered(pTable, i);
        if (t != null) return t;
      }
    }
    return null;
  }

  /**
   * Returns the mapper registered for a class, or null for a plain bean class.
   * @param pClass the class
   * @return the mapper or null
   */
  public static DynamicPropertyMapper getPropertyMapper(Class pClass) {
    return findRegistered(sMappers, pClass);
  }

  /**
   * Returns true if instances of the class are dynamic beans, read through a registered mapper.
   * @param pClass the class
   * @return true if a mapper is registered for it
   */
  public static boolean isDynamicBean(Class pClass) {
    return pClass != null && getPropertyMapper(pClass) != null;
  }

  /**
   * Reads a property of a bean.
   * @param pBean the bean
   * @param pPropertyName the property name
   * @return the value
   * @throws PropertyNotFoundException if the bean has no such readable property
   */
  public static Object getPropertyValue(Object pBean, String pPropertyName)
    throws PropertyNotFoundException
  {
    if (pBean == null)
      throw new PropertyNotFoundException("Cannot get property " + pPropertyName + " of null");
    DynamicPropertyMapper mapper = getPropertyMapper(pBean.getClass());
    if (mapper != null)
      return mapper.getPropertyValue(pBean, pPropertyName);
    DynamicPropertyDescriptor pd = getClassPropertyDescriptor(pBean.getClass(), pPropertyName);
    if (pd == null || !pd.isReadable())
      throw new PropertyNotFoundException("No readable property " + pPropertyName + " in " +
                                          pBean.getClass().getName());
    return pd.getPropertyValue(pBean);
  }

  /**
   * Writes a property of a bean.
   * @param pBean the bean
   * @param pPropertyName the property name
   * @param pValue the value
   * @throws PropertyNotFoundException if the bean has no such writable property
   */
  public static void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
    throws PropertyNotFoundException
  {
    if (pBean == null)
      throw new PropertyNotFoundException("Cannot set property " + pPropertyName + " of null");
    DynamicPropertyMapper mapper = getPropertyMapper(pBean.getClass());
    if (mapper != null) {
      mapper.setPropertyValue(pBean, pPropertyName, pValue);
      return;
    }
    DynamicPropertyDescriptor pd = getClassPropertyDescriptor(pBean.getClass(), pPropertyName);
    if (pd == null || pd.mWriteMethod == null)
      throw new PropertyNotFoundException("No writable property " + pPropertyName + " in " +
                                          pBean.getClass().getName());
    pd.setPropertyValue(pBean, pValue);
  }

  /**
   * Reads a dotted property path such as "address.city", one property at a time. A null value
   * along the path gives null.
   * @param pBean the bean
   * @param pPropertyPath the path
   * @return the value
   * @throws PropertyNotFoundException if a property along the path does not exist
   */
  public static Object getSubPropertyValue(Object pBean, String pPropertyPath)
    throws PropertyNotFoundException
  {
    Object value = pBean;
    int start = 0;
    while (true) {
      int dot = pPropertyPath.indexOf('.', start);
      String name = dot < 0 ? pPropertyPath.substring(start) : pPropertyPath.substring(start, dot);
      value = getPropertyValue(value, name);
      if (dot < 0 || value == null) return value;
      start = dot + 1;
    }
  }

  /**
   * Writes a dotted property path: the last property of the bean that the rest of the path
   * reads.
   * @param pBean the bean
   * @param pPropertyPath the path
   * @param pValue the value
   * @throws PropertyNotFoundException if a property along the path does not exist, or is null
   */
  public static void setSubPropertyValue(Object pBean, String pPropertyPath, Object pValue)
    throws PropertyNotFoundException
  {
    int dot = pPropertyPath.lastIndexOf('.');
    Object target = pBean;
    if (dot >= 0) {
      target = getSubPropertyValue(pBean, pPropertyPath.substring(0, dot));
      if (target == null)
        throw new PropertyNotFoundException("Null value at " + pPropertyPath.substring(0, dot));
    }
    setPropertyValue(target, pPropertyPath.substring(dot + 1), pValue);
  }

  /**
   * Returns the info describing a bean: from its registered mapper, else from its class.
   * @param pBean the bean
   * @return the info
   * @throws IntrospectionException if it cannot be built
   */
  public static DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
    DynamicPropertyMapper mapper = getPropertyMapper(pBean.getClass());
    if (mapper != null)
      return mapper.getBeanInfo(pBean);
    return getClassBeanInfo(pBean.getClass());
  }

  /**
   * Returns the info of the type that an object stands for: a Class stands for its plain bean
   * type, any other object for the type its registered typer builds from it.
   * @param pBeanType the type object
   * @return the info
   * @throws IntrospectionException if there is no typer for it, or it fails
   */
  public static DynamicBeanInfo getBeanInfoFromType(Object pBeanType)
    throws IntrospectionException
  {
    if (pBeanType instanceof Class)
      return getClassBeanInfo((Class) pBeanType);
    DynamicBeanTyper typer = findRegistered(sTypers, pBeanType.getClass());
    if (typer == null)
      throw new IntrospectionException("No DynamicBeanTyper registered for " +
                                       pBeanType.getClass().getName());
    return typer.getBeanInfoFromType(pBeanType);
  }

  static DynamicPropertyDescriptor getClassPropertyDescriptor(Class pClass, String pName)
    throws PropertyNotFoundException
  {
    try {
      return getClassBeanInfo(pClass).getPropertyDescriptor(pName);
    }
    catch (IntrospectionException exc) {
      throw new PropertyNotFoundException(pName, exc);
    }
  }

  /**
   * Returns the info of a plain bean class, from JavaBeans introspection; cached per class.
   * @param pClass the class
   * @return the info
   * @throws IntrospectionException if introspection fails
   */
  public static DynamicBeanInfo getClassBeanInfo(Class pClass) throws IntrospectionException {
    DynamicBeanInfo info = sClassInfos.get(pClass);
    if (info == null) {
      info = new ClassBeanInfo(pClass, Introspector.getBeanInfo(pClass));
      sClassInfos.put(pClass, info);
    }
    return info;
  }

  //-------------------------------------
  /** The info of a plain bean class. */
  static class ClassBeanInfo implements DynamicBeanInfo
  {
    final Class mClass;
    final DynamicBeanDescriptor mBeanDescriptor;
    final LinkedHashMap<String, DynamicPropertyDescriptor> mProperties = new LinkedHashMap<>();

    ClassBeanInfo(Class pClass, BeanInfo pInfo) {
      mClass = pClass;
      mBeanDescriptor = new DynamicBeanDescriptor(pClass.getName());
      mBeanDescriptor.setDisplayName(pInfo.getBeanDescriptor().getDisplayName());
      for (PropertyDescriptor pd : pInfo.getPropertyDescriptors()) {
        if (pd.getPropertyType() != null)
          mProperties.put(pd.getName(), new DynamicPropertyDescriptor(pd));
      }
    }

    public DynamicBeanDescriptor getBeanDescriptor() {
      return mBeanDescriptor;
    }

    public DynamicPropertyDescriptor[] getPropertyDescriptors() {
      return mProperties.values().toArray(new DynamicPropertyDescriptor[0]);
    }

    public boolean hasProperty(String pPropertyName) {
      return mProperties.containsKey(pPropertyName);
    }

    public String[] getPropertyNames() {
      return mProperties.keySet().toArray(new String[0]);
    }

    public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
      return mProperties.get(pPropertyName);
    }

    public boolean isInstance(Object pObj) {
      return mClass.isInstance(pObj);
    }

    public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
      return pDynamicBeanInfo instanceof ClassBeanInfo &&
        mClass.isAssignableFrom(((ClassBeanInfo) pDynamicBeanInfo).mClass);
    }
  }

  //-------------------------------------
  /**
   * Reads and writes repository items through their getPropertyValue / setPropertyValue
   * methods, and types them by their item descriptor. Bound by reflection, since the repository
   * may not be part of the program.
   */
  static class ItemPropertyMapper implements DynamicPropertyMapper, DynamicBeanTyper
  {
    static Object call(Object pBean, String pMethod, Class[] pTypes, Object... pArgs)
      throws PropertyNotFoundException
    {
      try {
        Method m = pBean.getClass().getMethod(pMethod, pTypes);
        m.setAccessible(true);
        return m.invoke(pBean, pArgs);
      }
      catch (InvocationTargetException exc) {
        Throwable t = exc.getTargetException();
        if (t instanceof RuntimeException) throw (RuntimeException) t;
        throw new PropertyNotFoundException(String.valueOf(pArgs.length > 0 ? pArgs[0] : pMethod),
                                            DynamicPropertyDescriptor.asException(t));
      }
      catch (ReflectiveOperationException | RuntimeException exc) {
        throw new PropertyNotFoundException(pMethod, exc);
      }
    }

    public Object getPropertyValue(Object pBean, String pPropertyName)
      throws PropertyNotFoundException
    {
      return call(pBean, "getPropertyValue", new Class[] { String.class }, pPropertyName);
    }

    public void setPropertyValue(Object pBean, String pPropertyName, Object pValue)
      throws PropertyNotFoundException
    {
      call(pBean, "setPropertyValue", new Class[] { String.class, Object.class },
           pPropertyName, pValue);
    }

    public DynamicBeanInfo getBeanInfo(Object pBean) throws IntrospectionException {
      return getBeanInfoFromType(pBean);
    }

    public DynamicBeanInfo getBeanInfoFromType(Object pBeanType) throws IntrospectionException {
      try {
        return (DynamicBeanInfo) call(pBeanType, "getItemDescriptor", new Class[0]);
      }
      catch (PropertyNotFoundException | ClassCastException exc) {
        IntrospectionException ie = new IntrospectionException(exc.toString());
        ie.initCause(exc);
        throw ie;
      }
    }
  }
}
