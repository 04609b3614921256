package atg.versionmanager.factories;

import atg.versionmanager.Branch;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;

import java.util.Set;

/**
 * BranchFactory helps in branch management.
 *
 * Branches can be accessed by name or by unique branch id.
 */
public interface BranchFactory extends Factory {
  /**
   * Implicitly static and final. Branches can be created from a name or a URI, always under a
   * parent. They are found by URI, name or id. getBranches is the only method here that declares
   * no VersionException. Its result is a raw Set.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/factories/BranchFactory.java#3 $$Change: 1174377 $";

  /**
   * Create a new branch with the given parent, and return it.
   *
   * @param branchName What to name the new branch.
   *
   * @param parent What other branch to inherit values from.
   */
  public Branch createBranch(String branchName, Branch parent) throws VersionException ;

  /**
   * Create a new branch with the given URI and parent, and return it.
   */
  public Branch createBranch(VersionManagerURI newBranchURI, Branch parent) throws VersionException ;

  /**
   * Return the main branch.
   */
  public Branch getMainBranch() throws VersionException ;

  /**
   * Return the branch with the given URI.
   */
  public Branch getBranch(VersionManagerURI branchURI) throws VersionException ;

  /**
   * Return the branch with the given name.
   */
  public Branch getBranchByName(String branchName) throws VersionException ;

  /**
   * Return the branch with the given id.
   */
  public Branch getBranchByID(String branchID) throws VersionException ;

  /**
   * Return all branches in the system.
   */
  public Set getBranches() ;

  /**
   * Return all branches whose parent is the given branch.
   */
  public Set getBranchesByParent(Branch parent) throws VersionException ;
}
