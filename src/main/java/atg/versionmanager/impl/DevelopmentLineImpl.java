/*
 * Holds the identity and tree position of a development line and answers asset queries by scanning
 * the version manager's versioned repositories. Creating a line adds it to its parent's child list
 * when the parent is also a DevelopmentLineImpl, so the tree grows only as lines are constructed.
 * Every asset query funnels into versions(). It asks each included repository for the items in
 * this line, wraps each as an AssetVersionImpl, and collects them in an insertion-ordered set. The
 * int flags and the extra boolean of the overloads are not used, and the getAll variants return
 * the same sets as getCurrent.
 */
package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.RepositoryVersionItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The common part of branches, snapshots and workspaces: a named line with a unique id, a
 * creation date and a parent line, whose asset versions are read from the version manager's
 * versioned repositories.
 */
public abstract class DevelopmentLineImpl implements DevelopmentLine {

  /** The manager that owns this line. */
  protected VersionManager mVersionManager;
  /** The unique id of this line. */
  protected String mID;
  /** The name of this line, unique among the lines of the manager. */
  protected String mName;
  /** When this line was created, in milliseconds. */
  protected long mDateCreated;
  /** The line this one was made from, or null for the main branch. */
  protected DevelopmentLine mParentLine;
  /** The lines made from this one. */
  protected final List<DevelopmentLine> mChildLines = new ArrayList<>();

  /**
   * Create a line of the given manager.
   */
  protected DevelopmentLineImpl(VersionManager pVersionManager, String pID, String pName,
                                DevelopmentLine pParentLine, long pDateCreated) {
    mVersionManager = pVersionManager;
    mID = pID;
    mName = pName;
    mParentLine = pParentLine;
    mDateCreated = pDateCreated;
    // A null parent (the main branch) or a parent of another DevelopmentLine type records nothing.
    // A new line's own child list always starts empty.
    if (pParentLine instanceof DevelopmentLineImpl)
      ((DevelopmentLineImpl) pParentLine).mChildLines.add(this);
  }

  @Override
  public VersionManagerURI getURI() {
    // The string joins the manager name and the line name with the part separator, then adds the
    // id after the version separator. Two lines with the same name but different ids therefore get
    // different URIs.
    return VersionManagerURI.getURI(VersionManagerURI.DEV_LINE, VersionManagerURI.METHOD
        + mVersionManager.getName() + VersionManagerURI.getPartSeparator() + mName
        + VersionManagerURI.getVersionSeparator() + mID);
  }

  @Override
  public String getName() { return mName; }

  @Override
  public VersionManager getVersionManager() { return mVersionManager; }

  @Override
  public String getDisplayName() { return mName; }

  @Override
  public String getID() { return mID; }

  @Override
  public long getDateCreated() { return mDateCreated; }

  @Override
  public Branch getParentBranch() throws VersionException {
    DevelopmentLine line = mParentLine;
    // The walk starts at the parent, so a branch yields the branch above it, not itself.
    // Non-branch lines in between are skipped. A chain with no Branch ends in null, so the main
    // branch returns null.
    while (line != null && !(line instanceof Branch))
      line = line.getParentLine();
    return (Branch) line;
  }

  @Override
  public DevelopmentLine getParentLine() throws VersionException {
    return mParentLine;
  }

  @Override
  public Collection getChildLines() {
    // The read-only view is live: lines created later under this one show up in it.
    return Collections.unmodifiableList(mChildLines);
  }

  @Override
  public int getCountOfChildLines() {
    return mChildLines.size();
  }

  //-------------------------------------
  // assets

  /** Return the versioned repositories that the checker includes (all of them for null). */
  protected List<RepositoryVersionContainer> containers(VersionContainerIncludeChecker pChecker) {
    List<RepositoryVersionContainer> result = new ArrayList<>();
    for (RepositoryVersionContainer c : mVersionManager.getVersionedRepositories()) {
      // A null checker includes every versioned repository.
      if (pChecker == null || pChecker.shouldInclude(c))
        result.add(c);
    }
    return result;
  }

  /** Return the asset of a version item. */
  protected AssetImpl assetOf(RepositoryVersionItem pItem) throws RepositoryException {
    // The cast requires the item's container to be a Repository; any other container throws
    // ClassCastException.
    Repository r = (Repository) pItem.getContainer();
    return new AssetImpl(mVersionManager, r.getRepositoryName(),
                         pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId());
  }

