/*
 * Extends the I0Itec ZkClient so it can serve as a ZooKeeperClient and reach the raw ZooKeeper
 * handle. That handle gives stat lookups, raw byte reads, versioned writes that return the new
 * stat, and node creation with raw data. Each of these operations runs inside ZkClient's
 * retryUntilConnected, so it is repeated if the connection drops. The state, server and session-id
 * getters return null or 0 when there is no connection object. The accessors cast the connection
 * to ZkConnection, so they rely on that implementation.
 */
package atg.service.zookeeper.impl;

import atg.service.zookeeper.ZooKeeperClient;

import java.util.concurrent.Callable;

import org.I0Itec.zkclient.IZkConnection;
import org.I0Itec.zkclient.ZkClient;
import org.I0Itec.zkclient.ZkConnection;
import org.I0Itec.zkclient.serialize.ZkSerializer;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.data.Stat;

/**
 * wrapper for ZKClient to expose additional information.
 */
public class ZkClientWrapper extends ZkClient implements ZooKeeperClient {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/ZkClientWrapper.java#1 $";

    /**
     * Each constructor passes its arguments unchanged to the ZkClient constructor with the same
     * signature.
     */
    public ZkClientWrapper(String serverstring) {
        super(serverstring);
    }

    public ZkClientWrapper(String zkServers, int connectionTimeout) {
        super(zkServers, connectionTimeout);
    }

    public ZkClientWrapper(String zkServers, int sessionTimeout, int connectionTimeout) {
        super(zkServers, sessionTimeout, connectionTimeout);

    }

    public ZkClientWrapper(String zkServers, int sessionTimeout, int connectionTimeout, ZkSerializer zkSerializer) {
        super(zkServers, sessionTimeout, connectionTimeout, zkSerializer);
    }

    public ZkClientWrapper(IZkConnection connection) {
        super(connection);
    }

    public ZkClientWrapper(IZkConnection connection, int connectionTimeout) {
        super(connection, connectionTimeout);
    }

    public ZkClientWrapper(IZkConnection zkConnection, int connectionTimeout, ZkSerializer zkSerializer) {
        super(zkConnection, connectionTimeout, zkSerializer);
    }

    public IZkConnection getConnection() {
        // Exposes ZkClient's protected connection field, which the operations below unwrap.
        return _connection;
    }

    /** @see atg.service.zookeeper.ZooKeeperClientService#getState() */
    public ZooKeeper.States getState() {
        final IZkConnection conn = getConnection();
        
        if (conn != null) {
            // Returns the native ZooKeeper state enum, or null before any connection object
            // exists.
            return ((ZkConnection) conn).getZookeeperState();
        }
        
        return null;
    }

    public Stat getStat(final String pPath) {
        Stat stat = retryUntilConnected(new Callable<Stat>() {
            public Stat call() throws Exception {
                ZkConnection conn = (ZkConnection) getConnection();
                // No watch is registered. ZooKeeper's exists returns null for a missing node, so
                // getStat returns null for a missing path, and the admin servlet relies on that.
                return conn.getZookeeper().exists(pPath, false);
            }
        });
        return stat;
    }

    /**
     * get the data bytes of the zNode at the specified path.
     * 
     * @param pPath path of the zNode
     * @return the data of the zNode.
     */
    public byte[] getBytes(final String pPath) {
        byte[] bytes = retryUntilConnected(new Callable<byte[]>() {
            public byte[] call() throws Exception {
                ZkConnection conn = (ZkConnection) getConnection();
                // The null watcher and null Stat mean no watch is left and no metadata is
                // returned, only the data.
                return conn.getZookeeper().getData(pPath, null, null);

            }
        });
        return bytes;
    }

    /**
     * create a zookeeper zNode at the specified path with the specified content.
     * 
     * @param pPath
     * @param pBytes
     * @param pEphemeral
     * @return the string path
     */
    public String createWithBytes(final String pPath, final byte[] pBytes, final boolean pEphemeral) {
        String strResult = retryUntilConnected(new Callable<String>() {
            public String call() throws Exception {
                // With no data, ZkClient's own create helpers are used, and the requested path
                // itself is returned.
                if (pBytes == null) {
                    // when no data is written, use the ZkClient.createEphemeral/createPersistent methods
                    if (pEphemeral) {
                        createEphemeral(pPath, true);
                        return pPath;
                    } else {
                        createPersistent(pPath, true);
                        return pPath;
                    }
                } else {
                    ZkConnection conn = (ZkConnection) getConnection();
                    // OPEN_ACL_UNSAFE gives every client full rights on the node. The mode is
                    // never sequential, so the path ZooKeeper returns is the one that was asked
                    // for. This direct create does not make missing parent nodes.
                    @SuppressWarnings("hiding") String strResult = conn.getZookeeper().create(pPath, pBytes, ZooDefs.Ids.OPEN_ACL_UNSAFE, pEphemeral ? CreateMode.EPHEMERAL : CreateMode.PERSISTENT);
                    return strResult;
                }
            }
        });

        return strResult;
    }

    /**
     * rewrites the zookeeper data.
     * 
     * @param pPath
     * @param pBytes
     * @param pVersion if version of the node doesn't match, see {@link KeeperException.BadVersionException}.
     * @return the stat of that znode after the set
     */
    public Stat setBytes(final String pPath, final byte[] pBytes, final int pVersion) {
        Stat stat = retryUntilConnected(new Callable<Stat>() {
            public Stat call() throws Exception {
                // Null is written as an empty array, so null and empty data both store zero bytes.
                byte[] bytes = pBytes != null ? pBytes : new byte[0];
                ZkConnection conn = (ZkConnection) getConnection();
                // The write succeeds only if pVersion matches the node's version; in ZooKeeper, -1
                // matches any version.
                return conn.writeDataReturnStat(pPath, bytes, pVersion);
            }
        });
        return stat;
    }

    /** @see atg.service.zookeeper.ZooKeeperClient#getServers() */
    public String getServers() {
        ZkConnection conn = (ZkConnection) getConnection();
         
        if (conn != null) {
            // The servers string comes straight from the connection, and null is returned when
            // there is none.
            return getConnection().getServers();
        }
        
        return null;
    }

    /** @see atg.service.zookeeper.ZooKeeperClient#getSessionId() */
    public long getSessionId() {
        ZkConnection conn = (ZkConnection) getConnection();
        
        if (conn != null) { 
            // Gives the live ZooKeeper session id, or 0 when no connection object exists.
            return conn.getZookeeper().getSessionId();
        }
        
        return 0;
    }

}
