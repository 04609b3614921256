package atg.service.zookeeper;

/**
 * this interface should be implemented by objects that help configure zookeeper clients.
 */
public interface ZooKeeperClient {
    /**
     * An implementation of this interface exposes the server list and session id of a connected
     * client.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/ZooKeeperClient.java#1 $";

    /**
     * returns the value of the transient zooKeeperServers property, or null if unset.
     * 
     * @return the value of the transient zooKeeperServers property, or null if unset.
     */
    public String getServers();

    /**
     * returns a number representing the ZooKeeper session id.
     * 
     * @return the sessionID.
     */
    public long getSessionId();
}
