package atg.service.pipeline;

import atg.core.exception.ContainerException;

//----------------------------------------
/**
 * An invalid tag exception has occurred.
 */

public class InvalidTagException extends ContainerException 
{
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/InvalidTagException.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
   * Empty constructor
   */

  public InvalidTagException ()
    {
    }


  //---------------------------------------
  /**
   * Takes the exception message (<i>pStr</i>)
   */

  public InvalidTagException (String pStr)
    {
      // This class extends ContainerException, not PipelineManagerException, so a catch of
      // PipelineManagerException does not catch it.
      super(pStr);
    }


  //---------------------------------------
  /**
   * Takes the source exception (<i>pSourceException</i>)
   */

  public InvalidTagException (Throwable pSourceException)
    {
      super(pSourceException);
    }


  //---------------------------------------
  /**
   * Takes the message and source exception (<i>pStr</i>) and
   * <i>pSourceException</i>
   */

  public InvalidTagException (String pStr, Throwable pSourceException)
    {
      // Message and cause are both passed up unchanged to ContainerException.
      super (pStr, pSourceException);
    }

} // class InvalidTagException
