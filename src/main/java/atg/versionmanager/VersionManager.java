package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionEventSource;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.AssetFactory;
import atg.versionmanager.factories.AssetVersionFactory;
import atg.versionmanager.factories.BranchFactory;
import atg.versionmanager.factories.DevelopmentLineFactory;
import atg.versionmanager.factories.SnapshotFactory;
import atg.versionmanager.factories.WorkspaceFactory;
import atg.versionmanager.util.Messages;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The version manager: the entry point to workspaces, branches, snapshots, assets and their
 * versions over a set of versioned repositories. The work is done by its factories; it starts
 * replications and sends version events to its listeners.
 */
public class VersionManager extends GenericService implements VersionEventSource {

  /** Formats the messages of the version manager. */
  public static final Messages m_formatter = new Messages("atg.versionmanager.VersionManagerResources");

  /** The manager started last, for callers that hold none. */
  private static VersionManager sStaticVersionManager;

  /**
   * Return the version manager that started last, or null.
   */
  public static VersionManager getStaticVersionManager() {
    return sStaticVersionManager;
  }

  /**
   * Return the phases a replication runs, in order. A full replication disables foreign keys
   * first and enables them last; an incremental one keeps them.
   */
  public static ReplicationPhase[] getReplicationPhases(boolean pFull) {
    if (pFull) {
      return new ReplicationPhase[] {
        ReplicationPhase.REPLICATION_PHASE_DISABLE_FOREIGN_KEY_CONSTRAINTS,
        ReplicationPhase.REPLICATION_PHASE_ONE_DELETES,
        ReplicationPhase.REPLICATION_PHASE_TWO_DELETES,
        ReplicationPhase.REPLICATION_PHASE_ONE_INSERTS,
        ReplicationPhase.REPLICATION_PHASE_TWO_INSERTS,
        ReplicationPhase.REPLICATION_PHASE_ENABLE_FOREIGN_KEY_CONSTRAINTS };
    }
    return new ReplicationPhase[] {
      ReplicationPhase.REPLICATION_PHASE_ONE_DELETES,
      ReplicationPhase.REPLICATION_PHASE_TWO_DELETES,
      ReplicationPhase.REPLICATION_PHASE_ONE_INSERTS,
      ReplicationPhase.REPLICATION_PHASE_TWO_INSERTS };
  }

  //-------------------------------------
  // properties

  RepositoryVersionContainer[] mVersionedRepositories = new RepositoryVersionContainer[0];

  /** The versioned repositories this manager handles. */
  public void setVersionedRepositories(RepositoryVersionContainer[] pVersionedRepositories) {
    mVersionedRepositories = pVersionedRepositories == null ? new RepositoryVersionContainer[0] : pVersionedRepositories;
  }

  /** The versioned repositories this manager handles. */
  public RepositoryVersionContainer[] getVersionedRepositories() {
    return mVersionedRepositories;
  }

  RepositoryVirtualFileSystem[] mVersionedVirtualFileSystems = new RepositoryVirtualFileSystem[0];

  /** The versioned virtual file systems this manager handles. */
  public void setVersionedVirtualFileSystems(RepositoryVirtualFileSystem[] pFileSystems) {
    mVersionedVirtualFileSystems = pFileSystems == null ? new RepositoryVirtualFileSystem[0] : pFileSystems;
  }

  /** The versioned virtual file systems this manager handles. */
  public RepositoryVirtualFileSystem[] getVersionedVirtualFileSystems() {
    return mVersionedVirtualFileSystems;
  }

  WorkspaceFactory mWorkspaceFactory;
  /** The factory of workspaces. */
  public void setWorkspaceFactory(WorkspaceFactory pFactory) { mWorkspaceFactory = pFactory; }
  /** The factory of workspaces. */
  public WorkspaceFactory getWorkspaceFactory() { return mWorkspaceFactory; }

  BranchFactory mBranchFactory;
  /** The factory of branches. */
  public void setBranchFactory(BranchFactory pFactory) { mBranchFactory = pFactory; }
  /** The factory of branches. */
  public BranchFactory getBranchFactory() { return mBranchFactory; }

