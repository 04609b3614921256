package atg.repository.content;

import atg.repository.Repository;
import atg.repository.RepositoryException;

/**
 * A repository whose items are content (files) and folders, reachable by path.
 */
public interface ContentRepository extends Repository
{
  /** Returns the content item or folder at the path, or null. */
  public ContentRepositoryItem getItemByPath(String pPath) throws RepositoryException;

  /** Returns the items at the paths (null entries for paths with no item). */
  public ContentRepositoryItem[] getItemsByPath(String[] pPaths) throws RepositoryException;

  /** Returns the root folder. */
  public ContentRepositoryFolder getRootFolder() throws RepositoryException;

  /** Returns the folder with the id, or null. */
  public ContentRepositoryFolder getFolder(String pId) throws RepositoryException;

  /** Returns the folders with the ids. */
  public ContentRepositoryFolder[] getFolders(String[] pIds) throws RepositoryException;

  /** Returns the folder at the path, or null. */
  public ContentRepositoryFolder getFolderByPath(String pPath) throws RepositoryException;

  /** Returns the folders at the paths. */
  public ContentRepositoryFolder[] getFoldersByPath(String[] pPaths) throws RepositoryException;
}
