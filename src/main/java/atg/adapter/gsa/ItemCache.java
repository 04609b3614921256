package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The item cache of an item descriptor (and its subtypes): a most recently used map of items
 * in this JVM (GSALocalItemCache), the items evicted from it that are still referenced (a
 * GSAWeakItemCache, so that an id keeps giving the same item object while it is in use) and,
 * for the external and mixed localities, a GSAExternalItemCache of item data. A cache size of
 * 0 keeps items in the weak cache only.
 */
public abstract class ItemCache {

  /** The itemCacheSize property. */
  protected int mItemCacheSize;

  /** The weakItemCache property. */
  protected GSAWeakItemCache mWeakItemCache;

  /** the item descriptor the cache belongs to (the base descriptor) */
  protected GSAItemDescriptor mItemDescriptor;

  /** the items in this JVM, or null */
  protected GSALocalItemCache mLocalItemCache;

  /** the external item data, or null */
  protected GSAExternalItemCache mExternalItemCache;

  /** the number of items removed from the cache by invalidation */
  protected int mEntryInvalidationCount;

  /**
   * Creates the cache of a descriptor.
   * @param pItemDescriptor the (base) item descriptor
   * @param pItemCacheSize the number of items kept in the local cache
   */
  protected ItemCache(GSAItemDescriptor pItemDescriptor, int pItemCacheSize) {
    mItemDescriptor = pItemDescriptor;
    mItemCacheSize = pItemCacheSize;
    mWeakItemCache = new GSAWeakItemCache(pItemDescriptor);
  }

  /** @return the external item data, or null for a local cache */
  public GSAExternalItemCache getExternalItemCache() {
    return mExternalItemCache;
  }

  /** @return the items held in this JVM, or null for an external cache */
  public GSALocalItemCache getLocalItemCache() {
    return mLocalItemCache;
  }

  /** Sets the number of items kept in the local cache; extra items move to the weak cache. */
  public void setItemCacheSize(int pItemCacheSize) {
    mItemCacheSize = pItemCacheSize;
    if (mLocalItemCache != null) {
      synchronized (this) {
        for (GSAItem item : mLocalItemCache.setMaxSize(pItemCacheSize))
          mWeakItemCache.putItemInWeakCacheInternal(item.getInternalId(), item);
      }
    }
  }

  /** @return the number of items kept in the local cache */
  public int getItemCacheSize() {
    return mItemCacheSize;
  }

  /** @return the item descriptor the cache belongs to */
  public GSAItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  public GSAWeakItemCache getWeakItemCache() {
    return mWeakItemCache;
  }

  public void setWeakItemCache(GSAWeakItemCache pWeakItemCache) {
    mWeakItemCache = pWeakItemCache;
  }

  //-------------------------------------
  // lookup

  /**
   * @return the cached item of the id, from the local, weak or external cache, or null
   * @param pId the id
   * @param pRecacheItem true to put an item found outside the local cache back into it
   */
  public GSAItem getItem(String pId, boolean pRecacheItem) {
    if (pId == null)
      return null;
    GSAItem item;
    synchronized (this) {
      item = (mLocalItemCache == null) ? null : mLocalItemCache.get(pId);
      if (item != null)
        return item;
      item = mWeakItemCache.getItem(pId);
      if (item != null && pRecacheItem && !item.isRemoved() && !item.isAmbiguousExistence()
          && mLocalItemCache != null && mItemCacheSize > 0) {
        putLocal(pId, item, null);
      }
    }
    if (item == null && mExternalItemCache != null)
      item = mExternalItemCache.getItem(pId, pRecacheItem);
    return item;
  }

  /** @return all the items held, by id */
  public Map<String,GSAItem> getAllItems() {
    Map<String,GSAItem> items = new HashMap<String,GSAItem>();
    synchronized (this) {
      items.putAll(mWeakItemCache.getItems());
      if (mLocalItemCache != null)
        items.putAll(mLocalItemCache.getItems());
    }
    return items;
  }

  /** @return the ids of the items in the local cache */
  public List<String> getItemIds() {
    synchronized (this) {
      if (mLocalItemCache == null)
        return new ArrayList<String>();
      return new ArrayList<String>(mLocalItemCache.getItems().keySet());
    }
  }

  //-------------------------------------
  // storing

  /**
   * Puts an item in the local cache (in the weak cache without one, or with a cache size of
   * 0); items evicted go to the weak cache.
   * @param pGiveUpLockOwnershipList collects the items evicted in locked cache mode, or null
   */
  void putLocal(String pId, GSAItem pItem, List<GSAItem> pGiveUpLockOwnershipList) {
    if (mLocalItemCache == null || mItemCacheSize <= 0) {
      mWeakItemCache.putItemInWeakCacheInternal(pId, pItem);
      return;
    }
    for (GSAItem evicted : mLocalItemCache.put(pId, pItem, mItemCacheSize)) {
      mWeakItemCache.putItemInWeakCacheInternal(evicted.getInternalId(), evicted);
      if (pGiveUpLockOwnershipList != null && mItemDescriptor.isLockedCacheMode())
        pGiveUpLockOwnershipList.add(evicted);
    }
  }

