package atg.repository.query;

import atg.repository.QueryExpression;
import atg.repository.RepositoryItem;

import java.util.Iterator;

/**
 * Query clause that is true when a collection includes every value of another collection.
 */
public class IncludesAllQuery extends IncludesAnyQuery
{
  /** Creates the query. */
  public IncludesAllQuery(QueryExpression pCollection1, QueryExpression pCollection2) {
    super(pCollection1, pCollection2);
  }

  /** Creates the query for a builder. */
  public IncludesAllQuery(QueryBuilderImpl pBuilder, QueryExpressionImpl pCollection1,
                          QueryExpressionImpl pCollection2) {
    super(pBuilder, pCollection1, pCollection2);
  }

  public String getQueryOperation() { return "INCLUDES ALL"; }

  /** Returns true if every value of the second collection is in the first. */
  public boolean doTest(RepositoryItem pItem) {
    Object c1 = mCollection1.getValue(pItem);
    Object c2 = mCollection2.getValue(pItem);
    if (c1 == null || c2 == null)
      return false;
    Iterator it = iterator(c2);
    while (it.hasNext())
      if (!contains(c1, it.next()))
        return false;
    return true;
  }
}
