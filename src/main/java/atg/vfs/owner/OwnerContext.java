package atg.vfs.owner;

/**
 * Holds the id of the owner on whose behalf the current thread works.
 * Files recorded in an OwnerCache under another owner are not deleted.
 */
public class OwnerContext
{
  private static final ThreadLocal<String> sOwnerId = new ThreadLocal<String>();

  /**
   * Returns the owner id of the current thread, or null if none is set.
   */
  public static String getOwnerId() {
    return sOwnerId.get();
  }

  /**
   * Sets the owner id of the current thread; null clears it.
   */
  public static void setOwnerId(String pOwnerId) {
    if (pOwnerId == null)
      sOwnerId.remove();
    else
      sOwnerId.set(pOwnerId);
  }
}
