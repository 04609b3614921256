package atg.security;

/**
 * Thrown when an account with the given name already exists.
 **/
public class AccountExistsException extends SecurityException {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountExistsException.java#3 $$Change: 1174377 $";


  /**
   * Instantiate an exception indicating there is already an account associated
   * with the given name.
   **/
  public AccountExistsException(String pAccountName) {
    // The account name becomes the exception message.
    super(pAccountName);
  }
}
