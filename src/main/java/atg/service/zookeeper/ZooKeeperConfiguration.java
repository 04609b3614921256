/*
 * Keeps one ZooKeeper log level shared by every instance through static fields, and pushes each
 * real change of it to callbacks registered statically, such as the one LogLevelUtils adds. A
 * level set on any instance replaces the shared value, and listeners are called only when the new
 * level differs from the old one. The class also gives the inherited connect-string logic a
 * default lock-server port offset of one. At start-up it logs an info message whenever a level is
 * set.
 */
package atg.service.zookeeper;

import atg.core.util.BeanUtils;
import atg.core.util.callback.Callback;
import atg.nucleus.ServiceException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;

/**
 * shared configurations for zookeeper components.
 * 
 */
public class ZooKeeperConfiguration extends ConnectableServiceConfiguration {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/ZooKeeperConfiguration.java#1 $";
    /**
     * A copy-on-write set lets the setter loop over a snapshot while listeners are added or
     * removed on other threads, and the set form drops duplicate callbacks.
     */
    private static Set<Callback<Level>> sLogLevelChangeListeners = new CopyOnWriteArraySet<Callback<Level>>();
    /**
     * Static, so every instance reads and writes the same level; it starts at WARNING.
     */
    private static Level sZooKeeperLogLevel = Level.WARNING;

    public void setZooKeeperLogLevel(Level pZooKeeperLogLevel) {
        // The change check runs before the assignment and is null-safe, so WARNING to WARNING or
        // null to null fires no callbacks.
        final boolean bChanged = !BeanUtils.nullSafeEquals(pZooKeeperLogLevel, sZooKeeperLogLevel);
        sZooKeeperLogLevel = pZooKeeperLogLevel;

        if (bChanged) {
            for (Callback<Level> callbackCur : sLogLevelChangeListeners) {
                // Each callback gets the new level, which may be null.
                callbackCur.handleCallback(pZooKeeperLogLevel);
            }
        }
    }

    public Level getZooKeeperLogLevel() {
        return sZooKeeperLogLevel;
    }

    /**
     * Gives code that has no component reference the same shared level.
     */
    public static Level getZooKeeperLogLevelStatically() {
        return sZooKeeperLogLevel;
    }

    /**
     * the offset between this component's port for locking (usually replication port) and the lock server's port
     */
    @Override
    protected int getDefaultLockServerPortOffset() {
        // With an offset of 1, a lock server entry "host:8850" becomes "host:8851" in
        // generateLockServerRelativeConnectString.
        return 1;
    }

    /**
     * Synchronized so the contains check and the add happen as one step.
     */
    public static synchronized void addLogLevelChangeListener(Callback<Level> pCallback) {
        if (!sLogLevelChangeListeners.contains(pCallback)) {
            sLogLevelChangeListeners.add(pCallback);
        }
    }

    public static synchronized void removeLogLevelChangeListener(Callback<Level> pCallback) {
        sLogLevelChangeListeners.remove(pCallback);
    }

    @Override
    public void doStartService() throws ServiceException {
        super.doStartService();

        // A null level skips the message, which tells operators that null turns the override off.
        if (getZooKeeperLogLevel() != null) {
            vlogInfo("Overriding ZooKeeper log levels to {0}. To disable override, set zooKeeperLogLevel property of this component to null at start up.", getZooKeeperLogLevel());
        }
    }
}
