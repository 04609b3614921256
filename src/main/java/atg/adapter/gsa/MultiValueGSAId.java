package atg.adapter.gsa;

import java.util.Arrays;

import atg.repository.CompositeKeyImpl;

/**
 * A {@link GSAId} of several values: the id of an item whose primary table has
 * several id columns. Its string form joins the values with the separator,
 * doubling a separator inside a value.
 */
public class MultiValueGSAId extends CompositeKeyImpl implements GSAId {

  /** The separator of the values in the string form. */
  char mIdSeparator;

  /** The item descriptor of the item's actual type, or null. */
  private transient GSAItemDescriptor mGSAItemDescriptor;

  /** The string form, computed once. */
  String mStringValCached;

  /**
   * Creates an id of the given values.
   */
  public MultiValueGSAId(Object[] pValues, char pIdSeparator) {
    super(pValues);
    mIdSeparator = pIdSeparator;
  }

  public char getIdSeparator() {
    return mIdSeparator;
  }

  void setGSAItemDescriptor(GSAItemDescriptor pRealType) {
    mGSAItemDescriptor = pRealType;
  }

  public GSAItemDescriptor getGSAItemDescriptor() {
    return mGSAItemDescriptor;
  }

  @Override
  public String toString() {
    if (mStringValCached != null)
      return mStringValCached;
    StringBuffer buff = new StringBuffer(24);
    String to = mIdSeparator + "" + mIdSeparator;
    Object[] values = getValues();
    for (int i = 0; i < values.length; i++) {
      if (i > 0)
        buff.append(mIdSeparator);
      buff.append(String.valueOf(values[i]).replace(String.valueOf(mIdSeparator), to));
    }
    mStringValCached = buff.toString();
    return mStringValCached;
  }

  /**
   * A String is equal if it matches the string form; another MultiValueGSAId if
   * all of its values are equal.
   */
  @Override
  public boolean equals(Object pOther) {
    if (pOther instanceof String)
      return toString().equals(pOther);
    if (pOther instanceof MultiValueGSAId && getValues() != null)
      return Arrays.equals(getValues(), ((MultiValueGSAId) pOther).getValues());
    return false;
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * Compares value by value with another MultiValueGSAId, else the string forms.
   */
  public int compareTo(Object pValue) {
    if (!(pValue instanceof MultiValueGSAId))
      return toString().compareTo(String.valueOf(pValue));
    Object[] mine = getValues();
    Object[] other = ((MultiValueGSAId) pValue).getValues();
    int n = Math.min(mine.length, other.length);
    for (int i = 0; i < n; i++) {
      int cmp = ((Comparable) mine[i]).compareTo(other[i]);
      if (cmp != 0)
        return cmp;
    }
    return mine.length - other.length;
  }
}
