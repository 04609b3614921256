package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;

/**
 * A branch: a development line that holds checked-in asset versions; workspaces check in onto
 * it and snapshots record its state.
 */
public interface Branch extends DevelopmentLine {

  /**
   * Gets the branch this branch was made from, or null for the main branch.
   */
  Branch getParentLine() throws VersionException;
}
