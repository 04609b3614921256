package atg.repository.query;

import atg.repository.Query;
import atg.repository.RepositoryItem;

import java.util.List;

/**
 * Query clause that is true when all of its element queries are true.
 */
public class AndQuery extends OrQuery
{
  /** Creates the conjunction of the queries. */
  public AndQuery(Query[] pElements) {
    super(pElements);
  }

  /** Creates the conjunction of the queries of a builder. */
  public AndQuery(QueryBuilderImpl pBuilder, Query[] pElements) {
    super(pBuilder, pElements);
  }

  public String getQueryOperation() {
    return "AND";
  }

  /** Returns true if every element matches the item. */
  public boolean doTest(RepositoryItem pItem) {
    for (int i = 0; i < mElements.length; i++) {
      if (!((QueryImpl) mElements[i]).doTest(pItem))
        return false;
    }
    return true;
  }

  public boolean equals(Object pObject) {
    return pObject instanceof AndQuery && super.equals(pObject);
  }

  public int hashCode() {
    return super.hashCode();
  }
}
