package atg.repository.content;

import atg.repository.RepositoryException;

/**
 * A folder of a content repository.
 */
public interface ContentRepositoryFolder extends ContentRepositoryItem
{
  /** Returns the id of the folder. */
  public String getFolderId() throws RepositoryException;

  /** Returns the paths of the folders directly in this folder. */
  public String[] getChildFolderPaths();

  /** Returns the paths of the content items directly in this folder. */
  public String[] getChildContentPaths();
}
