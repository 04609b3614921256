package atg.service.zookeeper.impl.vfs;

import atg.core.util.StringUtils;
import atg.naming.NameContextBindingEvent;
import atg.naming.NameContextBindingListener;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.service.zookeeper.ZooKeeperClient;
import atg.service.zookeeper.ZooKeeperFileSystem;
import atg.service.zookeeper.impl.ZkClientWrapper;
import atg.service.zookeeper.impl.ZooKeeperUtils;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

/**
 * Maps virtual paths onto ZooKeeper nodes under an optional subdirectory and creates that
 * subdirectory at startup.
 */
public class ZooKeeperFileSystemImpl extends VirtualFileSystemImpl
    implements NameContextBindingListener, ServiceListener, ZooKeeperFileSystem {
  /**
   * The class version string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/vfs/ZooKeeperFileSystemImpl.java#1 $";

  /**
   * This initializer runs before any constructor body, so the utils start with whatever getLogger
   * returns at that point. setLogger passes later loggers on.
   */
  ZooKeeperUtils mZkUtils = createZkUtils();

  public static ApplicationLogging sLogger = ClassLoggingFactory.getFactory().getLoggerForClass(ZooKeeperFileSystemImpl.class);

  private ZkClientWrapper mZkClient;
  private boolean mCreateEphemeral;
  private boolean mCreateEphemeralRootDirectory;

  private String mZooKeeperSubdirectory;

  /**
   * This method sets ZooKeeperClient impl for this component.
   * 
   * @param pZooKeeperClient Object implementing ZooKeeperClient interface.
   */
  public void setZooKeeperClient(ZooKeeperClient pZooKeeperClient) {
    // The client must be a ZkClientWrapper, otherwise this throws ClassCastException.
    setZkClient((ZkClientWrapper)pZooKeeperClient);
  }

  public ZooKeeperClient getZooKeeperClient() {
    return getZkClient();
  }

  /**
   * Non-Nucleus-Component API
   * @param pZkClient Object implementing ZkClientWrapper interface.
   */
  public void setZkClient(ZkClientWrapper pZkClient) {
    mZkClient = pZkClient;
  }

  public ZkClientWrapper getZkClient() {
    return mZkClient;
  }

  /**
   * @param pCreateEphemeral The createEphemeral to set. Any node created in ZooKeeper by this virtual file system will be ephemeral.
   * It will be deleted when the client session disconnects. Default is false. 
   */
  public void setCreateEphemeral(boolean pCreateEphemeral) {
    mCreateEphemeral = pCreateEphemeral;
  }

  public boolean isCreateEphemeral() {
    return mCreateEphemeral;
  }

  /**
   * @param pCreateEphemeralRootDirectory the createEphemeralRootDirectory flag to set
   */
  public void setCreateEphemeralRootDirectory(boolean pCreateEphemeralRootDirectory) {
    mCreateEphemeralRootDirectory = pCreateEphemeralRootDirectory;
  }

  /**
   * @return the createEphemeralRootDirectory flag
   */
  public boolean isCreateEphemeralRootDirectory() {
    return mCreateEphemeralRootDirectory;
  }

  /***
   * Set the subdirectory in ZooKeeper to handle for this virtual file
   * system. This will point to a directory in ZooKeeper, not a "file."
   * @param pZooKeeperSubdirectory The path value.
   */
  public void setZooKeeperSubdirectory(String pZooKeeperSubdirectory) {
    // Null, empty or whitespace-only input leaves the subdirectory null, and virtual paths then
    // map to ZooKeeper unchanged.
    String strPath = StringUtils.trimToNull(pZooKeeperSubdirectory);
    if (strPath != null) {
      // This is normalized. It will make sure that the paths are
      // understood as virtual paths and that they are in a canonical form.
      strPath = new VirtualPath(pZooKeeperSubdirectory, "/").toString();

      //Make this always end in "/"
      if (!strPath.endsWith("/")) {
        // The stored value always starts and ends with "/". For example, a normalized "app/config"
        // becomes "/app/config/".
        strPath = strPath + "/";
      }

      // Make sure that it always starts with "/"
      if (!strPath.startsWith("/")) {
        strPath = "/" + strPath;
      }
    }
    mZooKeeperSubdirectory = strPath;
  }

  /**
   * Return the path to the root of the ZooKeeperFileSystem.
   * @return the path
   */
  public String getZooKeeperSubdirectory() {
    return mZooKeeperSubdirectory;
  }

  @Override
  public ApplicationLogging getLogger() {
    // Falls back to the class-level logger when no logger has been set.
    ApplicationLogging result = super.getLogger();
    if (result == null) {
      result = sLogger;
    }
    return result;
  }

  @Override
  public void setLogger(ApplicationLogging pLogger) {
    super.setLogger(pLogger);
    // mZkUtils is null if this runs before field initializers, for example from a superclass
    // constructor.
    if (mZkUtils != null) {
      mZkUtils.setApplicationLogger(getLogger());
    }
  }

  public ZooKeeperFileSystemImpl() {};

  public ZooKeeperFileSystemImpl(ZooKeeperClient pClient, String pSubPath, ApplicationLogging pLogger) {
    setZooKeeperClient(pClient);
    setZooKeeperSubdirectory(pSubPath);
    setLogger(pLogger);
  }

  protected ZooKeeperUtils createZkUtils() {
    return new ZooKeeperUtils(getLogger());
  }

  public ZooKeeperUtils getUtils() {
    return mZkUtils;
  }

  public String getZooKeeperPath(VirtualPath pPath) {
    if (pPath == null) {
      return null;
    }
    // Prefix the virtual path with the subdirectory, then strip any
    // trailing "/" (except for the root itself).
    String result = pPath.toString();
    String strSubPath = getZooKeeperSubdirectory();
    if (strSubPath != null) {
      result = strSubPath + result;
    }

    // Strips every trailing "/" but keeps a lone "/". For example, subdirectory "/app/" and path
    // "conf/x/" give "/app/conf/x".
    while ( !"/".equals(result) && result.endsWith("/")) {
      // Cut off the trailing "/"
      result = result.substring( 0, result.length() - 1);
    }

    return result;
  }

  /***
   * Return the path separator we use for ZooKeeper which is "/"
   */
  @Override
  public String separator() {
    return "/";
  }

  @Override
  public VirtualFile getFile(VirtualPath pPath) {
    // Will convert the path to the ZooKeeper path.
    return new ZooKeeperFile(this, pPath);
  }

  /**
   * Requires a client. Creates the subdirectory node if it is missing, using the root-directory
   * ephemeral flag rather than the per-file one.
   */
  public void initialize() {
    ZkClientWrapper client = getZkClient();
    if (client == null) {
      // Fails at startup rather than on the first file access.
      throw new NullPointerException("zkClient");
    }

    String strSubDir = getZooKeeperSubdirectory();
    // The ZooKeeper root "/" always exists, so it is never created.
    if (strSubDir != null && !"/".equals(strSubDir)) {
      if (strSubDir.endsWith("/")) {
        // ZooKeeper requires path names without trailing "/"
        strSubDir = strSubDir.substring(0, strSubDir.length() - 1);
      }
      if (null == client.getStat(strSubDir)) {
        // Create the root directory node for this file system.
        getUtils().setNodeContentBytes(client, strSubDir, null, isCreateEphemeralRootDirectory());
      }
    }
  }

  /**
   * @param pEvent
   * @throws ServiceException
   */
  @Override
  public void startService(ServiceEvent pEvent) throws ServiceException {
    initialize();
  }

  @Override
  public void stopService() throws ServiceException {
  }

  @Override
  public void nameContextElementBound(NameContextBindingEvent pEvent) {
    // The bound Nucleus name becomes the VFS name used by toExternalForm.
    setVFSName(pEvent.getName());
  }

  @Override
  public void nameContextElementUnbound(NameContextBindingEvent pEvent) {
    setVFSName(null);
  }

}
