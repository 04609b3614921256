package atg.versionmanager;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.exceptions.VersionException;

/**
 * A version of an asset checked out into a workspace, editable until it is checked in or
 * reverted.
 */
public interface WorkingVersion extends AssetVersion {

  /**
   * Return the item descriptor of the item that holds this version.
   */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  /**
   * Return true when this version adds a new asset, one with no checked-in version yet.
   */
  public boolean isAdded() throws VersionException;

  /**
   * Return true when the version this one was checked out from is still the head of the
   * workspace's branch.
   */
  public boolean isUpToDate();

  /**
   * Return true when this version deletes its asset: checking it in removes the asset from the
   * workspace's branch.
   */
  public boolean isDeleted() throws VersionException;
}
