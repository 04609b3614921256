package atg.nucleus;

/**
 * A value of a ResolvingMap that names a component ("key=/Some/Component") or
 * a property of one ("key^=/Some/Component.prop"), resolved when the map is
 * configured.
 */
public class ResolveableValue {

  /** The component name, or component name and property path */
  String mComponentName;

  /** True for a reference to a property of a component */
  boolean mPropertyReference;

  /** The configuration property that resolves the value */
  ConfigurationProperty mConfigurationProperty;

  /**
   * @param pComponentName the name of the component
   */
  public ResolveableValue(String pComponentName) {
    this(pComponentName, false);
  }

  /**
   * @param pComponentName the name of the component, or of a property of one
   * @param pPropertyReference true if the name is of a property
   */
  public ResolveableValue(String pComponentName, boolean pPropertyReference) {
    mComponentName = pComponentName;
    mPropertyReference = pPropertyReference;
  }

  /** @return the name of the component, or of its property */
  public String getComponentName() {
    return mComponentName;
  }

  /** @param pComponentName the name of the component, or of its property */
  public void setComponentName(String pComponentName) {
    mComponentName = pComponentName;
  }

  /** @return true for a reference to a property of a component */
  public boolean isPropertyReference() {
    return mPropertyReference;
  }

  /** @return the configuration property that resolves the value */
  public ConfigurationProperty getConfigurationProperty() {
    return mConfigurationProperty;
  }

  /** @param pConfigurationProperty the configuration property that resolves the value */
  public void setConfigurationProperty(ConfigurationProperty pConfigurationProperty) {
    mConfigurationProperty = pConfigurationProperty;
  }

  @Override
  public String toString() {
    return mComponentName;
  }
}
