package atg.adapter.gsa;

import java.sql.SQLException;

/**
 * <p>This interface is meant to provide the capability of specifying additional SQL statements to be used
 *    to manipulate additional tables or columns that have to be updated at same time when updating an item in gsa repository.
 *    </p>
 *
 */
public interface TableSQLUpdateExtension
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/TableSQLUpdateExtension.java#3 $$Change: 1174377 $";

  /**
   * The same two negative codes as the insert extension, declared separately on this interface.
   */
  static final int SKIP_SQL = -1;

  static final int EXECUTE_SQL = -2;

  /**
   * addParameters may throw SQLException, while addColumns declares no checked exception.
   */
  public int addColumns(SQLUpdate sqlupdate, GSAPropertyDescriptor gsapropertydescriptor);

  public int addParameters(GSAId gsaid, GSAPropertyDescriptor gsapropertydescriptor, SQLUpdate sqlupdate, Object obj)
    throws SQLException;
}
