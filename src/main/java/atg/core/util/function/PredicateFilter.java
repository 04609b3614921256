package atg.core.util.function;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * This is a utility class for collection, maps, etc. that implements various filter methods using predicates.
 */
public class PredicateFilter {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/function/PredicateFilter.java#3 $$Change: 1174377 $";

    /**
     * This method filters the source collection based on the filter argument provided. If the predicate test
     * returns true for a given item, it will be added to the target collection. If the predicate test returns false
     * for a given item, it will not be added to the target collection.
     *
     * @param pSource the source collection
     * @param pTarget the target collection
     * @param pPredicate the predicate used to filter items.
     */
    public <T> void conditionalyAdd(Collection<T> pSource, Collection<T> pTarget, Predicate<T> pPredicate) {
        // Passing items are added in source iteration order; using one collection as both source
        // and target modifies it mid-iteration, which standard collections reject with
        // ConcurrentModificationException.
        for (T srcCur : pSource) {
            if (pPredicate.test(srcCur)) {
                pTarget.add(srcCur);
            }
        }
    }

    /**
     * This method conditionally adds items from the source map into the target map based on the predicate tested
     * against the _values_ of the map entries.
     *
     * @param pSource the source map
     * @param pTarget the target map
     * @param pFilter the predicate by which to test entries
     */
    public <K, V> void conditionallyPutByValue(Map<K, V> pSource, Map<K, V> pTarget, Predicate<V> pFilter) {
        // Matching entries overwrite any same key already in pTarget; entries pTarget already held
        // are kept.
        for (Map.Entry<K, V> entrySrc : pSource.entrySet()) {
            if (pFilter.test(entrySrc.getValue())) { //test if our value meets predicate
                pTarget.put(entrySrc.getKey(), entrySrc.getValue());
            }
        }
    }

    /**
     * This method conditionally adds items from the source map into the target map based on the predicate tested
     * against the _keys_ of the map entries.
     *
     * @param pSource the source map
     * @param pTarget the target map
     * @param pFilter the predicate by which to test entries
     */
    public <K, V> void conditionallyPutByKey(Map<K, V> pSource, Map<K, V> pTarget, Predicate<K> pFilter) {
        // Same rule as the by-value variant, but the predicate sees only the key.
        for (Map.Entry<K, V> entrySrc : pSource.entrySet()) {
            if (pFilter.test(entrySrc.getKey())) { //test if our key meets predicate
                pTarget.put(entrySrc.getKey(), entrySrc.getValue());
            }
        }
    }

    /**
    * This method filters out items in the collection that do not pass the predicate test.
    * 
    * @param pCollection the collection of values
    * @param pFilter the predicate by which to filter values
    */
    public <T> void filterOut(Collection<T> pCollection, Predicate<T> pFilter) {
        // Stays null until the first failing item, so when everything passes nothing is allocated
        // and removeAll is skipped.
        List<T> itemsToRemove = null;
        for (T srcCur : pCollection) {
            if (!pFilter.test(srcCur)) { // if item does not pass predicate, then we remove it
                if (itemsToRemove == null) {
                    // Sized to the whole collection, the most items that can fail.
                    itemsToRemove = new ArrayList<T>(pCollection.size());
                }
                itemsToRemove.add(srcCur);
            }
        }

        if (itemsToRemove != null) { //if we have any items to remove..
            // removeAll drops every element equal to a failed item, so a passing duplicate of a
            // failed item is removed too.
            pCollection.removeAll(itemsToRemove);
        }
    }

    /**
     * This method removes map entries for whom the values in the map entry do not pass the given predicate.
     *
     * @param pMap the map over which we're initiating the filtering process.
     * @param pFilter the predicate with which entry values are tested
     */
    public <K, V> void filterOutByValue(Map<K, V> pMap, Predicate<V> pFilter) {
        // Stays null when every value passes, so no list is built and no removal runs.
        List<K> keysToRemove = null;

        for (Map.Entry<K, V> entryCur : pMap.entrySet()) {
            if (!pFilter.test(entryCur.getValue())) { //evaluate test
                if (keysToRemove == null) {
                    keysToRemove = new ArrayList<K>(pMap.size());
                }
                keysToRemove.add(entryCur.getKey()); //note we cannot remove from set bc we'll get Concurrent mod
                                                     // exception
            }
        }

        if (keysToRemove != null) {
            for (K keyCur : keysToRemove) {
                pMap.remove(keyCur);
            }
        }
    }

    /**
     * This method removes map entries for whom the keys in the map entry do not pass the given predicate.
     *
     * @param pMap the map over which we're initiating the filtering process.
     * @param pFilter the predicate with which entry keys are tested
     */
    public <K, V> void filterOutByKey(Map<K, V> pMap, Predicate<K> pFilter) {
        // Same deferred removal as filterOutByValue, with the predicate applied to keys.
        List<K> keysToRemove = null;

        for (Map.Entry<K, V> entryCur : pMap.entrySet()) {
            if (!pFilter.test(entryCur.getKey())) { //evaluate test
                if (keysToRemove == null) {
                    keysToRemove = new ArrayList<K>(pMap.size());
                }
                keysToRemove.add(entryCur.getKey()); //note we cannot remove from set bc we'll get Concurrent mod
                                                     // exception
            }
        }

        if (keysToRemove != null) {
            for (K keyCur : keysToRemove) {
                pMap.remove(keyCur);
            }
        }
    }
}
