package atg.security;

/**
 * This exception is thrown when a user is requested which doesn't exist.
 */

public class NoSuchUserException extends SecurityException {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = 
  	  "$Id: //product/DAS/version/11.2/Java/atg/security/NoSuchUserException.java#3 $$Change: 1174377 $";


  //-------------------------------------
  /**
   * Constructor takes a user name.
   */
    
  public NoSuchUserException (String userName) {
    super (userName);
  } // constructor(String)

} // NoSuchUserException
