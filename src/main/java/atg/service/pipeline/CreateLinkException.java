package atg.service.pipeline;

//----------------------------------------
/**
 * A link creation exception has occurred.
 */

public class CreateLinkException extends PipelineManagerException
{
  //---------------------------------------
  // static member variables

  /** Class version indentification string **/

  static public String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/service/pipeline/CreateLinkException.java#3 $$Change: 1174377 $";


  //---------------------------------------
  /**
  * Empty constructor
  */

  public CreateLinkException ()
  {
  }


  //---------------------------------------
  /**
  * Takes the exception message (<i>pStr</i>)
  */


  public CreateLinkException (String pStr)
  {
    // Message and cause are stored by PipelineManagerException. This class only gives link
    // creation failures a type of their own that callers can catch separately.
    super(pStr);
  }


  //---------------------------------------
  /**
  * Takes the source exception (<i>pSourceException</i>)
  */

  public CreateLinkException (Throwable pSourceException)
  {
    super(pSourceException);
  }


  //---------------------------------------
  /**
  * Takes the message and source exception (<i>pStr</i> and <i>pSourceException</i>)
  */

  public CreateLinkException (String pStr, Throwable pSourceException)
  {
    // Message and cause are both passed up unchanged.
    super (pStr, pSourceException);
  }

} // class CreateLinkException
