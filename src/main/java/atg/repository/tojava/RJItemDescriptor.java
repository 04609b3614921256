package atg.repository.tojava;

/**
 * One item descriptor of a repository-to-java configuration: the Java interfaces it becomes, its properties, queries and methods.
 */
public class RJItemDescriptor
{
  String mItemDescriptorName;
  String mObjectInterfaceName;
  String mHomeInterfaceName;
  String mObjectMethodsClass;
  String mVersionedObjectMethodsClass;
  String mHomeMethodsClass;
  String mVersionedHomeMethodsClass;
  String[] mObjectImplementsInterfaces;
  String[] mHomeImplementsInterfaces;
  boolean mCreateIsNonPublic;
  String mCreateReturnType;
  String mFindReturnType;
  String mGetterSetterType;
  boolean mCopyReadOnlyMembersToBean;
  boolean mTransformChangeAwareCollections;
  String mCopyToParamType;
  String mHomeGetReturnType;
  RJProperty[] mProperties;
  String[] mExcludeProperties;
  RJQuery[] mQueries;
  RJObjectMethod[] mObjectMethods;
  RJHomeMethod[] mHomeMethods;

  /** Returns the itemDescriptorName. */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /** Sets the itemDescriptorName. */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /** Returns the objectInterfaceName. */
  public String getObjectInterfaceName() {
    return mObjectInterfaceName;
  }

  /** Sets the objectInterfaceName. */
  public void setObjectInterfaceName(String pObjectInterfaceName) {
    mObjectInterfaceName = pObjectInterfaceName;
  }

  /** Returns the homeInterfaceName. */
  public String getHomeInterfaceName() {
    return mHomeInterfaceName;
  }

  /** Sets the homeInterfaceName. */
  public void setHomeInterfaceName(String pHomeInterfaceName) {
    mHomeInterfaceName = pHomeInterfaceName;
  }

  /** Returns the objectMethodsClass. */
  public String getObjectMethodsClass() {
    return mObjectMethodsClass;
  }

  /** Sets the objectMethodsClass. */
  public void setObjectMethodsClass(String pObjectMethodsClass) {
    mObjectMethodsClass = pObjectMethodsClass;
  }

  /** Returns the versionedObjectMethodsClass. */
  public String getVersionedObjectMethodsClass() {
    return mVersionedObjectMethodsClass;
  }

  /** Sets the versionedObjectMethodsClass. */
  public void setVersionedObjectMethodsClass(String pVersionedObjectMethodsClass) {
    mVersionedObjectMethodsClass = pVersionedObjectMethodsClass;
  }

  /** Returns the homeMethodsClass. */
  public String getHomeMethodsClass() {
    return mHomeMethodsClass;
  }

  /** Sets the homeMethodsClass. */
  public void setHomeMethodsClass(String pHomeMethodsClass) {
    mHomeMethodsClass = pHomeMethodsClass;
  }

  /** Returns the versionedHomeMethodsClass. */
  public String getVersionedHomeMethodsClass() {
    return mVersionedHomeMethodsClass;
  }

  /** Sets the versionedHomeMethodsClass. */
  public void setVersionedHomeMethodsClass(String pVersionedHomeMethodsClass) {
    mVersionedHomeMethodsClass = pVersionedHomeMethodsClass;
  }

  /** Returns the objectImplementsInterfaces. */
  public String[] getObjectImplementsInterfaces() {
    return mObjectImplementsInterfaces;
  }

  /** Sets the objectImplementsInterfaces. */
  public void setObjectImplementsInterfaces(String[] pObjectImplementsInterfaces) {
    mObjectImplementsInterfaces = pObjectImplementsInterfaces;
  }

  /** Returns the homeImplementsInterfaces. */
  public String[] getHomeImplementsInterfaces() {
    return mHomeImplementsInterfaces;
  }

  /** Sets the homeImplementsInterfaces. */
  public void setHomeImplementsInterfaces(String[] pHomeImplementsInterfaces) {
    mHomeImplementsInterfaces = pHomeImplementsInterfaces;
  }

