package atg.adapter.gsa.sqlimport;

/** This is an interface for threads that can individually
 *  commit the data to the repository/database.
 * 
 *
 */
public interface IndependentImportUnit {
  /**
   * Units are placed on the operation queue by the parser once an item's end tag is read, and each
   * one commits its own data.
   */
  final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/IndependentImportUnit.java#3 $$Change: 1174377 $";

  /**
   * This class dictates that all IndependentUnit classes provide a method to commit the data 
   * to the database.  The implementation should not perform any xml parsing in the 
   * execute method. 
   * @return  Returns the number of items committed to the database.
   * @throws ImportException
   */
  public int execute()
    throws ImportException;
}
