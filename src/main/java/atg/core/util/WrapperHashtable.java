/*
 * Presents a map as a java.util.Hashtable by sending its Hashtable and Map operations to a
 * MapWrapper. That MapWrapper is built around the given map and two WrapperUnwrapper objects, one
 * for keys and one for values. Most operations are synchronized on this table, like Hashtable's
 * own. Those that return the entrySet, keySet and values views, and containsValue, are not
 * synchronized. The keys and elements Enumerations are adapted from the MapWrapper's iterators.
 * clone gives the copy its own MapWrapper over a new HashMap, so the two tables stop sharing a
 * wrapped map.
 */
package atg.core.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * A Hashtable that delegates to a wrapped map, wrapping and unwrapping keys and values.
 */
public class WrapperHashtable<K, V> extends Hashtable<K, V> {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/WrapperHashtable.java#3 $$Change: 1174377 $";

	private static final long serialVersionUID = 1471846752512386301L;

	/**
	 * Receives every overridden call. It is not final because clone replaces it in the copy.
	 */
	MapWrapper mWrapped;
	/**
	 * Kept so that clone can build a new MapWrapper with the same key and value conversions.
	 */
	final WrapperUnwrapper mKeyWrapperUnwrapper, mValueWrapperUnwrapper;

	public WrapperHashtable(Map<? extends K, ? extends V> pWrapped,
			WrapperUnwrapper pKeyWrapperUnwrapper,
			WrapperUnwrapper pValueWrapperUnwrapper) {
		mWrapped = new MapWrapper(pWrapped, pKeyWrapperUnwrapper,
				pValueWrapperUnwrapper);
		mKeyWrapperUnwrapper = pKeyWrapperUnwrapper;
		mValueWrapperUnwrapper = pValueWrapperUnwrapper;
	}

	public Map<? extends K, ? extends V> getWrapped() {
		return mWrapped.getWrapped();
	}

	@Override
	public synchronized void clear() {
		mWrapped.clear();
	}

	@Override
	public synchronized Object clone() {
		// super.clone copies fields as they are. Without the next steps, the copy would share this
		// MapWrapper and its wrapped map.
		WrapperHashtable<K, V> copy = (WrapperHashtable<K, V>) super.clone();
		Map<K, V> source = new HashMap<K, V>();
		// The current entries from getWrapped are copied into a plain HashMap. The copy's backing
		// map is therefore a HashMap whatever the original map's type.
		source.putAll(mWrapped.getWrapped());
		copy.mWrapped = new MapWrapper(source, mKeyWrapperUnwrapper,
				mValueWrapperUnwrapper);
		return copy;
	}

	@Override
	public synchronized boolean contains(Object pValue) {
		return mWrapped.containsValue(pValue);
	}

	@Override
	public synchronized boolean containsKey(Object pKey) {
		return mWrapped.containsKey(pKey);
	}

	@Override
	public boolean containsValue(Object pValue) {
		return mWrapped.containsValue(pValue);
	}

	@Override
	public synchronized Enumeration<V> elements() {
		// Adapts the values iterator to the Enumeration API. keys does the same over the key set.
		return new IteratorEnumeration<V>(mWrapped.values().iterator());
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return mWrapped.entrySet();
	}

	@Override
	public synchronized boolean equals(Object o) {
		// Equality and hash code both come from the MapWrapper, which keeps the two consistent
		// with each other.
		return mWrapped.equals(o);
	}

	@Override
	public synchronized V get(Object key) {
		return (V) mWrapped.get(key);
	}

	@Override
	public synchronized int hashCode() {
		return mWrapped.hashCode();
	}

	@Override
	public synchronized boolean isEmpty() {
		return mWrapped.isEmpty();
	}

	@Override
	public synchronized Enumeration<K> keys() {
		return new IteratorEnumeration<K>(mWrapped.keySet().iterator());
	}

	@Override
	public Set<K> keySet() {
		return mWrapped.keySet();
	}

	@Override
	public synchronized V put(K key, V value) {
		return (V) mWrapped.put(key, value);
	}

	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> t) {
		mWrapped.putAll(t);
	}

	@Override
	public synchronized V remove(Object key) {
		return (V) mWrapped.remove(key);
	}

	@Override
	public synchronized int size() {
		return mWrapped.size();
	}

	@Override
	public synchronized String toString() {
		return mWrapped.toString();
	}

	@Override
	public Collection<V> values() {
		return mWrapped.values();
	}

	/**
	 * Hashtable's own versions of these default Map methods work on its internal table. Nothing
	 * here ever puts into that table, so each method is routed to the MapWrapper.
	 */
	@Override
	public synchronized V getOrDefault(Object key, V defaultValue) {
		return (V) mWrapped.getOrDefault(key, defaultValue);
	}

	@Override
	public synchronized void forEach(BiConsumer<? super K, ? super V> action) {
		mWrapped.forEach(action);
	}

	@Override
	public synchronized void replaceAll(BiFunction<? super K, ? super V, ? extends V> function) {
		mWrapped.replaceAll(function);
	}

	@Override
	public synchronized V putIfAbsent(K key, V value) {
		return (V) mWrapped.putIfAbsent(key, value);
	}

	@Override
	public synchronized boolean remove(Object key, Object value) {
		return mWrapped.remove(key, value);
	}

	@Override
	public synchronized boolean replace(K key, V oldValue, V newValue) {
		return mWrapped.replace(key, oldValue, newValue);
	}

	@Override
	public synchronized V replace(K key, V value) {
		return (V) mWrapped.replace(key, value);
	}

	@Override
	public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
		return (V) mWrapped.computeIfAbsent(key, mappingFunction);
	}

	@Override
	public synchronized V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
		return (V) mWrapped.computeIfPresent(key, remappingFunction);
	}

	@Override
	public synchronized V compute(K key, BiFunction<? super K, ? super V, ? extends V> remappingFunction) {
		return (V) mWrapped.compute(key, remappingFunction);
	}

	@Override
	public synchronized V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> remappingFunction) {
		return (V) mWrapped.merge(key, value, remappingFunction);
	}

}
