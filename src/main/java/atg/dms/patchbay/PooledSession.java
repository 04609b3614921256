package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TopicPublisher;
import javax.jms.TopicSession;

/**
 * A JMS session of a provider's pool, with its unidentified sender or publisher. A caller takes
 * one from the provider, sends, and hands it back with sessionCleanUp, which commits (or rolls
 * back) a transacted session unless a transaction owns it, and returns it to the pool.
 */
class PooledSession {

  /** The provider that owns the session. */
  final Provider mProvider;
  /** The JMS session. */
  final Session mSession;
  /** 1 for a queue session, 2 for a topic session. */
  final int mType;
  /** Whether the session is in the pool or used for consuming. */
  final boolean mPooled;

  private QueueSender mQueueSender;
  private TopicPublisher mTopicPublisher;

  /** The transaction the session is bound to, while it is. */
  Object mTransaction;

  PooledSession(Provider pProvider, Session pSession, int pType, boolean pPooled) {
    mProvider = pProvider;
    mSession = pSession;
    mType = pType;
    mPooled = pPooled;
  }

  /** @return the JMS session */
  public Session getSession() {
    return mSession;
  }

  /** @return the session's sender for any queue */
  public synchronized QueueSender getQueueSender() throws JMSException {
    if (mQueueSender == null)
      mQueueSender = ((QueueSession) mSession).createSender(null);
    return mQueueSender;
  }

  /** @return the session's publisher for any topic */
  public synchronized TopicPublisher getTopicPublisher() throws JMSException {
    if (mTopicPublisher == null)
      mTopicPublisher = ((TopicSession) mSession).createPublisher(null);
    return mTopicPublisher;
  }

  /**
   * Ends the session's part in an XA transaction. Sessions of non-XA providers are not
   * enlisted, so there is nothing to end.
   */
  public void delistXAResource() {
  }

  /**
   * Finishes a use of the session: a transacted session not bound to a transaction is
   * committed, or rolled back if pRollback; the session then goes back to the pool.
   * @param pRollback true to roll the work back
   */
  public void sessionCleanUp(boolean pRollback) {
    try {
      if (mTransaction == null && mSession.getTransacted()) {
        if (pRollback)
          mSession.rollback();
        else
          mSession.commit();
      }
    }
    catch (JMSException exc) {
      if (mProvider.mManager.isLoggingError())
        mProvider.mManager.logError("Cannot " + (pRollback ? "roll back" : "commit") + " JMS session of provider "
                                    + mProvider.getProviderName(), exc);
    }
    if (mPooled && mTransaction == null)
      mProvider.returnSession(this);
  }

  /** Closes the JMS session. */
  void close() {
    try {
      mSession.close();
    }
    catch (JMSException exc) {
      // closing anyway
    }
  }
}