  /** Puts an item under the id. */
  public void putItem(String pId, GSAItem pItem) {
    synchronized (this) {
      putLocal(pId, pItem, null);
    }
    if (mExternalItemCache != null)
      mExternalItemCache.putItem(pItem);
  }

  /** Puts an item in the weak cache only. */
  public void putItemInWeakCache(GSAItem pItem) {
    mWeakItemCache.putItemInWeakCacheInternal(pItem.getInternalId(), pItem);
  }

  /**
   * Puts the item in the cache unless an item of the id is there already: then the values the
   * new item loaded are added to the cached one, which is returned.
   * @param pItemInCache unused hint of the caller (may be null)
   */
  public GSAItem putOrGetItem(String pId, GSAItem pItem, Boolean pItemInCache) {
    return putOrGetItem(pId, pItem, (List<GSAItem>) null);
  }

  /**
   * Puts the item in the cache unless an item of the id is there already: then the values the
   * new item loaded are added to the cached one, which is returned.
   * @param pGiveUpLockOwnershipList collects the items evicted in locked cache mode, whose lock
   * ownership the caller gives up
   */
  public GSAItem putOrGetItem(String pId, GSAItem pItem, List<GSAItem> pGiveUpLockOwnershipList) {
    synchronized (this) {
      GSAItem existing = (mLocalItemCache == null) ? null : mLocalItemCache.get(pId);
      if (existing == null)
        existing = mWeakItemCache.getItem(pId);
      if (existing != null && existing != pItem && !existing.isRemoved() && !existing.isAmbiguousExistence()) {
        existing.addCurrentProperties(pItem.getCurrentProperties());
        if (mLocalItemCache != null && mItemCacheSize > 0 && mLocalItemCache.get(pId) == null)
          putLocal(pId, existing, null);
        return existing;
      }
      pItem.setAmbiguousExistence(false);
      putLocal(pId, pItem, pGiveUpLockOwnershipList);
    }
    if (mExternalItemCache != null)
      mExternalItemCache.putItem(pItem);
    return pItem;
  }

  /** Gives up the lock ownership of the items (locked cache mode). */
  public void giveUpLockOwnership(ArrayList<GSAItem> pItems) {
    for (GSAItem item : pItems)
      item.getGSAItemDescriptor().giveUpOwnership(item);
  }

  //-------------------------------------
  // removing

  /**
   * Removes the item from the cache of its descriptor.
   * @param pItem the item
   * @param pRemoveExternal true to remove its external data as well
   */
  public static void removeItem(GSAItem pItem, boolean pRemoveExternal) {
    if (pItem == null || pItem.getGSAItemDescriptor() == null)
      return;
    pItem.getGSAItemDescriptor().getItemCache().removeItemInternal(pItem, pRemoveExternal);
  }

  /** Removes the item from this cache. */
  void removeItemInternal(GSAItem pItem, boolean pRemoveExternal) {
    String id = pItem.getInternalId();
    synchronized (this) {
      if (mLocalItemCache != null)
        mLocalItemCache.removeItemInternal(pItem);
      mWeakItemCache.removeItem(id, pItem);
    }
    if (pRemoveExternal && mExternalItemCache != null)
      mExternalItemCache.removeItemByIdInternal(id);
  }

  /**
   * Empties the cache: every item held forgets its committed values (so that an item a
   * caller still holds loads them again) and the local cache is cleared.
   */
  public void invalidate() {
    List<GSAItem> items;
    synchronized (this) {
      items = new ArrayList<GSAItem>(getAllItems().values());
      if (mLocalItemCache != null)
        mLocalItemCache.clear();
      mWeakItemCache.reset();
      mEntryInvalidationCount += items.size();
    }
    for (GSAItem item : items)
      item.removeCurrentProperties(false);
  }

  /** Empties the external cache. */
  public void invalidateExternalCache() {
    if (mExternalItemCache != null)
      mExternalItemCache.clear();
  }

  /** Counts an item removed by invalidation. */
  public void incrementEntryInvalidationCount() {
    synchronized (this) {
      mEntryInvalidationCount++;
    }
  }

  /** @return the number of items removed by invalidation */
  public int getEntryInvalidationCount() {
    return mEntryInvalidationCount;
  }

  /** Drops the weak references whose items are gone. */
  public void clearWeakReferenceItems() {
    mWeakItemCache.removeClearedReferences();
  }

  /** @return a summary of the cache, for logging */
  public String dump() {
    synchronized (this) {
      StringBuilder b = new StringBuilder();
      b.append(getClass().getName()).append("[size=").append(mItemCacheSize);
      if (mLocalItemCache != null)
        b.append(", local=").append(mLocalItemCache.getItems().keySet());
      b.append(", weak=").append(mWeakItemCache.getItems().keySet());
      b.append(", invalidations=").append(mEntryInvalidationCount).append(']');
      return b.toString();
    }
  }
}
