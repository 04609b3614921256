/*
 * Carries a failure from the VFS update process and can wrap a source exception. The source is
 * kept in its own field, not passed to Exception as the cause. A facility name and an error code
 * can also be attached through setters, and this class only stores them. The printStackTrace
 * overrides print the source exception's trace before this exception's own.
 */
package atg.vfs;

import atg.core.exception.ContainableException;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * ContainableException for VFS update process.
 *
 */
public class VFSUpdateException extends Exception implements ContainableException
{
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VFSUpdateException.java#3 $$Change: 1174377 $";

//---------------------------------------------------------
public VFSUpdateException ()
{
  super();
}

//---------------------------------------------------------
public VFSUpdateException (String pMessage)
{
  super(pMessage);
}

//---------------------------------------------------------
public VFSUpdateException (Throwable pSourceException)
{
  // No message is set here, so getMessage returns null and only the source exception describes the
  // failure.
  this.setSourceException(pSourceException);
}

//---------------------------------------------------------
public VFSUpdateException (String pMessage, Throwable pSourceException)
{
  super(pMessage);
  this.setSourceException(pSourceException);
}

//---------------------------------------------------------
//   ContainableException interface methods
//

  Throwable mSourceException = null;

  public void setSourceException(Throwable pSourceException)
  {
    mSourceException = pSourceException;
  }

  @Override
  public Throwable getSourceException()
  {
    return mSourceException;
  }

  private String mFacilityName;

  public void setFacilityName(String pFacilityName)
  {
    mFacilityName = pFacilityName;
  }

  public String getFacilityName()
  {
    return mFacilityName;
  }

  String mErrorCode = null;
  
  public void setErrorCode(String pErrorCode)
  {
    mErrorCode = pErrorCode;
  }
   
  public String getErrorCode()
  {
    return mErrorCode;
  }

//---------------------------------------------------------
//
//  standard printStackTrace methods
//

@Override
public void printStackTrace()
{
  // The wrapped trace is printed first, so the root failure appears above this exception's own
  // frames; with no source, only this trace is printed.
  if (mSourceException != null) mSourceException.printStackTrace();
  super.printStackTrace();
}

@Override
public void printStackTrace(PrintStream s)
{
  if (mSourceException != null) mSourceException.printStackTrace(s);
  super.printStackTrace(s);
}

@Override
public void printStackTrace(PrintWriter s)
{
  if (mSourceException != null) mSourceException.printStackTrace(s);
  super.printStackTrace(s);
}


//---------------------------------------------------------

}
