/*
 * Checked exception declared by the Roster operations; its three constructors pass a message, a
 * cause, or both to Exception.
 */
package atg.service.roster;

public class RosterException extends Exception {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/roster/RosterException.java#1 $";
  public RosterException(String pMessage, Throwable pRootCause) {
    super(pMessage, pRootCause);
  }

  public RosterException(String pMessage) {
    super(pMessage);
  }

  public RosterException(Throwable pRootCause) {
    super(pRootCause);
  }
}
