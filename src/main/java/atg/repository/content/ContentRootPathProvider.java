package atg.repository.content;

/**
 * Gives the root path under which a content repository's files are loaded.
 */
public interface ContentRootPathProvider
{
  /** Returns the root path of the content. */
  public String getContentRootPath();
}
