/*
 * Maps keys by identity while holding them only weakly. Each stored key is wrapped in a Ref
 * registered with mQueue, and when the collector clears that key the Ref is enqueued. Most methods
 * first call expunge to drop those Refs from mMap. Lookups build a throwaway Ref with no queue,
 * which matches the stored one because both hash by identityHashCode and compare referents with
 * ==.
 */
package atg.core.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A map whose keys are compared by identity and held weakly: an entry goes away once its key
 * is no longer strongly reachable. Null keys are not allowed. Not synchronized.
 */
public class WeakIdentityHashMap<K, V> extends AbstractMap<K, V>
{
  final HashMap<Ref<K>, V> mMap = new HashMap<>();
  final ReferenceQueue<K> mQueue = new ReferenceQueue<>();

  /** A weak reference that hashes and compares by the identity of its referent. */
  static class Ref<K> extends WeakReference<K>
  {
    final int mHash;
    Ref(K pKey, ReferenceQueue<K> pQueue) {
      super(pKey, pQueue);
      // The hash is fixed here, so a Ref whose key was cleared still lands in the same bucket and
      // expunge can find it.
      mHash = System.identityHashCode(pKey);
    }
    public int hashCode() {
      return mHash;
    }
    public boolean equals(Object pOther) {
      if (pOther == this) return true;
      if (!(pOther instanceof Ref)) return false;
      Object k = get();
      // A cleared Ref has a null referent, so it equals only itself through the check above. That
      // is how expunge removes exactly the enqueued Ref.
      return k != null && k == ((Ref) pOther).get();
    }
  }

  @SuppressWarnings("unchecked")
  void expunge() {
    // Each polled object is the very Ref stored as a key in mMap, so remove matches it by
    // identity.
    Object r;
    while ((r = mQueue.poll()) != null) mMap.remove(r);
  }

  @SuppressWarnings("unchecked")
  Ref<K> lookup(Object pKey) {
    return new Ref<>((K) pKey, null);
  }

  public int size() {
    expunge();
    return mMap.size();
  }

  public boolean containsKey(Object pKey) {
    expunge();
    return pKey != null && mMap.containsKey(lookup(pKey));
  }

  public V get(Object pKey) {
    expunge();
    return pKey == null ? null : mMap.get(lookup(pKey));
  }

  public V put(K pKey, V pValue) {
    if (pKey == null) throw new NullPointerException();
    expunge();
    // If the key is already present, the new Ref equals the stored one. HashMap then keeps the old
    // Ref, replaces the value and returns the previous one.
    return mMap.put(new Ref<>(pKey, mQueue), pValue);
  }

  public V remove(Object pKey) {
    expunge();
    return pKey == null ? null : mMap.remove(lookup(pKey));
  }

  public void clear() {
    mMap.clear();
    expunge();
  }

  public Set<Map.Entry<K, V>> entrySet() {
    expunge();
    return new AbstractSet<Map.Entry<K, V>>() {
      public int size() {
        return mMap.size();
      }
      public Iterator<Map.Entry<K, V>> iterator() {
        final Iterator<Map.Entry<Ref<K>, V>> it = mMap.entrySet().iterator();
        return new Iterator<Map.Entry<K, V>>() {
          Map.Entry<K, V> mNext;
          K mHeld;
          public boolean hasNext() {
            while (mNext == null && it.hasNext()) {
              Map.Entry<Ref<K>, V> e = it.next();
              K k = e.getKey().get();
              if (k != null) {
                // Holds the key strongly between hasNext and next, so the collector cannot clear
                // it in between.
                mHeld = k;
                mNext = new AbstractMap.SimpleEntry<K, V>(k, e.getValue()) {
                  public V setValue(V pValue) {
                    super.setValue(pValue);
                    // Writes through to the backing entry in mMap.
                    return e.setValue(pValue);
                  }
                };
              }
            }
            return mNext != null;
          }
          public Map.Entry<K, V> next() {
            if (!hasNext()) throw new NoSuchElementException();
            Map.Entry<K, V> n = mNext;
            mNext = null;
            return n;
          }
          public void remove() {
            it.remove();
          }
        };
      }
    };
  }
}
