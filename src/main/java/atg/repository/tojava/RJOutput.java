package atg.repository.tojava;

/**
 * The return value of an RJObjectMethod or RJHomeMethod.
 */
public class RJOutput
{
  String mType;
  String mDescription;
  String mDescriptionResource;
  String mResourceBundle;

  /** Returns the type. */
  public String getType() {
    return mType;
  }

  /** Sets the type. */
  public void setType(String pType) {
    mType = pType;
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
}
