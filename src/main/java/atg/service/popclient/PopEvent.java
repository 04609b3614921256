package atg.service.popclient;

import java.util.EventObject;

/**
 * An event sent from a PopClient notifying listeners that new messages have been received from
 * a POP3 server.
 */
public class PopEvent
    extends EventObject
{
  static final long serialVersionUID = -5176782083759279253L;
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/popclient/PopEvent.java#3 $$Change: 1174377 $";

  /**
   * Stored as passed; every listener of one event gets this same array, so changes made by one are
   * seen by the rest.
   */
  Email[] mEmails;
  public Email[] getEmails () { return mEmails; }
  
  public PopEvent (Object pSource, Email[] pEmails) {
    super(pSource);
    mEmails = pEmails;
  }
}
