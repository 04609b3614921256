package atg.vfs;

/**
 * The checksum of a file, with the last-modified time and size that the file
 * had when the checksum was computed. An entry of a ChecksumCache.
 */
public class ChecksumCacheData
{
  private final long mLastModified;
  private final long mFileSize;
  private final long mChecksum;

  /**
   * @param pLastModified the file's last-modified time
   * @param pFileSize the file's size
   * @param pChecksum the checksum of the file's content
   */
  public ChecksumCacheData(long pLastModified, long pFileSize, long pChecksum) {
    mLastModified = pLastModified;
    mFileSize = pFileSize;
    mChecksum = pChecksum;
  }

  /** Returns the last-modified time the file had when its checksum was taken. */
  public long getLastModified() {
    return mLastModified;
  }

  /** Returns the size the file had when its checksum was taken. */
  public long getFileSize() {
    return mFileSize;
  }

  /** Returns the checksum of the file. */
  public long getChecksum() {
    return mChecksum;
  }
}
