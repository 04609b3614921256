package atg.versionmanager.factories;

import atg.repository.RepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.repository.RepositoryVirtualFile;

import java.util.Map;
import java.util.Set;

/**
 * This interface is implemented by an asset factory which is responsible for creating assets.
 */
public  interface AssetFactory extends Factory {
  /**
   * Interface fields are implicitly static and final, so this string cannot be reassigned. Single
   * assets are found by URI, repository item or virtual file. Only the repository item and virtual
   * file forms declare VersionException. getAssets returns a raw Set, whose elements must be cast
   * by callers. The scope overload narrows where the search looks. Both lockedBy forms report the
   * workspace holding a lock; the single form returns null when there is none.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/versionmanager/factories/AssetFactory.java#3 $$Change: 1174377 $";
  
  /**
   * Return a particular asset when the asset's URI is already known.
   *
   * @param uri The URI of the asset
   *
   * @return The asset.
   */
  public Asset getAsset(VersionManagerURI uri);
  
  /**
   * Return a particular asset when the Repository item is already known.
   *
   * @param repoItem The actual item in the repository
   *
   * @return The asset.
   */
  public Asset getAsset(RepositoryItem repoItem) throws VersionException;

  /**
   * Return a particular asset when the item is already known.
   *
   * @param file File handle for repository item
   */
  public Asset getAsset(RepositoryVirtualFile file) throws VersionException;
  
  /**
   * Return the asset given its unique identifier.
   *
   * @param assetURI A VersionManagerURI identifying the repository item
   */
  public Set getAssets(VersionManagerURI assetURI) throws VersionException;

  /**
   * Return the asset given its unique identifier, searched within the given scope.
   */
  public Set getAssets(VersionManagerURI uri, int scope) throws VersionException;

  /**
   * If the given repository item is "locked", return the workspace that locked it.
   *
   * @param repositoryItem - repository file handle to check the lock status on
   *
   * @return the locking workspace if the lock exists; null if not
   */
  public Workspace lockedBy(VersionManagerURI repositoryItem) throws VersionException;

  /**
   * Checks a set of items to see whether those items are locked by anyone.
   * Returns the results into a map, where each entry has the key as the
   * repository item, and the value as the Workspace causing the lock.
   *
   * @param file Set of repository items.
   *
   * @return Map of locks
   */
  public Map<ManagedElement, Workspace> lockedBy(Set<ManagedElement> file) throws VersionException;
}
