/*
 * Sets the level of a fixed list of ZooKeeper loggers through Slf4jUtils and keeps that level in
 * step with ZooKeeperConfiguration. The first call to setupLogLevels registers
 * LEVEL_CHANGE_CALLBACK, and every call applies the current shared level. After that, each change
 * made through ZooKeeperConfiguration.setZooKeeperLogLevel reaches setZooKeeperLogLevels through
 * the callback. A failure on one logger is logged, and the remaining loggers are still processed.
 */
package atg.service.zookeeper.impl;

import atg.common.logging.Slf4jUtils;
import atg.core.util.WithClassLoader;
import atg.core.util.callback.Callback;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.service.zookeeper.ZooKeeperConfiguration;

import java.util.logging.Level;

/**
 * utilities for updating log levels of zookeeper classes.
 */
public class LogLevelUtils {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/zookeeper/impl/LogLevelUtils.java#1 $";
    static final ApplicationLogging sLogger = ClassLoggingFactory.getFactory().getLoggerForClass(LogLevelUtils.class);
    /**
     * These are the loggers whose level is controlled here: one package-level name followed by
     * single classes. A logger is controlled only if its name is added to this list.
     */
    public static final String[] LOGGER_NAMES = { "org.apache.zookeeper",
        "org.apache.zookeeper.server.ZooKeeperServerMain",
        "org.apache.zookeeper.Environment",
        "org.apache.zookeeper.server.ZooKeeperServer",
        "org.apache.zookeeper.server.NIOServerCnxnFactory",
        "org.apache.zookeeper.ZooKeeper",
        "org.apache.zookeeper.ClientCnxn",
        "org.apache.zookeeper.server.PrepRequestProcessor",
        "org.apache.zookeeper.server.persistence.FileSnap",
        "org.apache.zookeeper.server.persistence.FileTxnLog",
        "org.apache.zookeeper.server.SessionTrackerImpl",
        "org.apache.zookeeper.server.FinalRequestProcessor",
        "org.apache.zookeeper.server.SyncRequestProcessor" };

    /**
     * Read and written only under the class lock in setupLogLevels, so this method adds the
     * callback at most once.
     */
    private static boolean sRegistered;
    /** callback for changes to the log level. */
    private static final Callback<Level> LEVEL_CHANGE_CALLBACK = new Callback<Level>() {
        public void handleCallback(Level pLevel) {
            // Runs only when the configured level actually changes, and the level passed in may be
            // null.
            setZooKeeperLogLevels(pLevel);
        }
    };

    /** register a callback for changes to the log level and update current logging levels of controlled zk classes. */
    public static synchronized void setupLogLevels() {
        if (!sRegistered) {
            ZooKeeperConfiguration.addLogLevelChangeListener(LEVEL_CHANGE_CALLBACK);
            sRegistered = true;
        }

        // Runs on every call, even when already registered, so calling again re-applies the
        // current shared level.
        setZooKeeperLogLevels(ZooKeeperConfiguration.getZooKeeperLogLevelStatically());
    }

    /**
     * set ZooKeeper log level for classes we use.
     * 
     * @param pLevel the level to set. may be null.
     */
    public static synchronized void setZooKeeperLogLevels(Level pLevel) {
        // This class's loader is passed to each Slf4jUtils call and also wrapped for the whole
        // loop. Try-with-resources closes the wrapper once every logger has been handled.
        final ClassLoader cl = LogLevelUtils.class.getClassLoader();

        try (WithClassLoader wcl = new WithClassLoader(cl);) {
            for (final String strLogger : LOGGER_NAMES) {

                try {
                    // A false return means the level was not set; that is logged as a warning and
                    // the loop goes on.
                    if (!Slf4jUtils.setLogLevelOfLogger(strLogger, cl, pLevel)) {
                        sLogger.logWarning("Failed to set log level for " + strLogger + ", perhaps because slf4j classes could not be found.");
                    }
                } catch (Exception e) {
                    // Catching each failure here keeps one bad logger from stopping the rest. The
                    // stack trace is written only when debug logging is on.
                    if (sLogger.isLoggingError()) {
                        sLogger.logError("Failed to set log level for " + strLogger + ". Enabled loggingDebug for stack trace:" + e);
                    }

                    if (sLogger.isLoggingDebug()) {
                        sLogger.logDebug(e);
                    }
                }
            }
        }
    }
}
