package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.repository.RepositoryException;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A workspace of the version manager: assets are checked out into it from its parent branch,
 * changed in its working versions and checked in together onto the branch, or reverted. The
 * versioned repositories keep the working versions; the workspace keeps its state (editable,
 * checked in, comment, user, check-in time), which its factory writes to its repository, and its
 * asset locks through its factory.
 */
public class WorkspaceRepositoryImpl extends DevelopmentLineImpl
  implements Workspace
{
  /** The value of threadLocalVariable under which a revert updates the other side of references. */
  public static final String POST_REVERT_UPDATES_ON = "postRevertUpdatesOn";

  /** Set to POST_REVERT_UPDATES_ON by the thread that reverts a workspace. */
  public static final ThreadLocal threadLocalVariable = new ThreadLocal();

  FactoryImpl mFactory;
  boolean mEditable = true;
  boolean mCheckedIn;
  String mComment;
  String mUser;
  long mCheckInTime;

  /**
   * Create a workspace on the branch.
   */
  public WorkspaceRepositoryImpl(FactoryImpl pFactory, String pID, String pName, Branch pBranch, long pDateCreated) {
    super(pFactory.getVersionManager(), pID, pName, pBranch, pDateCreated);
    mFactory = pFactory;
  }

  void fire(int pType, AssetVersion pVersion) {
    VersionManager vm = getVersionManager();
    if (vm.hasVersionListeners())
      vm.fireVersionEvent(pVersion == null ? new VersionEvent(pType, vm, this) : new VersionEvent(pType, vm, this, pVersion));
  }

  void checkOpen() throws VersionException {
    if (mCheckedIn)
      throw new VersionException("Workspace " + getName() + " is checked in");
    if (!mEditable)
      throw new VersionException("Workspace " + getName() + " is not editable");
  }

  //-------------------------------------
  // working versions

  WorkingVersionImpl working(RepositoryVersionItem pItem) throws RepositoryException {
    return new WorkingVersionImpl(assetOf(pItem), pItem, this);
  }

  @Override
  public Set getWorkingVersions() {
    return getWorkingVersions(null, null);
  }

  /** Return the working versions of the given repositories (all of them for null). */
  @Override
  public Set getWorkingVersions(Collection pReps, Collection pVFSReps) {
    Set result = new LinkedHashSet();
    try {
      for (RepositoryVersionContainer c : containers(null)) {
        if (pReps != null && !pReps.contains(c))
          continue;
        Iterator it = c.getWorkingVersions(this);
        while (it != null && it.hasNext())
          result.add(working((RepositoryVersionItem) it.next()));
      }
    }
    catch (RepositoryException e) {
      throw new atg.versionmanager.exceptions.VersionRuntimeException(e.toString());
    }
    return result;
  }

  @Override
  public List<WorkingVersion> getFilteredWorkingVersions(int pFilterCode) {
    List<WorkingVersion> result = new ArrayList<>();
    try {
      for (RepositoryVersionContainer c : containers(null)) {
        List l = c.getWorkingVersions(this, pFilterCode);
        if (l != null) {
          for (Object o : l)
            result.add(working((RepositoryVersionItem) o));
        }
      }
    }
    catch (RepositoryException e) {
      throw new atg.versionmanager.exceptions.VersionRuntimeException(e.toString());
    }
    return result;
  }

  @Override
  public List<WorkingVersion> getWorkingVersions(int pSortCode) {
    return new ArrayList<WorkingVersion>(getWorkingVersions());
  }

  @Override
  public WorkingVersion getWorkingVersion(Asset pAsset) {
    if (!(pAsset instanceof AssetImpl))
      return null;
    AssetImpl a = (AssetImpl) pAsset;
    try {
      RepositoryVersionContainer c = a.getContainer();
      RepositoryWorkingVersionItem w = c == null ? null : c.getWorkingVersionItem(a.getID(), a.getItemDescriptorName(), this);
      return w == null ? null : new WorkingVersionImpl(a, w, this);
    }
    catch (RepositoryException e) {
      throw new atg.versionmanager.exceptions.VersionRuntimeException(e.toString());
    }
  }

  @Override
  public WorkingVersion getWorkingVersion(AssetVersion pVersion) {
    return pVersion instanceof AssetVersionImpl ? getWorkingVersion(((AssetVersionImpl) pVersion).getAsset()) : null;
  }

  @Override
  public WorkingVersion getWorkingVersion(VersionManagerURI pAssetURI) {
    return getWorkingVersion(mFactory.getAsset(pAssetURI));
  }

  //-------------------------------------
  // check out, check in, revert

  /**
   * Check the asset out of the parent branch into this workspace, unless another workspace holds
   * a lock on it; return its working version (the one there already if it is checked out).
   */
  @Override
  public WorkingVersion checkOut(Asset pAsset) throws RepositoryException, VersionException {
    checkOpen();
    if (!(pAsset instanceof AssetImpl) || ((AssetImpl) pAsset).getContainer() == null)
      throw new VersionException("Not a versioned asset: " + pAsset);
    AssetImpl a = (AssetImpl) pAsset;
    Workspace owner = mFactory.lockedBy(a.getURI());
    if (owner != null && owner != this)
      throw new VersionException("Asset " + a.getName() + " is locked by workspace " + owner.getName());
    RepositoryWorkingVersionItem w = a.getContainer().checkOut(a.getID(), a.getItemDescriptorName(), this);
    WorkingVersionImpl version = new WorkingVersionImpl(a, w, this);
    fire(VersionEvent.CHECKOUT, version);
    return version;
  }

  @Override
  public WorkingVersion checkOut(AssetVersion pVersion) throws RepositoryException, VersionException {
    if (!(pVersion instanceof AssetVersionImpl))
      throw new VersionException("Not a version of a versioned asset: " + pVersion);
    return checkOut(((AssetVersionImpl) pVersion).getAsset());
  }

  @Override
  public WorkingVersion checkOut(VersionManagerURI pURI) throws RepositoryException, VersionException {
    Asset a = mFactory.getAsset(pURI);
    if (a == null)
      throw new VersionException("No asset " + pURI);
    return checkOut(a);
  }

  @Override
  public void revertAll() throws VersionException {
    revert(getWorkingVersions());
  }

  @Override
  public void revert(Collection pWorkingVersions) throws VersionException {
    for (Object v : new ArrayList(pWorkingVersions))
      revert((WorkingVersion) v);
  }

  /**
   * Drop the working version: the asset is no longer checked out here (an asset added here is
   * gone).
   */
  @Override
  public void revert(WorkingVersion pVersion) throws VersionException {
    checkOpen();
    AssetImpl a = ((AssetVersionImpl) pVersion).getAsset();
    try {
      a.getContainer().revert(this, a.getID(), a.getItemDescriptorName());
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
    fire(VersionEvent.REVERT, pVersion);
  }

  @Override
  public void resetParentVersionForAll() throws VersionException {
    resolveAllNonConflicting();
  }

  /** Bring the out-of-date working versions up to the branch's heads; return how many. */
  @Override
  public int resolveAllNonConflicting() throws VersionException {
    int count = 0;
    for (Object o : getOutOfDateVersions()) {
      AssetImpl a = ((AssetVersionImpl) o).getAsset();
      try {
        a.getContainer().resolve(a.getID(), a.getItemDescriptorName(), this);
      }
      catch (RepositoryException e) {
        throw new VersionException(e);
      }
      fire(VersionEvent.RESOLVE, (AssetVersion) o);
      count++;
    }
    return count;
  }

  @Override
  public void checkInAll(String pUsername, String pComment) throws VersionException {
    checkInAll(pUsername, pComment, -1);
  }

  /**
   * Checks in every working version of the workspace, the number of assets being known: above the
   * version manager's optimization threshold the check-in goes table by table. The workspace is
   * checked in and its locks are released.
   * @param pUsername the user who checks in
   * @param pComment the check-in comment
   * @param pAssetCount the number of assets in the workspace
   */
  public void checkInAll(String pUsername, String pComment, int pAssetCount)
    throws VersionException
  {
    checkOpen();
    Set versions = getWorkingVersions();
    try {
      for (RepositoryVersionContainer c : containers(null)) {
        c.performPreCheckinActions(this);
        c.checkIn(this, pAssetCount);
        c.performPostCheckinActions(this);
      }
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
    mCheckedIn = true;
    mUser = pUsername;
    mComment = pComment;
    mCheckInTime = System.currentTimeMillis();
    mFactory.store(this);
    mFactory.unlockAll(this);
    VersionManager vm = getVersionManager();
    if (vm.hasVersionListeners()) {
      for (Object v : versions)
        vm.fireVersionEvent(new VersionEvent(VersionEvent.CHECKIN, vm, getParentBranch(),
                                             ((AssetVersion) v).getURI(), this));
    }
  }

  /** Revert all and forget the workspace. */
  @Override
  public void delete() throws VersionException {
    if (!mCheckedIn)
      revertAll();
    mFactory.unlockAll(this);
    mFactory.removeLine(this);
  }

  @Override
  public boolean isCheckedIn() { return mCheckedIn; }

  @Override
  public String getComment() { return mComment; }

  @Override
  public void setComment(String pComment) {
    mComment = pComment;
    try {
      mFactory.store(this);
    }
    catch (VersionException e) {
      throw new atg.versionmanager.exceptions.VersionRuntimeException(e.toString());
    }
  }

  @Override
  public String getUser() { return mUser; }

  @Override
  public long getCheckInTime() { return mCheckInTime; }

  //-------------------------------------
  // changed assets

  @Override
  public Set getAssetsChanged() throws VersionException {
    return getAssetsChanged((VersionContainerIncludeChecker) null);
  }

  @Override
  public Set getAssetsChanged(int pWhichOnes) throws VersionException {
    return getAssetsChanged();
  }

  @Override
  public Set getAssetsChanged(VersionContainerIncludeChecker pChecker) throws VersionException {
    Set result = new LinkedHashSet();
    for (Object v : getWorkingVersions()) {
      AssetImpl a = ((AssetVersionImpl) v).getAsset();
      if (pChecker == null || pChecker.shouldInclude(a.getContainer()))
        result.add(a);
    }
    return result;
  }

  @Override
  public Set getPreloadedAssetsChanged(int pWhichOnes, boolean pFilterDeleted, boolean pPreloadItems) throws VersionException {
    Set result = new LinkedHashSet();
    for (Object v : getWorkingVersions()) {
      if (pFilterDeleted && ((WorkingVersion) v).isDeleted())
        continue;
      result.add(((AssetVersionImpl) v).getAsset());
    }
    return result;
  }

  //-------------------------------------
  // locks and state

  /**
   * Lock every asset checked out here against check-out elsewhere; false, locking none, when
   * another workspace holds a lock on one of them.
   */
  @Override
  public boolean lockAllAssets() throws VersionException {
    return mFactory.lockAll(this, getAssetsChanged());
  }

  @Override
  public void unlockAllAssets() throws VersionException {
    mFactory.unlockAll(this);
  }

  @Override
  public boolean isLocked() throws VersionException {
    return mFactory.holdsLocks(this);
  }

  @Override
  public boolean isEditable() { return mEditable && !mCheckedIn; }

  @Override
  public void setEditable(boolean pEditable) throws VersionException {
    mEditable = pEditable;
    mFactory.store(this);
  }

  @Override
  public void setEditable(boolean pEditable, boolean pNewTransaction) throws VersionException { setEditable(pEditable); }

  @Override
  public boolean isUpToDate() throws VersionException {
    return getCountOfOutOfDateVersions() == 0;
  }

  @Override
  public int getCountOfOutOfDateVersions() throws VersionException {
    try {
      int count = 0;
      for (RepositoryVersionContainer c : containers(null))
        count += c.getCountOfOutOfDateVersionItems(this);
      return count;
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  @Override
  public Set getOutOfDateVersions() throws VersionException {
    Set result = new LinkedHashSet();
    try {
      for (RepositoryVersionContainer c : containers(null)) {
        Iterator it = c.getOutOfDateVersionItems(this);
        while (it != null && it.hasNext())
          result.add(working((RepositoryVersionItem) it.next()));
      }
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
    return result;
  }

  /** Return the working versions here whose items refer to the asset's item. */
  @Override
  public Collection findWorkingReferencesToAsset(AssetVersion pAssetVersion) throws VersionException {
    List result = new ArrayList();
    AssetImpl target = ((AssetVersionImpl) pAssetVersion).getAsset();
    for (Object o : getWorkingVersions()) {
      WorkingVersionImpl w = (WorkingVersionImpl) o;
      try {
        for (atg.beans.DynamicPropertyDescriptor pd : w.getItemDescriptor().getPropertyDescriptors()) {
          Object value = w.mItem.getPropertyValue(pd.getName());
          if (refersTo(value, target)) {
            result.add(w);
            break;
          }
        }
      }
      catch (RepositoryException e) {
        throw new VersionException(e);
      }
    }
    return result;
  }

  static boolean refersTo(Object pValue, AssetImpl pTarget) {
    if (pValue instanceof atg.repository.RepositoryItem) {
      atg.repository.RepositoryItem i = (atg.repository.RepositoryItem) pValue;
      return pTarget.getID().equals(i.getRepositoryId());
    }
    if (pValue instanceof Collection) {
      for (Object o : (Collection) pValue)
        if (refersTo(o, pTarget))
          return true;
    }
    return false;
  }

  /** An item created in this workspace: tell the listeners of the new asset. */
  @Override
  public void addNewAsset(int pType, RepositoryWorkingVersionItem pItem, String pRepositoryName,
                          String pItemDescriptor, Integer pVersion) throws VersionException {
    AssetImpl a = new AssetImpl(getVersionManager(), pRepositoryName, pItemDescriptor, pItem.getRepositoryId());
    fire(VersionEvent.NEW_ASSET, new WorkingVersionImpl(a, pItem, this));
  }

  @Override
  public boolean isCheckedOut(Asset pAsset) throws VersionException {
    return isCheckedOut(pAsset, true);
  }

  @Override
  public boolean isCheckedOut(Asset pAsset, boolean pCheckCache) throws VersionException {
    if (!(pAsset instanceof AssetImpl))
      return false;
    AssetImpl a = (AssetImpl) pAsset;
    try {
      RepositoryVersionContainer c = a.getContainer();
      return c != null && c.isCheckedOut(a.getID(), a.getItemDescriptorName(), this, pCheckCache);
    }
    catch (RepositoryException e) {
      throw new VersionException(e);
    }
  }

  @Override
  public boolean isCheckedOut(VersionManagerURI pURI) throws VersionException {
    return isCheckedOut(mFactory.getAsset(pURI), true);
  }

  @Override
  public boolean isCheckedOut(VersionManagerURI pURI, boolean pCheckCache) throws VersionException {
    return isCheckedOut(mFactory.getAsset(pURI), pCheckCache);
  }
}
