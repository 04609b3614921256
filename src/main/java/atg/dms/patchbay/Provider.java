package atg.dms.patchbay;

import atg.nucleus.ServiceException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.Transaction;

/**
 * A JMS provider of the patch bay: its connections, found through JNDI as its configuration
 * says, the destinations it looks up there, and a pool of sessions for sending.
 */
class Provider {

  /** The manager that owns the provider. */
  final PatchBayManager mManager;
  /** The provider's configuration. */
  final JMSProviderConfiguration mConfiguration;

  private Context mContext;
  private TopicConnection mTopicConnection;
  private QueueConnection mQueueConnection;
  private final LinkedList<PooledSession> mFreeTopicSessions = new LinkedList<PooledSession>();
  private final LinkedList<PooledSession> mFreeQueueSessions = new LinkedList<PooledSession>();
  private final Map<Object, PooledSession> mTransactionSessions = new HashMap<Object, PooledSession>();
  private final Map<String, Destination> mDestinations = new HashMap<String, Destination>();

  Provider(PatchBayManager pManager, JMSProviderConfiguration pConfiguration) {
    mManager = pManager;
    mConfiguration = pConfiguration;
  }

  /** @return the provider's name */
  public String getProviderName() { return mConfiguration.getProviderName(); }

  /** @return whether its sessions are transacted */
  public boolean getSupportsTransactions() { return mConfiguration.isSupportsTransactions(); }

  /** @return whether its sessions take part in XA transactions */
  public boolean getSupportsXATransactions() { return mConfiguration.isSupportsXATransactions(); }

  //-------------------------------------
  // JNDI

  synchronized Context getContext() throws NamingException {
    if (mContext == null) {
      JMSInitialContextFactory factory = mConfiguration.getInitialContextFactory();
      mContext = factory != null
        ? factory.createInitialContext(null, mConfiguration.getUsername(), mConfiguration.getPassword(), null)
        : new InitialContext();
    }
    return mContext;
  }

  /**
   * Looks a destination up by its configured name.
   * @param pName the configured name
   * @return the destination
   * @exception ServiceException if it cannot be found
   */
  synchronized Destination lookupDestination(String pName) throws ServiceException {
    Destination dest = mDestinations.get(pName);
    if (dest != null)
      return dest;
    String name = pName;
    if (mConfiguration.getDestinationNameTranslator() != null)
      name = mConfiguration.getDestinationNameTranslator().translateDestinationName(pName);
    try {
      dest = (Destination) getContext().lookup(name);
    }
    catch (NamingException exc) {
      throw new ServiceException("Cannot find destination " + name + " of JMS provider " + getProviderName(), exc);
    }
    mDestinations.put(pName, dest);
    return dest;
  }

  //-------------------------------------
  // Connections

  /**
   * Connects to the provider for topics, once.
   * @exception ServiceException if the connection cannot be made
   */
  public synchronized void initializeTopicConnection() throws ServiceException {
    if (mTopicConnection != null)
      return;
    try {
      TopicConnectionFactory factory =
        (TopicConnectionFactory) getContext().lookup(mConfiguration.getTopicConnectionFactoryName());
      TopicConnection conn = mConfiguration.getUsername() != null
        ? factory.createTopicConnection(mConfiguration.getUsername(), mConfiguration.getPassword())
        : factory.createTopicConnection();
      try {
        if (mConfiguration.getClientId() != null)
          conn.setClientID(mConfiguration.getClientId());
        conn.start();
      }
      catch (JMSException exc) {
        try { conn.close(); } catch (JMSException closeExc) { }
        throw exc;
      }
      mTopicConnection = conn;
    }
    catch (NamingException exc) {
      throw new ServiceException("Cannot find topic connection factory of JMS provider " + getProviderName(), exc);
    }
    catch (JMSException exc) {
      throw new ServiceException("Cannot connect to JMS provider " + getProviderName(), exc);
    }
  }

  /**
   * Connects to the provider for queues, once.
   * @exception ServiceException if the connection cannot be made
   */
  public synchronized void initializeQueueConnection() throws ServiceException {
    if (mQueueConnection != null)
      return;
    try {
      QueueConnectionFactory factory =
        (QueueConnectionFactory) getContext().lookup(mConfiguration.getQueueConnectionFactoryName());
      QueueConnection conn = mConfiguration.getUsername() != null
        ? factory.createQueueConnection(mConfiguration.getUsername(), mConfiguration.getPassword())
        : factory.createQueueConnection();
      try {
        conn.start();
      }
      catch (JMSException exc) {
        try { conn.close(); } catch (JMSException closeExc) { }
        throw exc;
      }
      mQueueConnection = conn;
    }
    catch (NamingException exc) {
      throw new ServiceException("Cannot find queue connection factory of JMS provider " + getProviderName(), exc);
    }
    catch (JMSException exc) {
      throw new ServiceException("Cannot connect to JMS provider " + getProviderName(), exc);
    }
  }

  //-------------------------------------
  // Sessions

