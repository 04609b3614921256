package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;

/**
 * The state of translating a query on derived properties into a query on the properties they
 * are derived from: the builder of the new query, the parameter values, and the result.
 */
public class TranslationContext
{
  QueryBuilder mBuilder;
  Object[] mParameterValues;
  Query mQuery;

  /** Creates the context of a translation with a builder and parameter values. */
  public TranslationContext(QueryBuilder pBuilder, Object[] pParameterValues) {
    mBuilder = pBuilder;
    mParameterValues = pParameterValues;
  }

  /** Returns the builder of the translated query. */
  public QueryBuilder getBuilder() { return mBuilder; }

  /** Returns the parameter values of the query. */
  public Object[] getParameterValues() { return mParameterValues; }

  /** Returns the translated query. */
  public Query getQuery() { return mQuery; }

  /** Sets the translated query. */
  public void setQuery(Query pQuery) { mQuery = pQuery; }
}
