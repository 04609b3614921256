package atg.core.cache;

import atg.core.util.LLElementImpl;

/**
 * An entry of an LRUCache: its key and value, linked into the cache's use order.
 */
public class LRULLElement extends LLElementImpl
{
  protected Object mKey;
  protected Object mValue;

  /**
   * @param iKey the key
   * @param iValue the value
   */
  public LRULLElement(Object iKey, Object iValue) {
    mKey = iKey;
    mValue = iValue;
  }

  /** @return the key */
  public Object getKey() {
    return mKey;
  }

  /** @return the value */
  public Object getValue() {
    return mValue;
  }

  /** @param iValue the new value */
  public void setValue(Object iValue) {
    mValue = iValue;
  }
}
