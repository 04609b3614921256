/*
 * Map roster admin table whose inner keys are strings, where each column header can be the full
 * key or only its last path segment.
 */
package atg.service.roster;

import atg.nucleus.Nucleus;

import java.util.Map;

public class ServiceMapRosterAdminServlet<VM, S extends Roster<Map<String, VM>>> extends MapRosterAdminServlet<Map<String, VM>, S, String, String, VM> {
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/roster/ServiceMapRosterAdminServlet.java#1 $";

  boolean mUseAbsolutePaths;

  public ServiceMapRosterAdminServlet(S pService, Nucleus pNucleus, boolean pUseAbsolutePaths) {
    super(pService, pNucleus);
    mUseAbsolutePaths = pUseAbsolutePaths;
  }

  @Override
  protected ColumnDefinition createColumnDefinitionForKey(String pKey) {
    String strName = pKey;
    // Without absolute paths, the key "/a/b/c" gets the header "c", while a key with no slash
    // keeps its full text; the lookup still uses the full key.
    if (!mUseAbsolutePaths) {
      int idxSlash = pKey.lastIndexOf("/");
      if (idxSlash != -1) {
        strName = pKey.substring(idxSlash + 1);
      }
    }
    return new InnerMapKeyColumnDefinition(strName, pKey);
  }
}
