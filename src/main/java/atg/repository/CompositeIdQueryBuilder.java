package atg.repository;

/**
 * A query builder for items with composite ids.
 */
public interface CompositeIdQueryBuilder extends QueryBuilder
{
  /** Returns a query matching the items with the composite ids. */
  public Query createIdMatchingQuery(CompositeKey[] pIds) throws RepositoryException;

  /** Returns a query matching the items in the folders with the composite ids. */
  public Query createInFoldersQuery(CompositeKey[] pIds) throws RepositoryException;
}
