/*
 * Callback contract: handleEvent receives one typed event carrying a target and data.
 */
package atg.core.event;

import java.util.EventListener;

public interface GenericEventListener<E extends GenericEventObject<?, ?>> extends EventListener {

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/event/GenericEventListener.java#1 $";

  void handleEvent(E pEvent);
}
