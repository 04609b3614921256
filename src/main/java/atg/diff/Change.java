package atg.diff;

/**
 * The difference between a source and a target value, which can be applied to a value.
 */
public interface Change
{
  /** Returns true if the source and target do not differ. */
  public boolean isEmpty();

  /**
   * Applies the change to a value: collections and maps are changed in place; the value the
   * change leads to is returned.
   */
  public Object apply(Object pTarget);
}
