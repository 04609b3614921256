package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Topic;

/**
 * A JMS destination that an input port reads. Each destination has listener threads
 * (InputDestinationConsumer) that receive its messages and hand them to the port.
 */
class InputDestination {

  final PatchBayManager mManager;
  final Provider mProvider;
  final String mDestinationName;
  final int mDestinationType;
  Destination mDestination;
  InputPort mInputPort;

  /** Name of a durable subscription to a topic, or null. */
  String mDurableSubscriberName;
  /** JMS message selector, or null. */
  String mMessageSelector;
  /** Whether the patch bay itself redelivers messages whose delivery rolled back. */
  boolean mRedeliveryEnabled;
  int mRedeliveryMaxAttempts = 3;
  long mRedeliveryDelay = 60000;
  String mRedeliveryFailureOutputPortName;

  private final List<InputDestinationConsumer> mConsumers = new ArrayList<InputDestinationConsumer>();
  private final List<Thread> mThreads = new ArrayList<Thread>();
  private final List<PooledSession> mSessions = new ArrayList<PooledSession>();
  private final List<ConsumerInitializer> mInitializers = new ArrayList<ConsumerInitializer>();

  InputDestination(PatchBayManager pManager, Provider pProvider, String pDestinationName, int pDestinationType) {
    mManager = pManager;
    mProvider = pProvider;
    mDestinationName = pDestinationName;
    mDestinationType = pDestinationType;
  }

  public void setInputPort(InputPort pInputPort) { mInputPort = pInputPort; }
  public String getDestinationName() { return mDestinationName; }
  /** @return 1 for a queue, 2 for a topic */
  public int getDestinationType() { return mDestinationType; }
  public boolean isRedeliveryEnabled() { return mRedeliveryEnabled; }
  public int getRedeliveryMaxAttempts() { return mRedeliveryMaxAttempts; }
  public long getRedeliveryDelay() { return mRedeliveryDelay; }
  public String getRedeliveryFailureOutputPortName() { return mRedeliveryFailureOutputPortName; }

  /**
   * Connects to the provider and looks the destination up.
   * @exception ServiceException if either fails
   */
  public void initializeConnection() throws ServiceException {
    if (mDestinationType == 2)
      mProvider.initializeTopicConnection();
    else
      mProvider.initializeQueueConnection();
    mDestination = mProvider.lookupDestination(mDestinationName);
  }

  /**
   * Creates the consumers and starts their listener threads.
   * @exception ServiceException if a consumer cannot be created
   */
  public synchronized void initializeInput() throws ServiceException {
    int count = Math.max(1, mManager.getConsumersPerDestination());
    if (mDurableSubscriberName != null)
      count = 1; // a durable subscription has one subscriber
    for (int i = 0; i < count; i++) {
      InputDestinationConsumer consumer;
      if (mManager.isUsePatchBaySessionPooling()) {
        try {
          PooledSession session = mProvider.createSession(mDestinationType, false);
          mSessions.add(session);
          consumer = new InputDestinationConsumer(mManager, this, mInputPort, session, session.getSession(),
                                                  null, createConsumer(session), mProvider);
        }
        catch (JMSException exc) {
          throw new ServiceException(java.text.MessageFormat.format(Constants.CANT_CREATE_CONSUMER,
            mInputPort.getPortName(), mDestinationName,
            mInputPort.getElementManager().getMessageSinkNucleusName(), exc), exc);
        }
      }
      else {
        ConsumerInitializer init = new ConsumerInitializer(this);
        mInitializers.add(init);
        consumer = new InputDestinationConsumer(mManager, this, mInputPort, init, mProvider);
      }
      mConsumers.add(consumer);
      Thread thread = new Thread(consumer, "PatchBay " + mDestinationName + " -> "
                                 + mInputPort.getElementManager().getMessageSinkNucleusName());
      thread.setDaemon(true);
      mThreads.add(thread);
      thread.start();
    }
  }

  /**
   * Creates a consumer of this destination on a session.
   * @param pSession the session
   * @return the consumer
   * @exception JMSException if it cannot be created
   */
  MessageConsumer createConsumer(PooledSession pSession) throws JMSException {
    if (mDurableSubscriberName != null && mDestination instanceof Topic)
      return pSession.getSession().createDurableSubscriber((Topic) mDestination, mDurableSubscriberName,
                                                           mMessageSelector, false);
    return pSession.getSession().createConsumer(mDestination, mMessageSelector);
  }

  /**
   * Stops the listener threads and closes the consumers and sessions.
   * @exception JMSException never; a failure to close is ignored
   */
  public synchronized void disconnect() throws JMSException {
    for (InputDestinationConsumer consumer : mConsumers) {
      consumer.setReceiveMessages(false);
      try {
        if (consumer.getConsumer() != null)
          consumer.getConsumer().close();
      }
      catch (JMSException exc) { }
    }
    for (Thread thread : mThreads) {
      try {
        thread.join(mManager.getReceiveTimeout() + 2000);
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
      }
    }
    for (PooledSession session : mSessions)
      session.close();
    for (ConsumerInitializer init : mInitializers)
      init.close();
    mConsumers.clear();
    mThreads.clear();
    mSessions.clear();
    mInitializers.clear();
  }

  /**
   * Hands a received message to the input port.
   * @param pMessage the message
   */
  public void onMessage(Message pMessage) {
    if (mManager.isLoggingDebug()) {
      mManager.logDebug("Received message on destination " + mDestinationName + " for port "
                        + mInputPort.getPortName() + " of " + mInputPort.getElementManager().getMessageSinkNucleusName());
    }
    mInputPort.onMessage(pMessage);
  }
}
