package atg.adapter.gsa;

import atg.repository.ItemDescriptorImpl;

/**
 * A {@link GSAId} of one value: the id of an item whose primary table has one
 * id column. Its string form is the value's, and it equals a String of that form.
 */
public class SingleValueGSAId implements GSAId {

  /** The value. */
  private Object mValue;

  /** The item descriptor of the item's actual type, or null. */
  private transient GSAItemDescriptor mGSAItemDescriptor;

  /**
   * Creates an id of the given value.
   */
  public SingleValueGSAId(Object pValue) {
    mValue = pValue;
  }

  /** Returns the one value in an array. */
  public Object[] getValues() {
    return new Object[] { mValue };
  }

  /** Returns 1. */
  public int getValueCount() {
    return 1;
  }

  /** Returns the value. */
  public Object getValue() {
    return mValue;
  }

  /** A single value has no separator; returns the default one. */
  public char getIdSeparator() {
    return ItemDescriptorImpl.DEFAULT_ID_SEPARATOR;
  }

  void setGSAItemDescriptor(GSAItemDescriptor pRealType) {
    mGSAItemDescriptor = pRealType;
  }

  public GSAItemDescriptor getGSAItemDescriptor() {
    return mGSAItemDescriptor;
  }

  @Override
  public String toString() {
    return String.valueOf(mValue);
  }

  /**
   * A String is equal if it matches the string form; another SingleValueGSAId
   * if its value is equal.
   */
  @Override
  public boolean equals(Object pOther) {
    if (pOther instanceof String)
      return toString().equals(pOther);
    if (pOther instanceof SingleValueGSAId) {
      Object other = ((SingleValueGSAId) pOther).mValue;
      return mValue == null ? other == null : mValue.equals(other);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * Compares the values when both are single-value ids of comparable values,
   * else the string forms.
   */
  public int compareTo(Object pValue) {
    if (pValue instanceof SingleValueGSAId && mValue instanceof Comparable
        && ((SingleValueGSAId) pValue).mValue != null)
      return ((Comparable) mValue).compareTo(((SingleValueGSAId) pValue).mValue);
    return toString().compareTo(String.valueOf(pValue));
  }
}
