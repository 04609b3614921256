package atg.service.pipeline;

//----------------------------------------
/**
 * A chain duplication exception has occurred.
 */

public class DuplicateChainException extends PipelineManagerException 
{
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/DuplicateChainException.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
   * Empty constructor
   */

  public DuplicateChainException ()
    {
    }


  //---------------------------------------
  /**
   * Takes the exception message (<i>pStr</i>)
   */

  public DuplicateChainException (String pStr)
    {
      // Message and cause are stored by PipelineManagerException. This class only gives duplicate
      // chain failures a type of their own that callers can catch separately.
      super(pStr);
    }


  //---------------------------------------
  /**
   * Takes the source exception (<i>pSourceException</i>)
   */

  public DuplicateChainException (Throwable pSourceException)
    {
      super(pSourceException);
    }


  //---------------------------------------
  /**
   * Takes the message and source excption (<i>pStr</i>) and
   * <i>pSourceException</i>
   */

  public DuplicateChainException (String pStr, Throwable pSourceException)
    {
      // Message and cause are both passed up to the superclass unchanged.
      super (pStr, pSourceException);
    }

} // class DuplicateChainException
