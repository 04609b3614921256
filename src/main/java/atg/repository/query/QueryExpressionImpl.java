package atg.repository.query;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * Base of the in-memory query expressions built by QueryBuilderImpl: each computes its value
 * for an item.
 */
public abstract class QueryExpressionImpl implements QueryExpression
{
  /** the builder that created this expression, or null */
  protected QueryBuilderImpl mBuilder;

  /** Returns the builder that created this expression. */
  public QueryBuilderImpl getBuilder() {
    return mBuilder;
  }

  /** Returns the name of the operation of this expression. */
  public abstract String getQueryOperation();

  public abstract String getQueryRepresentation();

  /** Returns the value of this expression for the item. */
  abstract Object getValue(RepositoryItem pItem);

  /** Returns the value of this expression for the item. */
  public Object evaluate(RepositoryItem pItem) {
    return getValue(pItem);
  }

  /** Adds what this expression's value depends on to the list. */
  public void addQueryDependencies(QueryDependency pDep, List pList) {
  }

  /** Builds the same expression with another builder. */
  public abstract QueryExpression rebuild(QueryBuilder pBuilder) throws RepositoryException;

  public String toString() {
    return getQueryRepresentation();
  }
}
