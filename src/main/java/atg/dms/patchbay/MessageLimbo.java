package atg.dms.patchbay;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.transaction.Status;

/**
 * Keeps the messages whose delivery to a sink rolled back and that the patch bay redelivers
 * itself (input destinations with redelivery on). Each failed attempt is marked; the next
 * receipt of the message is delivered at once, held back (delayed) until the redelivery delay
 * has passed, or, after the last allowed attempt, sent out of the sink's failure output port.
 */
class MessageLimbo {

  static final int DELIVER = 1;
  static final int DELAY = 2;
  static final int REDIRECT = 3;

  final PatchBayManager mManager;
  final RedeliveryManager mRedeliveryManager = new RedeliveryManager();
  private Timer mTimer;

  MessageLimbo(PatchBayManager pManager) {
    mManager = pManager;
  }

  /**
   * Tells if a transaction status means the transaction rolls back.
   * @param pStatus a javax.transaction.Status value
   * @return true for marked rollback, rolling back and rolled back
   */
  static boolean txStatusIndicatesRollback(int pStatus) {
    return pStatus == Status.STATUS_MARKED_ROLLBACK || pStatus == Status.STATUS_ROLLING_BACK
      || pStatus == Status.STATUS_ROLLEDBACK;
  }

  /**
   * Decides what to do with a received message.
   * @return DELIVER, DELAY or REDIRECT
   */
  int determineMessageDeliveryState(String pNucleusName, String pMessageId, long pReceiptTime,
                                    int pMaxAttempts, long pDelay) {
    RedeliveryEntry entry = mRedeliveryManager.getEntry(pMessageId, pNucleusName);
    if (entry == null)
      return DELIVER;
    if (entry.mAttempts >= pMaxAttempts)
      return REDIRECT;
    if (pReceiptTime < entry.mLastAttempt + pDelay)
      return DELAY;
    return DELIVER;
  }

  /** Notes a failed attempt. */
  void markMessageDeliveryEntry(String pMessageId, String pNucleusName, long pTimestamp) {
    mRedeliveryManager.mark(pMessageId, pNucleusName, pTimestamp);
  }

  /** Forgets a message. */
  void removeMessageDeliveryEntry(String pMessageId, String pNucleusName) {
    mRedeliveryManager.remove(pMessageId, pNucleusName);
  }

  /**
   * Holds a message back and delivers it to the input port at a given time; a further failure
   * is marked, and once the attempts are used up the message goes out of the failure port.
   */
  synchronized void delayMessage(final String pNucleusName, final String pPortName, final Message pMessage,
                                 long pDeliveryTime, final long pDelay, final int pMaxAttempts,
                                 final String pFailurePort) throws JMSException {
    final String id = pMessage.getJMSMessageID();
    if (!mRedeliveryManager.hasEntry(id, pNucleusName))
      mRedeliveryManager.mark(id, pNucleusName, System.currentTimeMillis());
    if (mTimer == null)
      mTimer = new Timer("PatchBay message limbo", true);
    mTimer.schedule(new TimerTask() {
      public void run() {
        ElementManager em = mManager.getElementManager(pNucleusName);
        if (em == null)
          return;
        try {
          em.deliverMessage(pPortName, pMessage);
          removeMessageDeliveryEntry(id, pNucleusName);
        }
        catch (RuntimeException exc) {
          markMessageDeliveryEntry(id, pNucleusName, System.currentTimeMillis());
          try {
            if (mRedeliveryManager.getDeliveryAttempts(id, pNucleusName) >= pMaxAttempts) {
              removeMessageDeliveryEntry(id, pNucleusName);
              if (pFailurePort != null)
                em.redeliverMessage(pFailurePort, copyMessageForRedelivery(em, pFailurePort, pMessage));
            }
            else
              delayMessage(pNucleusName, pPortName, pMessage, System.currentTimeMillis() + pDelay,
                           pDelay, pMaxAttempts, pFailurePort);
          }
          catch (JMSException jexc) {
            if (mManager.isLoggingError())
              mManager.logError("Cannot redeliver message " + id + " to " + pNucleusName, jexc);
          }
        }
      }
    }, new java.util.Date(pDeliveryTime));
  }

  /**
   * Copies a received message into a new message of the failure port, so it can be sent
   * again with its type, properties and body.
   */
  Message copyMessageForRedelivery(ElementManager pElementManager, String pPortName, Message pMessage)
    throws JMSException
  {
    Message copy;
    if (pMessage instanceof ObjectMessage) {
      ObjectMessage om = pElementManager.createObjectMessage(pPortName);
      om.setObject(((ObjectMessage) pMessage).getObject());
      copy = om;
    }
    else if (pMessage instanceof TextMessage) {
      TextMessage tm = pElementManager.createTextMessage(pPortName);
      tm.setText(((TextMessage) pMessage).getText());
      copy = tm;
    }
    else if (pMessage instanceof MapMessage) {
      MapMessage mm = pElementManager.createMapMessage(pPortName);
      MapMessage src = (MapMessage) pMessage;
      for (Enumeration e = src.getMapNames(); e.hasMoreElements();) {
        String name = (String) e.nextElement();
        mm.setObject(name, src.getObject(name));
      }
      copy = mm;
    }
    else
      return pMessage;
    copy.setJMSType(pMessage.getJMSType());
    for (Enumeration e = pMessage.getPropertyNames(); e.hasMoreElements();) {
      String name = (String) e.nextElement();
      if (!name.startsWith("JMSX"))
        copy.setObjectProperty(name, pMessage.getObjectProperty(name));
    }
    return copy;
  }

  synchronized void shutdown() {
    if (mTimer != null)
      mTimer.cancel();
    mTimer = null;
  }

  /** One message's failed attempts at one sink. */
  static class RedeliveryEntry {
    int mAttempts;
    long mLastAttempt;
  }

  /**
   * The failed attempts of messages, by message id and sink.
   */
  static class RedeliveryManager {
    private final Map<String, RedeliveryEntry> mEntries = new HashMap<String, RedeliveryEntry>();

    private static String key(String pMessageId, String pNucleusName) {
      return pNucleusName + "|" + pMessageId;
    }

    synchronized RedeliveryEntry getEntry(String pMessageId, String pNucleusName) {
      return mEntries.get(key(pMessageId, pNucleusName));
    }

    synchronized boolean hasEntry(String pMessageId, String pNucleusName) {
      return mEntries.containsKey(key(pMessageId, pNucleusName));
    }

    synchronized int getDeliveryAttempts(String pMessageId, String pNucleusName) {
      RedeliveryEntry entry = mEntries.get(key(pMessageId, pNucleusName));
      return entry == null ? 0 : entry.mAttempts;
    }

    synchronized void mark(String pMessageId, String pNucleusName, long pTimestamp) {
      RedeliveryEntry entry = mEntries.get(key(pMessageId, pNucleusName));
      if (entry == null) {
        entry = new RedeliveryEntry();
        mEntries.put(key(pMessageId, pNucleusName), entry);
      }
      entry.mAttempts++;
      entry.mLastAttempt = pTimestamp;
    }

    synchronized void remove(String pMessageId, String pNucleusName) {
      mEntries.remove(key(pMessageId, pNucleusName));
    }
  }
}
