/*
 * Checked exception that version lookups such as VersionEvent.getDevelopmentLine and getAsset
 * declare; its four constructors mirror Exception's message and cause forms.
 */
package atg.versionmanager.exceptions;

public class VersionException extends Exception {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/exceptions/VersionException.java#3 $$Change: 1174377 $";

  public VersionException() {
  }

  public VersionException(String pMessage) {
    super(pMessage);
  }

  public VersionException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public VersionException(Throwable pCause) {
    super(pCause);
  }
}
