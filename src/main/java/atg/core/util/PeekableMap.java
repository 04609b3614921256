package atg.core.util;

import java.util.Map;

/**
 * Extends the Map interface with a peek method.
 */
public interface PeekableMap<K,V>
  extends Map<K,V> {
 
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/PeekableMap.java#3 $$Change: 1174377 $";
 
  /**
   * Takes an Object key, as Map.get does.
   */
  public V peek(Object pKey);
}