  /**
   * Return the asset versions this line sees: the current version of each asset, deleted ones
   * only when asked; pDeletedOnly keeps the deleting versions alone.
   */
  protected Set versions(VersionContainerIncludeChecker pChecker, boolean pWithDeleted, boolean pDeletedOnly)
    throws VersionException {
    Set result = new LinkedHashSet();
    try {
      for (RepositoryVersionContainer c : containers(pChecker)) {
        // The first flag is true only when neither deleted versions nor deleted-only versions are
        // wanted. Any deleted query passes false, and pDeletedOnly then keeps only items whose
        // isDeleted is true.
        Iterator it = c.getVersionItemsInLine(this, !pWithDeleted && !pDeletedOnly, false, false);
        // A null iterator is accepted: that repository adds nothing.
        while (it != null && it.hasNext()) {
          RepositoryVersionItem item = (RepositoryVersionItem) it.next();
          if (pDeletedOnly && !item.isDeleted())
            continue;
          // AssetVersionImpl compares by URI, so items that yield the same URI are kept once, in
          // the order first seen.
          result.add(new AssetVersionImpl(assetOf(item), item));
        }
      }
    }
    catch (RepositoryException e) {
      // One failing repository aborts the whole scan, and the partial set is dropped.
      throw new VersionException(e);
    }
    return result;
  }

  @Override
  public Asset getAsset(VersionManagerURI pUri) throws VersionException {
    return mVersionManager.getAssetFactory().getAsset(pUri);
  }

  @Override
  public Set getAssets() throws VersionException {
    Set result = new LinkedHashSet();
    // Assets compare by URI without the version number, so several versions of one asset collapse
    // into a single entry.
    for (Object v : versions(null, false, false))
      result.add(((AssetVersionImpl) v).getAsset());
    return result;
  }

  @Override
  public Set getAssets(int pFlag) throws VersionException { return getAssets(); }

  @Override
  public Set getCurrentAssetVersions() throws VersionException { return versions(null, true, false); }

  @Override
  public Set getCurrentAssetVersions(int pFlag) throws VersionException { return getCurrentAssetVersions(); }

  @Override
  public Set getCurrentAssetVersions(VersionContainerIncludeChecker pChecker) throws VersionException {
    return versions(pChecker, true, false);
  }

  @Override
  public Set getCurrentAssetVersions(int pFlag, VersionContainerIncludeChecker pChecker) throws VersionException {
    return versions(pChecker, true, false);
  }

  @Override
  public int getCurrentAssetVersionsCount() {
    // Each count rebuilds the full set by scanning every repository. The checked exception cannot
    // pass this signature, so it is wrapped unchecked.
    try {
      return getCurrentAssetVersions().size();
    }
    catch (VersionException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Set getAllAssetVersions() throws VersionException { return getCurrentAssetVersions(); }

  @Override
  public Set getAllAssetVersions(int pFlag) throws VersionException { return getCurrentAssetVersions(); }

  @Override
  public Set getAllAssetVersions(VersionContainerIncludeChecker pChecker) throws VersionException {
    return versions(pChecker, true, false);
  }

  @Override
  public Set getAllAssetVersions(int pFlag, VersionContainerIncludeChecker pChecker,
                                 boolean pIncludeDeletedDescendants) throws VersionException {
    return versions(pChecker, true, false);
  }

  @Override
  public int getAllAssetVersionsCount() { return getCurrentAssetVersionsCount(); }

  @Override
  public AssetVersion getAssetVersion(Asset pAsset) throws VersionException {
    // For an AssetImpl, this returns the asset's working version when this line is a workspace
    // that has one; otherwise it returns the version item the line holds.
    return pAsset == null ? null : pAsset.getAssetVersion(this);
  }

  @Override
  public Set getDeletedAssetVersions() throws VersionException { return versions(null, true, true); }

  @Override
  public Set getDeletedAssetVersions(int pFlag) throws VersionException { return getDeletedAssetVersions(); }

  @Override
  public Set getDeletedAssetVersions(VersionContainerIncludeChecker pChecker) throws VersionException {
    // Both flags are true: deleted versions are requested, and only those are kept.
    return versions(pChecker, true, true);
  }

  @Override
  public Set getDeletedAssetVersions(int pFlag, VersionContainerIncludeChecker pChecker) throws VersionException {
    return versions(pChecker, true, true);
  }

  @Override
  public int getDeletedAssetVersionsCount() {
    try {
      return getDeletedAssetVersions().size();
    }
    catch (VersionException e) {
      // Same wrapping as for the current count, because the signature declares no checked
      // exception.
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    // For example, a BranchImpl named main with id 1 prints as BranchImpl[main#1].
    return getClass().getSimpleName() + "[" + mName + "#" + mID + "]";
  }
}
