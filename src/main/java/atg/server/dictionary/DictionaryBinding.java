package atg.server.dictionary;

import java.io.Serializable;

/**
 * A name and the value bound to it, as sent to a dictionary server.
 */
public class DictionaryBinding implements Serializable {

  static final long serialVersionUID = 1L;

  final String mName;
  final Object mValue;

  /**
   * @param pName the name
   * @param pValue the value; it must be serializable to be sent
   */
  public DictionaryBinding(String pName, Object pValue) {
    mName = pName;
    mValue = pValue;
  }

  /** @return the name */
  public String getName() { return mName; }

  /** @return the value */
  public Object getValue() { return mValue; }

  @Override
  public String toString() {
    return mName + "=" + mValue;
  }
}
