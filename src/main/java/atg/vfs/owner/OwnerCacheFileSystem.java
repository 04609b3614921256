package atg.vfs.owner;

/**
 * A file system that keeps an OwnerCache of the owners of its files.
 */
public interface OwnerCacheFileSystem
{
  /**
   * Sets the cache of the owners of this file system's files.
   */
  public void setOwnerCache(OwnerCache pOwnerCache);

  /**
   * Returns the cache of the owners of this file system's files, or null.
   */
  public OwnerCache getOwnerCache();
}
