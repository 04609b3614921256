package atg.userdirectory;

/**
 * A TooManyResponsesException is thrown when a UserDirectory runs out of
 * resources or out of memory attempting to build and return a Set of objects
 * for the caller.
 *
 *
 */
public class TooManyResponsesException extends UserDirectoryException {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/TooManyResponsesException.java#3 $$Change: 1174377 $";

  /**
   * Creates an object with the specified UserDirectory as the source of the
   * Exception.
   */
  public TooManyResponsesException (UserDirectory pDirectory) {
    // A checked exception through UserDirectoryException. The SearchableUserDirectory find methods
    // declare it, and the certificate authority treats it as no match.
    super (pDirectory);
  }

  /**
   * Creates an object with the specified UserDirectory as the source
   * of the Exception, and describes the specific nature of the problem in the
   * specified message.
   */
  public TooManyResponsesException (UserDirectory pDirectory, String pMessage) {
    super (pDirectory, pMessage);
  }
}
