/*
 * Base class for the browser droplets. It holds a configured DataSource and provides helpers whose
 * behavior depends on the pool's concrete type. checkOut and checkIn get and return connections; a
 * JDBCConnectionPool must be handing out monitored connections. beginTransaction and
 * endTransaction demarcate a REQUIRED transaction only for a MonitoredDataSource, while commit and
 * rollback act on the connection directly or, for that pool type, mark the transaction
 * rollback-only. Subclasses call them in the order begin, checkOut, work, commit or rollback,
 * checkIn, end.
 */
package atg.servlet.jdbcbrowser;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.service.dynamo.LangLicense;
import atg.service.jdbc.MonitoredDataSource;
import atg.service.jdbc.PooledMonitoredConnection;
import atg.service.resourcepool.JDBCConnectionPool;
import atg.service.resourcepool.MonitoredConnection;
import atg.service.resourcepool.ResourcePoolException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.sql.DataSource;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class JDBCBrowserDroplet extends DynamoServlet {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/JDBCBrowserDroplet.java#4 $$Change: 1179550 $";

    static final String MY_RESOURCE_NAME = "atg.servlet.ServletResources";

    /**
     * Loaded once, when the class loads, for the licensed default locale. It supplies the
     * localized checkOut error message.
     */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle("atg.servlet.ServletResources",
            LangLicense.getLicensedDefault());

    /**
     * May be any DataSource. Every helper below branches on whether it is a JDBCConnectionPool, a
     * MonitoredDataSource, or neither.
     */
    DataSource mConnectionPool;

    public void setConnectionPool(DataSource pConnectionPool) {
        mConnectionPool = pConnectionPool;
    }

    public DataSource getConnectionPool() {
        return mConnectionPool;
    }

    public JDBCBrowserDroplet() {
        super();
    }

    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {
        super.service(pRequest, pResponse);
    }

    /**
     * For a JDBCConnectionPool, refuses unless the pool generates monitored connections, throwing
     * SQLException with a localized message. Otherwise it checks out with the given tag
     * (subclasses pass their absolute component name) and unwraps the pooled resource. Any other
     * DataSource simply hands out getConnection.
     */
    public Connection checkOut(String pCheckoutTag) throws SQLException, ResourcePoolException {
        if ((mConnectionPool instanceof JDBCConnectionPool)) {
            JDBCConnectionPool cp = (JDBCConnectionPool) mConnectionPool;

            if (!cp.isGeneratingMonitoredConnections()) {
                String msg = ResourceUtils.getMsgResource("jdbcbrowserJDBCBrowserDropletMonitoredConnectionsOnly",
                        "atg.servlet.ServletResources", sResourceBundle);

                throw new SQLException(msg);
            }

            return (Connection) ((JDBCConnectionPool) mConnectionPool).checkOut(pCheckoutTag)
                    .getResource();
        }

        return mConnectionPool.getConnection();
    }

    /**
     * A PooledMonitoredConnection is returned to its pool by closing it. Any other plain
     * connection reaches the final branch and is closed directly.
     */
    public void checkIn(Connection pConnection) throws SQLException, ResourcePoolException {
        if ((pConnection instanceof PooledMonitoredConnection)) {
            ((PooledMonitoredConnection) pConnection).close();
        } else if ((pConnection instanceof JDBCConnectionPool)) {
            ((JDBCConnectionPool) mConnectionPool)
                    .checkIn(((MonitoredConnection) pConnection).getResourceObject());
        } else {
            pConnection.close();
        }
    }

    /**
     * Starts or joins a transaction (REQUIRED) only for a MonitoredDataSource. For other pools
     * nothing happens, and endTransaction is likewise a no-op, so the two stay paired.
     */
    public void beginTransaction(TransactionDemarcation pTd) throws TransactionDemarcationException {
        if ((mConnectionPool instanceof MonitoredDataSource)) {
            pTd.begin(((MonitoredDataSource) mConnectionPool).getTransactionManager(), TransactionDemarcation.REQUIRED);
        }
    }

    /**
     * A JDBCConnectionPool always commits on the connection. A DataSource that is not monitored
     * commits only when auto-commit is off, since JDBC rejects commit under auto-commit. For other
     * MonitoredDataSources nothing happens here; the work completes when endTransaction ends the
     * transaction.
     */
    public void commit(Connection pConnection, ServletOutputStream out) throws SQLException,
            IOException {
        if ((mConnectionPool instanceof JDBCConnectionPool)) {
            pConnection.commit();
        } else if (!(mConnectionPool instanceof MonitoredDataSource) && !pConnection.getAutoCommit()) {
            pConnection.commit();
        }
    }

    public void rollback(Connection pConnection, ServletOutputStream out) throws SQLException,
            IOException {
        // A pool that is not monitored rolls back on the connection itself. A MonitoredDataSource
        // instead marks the current transaction rollback-only, so the later endTransaction rolls
        // it back.
        if (!(mConnectionPool instanceof MonitoredDataSource)) {
            pConnection.rollback();
        } else {
            try {
                TransactionManager tm = ((MonitoredDataSource) mConnectionPool)
                        .getTransactionManager();
                Transaction t = tm.getTransaction();
                t.setRollbackOnly();
            } catch (SystemException se) {
                // A SystemException is reported in the page rather than thrown.
                out.println("<h2>Error</h2>");
                out.println(StringUtils.escapeHtmlString(se.toString()));
            }
        }
    }

    /**
     * Ends only the transaction that beginTransaction began, which happens for a
     * MonitoredDataSource.
     */
    public void endTransaction(TransactionDemarcation pTd) throws TransactionDemarcationException {
        if ((mConnectionPool instanceof MonitoredDataSource))
            pTd.end();
    }
}
