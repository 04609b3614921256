package atg.repository;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A composite key held as an array of values.
 */
public class CompositeKeyImpl implements CompositeKey, Serializable
{
  static final long serialVersionUID = 1L;

  Object[] mValues;

  /** Creates a key of the given values; the array is kept, not copied. */
  public CompositeKeyImpl(Object[] pValues) {
    mValues = pValues;
  }

  public Object[] getValues() {
    return mValues;
  }

  public int getValueCount() {
    return mValues == null ? 0 : mValues.length;
  }

  public boolean equals(Object pOther) {
    return pOther instanceof CompositeKey &&
      Arrays.equals(mValues, ((CompositeKey) pOther).getValues());
  }

  public int hashCode() {
    return Arrays.hashCode(mValues);
  }

  /** Returns the values joined by ':'. */
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; mValues != null && i < mValues.length; i++) {
      if (i > 0) sb.append(':');
      sb.append(mValues[i]);
    }
    return sb.toString();
  }
}
