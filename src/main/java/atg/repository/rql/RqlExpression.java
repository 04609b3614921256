package atg.repository.rql;

import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * A parsed RQL operand, which builds a repository QueryExpression.
 */
public abstract class RqlExpression
{
  /**
   * Builds the query expression, with pParams as the values of the ?n parameters.
   */
  public abstract QueryExpression createQueryExpression(QueryBuilder pBuilder, RepositoryView pView,
                                                        Object[] pParams)
    throws RepositoryException;

  /**
   * Builds the query expression for a query that may or may not be cached.
   */
  public QueryExpression createQueryExpression(QueryBuilder pBuilder, RepositoryView pView,
                                               Object[] pParams, boolean pCacheable)
    throws RepositoryException {
    return createQueryExpression(pBuilder, pView, pParams);
  }
}
