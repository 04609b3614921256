package atg.core.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/*
 * This class supports splitting a large string across multiple varchar field
 * in a database, for databases which do not support the BLOB or CLOB types.
 * <p>
 * This class helps you manipulate an array of column names that are used for
 * the purpose of storing part of a long string in each part of the array.
 * <p>
 * An instance of the StringSplitter object is created with the base name
 * for the columns and the maximum length of the string, and you can query
 * the StringSplitter object for SQL and JDBC code snippets which can help you
 * build queries for the appropriate number of varchar fields.
 * <p>
 */
public class StringSplitter {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/StringSplitter.java#3 $$Change: 1174377 $";

    private String fieldName;
    private int maxLength;
    private int numColumns;

    /**
     * Create an object to manage storing the string in multiple columns
     *
     * @param fieldName - Base name for columns used to store this string
     * @param maxLength - Maximum length of this string
     */
    public StringSplitter(String fieldName, int maxLength) {
        this.fieldName = fieldName;
        this.maxLength = maxLength;
        // This is a ceiling of maxLength/255. For example, 600 gives 2+1=3 columns (255, 255, 90),
        // 510 gives 2, and 0 gives none, so every snippet is then empty.
        this.numColumns = (maxLength / 255) + (((maxLength % 255) == 0) ? 0 : 1);
    }

    /**
     * Returns the number of columns which are required to implement this string
     * field.
     */
    public int columnCount() {
        return numColumns;
    }

    /**
     * Create a SQL snippet to define the necessary fields.
     *
     * @param qualifiers The string contains the qualifiers to be added to the
     * end of each column definition.
     *
     * @return The sql snippet.
     */
    public String createList(String qualifiers) {
        StringBuffer sb = new StringBuffer();
        int remaining = maxLength;

        for (int i=0; i<numColumns; i++) {
            if (i > 0)
                sb.append(',');

            sb.append(fieldName);
            sb.append(Integer.toString(i));

            // Every column except the last is varchar(255), and the last is sized to the
            // remainder. For example, fieldName "f" and 600 give "f0 varchar(255),f1
            // varchar(255),f2 varchar(90)".
            if (remaining >= 255) {
                sb.append(" varchar(255)");
                remaining -= 255;
            }
            else {
                sb.append(" varchar(");
                sb.append(Integer.toString(remaining));
                sb.append(')');
                remaining = 0;
            }

            if (qualifiers != null) {
                sb.append(' ');
                sb.append(qualifiers);
            }
        }

        return sb.toString();
    }

    /**
     * Extract a string from all columns in the result set.
     *
     * @param rs ResultSet containing the columns
     * @param firstColumn Number of the first column, other columns
     * in the ResultSet should follow sequentially
     *
     * @throws SQLException if the database reports an error
     */
    public String extractString(ResultSet rs, int firstColumn)
        throws SQLException
    {
        StringBuffer sb = new StringBuffer();

        // The columns must be consecutive in the result set, starting at firstColumn. They are
        // concatenated in order.
        int lastColumn = firstColumn + numColumns;

        for (int i=firstColumn; i<lastColumn; i++) {
            sb.append(rs.getString(i));
        }

        return sb.toString();
    }

    /**
     * Returns the maximum length this object supports
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Create a SQL snippet to select from the necessary columns
     *
     * @return The sql snippet.
     */
    public String selectList() {
        StringBuffer sb = new StringBuffer();

        for (int i=0; i<numColumns; i++) {
            if (i > 0)
                sb.append(',');
            sb.append(fieldName);
            sb.append(Integer.toString(i));
        }

        return sb.toString();
    }

    /**
     * Set the parameters in a prepared statement to store a string using the
     * appropriate number of columns
     *
     * @param stmt The PreparedStatement to set the parameters on
     * @param firstParameter The number of the first parameter
     * @param value The String to use for the parameter values
     */
    public void setParameters(PreparedStatement stmt,
                              int firstParameter,
                              String value) 
        throws SQLException
    {
        // Null is stored as a single space and reads back as spaces, not as null.
        if (value == null) value = " ";
        for (int i=0; i<numColumns; i++) {
            // Each column takes at most 255 characters. Characters beyond numColumns*255 are not
            // written.
            if (value.length() > 255) {
                stmt.setString(firstParameter + i, value.substring(0,255));
                value = value.substring(255);
            } else {
                stmt.setString(firstParameter + i, value);
                // Columns past the end of the value get " ", so with maxLength 600 the value "abc"
                // is read back as "abc" plus two trailing spaces.
                value = " ";
            }
        }
    }

    /**
     * Create a SQL snippet to update the necessary columns
     *
     * @return The sql snippet.
     */
    public String updateList() {
        StringBuffer sb = new StringBuffer();

        for (int i=0; i<numColumns; i++) {
            if (i > 0)
                sb.append(',');

            sb.append(fieldName);
            sb.append(Integer.toString(i));
            // The parameter markers follow column order, matching setParameters from its first
            // parameter onward.
            sb.append("=?");
        }

        return sb.toString();
    }

    /**
     * Create a SQL snippet to generate a series of parameter markers
     *
     * @return The sql snippet.
     */
    public String valuesList() {
        StringBuffer sb = new StringBuffer();

        for (int i=0; i<numColumns; i++) {
            if (i > 0)
                sb.append(',');

            sb.append('?');
        }

        return sb.toString();
    }

}

// End of File
