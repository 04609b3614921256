package atg.repository.tojava;

/**
 * A method added to the home interface of an item descriptor.
 */
public class RJHomeMethod
{
  String mName;
  String mDescription;
  String mDescriptionResource;
  String mResourceBundle;
  RJInput[] mInputs;
  RJImplicitInput[] mImplicitInputs;
  RJOutput mOutput;
  RJException[] mExceptions;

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

  /** Returns the inputs. */
  public RJInput[] getInputs() {
    return mInputs;
  }

  /** Sets the inputs. */
  public void setInputs(RJInput[] pInputs) {
    mInputs = pInputs;
  }

  /** Returns the implicitInputs. */
  public RJImplicitInput[] getImplicitInputs() {
    return mImplicitInputs;
  }

  /** Sets the implicitInputs. */
  public void setImplicitInputs(RJImplicitInput[] pImplicitInputs) {
    mImplicitInputs = pImplicitInputs;
  }

  /** Returns the output. */
  public RJOutput getOutput() {
    return mOutput;
  }

  /** Sets the output. */
  public void setOutput(RJOutput pOutput) {
    mOutput = pOutput;
  }

  /** Returns the exceptions. */
  public RJException[] getExceptions() {
    return mExceptions;
  }

  /** Sets the exceptions. */
  public void setExceptions(RJException[] pExceptions) {
    mExceptions = pExceptions;
  }
}
