package atg.core.util;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A holder class for helper classes which implement Map views that are based on another Map.
 * <p>
 * Useful when multiple maps with views derived from the same data are needed but the cost of duplicating the data in
 * mutliple data structures is too high.
 * <p>
 * Example: a map of objects keyed by some integer value and need a Set view of the objects and a Set view of only some
 * of the objects keyed by a specified range of integer values.
 * <p>
 * This holder class defines:
 * <ul>
 * <li> {@link LazyEntrySet} - wraps a base Map and defines an iterator on the proxied Map based on the proxied Map's
 * iterator;
 * <li> {@link EntriesFromKeyIterator} - wraps an iterator on a Map&rsquo;s key Set and returns Map entries for each key returned
 * by the iterator;
 * <li> {@link LazyValueCollection} - wraps a base Map and defines an iterator on the proxied Map based on the proxied Map's iterator;
 * and
 * <li> {@link ValuesFromKeyIterator} - wraps an iterator on a Map&rsquo;s key set and returns Map values for each key
 * returned by the iterator.
 * </ul>
 */
public class KeyMapHelpers {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/KeyMapHelpers.java#1 $";

    /**
     * An iterator over a Map&rsquo;s Map.Entry records.
     *
     * <p>
     * This class allows a filtered Map, backed by the original Map, to reuse the logic which converts iteration of
     * a Map&rsquo;s key Collection into iteration over the Map.Entry elements. An iterator over elements in the key
     * Set is passed in and the <code>next()</code> method returns a newly created Map.Entry based on the Map.Entry value
     * based on the key specified by the passed in iterator.
     *
     * @param <K>   key Object type.
     * @param <V>   value Object type.
     */
    public static class EntriesFromKeyIterator<K, V> implements Iterator<Map.Entry<K, V>> {
        /**
         * A null key iterator means every key of the source map is visited. Keys from a
         * caller-supplied iterator need not be in the map; such a key yields an entry with a null
         * value.
         */
        final Map<K, V> mMap;
        final Iterator<K> mKeyIterator;

        /**
         * Create an Iterator of Map.Entry from an Iterator of keys and a Map.
         */
        public EntriesFromKeyIterator(Map<K,V> pMapSource, Iterator<K> pKeyIterator) {
            mMap = BeanUtils.notNull(pMapSource);
            if (pKeyIterator == null) {
                mKeyIterator = mMap.keySet().iterator();
            }
            else {
                mKeyIterator = pKeyIterator;
            }
        }

        public boolean hasNext() {
            return mKeyIterator.hasNext();
        }

        public Map.Entry<K, V> next() {
            K key = mKeyIterator.next();
            // Each call builds a new SimpleEntry from the value looked up at that moment. Calling
            // setValue on it changes only that entry, never the backing map.
            return new AbstractMap.SimpleEntry<K, V>(key, mMap.get(key));
        }

        public void remove() {
            // Removal through this iterator is not possible; callers must remove keys from the map
            // itself.
            throw new UnsupportedOperationException();
        }
    }

    /**
     * An iterator over a Map&rsquo;s values, based on an iterator of a Map&rsquo;s keys.
     *
     * <p>
     * This class allows a filtered Map, backed by the original Map, to reuse the logic which converts iteration of
     * a Map&rsquo;s key Collection into iteration over the Map&rsquo;s values.
     *
     * @param <K>   key Object type.
     * @param <V>   value Object type.
     */
    public static class ValuesFromKeyIterator<K, V> implements Iterator<V> {
        final Map<K, V> mMap;
        final Iterator<K> mKeyIterator;

        /**
         * Use the passed in map to look up values for keys in the passed in key iterator.
         *
         * @param pMapSource map to query for values.
         * @param pKeyIterator iterator to use for keys.
         *
         */
        public ValuesFromKeyIterator(Map<K, V> pMapSource, Iterator<K> pKeyIterator) {
            mMap = BeanUtils.notNull(pMapSource);
            if (pKeyIterator == null) {
                // As in EntriesFromKeyIterator, a null key iterator means every key of the source
                // map is visited.
                this.mKeyIterator = BeanUtils.notNull(this.mMap.keySet().iterator());
            }
            else {
                this.mKeyIterator = pKeyIterator;
            }
        }

