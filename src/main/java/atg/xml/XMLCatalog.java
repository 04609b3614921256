package atg.xml;

import atg.nucleus.Nucleus;

import java.util.HashMap;
import java.util.Map;

/**
 * This component represents an XML Catalog, a set of mappings
 * between system ids and URI to resolve those system ids
 * to.
 *
 */

public class XMLCatalog {
  /**
   * The class version string
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/xml/XMLCatalog.java#3 $$Change: 1174377 $";

  final static String DEFAULT_XML_CATALOG = "/atg/xml/Catalog";
  static XMLCatalog sDefaultCatalog = null;

  // maps system ids to other file names
  public static String[][] sSystemIdMap = {
    { "BMTModelSpecification.xsd", "BMTModelSpecification.xsd" },
  };

  // accessors/mutators
  Map mCatalogEntries;
  public Map getCatalogEntries() { return mCatalogEntries; }
  public void setCatalogEntries(Map pCatalogEntries) { 
  	mCatalogEntries = pCatalogEntries;
  }

  boolean mDebug = true;
  public void setDebug (boolean pDebug) { mDebug = pDebug; }
  public boolean isDebug () { return mDebug; }

  /**
   * this method can be called to retrieve a standard instance
   * of this class, it looks for the existence of a globally set
   * component, if it doesn't find one, then it creates one.
   */
  public static XMLCatalog getDefaultInstance () {
    // A component at DEFAULT_XML_CATALOG in the global Nucleus takes precedence. The built-in
    // catalog is used only when there is no global Nucleus or nothing resolves there.
    Nucleus n = Nucleus.getGlobalNucleus();
    XMLCatalog xmlcatalog = null;
    if (n != null) {
      xmlcatalog =
        (XMLCatalog)n.resolveName(DEFAULT_XML_CATALOG);
    }
    if (xmlcatalog != null) {
      return(xmlcatalog);
    }
    // Built on first need and reused by later calls that find no component.
    if (sDefaultCatalog == null) {
      sDefaultCatalog = new XMLCatalog();
      HashMap entries = new HashMap();
      for (int i = 0; i < sSystemIdMap.length; i++) {
        // Rows with a null system id are skipped. If a system id appears twice, HashMap.put keeps
        // the later row.
        if (sSystemIdMap[i][0] != null) {
          entries.put (sSystemIdMap[i][0], sSystemIdMap[i][1]);
        }
      }
      sDefaultCatalog.setCatalogEntries (entries);
    }
    return(sDefaultCatalog);
  }
}
