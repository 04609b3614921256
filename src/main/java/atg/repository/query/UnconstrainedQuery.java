package atg.repository.query;

import atg.repository.RepositoryItem;

/**
 * Query that every item matches.
 */
public class UnconstrainedQuery extends QueryImpl
{
  /** Creates the query for a builder. */
  public UnconstrainedQuery(QueryBuilderImpl pBuilder) {
    mBuilder = pBuilder;
  }

  public String getQueryOperation() { return "ALL"; }

  public String getQueryRepresentation() { return "ALL"; }

  public boolean doTest(RepositoryItem pItem) { return true; }

  public boolean equals(Object pOther) { return pOther instanceof UnconstrainedQuery; }

  public int hashCode() { return 17; }
}
