package atg.multisite;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * A reference, inside a site snapshot, to another snapshot item. It finds the item in the
 * adapter's current snapshot cache when it is used, and delegates to it.
 */
public class SnapshotItemReference implements RepositoryItem, Serializable {

  private final SnapshotItemId mId;
  private final transient RepositorySiteStorageAdapter mAdapter;

  /** Creates a reference to the item of the key, kept by the adapter. */
  public SnapshotItemReference(SnapshotItemId pId, RepositorySiteStorageAdapter pAdapter) {
    mId = pId;
    mAdapter = pAdapter;
  }

  /** Returns the key of the referenced item. */
  public SnapshotItemId getSnapshotItemId() { return mId; }

  /** Returns the referenced item from the current snapshot cache, or null. */
  public SnapshotItem getSnapshotItem() {
    if (mAdapter == null) return null;
    Map<SnapshotItemId, SnapshotItem> cache = mAdapter.getSnapshotCache(mAdapter.getCurrentSiteCacheId());
    return cache == null ? null : cache.get(mId);
  }

  @Override
  public String getRepositoryId() { return mId.getId(); }

  @Override
  public Object getPropertyValue(String pPropertyName) {
    SnapshotItem item = getSnapshotItem();
    return item == null ? null : item.getPropertyValue(pPropertyName);
  }

  @Override
  public Repository getRepository() {
    SnapshotItem item = getSnapshotItem();
    return item == null ? null : item.getRepository();
  }

  @Override
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    SnapshotItem item = getSnapshotItem();
    return item == null ? null : item.getItemDescriptor();
  }

  @Override
  public boolean isTransient() { return true; }

  @Override
  public String getItemDisplayName() {
    SnapshotItem item = getSnapshotItem();
    return item == null ? mId.getId() : item.getItemDisplayName();
  }

  @Override
  public Collection<String> getContextMemberships() throws RepositoryException {
    SnapshotItem item = getSnapshotItem();
    return item == null ? null : item.getContextMemberships();
  }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof SnapshotItemReference && mId.equals(((SnapshotItemReference) pOther).mId);
  }

  @Override
  public int hashCode() { return mId.hashCode(); }

  @Override
  public String toString() { return "ref(" + mId + ")"; }
}
