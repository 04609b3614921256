package atg.service.zookeeper;

import atg.nucleus.ServiceListener;

/**
 * A base interface representing a ZooKeeper client.
 */
public interface ZooKeeperClientService {
    /**
     * Implementations wrap a ZooKeeper client so that nucleus components can query its state and
     * register themselves as dependents.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/ZooKeeperClientService.java#1 $";

    /**
     * Returns the state of the ZooKeeper client service.
     * 
     * @return the ZooKeeper client state as an Enum of type org.apache.zookeeper.ZooKeeper.States
     */
    public Object getState();

    /**
     * closes the ZooKeeper client.
     * 
     * @throws InterruptedException
     */
    public void close() throws InterruptedException;

    /**
     * returns a number representing the ZooKeeper session id.
     * 
     * @return the sessionID.
     */
    public long getSessionId();

    /**
     * Returns the timeout this client configured with which is the suggested timeout values.
     * 
     * @return The session timeout
     */
    public int getSessionTimeout();

    /**
     * Inform the lock service client that any tracked projects or queues are dependent on this component.
     * 
     * @param pServiceToAdd the dependent service
     */
    public void addDependentComponent(ServiceListener pServiceToAdd);

    /**
     * Indicate that a dependent component no longer depends on this service.
     * 
     * @param pServiceToRemove the service to disassociate
     */
    public void removeDependentComponent(ServiceListener pServiceToRemove);
}
