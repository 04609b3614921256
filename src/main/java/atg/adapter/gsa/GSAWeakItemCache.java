package atg.adapter.gsa;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import atg.repository.PropertiesChangedEvent;

/**
 * The weak part of an {@link ItemCache}: items that are no longer in the
 * cache (cache size 0, or evicted) but still referenced somewhere, held by weak
 * references so that the same id keeps giving the same item object while it
 * is in use. ItemCache.getWeakItemCache(); GSAItemDescriptor swaps it between
 * caches when the cache mode changes.
 */
public class GSAWeakItemCache {

  /** Weak references to the items, by id. */
  protected Map<String, WeakReference<GSAItem>> mItems = new HashMap<>();

  /** the item descriptor whose events are sent */
  protected GSAItemDescriptor mItemDescriptor;

  /** Creates the weak cache of an item descriptor. */
  public GSAWeakItemCache(GSAItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Puts an item under the given id. */
  public synchronized void putItemInWeakCacheInternal(String pId, GSAItem pItem) {
    mItems.put(pId, new WeakReference<>(pItem));
  }

  /** @return the item of the id, or null */
  synchronized GSAItem getItem(String pId) {
    WeakReference<GSAItem> ref = mItems.get(pId);
    if (ref == null)
      return null;
    GSAItem item = ref.get();
    if (item == null)
      mItems.remove(pId);
    return item;
  }

  /** @return the live items, by id */
  synchronized Map<String, GSAItem> getItems() {
    Map<String, GSAItem> items = new HashMap<>();
    for (Map.Entry<String, WeakReference<GSAItem>> e : mItems.entrySet()) {
      GSAItem item = e.getValue().get();
      if (item != null)
        items.put(e.getKey(), item);
    }
    return items;
  }

  /** Removes the item of the id, if it is the one given (any item for null). */
  synchronized GSAItem removeItem(String pId, GSAItem pItem) {
    WeakReference<GSAItem> ref = mItems.get(pId);
    if (ref == null)
      return null;
    GSAItem item = ref.get();
    if (pItem == null || item == null || item == pItem) {
      mItems.remove(pId);
      return item;
    }
    return null;
  }

  /** Drops the references whose items are gone. */
  synchronized void removeClearedReferences() {
    Iterator<WeakReference<GSAItem>> iter = mItems.values().iterator();
    while (iter.hasNext())
      if (iter.next().get() == null)
        iter.remove();
  }

  /**
   * Removes the item of the id, which another server removed: the item is marked removed,
   * and the invalidation event of the item descriptor is sent for it.
   */
  public void removeItemFromWeakCacheAndSendInvalidateEvent(String pId) {
    GSAItem item = removeItem(pId, null);
    if (item != null) {
      item.setRemoved(true);
      item.removeCurrentProperties(false);
    }
    if (mItemDescriptor != null)
      mItemDescriptor.sendPropertiesChangedEvent(pId, PropertiesChangedEvent.INVALIDATE, null);
  }

  /**
   * Checks the item of the id after it was invalidated: it forgets its committed values and
   * is marked of ambiguous existence, so that its next use checks the database.
   */
  public void checkForRemovedItemInWeakCache(String pId) {
    GSAItem item = removeItem(pId, null);
    if (item != null) {
      item.removeCurrentProperties(false);
      item.setAmbiguousExistence(true);
    }
  }

  /** Marks every item held as of ambiguous existence (to be checked in the database). */
  public synchronized void setAllItemsAmbiguousExistence() {
    for (WeakReference<GSAItem> ref : mItems.values()) {
      GSAItem item = ref.get();
      if (item != null)
        item.setAmbiguousExistence(true);
    }
  }

  /** Forgets every item. */
  public synchronized void reset() {
    mItems.clear();
  }
}