  SnapshotFactory mSnapshotFactory;
  /** The factory of snapshots. */
  public void setSnapshotFactory(SnapshotFactory pFactory) { mSnapshotFactory = pFactory; }
  /** The factory of snapshots. */
  public SnapshotFactory getSnapshotFactory() { return mSnapshotFactory; }

  DevelopmentLineFactory mDevelopmentLineFactory;
  /** The factory that finds development lines of any kind. */
  public void setDevelopmentLineFactory(DevelopmentLineFactory pFactory) { mDevelopmentLineFactory = pFactory; }
  /** The factory that finds development lines of any kind. */
  public DevelopmentLineFactory getDevelopmentLineFactory() { return mDevelopmentLineFactory; }

  AssetFactory mAssetFactory;
  /** The factory of assets. */
  public void setAssetFactory(AssetFactory pFactory) { mAssetFactory = pFactory; }
  /** The factory of assets. */
  public AssetFactory getAssetFactory() { return mAssetFactory; }

  AssetVersionFactory mAssetVersionFactory;
  /** The factory of asset versions. */
  public void setAssetVersionFactory(AssetVersionFactory pFactory) { mAssetVersionFactory = pFactory; }
  /** The factory of asset versions. */
  public AssetVersionFactory getAssetVersionFactory() { return mAssetVersionFactory; }

  ReplicationThreadFactory mReplicationThreadFactory = new ReplicationThreadFactoryImpl();
  /** The factory of replication threads. */
  public void setReplicationThreadFactory(ReplicationThreadFactory pFactory) { mReplicationThreadFactory = pFactory; }
  /** The factory of replication threads. */
  public ReplicationThreadFactory getReplicationThreadFactory() { return mReplicationThreadFactory; }

  boolean mReplicateConcurrently = false;
  /** True to replicate independent repositories in parallel threads. */
  public void setReplicateConcurrently(boolean pValue) { mReplicateConcurrently = pValue; }
  /** True to replicate independent repositories in parallel threads. */
  public boolean isReplicateConcurrently() { return mReplicateConcurrently; }

  int mMaxReplicationThreadCount = 0;
  /** The most replication threads at once; 0 or less for one per repository. */
  public void setMaxReplicationThreadCount(int pValue) { mMaxReplicationThreadCount = pValue; }
  /** The most replication threads at once; 0 or less for one per repository. */
  public int getMaxReplicationThreadCount() { return mMaxReplicationThreadCount; }

  boolean mBuildDBStats = false;
  /** True to rebuild the database statistics after a replication. */
  public void setBuildDBStats(boolean pValue) { mBuildDBStats = pValue; }
  /** True to rebuild the database statistics after a replication. */
  public boolean getBuildDBStats() { return mBuildDBStats; }

  int mWorkspaceOptimizationThresholdAssetCount = 0;
  /** Below this many asset versions a workspace checks in item by item. */
  public void setWorkspaceOptimizationThresholdAssetCount(int pValue) { mWorkspaceOptimizationThresholdAssetCount = pValue; }
  /** Below this many asset versions a workspace checks in item by item. */
  public int getWorkspaceOptimizationThresholdAssetCount() { return mWorkspaceOptimizationThresholdAssetCount; }

  boolean mEnableProtectivePurge = true;
  /** True to keep versions that a live snapshot still needs when purging. */
  public void setEnableProtectivePurge(boolean pValue) { mEnableProtectivePurge = pValue; }
  /** True to keep versions that a live snapshot still needs when purging. */
  public boolean isEnableProtectivePurge() { return mEnableProtectivePurge; }

  //-------------------------------------
  // life cycle

  /**
   * Bind the factories to this manager and make it the static one.
   */
  @Override
  public void doStartService() throws ServiceException {
    Object[] factories = { mWorkspaceFactory, mBranchFactory, mSnapshotFactory,
                           mDevelopmentLineFactory, mAssetFactory, mAssetVersionFactory };
    for (Object f : factories) {
      if (f instanceof atg.versionmanager.factories.Factory)
        ((atg.versionmanager.factories.Factory) f).setVersionManager(this);
    }
    sStaticVersionManager = this;
  }

