package atg.cortex;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The database types of a connection's database, by JDBC type code, as its metadata lists them.
 * When several database types share a JDBC type, the one named like the JDBC type is kept, else
 * the first listed (the closest match).
 */
public class TypeInfoMap {

  Map<Integer, TypeInfo> mTypes = new HashMap<>();
  String mDatabaseProductName;

  /**
   * Reads the type list of the connection's database.
   * @param pConnection an open connection
   * @exception SQLException if the metadata cannot be read
   */
  public TypeInfoMap(Connection pConnection) throws SQLException {
    mDatabaseProductName = pConnection.getMetaData().getDatabaseProductName();
    TypeInfo[] types = TypeInfo.getTypeInfoList(pConnection);
    for (int i = 0; i < types.length; i++) {
      Integer key = Integer.valueOf(types[i].getDATA_TYPE());
      if (!mTypes.containsKey(key) || jdbcName(key.intValue()).equalsIgnoreCase(types[i].getTYPE_NAME()))
        mTypes.put(key, types[i]);
    }
  }

  static String jdbcName(int pJDBCType) {
    try {
      return JDBCType.valueOf(pJDBCType).getName();
    }
    catch (IllegalArgumentException e) {
      return "";
    }
  }

  /**
   * @param pJDBCType a java.sql.Types code
   * @return the database type for it, or null if the database has none
   */
  public TypeInfo getTypeInfo(int pJDBCType) {
    return mTypes.get(Integer.valueOf(pJDBCType));
  }

  /** @return the database product name */
  public String getDatabaseProductName() {
    return mDatabaseProductName;
  }
}
