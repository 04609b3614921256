/*
 * Clause that matches every item: in phase 2 it writes the always-true condition 1 = 1, and
 * rebuild recreates it through the context's builder, keeping its noop flag.
 */
package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.Query;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * A clause matching every item.
 */
public class UnconstrainedQuery extends Clause {

  /** Creates the clause for the builder. */
  public UnconstrainedQuery(Builder pBuilder) {
    mBuilder = pBuilder;
  }

  public void generate(SQLQuery pQuery, int pPhase) {
    // The condition text is written only in phase 2; other phases add nothing.
    if (pPhase == 2)
      pQuery.append("1 = 1");
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    Query q = getBuilder(pContext).createUnconstrainedQuery();
    q.setNoop(isNoop());
    return q;
  }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof UnconstrainedQuery &&
      java.util.Objects.equals(mBuilder, ((UnconstrainedQuery) pOther).mBuilder);
  }

  @Override
  public int hashCode() {
    // A constant hash fits equals, which compares only the type and the builder.
    return 17;
  }

  @Override
  public String computeStringValue() {
    return "ALL";
  }
}
