/*
 * Declares what a workspace offers: reading its working versions, checking assets out, reverting,
 * resolving, checking in, locking, and reporting whether it is up to date. A workspace is a
 * DevelopmentLine, so it can be pushed as the thread's current line through WorkingContext. When
 * AssetImpl.getAssetVersion is given a workspace, it first looks for that workspace's working
 * version item of the asset. Only if there is none does it fall back to the version the line
 * holds.
 */
package atg.versionmanager;

import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.RepositoryException;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A workspace: a development line where assets are checked out, changed and checked in
 * together onto its parent branch.
 */
public interface Workspace extends DevelopmentLine {
  public VersionManagerURI getURI();

  public String getName();

  public VersionManager getVersionManager();

  public String getDisplayName();

  public Set getWorkingVersions();

  public Set getWorkingVersions(Collection pReps, Collection pVFSReps);

  public List<WorkingVersion> getFilteredWorkingVersions(int pFilterCode);

  public List<WorkingVersion> getWorkingVersions(int pSortCode);

  public WorkingVersion getWorkingVersion(Asset asset);

  public WorkingVersion getWorkingVersion(AssetVersion asset);

  public WorkingVersion getWorkingVersion(VersionManagerURI assetURI);

  /**
   * The three checkOut overloads take the asset, one of its versions or its URI, and each returns
   * a WorkingVersion. Repository failures surface as RepositoryException and versioning failures
   * as VersionException.
   */
  public WorkingVersion checkOut(Asset asset) throws RepositoryException, VersionException;

  public WorkingVersion checkOut(AssetVersion version) throws RepositoryException, VersionException;

  public WorkingVersion checkOut(VersionManagerURI uri) throws RepositoryException, VersionException;

  public void revertAll() throws VersionException;

  public void revert(Collection pWorkingVersions) throws VersionException;

  public void resetParentVersionForAll() throws VersionException;

  public int resolveAllNonConflicting() throws VersionException;

  public void checkInAll(String username, String comment) throws VersionException;

  public void delete() throws VersionException;

  public boolean isCheckedIn();

  public String getComment();

  public void setComment(String comment);

  public String getUser();

  public long getCheckInTime();

  public Set getAssetsChanged() throws VersionException;

  public Set getAssetsChanged(int whichOnes) throws VersionException;

  /**
   * The checker is the same VersionContainerIncludeChecker type that DevelopmentLineImpl uses to
   * choose which versioned repositories to scan.
   */
  public Set getAssetsChanged( VersionContainerIncludeChecker containerIncludeChecker) throws VersionException;

  public Set getPreloadedAssetsChanged(int whichOnes, boolean filterDeleted, boolean preloadItems) throws VersionException;

  public void revert(WorkingVersion version) throws VersionException;

  public boolean lockAllAssets() throws VersionException;

  public void unlockAllAssets() throws VersionException;

  public boolean isLocked() throws VersionException;

  public boolean isEditable();

  public void setEditable(boolean pEditable) throws VersionException;

  public void setEditable(boolean pEditable, boolean pNewTransaction) throws VersionException;

  /**
   * Unlike WorkingVersion.isUpToDate, the workspace-wide check declares VersionException.
   */
  public boolean isUpToDate() throws VersionException;

  public int getCountOfOutOfDateVersions() throws VersionException;

  public Set getOutOfDateVersions() throws VersionException;

  public Collection findWorkingReferencesToAsset(AssetVersion assetVersion) throws VersionException;

  public void addNewAsset(int type, RepositoryWorkingVersionItem item, String repositoryName, String itemDescriptor, Integer version) throws VersionException;

  public boolean isCheckedOut(Asset pAsset) throws VersionException;

  public boolean isCheckedOut(Asset pAsset, boolean pCheckCache) throws VersionException;

  public boolean isCheckedOut(VersionManagerURI pURI) throws VersionException;

  public boolean isCheckedOut(VersionManagerURI pURI, boolean pCheckCache) throws VersionException;

}
