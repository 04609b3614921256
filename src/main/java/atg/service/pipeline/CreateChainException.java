package atg.service.pipeline;

//----------------------------------------
/**
 * A chain creation exception has occurred.
 */

public class CreateChainException extends PipelineManagerException
{
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/CreateChainException.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
  * Empty constructor
  */

  public CreateChainException ()
  {
  }


  //---------------------------------------
  /**
  * Takes the exception message (<i>pStr</i>)
  */

  public CreateChainException (String pStr)
  {
    // Message and cause are stored by PipelineManagerException. This class only gives chain
    // creation failures a type of their own that callers can catch separately.
    super(pStr);
  }


  //---------------------------------------
  /**
  * Takes the source exception (<i>pSourceException</i>)
  */

  public CreateChainException (Throwable pSourceException)
  {
    super(pSourceException);
  }


  //---------------------------------------
  /**
  * Takes the message and source excption (<i>pStr</i>) and
  * <i>pSourceException</i>
  */

  public CreateChainException (String pStr, Throwable pSourceException)
  {
    // Message and cause are both passed up unchanged.
    super (pStr, pSourceException);
  }

} // class CreateChainException