  /**
   * Creates a session, for the pool or, not pooled, for a consumer.
   * @param pType 1 for a queue session, 2 for a topic session
   * @return the session
   * @exception JMSException if it cannot be created
   */
  synchronized PooledSession createSession(int pType, boolean pPooled) throws JMSException {
    boolean transacted = getSupportsTransactions();
    int ack = transacted ? Session.SESSION_TRANSACTED : Session.AUTO_ACKNOWLEDGE;
    Session session;
    if (pType == 2) {
      if (mTopicConnection == null)
        throw new JMSException("No topic connection to JMS provider " + getProviderName());
      session = mTopicConnection.createTopicSession(transacted, ack);
    }
    else {
      if (mQueueConnection == null)
        throw new JMSException("No queue connection to JMS provider " + getProviderName());
      session = mQueueConnection.createQueueSession(transacted, ack);
    }
    return new PooledSession(this, session, pType, pPooled);
  }

  /**
   * Returns a topic session from the pool. Inside a transaction of the patch bay's
   * transaction manager, a transacted session is bound to the transaction and committed or
   * rolled back with it, so messages sent in the transaction go out only if it commits.
   * @return the session
   */
  public PooledSession getTopicSession() throws JMSException {
    return getSession(2);
  }

  /**
   * Returns a queue session from the pool, bound to the current transaction as for topics.
   * @return the session
   */
  public PooledSession getQueueSession() throws JMSException {
    return getSession(1);
  }

  private PooledSession getSession(int pType) throws JMSException {
    final Transaction tx = currentTransaction();
    synchronized (this) {
      if (tx != null) {
        PooledSession bound = mTransactionSessions.get(List.of(tx, pType));
        if (bound != null)
          return bound;
      }
    }
    PooledSession session;
    synchronized (this) {
      LinkedList<PooledSession> free = pType == 2 ? mFreeTopicSessions : mFreeQueueSessions;
      session = free.isEmpty() ? null : free.removeFirst();
    }
    if (session == null)
      session = createSession(pType, true);
    boolean unbound;
    synchronized (this) {
      unbound = tx != null && !mTransactionSessions.containsKey(List.of(tx, pType));
    }
    if (unbound && getSupportsTransactions()) {
      final PooledSession bound = session;
      try {
        tx.registerSynchronization(new javax.transaction.Synchronization() {
          public void beforeCompletion() { }
          public void afterCompletion(int pStatus) {
            synchronized (Provider.this) {
              dissociate(bound);
            }
            bound.sessionCleanUp(pStatus != javax.transaction.Status.STATUS_COMMITTED);
          }
        });
        synchronized (this) {
          associate(tx, bound);
        }
      }
      catch (Exception exc) {
        // the transaction cannot take a synchronization: send outside it
        if (mManager.isLoggingDebug())
          mManager.logDebug("Sending outside transaction " + tx + ": " + exc);
      }
    }
    return session;
  }

  /** @return the active transaction of the patch bay's transaction manager, or null */
  private Transaction currentTransaction() {
    javax.transaction.TransactionManager tm = mManager.getTransactionManager();
    if (tm == null)
      return null;
    try {
      Transaction tx = tm.getTransaction();
      return tx != null && tx.getStatus() == javax.transaction.Status.STATUS_ACTIVE ? tx : null;
    }
    catch (javax.transaction.SystemException exc) {
      return null;
    }
  }

  synchronized void returnSession(PooledSession pSession) {
    (pSession.mType == 2 ? mFreeTopicSessions : mFreeQueueSessions).addLast(pSession);
  }

  /**
   * Binds a topic session to a transaction, so it is not committed on its own.
   * @param pTransaction the transaction
   * @param pSession the session
   */
  public synchronized void associatePooledTopicSessionWithTransaction(Transaction pTransaction, PooledSession pSession) {
    associate(pTransaction, pSession);
  }

  /**
   * Binds a queue session to a transaction, so it is not committed on its own.
   * @param pTransaction the transaction
   * @param pSession the session
   */
  public synchronized void associatePooledQueueSessionWithTransaction(Transaction pTransaction, PooledSession pSession) {
    associate(pTransaction, pSession);
  }

  private void associate(Transaction pTransaction, PooledSession pSession) {
    if (pSession == null)
      return;
    pSession.mTransaction = pTransaction;
    mTransactionSessions.put(List.of(pTransaction, pSession.mType), pSession);
  }

  /**
   * Frees a topic session from its transaction.
   * @param pSession the session
   */
  public synchronized void dissociatePooledTopicSessionFromTransaction(PooledSession pSession) {
    dissociate(pSession);
  }

  /**
   * Frees a queue session from its transaction.
   * @param pSession the session
   */
  public synchronized void dissociatePooledQueueSessionFromTransaction(PooledSession pSession) {
    dissociate(pSession);
  }

  private void dissociate(PooledSession pSession) {
    if (pSession == null || pSession.mTransaction == null)
      return;
    mTransactionSessions.remove(List.of(pSession.mTransaction, pSession.mType));
    pSession.mTransaction = null;
  }

  /**
   * Closes the pooled sessions and the connections.
   */
  synchronized void close() {
    for (PooledSession s : mFreeTopicSessions)
      s.close();
    for (PooledSession s : mFreeQueueSessions)
      s.close();
    mFreeTopicSessions.clear();
    mFreeQueueSessions.clear();
    try {
      if (mTopicConnection != null)
        mTopicConnection.close();
    }
    catch (JMSException exc) { }
    try {
      if (mQueueConnection != null)
        mQueueConnection.close();
    }
    catch (JMSException exc) { }
    mTopicConnection = null;
    mQueueConnection = null;
    mDestinations.clear();
    if (mContext != null) {
      try { mContext.close(); } catch (NamingException exc) { }
      mContext = null;
    }
  }
}
