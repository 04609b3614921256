package atg.versionmanager.impl;

import atg.versionmanager.AssetVersion;
import atg.versionmanager.Branch;
import atg.versionmanager.Snapshot;
import atg.versionmanager.SnapshotDiff;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A snapshot: the versions its branch held at the moment it was taken.
 */
public class SnapshotImpl extends DevelopmentLineImpl implements Snapshot {

  /** The URIs of the asset versions the snapshot holds, recorded when it is taken. */
  List<String> mVersionURIs;

  /**
   * Create a snapshot of the branch at the given time.
   */
  public SnapshotImpl(VersionManager pVersionManager, String pID, String pName, Branch pBranch, long pTime) {
    super(pVersionManager, pID, pName, pBranch, pTime);
  }

  /** Record the versions the branch held at the snapshot's time, deleting ones included. */
  void recordVersions() throws VersionException {
    List<String> uris = new ArrayList<>();
    for (Object v : super.versions(null, true, false))
      uris.add(((AssetVersionImpl) v).getURI().getURIString());
    mVersionURIs = uris;
  }

  /**
   * Return the recorded versions that the checker includes: deleting ones only when asked,
   * pDeletedOnly keeping them alone.
   */
  @Override
  protected Set versions(VersionContainerIncludeChecker pChecker, boolean pWithDeleted, boolean pDeletedOnly)
    throws VersionException {
    Set result = new LinkedHashSet();
    try {
      for (String uri : mVersionURIs) {
        AssetVersionImpl v = (AssetVersionImpl) mVersionManager.getAssetVersion(VersionManagerURI.getURI(uri, mVersionManager));
        if (v == null || (pChecker != null && !pChecker.shouldInclude(v.getAsset().getContainer())))
          continue;
        boolean deleted = v.mItem.isDeleted();
        if (pDeletedOnly ? deleted : pWithDeleted || !deleted)
          result.add(v);
      }
    }
    catch (atg.repository.RepositoryException e) {
      throw new VersionException(e);
    }
    return result;
  }

  /** The differences between two snapshots, as sets of asset versions of the later one. */
  static class Diff implements SnapshotDiff {
    final Set mAdded = new LinkedHashSet();
    final Set mDeleted = new LinkedHashSet();
    final Set mChanged = new LinkedHashSet();
    public Set getAdded() { return Collections.unmodifiableSet(mAdded); }
    public Set getDeleted() { return Collections.unmodifiableSet(mDeleted); }
    public Set getChanged() { return Collections.unmodifiableSet(mChanged); }
  }

  @Override
  public SnapshotDiff createSnapshotDiff(Snapshot pPrevSnapshot) throws VersionException {
    return createSnapshotDiff(pPrevSnapshot, null);
  }

  /**
   * Compare the versions of this snapshot with the previous one: an asset only here is added, one
   * only there (or deleted here) is deleted, one in both with another version is changed.
   */
  @Override
  public SnapshotDiff createSnapshotDiff(Snapshot pPrevious, VersionContainerIncludeChecker pChecker)
    throws VersionException {
    Map<AssetImpl, AssetVersionImpl> before = byAsset(((DevelopmentLineImpl) pPrevious).versions(pChecker, false, false));
    Map<AssetImpl, AssetVersionImpl> now = byAsset(versions(pChecker, false, false));
    Diff diff = new Diff();
    for (Map.Entry<AssetImpl, AssetVersionImpl> e : now.entrySet()) {
      AssetVersionImpl old = before.get(e.getKey());
      if (old == null)
        diff.mAdded.add(e.getValue());
      else if (!java.util.Objects.equals(old.getVersion(), e.getValue().getVersion()))
        diff.mChanged.add(e.getValue());
    }
    for (Map.Entry<AssetImpl, AssetVersionImpl> e : before.entrySet()) {
      if (!now.containsKey(e.getKey()))
        diff.mDeleted.add(e.getValue());
    }
    return diff;
  }

  static Map<AssetImpl, AssetVersionImpl> byAsset(Set pVersions) {
    Map<AssetImpl, AssetVersionImpl> result = new LinkedHashMap<>();
    for (Object v : pVersions)
      result.put(((AssetVersionImpl) v).getAsset(), (AssetVersionImpl) v);
    return result;
  }

  /**
   * Return the version of the same asset that this snapshot holds, or null when it holds none
   * that is not deleted.
   */
  @Override
  public AssetVersion getVersionRenamed(AssetVersion pVersion) throws VersionException {
    if (!(pVersion instanceof AssetVersionImpl))
      return null;
    AssetVersion v = ((AssetVersionImpl) pVersion).getAsset().getAssetVersion(this);
    if (v instanceof AssetVersionImpl) {
      try {
        if (((AssetVersionImpl) v).mItem.isDeleted())
          return null;
      }
      catch (atg.repository.RepositoryException e) {
        throw new VersionException(e);
      }
    }
    return v;
  }
}
