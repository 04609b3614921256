package atg.core.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/*
 * This class provides a stable database sequence generator.  In cases where your
 * DBMS does not support a sequence generator you can setup a database table which
 * saves the last generated sequence number.
 * <p>
 *
 * This class helps you create & maintain the table used to generate sequence numbers
 * and provides an method to obtain the next value in the sequence.
 */
public class Sequence {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/Sequence.java#3 $$Change: 1174377 $";

    /**
     * The table name is concatenated into every SQL statement without quoting.
     */
    private String tableName;
    // Number of nextValues returned from RAM before another trip to the database
    private int granularity;
    // number to be returned from next call to RAM
    private int nextValue;

    /**
     * Create a Sequence manipulation object
     *
     * @param tableName The name of the table
     */
    public Sequence (String tableName) {
        this.tableName = tableName;
        // With granularity 1, every call to next goes to the database.
        this.granularity = 1;
    }

    /** 
     * Create a Sequence manipulation object
     *
     * @param tableName The name of the table
     * @param granularity the number of sequence numbers to allocate at once
     */
    public Sequence (String tableName, int granularity) {
        this.tableName = tableName;
        // Granularity must be positive, because next takes nextValue modulo granularity and 0
        // would divide by zero.
        this.granularity = granularity;
    }
    
    
    /* *****
     * Set to true to split update/select into separate db calls in next,
     * followed by a "commit work"; otherwise a single batch wrapped in
     * begin/commit transaction statements is used.
     */
    public boolean mIsOracle = false;

    public void setIsOracle (boolean pValue) {
        mIsOracle = pValue;
    }
    
    public boolean getIsOracle () {
        return mIsOracle;
    }


    /**
     * Creates the Sequence table in the Database
     *
     * @param dbConn The connection which is used to create the sequence
     *  table.
     *
     * @throws SQLException if the database reports an error
     */
    public void create(Connection dbConn)
        throws SQLException
    {
        PreparedStatement stmt = null;
        try {
            stmt = dbConn.prepareStatement(
                    "create table " + tableName + " (" +
                    "  sequence int" + ")");
            stmt.execute();
            stmt.close();
            stmt = null;

            // The counter table holds exactly one row starting at 0. Both update and select in
            // next assume that single row.
            stmt = dbConn.prepareStatement("insert into " + tableName +
                                           " (sequence) values (0)");
            stmt.execute();

        } finally {
            if (stmt != null)
                stmt.close();
        }
    }


    /**
     * Drops the Sequence table in the Database; errors reported by the
     * database are ignored.
     *
     * @param dbConn The connection which is used to drop the table
     */
    public void drop(Connection dbConn) throws SQLException {
        PreparedStatement stmt = null;

        try {
            stmt = dbConn.prepareStatement("drop table " + tableName);
            stmt.execute();

        } catch (SQLException e) {
            // Drop failures, such as a table that does not exist, are swallowed, so drop can be
            // called unconditionally.
            return;
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException e) {}
                stmt = null;
            }
        }
    }

    /**
     * Returns the name of the table used for the sequence
     *
     * @return The table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Generate the next sequence number to be used
     *
     * @param dbConn The connection which is used to increment
     * the sequence value.
     *
     * @return The next sequence value
     *
     * @throws SQLException if the database reports an error
     */
    public synchronized int next(Connection dbConn) throws SQLException {
        // values left in RAM are handed out before going back to the database
        if ((nextValue % granularity) != 0)
            return nextValue++;

        // nextValue starts at 0, so the first call always reserves a block. For example, with
        // granularity 10 the column goes 0→10, the select returns 0, 0 is handed out, and 1..9
        // come from memory. At 10 a new block returns 10.
        Statement stmt = null;
        ResultSet rs = null;
        try {
            
            try {
                stmt = dbConn.createStatement();
                if (!mIsOracle) {
                    // A single batch can report an update count before the select's result set,
                    // and the loop below walks past it.
                    stmt.execute("  begin transaction " +
                                 "  update " + tableName +
                                 " set sequence=sequence+" + granularity + " " +
                                 "  select sequence-" + granularity +
                                 " from " + tableName + " " +
                                 "  commit transaction");
                }
                else {
                    stmt.execute("update " + tableName +
                                 " set sequence=sequence+" + granularity);

                    // The select runs as a separate execute after the update, in the same
                    // transaction.
                    stmt.execute("select sequence-" + granularity +
                                 " from " + tableName);
                }
                
                while (true) {
                    rs = stmt.getResultSet();
                    if ((rs != null) && (rs.next())) {
                        nextValue = rs.getInt(1);
                        if (mIsOracle)
                            stmt.execute("commit work");
                        break;
                    }
                    
                    // No more result sets?  
                    if (!stmt.getMoreResults() && (stmt.getUpdateCount() == -1)) {
                        throw new SQLException("Unexpected result set from Sequence query");
                    }
                }
            } finally {
                if (rs != null) rs.close();
                if (stmt != null) stmt.close();
            }
            
            // In JDBC, commit throws on an auto-commit connection, so callers must pass one with
            // auto-commit off.
            dbConn.commit();
        } catch (SQLException e) {
            // The rollback undoes the reserved block, so the counter does not advance when no
            // value is returned.
            dbConn.rollback();
            throw e;
        }
        
        return nextValue++;
    }
}

// End of File
