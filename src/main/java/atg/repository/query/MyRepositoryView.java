/*
 * A RepositoryViewImpl subclass whose query methods do no work: counts are 0, uncached queries
 * return null, there is no query builder, and each call builds a fresh item descriptor named
 * "blah".
 */
package atg.repository.query;

import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryViewImpl;

//
// A simple RepositoryView class.
//
public class MyRepositoryView
  extends RepositoryViewImpl
{
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/query/MyRepositoryView.java#3 $$Change: 1174377 $";

  //-------------------------------------
  public int executeCountQuery(Query query)
  {
    // The count is 0 whatever query is passed.
    return 0;
  }
  
  //-------------------------------------
  public RepositoryItem[] executeUncachedQuery(Query query, 
					       QueryOptions options)
  {
    // Returns null, not an empty array, so callers must check for null before reading a length.
    return null;
  }
  
  //-------------------------------------
  public RepositoryItem[] executeUncachedQuery(Query pQuery, 
					       QueryOptions pOptions, 
					       Object[] pParameterValues)
    throws RepositoryException
  {
    return null;
  }
  
  //-------------------------------------
  public QueryBuilder getQueryBuilder()
  {
    // With a null builder, a chained call such as getQueryBuilder().createXxx() throws
    // NullPointerException.
    return null;
  }
  
  //-------------------------------------
  public RepositoryItemDescriptor getItemDescriptor()
  {
    // A new descriptor is built on each call, so two calls return distinct objects.
    ItemDescriptorImpl desc=new ItemDescriptorImpl();
    desc.setItemDescriptorName("blah");
    return desc;
  }

}
