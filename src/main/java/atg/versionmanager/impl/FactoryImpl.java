package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.factories.AssetFactory;
import atg.versionmanager.factories.AssetVersionFactory;
import atg.versionmanager.factories.BranchFactory;
import atg.versionmanager.factories.DevelopmentLineFactory;
import atg.versionmanager.factories.SnapshotFactory;
import atg.versionmanager.factories.WorkspaceFactory;
import atg.vfs.repository.RepositoryVirtualFile;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The factories of the version manager in one component: it makes and finds the development
 * lines (the main branch, branches, snapshots, workspaces), keeps them by id and name (the main
 * branch's id is its name; the other ids are unique from run to run), holds the workspaces'
 * asset locks, and finds assets and their versions in the manager's versioned repositories. A
 * new branch or snapshot is registered with every versioned repository. The lines, with the
 * state of each workspace and the versions of each snapshot, are written to the SQL repository
 * of the "repository" property (items of type "line") and read back when the manager starts;
 * without one they last as long as the manager.
 */
public class FactoryImpl extends GenericService
  implements WorkspaceFactory, BranchFactory, SnapshotFactory, DevelopmentLineFactory,
             AssetFactory, AssetVersionFactory
{
  VersionManager mVersionManager;
  final Map<String, DevelopmentLineImpl> mLines = new LinkedHashMap<>();
  final Map<VersionManagerURI, WorkspaceRepositoryImpl> mLocks = new HashMap<>();
  // ids of lines made in earlier runs stay in the version rows: new ids start from the start time
  long mNextID = System.currentTimeMillis();

  String mMainBranchName = "main";
  /** The name of the main branch. */
  public void setMainBranchName(String pName) { mMainBranchName = pName; }
  /** The name of the main branch. */
  public String getMainBranchName() { return mMainBranchName; }

  @Override
  public VersionManager getVersionManager() { return mVersionManager; }

  /**
   * Set the manager of the factory; the first time, the lines that the repository keeps are read
   * back for it.
   */
  @Override
  public void setVersionManager(VersionManager pVersionManager) {
    if (pVersionManager == mVersionManager)
      return;
    mVersionManager = pVersionManager;
    if (mRepository != null) {
      try {
        load();
      }
      catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
        mVersionManager = null;
        throw new IllegalStateException(e);
      }
    }
  }

  /** The item type of the lines in the repository. */
  public static final String LINE_TYPE = "line";

  MutableRepository mRepository;
  /** The SQL repository that keeps the development lines, or null to keep them in memory only. */
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  /** The SQL repository that keeps the development lines, or null to keep them in memory only. */
  public MutableRepository getRepository() { return mRepository; }

  //-------------------------------------
  // the lines in the repository

  /** Read back every line that the repository keeps, each after the line it was made from. */
  synchronized void load() throws RepositoryException {
    RepositoryView view = mRepository.getView(LINE_TYPE);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    Map<String, RepositoryItem> byID = new LinkedHashMap<>();
    for (int i = 0; items != null && i < items.length; i++)
      byID.put(items[i].getRepositoryId(), items[i]);
    for (String id : byID.keySet())
      load(id, byID);
  }

  DevelopmentLineImpl load(String pID, Map<String, RepositoryItem> pItems) {
    DevelopmentLineImpl line = pID == null ? null : mLines.get(pID);
    RepositoryItem item = pID == null ? null : pItems.get(pID);
    if (line != null || item == null)
      return line;
    Branch parent = (Branch) load((String) item.getPropertyValue("parentID"), pItems);
    String type = (String) item.getPropertyValue("type");
    String name = (String) item.getPropertyValue("name");
    long date = time(item.getPropertyValue("dateCreated"));
    if ("workspace".equals(type)) {
      WorkspaceRepositoryImpl w = new WorkspaceRepositoryImpl(this, pID, name, parent, date);
      w.mEditable = Boolean.TRUE.equals(item.getPropertyValue("editable"));
      w.mCheckedIn = Boolean.TRUE.equals(item.getPropertyValue("checkedIn"));
      w.mComment = (String) item.getPropertyValue("comment");
      w.mUser = (String) item.getPropertyValue("user");
      w.mCheckInTime = time(item.getPropertyValue("checkInTime"));
      line = w;
    }
    else if ("snapshot".equals(type)) {
      SnapshotImpl snapshot = new SnapshotImpl(mVersionManager, pID, name, parent, date);
      snapshot.mVersionURIs = (List<String>) item.getPropertyValue("versions");
      line = snapshot;
    }
    else
      line = new BranchImpl(mVersionManager, pID, name, parent, date);
    mLines.put(pID, line);
    return line;
  }

  static long time(Object pDate) {
    return pDate == null ? 0 : ((Date) pDate).getTime();
  }

  /**
   * Write the line to the repository: a new line, or the changed state of a workspace.
   */
  void store(DevelopmentLineImpl pLine) throws VersionException {
    if (mRepository == null)
      return;
    try {
      MutableRepositoryItem item = mRepository.getItemForUpdate(pLine.getID(), LINE_TYPE);
      boolean added = item == null;
      if (added) {
        item = mRepository.createItem(pLine.getID(), LINE_TYPE);
        item.setPropertyValue("type", pLine instanceof Workspace ? "workspace" : pLine instanceof Snapshot ? "snapshot" : "branch");
        item.setPropertyValue("name", pLine.getName());
        item.setPropertyValue("parentID", pLine.mParentLine == null ? null : pLine.mParentLine.getID());
        item.setPropertyValue("dateCreated", new Timestamp(pLine.getDateCreated()));
        if (pLine instanceof SnapshotImpl)
          item.setPropertyValue("versions", ((SnapshotImpl) pLine).mVersionURIs);
      }
      if (pLine instanceof WorkspaceRepositoryImpl) {
        WorkspaceRepositoryImpl w = (WorkspaceRepositoryImpl) pLine;
        item.setPropertyValue("editable", Boolean.valueOf(w.mEditable));
        item.setPropertyValue("checkedIn", Boolean.valueOf(w.mCheckedIn));
        item.setPropertyValue("comment", w.mComment);
        item.setPropertyValue("user", w.mUser);
        item.setPropertyValue("checkInTime", w.mCheckedIn ? new Timestamp(w.mCheckInTime) : null);
      }
      if (added)
        mRepository.addItem(item);
      else
        mRepository.updateItem(item);
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  synchronized String nextID(String pPrefix) {
    return pPrefix + Long.toString(mNextID++, 36);
  }

  synchronized void checkName(String pName) throws VersionException {
    if (pName == null || pName.length() == 0)
      throw new VersionException("A development line needs a name");
    if (byName(pName) != null)
      throw new VersionException("A development line named " + pName + " exists");
  }

  synchronized <T extends DevelopmentLineImpl> T add(T pLine) throws VersionException {
    store(pLine);
    mLines.put(pLine.getID(), pLine);
    return pLine;
  }

  synchronized void removeLine(DevelopmentLineImpl pLine) throws VersionException {
    mLines.remove(pLine.getID());
    if (pLine.mParentLine instanceof DevelopmentLineImpl)
      ((DevelopmentLineImpl) pLine.mParentLine).mChildLines.remove(pLine);
    try {
      RepositoryItem item = mRepository == null ? null : mRepository.getItem(pLine.getID(), LINE_TYPE);
      if (item != null)
        mRepository.removeItem(pLine.getID(), LINE_TYPE);
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  synchronized <T> Set lines(Class<T> pType, DevelopmentLine pParent) {
    Set result = new LinkedHashSet();
    for (DevelopmentLineImpl l : mLines.values())
      if (pType.isInstance(l) && (pParent == null || l.mParentLine == pParent))
        result.add(l);
    return result;
  }

  synchronized DevelopmentLineImpl byName(String pName) {
    for (DevelopmentLineImpl l : mLines.values())
      if (l.getName().equals(pName))
        return l;
    return null;
  }

  static String lineName(VersionManagerURI pURI) {
    return pURI == null ? null : pURI.getURIPart(VersionManagerURI.DEV_LINE_NAME);
  }

  //-------------------------------------
  // branches

  @Override
  public synchronized Branch getMainBranch() throws VersionException {
    for (DevelopmentLineImpl l : mLines.values())
      if (l instanceof BranchImpl && l.mParentLine == null)
        return (Branch) l;
    // the main branch keeps its id from run to run
    return add(new BranchImpl(mVersionManager, mMainBranchName, mMainBranchName, null, System.currentTimeMillis()));
  }

  /**
   * Make a branch off the parent (the main branch for null): every versioned repository copies
   * the parent's heads onto it.
   */
  @Override
  public Branch createBranch(String pName, Branch pParent) throws VersionException {
    Branch parent = pParent == null ? getMainBranch() : pParent;
    BranchImpl branch;
    synchronized (this) {
      checkName(pName);
      branch = add(new BranchImpl(mVersionManager, nextID("branch"), pName, parent, System.currentTimeMillis()));
    }
    try {
      for (RepositoryVersionContainer c : mVersionManager.getVersionedRepositories())
        c.createBranch(branch, parent);
    }
    catch (RepositoryException e) {
      removeLine(branch);
      throw new VersionException(e);
    }
    return branch;
  }

  @Override
  public Branch createBranch(VersionManagerURI pURI, Branch pParent) throws VersionException {
    return createBranch(lineName(pURI), pParent);
  }

  @Override
  public Branch getBranch(VersionManagerURI pURI) throws VersionException {
    return getBranchByName(lineName(pURI));
  }

  @Override
  public Branch getBranchByName(String pName) throws VersionException {
    getMainBranch();
    DevelopmentLineImpl l = byName(pName);
    return l instanceof Branch ? (Branch) l : null;
  }

  @Override
  public synchronized Branch getBranchByID(String pID) throws VersionException {
    getMainBranch();
    DevelopmentLineImpl l = mLines.get(pID);
    return l instanceof Branch ? (Branch) l : null;
  }

  @Override
  public Set getBranches() { return lines(Branch.class, null); }

  @Override
  public Set getBranchesByParent(Branch pParent) throws VersionException { return lines(Branch.class, pParent); }

  //-------------------------------------
  // snapshots

  @Override
  public Snapshot createSnapshot(VersionManagerURI pRoot) throws VersionException {
    return createSnapshot(lineName(pRoot), null, null);
  }

  @Override
  public Snapshot createSnapshot(VersionManagerURI pRoot, Branch pBranch) throws VersionException {
    return createSnapshot(lineName(pRoot), pBranch, null);
  }

  @Override
  public Snapshot createSnapshot(String pLabel) throws VersionException {
    return createSnapshot(pLabel, null, null);
  }

  @Override
  public Snapshot createSnapshot(String pLabel, Branch pBranch) throws VersionException {
    return createSnapshot(pLabel, pBranch, null);
  }

  /**
   * Record the state of the branch (the main branch for null) at the time (now for null) under
   * the label, with the versions the branch holds then; every versioned repository is told of it.
   */
  @Override
  public Snapshot createSnapshot(String pLabel, Branch pBranch, Timestamp pTime) throws VersionException {
    Branch branch = pBranch == null ? getMainBranch() : pBranch;
    checkName(pLabel);
    long time = pTime == null ? System.currentTimeMillis() : pTime.getTime();
    SnapshotImpl snapshot = new SnapshotImpl(mVersionManager, nextID("snapshot"), pLabel, branch, time);
    try {
      snapshot.recordVersions();
      synchronized (this) {
        checkName(pLabel);
        add(snapshot);
      }
      for (RepositoryVersionContainer c : mVersionManager.getVersionedRepositories())
        c.createSnapshot(snapshot, branch);
    }
    catch (RepositoryException | VersionException e) {
      removeLine(snapshot);
      throw new VersionException(e);
    }
    return snapshot;
  }

  @Override
  public Set getSnapshots() { return lines(Snapshot.class, null); }

  @Override
  public Snapshot getSnapshot(VersionManagerURI pURI) throws VersionException {
    return getSnapshotByName(lineName(pURI));
  }

  @Override
  public Snapshot getSnapshotByName(String pName) throws VersionException {
    DevelopmentLineImpl l = byName(pName);
    return l instanceof Snapshot ? (Snapshot) l : null;
  }

  @Override
  public synchronized Snapshot getSnapshotByID(String pID) throws VersionException {
    DevelopmentLineImpl l = mLines.get(pID);
    return l instanceof Snapshot ? (Snapshot) l : null;
  }

  @Override
  public Set getSnapshotsByParent(Branch pParent) throws VersionException { return lines(Snapshot.class, pParent); }

  //-------------------------------------
  // workspaces

  @Override
  public Workspace createWorkspace(VersionManagerURI pURI, Branch pBranch) throws VersionException {
    return createWorkspace(lineName(pURI), pBranch);
  }

  /**
   * Create a workspace of the given name on the branch (the main branch for null); a workspace
   * without a name, as a branching makes, is named by its id.
   */
  @Override
  public Workspace createWorkspace(String pName, Branch pBranch) throws VersionException {
    Branch branch = pBranch == null ? getMainBranch() : pBranch;
    String id = nextID("ws");
    synchronized (this) {
      if (pName != null)
        checkName(pName);
      return add(new WorkspaceRepositoryImpl(this, id, pName == null ? id : pName, branch, System.currentTimeMillis()));
    }
  }

  @Override
  public Set getWorkspaces() { return lines(Workspace.class, null); }

  @Override
  public Workspace getWorkspace(VersionManagerURI pURI) throws VersionException {
    return getWorkspaceByName(lineName(pURI));
  }

  @Override
  public Workspace getWorkspaceByName(String pName) throws VersionException {
    DevelopmentLineImpl l = byName(pName);
    return l instanceof Workspace ? (Workspace) l : null;
  }

  @Override
  public synchronized Workspace getWorkspaceByID(String pID) throws VersionException {
    DevelopmentLineImpl l = mLines.get(pID);
    return l instanceof Workspace ? (Workspace) l : null;
  }

  @Override
  public Set getWorkspacesByParent(Branch pParent) throws VersionException { return lines(Workspace.class, pParent); }

  @Override
  public Set getActiveWorkspaces() throws VersionException {
    Set result = new LinkedHashSet();
    for (Object w : getWorkspaces())
      if (!((Workspace) w).isCheckedIn())
        result.add(w);
    return result;
  }

  @Override
  public Set getWorkspacesCheckedInSince(long pDate) throws VersionException {
    Set result = new LinkedHashSet();
    for (Object w : getWorkspaces())
      if (((Workspace) w).isCheckedIn() && ((Workspace) w).getCheckInTime() >= pDate)
        result.add(w);
    return result;
  }

  //-------------------------------------
  // lines of any kind

  @Override
  public Set getAllLines() { return lines(DevelopmentLine.class, null); }

  @Override
  public DevelopmentLine getLine(VersionManagerURI pURI) throws VersionException {
    return getLineByName(lineName(pURI));
  }

  @Override
  public DevelopmentLine getLineByName(String pName) throws VersionException {
    getMainBranch();
    return byName(pName);
  }

  @Override
  public synchronized DevelopmentLine getLineByID(String pID) throws VersionException {
    getMainBranch();
    return mLines.get(pID);
  }

  //-------------------------------------
  // locks

  synchronized boolean lockAll(WorkspaceRepositoryImpl pWorkspace, Set pAssets) {
    for (Object a : pAssets) {
      WorkspaceRepositoryImpl owner = mLocks.get(((Asset) a).getURI());
      if (owner != null && owner != pWorkspace)
        return false;
    }
    for (Object a : pAssets)
      mLocks.put(((Asset) a).getURI(), pWorkspace);
    return true;
  }

  synchronized void unlockAll(WorkspaceRepositoryImpl pWorkspace) {
    mLocks.values().removeIf(w -> w == pWorkspace);
  }

  synchronized boolean holdsLocks(WorkspaceRepositoryImpl pWorkspace) {
    return mLocks.containsValue(pWorkspace);
  }

  @Override
  public synchronized Workspace lockedBy(VersionManagerURI pURI) throws VersionException {
    return pURI == null ? null : mLocks.get(pURI.getVersionlessURI());
  }

  @Override
  public Map<ManagedElement, Workspace> lockedBy(Set<ManagedElement> pElements) throws VersionException {
    Map<ManagedElement, Workspace> result = new LinkedHashMap<>();
    for (ManagedElement e : pElements) {
      Workspace w = lockedBy(e.getURI());
      if (w != null)
        result.put(e, w);
    }
    return result;
  }

  //-------------------------------------
  // assets

  /**
   * Return the asset of a repository item or repository file URI, or null when no versioned
   * repository holds it.
   */
  @Override
  public Asset getAsset(VersionManagerURI pURI) {
    if (pURI == null || (pURI.getType() != VersionManagerURI.REPOSITORY_ITEM
                         && pURI.getType() != VersionManagerURI.REPOSITORY_VIRTUAL_FILE))
      return null;
    String repository = pURI.getURIPart(VersionManagerURI.REPOSITORY_NAME);
    if (mVersionManager.getVersionedRepository(repository) == null)
      return null;
    return new AssetImpl(mVersionManager, repository,
                         pURI.getURIPart(VersionManagerURI.REPOSITORY_ITEM_DESCRIPTOR),
                         pURI.getURIPart(VersionManagerURI.REPOSITORY_ITEM_ID));
  }

  @Override
  public Asset getAsset(RepositoryItem pItem) throws VersionException {
    try {
      Repository r = pItem.getRepository();
      if (mVersionManager.getVersionedRepository(r.getRepositoryName()) == null)
        return null;
      return new AssetImpl(mVersionManager, r.getRepositoryName(),
                           pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId());
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  @Override
  public Asset getAsset(RepositoryVirtualFile pFile) throws VersionException {
    RepositoryItem item = pFile.getRepositoryItem();
    return item == null ? null : getAsset(item);
  }

  @Override
  public Set getAssets(VersionManagerURI pURI) throws VersionException {
    return getAssets(pURI, 0);
  }

  /** Return the asset of the URI, as a set of one (empty when there is none). */
  @Override
  public Set getAssets(VersionManagerURI pURI, int pScope) throws VersionException {
    Set result = new LinkedHashSet();
    Asset a = getAsset(pURI);
    if (a != null)
      result.add(a);
    return result;
  }

  //-------------------------------------
  // asset versions

  @Override
  public AssetVersion getAssetVersion(VersionManagerURI pAssetURI, VersionManagerURI pLineURI) throws VersionException {
    return getAssetVersion(getAsset(pAssetURI), getLine(pLineURI));
  }

  @Override
  public AssetVersion getAssetVersion(Asset pAsset, VersionManagerURI pLineURI) throws VersionException {
    return getAssetVersion(pAsset, getLine(pLineURI));
  }

  @Override
  public AssetVersion getAssetVersion(Asset pAsset, DevelopmentLine pLine) throws VersionException {
    return pAsset == null || pLine == null ? null : pAsset.getAssetVersion(pLine);
  }

  /**
   * Return the version the URI names with its version number, or the main branch's version when
   * it names none.
   */
  @Override
  public AssetVersion getAssetVersion(VersionManagerURI pAssetURI) throws VersionException {
    AssetImpl a = (AssetImpl) getAsset(pAssetURI);
    if (a == null)
      return null;
    Integer version = pAssetURI.getAssetVersion();
    if (version == null)
      return a.getAssetVersion(getMainBranch());
    try {
      RepositoryVersionItem item = a.getContainer().getVersionItem(a.getID(), a.getItemDescriptorName(), version.intValue());
      return item == null ? null : new AssetVersionImpl(a, item);
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  @Override
  public AssetVersion getAssetVersion(Asset pAsset) throws VersionException {
    return getAssetVersion(pAsset, getMainBranch());
  }

  @Override
  public Set getCurrentAssetVersions(VersionManagerURI pLineURI) throws VersionException {
    DevelopmentLine line = getLine(pLineURI);
    return line == null ? new LinkedHashSet() : line.getCurrentAssetVersions();
  }

  @Override
  public Set getCurrentAssetVersions(VersionManagerURI pAssetURI, int pScope) throws VersionException {
    Set result = new LinkedHashSet();
    AssetVersion v = getAssetVersion(pAssetURI);
    if (v != null)
      result.add(v);
    return result;
  }
}
