package atg.service.zookeeper;

/**
 * represents the interface of a ZooKeeper server service.
 */
public interface ZooKeeperServerService extends ConnectableService {
    /**
     * Implementations are also ConnectableServices, so their enabled flag and port can feed a
     * client connect string.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/ZooKeeperServerService.java#1 $";

    /**
     * returns true if this instance is in clustering mode.
     * 
     * @return true if this instance is in clustering mode.
     */
    boolean isClustered();
}
