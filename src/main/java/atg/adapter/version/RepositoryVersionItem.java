package atg.adapter.version;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * A repository item that is one version of a versioned asset.
 */
public interface RepositoryVersionItem extends RepositoryItem {

  /**
   * Return true when this version may be changed, i.e. it is checked out into a workspace.
   */
  public boolean isEditable() throws RepositoryException;

  /**
   * Return true when this version marks its asset deleted.
   */
  public boolean isDeleted() throws RepositoryException;

  /**
   * Return the version number.
   */
  public Integer getVersion() throws RepositoryException;

  /**
   * Return the number of the version this one was made from, or null.
   */
  public Integer getPredecessorVersion() throws RepositoryException;

  /**
   * Return the version this one was made from, or null.
   */
  public RepositoryVersionItem getPredecessorVersionItem() throws RepositoryException;

  /**
   * Return the workspace that holds this version, or null once it is checked in.
   */
  public Workspace getWorkspace() throws RepositoryException, VersionException;

  /**
   * Return the branch this version was checked in on, or null while it is checked out.
   */
  public Branch getBranch() throws RepositoryException, VersionException;

  /**
   * Return true when this is the newest version on its branch.
   */
  public boolean isBranchHead() throws RepositoryException;

  /**
   * Return the check-in time in milliseconds.
   */
  public long getCheckInTime() throws RepositoryException;

  /**
   * Return the versioned repository that holds this version.
   */
  public RepositoryVersionContainer getContainer();
}
