package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * The in-JVM map of cached items of an ItemCache, in least recently used order; when it holds
 * more items than the cache size the least recently used ones are evicted.
 */
public class GSALocalItemCache {

  /** the items by id, least recently used first */
  Map<String,GSAItem> mItems = new LinkedHashMap<String,GSAItem>(16, 0.75f, true);

  /** @return the item of the id, now the most recently used, or null */
  synchronized GSAItem get(String pId) {
    return mItems.get(pId);
  }

  /**
   * Puts an item, evicting the least recently used ones above pMaxSize.
   * @return the items evicted
   */
  synchronized List<GSAItem> put(String pId, GSAItem pItem, int pMaxSize) {
    mItems.put(pId, pItem);
    return evict(pMaxSize);
  }

  /** Evicts the least recently used items above the size; returns them. */
  synchronized List<GSAItem> setMaxSize(int pMaxSize) {
    return evict(pMaxSize < 0 ? 0 : pMaxSize);
  }

  List<GSAItem> evict(int pMaxSize) {
    if (mItems.size() <= pMaxSize)
      return Collections.emptyList();
    List<GSAItem> evicted = new ArrayList<GSAItem>();
    Iterator<GSAItem> iter = mItems.values().iterator();
    while (mItems.size() > pMaxSize && iter.hasNext()) {
      evicted.add(iter.next());
      iter.remove();
    }
    return evicted;
  }

  /** @return a copy of the items, by id */
  synchronized Map<String,GSAItem> getItems() {
    return new HashMap<String,GSAItem>(mItems);
  }

  /** Forgets every item. */
  synchronized void clear() {
    mItems.clear();
  }

  /** @return the ids of the items, most recently used first */
  public synchronized LinkedHashSet<String> getMRUIds() {
    List<String> ids = new ArrayList<String>(mItems.keySet());
    Collections.reverse(ids);
    return new LinkedHashSet<String>(ids);
  }

  /**
   * Removes the item and marks it of ambiguous existence, so that a caller holding it checks
   * the database again.
   */
  public void removeItemAndSetAmbiguousExistence(GSAItem pItem) {
    removeItemInternal(pItem);
    pItem.setAmbiguousExistence(true);
  }

  /** Removes the item, if it is the one held for its id. */
  public synchronized void removeItemInternal(GSAItem pItem) {
    String id = pItem.getInternalId();
    GSAItem held = null;
    for (Map.Entry<String,GSAItem> entry : mItems.entrySet()) {
      if (Objects.equals(entry.getKey(), id)) {
        held = entry.getValue();
        break;
      }
    }
    if (held == pItem || (held != null && held.getWrappedItem() == pItem))
      mItems.remove(id);
  }

  /** @return the items, least recently used first */
  public synchronized List<GSAItem> getLRU() {
    return new ArrayList<GSAItem>(mItems.values());
  }
}
