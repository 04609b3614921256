package atg.userdirectory;

/**
 * Thrown to indicate that an operation on a UserDirectory failed.
 * 
 * 
 */

public class UserDirectoryException extends Exception {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/UserDirectoryException.java#3 $$Change: 1174377 $";

  /**
   * The directory the failure came from. It may be null, since the constructors store the argument
   * as given.
   */
  private UserDirectory mDirectory;

  /**
   * Creates an object with the specified UserDirectory as the source of the
   * Exception.
   */
  public UserDirectoryException (UserDirectory pDirectory) {
    // No message is set, so getMessage returns null.
    mDirectory = pDirectory;
  }

  /**
   * Creates an object with the specified UserDirectory as the source
   * of the Exception, and describes the specific nature of the problem in the
   * specified message.
   */
  public UserDirectoryException (UserDirectory pDirectory, String message) {
    super (message);
    mDirectory = pDirectory;
  }

  /**
   * Returns the UserDirectory that created this UserDirectoryException.
   */
  public UserDirectory getUserDirectory () {
    return mDirectory;
  }
}
