package atg.repository.loader;

import atg.core.exception.ContainableException;
import atg.core.exception.ContainerException;

//--------------------------------------------------------------------------------
//
//  class LoaderException
//
//------------------------------

/**
* A ContainerException subclass used
* for representing failures in the loading
* process.
*/
public class LoaderException extends ContainerException {



  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/LoaderException.java#3 $$Change: 1174377 $";



  //===================================
  // Constructors
  //===================================



  //-------------------------------------
  /**
  * Constructor
  */
  public LoaderException() {
  } // end of LoaderException()


  //-------------------------------------
  /**
  * Constructor
  * @param pStr exception string
  */
  public LoaderException(String pStr) {
    super(pStr);
  }  // end of LoaderException(String)


  //-------------------------------------
  /**
  * Constructor
  * @param pSourceException  exception that
  *                          caused this one
  */
  public LoaderException(Throwable pSourceException) {
    super(pSourceException);
  }  // end of LoaderException(Throwable)


  //-------------------------------------
  /**
  * Constructor
  * @param pStr               exception string
  * @param pSourceException   exception that
  *                           caused this one
  */
  public LoaderException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  }  // end of LoaderException(String, Throwable)


  /**
  * Returns this exception's message or, if it has none, the first
  * message found along the chain of source exceptions.
  */
  public String getMessage() {

    String message = super.getMessage();

    // The source chain is searched only when this exception has no message of its own.
    if (message == null) {
      for(Throwable t = getSourceException(); t != null;) {

        // If t is itself a LoaderException, this call runs this same override and walks t's own
        // chain.
        message = t.getMessage();

        // A null message is passed over only through ContainableException sources; any other
        // source with no message ends the walk and null is returned. Example: no message here,
        // source A with none, and A's source B with "x" gives "x".
        if ((message == null) && (t instanceof ContainableException))
          t = ((ContainableException)t).getSourceException();
        else
          t = null;
      }  // end for loop
    }  // end if message is null

    return message;
  }  // end of getMessage()


}  // end of LoaderException class