  /** Returns the createIsNonPublic. */
  public boolean isCreateIsNonPublic() {
    return mCreateIsNonPublic;
  }

  /** Sets the createIsNonPublic. */
  public void setCreateIsNonPublic(boolean pCreateIsNonPublic) {
    mCreateIsNonPublic = pCreateIsNonPublic;
  }

  /** Returns the createReturnType. */
  public String getCreateReturnType() {
    return mCreateReturnType;
  }

  /** Sets the createReturnType. */
  public void setCreateReturnType(String pCreateReturnType) {
    mCreateReturnType = pCreateReturnType;
  }

  /** Returns the findReturnType. */
  public String getFindReturnType() {
    return mFindReturnType;
  }

  /** Sets the findReturnType. */
  public void setFindReturnType(String pFindReturnType) {
    mFindReturnType = pFindReturnType;
  }

  /** Returns the getterSetterType. */
  public String getGetterSetterType() {
    return mGetterSetterType;
  }

  /** Sets the getterSetterType. */
  public void setGetterSetterType(String pGetterSetterType) {
    mGetterSetterType = pGetterSetterType;
  }

  /** Returns the copyReadOnlyMembersToBean. */
  public boolean isCopyReadOnlyMembersToBean() {
    return mCopyReadOnlyMembersToBean;
  }

  /** Sets the copyReadOnlyMembersToBean. */
  public void setCopyReadOnlyMembersToBean(boolean pCopyReadOnlyMembersToBean) {
    mCopyReadOnlyMembersToBean = pCopyReadOnlyMembersToBean;
  }

  /** Returns the transformChangeAwareCollections. */
  public boolean isTransformChangeAwareCollections() {
    return mTransformChangeAwareCollections;
  }

  /** Sets the transformChangeAwareCollections. */
  public void setTransformChangeAwareCollections(boolean pTransformChangeAwareCollections) {
    mTransformChangeAwareCollections = pTransformChangeAwareCollections;
  }

  /** Returns the copyToParamType. */
  public String getCopyToParamType() {
    return mCopyToParamType;
  }

  /** Sets the copyToParamType. */
  public void setCopyToParamType(String pCopyToParamType) {
    mCopyToParamType = pCopyToParamType;
  }

  /** Returns the homeGetReturnType. */
  public String getHomeGetReturnType() {
    return mHomeGetReturnType;
  }

  /** Sets the homeGetReturnType. */
  public void setHomeGetReturnType(String pHomeGetReturnType) {
    mHomeGetReturnType = pHomeGetReturnType;
  }

  /** Returns the properties. */
  public RJProperty[] getProperties() {
    return mProperties;
  }

  /** Sets the properties. */
  public void setProperties(RJProperty[] pProperties) {
    mProperties = pProperties;
  }

  /** Returns the excludeProperties. */
  public String[] getExcludeProperties() {
    return mExcludeProperties;
  }

  /** Sets the excludeProperties. */
  public void setExcludeProperties(String[] pExcludeProperties) {
    mExcludeProperties = pExcludeProperties;
  }

  /** Returns the queries. */
  public RJQuery[] getQueries() {
    return mQueries;
  }

  /** Sets the queries. */
  public void setQueries(RJQuery[] pQueries) {
    mQueries = pQueries;
  }

  /** Returns the objectMethods. */
  public RJObjectMethod[] getObjectMethods() {
    return mObjectMethods;
  }

  /** Sets the objectMethods. */
  public void setObjectMethods(RJObjectMethod[] pObjectMethods) {
    mObjectMethods = pObjectMethods;
  }

  /** Returns the homeMethods. */
  public RJHomeMethod[] getHomeMethods() {
    return mHomeMethods;
  }

  /** Sets the homeMethods. */
  public void setHomeMethods(RJHomeMethod[] pHomeMethods) {
    mHomeMethods = pHomeMethods;
  }
}
