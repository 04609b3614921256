package atg.adapter.gsa.sqlimport;

import java.util.EventListener;

/**
 * Listener that is notified when an import starts and when it ends.
 */
public interface ImportListener extends EventListener {

  /**
   * Version identifier of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportListener.java#3 $$Change: 1174377 $";

  /**
   * Invoked when import started
   * @param pManifest The manifest for the import.
   */
  public void importStarted(ImportManifest pManifest);

  /**
   * Invoked when import ends
   * @param pManifest The manifest for the import.
   */
  public void importEnded(ImportManifest pManifest);

}
