/*
 * Signals that no license was produced, optionally carrying a source throwable in its own field,
 * and folds that source into printed stack traces and toString.
 */
package atg.service.license.provider;

import java.io.PrintStream;
import java.io.PrintWriter;

public class LicenseProviderException
  extends Exception
{
  //-------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/license/provider/LicenseProviderException.java#3 $$Change: 1174377 $";

  //-------------------------------------------------------------------------
  Throwable mSource = null;
  /**
   * Stored apart from Throwable's cause; the constructors never set a cause, so getCause returns
   * null and only these overrides report the source.
   */
  public void setSource(Throwable pSource){
    mSource = pSource;
  }
  public Throwable getSource(){
    return mSource;
  }

  //-------------------------------------------------------------------------
  public LicenseProviderException(){
    super();
  }

  public LicenseProviderException(String pMsg){
    super(pMsg);
  }

  public LicenseProviderException(Throwable pSource){
    super();
    setSource(pSource);
  }

  public LicenseProviderException(String pMsg, Throwable pSource){
    super(pMsg);
    setSource(pSource);
  }

  //-------------------------------------------------------------------------
  public void printStackTrace(){
    printStackTrace(System.err);
  }

  public void printStackTrace(PrintStream pStream) {
    super.printStackTrace(pStream);
    // The source's trace is printed after this exception's own, to the same stream.
    if(mSource != null){
      mSource.printStackTrace(pStream);
    }
  }

  public void printStackTrace(PrintWriter pWriter) {
    super.printStackTrace(pWriter);
    if(mSource != null){
      mSource.printStackTrace(pWriter);
    }
  }

  public String toString() {
    if(getSource() != null){
      // When the source is itself a LicenseProviderException, its toString is returned in place of
      // this one's message, recursing down a chain of them.
      if(getSource() instanceof atg.service.license.provider.LicenseProviderException){
        return getSource().toString();
      }
      else {
        // Otherwise the result reads like LicenseProviderException: msg: source exception:
        // java.io.IOException: x.
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        sb.append(": source exception: ");
        sb.append(getSource().toString());
        return sb.toString();
      }
    }
    else {
      return super.toString();
    }
  }
}
