/*
 * Subclass of RosterException, so any handler that catches RosterException also catches it; its
 * constructors mirror the parent's message and cause forms.
 */
package atg.service.roster;

public class RosterUnavailableException extends RosterException {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/roster/RosterUnavailableException.java#1 $";
  public RosterUnavailableException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

  public RosterUnavailableException(String pMessage) {
    super(pMessage);
  }

  public RosterUnavailableException(Throwable pRootCause) {
    super(pRootCause);
  }
}
