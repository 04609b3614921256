package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

/**
 * A Snapshot represents the entire state of the repository asset versions at a moment in time (or an
 * incremental set of the changes that actually occurred between two moment in time if only the difference is
 * being tracked)
 */
public interface Snapshot extends DevelopmentLine {

  /**
   * A diff may span snapshots on different parent lines, and passing an include checker leaves out
   * versions from the stores it excludes. getVersionRenamed returns null instead of throwing when
   * no valid later version exists.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/Snapshot.java#3 $" + 
    "$Change: 1174377 $";

  /**
   * create a snapshot difference (an object that defines the differences between two snapshots). The two snapshots need not
   * be in the same parent line. 
   */
  public SnapshotDiff createSnapshotDiff(Snapshot prevSnapshot) throws VersionException;

  /**
   * create a snapshot difference but pass in a VersionContainerIncludeChecker to ignore version from certain stores
   * @throws VersionException
   */
  public SnapshotDiff createSnapshotDiff(Snapshot pPreviousSnapshot, VersionContainerIncludeChecker pAuditChecker) throws VersionException;

  /**
   * Searches for the specified <code>AssetVersion</code> and then follows
   * the references forward until it finds the updated, valid, version of this
   * item in the snapshot, or returns null if no valid one can be found.
   * 
   * @param version The <code>AssetVersion</code> to find the update of.
   * @return The updated, valid, version of this item in the snapshot, or
   *         <code>null</code> if no valid one can be found.
   */
  public AssetVersion getVersionRenamed(AssetVersion version)
    throws VersionException;
}
