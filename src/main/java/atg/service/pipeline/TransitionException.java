package atg.service.pipeline;

/** 
 * Exception thrown if a problem occurs during transition within 
 * a pipeline chain.
 * 
 */
 public class TransitionException extends PipelineManagerException 
{
  //---------------------------------------
  /**
   * Class version string.
   */
  //---------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/TransitionException.java#3 $$Change: 1174377 $";

  /**
   * Creates new TransitionException, with no other information.
  */
  public TransitionException () {
    // This form carries neither message nor cause, so use it only where the exception type alone
    // explains the failure.
    super();
  }

  /**
   * Creates new TransitionException, with message. 
   * 
   * @param pStr Any message that might clarify this exception.
  */
  public TransitionException(String pStr){
    // Every constructor here only forwards to PipelineManagerException, so callers catching that
    // type also catch transition failures.
    super (pStr);
  }

  /**
   * Creates new TransitionException, with nested exception. 
   * 
   * @param pSourceException Nested exception.
  */
  public TransitionException(Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates new TransitionException, with message and nested exception. 
   * 
   * @param pStr Any message that might clarify this exception.
   * @param pSourceException Nested exception.
  */
  public TransitionException (String pStr, Throwable pSourceException) {
    super (pStr, pSourceException);
  }
}
