package atg.droplet;

import atg.nucleus.GenericService;

import java.util.Hashtable;
import java.util.Map;

/**
 * A service which holds droplet event senders in a map.
 *
 */
public class DropletEventSendersWrapper extends GenericService {
  /**
   * Senders are keyed by name in a Hashtable by default, which rejects null keys and values;
   * setEventSenders stores the caller's map itself, so that map's rules then apply.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/droplet/DropletEventSendersWrapper.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------
  // property: EventSenders
  //---------------------------------------------------------------------
  Map<String, EventSender> mEventSenders = new Hashtable<>();

  /**
    * @beaninfo description: the event senders for this droplet
    */
  public Map<String, EventSender> getEventSenders() { return mEventSenders; }

  /**
    * Sets property EventSenders.
    * @param pEventSenders new value of property EventSenders.
    */
  public void setEventSenders (Map<String, EventSender> pEventSenders)
  { mEventSenders = pEventSenders; }
  
} // end of class