  @Override
  public void doStopService() throws ServiceException {
    if (sStaticVersionManager == this)
      sStaticVersionManager = null;
  }

  /**
   * Return the URI of this manager, atgvm:// followed by its name.
   */
  public VersionManagerURI getURI() {
    return VersionManagerURI.getURI(VersionManagerURI.VERSION_MANAGER, VersionManagerURI.METHOD + getName());
  }

  //-------------------------------------
  // repositories

  /**
   * Return the name under which this manager knows the repository of the given Nucleus absolute
   * name, or null when it does not handle it.
   */
  public String getRepositoryNameInVersionManager(String pAbsoluteName) {
    for (RepositoryVersionContainer c : mVersionedRepositories) {
      if (c instanceof GenericService && pAbsoluteName != null
          && pAbsoluteName.equals(((GenericService) c).getAbsoluteName()))
        return containerName(c);
    }
    return null;
  }

  private String containerName(RepositoryVersionContainer pContainer) {
    if (pContainer instanceof Repository)
      return ((Repository) pContainer).getRepositoryName();
    return pContainer instanceof GenericService ? ((GenericService) pContainer).getName() : null;
  }

  /**
   * Return the versioned repository of the given name, or null. Each versioned repository is
   * both a Repository and a RepositoryVersionContainer, and callers take it as either.
   */
  @SuppressWarnings("unchecked")
  public <T extends Repository & RepositoryVersionContainer> T getVersionedRepository(String pName) {
    for (RepositoryVersionContainer c : mVersionedRepositories) {
      if (pName != null && pName.equals(containerName(c)))
        return (T) c;
    }
    return null;
  }

  /**
   * Return the versioned repositories, without the ones that back a versioned file system.
   */
  public Set getVersionedRepositoriesOnlySet() {
    Set result = new LinkedHashSet();
    for (RepositoryVersionContainer c : mVersionedRepositories) {
      if (!isVVFSRepository(c))
        result.add(c);
    }
    return result;
  }

  java.util.Properties mVFSNamesByItemDescriptor = new java.util.Properties();

  /**
   * The versioned file systems that versioned repositories back: each key is the repository's
   * Nucleus absolute name and an item descriptor joined by ':', each value a file system name.
   */
  public void setVFSNamesByItemDescriptor(java.util.Properties pNames) {
    mVFSNamesByItemDescriptor = pNames == null ? new java.util.Properties() : pNames;
  }

  /** The versioned file system names by repository and item descriptor. */
  public java.util.Properties getVFSNamesByItemDescriptor() {
    return mVFSNamesByItemDescriptor;
  }

  /**
   * Return true when the repository backs one of the versioned virtual file systems.
   */
  public boolean isVVFSRepository(RepositoryVersionContainer pRepository) {
    if (!(pRepository instanceof GenericService))
      return false;
    String prefix = ((GenericService) pRepository).getAbsoluteName() + ":";
    for (Object key : mVFSNamesByItemDescriptor.keySet()) {
      if (((String) key).startsWith(prefix))
        return true;
    }
    return false;
  }

  /**
   * Return the versioned virtual file system of the given component name, or null.
   */
  public RepositoryVirtualFileSystem getVersionedVirtualFileSystem(String pName) {
    for (RepositoryVirtualFileSystem vfs : mVersionedVirtualFileSystems) {
      if (pName != null && vfs instanceof GenericService && pName.equals(((GenericService) vfs).getName()))
        return vfs;
    }
    return null;
  }

  /**
   * Return the name of the versioned file system that the repository of the given absolute name
   * backs with the given item descriptor, or null.
   */
  public String getVFSNameByItemDescriptor(String pRepositoryAbsoluteName, String pItemDescriptor) {
    return mVFSNamesByItemDescriptor.getProperty(pRepositoryAbsoluteName + ":" + pItemDescriptor);
  }

  //-------------------------------------
  // development lines

