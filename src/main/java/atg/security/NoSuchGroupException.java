package atg.security;

/**
 * This exception is thrown when a group is requested which doesn't exist.
 */

public class NoSuchGroupException extends SecurityException {
  //-------------------------------------
  /**
   * Class version string
   */

  public static String CLASS_VERSION = 
  	  "$Id: //product/DAS/version/11.2/Java/atg/security/NoSuchGroupException.java#3 $$Change: 1174377 $";


  //-------------------------------------
  /**
   * Constructor takes a group name.
   */
    
  public NoSuchGroupException (String groupName) {
    super (groupName);
  } // constructor(String)

} // NoSuchGroupException