        @Override
        public boolean hasNext() {
            return this.mKeyIterator.hasNext();
        }

        @Override
        public V next() {
            K key = mKeyIterator.next();
            // Null comes back both for a key mapped to null and for a key the map does not hold.
            return mMap.get(key);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A "proxy" Set which exposes the stored data of a Map using an Iterator built from the Map's key Set iterator.
     * <p>
     * Assumes that mutator operations will be funneled down to the wrapped Map (if the Map supports mutation).
     *
     * @param <K>   key Object type.
     * @param <V>   value Object type.
    */
    public static class LazyEntrySet<K, V> extends AbstractSet<Map.Entry<K, V>> {
        final Map<K, V> mMap;

        /**
         * Instances of this class "proxy" for a backing Map which stores some Set of Objects. If this
         * Set needs to do a "lookup" of a given Object to check for contains/remove etc ops it accomplishes
         * it via a call to {@link Map#get(java.lang.Object) } and then {@link Map#containsKey(java.lang.Object) }
         * if the result was <code>null</code>.
         *
         * @param pMap  Map to "wrap"
         */
        public LazyEntrySet(Map<K, V> pMap) {
            this.mMap = pMap;
        }

        @Override
        public boolean contains(Object pObject) {
            if (pObject instanceof Map.Entry) {
                Map.Entry entryOther = (Map.Entry)pObject;
                Object objKey = entryOther.getKey();
                // The value is looked up first. containsKey is consulted only when both values are
                // null, to tell a key mapped to null from a missing key. For example, the entry
                // (k, null) with k absent gives get null, the values match, containsKey is false,
                // so the result is false.
                Object valFound = mMap.get(objKey);

                if (BeanUtils.nullSafeEquals(valFound, entryOther.getValue())) {
                    if (valFound == null) {
                        return mMap.containsKey(objKey);
                    }
                    else {
                        return true;
                    }
                }
            }

            return false;
        }

        @Override
        public int size() {
            return mMap.size();
        }

        @Override
        public boolean isEmpty() {
            return size() == 0;
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            // The iterator rejects remove, so inherited bulk operations that remove through the
            // iterator throw UnsupportedOperationException instead of changing the map.
            return new EntriesFromKeyIterator(mMap, mMap.keySet().iterator());
        }

        @Override
        public boolean add(Map.Entry<K, V> pEntry) {
            // The put happens only when this exact key and value pair is absent. A new value for
            // an existing key replaces the old one and returns true.
            if (!contains(pEntry)) {
                mMap.put(pEntry.getKey(), pEntry.getValue());
                return true;
            }

            return false;
        }

        @Override
        public boolean remove(Object pObject) {
            if (pObject instanceof Map.Entry) {
                Map.Entry<?, ?> entry = (Map.Entry)pObject;
                if (contains(entry)) {
                    mMap.remove(entry.getKey());
                    return true;
                }
            }

            return false;
        }

        @Override
        public void clear() {
            // Clearing this view clears the backing map.
            mMap.clear();
        }
    }

    /**
     * A "proxy" Collection which exposes the stored data of a Map using an Iterator built from the Map's key Set iterator.
     *
     * @param <K>   key Object type.
     * @param <V>   value Object type.
     */
    public static class LazyValueCollection<K, V> extends AbstractCollection<V> {
        final Map<K, V> mMap;

        /**
         * Instances of this class "proxy" for a backing Map which stores some Set of Objects. If this
         * Set needs to do a "lookup" of a given Object to check for contains/remove etc ops it accomplishes
         * it via a call to {@link Map#get(java.lang.Object) } and then {@link Map#containsKey(java.lang.Object) }
         * if the result was <code>null</code>.
         *
         * @param pMap  Map to "wrap"
         */
        public LazyValueCollection(Map<K, V> pMap) {
            BeanUtils.notNull(pMap);
            this.mMap = pMap;
        }

        @Override
        public Iterator<V> iterator() {
            // A null key iterator makes the value iterator walk every key of the map, so values
            // come out in key-set order.
            return new ValuesFromKeyIterator<K, V>(this.mMap, null);
        }

        @Override
        public int size() {
            // The size is always the map's size; the values are not copied.
            return mMap.size();
        }
    }
}
