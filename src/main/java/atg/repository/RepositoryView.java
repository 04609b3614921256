package atg.repository;

/**
 * A view of the items of one item descriptor, against which queries are run.
 */
public interface RepositoryView
{
  /** The value of an end index that means "to the end of the result". */
  public static final int END_INDEX_ALL = -1;

  /**
   * Returns the name of this view.
   */
  public String getViewName();

  /**
   * Returns the item descriptor of the items this view holds.
   */
  public RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException;

  /**
   * Returns the builder of the queries this view runs.
   */
  public QueryBuilder getQueryBuilder();

  /**
   * Returns the items matching the query, or null if none match.
   */
  public RepositoryItem[] executeQuery(Query pQuery)
    throws RepositoryException;

  /**
   * Returns the items matching the query from the given start index on.
   */
  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex)
    throws RepositoryException;

  /**
   * Returns the items matching the query between the start index (inclusive) and the end
   * index (exclusive; -1 for all).
   */
  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex)
    throws RepositoryException;

  /**
   * Returns the items matching the query, sorted.
   */
  public RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives)
    throws RepositoryException;

  /**
   * Returns the items matching the query from the given start index on, sorted.
   */
  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex,
                                       SortDirectives pSortDirectives)
    throws RepositoryException;

  /**
   * Returns the items matching the query in the given range, sorted.
   */
  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex,
                                       SortDirectives pSortDirectives)
    throws RepositoryException;

  /**
   * Returns the items matching the query with the given options.
   */
  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pQueryOptions)
    throws RepositoryException;

  /**
   * Returns the number of items matching the query.
   */
  public int executeCountQuery(Query pQuery)
    throws RepositoryException;
}
