/*
 * Contract for an object that keeps VersionListener registrations and delivers each VersionEvent
 * to them; hasVersionListeners can be checked before building an event.
 */
package atg.versionmanager.event;

public interface VersionEventSource {
  static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/event/VersionEventSource.java#3 $$Change: 1174377 $";

  public void addVersionListener(VersionListener lsnr);

  public boolean hasVersionListeners();
  
  public void removeVersionListener(VersionListener lsnr);

  public void fireVersionEvent(VersionEvent vevent);
}
