package atg.service.zookeeper.impl;

import atg.core.util.StringUtils;
import atg.core.util.WithClassLoader;
import atg.nucleus.ClassLoaderService;
import atg.nucleus.Nucleus;
import atg.nucleus.PostShutdownAction;
import atg.nucleus.PropertyConfiguration;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.service.configuration.RelativePortConfiguration;
import atg.service.portregistry.PortRegistry;
import atg.service.zookeeper.ZooKeeperServerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.apache.zookeeper.server.ServerConfig;
import org.apache.zookeeper.server.ZooKeeperServer;
import org.apache.zookeeper.server.ZooKeeperServerMain;
import org.apache.zookeeper.server.quorum.QuorumPeerConfig;
import org.apache.zookeeper.server.quorum.QuorumPeerMain;

/**
 * This implementation of {@link ZooKeeperServerService} starts either a
 * 'clustered' or a 'standalone' ZooKeeper server depending on the
 * {@link #setClustered} property.
 *  
 */
public class ZooKeeperServerServiceImpl extends RelativePortConfiguration
  implements ZooKeeperServerService
  {
    /** Class version string. */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/ZooKeeperServerServiceImpl.java#2 $";
    
    CountDownLatch mStartupLatch;
    
    /**
     * Hostname used to connect to the ZooKeeper server.
     */
    private String mLoopBackHostName = "localhost";
    public void setLoopBackHostName(String pLoopBackHostName) { mLoopBackHostName = pLoopBackHostName; }
    public String getLoopBackHostName() { return mLoopBackHostName; }
    
    /**
     * Maximum amount of time we allow this instance to start before we log an error.
     */
    private int mMaxWaitForStartupSeconds = 60;
    public void setMaxWaitForStartupSeconds(int pMaxWaitForStartupSeconds) { mMaxWaitForStartupSeconds = pMaxWaitForStartupSeconds; }
    public int getMaxWaitForStartupSeconds() { return mMaxWaitForStartupSeconds; }
    
    /**
     * Number of seconds to wait before checking if the ZooKeeper server is available.
     */
    private int mStartupPortCheckDelaySeconds;
    public void setStartupPortCheckDelaySeconds(int pStartupPortCheckDelaySeconds) { mStartupPortCheckDelaySeconds = pStartupPortCheckDelaySeconds; }
    public int getStartupPortCheckDelaySeconds() { return mStartupPortCheckDelaySeconds; }

  /** Whether the running ZooKeeper server is clustered (i.e. multiple ZooKeeper servers) or not. */
  private boolean mClustered;
  /** @see #mClustered */
  public void setClustered(boolean pClustered) {
    mClustered = pClustered;
  }
  /** @see #mClustered */
  @Override
  public boolean isClustered() {
    return mClustered;
  }
  
  private Properties mConfigurationProperties;
  /**
   * If this component is not configured with a Properties instance
   * directly, and instead is a {@link PropertyConfiguration} instance
   * with a non-null Properties instance, we use that instead.  Otherwise
   * a ServiceException is thrown when starting this nucleus component.
   */
  public void setConfigurationProperties(Properties pConfigurationProperties) { mConfigurationProperties = pConfigurationProperties; }
  public Properties getConfigurationProperties() {
    Properties props = mConfigurationProperties;
    // An explicitly set Properties instance wins; the service configuration's properties are only
    // a fallback.
    if (props == null && getServiceConfiguration() instanceof PropertyConfiguration) {
      props = ((PropertyConfiguration)getServiceConfiguration()).getProperties();
    }
    return props;
  }

  private File mDataDirectory;
  public void setDataDirectory(File pDataDirectory) { mDataDirectory = pDataDirectory; }
  public File getDataDirectory() { return mDataDirectory; }
  
  private String[] mDependentServicePaths;
  public void setDependentServicePaths(String[] pDependentServicePaths) { mDependentServicePaths = pDependentServicePaths; }
  public String[] getDependentServicePaths() { return mDependentServicePaths; }
  
  private ZooKeeperServerWrapper mServerWrapper;
  public ZooKeeperServerWrapper getServerWrapper() { return mServerWrapper; }
  
  private PortRegistry mPortRegistry;
  public void setPortRegistry(PortRegistry pPortRegistry) { mPortRegistry = pPortRegistry; }
  public PortRegistry getPortRegistry() { return mPortRegistry; }
  
  /**
   * {@link #setEnabled(boolean)}
   */
  private boolean mEnabled;
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }
  /**
   * Whether this component should start a ZooKeeper service in the host VM.
   * 
   * @see #doStartService
   */
  @Override
  public boolean isEnabled() { return mEnabled; }
  
  
  //-------------------------------------------------------------------------------------------------------
  // Lifecycle methods.
  //-------------------------------------------------------------------------------------------------------
  
  @Override
  public void doStartService () throws ServiceException
  {
    super.doStartService();
    // Registered before the enabled check, so this happens whether or not a server is started.
    ClassLoaderService.registerForShutdownBeforeClassLoaderService(this);
    
    if (isEnabled()) {
      
      LogLevelUtils.setupLogLevels();
      
      Properties props = getConfigurationProperties();
      if (props == null) {
        throw new ServiceException("No configuration properties found. Not starting ZooKeeper.");
      }
      
      File fileDataDir = getDataDirectory();
      if (fileDataDir == null) {
        try {
          Path pathTempDir = Files.createTempDirectory("zookeeper-data-");
          fileDataDir = pathTempDir.toFile();
          // Stored back so that a restart of this component reuses the same generated directory
          // instead of creating another one.
          setDataDirectory(fileDataDir);
        } catch (IOException e) {
          throw new ServiceException(e);
        }
      }
      if (!fileDataDir.exists()) {
        // The result of mkdir is not checked here; the isDirectory test below turns a failed mkdir
        // into a ServiceException.
        fileDataDir.mkdir();
      }
      if (!fileDataDir.isDirectory()) {
        throw new ServiceException(new FileNotFoundException(fileDataDir.getAbsolutePath()));
      }
      
      Properties startupProperties = new Properties();
      if (props != null) {
        startupProperties.putAll(props);
      }
      // Set after the configured properties are copied, so these two values always override any
      // clientPort or dataDir given there.
      startupProperties.put("clientPort", getPort());
      startupProperties.put("dataDir", fileDataDir.getAbsolutePath());
      
      mStartupLatch = new CountDownLatch(1);

      if (mClustered) {
        mServerWrapper = new ClusteredZooKeeperServerWrapper();
      } else {
        mServerWrapper = new LocalZooKeeperServerWrapper();
      }

      vlogDebug("Starting ZooKeeper with properties: {0}",startupProperties);
      // Returns once the server thread has started. A configuration parse error is thrown here as
      // a RuntimeException, before any thread exists.
      mServerWrapper.startupServer(startupProperties);
      long msecBegan = System.currentTimeMillis();

      //
      // Check every for getStartupPortCheckDelaySeconds() seconds until the port is occupied.  Not perfect (could
      // result in rare situations where the server is started in a seperate thread and the listening port is
      // occupied, but the server still does not handle requests) but a better alternative is not available.
      //
      int port = getPort();
      int maxWait = getMaxWaitForStartupSeconds();
      int delay = getStartupPortCheckDelaySeconds();
      // Each pass checks the timeout, then sleeps, then probes, so the first probe happens only
      // after one delay. The timeout uses whole seconds: with maxWait 60 the loop gives up once 61
      // full seconds have passed. A delay of 0 probes again without sleeping.
      do {
        long msecWaited = System.currentTimeMillis() - msecBegan;
        if (msecWaited / 1000 > maxWait) {
          vlogError("Waited for {0}sec for ZooKeeper to start before giving up. This "
              + "may indicate a serious problem.",maxWait);
          break;
        }
        try {
          vlogDebug("Sleep for:{0}sec before checking if Zookeeper started (i.e. port:{1} is not free).  Max wait time:{2}sec ",delay,port,maxWait);
          Thread.sleep(delay * 1000);
        }
        catch(InterruptedException interruptedException) {
          Thread.currentThread().interrupt();
          if (isLoggingDebug()) {
            logDebug(interruptedException);
          }
          break;
        }
      }
      while(isZooKeeperServerUnavailable(port));

      // This is reached even when the wait timed out, so the entry is registered whenever an
      // enabled server was started; shutdownService removes it again.
      if (getPortRegistry() != null) {
        getPortRegistry().addEntry(port, getAbsoluteName());
      }
      
      vlogInfo("Starting ZooKeeper on port {0}.", getPort());
      
    } else {
      vlogDebug("Not enabled, so not starting ZooKeeper server.");
    }
    
  }

  /**
   * Attempts to make connection to ZooKeeper server to determine if it is up.  Returns <code>true</code> if it is not
   * and <code>false</code> otherwise.
   *
   * @param pPort - The port to connect to
   * @return <code>true</code> if the ZooKeeper server is not up and <code>false</code> otherwise.
   */
  private boolean isZooKeeperServerUnavailable(int pPort) {
    // Any IOException, including a host name that cannot be resolved, counts as unavailable. The
    // probe socket is closed right away by try-with-resources.
    String hostname = this.getLoopBackHostName();
    try(Socket socket = new Socket(hostname,pPort);) {
      vlogInfo("Client socket connection created to {0}:{1}",hostname,pPort);
      return false;
    }
    catch (IOException ioe) {
      vlogInfo("Error creating client socket connection to {0}:{1}.  ZooKeeper not started?",hostname,pPort);
      return true;
    }
  }
  
  @Override
  public void doStopService() throws ServiceException {

    //
    // If Nucleus is still running, shut down the ZooKeeper service after Nucleus has shut down.
    //
    Nucleus nucleus = getNucleus();
    // While Nucleus is running, the actual shutdown is deferred to a post-shutdown action so
    // ZooKeeper stays up while other components stop. super.doStopService runs immediately in both
    // branches.
    if (nucleus != null && nucleus.isRunning()) {
      nucleus.addPostShutdownAction(new PostShutdownAction() {
        
        @Override
        public void performAction() {
          shutdownService();
        }
      });
    } else {
      shutdownService();
    }
    
    super.doStopService();
  }
  
  public void shutdownService() {
    
    // The wrapper is cleared at the end of this block, so a second call does nothing.
    if (mServerWrapper != null) {
      
      String[] dependentServicePaths = getDependentServicePaths();
      Nucleus nucleus = getNucleus();
      // Dependents are stopped before the server goes down. Blank paths and components that are
      // not ServiceListeners are skipped.
      if (nucleus != null && dependentServicePaths != null) {
        for (String strPath : dependentServicePaths) {
          strPath = StringUtils.trimToNull(strPath);
          if (strPath != null) {
            Object cmpn = resolveName(strPath, false);
            if (cmpn instanceof ServiceListener) {
              try {
                vlogDebug("Stopping service {0}.", strPath);
                ((ServiceListener) cmpn).stopService();
              } catch (ThreadDeath e) {
                // ThreadDeath is rethrown so that thread termination is not swallowed. Any other
                // failure is logged, and the remaining dependents are still stopped.
                throw e;
              } catch (Throwable e) {
                if (isLoggingError()) {
                  logError(e);
                }
              }
            }
          }
        }
      }
      
      vlogDebug("Shutting down ZooKeeper servicing port {0}", getPort());
      mServerWrapper.shutdownServer();
      if (getPortRegistry() != null) {
        getPortRegistry().removeEntry(getPort(), getAbsoluteName());
      }
      mServerWrapper = null;
    }

  }
  
  @Override
  protected int getDefaultPortOffset() { return 1; }
  @Override
  protected int getDefaultBasePort() { return 9010; }
  
  /**
   * Standalone server: the properties are parsed as a QuorumPeerConfig and then converted to a
   * ServerConfig.
   */
  public class LocalZooKeeperServerWrapper
    extends ZooKeeperServerMain
    implements ZooKeeperServerWrapper
  {
    
    @Override
    public void startupServer(Properties pProperties) {
      QuorumPeerConfig quorumConfig = new QuorumPeerConfig();
      try {
        quorumConfig.parseProperties(pProperties);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      final ServerConfig configuration = new ServerConfig();
      configuration.readFrom(quorumConfig);
      
      // runFromConfig blocks until the server stops, so it runs in its own thread. An exception
      // there (an IOException, or from ZooKeeper 3.5 on an AdminServerException) can only be
      // logged, and doStartService then waits out its timeout.
      Thread t = new Thread() {
        
        @Override
        public void run() {
          try {
            // getClass() here is the anonymous Thread subclass, so the scope uses the loader that
            // loaded this code.
            try (WithClassLoader wcl = new WithClassLoader(getClass().getClassLoader())) {
              vlogDebug("Starting local ZooKeeper server in separate thread.");
              LocalZooKeeperServerWrapper.this.runFromConfig(configuration);
            }
          } catch (Exception e) {
            vlogError(e, "Failed to start up ZooKeeper");
          }
        }
        
      };
      t.start();
    }
    
    @Override
    public void shutdownServer() {
      super.shutdown();
    }

    @Override
    public ZooKeeperServer getActiveServer() {
      return null;
    }
  }
  
  /**
   * Clustered server: runs directly from the parsed QuorumPeerConfig.
   */
  public class ClusteredZooKeeperServerWrapper
    extends QuorumPeerMain
    implements ZooKeeperServerWrapper
  {

    @Override
    public void startupServer(Properties pProperties) {
      QuorumPeerConfig quorumConfig = new QuorumPeerConfig();
      try {
        quorumConfig.parseProperties(pProperties);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
      
      Thread t = new Thread() {
        
        @Override
        public void run() {
          try {
            try (WithClassLoader wcl = new WithClassLoader(getClass().getClassLoader())) {
              vlogDebug("Starting clustered ZooKeeper server in separate thread.");
              ClusteredZooKeeperServerWrapper.this.runFromConfig(quorumConfig);
            }
          } catch (Exception e) {
            vlogError(e, "Failed to start up ZooKeeper");
          }
        }
        
      };
      t.start();
    }

    @Override
    public void shutdownServer() {
      if (quorumPeer != null) {
        quorumPeer.shutdown();
      }
    }

    @Override
    public ZooKeeperServer getActiveServer() {
      return null;
    }
    
  }
  
  /**
   * Common start and stop contract for the standalone and clustered variants chosen in
   * doStartService.
   */
  public static interface ZooKeeperServerWrapper {
    
    void startupServer(Properties pProperties);
    
    void shutdownServer();
    
    ZooKeeperServer getActiveServer();
    
  }
  
}
