package atg.core.jdbc;

import atg.repository.RepositoryItem;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

/**
 * This class is used to extract values from a ResultSet.
 * <p>
 *
 * It extracts a column of information from a ResultSet based on the Java 
 * class type of the information.  This is used to determine the Java class of
 * the data in a SQL column when the SQL column is of a type that maps to 
 * multiple Java classes.
 */
public class ResultSetGetter {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

    /**
     * Constructor.  
     */
    public ResultSetGetter() {}

    /**
     * Only the shared instance at the bottom of the class passes true. Each inner getter is itself
     * a ResultSetGetter built through the no-arg constructor, so it gets no map and no solid
     * getters of its own. That is also why building them here does not recurse.
     */
    public ResultSetGetter(boolean pCreateGettersMap) {
        if (pCreateGettersMap) {
            mGetters = createGetters();
        }
        // The solid date getters are created whether or not the map is built.
        mSolidDateGetter = new SolidDateGetter();
        mSolidTimestampDateGetter = new SolidTimestampDateGetter();
    }

    /**
     * Obtains an object from a resultset.
     * Attempts to obtain the indicated object from the ResultSet using
     * a <code>type</code> appropriate method.  This differs from the obtaining
     * a simple Object from a ResultSet in that it can detect the actual database
     * type and obtain values as sub types.
     *
     * @param pResultSet The resultset containing the values.
     * @param pColumnIndex The (1 based) column number.
     * @return The object obtained.
     * @exception SQLException if a database access error occurs
     */
    public Object getObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
        // Subclasses override doGetObject only, so every getter's failures pass through the
        // message wrapping below.
        try {
            return doGetObject(pResultSet, pColumnIndex);
        } catch (SQLException e) {
            // This is not a pleasant thing to do, but rather than creating a type
            // specific set of exceptions, since there is no better way to detect and
            // provide error messages in JDBC, we will wrap up the return exception.
            if (pResultSet.getMetaData() == null) {
                // Without metadata no better message can be built, so the driver's exception is
                // rethrown unchanged.
                throw e;
            }
            // For example, with a three-column result and index 4 the error names the index rather
            // than a column that does not exist.
            if (pResultSet.getMetaData().getColumnCount() < pColumnIndex) {
                throw new SQLException(Resources.getResource("ERR_COLUMN_OUT_OF_RANGE",
                                                             Integer.valueOf(pColumnIndex)), e);
            }
            // The message carries the column name and its java.sql.Types code. The driver's
            // exception is kept as the cause.
            throw new SQLException(Resources.getResource("ERR_FAILED_GETTING_COLUMN",
                                                         pResultSet.getMetaData().getColumnName(pColumnIndex),
                                                         Integer.valueOf(pResultSet.getMetaData().getColumnType(pColumnIndex))),
                                   e);
        }
    }

    /**
     * This method actually does the work of retrieving the column value.
     * <p>
     *
     * Implementers of getter objects should implement this method to extract 
     * the appropriate type of data from the ResultSet.
     *
     * @param pResultSet The resultset containing the values.
     * @param pColumnIndex The (1 based) column number.
     * @return The object obtained.
     * @exception SQLException if a database access error occurs
     */
    public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
        // The base getter leaves the type choice to the driver's default mapping. It is also the
        // fallback for classes with no entry in the map.
        return pResultSet.getObject(pColumnIndex);
    }

    /**
     * Generates a mapping that returns the correct
     * ResultSetGetter for any given class.
     *
     * @return The map.
     */
    Map createGetters() {
        // Wrapper and primitive classes are both keys, so a lookup by either finds an equivalent
        // getter.
        Map m = new HashMap(46);
        // One StringGetter instance is shared by the String and RepositoryItem entries, so
        // RepositoryItem columns are read with getString.
        StringGetter sg = (new StringGetter());
        m.put(String.class, sg);
        m.put(Boolean.class, new BooleanGetter());
        m.put(Boolean.TYPE, new BooleanGetter());
        m.put(Byte.class, new ByteGetter());
        m.put(Byte.TYPE, new ByteGetter());
        m.put(Short.class, new ShortGetter());
        m.put(Short.TYPE, new ShortGetter());
        m.put(Integer.class, new IntGetter());
        m.put(Integer.TYPE, new IntGetter());
        m.put(Long.class, new LongGetter());
        m.put(Long.TYPE, new LongGetter());
        m.put(Float.class, new FloatGetter());
        m.put(Float.TYPE, new FloatGetter());
        m.put(Double.class, new DoubleGetter());
        m.put(Double.TYPE, new DoubleGetter());
        // The key is the byte[] class.
        m.put((new byte [0]).getClass(), new BytesGetter());
        m.put(Date.class, new DateGetter());
        // A java.util.Date request is answered with a java.sql.Date, which is a subclass and
        // therefore assignable.
        m.put(java.util.Date.class, new DateGetter());
        m.put(Time.class, new TimeGetter());
        m.put(Timestamp.class, new TimestampGetter());
        // Blob and Clob columns are read fully into a byte[] and a String, not returned as Blob or
        // Clob objects.
        m.put(Blob.class, new BlobGetter());
        m.put(Clob.class, new ClobGetter());
        m.put(RepositoryItem.class, sg);
        return m;
    }

    /**
     * Return the ResultSetGetter for the class.
     *
     * @param pType The type for which the getter should be retrieved.
     * @return The ResultSetGetter for the given type.
     */
    public static ResultSetGetter getGetter(Class pType) {
        // The lookup matches the exact class only. A subclass or an implementing class of a mapped
        // type gets the default getObject behaviour.
        ResultSetGetter ret = (ResultSetGetter) sGetter.mGetters.get(pType);
        if (ret == null)
            ret = sGetter;
        return ret;
    }

    /**
     * Return getter for Date object with enhanced exception handling
     */
    public static ResultSetGetter getSolidDateGetter() {
        // Both solid getters are single instances owned by the shared getter.
        return sGetter.mSolidDateGetter;
    }
    
    /**
     * Return getter for Date object that reads the value as a Timestamp
     */
    public static ResultSetGetter getSolidTimestampDateGetter() {
        return sGetter.mSolidTimestampDateGetter;
    }
    
    //-----------------------------------
    // member variables
    //-----------------------------------
    Map mGetters; 
    ResultSetGetter mSolidDateGetter;
    ResultSetGetter mSolidTimestampDateGetter;

    //-----------------------------------
    // Inner Class for handling Strings
    //-----------------------------------
    class StringGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public StringGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            return pResultSet.getString(pColumnIndex);
        }
    }

    class BooleanGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public BooleanGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            // For SQL NULL, getBoolean returns false and the numeric getters return 0. wasNull
            // must therefore be checked right after the get and before any other read on the
            // result set.
            boolean ret = pResultSet.getBoolean(pColumnIndex);
            if (pResultSet.wasNull())
                return null;
            if (ret)
                return Boolean.TRUE;
            else
                return Boolean.FALSE;
        }
    }

    class ByteGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public ByteGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            byte ret = pResultSet.getByte(pColumnIndex);
            return (pResultSet.wasNull()) ? null : new Byte(ret);
        }
    }

    class ShortGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public ShortGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            short ret = pResultSet.getShort(pColumnIndex);
            return (pResultSet.wasNull()) ? null : new Short(ret);
        }
    }

    class IntGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public IntGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            int ret = pResultSet.getInt(pColumnIndex);
            return (pResultSet.wasNull()) ? null : new Integer(ret);
        }
    }

    class LongGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public LongGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            long ret = pResultSet.getLong(pColumnIndex);
            return (pResultSet.wasNull()) ? null : new Long(ret);
        }
    }

    class FloatGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public FloatGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            float ret = pResultSet.getFloat(pColumnIndex);
            return (pResultSet.wasNull()) ? null : new Float(ret);
        }
    }

    class DoubleGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public DoubleGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            double ret = pResultSet.getDouble(pColumnIndex);
            return (pResultSet.wasNull()) ? null : new Double(ret);
        }
    }

    class BytesGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public BytesGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            return pResultSet.getBytes(pColumnIndex);
        }
    }

    class DateGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public DateGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            return pResultSet.getDate(pColumnIndex);
        }
    }
    
    /**
     * Date getter that uses TimeStamps to retrieve data.
     */
    class SolidTimestampDateGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public SolidTimestampDateGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            // A SQL NULL timestamp gives null. The millisecond value is copied as is, so any time
            // of day it holds stays in the returned Date.
            Timestamp result = pResultSet.getTimestamp(pColumnIndex);
            Date returnDate = null;
            if (result != null)
                returnDate = new Date(result.getTime());
            return returnDate;
        }
    }

    /*
     * Date getter class that uses getDate and, if that fails, parses the value read with getString.
     */
    class SolidDateGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public SolidDateGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            SQLException sqlEx;
            boolean isRethrowException;
            try {
                // When getDate succeeds, its result, including null, is returned without trying
                // the string fallbacks.
                return pResultSet.getDate(pColumnIndex);
            } catch (SQLException x) {
                sqlEx = x;
            }
            // This is only reached after getDate threw. The same column is then read again as
            // text.
            String result = pResultSet.getString(pColumnIndex);
            Date returnDate = null;
            // A NULL column read as a string yields a null date, not an error.
            if (result != null) {
                try {
                    // Date.valueOf accepts only the yyyy-[m]m-[d]d form.
                    returnDate = Date.valueOf(result);
                } catch (IllegalArgumentException ex) {
                    isRethrowException = true;
                    try {
                        String[] subStrings = result.split("-");
                        // At least three dash-separated parts are needed, and any extra parts are
                        // ignored. Fewer than three leaves the rethrow flag set.
                        if (subStrings != null && subStrings.length > 2) {
                            returnDate = new Date((new Integer(subStrings[0])).intValue() - 1900, (new Integer(subStrings[1])).intValue() - 1, (new Integer(subStrings[2])).intValue());
                            isRethrowException = false;
                        }
                    } catch (Exception ee) {
                        // A part that is not an integer, such as "Jan" in "2020-Jan-05", ends up
                        // here.
                        isRethrowException = true;
                    }
                    // The caller sees the original getDate exception, not the parse failure, and
                    // getObject then wraps it.
                    if (isRethrowException)
                        throw sqlEx;
                }
            }
            return returnDate;
        }
    }

    class TimeGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public TimeGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            return pResultSet.getTime(pColumnIndex);
        }
    }

    class TimestampGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public TimestampGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            return pResultSet.getTimestamp(pColumnIndex);
        }
    }

    class BlobGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public BlobGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            Blob b = pResultSet.getBlob(pColumnIndex);
            // Blob and Clob positions are 1-based, so the whole value is read from position 1 for
            // its full length.
            return (pResultSet.wasNull()) ? null : b.getBytes(1, (int)b.length());
        }
    }

    class ClobGetter extends ResultSetGetter {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jdbc/ResultSetGetter.java#3 $$Change: 1174377 $";

        public ClobGetter() {}

        public Object doGetObject(ResultSet pResultSet, int pColumnIndex) throws SQLException {
            Clob c = pResultSet.getClob(pColumnIndex);
            return (pResultSet.wasNull()) ? null : c.getSubString(1, (int)c.length());
        }
    }

    /**
     * The shared instance that owns the type map and the solid getters used by the static
     * accessors.
     */
    static ResultSetGetter sGetter = new ResultSetGetter(true);
}

// End of File
