/*
 * A parsed OR of two or more queries: the inherited computeQueries builds the operands, and the
 * builder's createOrQuery combines them.
 */
package atg.repository.rql;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryView;

/**
 * An RQL disjunction: q1 OR q2 ...
 */
public class OrQuery extends CompoundQuery
{
  public OrQuery(RqlQuery[] pQueries) {
    super(pQueries);
  }

  protected String getOperatorName() {
    return "OR";
  }

  public Query createQuery(QueryBuilder pBuilder, RepositoryView pView, Object[] pParams)
    throws RepositoryException {
    return pBuilder.createOrQuery(computeQueries(pBuilder, pView, pParams));
  }
}
