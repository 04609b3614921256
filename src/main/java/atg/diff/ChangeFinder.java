package atg.diff;

/**
 * Finds the change between two values.
 */
public interface ChangeFinder
{
  /** Returns the change from the source to the target. */
  public Change difference(Object pSource, Object pTarget);

  /**
   * Returns the change from the source to the target, using pChangeFinder for the values
   * inside them; null if this finder does not handle such values.
   */
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder);
}
