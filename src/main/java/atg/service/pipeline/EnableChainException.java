package atg.service.pipeline;

//----------------------------------------
/**
 * A chain enabling exception has occurred.
 */

public class EnableChainException extends PipelineManagerException 
{
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/EnableChainException.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
   * Empty constructor
   */

  public EnableChainException ()
    {
    }


  //---------------------------------------
  /**
   * Takes the exception message (<i>pStr</i>)
   */

  public EnableChainException (String pStr)
    {
      // Message and cause are stored by PipelineManagerException. This class only gives chain
      // enabling failures a type of their own that callers can catch separately.
      super(pStr);
    }


  //---------------------------------------
  /**
   * Takes the source exception (<i>pSourceException</i>)
   */

  public EnableChainException (Throwable pSourceException)
    {
      super(pSourceException);
    }


  //---------------------------------------
  /**
   * Takes the message and source excption (<i>pStr</i>) and
   * <i>pSourceException</i>
   */

  public EnableChainException (String pStr, Throwable pSourceException)
    {
      // Message and cause are both passed up unchanged to the superclass.
      super (pStr, pSourceException);
    }

} // class EnableChainException
