package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * Base of the in-memory queries built by QueryBuilderImpl: each can test an item in memory
 * (doTest) and list the properties its result depends on.
 */
public abstract class QueryImpl implements Query, CacheableQuery
{
  /** the builder that created this query, or null */
  protected QueryBuilderImpl mBuilder;

  /** Returns the builder that created this query. */
  public QueryBuilderImpl getBuilder() {
    return mBuilder;
  }

  /** Returns the name of the operation of this query. */
  public abstract String getQueryOperation();

  public abstract String getQueryRepresentation();

  /** Returns true if the item matches this query. */
  public abstract boolean doTest(RepositoryItem pItem);

  /**
   * Adds to pList what the result of this query depends on: the property descriptors it reads
   * go into the dependency's properties.
   */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
  }

  public String toString() {
    return getQueryRepresentation();
  }
}
