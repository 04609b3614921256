package atg.service.pipeline;

//----------------------------------------
/**
 * A chain disabling exception has occurred.
 */

public class DisableChainException extends PipelineManagerException 
{
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/DisableChainException.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
   * Empty constructor
   */

  public DisableChainException ()
    {
    }


  //---------------------------------------
  /**
   * Takes the exception message (<i>pStr</i>)
   */

  public DisableChainException (String pStr)
    {
      // Message and cause are stored by PipelineManagerException. This class only gives chain
      // disabling failures a type of their own that callers can catch separately.
      super(pStr);
    }


  //---------------------------------------
  /**
   * Takes the source exception (<i>pSourceException</i>)
   */

  public DisableChainException (Throwable pSourceException)
    {
      super(pSourceException);
    }


  //---------------------------------------
  /**
   * Takes the message and source excption (<i>pStr</i>) and
   * <i>pSourceException</i>
   */

  public DisableChainException (String pStr, Throwable pSourceException)
    {
      // Message and cause are both passed up unchanged to the superclass.
      super (pStr, pSourceException);
    }

} // class DisableChainException
