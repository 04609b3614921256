package atg.repository.loader;

//--------------------------------------------------------------------------------
//
//  class LoaderEventException
//
//------------------------------
/**
* Unchecked exception for loader events
*/
public class LoaderEventException extends RuntimeException {

  //===================================
  //  Class Variables
  //===================================


  //-------------------------------------
  /** Class version string **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/LoaderEventException.java#3 $$Change: 1174377 $";

  /**
   * Fixed, so serialized instances stay readable after compatible changes to this class.
   */
  private static final long serialVersionUID = 8320102301581153030L;


  //================================================================
  /**
  * Basic constructor
  */
  public
    LoaderEventException() {
    // Being a RuntimeException, this can be thrown from the listener methods, which declare no
    // checked exceptions.
    super();
  }  // end of LoaderEventException()



  //================================================================
  /**
  * Constructor
  * @param pMsg exception message
  */
  public
    LoaderEventException(String pMsg) {
    super(pMsg);
  }  // end of LoaderEventException(String)



  //================================================================
  /**
  * Constructor
  * @param pMsg exception message
  * @param pCause exception that triggered this one
  */
  public
    LoaderEventException(String pMsg, Throwable pCause) {
    super(pMsg, pCause);
  }  // end of LoaderEventException(String, Throwable)



  //================================================================
  /**
  * Constructor
  * @param pCause      the Throwable who caused this
  *                    exception to occur
  */
  public
    LoaderEventException(Throwable pCause) {
    super(pCause);
  }   // end of LoaderEventException(Throwable)


} // end of LoaderEventException
