package atg.versionmanager;

/**
 * this interface is used to translate table names
 * 
 */
public interface TableNameTranslator {

  /**
   * A context may have no translator for a variant, in which case getTableNameTranslator returns
   * null.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/TableNameTranslator.java#3 $" +
  "$Change: 1174377 $";

  /**
   * translates the table name for use in the database.
   */
  public String translateTableName(String pTableName);
}
