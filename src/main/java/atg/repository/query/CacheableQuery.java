package atg.repository.query;

import java.util.List;

/**
 * A query whose results can be cached: it can tell what the results depend on.
 */
public interface CacheableQuery
{
  /**
   * Adds what the result of this query depends on: the property descriptors it reads go into
   * the dependency's properties, further dependencies into the list.
   */
  public void addQueryDependencies(QueryDependency pDep, List pList);
}
