/*
 * Unchecked counterpart of VersionException, so code that throws it need not declare it; its four
 * constructors mirror RuntimeException's message and cause forms.
 */
package atg.versionmanager.exceptions;

public class VersionRuntimeException extends RuntimeException {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/exceptions/VersionRuntimeException.java#3 $$Change: 1174377 $";

  public VersionRuntimeException() {
  }

  public VersionRuntimeException(String pMessage) {
    super(pMessage);
  }

  public VersionRuntimeException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public VersionRuntimeException(Throwable pCause) {
    super(pCause);
  }
}
