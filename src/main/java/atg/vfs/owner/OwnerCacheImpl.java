package atg.vfs.owner;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An OwnerCache held in memory. Its owners property (path=ownerId) gives the
 * owners that a configuration records.
 */
public class OwnerCacheImpl implements OwnerCache
{
  private final Map<String, String> mOwners = new ConcurrentHashMap<String, String>();

  /**
   * Records the owners given as path=ownerId.
   */
  public void setOwners(Properties pOwners) {
    if (pOwners != null) {
      for (String path : pOwners.stringPropertyNames())
        setOwner(path, pOwners.getProperty(path));
    }
  }

  /** {@inheritDoc} */
  public String getOwner(String pPath) {
    return mOwners.get(pPath);
  }

  /**
   * Records the owner id of the path; a null owner removes the record.
   */
  public void setOwner(String pPath, String pOwnerId) {
    if (pOwnerId == null)
      mOwners.remove(pPath);
    else
      mOwners.put(pPath, pOwnerId);
  }
}
