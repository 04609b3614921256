package atg.diff;

/**
 * Base of change finders: the two-argument difference uses the finder itself for the values
 * inside.
 */
public abstract class AbstractChangeFinder implements ChangeFinder
{
  public Change difference(Object pSource, Object pTarget) {
    return difference(pSource, pTarget, this);
  }
}
