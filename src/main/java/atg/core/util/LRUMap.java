package atg.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is map that removes its eldest entries once a maximum size is
 * exceeded. If the maximum size is negative the LRUMap behaves just like
 * a normal map.
 *
 * When a new value is set, it is placed at the end of the queue. When the limit is
 * reached the item at the front of the list is removed.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/LRUMap.java#3 $$Change: 1174377 $
 *
 */

public class LRUMap<K, V>  extends LinkedHashMap<K, V>{
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/LRUMap.java#3 $$Change: 1174377 $";

    /**
     * The initial 100 is always overwritten by the constructor.
     */
    private int mMaxSize = 100;

    /**
     * Creates a lRUMap with valid entries
     * @param pMaxSize the maximum size of the map. If the value passed is negative, the map never deletes entries.
     */

    public LRUMap(int pMaxSize) {
        // The no-argument LinkedHashMap constructor keeps insertion order. So "eldest" is the
        // first key inserted, and reads do not refresh an entry.
        mMaxSize = pMaxSize;
	}

    protected boolean removeEldestEntry(Map.Entry<K,V> pEldest) {
		// LinkedHashMap calls this after each insertion. With a maximum of 2, a third new key
		// drops the first one. A negative maximum never evicts.
		return ( mMaxSize >=0 && size() > mMaxSize);
	    }

	/**
	 * Returns the maximum size of all of the item in the cache
	 * @return The maximum number of items in the cache
	*/

    public int getMaxSize() {
		return mMaxSize;
		}

	/**
	 * returns the percentage the object is full
	 * @return a float with the size full % from zero to 1
	 */
    public float getPercentageFull() {
        // A maximum of 200 with 50 entries gives 0.25. A zero maximum divides by zero and a
        // negative maximum gives a negative result, so the range is not always 0 to 1.
        return Integer.valueOf(size()).floatValue()/Integer.valueOf(getMaxSize()).floatValue();
    }

}
