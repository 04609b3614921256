/*
 * Wraps another Throwable in a SecurityException, so code that catches security failures can still
 * get the underlying error through getThrowable and see it in toString.
 */
package atg.security;

/**
 * @beaninfo
 * description: Used to tie together certain SecurityExceptions with other
 *      		Throwables.
 */
public class ImplementationSecurityException extends SecurityException
{
  /**
   * @beaninfo 
   * description: Class version string
   * 
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/security/ImplementationSecurityException.java#3 $$Change: 1174377 $";

  private Throwable mThrowable;

  public ImplementationSecurityException (Throwable pThrowable)
  {
    super();
    mThrowable = pThrowable;
  }

  public ImplementationSecurityException (String pMessage, Throwable pThrowable)
  {
    super (pMessage);
    mThrowable = pThrowable;
  }

  public Throwable getThrowable ()
  {
    return mThrowable;
  }

  @Override
  public String toString()
  {
    // Appends the wrapped throwable's text after the superclass text with ": " between them, so a
    // wrapped IOException with message "disk" ends the output as ": java.io.IOException: disk".
    return super.toString() + ": " + mThrowable.toString();
  }
}
