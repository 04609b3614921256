/*
 * Wraps one version of a repository item. The parent keeps the version's repository item and a URI
 * built from it, while this class keeps the version and answers the versioned-state queries.
 * getAsset and getDisplayName report the version, but the type, type display name and container
 * path still come from the item through the parent. The three state checks delegate to
 * WorkingVersion.
 */
package atg.service.asset;

import atg.repository.RepositoryException;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.exceptions.VersionException;

/**
 * This class wraps a versioned repository item or version repository item in
 * AssetInfo suitable for use in resolveAssetInfo and resolveReference.
 */

public class VersionedRepositoryAssetWrapper extends RepositoryAssetWrapper
  implements VersionedAssetWrapper
{

  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  // General Information

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/asset/VersionedRepositoryAssetWrapper.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  private AssetVersion mAssetVersion = null;

  //---------------------------------------------------------------------------
  // CONSTRUCTORS
  //---------------------------------------------------------------------------

  public VersionedRepositoryAssetWrapper( AssetVersion pAssetVersion )
    throws VersionException, RepositoryException, AssetResolverException
  {
    // The URI passed up is built by AssetUtils.createAssetURI from the item alone, with every
    // other argument null; getRawURI returns it unchanged.
    super(
      pAssetVersion.getRepositoryItem(),
      AssetUtils.createAssetURI( null, pAssetVersion.getRepositoryItem(), null, null, null, null, null ) );
    mAssetVersion = pAssetVersion;
  }

  //---------------------------------------------------------------------------
  // METHODS
  //---------------------------------------------------------------------------

  public String geturi() {
    try {
      // A deleted working version reports the version's own URI instead of the item-based one. If
      // the deleted check throws, the error is logged when the version manager logs errors, and
      // the item-based URI is used.
      if( isDeleted() )
        return mAssetVersion.getURI().getURIString();
    } catch( VersionException ve ) {
      if( AssetUtils.getVersionManager().isLoggingError() ) {
        AssetUtils.getVersionManager().logError( ve );
      }
    }
    return super.geturi();
  }

  public String getRawURI() {
    return super.geturi();
  }

  public Object getAsset()
  {
    return mAssetVersion;
  }

  public String getDisplayName()
  {
    return mAssetVersion.getDisplayName();
  }

  public Object getAssetVersion()
  {
    return mAssetVersion;
  }

  public boolean isAdded() throws VersionException {
    // Only a WorkingVersion carries added, deleted or up-to-date state; any other version answers
    // false here and in the two checks below.
    if( mAssetVersion instanceof WorkingVersion )
      return ( (WorkingVersion) mAssetVersion ).isAdded();
    else
      return false;
  }

  public boolean isDeleted() throws VersionException {
    if( mAssetVersion instanceof WorkingVersion )
      return ( (WorkingVersion) mAssetVersion ).isDeleted();
    else
      return false;
  }

  public boolean isUpToDate() {
    if( mAssetVersion instanceof WorkingVersion )
      return ( (WorkingVersion) mAssetVersion ).isUpToDate();
    else
      return false;
  }

}
