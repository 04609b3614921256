/*
 * Checked exception for operations that can carry an ErrorList alongside its message; only the
 * message-and-list constructor sets the list, so the other constructors leave it null.
 */
package atg.repository.loader;

//--------------------------------------------------------------------------------
//
//  class OperationException
//
//------------------------------
public class OperationException extends Exception {
  //------------------------------------------------
  //  CLASS LEVEL STUFF
  //------------------------------

  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/OperationException.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // CONSTRUCTORS
  //
  //

  //-------------------------------------
  public OperationException() {
    // Creates the exception with no message and no error list.
    super();
  } // end of OperationException

  //-------------------------------------
  public OperationException(String pMessage) {
    super(pMessage);
  } // end of OperationException()

    //-------------------------------------
  public OperationException(String pMessage, ErrorList pErrorList) {
    // The list is stored as passed in, so a null argument gives a null list.
    super(pMessage);
    mErrorList = pErrorList;
  } // end of OperationException()

  //-------------------------------------
  // INSTANCE VARIABLES
  //-------------------------------------
  ErrorList mErrorList;

  /**
   * Returns null unless the exception was built with the message-and-ErrorList constructor.
   */
  public ErrorList getErrorList() {
      return mErrorList;
  }
  //---------------------------------------------------------------

}    // end of OperationException
