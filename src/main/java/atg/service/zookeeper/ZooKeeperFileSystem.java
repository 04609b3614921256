package atg.service.zookeeper;

import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.VirtualFileSystem;
import atg.vfs.owner.OwnerCacheFileSystem;

/**
 * This filesytem interacts with a ZooKeeper instance for storage instead of a local disk.
 */
public interface ZooKeeperFileSystem extends VirtualFileSystem, DeployableVirtualFileSystem, OwnerCacheFileSystem {
    /**
     * Implementations store files in ZooKeeper nodes rather than on local disk, and the logger set
     * here is the one they use for their messages.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/ZooKeeperFileSystem.java#1 $";

    /**
     * set the logger for this file system
     * 
     * @param pLogger the logger
     */
    void setLogger(ApplicationLogging pLogger);

    /**
     * get the logger for this file system
     * 
     * @return the logger
     */
    ApplicationLogging getLogger();

}
