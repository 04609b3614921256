package atg.repository.tojava;

/**
 * A declared parameter of an RJObjectMethod or RJHomeMethod.
 */
public class RJInput extends RJNamed
{
  String mType;

  /** Returns the type. */
  public String getType() {
    return mType;
  }

  /** Sets the type. */
  public void setType(String pType) {
    mType = pType;
  }
}
