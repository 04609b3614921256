package atg.userdirectory;

import atg.core.exception.ContainerException;

/**
 * Thrown to indicate that a modification is incompatible with
 * the current state of the Directory or is not supported.
 *
 *
 */
public class DirectoryModificationException
extends ContainerException {
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/DirectoryModificationException.java#3 $$Change: 1174377 $";

  public DirectoryModificationException () {super ();}

  /**
   * Constructs a <CODE>DirectoryModificationException</CODE> object using the input String as
   * an identifier.
   *
   */
  public DirectoryModificationException (String why) {super (why);}

  /**
   * Constructs a <CODE>DirectoryModificationException</CODE> object with a wrapped nested
   * exception.
   *
   */
  public DirectoryModificationException (Throwable pSourceException) {
    // The cause is attached after construction through setSourceException, not passed to a super
    // constructor.
    setSourceException (pSourceException);
  }

  /**
   * Records the exception that caused this one; {@link #getSourceException} and getCause
   * return it.
   */
  public void setSourceException (Throwable pSourceException) {
    initCause (pSourceException);
  }
}
