package atg.diff;

/**
 * A change that replaces one value by another.
 */
public class Replacement implements Change
{
  Object mOldValue;
  Object mNewValue;

  /** Creates the replacement of the old value by the new one. */
  public Replacement(Object pOldValue, Object pNewValue) {
    mOldValue = pOldValue;
    mNewValue = pNewValue;
  }

  public Object getOldValue() { return mOldValue; }
  public Object getNewValue() { return mNewValue; }

  public boolean isEmpty() { return false; }

  /** Returns the new value. */
  public Object apply(Object pTarget) { return mNewValue; }

  public String toString() {
    return mOldValue + " -> " + mNewValue;
  }
}
