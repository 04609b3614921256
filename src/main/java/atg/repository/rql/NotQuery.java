/*
 * Wraps one parsed query. It builds the negation by first building the inner query with the same
 * builder, view and parameters, and then asking the builder for a NOT query around the result.
 */
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

import java.util.List;

/**
 * An RQL negation: NOT q.
 */
public class NotQuery extends RqlQuery
{
  RqlQuery mQuery;

  public NotQuery(RqlQuery pQuery) {
    mQuery = pQuery;
  }

  public RqlQuery getQuery() { return mQuery; }

  /**
   * Passes the flag down, so the inner query uses the same cache setting as the negation.
   */
  public void setCacheable(boolean pCacheable) {
    super.setCacheable(pCacheable);
    mQuery.setCacheable(pCacheable);
  }

  public Query createQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParams)
    throws RepositoryException {
    return pBuilder.createNotQuery(mQuery.createQuery(pBuilder, pView, pParams));
  }

  /**
   * A negation has no parameters of its own; it reports those of its operand.
   */
  public List getParameterExpressions() {
    return mQuery.getParameterExpressions();
  }

  public String toString() {
    return "NOT " + mQuery;
  }
}
