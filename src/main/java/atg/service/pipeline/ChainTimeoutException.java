package atg.service.pipeline;

//----------------------------------------
/**
 * A pipeline chain timeout has occurred.
 */

public class ChainTimeoutException extends PipelineManagerException {
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/ChainTimeoutException.java#3 $$Change: 1174377 $";

  //---------------------------------------
  /**
   * Empty constructor
   */

  public ChainTimeoutException()
  {
  }

  //---------------------------------------
  /**
   * Takes the exception message (<i>pStr</i>).
   */

  public ChainTimeoutException(String pStr)
  {
    // All message and cause handling is passed to PipelineManagerException. This class adds only
    // its type, so a chain timeout can be caught apart from other pipeline manager failures.
    super(pStr);
  }

  //---------------------------------------
  /**
   * Takes the source exception (<i>pSourceException</i>).
   */

  public ChainTimeoutException(Throwable pSourceException)
  {
    super(pSourceException);
  }

  //---------------------------------------
  /**
   * Takes the message and source exception (<i>pStr</i> and
   * <i>pSourceException</i>).
   */

  public ChainTimeoutException(String pStr, Throwable pSourceException)
  {
    // Message and cause are both passed up unchanged.
    super(pStr, pSourceException);
  }

} // ChainTimeoutException
