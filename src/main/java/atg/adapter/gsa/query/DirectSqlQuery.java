package atg.adapter.gsa.query;

import atg.adapter.gsa.SQLQuery;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.dp.TranslationContext;

/**
 * A query given as SQL (a named query or stored procedure) whose result columns map to
 * properties: the id columns (unless the returned properties hold the id property), then
 * the columns of each returned property. It is run with the parameter values of the query.
 */
public class DirectSqlQuery extends Clause {

  /** The SQL text. */
  protected String mSQL;

  /** The properties whose columns the SQL returns. */
  protected RepositoryPropertyDescriptor[] mReturnedProperties;

  /** True if the returned properties hold the id property. */
  protected boolean mContainsIdProperty;

  /** True if the SQL calls a stored procedure. */
  protected boolean mStoredProcedure;

  /** True if the stored procedure is a function (its first placeholder is the result). */
  protected boolean mStoredFunction;

  /**
   * Creates the query of the SQL text.
   */
  public DirectSqlQuery(Builder pBuilder, String pSQL, RepositoryPropertyDescriptor[] pReturnedProperties,
                        boolean pContainsIdProperty, boolean pStoredProcedure, boolean pStoredFunction,
                        int pParameterCount) {
    mBuilder = pBuilder;
    mSQL = pSQL;
    mReturnedProperties = pReturnedProperties;
    mContainsIdProperty = pContainsIdProperty;
    mStoredProcedure = pStoredProcedure;
    mStoredFunction = pStoredFunction;
    if (pParameterCount > 0)
      addParameter(pParameterCount);
  }

  /** Returns the SQL text. */
  public String getSQL() {
    return mSQL;
  }

  /** Returns true if the SQL calls a stored procedure. */
  public boolean isStoredProcedure() {
    return mStoredProcedure;
  }

  /** Returns true if the stored procedure is a function. */
  public boolean isStoredFunction() {
    return mStoredFunction;
  }

  /** Returns true if the returned properties hold the id property. */
  public boolean isContainsIdProperty() {
    return mContainsIdProperty;
  }

  /** Returns the properties whose columns the SQL returns. */
  public RepositoryPropertyDescriptor[] getReturnedProperties() {
    return mReturnedProperties;
  }

  /** The SQL is the whole statement (SQLQuery.getOverrideSqlString): nothing to add. */
  public void generate(SQLQuery pQuery, int pPhase) {
  }

  public QueryExpression rebuild(TranslationContext pContext) throws RepositoryException {
    return new DirectSqlQuery((Builder) getBuilder(pContext), mSQL, mReturnedProperties,
                              mContainsIdProperty, mStoredProcedure, mStoredFunction,
                              getParameterQueryExpressionCount());
  }

  @Override
  public boolean equals(Object pOther) {
    return pOther instanceof DirectSqlQuery && mSQL.equals(((DirectSqlQuery) pOther).mSQL) &&
      java.util.Objects.equals(mBuilder, ((DirectSqlQuery) pOther).mBuilder);
  }

  @Override
  public int hashCode() {
    return mSQL.hashCode();
  }

  @Override
  public String computeStringValue() {
    return "SQL(" + mSQL + ")";
  }
}
