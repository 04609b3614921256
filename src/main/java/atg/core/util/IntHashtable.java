package atg.core.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * A synchronized hash table with int keys. {@link #keys} enumerates the keys as Integers.
 */
public class IntHashtable
{
  final HashMap<Integer, Object> mTable = new HashMap<>();

  /**
   * @param pKey the key
   * @param pValue the value
   * @return the previous value, or null
   */
  public synchronized Object put(int pKey, Object pValue) {
    return mTable.put(pKey, pValue);
  }

  /**
   * @param pKey the key
   * @return the value, or null
   */
  public synchronized Object get(int pKey) {
    return mTable.get(pKey);
  }

  /**
   * @param pKey the key
   * @return the removed value, or null
   */
  public synchronized Object remove(int pKey) {
    return mTable.remove(pKey);
  }

  /**
   * @return the number of entries
   */
  public synchronized int size() {
    return mTable.size();
  }

  /**
   * Enumerates a snapshot of the keys, so entries may be removed while enumerating.
   * @return the keys as Integers
   */
  public synchronized Enumeration keys() {
    return Collections.enumeration(new java.util.ArrayList<>(mTable.keySet()));
  }
}
