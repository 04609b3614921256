/*
 * Manages one ZooKeeper client connection as a Nucleus service, built from the connectString and
 * sessionTimeout properties into a ZkClientWrapper. On start, if a connect string is set and the
 * service is enabled, it sets up log levels and connects. connect closes any existing client
 * before making a new one. On stop it first stops every component registered through
 * addDependentComponent, then closes the client. Accessors return null or 0 while no client
 * exists, and a session establishment error is rethrown as a ServiceException.
 */
package atg.service.zookeeper.impl;

import atg.core.util.WeakIdentityHashSet;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.service.zookeeper.ZooKeeperClientService;

import java.io.IOException;
import java.util.Set;

import javax.servlet.Servlet;

import org.I0Itec.zkclient.IZkConnection;
import org.I0Itec.zkclient.IZkStateListener;
import org.I0Itec.zkclient.ZkConnection;
import org.apache.zookeeper.Watcher;

/**
 * Concrete implementation of ZooKeeperClientService. The actual work of this
 * implementation uses an underlying {@link ZkClientWrapper} instance.
 *
 */
public class ZooKeeperClientServiceImpl extends GenericService
  implements ZooKeeperClientService, IZkStateListener {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/ZooKeeperClientServiceImpl.java#1 $";

  public static final String[] LOGGER_NAMES = new String[]{"org.apache.zookeeper",
                                                      "org.apache.zookeeper.server.ZooKeeperServerMain",
                                                      "org.apache.zookeeper.Environment",
                                                      "org.apache.zookeeper.server.ZooKeeperServer",
                                                      "org.apache.zookeeper.server.NIOServerCnxnFactory",
                                                      "org.apache.zookeeper.ZooKeeper",
                                                      "org.apache.zookeeper.ClientCnxn$SendThread",
                                                      "org.apache.zookeeper.server.PrepRequestProcessor"};

  /**
   * Set of dependent components, stopped when this service stops.
   */
  Set<ServiceListener> mDependentComponents = new WeakIdentityHashSet<ServiceListener>();

  //-------------------------------------------------------------------------

  private ZkClientWrapper mZkClient;

  /**
   * Null until connect has succeeded once; close does not reset the field.
   */
  public ZkClientWrapper getClient() {
    return mZkClient;
  }

  //-------------------------------------
  // property: connectString
  private String mConnectString;

  public void setConnectString(String pConnectString) {
    mConnectString = pConnectString;
  }

  public String getConnectString() {
    return mConnectString;
  }

  //-------------------------------------
  // property: enabled
  private boolean mEnabled = true;
  /**
   * Setter for the enabled property.
   *
   * @beaninfo description: flag to indicate whether or not this service is
   *          enabled.
   *
   * @param pEnabled
   *          true to set this service to enabled; false otherwise.
   */
  public void setEnabled(boolean pEnabled) {
    mEnabled = pEnabled;
  }

  /**
   * Returns the enabled property for this service. A disabled service does not
   * connect to ZooKeeper.
   *
   * @return true if this service is enabled.
   */
  public boolean isEnabled() {
    return mEnabled;
  }

  //-------------------------------------
  // property: sessionId
  @Override
  public long getSessionId() {
    // Returns 0 rather than throwing when no client has been created yet.
    ZkClientWrapper client = getClient();
    if (client == null)
      return 0;
    // The cast requires the wrapper's connection to be a ZkConnection; any other IZkConnection
    // would throw ClassCastException here.
    ZkConnection conn = (ZkConnection) client.getConnection();
    return conn.getZookeeper().getSessionId();
  }

  //-------------------------------------
  // property: sessionTimeout
  private int mSessionTimeout = Integer.MAX_VALUE;

  /**
   * Setter for the sessionTimeout property.
   *
   * @param pSessionTimeout
   */
  public void setSessionTimeout(int pSessionTimeout) {
    mSessionTimeout = pSessionTimeout;
  }

  /**
   * Returns the sessionTimeout property.
   */
  @Override
  public int getSessionTimeout() {
    return mSessionTimeout;
  }

  //-------------------------------------

  /**
   * Establish the connection to ZooKeeper.
   * 
   * @throws IOException
   */
  public void connect() throws IOException {
    // When called from doStartService this exception is only logged, so a disabled service starts
    // without a client.
    if (!isEnabled())
      throw new IOException("Not enabled, cannot connect.");
    // Closing the old client before replacing it keeps a reconnect from leaving a second ZooKeeper
    // session open.
    if (mZkClient != null) {
      // Detect re-connects
      logInfo("Disconnecting existing ZooKeeper client.");
      mZkClient.close();
      mZkClient = null;
    }
    vlogDebug("Connecting to {0}", getConnectString());
    mZkClient = createClient();
  }

  /**
   * Create the client object.
   */
  public ZkClientWrapper createClient() {
    // Reads the current property values on each call, so a changed connectString or sessionTimeout
    // takes effect only at the next connect.
    return new ZkClientWrapper(getConnectString(), getSessionTimeout());
  }

  @Override
  public synchronized void close() throws InterruptedException {
    // Synchronized like doStartService, so a close cannot interleave with the connect done during
    // start.
    ZkClientWrapper zk = getClient();
    if (zk != null)
      zk.close();
  }

  @Override
  public Object getState() {
    ZkClientWrapper client = getClient();
    if (client != null) {
      // Null here means no client exists, which callers cannot tell apart from a null state
      // reported by the wrapper.
      return client.getState();
    }
    return null;
  }
  
  public IZkConnection getConnection() {
    ZkClientWrapper client = getClient();
    if (client == null)
      return null;
    return client.getConnection();
  }
  
  //-------------------------------------
  // Interface: IZkStateListener
  @Override
  public void handleStateChanged(Watcher.Event.KeeperState state) throws Exception {
    vlogDebug("State changed to {0}.", state);
  }

  @Override
  public void handleNewSession() throws Exception {
    vlogDebug("New session created");
  }

  @Override
  public void handleSessionEstablishmentError(Throwable error)
    throws Exception {
    vlogError("Session establishement error.");
    // Wrapping the error makes the failure propagate to whatever delivered the listener callback
    // instead of being swallowed after logging.
    throw new ServiceException(error);
  }

  //-------------------------------------

  /**
   * Override to createAdminServlet to create an instance of
   * ZooKeeperClientAdminServlet.
   */
  @Override
  protected Servlet createAdminServlet() {
    return new ZooKeeperClientAdminServlet<ZooKeeperClientServiceImpl>(
                                                                       (ZooKeeperClientServiceImpl) reResolveThis(),
                                                                       getNucleus());
  }

  @Override
  public synchronized void doStartService() throws ServiceException {
    super.doStartService();

    // With no connect string the service still starts, but getClient stays null and getSessionId
    // returns 0.
    if ((getConnectString() != null) && isEnabled()) {
      try {
        // Log levels are applied before connecting so they are already in place for logging done
        // during connect.
        LogLevelUtils.setupLogLevels();
        connect();
      } catch (IOException e) {
        // Connection failures are logged rather than thrown, so the service reports as started
        // even without a client.
        if (isLoggingError())
          logError(e);
      }
    }
  }

  @Override
  public void doStopService() throws ServiceException {
    // Locking the set keeps add and remove calls from changing it during iteration; dependents are
    // stopped before close so they stop while the connection is still open.
    synchronized (mDependentComponents) {
      for (ServiceListener cmpnCur : mDependentComponents) {
        cmpnCur.stopService();
      }
      // Clearing means that after a restart components must register again, as ZooKeeperRoster
      // does in its doStartService.
      mDependentComponents.clear();
    }

    try {
      // An InterruptedException is only logged so that super.doStopService still runs.
      close();
    } catch (InterruptedException e) {
      if (isLoggingError())
        logError(e);
    }
    super.doStopService();
  }

  @Override
  public void addDependentComponent(ServiceListener pComponent) {
    // Synchronizes on the same set that doStopService iterates, so a registration cannot change it
    // mid-loop.
    synchronized (mDependentComponents) {
      mDependentComponents.add(pComponent);
    }
  }

  @Override
  public void removeDependentComponent(ServiceListener pComponent) {
    synchronized (mDependentComponents) {
      mDependentComponents.remove(pComponent);
    }
  }

}
