/*
 * Runs one JDBC DatabaseMetaData query described by a DatabaseMetaDataRequest and renders the
 * "display" open parameter with the ResultSet exposed under a parameter name the page chooses.
 * service begins a transaction and checks out a connection through the inherited helpers, then
 * calls getResultSet and renders. It then closes the result set, checks the connection back in and
 * ends the transaction, in that reverse order. Pool, SQL and transaction-demarcation failures are
 * written to the response, HTML-escaped, instead of being thrown.
 */
package atg.servlet.jdbcbrowser;

import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.service.resourcepool.ResourcePoolException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

public class DatabaseMetaDataTableDroplet extends JDBCBrowserDroplet {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/DatabaseMetaDataTableDroplet.java#4 $$Change: 1179550 $";

    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws ServletException, IOException {
        ServletOutputStream out = pResponse.getOutputStream();
        // The page must supply the "metaDataRequest" object parameter, because it is used on the
        // next statements without a null check.
        DatabaseMetaDataRequest request = (DatabaseMetaDataRequest) pRequest.getObjectParameter("metaDataRequest");
        // Names the parameter that holds the result set. If the page passes "rs", the display body
        // reads the result set from "rs".
        String paramName = pRequest.getParameter("resultSetParameterName");

        // Copies the request's long-form flag into a page parameter so the display body can pick
        // its layout.
        pRequest.setParameter(
                "longForm", new Boolean(request.getLongForm()));

        TransactionDemarcation tdemarc = new TransactionDemarcation();

        try {
            try {
                beginTransaction(tdemarc);

                Connection conn = null;

                try {
                    try {
                        conn = checkOut(getAbsoluteName());

                        // This is null for an operation getResultSet does not recognize. The
                        // display parameter is still rendered, with a null value.
                        ResultSet rs = getResultSet(conn, request);

                        // The finally block closes the result set even if rendering throws, and it
                        // does so before the connection is checked in.
                        try {
                            pRequest.setParameter(paramName, rs);
                            pRequest.serviceParameter("display", pRequest, pResponse);
                        } finally {
                            if (rs != null) {
                                rs.close();
                            }
                        }
                    } finally {
                        if (conn != null) {
                            checkIn(conn);
                        }
                    }
                } catch (ResourcePoolException exc) {
                    out.println(StringUtils.escapeHtmlString(exc.toString()));
                } catch (SQLException exc) {
                    out.println(StringUtils.escapeHtmlString(exc.toString()));
                }
            } finally {
                endTransaction(tdemarc);
            }
        } catch (TransactionDemarcationException tde) {
            out.println("<h2>Error</h2>");
            out.println(StringUtils.escapeHtmlString(tde.toString()));
        }
    }

    /**
     * Maps the operation name to one DatabaseMetaData call. Each blank filter string is first
     * turned into null. Every getter on the request is dereferenced, so each one must return a
     * non-null string. In JDBC, a null catalog or schema means that criterion is not used to
     * narrow the search.
     */
    ResultSet getResultSet(Connection pConnection, DatabaseMetaDataRequest pRequest)
            throws SQLException {
        DatabaseMetaData dmd = pConnection.getMetaData();
        String op = pRequest.getOperation();

        String catalog = pRequest.getCatalog();

        // Example: a blank catalog field becomes null, so getTables searches every catalog.
        // Passing "" would instead match only tables that have no catalog.
        if (catalog.equals("")) {
            catalog = null;
        }

        String schema = pRequest.getSchema();

        if (schema.equals("")) {
            schema = null;
        }

        String procedure = pRequest.getProcedure();

        if (procedure.equals("")) {
            procedure = null;
        }

        String column = pRequest.getColumn();

        if (column.equals("")) {
            column = null;
        }

        String table = pRequest.getTable();

        if (table.equals("")) {
            table = null;
        }

        String foreignCatalog = pRequest.getForeignCatalog();

        if (foreignCatalog.equals("")) {
            foreignCatalog = null;
        }

        String foreignSchema = pRequest.getForeignSchema();

        if (foreignSchema.equals("")) {
            foreignSchema = null;
        }

        String foreignTable = pRequest.getForeignTable();

        if (foreignTable.equals("")) {
            foreignTable = null;
        }

        if (op.equals("procedures")) {
            return dmd.getProcedures(catalog, schema, procedure);
        }
        if (op.equals("procedureColumns")) {
            return dmd.getProcedureColumns(catalog, schema, procedure, column);
        }
        if (op.equals("tables")) {
            // A null types argument asks for tables of every type.
            return dmd.getTables(catalog, schema, table,
                    null);
        }
        // The schemas, catalogs, tableTypes and typeInfo calls take no arguments, so all filter
        // fields are ignored for them.
        if (op.equals("schemas")) {
            return dmd.getSchemas();
        }
        if (op.equals("catalogs")) {
            return dmd.getCatalogs();
        }
        if (op.equals("tableTypes")) {
            return dmd.getTableTypes();
        }
        if (op.equals("columns")) {
            return dmd.getColumns(catalog, schema, table, column);
        }
        if (op.equals("columnPrivileges")) {
            return dmd.getColumnPrivileges(catalog, schema, table, column);
        }
        if (op.equals("tablePrivileges")) {
            return dmd.getTablePrivileges(catalog, schema, table);
        }
        if (op.equals("bestRowIdentifier")) {
            // Asks for a best row identifier that is valid only while the row is in use
            // (bestRowTemporary), and includes nullable columns.
            return dmd.getBestRowIdentifier(catalog, schema, table, DatabaseMetaData.bestRowTemporary, true);
        }
        if (op.equals("versionColumns")) {
            return dmd.getVersionColumns(catalog, schema, table);
        }
        if (op.equals("primaryKeys")) {
            return dmd.getPrimaryKeys(catalog, schema, table);
        }
        if (op.equals("importedKeys")) {
            return dmd.getImportedKeys(catalog, schema, table);
        }
        if (op.equals("exportedKeys")) {
            return dmd.getExportedKeys(catalog, schema, table);
        }
        if (op.equals("crossReference")) {
            // In JDBC's parameter order, catalog, schema and table name the parent (primary key)
            // table, and the foreign values name the table whose foreign key refers to it.
            return dmd.getCrossReference(catalog, schema, table, foreignCatalog,
                foreignSchema, foreignTable);
        }
        if (op.equals("typeInfo")) {
            return dmd.getTypeInfo();
        }
        if (op.equals("indexInfo")) {
            // unique=false returns all indexes, not only unique ones. approximate=false asks the
            // driver for accurate statistics.
            return dmd.getIndexInfo(catalog, schema, table, false, false);
        }
        // An unknown operation yields null rather than an exception.
        return null;
    }
}
