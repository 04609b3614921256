package atg.dms.patchbay;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;

/**
 * Makes the consumer of an input destination on a session of its own, again whenever the
 * listener thread starts over after errors.
 */
class ConsumerInitializer {

  /** The destination the consumer reads. */
  final InputDestination mInputDestination;
  /** The session of the consumer, made on first use. */
  PooledSession mSession;

  ConsumerInitializer(InputDestination pInputDestination) {
    mInputDestination = pInputDestination;
  }

  /**
   * Makes a new consumer of the destination.
   * @return the consumer
   * @exception JMSException if it cannot be made
   */
  public synchronized MessageConsumer getInitializedConsumer() throws JMSException {
    if (mSession == null)
      mSession = mInputDestination.mProvider.createSession(mInputDestination.getDestinationType(), false);
    return mInputDestination.createConsumer(mSession);
  }

  /** Closes the session. */
  synchronized void close() {
    if (mSession != null)
      mSession.close();
    mSession = null;
  }
}
