package atg.core.cache;

import atg.core.exception.ItemNotFoundException;
import atg.core.util.LinkedList;
import java.util.Hashtable;

/**
 * A cache of at most maxSize entries that drops the least recently used one to make room.
 * A subclass says in {@link #miss} how to get the value of a key that is not cached.
 */
public abstract class LRUCache
{
  /** The default maximum number of entries. */
  public static final int DEFAULT_MAX_SIZE = 100;

  protected int mMaxSize;
  protected Hashtable mLRUTable = new Hashtable();
  /** The entries, the most recently used first. */
  protected LinkedList mLRUList = new LinkedList();
  protected int mHits;
  protected int mMisses;

  /** Constructs a cache of the default size. */
  public LRUCache() {
    this(DEFAULT_MAX_SIZE);
  }

  /**
   * @param iMaxSize the maximum number of entries; 0 or less for no limit
   */
  public LRUCache(int iMaxSize) {
    mMaxSize = iMaxSize;
  }

  /**
   * Gets the value of a key that is not in the cache.
   * @param iKey the key
   * @return the value
   * @throws ItemNotFoundException if the key has no value
   */
  protected abstract Object miss(Object iKey) throws ItemNotFoundException;

  /**
   * Returns the value of a key: the cached one, else the one {@link #miss} gets, which is then
   * cached.
   * @param iKey the key
   * @return the value
   * @throws ItemNotFoundException if the key has no value
   */
  public synchronized Object get(Object iKey) throws ItemNotFoundException {
    LRULLElement e = (LRULLElement) mLRUTable.get(iKey);
    if (e != null) {
      mLRUList.moveToFront(e);
      mHits++;
      return e.getValue();
    }
    Object value = miss(iKey);
    mMisses++;
    e = addToCache(iKey, value);
    return e == null ? null : e.getValue();
  }

  /**
   * Makes the entry of a key and value.
   * @param iKey the key
   * @param iValue the value
   * @return the entry
   */
  protected LRULLElement createCacheElement(Object iKey, Object iValue) {
    return new LRULLElement(iKey, iValue);
  }

  /**
   * Caches a value as the most recently used, dropping the least recently used entries beyond
   * the maximum size; a null value is not cached.
   * @param iKey the key
   * @param iValue the value
   * @return the new entry, or null for a null value
   */
  protected synchronized LRULLElement addToCache(Object iKey, Object iValue) {
    if (iValue == null) return null;
    remove(iKey);
    LRULLElement e = createCacheElement(iKey, iValue);
    mLRUTable.put(iKey, e);
    mLRUList.insertFront(e);
    while (mMaxSize > 0 && mLRUTable.size() > mMaxSize) {
      LRULLElement last = (LRULLElement) mLRUList.getLastElement();
      if (last == null) break;
      mLRUList.removeElement(last);
      mLRUTable.remove(last.getKey());
    }
    return e;
  }

  /**
   * Drops a key's entry.
   * @param iKey the key
   */
  public synchronized void remove(Object iKey) {
    LRULLElement e = (LRULLElement) mLRUTable.remove(iKey);
    if (e != null) mLRUList.removeElement(e);
  }

  /** Drops every entry. */
  public synchronized void flush() {
    mLRUTable.clear();
    mLRUList.clear();
  }

  /** @return the number of entries */
  public synchronized int size() {
    return mLRUTable.size();
  }

  /** @return the maximum number of entries */
  public int getMaxSize() {
    return mMaxSize;
  }

  /** @return the number of lookups answered from the cache */
  public int getHits() {
    return mHits;
  }

  /** @return the number of lookups that had to call miss */
  public int getMisses() {
    return mMisses;
  }
}
