package atg.security;

/**
 * An exception class for general errors in accessing the <code>PasswordBroker</code>,
 * to indicate that the broker cannot retrieve the indicated password item.
 * <p>
 */
public class PasswordBrokerException extends Exception {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PasswordBrokerException.java#3 $$Change: 1174377 $";

  //----------------------------------------------------------------
  /**
   * Create a new PasswordBrokerException.
   */
  public PasswordBrokerException() { super(); }
  
  //----------------------------------------------------------------
  /**
   * Create a new PasswordBrokerException with the given detail message.
   *
   * @param pMessage the detail message
   */
  public PasswordBrokerException(String pMessage) { super(pMessage); }
  
  //----------------------------------------------------------------
  /**
   * Create a new PasswordBrokerException with the given message and cause.
   *
   * @param pMessage the detail message
   * @param pCause the cause of the exception
   */
  public PasswordBrokerException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  //----------------------------------------------------------------
  /**
   * Create a new PasswordBrokerException with the given cause.
   * 
   * @param pCause the exception that occurred.
   */
  public PasswordBrokerException(Throwable pCause) { super(pCause); }
  
  //----------------------------------------------------------------
}
