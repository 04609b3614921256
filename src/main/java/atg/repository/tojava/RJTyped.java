package atg.repository.tojava;

/**
 * A described RJ* model object with a Java type name.
 */
public abstract class RJTyped extends RJDescribed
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
