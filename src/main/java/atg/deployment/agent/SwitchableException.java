package atg.deployment.agent;

import atg.core.exception.ContainableException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Checked exception that keeps the wrapped throwable in its own sourceException field; no
 * constructor here passes it to Throwable, so getCause() stays null unless initCause is called.
 */
public class SwitchableException
  extends Exception
  implements ContainableException
{
  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/agent/SwitchableException.java#3 $$Change: 1174377 $";

  //-------------------------------
  /**
   *  Class Constructor
   */
  public SwitchableException()
  {
  }

  //-------------------------------
  /**
   *  Class Constructor
   */
  public SwitchableException(String pMessage)
  {
    super(pMessage);
  }

  //---------------------------------------
  /**
   *  Class Constructor
   *  @param pSourceException - the exception that is being contained in this
   *                            SwitchableException
   */
  public SwitchableException (Throwable pSourceException)
  {
    // The message stays null here; only the source exception is recorded.
    setSourceException(pSourceException);
  }

  //---------------------------------------
  public SwitchableException(String pMessage, Throwable pSourceException)
  {
    super(pMessage);
    setSourceException(pSourceException);
  }

  //---------------------------------------
  //
  // Property: SourceException
  //
  //---------------------------------------
  Throwable  mSourceException = null;

  /**
    * Sets the source exception property.
    */
  public void setSourceException(Throwable pSourceException)
  {
    mSourceException = pSourceException;
  }

  /**
   * @beaninfo
   *        description: the source exception property
   */
  public Throwable getSourceException()
  {
    return mSourceException;
  }

  //---------------------------------------
  //
  // Property: FacilityName
  //
  //---------------------------------------
  private String mFacilityName;

  /**
    * Sets the facility name property.
    */
  public void setFacilityName(String pFacilityName)
  {
    mFacilityName = pFacilityName;
  }

  /**
   * @beaninfo
   *        description: the facility name property
   */
  public String getFacilityName()
  {
    return mFacilityName;
  }

  //---------------------------------------
  //
  // Property: ErrorCode
  //
  //---------------------------------------
  String mErrorCode = null;

  /**
   * Neither the error code nor the facility name is set by any constructor; both stay null until
   * their setters are called.
   */
  public void setErrorCode(String pErrorCode)
  {
    mErrorCode = pErrorCode;
  }

  public String getErrorCode()
  {
    return mErrorCode;
  }

  //-------------------------------
  public void printStackTrace()
  {
    // The source trace is printed first and this exception's own trace second, so the wrapped
    // failure appears above the wrapper in the output.
    if (mSourceException != null) {

      // print the source exception's stack trace
      mSourceException.printStackTrace();
    }

    // print my stack trace
    super.printStackTrace();
  }

  //-------------------------------
  public void printStackTrace(PrintStream pStream)
  {
    if (mSourceException != null) {

      // print out the source exception's stack trace
      mSourceException.printStackTrace(pStream);
    }

    // print out my stack trace
    super.printStackTrace(pStream);
  }

  //-------------------------------
  public void printStackTrace(PrintWriter pWriter)
  {
    if (mSourceException != null) {

      // print out the source exception's stack trace
      mSourceException.printStackTrace(pWriter);
    }

    // print out my stack trace
    super.printStackTrace(pWriter);
  }
}
