/*
 * Pairs one RepositoryVersionItem with the AssetImpl it belongs to and derives everything else
 * from the two. The URI adds the item's version number to the asset's repository, item descriptor
 * and id. Equality and hashing compare those URIs. DevelopmentLineImpl.versions builds one of
 * these for each item a line sees. AssetImpl.getAssetVersion builds one when the line has no
 * working version of the asset.
 */
package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.VirtualFile;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

/**
 * One version of an asset, held by a version item of a versioned repository.
 */
public class AssetVersionImpl implements AssetVersion {

  AssetImpl mAsset;
  RepositoryVersionItem mItem;

  /**
   * Create the version of the asset that the version item holds.
   */
  public AssetVersionImpl(AssetImpl pAsset, RepositoryVersionItem pItem) {
    mAsset = pAsset;
    mItem = pItem;
  }

  /** Return the asset this is a version of. */
  public AssetImpl getAsset() { return mAsset; }

  /** Return the version number, or null for a version not yet numbered. */
  public Integer getVersion() {
    // A RepositoryException while reading the number is swallowed and null is returned. getURI and
    // getDisplayName therefore still work, and the display name then reads descriptor:id#null.
    try {
      return mItem.getVersion();
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  @Override
  public VersionManagerURI getURI() {
    Integer v = getVersion();
    return VersionManagerURI.getURI(mAsset.getVersionManager().getName(), mAsset.mRepositoryName,
                                    mAsset.getItemDescriptorName(), mAsset.getID(), v);
  }

  @Override
  public String getName() { return getURI().getURIString(); }

  @Override
  public VersionManager getVersionManager() { return mAsset.getVersionManager(); }

  @Override
  public String getDisplayName() {
    return mAsset.getDisplayName() + "#" + getVersion();
  }

  @Override
  public RepositoryItem getRepositoryItem() throws VersionException {
    return mItem;
  }

  @Override
  public VirtualFile getVirtualFile() throws VersionException {
    // Only content items map to a file. The item's path is converted into a path of the file
    // system the asset's repository backs. If the asset finds no such file system, the result is
    // also null.
    if (!(mItem instanceof ContentRepositoryItem))
      return null;
    RepositoryVirtualFileSystem vfs = mAsset.getVirtualFileSystem();
    if (vfs == null)
      return null;
    ContentRepositoryItem item = (ContentRepositoryItem) mItem;
    return new RepositoryVirtualFile(item, vfs, vfs.pathToVirtualPath(item.getItemPath()));
  }

  @Override
  public boolean equals(Object pOther) {
    // Two wrappers of the same asset and version number are equal even when they hold different
    // item objects.
    return pOther instanceof AssetVersionImpl && getURI().equals(((AssetVersionImpl) pOther).getURI());
  }

  @Override
  public int hashCode() { return getURI().hashCode(); }

  @Override
  public String toString() { return getName(); }
}
