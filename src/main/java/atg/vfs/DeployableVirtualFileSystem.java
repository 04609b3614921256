package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;

/**
 * A virtual file system whose content can be purged as a whole, before a
 * date, or of old empty folders, as a deployment needs before it writes
 * new content.
 */
public interface DeployableVirtualFileSystem
{
  /**
   * Deletes every file and folder under the root of the file system.
   * @return true if all of them were deleted
   */
  public boolean deleteAllFiles();

  /**
   * Deletes every file last modified before the given date.
   * @param pPurgeDate an absolute time in milliseconds
   * @return true if all such files were deleted
   */
  public boolean deleteAllBeforeDate(long pPurgeDate);

  /**
   * Deletes the empty folders last modified before the purge date; the
   * root is kept.
   * @param pPurgeDate an absolute time in milliseconds
   * @param pLogger where failures are reported
   */
  public void deleteOldEmptyFolders(long pPurgeDate, ApplicationLogging pLogger);
}
