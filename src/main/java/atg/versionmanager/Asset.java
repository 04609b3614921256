package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

/**
 * An asset under version control: one versioned repository item or file, in all its versions.
 */
public interface Asset extends ManagedElement {

  /**
   * Return the version of this asset that is current in the given development line, or null.
   */
  public AssetVersion getAssetVersion(DevelopmentLine pLine) throws VersionException;
}
