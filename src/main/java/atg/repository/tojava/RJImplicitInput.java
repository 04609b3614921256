package atg.repository.tojava;

/**
 * A parameter of a method that the caller does not pass: it is looked up by its JNDI name, on every call or once.
 */
public class RJImplicitInput extends RJInput
{
  String mJndiName;
  boolean mResolveEveryCall;

  /** Returns the jndiName. */
  public String getJndiName() {
    return mJndiName;
  }

  /** Sets the jndiName. */
  public void setJndiName(String pJndiName) {
    mJndiName = pJndiName;
  }

  /** Returns the resolveEveryCall. */
  public boolean isResolveEveryCall() {
    return mResolveEveryCall;
  }

  /** Sets the resolveEveryCall. */
  public void setResolveEveryCall(boolean pResolveEveryCall) {
    mResolveEveryCall = pResolveEveryCall;
  }
}
