package atg.core.jdbc;

/**
 * Tells databases apart by the product name their JDBC driver reports
 * (DatabaseMetaData.getDatabaseProductName). A null name is no known database.
 */
public class JDBCUtils
{
  /** Not instantiated. */
  private JDBCUtils() {}

  static boolean has(String pName, String pPart) {
    return pName != null && pName.toLowerCase().contains(pPart);
  }

  /**
   * @param pDatabaseName the product name
   * @return true for Oracle
   */
  public static boolean isOracle(String pDatabaseName) {
    return has(pDatabaseName, "oracle");
  }

  /**
   * @param pDatabaseName the product name
   * @return true for Microsoft SQL Server
   */
  public static boolean isMssql(String pDatabaseName) {
    return has(pDatabaseName, "microsoft") || has(pDatabaseName, "sql server") &&
      !isSybase(pDatabaseName);
  }

  /**
   * @param pDatabaseName the product name
   * @return true for MySQL (and MariaDB)
   */
  public static boolean isMySQL(String pDatabaseName) {
    return has(pDatabaseName, "mysql") || has(pDatabaseName, "mariadb");
  }

  /**
   * @param pDatabaseName the product name
   * @return true for Sybase (Adaptive Server)
   */
  public static boolean isSybase(String pDatabaseName) {
    return has(pDatabaseName, "sybase") || has(pDatabaseName, "adaptive server");
  }

  /**
   * @param pDatabaseName the product name
   * @return true for DB2
   */
  public static boolean isDB2(String pDatabaseName) {
    return has(pDatabaseName, "db2");
  }

  /**
   * @param pDatabaseName the product name
   * @return true for Solid
   */
  public static boolean isSolid(String pDatabaseName) {
    return has(pDatabaseName, "solid");
  }
}
