package atg.nucleus;

import atg.vfs.VirtualFileSystem;

/**
 * The file systems of the configuration path, in order: a later one
 * overrides an earlier one.  The last is the one that updates go to.
 */
public class ConfigurationFileSystems {

  /** The file systems */
  final VirtualFileSystem[] mFileSystems;

  /**
   * @param pFileSystems the file systems, in order
   */
  public ConfigurationFileSystems(VirtualFileSystem[] pFileSystems) {
    mFileSystems = pFileSystems;
  }

  /** @return the file systems, in order */
  public VirtualFileSystem[] getFileSystems() {
    return mFileSystems.clone();
  }

  /** @return the file system that updates go to: the last one, or null if there is none */
  public VirtualFileSystem getDefaultUpdateSystem() {
    return mFileSystems.length == 0 ? null : mFileSystems[mFileSystems.length - 1];
  }
}
