package atg.nucleus;

import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;

import java.beans.IntrospectionException;
import java.util.Properties;

/**
 * The configuration of a component read from the .properties files of the
 * configuration path: the values of all its layers merged ($class, $scope,
 * $description, $instanceFactory and the property values), applied to a new
 * instance through a BeanConfigurator.
 */
public class PropertyConfiguration implements Configuration {

  /** The key of the class name */
  public static final String CLASS_PROPERTY = "$class";

  /** The Nucleus the configuration is read by */
  final Nucleus mNucleus;

  /** The component name */
  final String mServiceName;

  /** The merged properties */
  final Properties mProperties;

  /** The merged properties with relative component names made absolute */
  final Properties mAbsoluteProperties;

  /** The files read */
  final ConfigurationSource[] mSources;

  /** The class, once loaded */
  Class mServiceClass;

  String[] mRequiredPropertyNames;

  /**
   * @param pNucleus the Nucleus
   * @param pServiceName the component name
   * @param pProperties the merged properties
   * @param pAbsoluteProperties the merged properties, with absolute names
   * @param pSources the files read
   */
  public PropertyConfiguration(Nucleus pNucleus, String pServiceName, Properties pProperties,
                               Properties pAbsoluteProperties, ConfigurationSource[] pSources) {
    mNucleus = pNucleus;
    mServiceName = pServiceName;
    mProperties = pProperties;
    mAbsoluteProperties = pAbsoluteProperties;
    mSources = pSources;
  }

  /** @return the merged properties */
  public Properties getProperties() {
    return mProperties;
  }

  /** @return the merged properties with absolute component names */
  public Properties getAbsoluteProperties() {
    return mAbsoluteProperties;
  }

  /** @return the value of $class, or null */
  public String getServiceClassName() {
    String name = mProperties.getProperty(CLASS_PROPERTY);
    return name == null ? null : name.trim();
  }

  /** @return the absolute name of the $instanceFactory component, or null */
  public String getInstanceFactoryName() {
    String name = mAbsoluteProperties.getProperty(InstanceFactory.INSTANCE_FACTORY_CONFIG_KEY);
    return name == null || name.trim().length() == 0 ? null : name.trim();
  }

  @Override
  public String getServiceName() {
    return mServiceName;
  }

  @Override
  public String getScope() {
    String scope = mProperties.getProperty(ConfigurationState.SCOPE_PROPERTY);
    return scope == null ? null : scope.trim();
  }

  /**
   * Loads the class named by $class, or asks the $instanceFactory.
   * @return the class, or null if it cannot be loaded
   */
  @Override
  public synchronized Class getServiceClass() {
    if (mServiceClass == null) {
      try {
        InstanceFactory factory = getInstanceFactory();
        if (factory != null) {
          mServiceClass = factory.getServiceClass(mNucleus, this);
        }
        else if (getServiceClassName() != null) {
          mServiceClass = Class.forName(getServiceClassName(), true, getClassLoader());
        }
      }
      catch (ClassNotFoundException | InstanceFactoryException | LinkageError exc) {
        return null;
      }
    }
    return mServiceClass;
  }

  ClassLoader getClassLoader() {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    return loader != null ? loader : PropertyConfiguration.class.getClassLoader();
  }

  InstanceFactory getInstanceFactory() {
    String name = getInstanceFactoryName();
    if (name == null || mNucleus == null) return null;
    Object factory = mNucleus.resolveName(name);
    return (factory instanceof InstanceFactory) ? (InstanceFactory) factory : null;
  }

  @Override
  public String getDescription() {
    return mProperties.getProperty(ConfigurationState.DESCRIPTION_PROPERTY);
  }

  /**
   * Makes a new instance: through the $instanceFactory if there is one, else
   * with the no-argument constructor of $class.
   * @param pLogging where failures are logged
   * @return the instance, or null if none could be made
   */
  @Override
  public Object createNewInstance(ApplicationLogging pLogging) {
    String instanceFactoryName = getInstanceFactoryName();
    try {
      if (instanceFactoryName != null) {
        InstanceFactory factory = getInstanceFactory();
        if (factory == null) {
          if (pLogging != null && pLogging.isLoggingError())
            pLogging.logError(Nucleus.format("nucleusNoInstanceFactory", mServiceName, instanceFactoryName));
          return null;
        }
        return factory.createInstance(mNucleus, this, null, mNucleus, mNucleus);
      }
      String className = getServiceClassName();
      if (className == null) {
        if (pLogging != null && pLogging.isLoggingError())
          pLogging.logError(Nucleus.format("nucleusNoClass", mServiceName));
        return null;
      }
      Class c = getServiceClass();
      if (c == null) {
        if (pLogging != null && pLogging.isLoggingError())
          pLogging.logError(Nucleus.format("nucleusClassNotFound", mServiceName, className));
        return null;
      }
      return c.getDeclaredConstructor().newInstance();
    }
    catch (Exception | LinkageError exc) {
      Throwable cause = (exc instanceof java.lang.reflect.InvocationTargetException) ? exc.getCause() : exc;
      if (pLogging != null && pLogging.isLoggingError())
        pLogging.logError(Nucleus.format("nucleusCannotCreate", mServiceName, String.valueOf(cause)), cause);
      return null;
    }
  }

  @Override
  public void configureService(Object pService, NameResolver pResolver, ApplicationLogging pLogging) {
    new BeanConfigurator().configureBean(mServiceName, pService, mProperties, mAbsoluteProperties,
                                         pResolver, pLogging);
  }

  @Override
  public void configureState(ConfigurationState pState) {
    pState.setDescription(getDescription());
    pState.setScope(getScope());
    new BeanConfigurator().configureState(mServiceName, pState, mProperties, mAbsoluteProperties, null);
  }

  /**
   * Makes the state of this configuration.
   * @return the state
   * @exception IntrospectionException if the class cannot be introspected
   */
  public ConfigurationState createState() throws IntrospectionException {
    return new SimpleConfigurationState(this);
  }

  @Override
  public ConfigurationSource[] getSources() {
    return mSources;
  }

  @Override
  public void setRequiredPropertyNames(String[] pNames) {
    mRequiredPropertyNames = pNames;
  }

  @Override
  public String[] getRequiredPropertyNames() {
    return mRequiredPropertyNames;
  }

  @Override
  public String toString() {
    return "PropertyConfiguration[" + mServiceName + "]";
  }
}
