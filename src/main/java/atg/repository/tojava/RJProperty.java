package atg.repository.tojava;

/**
 * How one repository property maps to a Java property.
 */
public class RJProperty
{
  String mRepositoryName;
  String mJavaName;
  boolean mUseObjectPrimitive;
  boolean mUseUnderlyingType;
  boolean mIgnoreEnumeration;
  String mEnumerationValueClass;
  boolean mNonPublic;

  /** Returns the repositoryName. */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /** Sets the repositoryName. */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  /** Returns the javaName. */
  public String getJavaName() {
    return mJavaName;
  }

  /** Sets the javaName. */
  public void setJavaName(String pJavaName) {
    mJavaName = pJavaName;
  }

  /** Returns the useObjectPrimitive. */
  public boolean isUseObjectPrimitive() {
    return mUseObjectPrimitive;
  }

  /** Sets the useObjectPrimitive. */
  public void setUseObjectPrimitive(boolean pUseObjectPrimitive) {
    mUseObjectPrimitive = pUseObjectPrimitive;
  }

  /** Returns the useUnderlyingType. */
  public boolean isUseUnderlyingType() {
    return mUseUnderlyingType;
  }

  /** Sets the useUnderlyingType. */
  public void setUseUnderlyingType(boolean pUseUnderlyingType) {
    mUseUnderlyingType = pUseUnderlyingType;
  }

  /** Returns the ignoreEnumeration. */
  public boolean isIgnoreEnumeration() {
    return mIgnoreEnumeration;
  }

  /** Sets the ignoreEnumeration. */
  public void setIgnoreEnumeration(boolean pIgnoreEnumeration) {
    mIgnoreEnumeration = pIgnoreEnumeration;
  }

  /** Returns the enumerationValueClass. */
  public String getEnumerationValueClass() {
    return mEnumerationValueClass;
  }

  /** Sets the enumerationValueClass. */
  public void setEnumerationValueClass(String pEnumerationValueClass) {
    mEnumerationValueClass = pEnumerationValueClass;
  }

  /** Returns the nonPublic. */
  public boolean isNonPublic() {
    return mNonPublic;
  }

  /** Sets the nonPublic. */
  public void setNonPublic(boolean pNonPublic) {
    mNonPublic = pNonPublic;
  }
}
