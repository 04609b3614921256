/*
 * Builds a TableDeclaration from the configured table name and column requests, then creates the
 * table over a pooled connection inside a transaction, writing HTML-escaped headings to the
 * response. Callers set tableName and columns before service runs, and service does nothing when
 * the name is null or empty. The database work follows a fixed nesting: begin the transaction,
 * check out a connection, create the table, commit or roll back, check the connection back in,
 * then end the transaction. Caught failures at each level are printed to the page as error
 * headings.
 */
package atg.servlet.jdbcbrowser;

import atg.core.util.StringUtils;
import atg.cortex.ColumnDeclaration;
import atg.cortex.TableDeclaration;
import atg.cortex.TypeInfoMap;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.service.resourcepool.ResourcePoolException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;

/**
 * This droplet creates a table from the configured table name and columns.
 */
public class CreateTableDroplet
    extends JDBCBrowserDroplet 
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/jdbcbrowser/CreateTableDroplet.java#4 $$Change: 1179550 $";

  //-------------------------------------
  String mTableName;
  CreateTableColumnRequest mColumns[];

  //-----------------------------
  /**
   * Creates the table described by the table name and columns and
   * renders the result to the output.
   */
  public void service(DynamoHttpServletRequest pRequest,
                         DynamoHttpServletResponse pResponse)
      throws ServletException, IOException 
  {
    ServletOutputStream out = pResponse.getOutputStream();

    //----------------------------------------------------
    // Table Name
    String tableName = getTableName();
    // The method returns here before anything is written, so a missing name leaves the response
    // untouched by this droplet.
    if ((tableName == null) || (tableName.equals("")))    return;

    out.println("<h2>Creating table " + 
            StringUtils.escapeHtmlString(tableName) + "</h2>");

    // Create a TableDeclaration object for the table
    TableDeclaration td = new TableDeclaration( getTableName() );

    //----------------------------------------------------
    // Create column declarations
    int i;
    // Columns must be set before service runs, because the loop reads the array's length. Entries
    // with a null or empty name are skipped, so columns named "id", "" and "total" give a table
    // with just id and total.
    for ( i=0; i< mColumns.length; i++ ) {
        CreateTableColumnRequest c = mColumns[i];
        if ((c.getName() != null) && !(c.getName().equals("")))
        {
            // OK. we have a column defn.
            ColumnDeclaration cd =
                new ColumnDeclaration( c.getName(), c.getType(), c.getSize() );
            // Every column gets an explicit NULL or NOT NULL choice, never the database default.
            if ( c.getNullable() )    cd.withNull();
            else cd.withNotNull();
            if ( c.getUnique() )    cd.withUnique();
            if ( c.getPrimaryKey() )    cd.withPrimaryKey();
            if ((c.getOtherConstraints() != null) &&
                !(c.getOtherConstraints().equals("")))
            {
                cd.withAdditionalConstraints(c.getOtherConstraints());
            }

            // last thing to do
            td.addColumn(cd);
        }
    } // for

    // Now attempt to create the table inside a transaction
    TransactionDemarcation tdemarc = new TransactionDemarcation ();
    try {
        try {
            beginTransaction (tdemarc);
            // Let's get creating
            Connection conn = null;
            try
            {
                try
                {
                    conn = checkOut( getAbsoluteName() );
                    // Becomes true only after createTable returns, so any failure while building
                    // the type map or creating the table leaves it false, and the finally block
                    // rolls back.
                    boolean success = false;
                    try {
                        // Create a type info map for the JDBC connection
                        TypeInfoMap map = new TypeInfoMap (conn);
                        td.createTable( conn, map );
                        success = true;
                    }
                    catch (SQLException exc) {
                        out.println("<h2>Error</h2>");
                        out.println(StringUtils.escapeHtmlString(exc.toString()));
                    }
                    finally {
                        // The heading follows the commit call, so it is printed only if commit
                        // returns normally.
                        if (success) {
                            commit(conn, out);
                            out.println("<h2>Table Created</h2>");
                        }
                        else {
                            rollback(conn, out);
                            out.println("<h2>Operation rolled back</h2>");
                        }
                    }
                }
                finally {
                    // Runs whether creation succeeded, failed or threw. conn is still null if
                    // checkOut itself failed, and then nothing is checked in.
                    if (conn != null) checkIn(conn);
                }
            }
            catch (ResourcePoolException exc) {
                // Reports pool errors, and SQL errors not caught by the inner block, as escaped
                // text on the page instead of letting them end the request.
                out.println("<h2>Error</h2>");
                out.println(StringUtils.escapeHtmlString(exc.toString()));
            }
            catch (SQLException exc) {
                out.println("<h2>Error</h2>");
                out.println(StringUtils.escapeHtmlString(exc.toString()));
            }
        }
        finally {
            // Runs whenever the outer try was entered, including when beginTransaction itself
            // threw.
            endTransaction (tdemarc);
        }
    }
    catch (TransactionDemarcationException tde) {
        // A TransactionDemarcationException from beginning or ending the transaction is reported
        // in the same way as the other errors.
        out.println("<h2>Error</h2>");
        out.println(StringUtils.escapeHtmlString(tde.toString()));
    }
  } // service

  //-----------------------------
  public String getTableName() { return mTableName; }
  public void setTableName(String pTableName) 
  {
    mTableName = pTableName;
  }

  //-----------------------------
  public CreateTableColumnRequest [] getColumns() { return mColumns; }
  public void setColumns(CreateTableColumnRequest  pColumns[])
  {
    mColumns = pColumns;
  }

}
