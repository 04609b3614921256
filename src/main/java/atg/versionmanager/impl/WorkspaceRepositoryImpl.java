package atg.versionmanager.impl;

import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * The workspace of the version manager kept as an item of its repository. Only the members that
 * the versioned repository and the importer use stand here: the thread flag that turns on the
 * updates of the other side of bidirectional references after a revert, and the check-in of a
 * workspace with a known number of assets. The workspace itself is not written yet.
 */
public abstract class WorkspaceRepositoryImpl
  implements Workspace
{
  /** The value of threadLocalVariable under which a revert updates the other side of references. */
  public static final String POST_REVERT_UPDATES_ON = "postRevertUpdatesOn";

  /** Set to POST_REVERT_UPDATES_ON by the thread that reverts a workspace. */
  public static final ThreadLocal threadLocalVariable = new ThreadLocal();

  /**
   * Checks in every working version of the workspace, the number of assets being known: above the
   * version manager's optimization threshold the check-in goes table by table.
   * @param pUsername the user who checks in
   * @param pComment the check-in comment
   * @param pAssetCount the number of assets in the workspace
   */
  public abstract void checkInAll(String pUsername, String pComment, int pAssetCount)
    throws VersionException;
}
