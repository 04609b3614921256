package atg.repository.tojava;

/**
 * The description, its resource key and resource bundle that the RJ* model objects share.
 */
public abstract class RJDescribed
{
  String mDescription;
  String mDescriptionResource;
  String mResourceBundle;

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
