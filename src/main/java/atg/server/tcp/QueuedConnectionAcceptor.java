package atg.server.tcp;

import atg.core.util.Queue;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.net.Socket;
import java.util.ResourceBundle;

/**
 * This component accepts connections from a {@link RequestServerSocket}
 * on its own thread and moves them into a {@link atg.core.util.Queue},
 * which is popped when you call {@link #acceptConnection}.
 * <p>
 * The high and low water marks tell this component when it should stop
 * accepting connections until those in the queue have been processed, and
 * when it should resume.
 * @see atg.server.tcp.RequestServerSocket
 */
public class QueuedConnectionAcceptor extends GenericService implements ConnectionAcceptor
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/tcp/QueuedConnectionAcceptor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // STATIC RESOURCES
  //-------------------------------------

  private static final ResourceBundle sResources = ResourceBundle.getBundle(
      "atg.server.tcp.TcpResources",
      LangLicense.getLicensedDefault());

  /**
   * All keys are looked up when the class initializes, so a key missing from TcpResources throws
   * MissingResourceException and the class fails to load.
   */
  private static final String ACCEPTOR_ALREADY_RUNNING =
    sResources.getString("acceptorAlreadyRunning");

  static final String ACCEPTOR_STARTING =
    sResources.getString("acceptorStarting");

  static final String ACCEPTOR_STOPPING =
    sResources.getString("acceptorStopping");

  private static final 
    String ACCEPTOR_THREAD_RESTARTING =
      sResources.getString("acceptorThreadRestarting");

  static final
    String ACCEPTOR_THREAD_SUSPENDING =
      sResources.getString("acceptorThreadSuspending");

  private static final
    String NO_SERVER_SOCKET =
      sResources.getString("noServerSocket");

  private static final String SERVER_SOCKET_ACTIVE =
    sResources.getString("serverSocketActive");

  //-------------------------------------
  // PROPERTIES
  //-------------------------------------

  /** holds the ServerSocket to accept connections on */
  RequestServerSocket mServerSocket;


  // ThreadGroup to run the acceptor thread in
  private ThreadGroup mThreadGroup;

  /** holds connections that have been accepted and are awaiting processing */
  Queue mConnectionQueue = new Queue(100);

  /**
   * (High) water mark for the connection queue to hold.  If 0 or less, never
   * stops accepting connections.  Otherwise, when the internal queue of
   * connections reaches this water mark, this component will stop accepting
   * new connections until the queue falls to <code>mLowWaterMark</code>.
   * @see #mLowWaterMark
   */
  int mHighWaterMark = 100;

  /**
   * Low water mark.  If the connection queue reaches the high water mark,
   * {@link #mHighWaterMark}, then that queue must decrease
   * to {@link #mLowWaterMark} before this component will accept
   * connections again.
   */
  private int mLowWaterMark = 50;

  /**
   * The number to add to the default priority of the
   * <code>AcceptorThread</code>.
   */
  int mPriorityDelta=-1;

  //-------------------------------------

  // the thread that accepts connections and queues them
  private AcceptorThread mAcceptorThread;

  boolean mShuttingDown;

  /** set when this connection acceptor is waiting for the queue to empty */
  boolean mSuspended;

  /** used to make the acceptor thread wait */
  Object mWaitObject = new Object();

  //-------------------------------------

  /**
   * Returns the maximum queue size.
   */
  public int getHighWaterMark() { return mHighWaterMark; }

  /**
   * Sets the maximum queue size, above which this component will stop
   * accepting connections.
   *
   * @param pHighWaterMark The maximum size of the connection queue.
   */
  public void setHighWaterMark(int pHighWaterMark) {
    mHighWaterMark = pHighWaterMark; }

  /**
   * Returns the low water mark, the point at which the component starts
   * accepting connections again.
   */
  public int getLowWaterMark() { return mLowWaterMark; }

  /**
   * Sets the low water mark, the point at which the component starts
   * accepting connections again.
   *
   * @param pLowWaterMark The minimum connection queue size before which the
   *          component starts accepting connections again.
   */
  public void setLowWaterMark(int pLowWaterMark) {
    mLowWaterMark = pLowWaterMark; }

  /**
   * Sets the number to add to the default priority of the
   * <code>AcceptorThread</code>.  If the thread is already running, its
   * priority is adjusted accordingly.
   * @param pPriorityDelta the new priority delta
   */
  public void setPriorityDelta(int pPriorityDelta)
  {
    if (mAcceptorThread != null) {
      // Removes the old delta before adding the new one, so this must run before mPriorityDelta is
      // overwritten. Example: with a base of 5 and delta -1 the thread runs at 4; a new delta of
      // -2 gives 4 - (-1) + (-2) = 3.
      mAcceptorThread.setPriority(mAcceptorThread.getPriority() -
                                  mPriorityDelta + pPriorityDelta);
    }
    mPriorityDelta = pPriorityDelta;
  }

  /**
   * Returns the number to add to the default priority of the
   * <code>AcceptorThread</code>.
   */
  public int getPriorityDelta() {return mPriorityDelta;}

  //-------------------------------------

  /**
   * Returns the ServerSocket used by this component.
   */
  public RequestServerSocket getServerSocket() {
    return mServerSocket; }

  /**
   * Returns the thread group the acceptor thread runs in.
   */
  public ThreadGroup getThreadGroup() {
    return mThreadGroup; }

  //-------------------------------------
  // METHODS
  //-------------------------------------

  //-------------------------------------
  // Service methods
  //-------------------------------------

  /**
   * Starts the service. Starts the accept-connections thread if the server
   * socket is set and the thread is not already running.
   */
  public void doStartService() {
    // Both preconditions are checked here so an unconfigured or already-started component starts
    // quietly, without the error or warning logged by startAcceptingConnections.
    if ((mServerSocket != null) && (mAcceptorThread == null)) {
      startAcceptingConnections();
    }
  }

  /**
   * Stops the service. Sets a flag to stop the acceptor thread.
   */
  public void doStopService() {
    // Only flags and interrupts; the acceptor thread exits at its next loop check, not here.
    setShuttingDown(true);
  }

  /**
   * Returns true if the connection acceptor is shutting down.
   */
  public boolean isShuttingDown() {
    return mShuttingDown;
  }


  /**
   * Sets the socket the connection listens on.
   * @param pSocket The ServerSocket object to use as the source
   */
  public void setServerSocket(RequestServerSocket pSocket) {
    // Shouldn't be able to change this if it is servicing requests.
    if (mAcceptorThread != null) {
      // Once the acceptor thread exists the socket stays fixed; the new value is dropped after
      // logging.
      if (isLoggingError())
        logError(SERVER_SOCKET_ACTIVE);
      return;
    }

    mServerSocket = pSocket;
  }


  /**
   * Sets the value of shutting down for this acceptor. Setting this value
   * to <code>true</code> means the component is getting ready to shut down,
   * so it should stop accepting new connections.
   */
  public void setShuttingDown(boolean pShuttingDown) {
    mShuttingDown = pShuttingDown;
    // The interrupt wakes an acceptor suspended in mWaitObject.wait(), which would otherwise wait
    // for a consumer that may never come.
    if (mShuttingDown && mAcceptorThread != null) {
        // Interrupt the acceptor thread so it can check its shutdown status
        mAcceptorThread.interrupt();
    }
  }

  //-------------------------------------

  /**
   * Sets the thread group the acceptor thread runs in.
   */
  public void setThreadGroup(ThreadGroup pThreadGroup) {
    mThreadGroup = pThreadGroup;
  }

  /**
 * Creates a thread for accepting incoming connections
 * from the server socket, unless the acceptor is already
 * started, or the server socket is not set.
 * The <code>AcceptorThread</code> that is created for this purpose
 * runs in the <code>mThreadGroup</code> thread group.
 */
  public void startAcceptingConnections()
  {
    if (mServerSocket == null) {
      if (isLoggingError())
        logError(NO_SERVER_SOCKET);
      return;
    }
    if (mAcceptorThread != null) {
      if (isLoggingWarning())
        logWarning(ACCEPTOR_ALREADY_RUNNING);
      return;
    }
    // Cleared before the thread starts, or a previous shutdown would make run() exit at its first
    // check.
    mShuttingDown = false;
    // Falls back to the class name when the component has no absolute name.
    String threadName = getAbsoluteName();
    if (threadName == null)
      threadName = getClass().getName();
    // The constructor starts the thread. A null mThreadGroup places it in the caller's thread
    // group.
    mAcceptorThread = new AcceptorThread(mThreadGroup, threadName);
  }

  /**
   * Takes the next connection from the connection queue and returns it
   * as a java.net.Socket.  It blocks until a connection becomes available.
   * Returns null if the acceptor is shutting down.
   */
  public Socket acceptConnection()
  {
    // Checked only before blocking; a caller already waiting in get() can still receive null when
    // the acceptor queues one at shutdown.
    if (mShuttingDown) {
      return null;
    }
    Socket ret = (Socket)(mConnectionQueue.get());
    synchronized (mWaitObject) {
      // Hysteresis between the two marks: with the defaults 100 and 50, the acceptor suspends when
      // the queue reaches 100 and resumes once a get leaves 50 or fewer.
      if (mSuspended && mConnectionQueue.size() <= mLowWaterMark) {
        if (isLoggingInfo()) {
          logInfo(ACCEPTOR_THREAD_RESTARTING);
        }
        mSuspended = false;
        // Only the acceptor thread waits on mWaitObject, so a single notify is enough.
        mWaitObject.notify();
      }
    }
    return ret;
  }

  //-------------------------------------
  // INNER CLASSES
  //-------------------------------------

  /**
   * Runs the connection acceptor.
   */
  class AcceptorThread extends Thread
  {
    /**
     * Starts the connection acceptor in the specified thread group
     * @param pThreadGroup the thread group to run in
     * @param pThreadName the name of the thread
     */
    AcceptorThread(ThreadGroup pThreadGroup, String pThreadName)
    {
      super(pThreadGroup, pThreadName);
      // Adjusted before start(); a creating thread at priority 5 with delta -1 gives 4.
      setPriority(getPriority() + mPriorityDelta);
      start();
    }

    //-------------------------------------

    /**
     * Accepts connections and queues them up for activation.
     */
    @Override
    public void run()
    {
      Socket sock;

      if (isLoggingInfo())
        logInfo(ACCEPTOR_STARTING);

      for (;;) {
        // Checked once per loop, before blocking on the server socket.
        if (mShuttingDown) {
          break;
        }
	sock = mServerSocket.acceptConnection();
	// A null socket means shutdown. Queuing null wakes consumers blocked in acceptConnection, and
	// they receive null.
	if (sock == null) {
	  setShuttingDown(true);
	  mConnectionQueue.put(null);
	  break;
        }
        // if mHighWaterMark <= 0, no high watermark is set

        synchronized (mWaitObject) {
          // The put, the size test and the wait share mWaitObject's lock with acceptConnection. A
          // consumer therefore cannot test mSuspended between the decision to suspend and wait(),
          // which would lose its notify.
          mConnectionQueue.put(sock);
          if (mHighWaterMark > 0) {
            if (mConnectionQueue.size() >= mHighWaterMark)
            {
              if (isLoggingInfo()) {
                logInfo(ACCEPTOR_THREAD_SUSPENDING);
              }
              mSuspended = true;
              try {
                // Releases the lock while waiting, and returns on notify from acceptConnection or
                // on interrupt from setShuttingDown. The swallowed interrupt is handled by the
                // shutdown check at the top of the loop.
                mWaitObject.wait();
              }
              catch (InterruptedException e) {}
            }
          }
        }
      }
      if (isLoggingInfo())
        logInfo(ACCEPTOR_STOPPING);
    }
  }
}   // QueuedConnectionAcceptor
