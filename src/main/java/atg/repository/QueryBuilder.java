package atg.repository;

/**
 * Builds the queries and query expressions that a repository view runs.
 */
public interface QueryBuilder
{
  /** comparison operators of createComparisonQuery */
  public static final int EQUALS = 4;
  public static final int NOT_EQUALS = 5;
  public static final int LESS_THAN = 6;
  public static final int GREATER_THAN = 7;
  public static final int LESS_THAN_OR_EQUALS = 8;
  public static final int GREATER_THAN_OR_EQUALS = 9;

  /** operations of createPatternMatchQuery (EQUALS is shared) */
  public static final int CONTAINS = 10;
  public static final int STARTS_WITH = 11;
  public static final int ENDS_WITH = 12;

  /** Returns a query that every item matches. */
  public Query createUnconstrainedQuery() throws RepositoryException;

  /** Returns a query matching the items whose id is one of the given ids. */
  public Query createIdMatchingQuery(String[] pIds) throws RepositoryException;

  /** Returns a query that compares two expressions with one of the comparison operators. */
  public Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight,
                                     int pComparisonOperator) throws RepositoryException;


  /** Returns a query true when the string expression matches the pattern. */
  public Query createPatternMatchQuery(QueryExpression pString, QueryExpression pPattern,
                                       int pOperation, boolean pIgnoreCase)
    throws RepositoryException;

  /** Returns a query true when the value is null. */
  public Query createIsNullQuery(QueryExpression pExpression) throws RepositoryException;

  /** Returns a query true when the collection includes the value. */
  public Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue)
    throws RepositoryException;

  /** Returns a query true when the collection includes any value of the other collection. */
  public Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues)
    throws RepositoryException;

  /** Returns a query true when the collection includes all values of the other collection. */
  public Query createIncludesAllQuery(QueryExpression pCollection, QueryExpression pValues)
    throws RepositoryException;


  /** Returns a query true when the item is referenced by an item matching the query through
   * the given property. */
  public Query createReferencedByQuery(RepositoryPropertyDescriptor pProperty, Query pQuery)
    throws RepositoryException;

  /** Returns a full-text search query. */
  public Query createTextSearchQuery(QueryExpression pProperty, QueryExpression pSearchString,
                                     QueryExpression pSearchStringFormat,
                                     QueryExpression pMinScore)
    throws RepositoryException;

  /** Returns a query true when all the given queries are. */
  public Query createAndQuery(Query[] pQueries) throws RepositoryException;

  /** Returns a query true when any of the given queries is. */
  public Query createOrQuery(Query[] pQueries) throws RepositoryException;

  /** Returns a query true when the given query is false. */
  public Query createNotQuery(Query pQuery) throws RepositoryException;

  /** Returns an expression for the named property of the queried item. */
  public QueryExpression createPropertyQueryExpression(String pPropertyName)
    throws RepositoryException;

  /** Returns an expression for the named property of the item the parent expression gives. */
  public QueryExpression createPropertyQueryExpression(QueryExpression pParent,
                                                       String pPropertyName)
    throws RepositoryException;

  /** Returns an expression for a constant value. */
  public QueryExpression createConstantQueryExpression(Object pValue)
    throws RepositoryException;


  /** Returns an expression for the number of values of a collection expression. */
  public QueryExpression createCountQueryExpression(QueryExpression pCollection)
    throws RepositoryException;

  /** Returns an expression for the element at an index of a collection expression. */
  public QueryExpression createElementAtQueryExpression(QueryExpression pIndex,
                                                        QueryExpression pCollection)
    throws RepositoryException;

  /** Returns an expression for the index of an element in a collection expression. */
  public QueryExpression createIndexOfQueryExpression(QueryExpression pItem,
                                                      QueryExpression pCollection)
    throws RepositoryException;

  /**
   * Returns the query narrowed to the items visible under the context filtering rules (those
   * that belong to one of its contexts, or to none), or null if this builder adds no filter:
   * that is the case for builders that do not know the context membership property of their
   * item type.
   */
  public default Query addContextMembershipFilters(Query pQuery, ContextFilteringRules pRules)
    throws RepositoryException {
    return null;
  }
}
