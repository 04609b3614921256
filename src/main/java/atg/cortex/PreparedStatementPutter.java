/*
 * Binds Java values to PreparedStatement parameters by calling the setter that matches the value's
 * runtime class instead of the generic setObject. createPutters builds a table that maps class
 * objects to small Putter objects, and each Putter casts the value and calls one typed setter.
 * putterSetObject deals with null first, then looks up the value's exact class and falls back to
 * setObject when the class has no entry. The static setObject hands every call to one shared
 * instance.
 */
package atg.cortex;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Used to put java objects into prepared statement slots in an
 * object-relational way.
 *
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $
 */
public class PreparedStatementPutter {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


  /**
   * Each implementation casts pValue to a single class, so it must be called only with a value of
   * that class; any other value raises ClassCastException.
   */
  interface Putter {
    String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException;
  }




  /**
   * The putters are inner classes, not static nested ones, so each instance belongs to the
   * PreparedStatementPutter that created it.
   */
  class StringPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setString(pParamIndex, (String) pValue);
    }
  }




  class BooleanPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      // Unboxes before the call, so the driver gets a primitive boolean, not a Boolean object.
      pStatement.setBoolean(pParamIndex, 
                            ((Boolean)pValue).booleanValue());
    }
  }




  class BytePutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";

    
    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setByte(pParamIndex, 
                         ((Byte)pValue).byteValue());
    }
  }




  class ShortPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";
    
    
    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setShort(pParamIndex, 
                          ((Short)pValue).shortValue());
    }
  }




  class IntPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setInt(pParamIndex, 
                        ((Integer)pValue).intValue());
    }
  }




  class LongPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setLong(pParamIndex, 
                         ((Long)pValue).longValue());
    }
  }




  class FloatPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setFloat(pParamIndex, 
                          ((Float)pValue).floatValue());
    }
  }




  class DoublePutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setDouble(pParamIndex, 
                           ((Double)pValue).doubleValue());
    }
  }




  class BytesPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      // Hands the array itself to the driver, with no copy made here.
      pStatement.setBytes(pParamIndex, (byte[])pValue);
    }
  }




  class DatePutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      // Only java.sql.Date values reach this putter, because the table is keyed on exact class.
      pStatement.setDate(pParamIndex, (Date)pValue);
    }
  }




  class TimePutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setTime(pParamIndex, (Time)pValue);
    }
  }




  class TimestampPutter implements Putter {
    public final static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/cortex/PreparedStatementPutter.java#3 $$Change: 1174377 $";


    public void putObject (PreparedStatement pStatement,
                           int pParamIndex,
                           Object pValue)
      throws SQLException {
      pStatement.setTimestamp(pParamIndex, (Timestamp)pValue);
    }
  }




  /**
   * Runs createPutters in every constructor call, so each PreparedStatementPutter builds its own
   * table.
   */
  Dictionary mPutters = createPutters();


  
  /**
   * Package-private; outside callers go through the static setObject and its shared instance.
   */
  PreparedStatementPutter() {
  }



  Dictionary createPutters() {
    Dictionary d = new Hashtable();
    
    // The primitive kinds
    d.put(String.class, new StringPutter());
    d.put(Boolean.class, new BooleanPutter());
    // Each wrapper type is entered twice, under its wrapper class and under its primitive TYPE,
    // and both keys map to the same kind of putter.
    d.put(Boolean.TYPE, new BooleanPutter());
    d.put(Byte.class, new BytePutter());
    d.put(Byte.TYPE, new BytePutter());
    d.put(Short.class, new ShortPutter());
    d.put(Short.TYPE, new ShortPutter());
    d.put(Integer.class, new IntPutter());
    d.put(Integer.TYPE, new IntPutter());
    d.put(Long.class, new LongPutter());
    d.put(Long.TYPE, new LongPutter());
    d.put(Float.class, new FloatPutter());
    d.put(Float.TYPE, new FloatPutter());
    d.put(Double.class, new DoublePutter());
    d.put(Double.TYPE, new DoublePutter());
    // new byte[0].getClass() is the byte[] class object, so this key matches any byte array.
    d.put(new byte[0].getClass(), new BytesPutter());
    
    // java.sql putters
    d.put(java.sql.Date.class, new DatePutter());
    d.put(java.sql.Time.class, new TimePutter());
    d.put(java.sql.Timestamp.class, new TimestampPutter());
    
    return d;
  }




  
  void putterSetObject (PreparedStatement pStatement,
                        int pParamIndex,
                        Object pValue,
                        boolean pJDBCTypeKnown,
                        int pJDBCType) 
    throws SQLException {


    // We special case nulls up front, because it's too bleeping hard
    // to special case all the above cases.
    if (pValue == null) {
      // With a known type, a null bound to a VARCHAR column becomes setNull(i, Types.VARCHAR),
      // which names the SQL type; without one, the driver receives setObject(i, null) and has to
      // choose the type on its own.
      if (pJDBCTypeKnown) {
        pStatement.setNull(pParamIndex, pJDBCType);
      } else {
        pStatement.setObject(pParamIndex, pValue);
      }
    } else {
      // The lookup uses the value's exact class: an Integer 5 finds IntPutter and becomes
      // setInt(i, 5), while a BigDecimal finds nothing and takes the setObject branch.
      Putter p = (Putter) mPutters.get(pValue.getClass());
      if (p == null) {
        pStatement.setObject(pParamIndex, pValue);
      } else {
        p.putObject(pStatement, pParamIndex, pValue);
      }
    }
  }




  /**
   * Shared by every caller of the static setObject; after construction its table is only read.
   */
  static PreparedStatementPutter sPutter = new PreparedStatementPutter();

  
  
  /**
   * The equivalent of PreparedStatement.setObject(), except it's
   * type-specific.  If the value is an instance of a specific
   * kind of object then you'll get a more specific set call on the
   * prepared statement instead of setObject.
   *
   * @see java.sql.PreparedStatement#setObject
   */
  static void setObject (PreparedStatement pStatement,
                         int pParamIndex,
                         Object pValue,
                         boolean pJDBCTypeKnown,
                         int pJDBCType) 
    throws SQLException {
    // pJDBCType is used only when pValue is null and pJDBCTypeKnown is true, as ColumnProperty's
    // isJDBCTypeKnown and getJDBCType supply.
    sPutter.putterSetObject(pStatement, 
                            pParamIndex, 
                            pValue,
                            pJDBCTypeKnown,
                            pJDBCType);
  }
};
