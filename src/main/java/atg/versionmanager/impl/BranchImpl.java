package atg.versionmanager.impl;

import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

/**
 * A branch: the line that holds the checked-in versions; the main branch has no parent.
 */
public class BranchImpl extends DevelopmentLineImpl implements Branch {

  /**
   * Create a branch made from the parent branch (null for the main branch).
   */
  public BranchImpl(VersionManager pVersionManager, String pID, String pName, Branch pParent, long pDateCreated) {
    super(pVersionManager, pID, pName, pParent, pDateCreated);
  }

  @Override
  public Branch getParentLine() throws VersionException {
    return (Branch) mParentLine;
  }
}
