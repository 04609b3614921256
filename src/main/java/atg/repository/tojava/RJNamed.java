package atg.repository.tojava;

/**
 * A described RJ* model object with a name.
 */
public abstract class RJNamed extends RJDescribed
{
  String mName;

  /** Returns the name. */
  public String getName() {
    return mName;
  }

  /** Sets the name. */
  public void setName(String pName) {
    mName = pName;
  }
}
