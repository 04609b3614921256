package atg.versionmanager.factories;

import atg.versionmanager.Branch;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * This interface is implemented by a workspace factory which is responsible for creating workspaces, the mechanism for editing assets.
 */
public interface WorkspaceFactory extends Factory {
  /**
   * Implicitly static and final. getWorkspaces returns every workspace, while getActiveWorkspaces
   * returns only those in the active state. getWorkspacesCheckedInSince takes a long of epoch
   * milliseconds, not a Timestamp.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/factories/WorkspaceFactory.java#3 $$Change: 1174377 $";

  /**
   * Creates a workspace on the given branch, identified by the URI passed in.
   */
  public Workspace createWorkspace(VersionManagerURI workspaceURI, Branch branch) throws VersionException ;
  
  /**
   * Takes a user string instead of a URI; how the workspace is named is left to the
   * implementation.
   */
  public Workspace createWorkspace(String user, Branch branch) throws VersionException;

  /**
   * Return all workspaces defined in the system.
   */
  public Set getWorkspaces();

  /**
   * Return the workspace with the given URI.
   */
  public Workspace getWorkspace(VersionManagerURI workspaceURI) throws VersionException;

  /**
   * Return the workspace with the given name.
   */
  public Workspace getWorkspaceByName(String workspaceName) throws VersionException;

  /**
   * Return the workspace with the given id.
   */
  public Workspace getWorkspaceByID(String workspaceID) throws VersionException;

  /**
   * Return all workspaces defined for the given branch.
   */
  public Set getWorkspacesByParent(Branch parent) throws VersionException;

  /**
   * Return the set of all workspaces currently in the active state.
   */
  public Set getActiveWorkspaces() throws VersionException;
  
  /**
   * Returns all workspaces that were checked in after the given date time in long format 
   * (generally milliseconds elapsed since midnight, January 1, 1970 UTC (Coordinated Universal Time).)
   */
  public Set getWorkspacesCheckedInSince(long date) throws VersionException;
}
