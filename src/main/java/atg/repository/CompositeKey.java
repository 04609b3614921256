package atg.repository;

/**
 * An item id made of several values, one a column of the key.
 */
public interface CompositeKey
{
  /** Returns the values of the key, in order. */
  public Object[] getValues();

  /** Returns the number of values of the key. */
  public int getValueCount();
}
