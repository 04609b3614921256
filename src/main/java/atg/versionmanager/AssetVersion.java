package atg.versionmanager;

import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;

/**
 * One version of an asset.
 */
public interface AssetVersion extends ManagedElement {

  /**
   * Return the repository item that holds this version.
   */
  public RepositoryItem getRepositoryItem() throws VersionException;

  /**
   * Return the file that holds this version when the asset is a versioned file, else null.
   */
  public VirtualFile getVirtualFile() throws VersionException;
}
