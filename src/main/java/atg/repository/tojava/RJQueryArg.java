package atg.repository.tojava;

/**
 * One argument of an RJQuery, bound to its ?n parameter in order.
 */
public class RJQueryArg
{
  String mName;
  String mDescription;
  String mDescriptionResource;
  String mResourceBundle;
  String mArgClass;
  String mRepositoryName;
  String mItemDescriptorName;

  /** Returns the name. */
  public String getName() {
    return mName;
  }

  /** Sets the name. */
  public void setName(String pName) {
    mName = pName;
  }

  /** Returns the description. */
  public String getDescription() {
    return mDescription;
  }

  /** Sets the description. */
  public void setDescription(String pDescription) {
    mDescription = pDescription;
  }

  /** Returns the descriptionResource. */
  public String getDescriptionResource() {
    return mDescriptionResource;
  }

  /** Sets the descriptionResource. */
  public void setDescriptionResource(String pDescriptionResource) {
    mDescriptionResource = pDescriptionResource;
  }

  /** Returns the resourceBundle. */
  public String getResourceBundle() {
    return mResourceBundle;
  }

  /** Sets the resourceBundle. */
  public void setResourceBundle(String pResourceBundle) {
    mResourceBundle = pResourceBundle;
  }

  /** Returns the argClass. */
  public String getArgClass() {
    return mArgClass;
  }

  /** Sets the argClass. */
  public void setArgClass(String pArgClass) {
    mArgClass = pArgClass;
  }

  /** Returns the repositoryName. */
  public String getRepositoryName() {
    return mRepositoryName;
  }

  /** Sets the repositoryName. */
  public void setRepositoryName(String pRepositoryName) {
    mRepositoryName = pRepositoryName;
  }

  /** Returns the itemDescriptorName. */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  /** Sets the itemDescriptorName. */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }
}
