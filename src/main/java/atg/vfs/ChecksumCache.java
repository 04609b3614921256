package atg.vfs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the checksums of the files of a virtual file system, keyed by
 * absolute path, so that a file is read again only when its size or
 * last-modified time has changed. Set on a VirtualFileSystemImpl through its
 * checksumCache property.
 */
public class ChecksumCache
{
  private final Map<String, ChecksumCacheData> mEntries =
    new ConcurrentHashMap<String, ChecksumCacheData>();

  /**
   * Returns the data stored for the path, or null.
   */
  public ChecksumCacheData get(String pPath) {
    return mEntries.get(pPath);
  }

  /**
   * Stores the data of the path.
   */
  public void put(String pPath, ChecksumCacheData pData) {
    mEntries.put(pPath, pData);
  }

  /**
   * Forgets the data of the path.
   */
  public void invalidate(String pPath) {
    mEntries.remove(pPath);
  }
}
