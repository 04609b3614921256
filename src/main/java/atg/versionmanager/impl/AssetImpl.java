package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.repository.RepositoryVirtualFileSystem;

/**
 * An item of a versioned repository under version control, named by its repository, item
 * descriptor and id.
 */
public class AssetImpl implements Asset {

  VersionManager mVersionManager;
  String mRepositoryName;
  String mItemDescriptorName;
  String mID;

  /**
   * Create the asset of the given item of a versioned repository.
   */
  public AssetImpl(VersionManager pVersionManager, String pRepositoryName, String pItemDescriptorName, String pID) {
    mVersionManager = pVersionManager;
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mID = pID;
  }

  /** Return the versioned repository that holds the asset. */
  public RepositoryVersionContainer getContainer() {
    return mVersionManager.getVersionedRepository(mRepositoryName);
  }

  /**
   * Return the versioned file system that the asset's repository backs with its item descriptor,
   * or null.
   */
  public RepositoryVirtualFileSystem getVirtualFileSystem() {
    RepositoryVersionContainer c = getContainer();
    if (!(c instanceof GenericService))
      return null;
    return mVersionManager.getVersionedVirtualFileSystem(
      mVersionManager.getVFSNameByItemDescriptor(((GenericService) c).getAbsoluteName(), mItemDescriptorName));
  }

  /** Return the name of the asset's item descriptor. */
  public String getItemDescriptorName() { return mItemDescriptorName; }

  /** Return the repository id of the asset. */
  public String getID() { return mID; }

  @Override
  public VersionManagerURI getURI() {
    return VersionManagerURI.getURI(mVersionManager.getName(), mRepositoryName, mItemDescriptorName, mID);
  }

  @Override
  public String getName() { return getURI().getURIString(); }

  @Override
  public VersionManager getVersionManager() { return mVersionManager; }

  @Override
  public String getDisplayName() { return mItemDescriptorName + ":" + mID; }

  /**
   * Return the version the line sees: its working version in a workspace that has it checked
   * out, else the version the line holds.
   */
  @Override
  public AssetVersion getAssetVersion(DevelopmentLine pLine) throws VersionException {
    try {
      RepositoryVersionContainer c = getContainer();
      if (c == null)
        return null;
      if (pLine instanceof Workspace) {
        RepositoryVersionItem w = c.getWorkingVersionItem(mID, mItemDescriptorName, (Workspace) pLine);
        if (w != null)
          return new WorkingVersionImpl(this, w, (Workspace) pLine);
      }
      RepositoryVersionItem item = c.getVersionItem(mID, mItemDescriptorName, pLine);
      return item == null ? null : new AssetVersionImpl(this, item);
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof AssetImpl && getURI().equals(((AssetImpl) pOther).getURI());
  }

  @Override
  public int hashCode() { return getURI().hashCode(); }

  @Override
  public String toString() { return getName(); }
}
