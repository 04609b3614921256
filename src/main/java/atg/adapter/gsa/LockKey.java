package atg.adapter.gsa;

import java.io.Serializable;
import java.util.Objects;

/**
 * The key under which the lock manager locks one repository item: the invalidation name of
 * the repository, the name of the item's base item descriptor and the item's id. When the
 * ownership of a lock on this key is released, the repository that owns it drops the item
 * from its cache.
 */
public class LockKey implements Serializable
{
  /** The invalidation absolute name of the repository */
  public final String invalidationAbsoluteName;

  /** The name of the item descriptor */
  public final String itemDescriptorName;

  /** The id of the item */
  public final String repositoryId;

  /**
   * Creates a key.
   * @param pInvalidationAbsoluteName the invalidation name of the repository
   * @param pItemDescriptorName the item descriptor name
   * @param pRepositoryId the item id
   */
  public LockKey(String pInvalidationAbsoluteName, String pItemDescriptorName,
                 String pRepositoryId) {
    invalidationAbsoluteName = pInvalidationAbsoluteName;
    itemDescriptorName = pItemDescriptorName;
    repositoryId = pRepositoryId;
  }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof LockKey))
      return false;
    LockKey o = (LockKey) pOther;
    return Objects.equals(invalidationAbsoluteName, o.invalidationAbsoluteName)
      && Objects.equals(itemDescriptorName, o.itemDescriptorName)
      && Objects.equals(repositoryId, o.repositoryId);
  }

  @Override
  public int hashCode() {
    int h = repositoryId == null ? 0 : repositoryId.hashCode();
    h = h * 31 + (itemDescriptorName == null ? 0 : itemDescriptorName.hashCode());
    return h * 31 + (invalidationAbsoluteName == null ? 0 : invalidationAbsoluteName.hashCode());
  }

  @Override
  public String toString() {
    return invalidationAbsoluteName + ":" + itemDescriptorName + ":" + repositoryId;
  }
}
