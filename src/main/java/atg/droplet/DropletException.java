package atg.droplet;

import javax.servlet.ServletException;

/**
 * This exception is thrown when an error occurs during the processing of a
 * droplet.  An error code can be associated with this exception via the
 * parameter pErrorCode.
 */
public class DropletException extends ServletException 
{
  public static String CLASS_VERSION ="$Id: //product/DAS/version/11.2/Java/atg/droplet/DropletException.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------
  // member variables
  //--------------------------------------------------------------------------
  
  String mErrorCode = null;
  
  
  //--------------------------------------------------------------------------
  // constructors
  //--------------------------------------------------------------------------
  
  /** 
   * Constructs a new droplet exception with the specified detail message
   * @see Exception#Exception(String)
   */
  public DropletException (String pStr)
  {    
    super (pStr);
  }

  public DropletException (String pStr, Throwable pRootCause)
  {    
    super (pStr, pRootCause);
  }
  
  /**
   * Constructs a new droplet exception with the specified detail message
   * with an associated error code
   */
  public DropletException (String pMessage, String pErrorCode)
  {
    super (pMessage);
    mErrorCode = pErrorCode;
  }
  
  /**
   * Constructs a new droplet exception with the specified detail message
   * with an associated error code
   */
  public DropletException (String pStr, Throwable pRootCause, String pErrorCode)
  {    
    super (pStr, pRootCause);
    mErrorCode = pErrorCode;
  }
  
  
  
  /**
   * Never returns null. A missing code, even one passed as null, falls back to the root cause's
   * class name, then to this exception's runtime class name.
   */
  public String getErrorCode ()
  {
    if (mErrorCode == null) {
      if (getRootCause() != null)
          return getRootCause().getClass().getName();
      else
          return this.getClass().getName();
    } else 
        return mErrorCode;
  }
  
  /**
   * a pretty printing of this exception message
   **/
  public String toString()
  {
    String code = getErrorCode();
    String message = getMessage();
    
    // With no message of its own, the root cause's message is borrowed, giving "code: message", or
    // only the code when neither has one.
    if ((message == null) && (getRootCause() != null))
      message = getRootCause().getMessage();
    
    if (message != null)
      return (code + ": " + message);
    else
      return code;
  }
  
  
} // end of class DropletException
