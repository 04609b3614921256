package atg.versionmanager;

import java.util.Set;

/**
 * this interface is used to capture the difference between two snapshots
 *
 */
public interface SnapshotDiff {

  /**
   * The sets are raw types. Their elements are AssetVersion objects, so callers cast each one.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/SnapshotDiff.java#3 $" +
    "$Change: 1174377 $";

  /** Set of <code>AssetVersion</code>s that are in the first snapshot but not in the second */
  public Set getAdded();

  /** Set of <code>AssetVersion</code>s that are in the second snapshot but not in the first */
  public Set getDeleted();

  /** Set of <code>AssetVersion</code>s that are in both (by assetID) but that a different version */
  public Set getChanged();
}
