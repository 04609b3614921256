package atg.adapter.gsa;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * <p>This interface is meant to provide the capability of specifying additional SQL statements to be used
 *    to manipulate additional tables or columns that have to be updated at same time when inserting an item in gsa repository.
 *    </p>
 *
 */
public interface TableSQLInsertExtension {
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/TableSQLInsertExtension.java#3 $$Change: 1174377 $";  

  /**
   * Two distinct negative int codes. Interface fields are implicitly public, static and final.
   */
  static final int SKIP_SQL = -1;

  static final int EXECUTE_SQL = -2;

  /**
   * May throw SQLException. Each method below takes the property descriptor that the insert
   * concerns.
   */
  public Map getOpposingValues(GSAPropertyDescriptor gsapropertydescriptor, Object obj)
      throws SQLException;

  public int addColumns(SQLInsert sqlinsert,
             GSAPropertyDescriptor gsapropertydescriptor);

  public int addParameters(GSAId gsaid, GSAPropertyDescriptor gsapropertydescriptor,
                    SQLInsert sqlinsert, Object obj, Map map)
      throws SQLException;

  public int execute(SQLInsert sqlinsert, Connection connection)
      throws SQLException;
}
