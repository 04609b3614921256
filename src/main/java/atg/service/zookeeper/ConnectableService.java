package atg.service.zookeeper;

/**
 * interface for services that accept socket connections via a defined port.
 */
public interface ConnectableService {
    /**
     * A service reports its port here so that clients can build a "host:port" connect string to
     * it.
     */
    String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/ConnectableService.java#1 $";

    /**
     * returns true if this service is enabled and listening for connections
     * 
     */
    boolean isEnabled();

    /**
     * returns the service's port number
     * 
     * @return the service's port number
     */
    int getPort();
}
