package atg.service.pipeline;

/**
 * Exception thrown when an error occurs while unlocking pipeline chain.
 */

 public class UnlockChainException extends PipelineManagerException
{
  //---------------------------------------
  /**
   * Class version string.
   */
  //---------------------------------------

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/UnlockChainException.java#3 $$Change: 1174377 $";

  /**
   * Creates new UnlockChainException, with no other information.
  */
  public UnlockChainException () {
    super();
  }

  /**
   * Creates new UnlockChainException, with message. 
   * 
   * @param pStr Any message that might clarify this exception.
  */
  public UnlockChainException(String pStr){
    // Every constructor only forwards to PipelineManagerException, so a handler for that type also
    // receives unlock failures.
    super (pStr);
  }

  /**
   * Creates new UnlockChainException, with nested exception. 
   * 
   * @param pSourceException Nested exception.
  */
  public UnlockChainException(Throwable pSourceException) {
    super (pSourceException);
  }

  /**
   * Creates new UnlockChainException, with message and nested exception. 
   * 
   * @param pStr Any message that might clarify this exception.
   * @param pSourceException Nested exception.
  */
  public UnlockChainException (String pStr, Throwable pSourceException) {
    // Prefer this form when wrapping a lower-level failure, so the unlock context and the
    // underlying cause travel together.
    super (pStr, pSourceException);
  }
}
