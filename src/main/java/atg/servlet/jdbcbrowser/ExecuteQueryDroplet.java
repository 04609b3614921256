/*
 * Executes the SQL text held in the query property. Each result set is rendered through
 * "displayResultSet" and the final update count through "displayUpdateCount". Auto-commit is
 * switched off for the run, so the statement's effects are committed only when the operation
 * property is "execute and commit"; otherwise they are rolled back. Auto-commit is then restored
 * before the connection is checked in. Failures are written to the response instead of being
 * thrown.
 */
package atg.servlet.jdbcbrowser;

import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.service.dynamo.LangLicense;
import atg.service.resourcepool.ResourcePoolException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

public class ExecuteQueryDroplet extends JDBCBrowserDroplet {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/ExecuteQueryDroplet.java#4 $$Change: 1179550 $";

    /**
     * The bundle is loaded lazily by getResource and shared by all instances.
     */
    static ResourceBundle sResourceBundle;

    /**
     * Loads atg.servlet.ServletResources for the licensed default locale on first use. A missing
     * key makes getString throw MissingResourceException.
     */
    static String getResource(String pResourceName) {
        if (sResourceBundle == null) {
            sResourceBundle = ResourceBundle.getBundle("atg.servlet.ServletResources",
                    LangLicense.getLicensedDefault());
        }
        if (sResourceBundle == null) {
            return pResourceName;
        }
        return sResourceBundle.getString(pResourceName);
    }

    /**
     * mQuery is the SQL to run. mLongForm is exposed to the page as "longForm".
     */
    String mQuery;
    boolean mLongForm;

    /**
     * Only the exact value "execute and commit" lets a successful run commit.
     */
    String mOperation;

    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {
        ServletOutputStream out = pResponse.getOutputStream();
        String query = getQuery();

        if ((query == null) || (query.equals(""))) {
            return;
        }

        // The query is echoed HTML-escaped inside a pre block before it is run.
        out.println("<h2>Executing query</h2>");
        out.println("<pre>");
        out.print(StringUtils.escapeHtmlString(query));
        out.println("</pre>");

        pRequest.setParameter(
                "longForm", new Boolean(getLongForm()));

        TransactionDemarcation tdemarc = new TransactionDemarcation();

        try {
            try {
                beginTransaction(tdemarc);

                Connection conn = null;
                boolean autoCommit = false;

                try {
                    try {
                        conn = checkOut(getAbsoluteName());

                        Statement stmt = null;

                        // Records the original auto-commit setting so it can be restored later.
                        // With auto-commit on, each statement would commit at once and the later
                        // rollback could not undo it.
                        autoCommit = conn.getAutoCommit();
                        if (autoCommit) {
                            conn.setAutoCommit(false);
                        }

                        ResultSet rs = null;
                        boolean success = false;

                        try {
                            stmt = conn.createStatement();
                            // execute returns true when the first result is a ResultSet.
                            boolean result = stmt.execute(query);

                            // Each result set is rendered, then getMoreResults moves to the next
                            // result; by default JDBC closes the current ResultSet at that point.
                            // The loop ends at the first result that is not a ResultSet.
                            while (result) {
                                rs = stmt.getResultSet();
                                pRequest.setParameter("resultSet", rs);
                                pRequest.serviceParameter("displayResultSet", pRequest, pResponse);
                                result = stmt.getMoreResults();
                            }

                            // getUpdateCount gives -1 when no results remain, as after a plain
                            // SELECT. Example: an UPDATE touching 3 rows makes execute return
                            // false, the loop is skipped, and updateCount is 3.
                            int updateCount = stmt.getUpdateCount();

                            pRequest.setParameter("updateCount", new Integer(updateCount));
                            pRequest.serviceParameter("displayUpdateCount", pRequest, pResponse);
                            success = true;
                        } catch (SQLException exc) {
                            out.println(getResource("sqlError"));
                            out.println(StringUtils.escapeHtmlString(exc.toString()));
                        } finally {
                            // Close failures are ignored so they cannot block the commit or
                            // rollback below. rs holds only the last result set that was rendered.
                            try {
                                if (rs != null) {
                                    rs.close();
                                }
                            } catch (SQLException exc) {
                            }
                            try {
                                if (stmt != null) {
                                    stmt.close();
                                }
                            } catch (SQLException exc) {
                            }

                            // Example: with operation "execute" and a successful run, the work is
                            // still rolled back, so a statement can be tried without lasting
                            // effect.
                            if ((success) && ("execute and commit".equals(getOperation()))) {
                                commit(conn, out);
                                out.println(getResource("operationCommitted"));
                            } else {
                                rollback(conn, out);
                                out.println(getResource("operationRolledBack"));
                            }

                            // Auto-commit is turned back on only if it was on originally and is
                            // still off.
                            if ((autoCommit) && (!conn.getAutoCommit())) {
                                conn.setAutoCommit(true);
                            }
                        }
                    } finally {
                        // The connection is checked in after auto-commit is restored, whatever the
                        // outcome.
                        if (conn != null) {
                            checkIn(conn);
                        }
                    }
                } catch (ResourcePoolException exc) {
                    out.println(getResource("sqlError"));
                    out.println(StringUtils.escapeHtmlString(exc.toString()));
                } catch (SQLException exc) {
                    out.println(getResource("sqlError"));
                    out.println(StringUtils.escapeHtmlString(exc.toString()));
                }
            } finally {
                endTransaction(tdemarc);
            }
        } catch (TransactionDemarcationException tde) {
            out.println(getResource("sqlError"));
            out.println(StringUtils.escapeHtmlString(tde.toString()));
        }
    }

    public String getQuery() {
        return mQuery;
    }

    public void setQuery(String pQuery) {
        mQuery = pQuery;
    }

    public String getOperation() {
        return mOperation;
    }

    public void setOperation(String pOperation) {
        mOperation = pOperation;
    }

    public boolean getLongForm() {
        return mLongForm;
    }

    public void setLongForm(boolean pLongForm) {
        mLongForm = pLongForm;
    }
}
