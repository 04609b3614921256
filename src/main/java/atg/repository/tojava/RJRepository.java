package atg.repository.tojava;

/**
 * One repository of a repository-to-java configuration and the item descriptors to convert.
 */
public class RJRepository
{
  String mName;
  String mVersionedRepositoryName;
  String mPackageName;
  String mHomeFactoryName;
  String[] mHomeFactoryImplementsInterfaces;
  String mRepositoryHomesName;
  String mBeanHomesName;
  String mVersionedRepositoryHomesName;
  String mResourceBundle;
  boolean mExternal;
  RJItemDescriptor[] mItemDescriptors;
  String[] mExcludeItemDescriptors;
  boolean mUseDefaultValuesForBeanProperties;

  /** Returns the name. */
  public String getName() {
    return mName;
  }

  /** Sets the name. */
  public void setName(String pName) {
    mName = pName;
  }

  /** Returns the versionedRepositoryName. */
  public String getVersionedRepositoryName() {
    return mVersionedRepositoryName;
  }

  /** Sets the versionedRepositoryName. */
  public void setVersionedRepositoryName(String pVersionedRepositoryName) {
    mVersionedRepositoryName = pVersionedRepositoryName;
  }

  /** Returns the packageName. */
  public String getPackageName() {
    return mPackageName;
  }

  /** Sets the packageName. */
  public void setPackageName(String pPackageName) {
    mPackageName = pPackageName;
  }

  /** Returns the homeFactoryName. */
  public String getHomeFactoryName() {
    return mHomeFactoryName;
  }

  /** Sets the homeFactoryName. */
  public void setHomeFactoryName(String pHomeFactoryName) {
    mHomeFactoryName = pHomeFactoryName;
  }

  /** Returns the homeFactoryImplementsInterfaces. */
  public String[] getHomeFactoryImplementsInterfaces() {
    return mHomeFactoryImplementsInterfaces;
  }

  /** Sets the homeFactoryImplementsInterfaces. */
  public void setHomeFactoryImplementsInterfaces(String[] pHomeFactoryImplementsInterfaces) {
    mHomeFactoryImplementsInterfaces = pHomeFactoryImplementsInterfaces;
  }

  /** Returns the repositoryHomesName. */
  public String getRepositoryHomesName() {
    return mRepositoryHomesName;
  }

  /** Sets the repositoryHomesName. */
  public void setRepositoryHomesName(String pRepositoryHomesName) {
    mRepositoryHomesName = pRepositoryHomesName;
  }

  /** Returns the beanHomesName. */
  public String getBeanHomesName() {
    return mBeanHomesName;
  }

  /** Sets the beanHomesName. */
  public void setBeanHomesName(String pBeanHomesName) {
    mBeanHomesName = pBeanHomesName;
  }

  /** Returns the versionedRepositoryHomesName. */
  public String getVersionedRepositoryHomesName() {
    return mVersionedRepositoryHomesName;
  }

  /** Sets the versionedRepositoryHomesName. */
  public void setVersionedRepositoryHomesName(String pVersionedRepositoryHomesName) {
    mVersionedRepositoryHomesName = pVersionedRepositoryHomesName;
  }

  /** Returns the resourceBundle. */
  public String getResourceBundle() {
    return mResourceBundle;
  }

  /** Sets the resourceBundle. */
  public void setResourceBundle(String pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  /** Returns the external. */
  public boolean isExternal() {
    return mExternal;
  }

  /** Sets the external. */
  public void setExternal(boolean pExternal) {
    mExternal = pExternal;
  }

  /** Returns the itemDescriptors. */
  public RJItemDescriptor[] getItemDescriptors() {
    return mItemDescriptors;
  }

  /** Sets the itemDescriptors. */
  public void setItemDescriptors(RJItemDescriptor[] pItemDescriptors) {
    mItemDescriptors = pItemDescriptors;
  }

  /** Returns the excludeItemDescriptors. */
  public String[] getExcludeItemDescriptors() {
    return mExcludeItemDescriptors;
  }

  /** Sets the excludeItemDescriptors. */
  public void setExcludeItemDescriptors(String[] pExcludeItemDescriptors) {
    mExcludeItemDescriptors = pExcludeItemDescriptors;
  }

  /** Returns the useDefaultValuesForBeanProperties. */
  public boolean isUseDefaultValuesForBeanProperties() {
    return mUseDefaultValuesForBeanProperties;
  }

  /** Sets the useDefaultValuesForBeanProperties. */
  public void setUseDefaultValuesForBeanProperties(boolean pUseDefaultValuesForBeanProperties) {
    mUseDefaultValuesForBeanProperties = pUseDefaultValuesForBeanProperties;
  }
}
