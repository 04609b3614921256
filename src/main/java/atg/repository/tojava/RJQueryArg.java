package atg.repository.tojava;

/**
 * One argument of an RJQuery, bound to its ?n parameter in order.
 */
public class RJQueryArg extends RJNamed
{
  String mArgClass;
  String mRepositoryName;
  String mItemDescriptorName;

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