  /** Create a workspace of the given name on the branch. */
  public Workspace createWorkspace(String pName, Branch pBranch) throws VersionException {
    return mWorkspaceFactory.createWorkspace(pName, pBranch);
  }

  /** Return the workspace of the given name, or null. */
  public Workspace getWorkspaceByName(String pName) throws VersionException {
    return mWorkspaceFactory.getWorkspaceByName(pName);
  }

  /** Return the workspace of the given id, or null. */
  public Workspace getWorkspaceByID(String pID) throws VersionException {
    return mWorkspaceFactory.getWorkspaceByID(pID);
  }

  /** Create a branch of the given name off the parent branch. */
  public Branch createBranch(String pName, Branch pParent) throws VersionException {
    return mBranchFactory.createBranch(pName, pParent);
  }

  /** Return the main branch. */
  public Branch getMainBranch() throws VersionException {
    return mBranchFactory.getMainBranch();
  }

  /** Return the branch of the given name, or null. */
  public Branch getBranchByName(String pName) throws VersionException {
    return mBranchFactory.getBranchByName(pName);
  }

  /** Return the branch of the given id, or null. */
  public Branch getBranchByID(String pID) throws VersionException {
    return mBranchFactory.getBranchByID(pID);
  }

  /** Take a snapshot of the main branch under the label. */
  public Snapshot createSnapshot(String pLabel) throws VersionException {
    return mSnapshotFactory.createSnapshot(pLabel);
  }

  /** Return the line of any kind with the given name, or null. */
  public DevelopmentLine getLineByName(String pName) throws VersionException {
    return mDevelopmentLineFactory.getLineByName(pName);
  }

  /** Return the line of any kind with the given id, or null. */
  public DevelopmentLine getLineByID(String pID) throws VersionException {
    return mDevelopmentLineFactory.getLineByID(pID);
  }

  /** Return the line with the given URI, or null. */
  public DevelopmentLine getLine(VersionManagerURI pURI) throws VersionException {
    return mDevelopmentLineFactory.getLine(pURI);
  }

  //-------------------------------------
  // asset versions

  /** Return the asset version with the given URI, or null. */
  public AssetVersion getAssetVersion(VersionManagerURI pAssetURI) throws VersionException {
    return mAssetVersionFactory.getAssetVersion(pAssetURI);
  }

  /** Return the version of the asset current in the line with the given URI, or null. */
  public AssetVersion getAssetVersion(VersionManagerURI pAssetURI, VersionManagerURI pLineURI) throws VersionException {
    return mAssetVersionFactory.getAssetVersion(pAssetURI, pLineURI);
  }

  //-------------------------------------
  // replication

  /**
   * Start a replication of the context's snapshot into its destination on a new thread and
   * return that thread; its status tells how it goes and it may be canceled.
   */
  public MainReplicationThread replicate(ReplicationContext pContext) {
    MainReplicationThread t = mReplicationThreadFactory.createMainReplicationThread(pContext, this);
    t.start();
    return t;
  }

  /** Create a thread that runs one phase of a replication for one repository. */
  public IndividualReplicationThread createIndividualReplicationThread(RepositoryVersionContainer pContainer,
      ReplicationContext pContext, ReplicationPhase pPhase, String pName, ReplicationThreadGroup pGroup) {
    return mReplicationThreadFactory.createIndividualReplicationThread(pContainer, pContext, pPhase, pName, pGroup);
  }

  //-------------------------------------
  // version events

  private final List<VersionListener> mListeners = new ArrayList<>();

  @Override
  public synchronized void addVersionListener(VersionListener pListener) {
    if (!mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  @Override
  public synchronized boolean hasVersionListeners() {
    return !mListeners.isEmpty();
  }

  @Override
  public synchronized void removeVersionListener(VersionListener pListener) {
    mListeners.remove(pListener);
  }

  @Override
  public void fireVersionEvent(VersionEvent pEvent) {
    List<VersionListener> listeners;
    synchronized (this) {
      listeners = new ArrayList<>(mListeners);
    }
    for (VersionListener l : listeners)
      l.managedItemChanged(pEvent);
  }
}
