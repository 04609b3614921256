package atg.adapter.version;

import atg.versionmanager.DevelopmentLine;

import java.util.Collection;

/**
 * Listens to the changes that a versioned item descriptor makes to many versions at once: a
 * check-in, a merge, a purge, a revert or the removal of a branch. The listener gets the ids of
 * the versions on both sides.
 */
public interface VersionBatchEventListener
{
  /** A workspace was checked in. */
  public static final int CHECKIN = 0;
  /** A workspace was merged into another. */
  public static final int MERGE = 1;
  /** Old versions of a branch were purged. */
  public static final int PURGE = 2;
  /** A workspace was reverted to another. */
  public static final int REVERT = 3;
  /** A branch was removed. */
  public static final int REMOVE_BRANCH = 4;

  /**
   * Tells of a batch of version changes of one item descriptor.
   * @param pDescriptor the item descriptor
   * @param pSourceIDs the ids of the versions on the source side
   * @param pTargetIDs the ids of the versions on the target side
   * @param pSource the source line
   * @param pTarget the target line
   * @param pEventType CHECKIN, MERGE, PURGE, REVERT or REMOVE_BRANCH
   */
  public void versionBatchEvent(VersionItemDescriptor pDescriptor, Collection pSourceIDs,
                                Collection pTargetIDs, DevelopmentLine pSource,
                                DevelopmentLine pTarget, int pEventType);
}
