package atg.security;

/**
 * This exception is thrown when an account is requested which doesn't exist.
 */

public class NoSuchAccountException extends SecurityException {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = 
  	  "$Id: //product/DAS/version/11.2/Java/atg/security/NoSuchAccountException.java#3 $$Change: 1174377 $";


  //-------------------------------------
  /**
   * Constructor takes an account name.
   */
    
  public NoSuchAccountException (String accountName) {
    super (accountName);
  } // constructor(String)

}
