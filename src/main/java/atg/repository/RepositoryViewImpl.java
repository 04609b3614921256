package atg.repository;

import atg.repository.query.QueryCacheEntry;
import atg.repository.query.QueryCacheEntryKey;
import atg.repository.query.QueryCacheable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Base of repository views: every executeQuery form turns its range and sort order into
 * QueryOptions and runs executeUncachedQuery. Subclasses that keep their items in memory can
 * use applyQueryOptions to sort and cut their matches.
 */
public abstract class RepositoryViewImpl implements RepositoryView
{
  String mViewName;

  /** Sets the name of this view. */
  public void setViewName(String pViewName) {
    mViewName = pViewName;
  }

  public String getViewName() {
    if (mViewName == null) {
      try {
        RepositoryItemDescriptor d = getItemDescriptor();
        if (d != null)
          return d.getItemDescriptorName();
      }
      catch (RepositoryException e) {
        return null;
      }
    }
    return mViewName;
  }

  public abstract RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;

  int mQueryCacheSize;
  QueryCacheable mCache;

  /** Sets how many query results are cached (0: none); empties the cache. */
  public synchronized void setQueryCacheSize(int pQueryCacheSize) {
    mQueryCacheSize = pQueryCacheSize;
    mCache = createCache();
  }

  public int getQueryCacheSize() {
    return mQueryCacheSize;
  }

  /** Creates an empty query cache of this view's size. */
  public QueryCacheable createCache() {
    return new QueryCacheable(this, mQueryCacheSize);
  }

  /** Returns the query cache. */
  public synchronized QueryCacheable getCache() {
    if (mCache == null)
      mCache = createCache();
    return mCache;
  }

  /** Replaces the query cache. */
  public synchronized void setCache(QueryCacheable pCache) {
    mCache = pCache;
  }

  /** Empties the query cache, after a change that may change query results. */
  public void invalidateQueryCache() {
    getCache().clear();
  }

  public abstract QueryBuilder getQueryBuilder();

  public abstract int executeCountQuery(Query pQuery) throws RepositoryException;

  /**
   * Runs the query without a query cache; returns null if no item matches.
   */
  public abstract RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions)
    throws RepositoryException;

  /**
   * Runs a query with parameter values for its parameter expressions; this base has no
   * parameter expressions and runs the query as it is.
   */
  public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions,
                                               Object[] pParameterValues)
    throws RepositoryException
  {
    return executeUncachedQuery(pQuery, pOptions);
  }

  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(0, END_INDEX_ALL, null, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex)
    throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(pStartingIndex, END_INDEX_ALL, null, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex)
    throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(pStartingIndex, pEndingIndex, null, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, SortDirectives pSortDirectives)
    throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(0, END_INDEX_ALL, pSortDirectives, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex,
                                       SortDirectives pSortDirectives)
    throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(pStartingIndex, END_INDEX_ALL, pSortDirectives, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex,
                                       SortDirectives pSortDirectives)
    throws RepositoryException {
    return executeQuery(pQuery, new QueryOptions(pStartingIndex, pEndingIndex, pSortDirectives, null));
  }

  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pQueryOptions)
    throws RepositoryException {
    return executeQuery(pQuery, pQueryOptions, null);
  }

  /**
   * Runs a query with parameter values and options.
   */
  public RepositoryItem[] executeQuery(Query pQuery, QueryOptions pQueryOptions,
                                       Object[] pParameterValues)
    throws RepositoryException {
    if (pQuery == null)
      throw new RepositoryException("null query");
    if (mQueryCacheSize <= 0 || (pQueryOptions != null && pQueryOptions.isDoNotCacheQuery()))
      return executeUncachedQuery(pQuery, pQueryOptions, pParameterValues);
    QueryCacheEntryKey key = new QueryCacheEntryKey(pQuery, pParameterValues, pQueryOptions);
    QueryCacheEntry entry = getCache().getEntry(key);
    if (entry == null) {
      entry = new QueryCacheEntry(key);
      entry.setItems(executeUncachedQuery(pQuery, pQueryOptions, pParameterValues));
      entry.setValid(true);
      getCache().putEntry(entry);
    }
    return entry.getItems();
  }

  /**
   * Sorts the matching items by the options' sort directives and returns those between the
   * starting index and the ending index (-1: to the end); null if none remain.
   */
  public static RepositoryItem[] applyQueryOptions(Collection<RepositoryItem> pMatches,
                                                   QueryOptions pOptions) {
    List<RepositoryItem> l = new ArrayList<RepositoryItem>(pMatches);
    if (pOptions != null && pOptions.getSortDirectives() != null &&
        pOptions.getSortDirectives().getNumDirectives() > 0)
      l.sort(pOptions.getSortDirectives().getComparator());
    int start = pOptions == null ? 0 : Math.max(0, pOptions.getStartingIndex());
    int end = pOptions == null ? END_INDEX_ALL : pOptions.getEndingIndex();
    if (end < 0 || end > l.size())
      end = l.size();
    if (start >= end)
      return null;
    List<RepositoryItem> r = l.subList(start, end);
    return r.toArray(new RepositoryItem[r.size()]);
  }

  /** The named queries of this view's items, by name */
  java.util.Map<String, atg.repository.rql.RqlStatement> mNamedQueries =
    new java.util.concurrent.ConcurrentHashMap<String, atg.repository.rql.RqlStatement>();

  /** Keeps an RQL statement under a name, as a named query of this view. */
  public void addNamedQuery(String pQueryName, atg.repository.rql.RqlStatement pStatement) {
    mNamedQueries.put(pQueryName, pStatement);
  }

  /** Returns the named query of that name, or null. */
  public atg.repository.rql.RqlStatement getNamedQuery(String pQueryName) {
    return pQueryName == null ? null : mNamedQueries.get(pQueryName);
  }

  public String toString() {
    return getClass().getName() + "[" + getViewName() + "]";
  }
}
