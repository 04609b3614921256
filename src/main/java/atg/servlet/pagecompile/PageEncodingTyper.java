package atg.servlet.pagecompile;

/**
 * Decides the character encoding of a page or content file from its path.
 */
public interface PageEncodingTyper
{
  /**
   * Returns the encoding of the file at a path, or null for the default.
   * @param pPath the file's path
   */
  public String getEncodingType(String pPath);
}
