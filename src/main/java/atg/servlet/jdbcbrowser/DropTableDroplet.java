/*
 * Drops the table named by the tableName property through a TableDeclaration and writes localized
 * progress and error text to the response. It follows the inherited order: begin the transaction,
 * check out a connection, drop, commit or roll back, check in, end the transaction. Nothing
 * happens when no name is set.
 */
package atg.servlet.jdbcbrowser;

import atg.core.util.StringUtils;
import atg.cortex.TableDeclaration;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.service.dynamo.LangLicense;
import atg.service.resourcepool.ResourcePoolException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

public class DropTableDroplet extends JDBCBrowserDroplet {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/DropTableDroplet.java#4 $$Change: 1179550 $";

    /**
     * The table to drop. It is set through setTableName and read on each service call; null or
     * empty makes service return at once.
     */
    String mTableName;

    /**
     * The bundle is loaded on first use by getResource and then cached for all instances.
     */
    static ResourceBundle sResourceBundle;

    /**
     * Loads atg.servlet.ServletResources for the licensed default locale the first time and looks
     * the key up. ResourceBundle.getString throws MissingResourceException for an absent key.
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

    public DropTableDroplet() {
        super();
    }

    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {
        ServletOutputStream out = pResponse.getOutputStream();
        String tableName = getTableName();

        if ((tableName == null) || (tableName.equals(""))) {
            return;
        }

        // The name is HTML-escaped before being passed as argument 0 of the message, so markup
        // characters in a table name print as text.
        Object args[] = { StringUtils.escapeHtmlString(tableName) };
        out.println(MessageFormat.format(getResource("droppingTable"), args));

        // The declaration is built from the unescaped property value.
        TableDeclaration td = new TableDeclaration(getTableName());

        TransactionDemarcation tdemarc = new TransactionDemarcation();

        try {
            try {
                beginTransaction(tdemarc);

                Connection conn = null;

                try {
                    try {
                        conn = checkOut(getAbsoluteName());

                        // success becomes true only after dropTable returns. The finally block
                        // uses it to choose commit or rollback, so an SQL failure during the drop
                        // is reported and then rolled back.
                        boolean success = false;
                        try {
                            td.dropTable(conn);
                            success = true;
                        } catch (SQLException exc) {
                            out.println(getResource("sqlError"));
                            out.println(StringUtils.escapeHtmlString(exc.toString()));
                        } finally {
                            if (success) {
                                // The base class decides whether commit acts on the connection,
                                // based on the pool type.
                                commit(conn, out);
                                out.println(getResource("tableDropped"));
                            } else {
                                rollback(conn, out);
                                out.println(getResource("operationRolledBack"));
                            }
                        }
                    } finally {
                        if (conn != null) {
                            // Runs even when the drop or the commit fails, so the connection
                            // always goes back.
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
                // The transaction is ended after the connection is checked in, even when earlier
                // steps failed.
                endTransaction(tdemarc);
            }
        } catch (TransactionDemarcationException tde) {
            out.println(getResource("sqlError"));
            out.println(StringUtils.escapeHtmlString(tde.toString()));
        }
    }

    public String getTableName() {
        return mTableName;
    }

    public void setTableName(String pTableName) {
        mTableName = pTableName;
    }
}
