package atg.adapter.gsa.query;

import java.util.Arrays;

import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.dp.TranslationContext;

/**
 * A query given as SQL, run as it is with its parameters (one for each '?'): a SELECT of the
 * id columns of the item descriptor's items.
 */
public class SqlPassthroughQuery extends Clause {

  /** The SQL text. */
  protected String mSQL;

  /** The parameter values, or null. */
  protected Object[] mParameters;

  /** Creates the query of the SQL text and its parameter values. */
  public SqlPassthroughQuery(Builder pBuilder, String pSQL, Object[] pParameters) {
    mBuilder = pBuilder;
    mSQL = pSQL;
    mParameters = pParameters;
  }

  /** Returns the SQL text. */
  public String getSQL() {
    return mSQL;
  }

  /** Returns the parameter values, or null. */
  public Object[] getParameters() {
    return mParameters;
  }

  /** The SQL is the whole statement (SQLQuery.getOverrideSqlString): nothing to add. */
  public void generate(SQLQuery pQuery, int pPhase) {
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return ((Builder) getBuilder(pContext)).createSqlPassthroughQuery(mSQL, mParameters);
  }

  @Override
  public boolean equals(Object pOther) {
    if (!(pOther instanceof SqlPassthroughQuery))
      return false;
    SqlPassthroughQuery other = (SqlPassthroughQuery) pOther;
    return mSQL.equals(other.mSQL) && Arrays.equals(mParameters, other.mParameters) &&
      java.util.Objects.equals(mBuilder, other.mBuilder);
  }

  @Override
  public int hashCode() {
    return mSQL.hashCode();
  }

  @Override
  public String computeStringValue() {
    return "SQL(" + mSQL + (mParameters == null ? "" : ", " + Arrays.asList(mParameters)) + ")";
  }
}
