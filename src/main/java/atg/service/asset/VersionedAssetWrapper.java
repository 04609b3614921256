/*
 * Extends the asset wrapper contract with access to an asset version and to its added, deleted and
 * up-to-date state, the first two of which may throw VersionException.
 */
package atg.service.asset;

import atg.versionmanager.exceptions.VersionException;

public interface VersionedAssetWrapper extends AssetWrapper {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/asset/VersionedAssetWrapper.java#3 $$Change: 1174377 $";

  public Object getAssetVersion();
  public boolean isAdded() throws VersionException;
  public boolean isDeleted() throws VersionException;
  public boolean isUpToDate();

}
