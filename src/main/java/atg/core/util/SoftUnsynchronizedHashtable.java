package atg.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * An unsynchronized hash table whose values are held by soft references: the collector may
 * drop a value that nothing else holds when memory runs short, and its entry then goes away.
 */
public class SoftUnsynchronizedHashtable
{
  final HashMap<Object, Ref> mTable = new HashMap<>();
  final ReferenceQueue<Object> mQueue = new ReferenceQueue<>();

  static class Ref extends SoftReference<Object>
  {
    final Object mKey;
    Ref(Object pKey, Object pValue, ReferenceQueue<Object> pQueue) {
      super(pValue, pQueue);
      mKey = pKey;
    }
  }

  void expunge() {
    Object r;
    while ((r = mQueue.poll()) != null) {
      Ref ref = (Ref) r;
      if (mTable.get(ref.mKey) == ref) mTable.remove(ref.mKey);
    }
  }

  /**
   * @param pKey the key
   * @return the value, or null if absent or collected
   */
  public Object get(Object pKey) {
    expunge();
    Ref r = mTable.get(pKey);
    return r == null ? null : r.get();
  }

  /**
   * @param pKey the key
   * @param pValue the value
   * @return the previous value, or null
   */
  public Object put(Object pKey, Object pValue) {
    expunge();
    Ref r = mTable.put(pKey, new Ref(pKey, pValue, mQueue));
    return r == null ? null : r.get();
  }

  /**
   * @param pKey the key
   * @return the removed value, or null
   */
  public Object remove(Object pKey) {
    expunge();
    Ref r = mTable.remove(pKey);
    return r == null ? null : r.get();
  }

  /** @return the number of entries, some of which may have been collected */
  public int size() {
    expunge();
    return mTable.size();
  }
}
