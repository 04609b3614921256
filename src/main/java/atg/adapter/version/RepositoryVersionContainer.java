package atg.adapter.version;

import atg.repository.RepositoryException;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.ReplicationPhase;
import atg.versionmanager.ReplicationStatus;
import atg.versionmanager.Snapshot;
import atg.versionmanager.Workspace;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A container of versioned repository assets, driven by the version manager.
 */
public interface RepositoryVersionContainer {

  /**
   * Return the version of the asset current in the given line.
   */
  public RepositoryVersionItem getVersionItem(String pVHID, String pType, DevelopmentLine pLine) throws RepositoryException;

  /**
   * Return the given numbered version of the asset.
   */
  public RepositoryVersionItem getVersionItem(String pVHID, String pType, int pVersionNumber) throws RepositoryException;

  /**
   * Return the version of the asset checked out into the workspace, or null.
   */
  public RepositoryWorkingVersionItem getWorkingVersionItem(String pVHID, String pType, Workspace pWorkspace) throws RepositoryException;

  /**
   * Check the asset out into the workspace from the workspace's branch.
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType, Workspace pWorkspace) throws RepositoryException;

  /**
   * Check the given version out into the workspace.
   */
  public RepositoryWorkingVersionItem checkOut(RepositoryVersionItem pVersionItem, Workspace pWorkspace) throws RepositoryException;

  /**
   * Check the given numbered version out into the workspace.
   */
  public RepositoryWorkingVersionItem checkOut(String pVHID, String pType, int pVersionNumber, Workspace pWorkspace) throws RepositoryException;

  /**
   * Return true when the asset is checked out into the workspace.
   */
  public boolean isCheckedOut(String pVHID, String pType, Workspace pWorkspace, boolean pCheckCache) throws RepositoryException;

  /**
   * Check in every version checked out into the workspace.
   */
  public void checkIn(Workspace pWorkspace) throws RepositoryException;

  /**
   * Check in every version checked out into the workspace, given their count.
   */
  public void checkIn(Workspace pWorkspace, int pWorkspaceAllAssetVersionsCount) throws RepositoryException;

  /**
   * Run what must happen before the workspace's check-in.
   */
  public void performPreCheckinActions(Workspace pWorkspace) throws RepositoryException;

  /**
   * Run what must happen after the workspace's check-in.
   */
  public void performPostCheckinActions(Workspace pWorkspace) throws RepositoryException;

  /**
   * Bring the checked-out version up to date with the head of the branch.
   */
  public RepositoryWorkingVersionItem resolve(String pVHID, String pType, Workspace pWorkspace) throws RepositoryException;

  /**
   * Return the checked-out versions whose branch head moved on.
   */
  public Iterator getOutOfDateVersionItems(Workspace pWorkspace) throws RepositoryException;

  /**
   * Return the count of the checked-out versions whose branch head moved on.
   */
  public int getCountOfOutOfDateVersionItems(Workspace pWorkspace) throws RepositoryException;

  /**
   * Drop the asset's checked-out version from the workspace.
   */
  public boolean revert(Workspace pWorkspace, String pVHID, String pType) throws RepositoryException;

  /**
   * Undo in the target workspace what the source workspace checked in.
   */
  public void revertToWorkspace(Workspace pSourceWorkspace, Workspace pTargetWorkspace) throws RepositoryException;

  /**
   * Record the state of the branch under the snapshot.
   */
  public void createSnapshot(Snapshot pSnapshot, Branch pBranch) throws RepositoryException;

  /**
   * Start the branch from the head of its parent.
   */
  public void createBranch(Branch pBranch, Branch pParent) throws RepositoryException;

  /**
   * Return the items added, changed and deleted between two snapshots.
   */
  public Collection[] getSnapshotDiff(Snapshot pFromSnapshot, Snapshot pToSnapshot) throws RepositoryException;

  /**
   * Return all versions of the asset, oldest first.
   */
  public List getVersionHistory(String pVHID, String pType) throws RepositoryException;

  /**
   * Remove the snapshot.
   */
  public void removeSnapshot(Snapshot pSnapshot) throws RepositoryException;

  /**
   * Remove the branch, or with a dry run only count what would go.
   */
  public Map removeBranch(Branch pBranch, boolean pDryRun) throws RepositoryException;

  /**
   * Return the versions checked out into the workspace.
   */
  public Iterator getWorkingVersions(Workspace pWorkspace) throws RepositoryException;

  /**
   * Return the versions checked out into the workspace that pass the filter.
   */
  public List getWorkingVersions(Workspace pWorkspace, int pFilterOption) throws RepositoryException;

  /**
   * Return the count of the versions current in the line.
   */
  public int getVersionItemCountInLine(DevelopmentLine pLine, boolean pFilterDeleted) throws RepositoryException;

  /**
   * Return the versions current in the line.
   */
  public Iterator getVersionItemsInLine(DevelopmentLine pLine) throws RepositoryException;

  /**
   * Return the versions current in the line, optionally without deleted ones.
   */
  public Iterator getVersionItemsInLine(DevelopmentLine pLine, boolean pFilterDeleted, boolean pPreLoadItems, boolean pPreLoadStatus) throws RepositoryException;

  /**
   * Return the current-version items of the line.
   */
  public Iterator getCurrentVersionItemsInLine(DevelopmentLine pLine) throws RepositoryException;

  /**
   * Merge the version into the workspace.
   */
  public void merge(RepositoryVersionItem pVersionItem, Workspace pWorkspace, int pPhase) throws RepositoryException;

  /**
   * Merge the source workspace into the target one.
   */
  public void merge(Workspace pSourceWorkspace, Workspace pTargetWorkspace) throws RepositoryException;

  /**
   * Return the names of the versioned item types.
   */
  public List getVersionTypeNames();

  /**
   * Return the names of the deployable item types.
   */
  public List getDeployableTypeNames();

  /**
   * Return true when no checked-out version of the workspace is out of date.
   */
  public boolean isUpToDate(Workspace pWorkspace) throws RepositoryException;

  /**
   * Purge the versions of the branch older than the cutoff.
   */
  public Map purge(Branch pBranch, long pPurgeCutoff, boolean pDryRun, Collection pIgnorableChildBranches) throws RepositoryException;

  /**
   * Return true when replication may copy whole tables.
   */
  public boolean supportsOptimizedAssetReplication() throws RepositoryException;

  /**
   * Return the count of all asset versions.
   */
  public int getCountOfAllAssetVersions() throws RepositoryException;

  /**
   * Return the count of all assets.
   */
  public int getCountOfAllAssets() throws RepositoryException;

  /**
   * Return true when this container can purge.
   */
  public boolean isPurgeSupported();

  /**
   * Run one phase of a replication into the destination.
   */
  public void replicateData(ReplicationContext pReplicationContext, ReplicationPhase pReplicationPhase, ReplicationStatus pStatus) throws RepositoryException;
}
