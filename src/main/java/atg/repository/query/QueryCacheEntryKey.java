/*
 * Identifies a cached query result by three parts: the query, the array of parameter values and
 * the query options. Equals and hashCode combine all three, so a map lookup finds an entry only
 * when each part matches.
 */
package atg.repository.query;

import atg.repository.Query;
import atg.repository.QueryOptions;

import java.util.Arrays;

/**
 * The key of a cached query result: the query, its parameter values and its range and sort
 * order.
 */
public class QueryCacheEntryKey
{
  Query mQuery;
  Object[] mParameterValues;
  QueryOptions mOptions;

  /** Creates the key. */
  public QueryCacheEntryKey(Query pQuery, Object[] pParameterValues, QueryOptions pOptions) {
    mQuery = pQuery;
    mParameterValues = pParameterValues;
    mOptions = pOptions;
  }

  public Query getQuery() { return mQuery; }
  public Object[] getParameterValues() { return mParameterValues; }
  public QueryOptions getOptions() { return mOptions; }

  /**
   * Reduces the options to the starting index, ending index and the sort directives' string form,
   * joined with colons, so two option objects match when these agree. Null options give an empty
   * string, which never equals a non-null form because that always holds colons.
   */
  String optionsKey() {
    if (mOptions == null)
      return "";
    return mOptions.getStartingIndex() + ":" + mOptions.getEndingIndex() + ":" +
      mOptions.getSortDirectives();
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof QueryCacheEntryKey))
      return false;
    QueryCacheEntryKey o = (QueryCacheEntryKey) pOther;
    return QueryUtils.nullSafeEquals(mQuery, o.mQuery) &&
      Arrays.equals(mParameterValues, o.mParameterValues) &&
      optionsKey().equals(o.optionsKey());
  }

  public int hashCode() {
    // Combines the same three parts that equals compares, so keys that are equal hash alike.
    return 31 * (31 * QueryUtils.getHashCode(mQuery) + Arrays.hashCode(mParameterValues)) +
      optionsKey().hashCode();
  }
}
