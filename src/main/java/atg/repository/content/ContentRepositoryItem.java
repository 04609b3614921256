package atg.repository.content;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.io.InputStream;

/**
 * An item of a content repository: a file or folder with a path.
 */
public interface ContentRepositoryItem extends RepositoryItem
{
  /** Returns the path of the item in its repository. */
  public String getItemPath();

  /** Returns the content stored under the key (null: the main content). */
  public InputStream getContentByKey(Object pKey) throws RepositoryException;

  /** Returns the length of the content under the key. */
  public long getContentLength(Object pKey) throws RepositoryException;

  /** Returns when the content under the key was last changed (ms since the epoch). */
  public long getContentLastModified(Object pKey) throws RepositoryException;
}
