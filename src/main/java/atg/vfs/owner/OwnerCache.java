package atg.vfs.owner;

/**
 * Records which owner wrote each path of a file system, so that one owner
 * does not delete the files of another.
 */
public interface OwnerCache
{
  /**
   * Returns the owner id recorded for the path, or null if none is.
   * @param pPath the absolute path of a file
   */
  public String getOwner(String pPath);
}
