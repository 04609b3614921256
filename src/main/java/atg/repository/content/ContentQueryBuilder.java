package atg.repository.content;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;

/**
 * A query builder of a content repository, which can restrict items to folders.
 */
public interface ContentQueryBuilder extends QueryBuilder
{
  /** Returns a query matching the items in (or under) the folders with the ids. */
  public Query createInFoldersQuery(String[] pFolderIds) throws RepositoryException;
}
