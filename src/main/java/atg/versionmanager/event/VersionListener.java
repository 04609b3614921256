/*
 * Single callback that receives each VersionEvent, following the standard Java EventListener
 * pattern.
 */
package atg.versionmanager.event;

import java.util.EventListener;

public interface VersionListener extends EventListener {
  static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/event/VersionListener.java#3 $$Change: 1174377 $";

  public void managedItemChanged(VersionEvent event);
}
