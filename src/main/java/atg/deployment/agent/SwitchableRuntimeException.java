package atg.deployment.agent;

import atg.core.exception.ContainableException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Unchecked counterpart of SwitchableException, so it can be thrown from methods that cannot
 * declare checked exceptions. It keeps the same sourceException, facilityName and errorCode
 * fields.
 */
public class SwitchableRuntimeException
  extends RuntimeException
  implements ContainableException
{
  static public String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/deployment/agent/SwitchableRuntimeException.java#3 $$Change: 1174377 $";

  //-------------------------------
  /**
   *  Class Constructor
   */
  public SwitchableRuntimeException()
  {
  }

  //-------------------------------
  /*
   * Copy constructor
   */
  public SwitchableRuntimeException(SwitchableException pSwitchableException)
  {
    // Throws NullPointerException if pSwitchableException is null. The message, source, facility
    // name and error code are copied, but the stack trace is not: the new trace starts at this
    // constructor.
    super(pSwitchableException.getMessage());
    setSourceException(pSwitchableException.getSourceException());
    setFacilityName(pSwitchableException.getFacilityName());
    setErrorCode(pSwitchableException.getErrorCode());
  }

  //-------------------------------
  /**
   *  Class Constructor
   */
  public SwitchableRuntimeException(String pMessage)
  {
    super(pMessage);
  }

  //---------------------------------------
  /**
   *  Class Constructor
   *  @param pSourceException - the exception that is being contained in this
   *                            SwitchableRuntimeException
   */
  public SwitchableRuntimeException (Throwable pSourceException)
  {
    // The message stays null here; only the source exception is recorded.
    setSourceException(pSourceException);
  }

  //---------------------------------------
  public SwitchableRuntimeException(String pMessage, Throwable pSourceException)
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
   * The error code is null unless set here or copied by the SwitchableException constructor.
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
    // The source trace is printed before this exception's own trace, matching SwitchableException.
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
