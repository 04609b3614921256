package atg.core.util;

/**
 * Something that has a name.
 */
public interface Named
{
  /**
   * Returns the name.
   * @return the name
   */
  public String getName();
}
