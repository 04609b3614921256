package atg.service.popclient;

import java.util.EventListener;

/**
 * A listener that gets event messages from PopClients. PopClients send out a PopEvent notifying listeners
 * of new mail.
 */
public interface PopListener
  extends EventListener 
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/popclient/PopListener.java#3 $$Change: 1174377 $";


  /**
   * Called once per check with every message from that check, on the thread that ran the check.
   */
  public void mailRetrieved (PopEvent pEvent);
}
