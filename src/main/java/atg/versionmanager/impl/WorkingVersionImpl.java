package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * A version of an asset checked out into a workspace.
 */
public class WorkingVersionImpl extends AssetVersionImpl implements atg.versionmanager.WorkingVersion {

  Workspace mWorkspace;

  /**
   * Create the working version that the working version item holds in the workspace.
   */
  public WorkingVersionImpl(AssetImpl pAsset, RepositoryVersionItem pItem, Workspace pWorkspace) {
    super(pAsset, pItem);
    mWorkspace = pWorkspace;
  }

  /** Return the workspace this version is checked out in. */
  public Workspace getWorkspace() { return mWorkspace; }

  @Override
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mItem.getItemDescriptor();
  }

  /** A version with no predecessor adds its asset. */
  @Override
  public boolean isAdded() throws VersionException {
    try {
      return mItem.getPredecessorVersion() == null;
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  /** True when the predecessor is still the version the workspace's branch holds. */
  @Override
  public boolean isUpToDate() {
    try {
      Integer pred = mItem.getPredecessorVersion();
      if (pred == null)
        return true;
      RepositoryVersionItem head = mAsset.getContainer()
        .getVersionItem(mAsset.getID(), mAsset.getItemDescriptorName(), mWorkspace.getParentBranch());
      return head == null || pred.equals(head.getVersion());
    }
    catch (RepositoryException | VersionException e) {
      return false;
    }
  }

  @Override
  public boolean isDeleted() throws VersionException {
    try {
      return mItem.isDeleted();
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }
}
