/*
 * Exposes an import's id, a way to cancel it, and its current status.
 */
package atg.adapter.gsa.sqlimport;

/** Controls the state of an import. */
public interface ImportController {
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportController.java#3 $$Change: 1174377 $";

  public String getImportID();
  public void cancel();
  public ImportStatus getImportStatus();
}
