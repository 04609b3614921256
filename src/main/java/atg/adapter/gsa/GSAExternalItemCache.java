package atg.adapter.gsa;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import atg.adapter.gsa.externalcache.GSAExternalCacheAdapter;
import atg.adapter.gsa.externalcache.GSAExternalCacheManager;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * The external-cache part of an ItemCache: the committed values of items stored as
 * GSAItemData through the external cache adapter that the repository's externalCacheManager
 * gives for the item descriptor (without one, in a map of this JVM). Items are rebuilt from
 * their data on lookup.
 */
public class GSAExternalItemCache {

  /** the item descriptor */
  GSAItemDescriptor mItemDescriptor;

  /** the adapter, or null */
  GSAExternalCacheAdapter mAdapter;

  /** the data when there is no adapter */
  Map<String, GSAItemData> mData = new ConcurrentHashMap<String, GSAItemData>();

  /** the ids not to be stored until resetPutExcludeList (selective invalidation) */
  Set<String> mPutExcludes = Collections.synchronizedSet(new HashSet<String>());

  /** Creates the external cache of an item descriptor. */
  public GSAExternalItemCache(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
    GSARepository repository = pItemDescriptor.getGSARepository();
    GSAExternalCacheManager manager = repository == null ? null : repository.getExternalCacheManager();
    if (manager != null)
      mAdapter = manager.getExternalCacheAdapter(repository, pItemDescriptor);
    CacheBatchContext.registerCacheBatchListener(this);
  }

  /** @return the key of the id in the adapter */
  String key(String pId) {
    return mItemDescriptor.getItemDescriptorName() + ":" + pId;
  }

  /** @return the data stored for the id, or null */
  public GSAItemData getItemData(String pId) {
    if (mAdapter != null) {
      Object o = mAdapter.get(key(pId));
      return (o instanceof GSAItemData) ? (GSAItemData) o : null;
    }
    return mData.get(pId);
  }

  /** Stores the committed values of the item. */
  void putItem(GSAItem pItem) {
    String id = pItem.getInternalId();
    if (mPutExcludes.contains(id))
      return;
    GSAItemData data = new GSAItemData(pItem);
    if (mAdapter != null)
      mAdapter.put(key(id), data);
    else
      mData.put(id, data);
  }

  /**
   * @return an item rebuilt from the stored data of the id, or null
   * @param pRecacheItem true to put the rebuilt item in the item cache
   */
  public GSAItem getItem(String pId, boolean pRecacheItem) {
    GSAItemData data = getItemData(pId);
    if (data == null)
      return null;
    GSAItemDescriptor desc = mItemDescriptor;
    if (data.getItemDescriptorName() != null && !data.getItemDescriptorName().equals(desc.getItemDescriptorName())) {
      try {
        GSAItemDescriptor d = (GSAItemDescriptor) desc.getGSARepository().getItemDescriptor(data.getItemDescriptorName());
        if (d != null)
          desc = d;
      }
      catch (Exception exc) {
        // keep the base descriptor
      }
    }
    GSAItem item = desc.createItem(desc.generateGSAId(pId), false, null);
    for (Map.Entry<String, Serializable> e : data.getValues().entrySet()) {
      Object pd = desc.getPropertyDescriptor(e.getKey());
      if (pd instanceof RepositoryPropertyDescriptor)
        item.setCurrentProperty((RepositoryPropertyDescriptor) pd, e.getValue());
    }
    if (pRecacheItem)
      item = mItemDescriptor.getItemCache().putOrGetItem(pId, item, (Boolean) null);
    return item;
  }

  /** Removes the data of the item. */
  public void removeItemInternal(GSAItem pItem) {
    removeItemByIdInternal(pItem.getInternalId());
  }

  /** Removes the data of the id. */
  public void removeItemByIdInternal(String pId) {
    if (mAdapter != null)
      mAdapter.remove(key(pId));
    else
      mData.remove(pId);
  }

  /** Removes every item's data. */
  void clear() {
    if (mAdapter != null)
      mAdapter.clear();
    mData.clear();
  }

  /** Keeps the ids from being stored until resetPutExcludeList. */
  public void addToPutExcludes(Set<String> pIds) {
    if (pIds != null)
      mPutExcludes.addAll(pIds);
  }

  /** Allows every id to be stored again. */
  public void resetPutExcludeList() {
    mPutExcludes.clear();
  }
}
