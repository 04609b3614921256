package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed RQL query (the part of a statement before ORDER BY and RANGE), which builds a
 * repository Query with a view's QueryBuilder.
 */
public abstract class RqlQuery
{
  /** whether the query built may be kept in a query cache */
  protected boolean mCacheable = true;

  /** Sets whether the query built may be kept in a query cache. */
  public void setCacheable(boolean pCacheable) {
    mCacheable = pCacheable;
  }

  /** Returns whether the query built may be kept in a query cache. */
  public boolean isCacheable() {
    return mCacheable;
  }

  /**
   * Builds the repository query, with pParams as the values of the ?n parameters.
   */
  public abstract Query createQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParams)
    throws RepositoryException;

  /**
   * Builds the repository query, with pParams as the values of the ?n parameters.
   */
  public Query getQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParams)
    throws RepositoryException {
    return createQuery(pBuilder, pView, pParams);
  }

  /** Returns the parameter expressions of this query. */
  public List getParameterExpressions() {
    return new ArrayList();
  }

  /** Returns the expression if it is a parameter expression, else null. */
  protected static ParameterExpression findParameterExpression(RqlExpression pExpression) {
    return (pExpression instanceof ParameterExpression) ? (ParameterExpression) pExpression : null;
  }
}
