package atg.service.pipeline;

//----------------------------------------
/**
 * A chain locking exception has occurred.
 */

public class LockChainException extends PipelineManagerException
{
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/LockChainException.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
  * Empty constructor
  */

  public LockChainException ()
  {
  }


  //---------------------------------------
  /**
  * Takes the exception message (<i>pStr</i>)
  */

  public LockChainException (String pStr)
  {
    // Message and cause are stored by PipelineManagerException. This class only gives chain
    // locking failures a type of their own that callers can catch separately.
    super(pStr);
  }


  //---------------------------------------
  /**
  * Takes the source exception (<i>pSourceException</i>)
  */

  public LockChainException (Throwable pSourceException)
  {
    super(pSourceException);
  }


  //---------------------------------------
  /**
  * Takes the message and source excption (<i>pStr</i>) and
  * <i>pSourceException</i>
  */

  public LockChainException (String pStr, Throwable pSourceException)
  {
    // Message and cause are both passed up unchanged.
    super (pStr, pSourceException);
  }

} // class LockChainException
