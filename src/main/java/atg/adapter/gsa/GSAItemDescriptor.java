package atg.adapter.gsa;

import atg.adapter.gsa.distributed.hybrid.GSACacheClientManager;
import atg.adapter.gsa.distributed.hybrid.GSACacheEvent;
import atg.adapter.gsa.event.GSAEvent;
import atg.adapter.gsa.event.GSAEventServer;
import atg.adapter.gsa.invalidator.GSAInvalidatorService;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.ComparisonQuery;
import atg.adapter.gsa.query.CompoundQuery;
import atg.adapter.gsa.query.DirectSqlQuery;
import atg.adapter.gsa.query.IncludesItemQuery;
import atg.adapter.gsa.query.Logical;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.adapter.gsa.query.SubQueryContainer;
import atg.adapter.gsa.query.UnconstrainedQuery;
import atg.adapter.gsa.query.Value;
import atg.adapter.gsa.query.ValueList;
import atg.adapter.gsa.xml.BeanParameter;
import atg.adapter.gsa.xml.TemplateParser;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.beans.SerializableFeatureDescriptor;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.FastContainsArrayList;
import atg.core.util.ResourceUtils;
import atg.core.util.SoftUnsynchronizedHashtable;
import atg.core.util.StringUtils;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.DynamoEnv;
import atg.repository.CompositeKey;
import atg.repository.ConcurrentUpdateException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MembershipContext;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.QueryOptions;
import atg.repository.RemovedItemException;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.RepositoryView;
import atg.repository.RepositoryViewImpl;
import atg.repository.SecureLoggingContext;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;
import atg.repository.UnsupportedFeatureException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedProperties;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.Expression;
import atg.repository.dp.MapBackedAlias;
import atg.repository.dp.TranslationContext;
import atg.repository.dynamic.DynamicPropertyAllocator;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.repository.dynamic.DynamicTypeEvent;
import atg.repository.groups.GroupProperties;
import atg.repository.groups.GroupProperty;
import atg.repository.query.CacheableQuery;
import atg.repository.query.IdQueryDependency;
import atg.repository.query.MatchId;
import atg.repository.query.QueryCacheEntry;
import atg.repository.query.QueryCacheEntryKey;
import atg.repository.query.QueryCacheable;
import atg.repository.query.QueryDependency;
import atg.repository.query.SupportedQueries;
import atg.repository.rql.RqlQuery;
import atg.repository.rql.RqlStatement;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.service.lockmanager.ClientLockManager;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.service.util.CurrentDate;
import java.beans.PropertyEditor;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import javax.sql.DataSource;
import javax.transaction.Transaction;

/**
 * Item descriptor for a GSA repository. A subtype copies its parent's tables and properties
 * through setParentDescriptor and shares the base descriptor's item cache and null-item map.
 *
 * <p>
 * This class implements a ItemDescriptor for GSA Repositories
 *
 * <p>
 * Item descriptor that supports dynamic properties and dynamic sub-types, with their definitions
 * kept as items in separate storage descriptors.
 *
 * <p>
 * <p>
 * The GSAItemDescriptor is an implementation of the RepositoryItemDescriptor for the GSARepository.
 *
 * <p>
 * Item-descriptor that can sit in a super type hierarchy. Each descriptor lists all of its
 * descendants, not just direct subtypes. The root type owns the subtype-value map and the subtype
 * property, and its descendants read both from it. The arrays handed out by getters are replaced
 * on change, never edited in place.
 *
 * <p>
 * Item descriptor that writes items across a primary table and further tables, and spreads cache
 * invalidations to event subscribers.
 *
 * <p>
 * Item descriptor for GSA repository items. It runs repository and direct SQL queries, with
 * sorting and paging done in the database when possible and in memory otherwise. It also sends
 * cache events for its items and keeps this server's entry in the subscribers table when the cache
 * is distributed.
 *
 * <p>
 * This class represents an item descriptor in a GSA repository.
 *
 * <p>
 * Represents an typed mapping over one of the GenericSQLAdapter tables. Each
 * <code>GSAItemDescriptor</code> instance is associated with a single type of
 * <code>RepositoryItem</code>, that is, the item in a repository that carry
 * some set of <code>Properties</code> and are related to some items in this
 * repository, to some items in other repositories in the same repository system
 * or to no items at all.
 *
 * <p>
 * Item descriptor for the GSA adapter. It keeps content-path settings, cascade property lists and
 * a weakly held cache of transient items, which is shared across a descriptor hierarchy.
 *
 * <p>
 * This descriptor keeps the item cache and, during a datasource switch, the on-deck item and query
 * caches. All of these are transient and are not serialized.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked", "deprecation", "unused"})
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable,
         Constants, RepositoryItemDescriptorContainer, Comparable<Object>,
         ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor
{
  /**
   * Dynamic property support
   */
  protected List<RepositoryPropertyDescriptor> mDynamicPropertyBackingMaps = null;

  /**
   * Maps dynamic property names to descriptors; a subtype rebuilds it from its own inherited
   * copies.
   */
  private Map<String, RepositoryPropertyDescriptor> mDynamicPropertyTable = null;
  private List<RepositoryPropertyDescriptor> mDynamicProperties = null;
  boolean mStoreTransientItems;

  /**
   * Ids of items known not to exist
   */
  transient Map<GSAId, Boolean> mNullItems = new ConcurrentHashMap<>(89);

  /**
   * getFilterQuery builds a clause from the RQL filter only once this is true.
   */
  boolean mInitialized = false;

  /**
   * -------------------------------------
   * Static and transient member properties
   * --------------------------------------
   */

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

  private static final long serialVersionUID = 1694677846876753694L;

  private static final int TRANSIENT_CULL_NUMBER = 500;

  private static final int sLargestTreeMapSize = 15;
  private static final int[] sHashSizes = new int[] {32, 128, 256, 512, 1024, 2048, 4096, 8192, 16384, 32768, 65536};

  static final long LOAD_LOCK_TIMEOUT_MILLIS = 8000;
  static final SupportedQueries SUPPORTED_QUERIES = new SupportedQueries();

  /**
   * How often should we warn about duplicate events?
   */
  static final long EVENT_WARNING_PERIOD = 60000;

  /**
   * Used to indicate that there is no RepositoryPropertyDescriptor for the particular name.
   */
  private static final RepositoryPropertyDescriptor REPOSITORY_PROP_DESC_DOES_NOT_EXIST;

  /**
   * Used to keep track of whether we have warned about duplicate events
   */
  long mLastEventWarning;

  /**
   * -------------------------------
   * Instance member property support
   * ---------------------------------
   */

  /**
   * This item's id, a unique identifier usable to by a GSA view map to
   * the item.
   */
  int mId;

  /**
   * Names of the id spaces used by this item descriptor.
   */
  String[] mIdSpaceNames;

  public GSAItemDescriptor(GSARepository pRepository)
  {
    super(pRepository);
    // The repository's setting is read once at construction; later changes on the repository are
    // not picked up here.
    mStoreTransientItems = pRepository.getStoreTransientItems();
    // Publishes the shared query-support description on this descriptor's bean descriptor under
    // that key.
    getBeanDescriptor().setValue("atg.repository.query.SupportedQueries", SUPPORTED_QUERIES);
  }

  public void setId(int pId)
  {
    mId = pId;
  }

  public int getId()
  {
    return mId;
  }

  public void setIdSpaceNames(String[] pIdSpaceNames)
  {
    mIdSpaceNames = pIdSpaceNames;
  }


  public String[] getIdSpaceNames()
  {
    // Computed once and then kept. A descriptor with no parent gets one id space per id column
    // when there are several, e.g. item "order" with columns a and b gives "order.a" and
    // "order.b". With one column or no primary table it gets just the item name. Subtypes reuse
    // their parent's names.
    if (mIdSpaceNames == null)
    {
      if (getParentDescriptor() == null)
      {
        Table t = getPrimaryTable();
        String[] idcols;
        if (t != null && (idcols = t.getIdColumnNames()).length > 1)
        {
          mIdSpaceNames = new String[idcols.length];
          for (int i = 0; i < idcols.length; i++)
          {
            mIdSpaceNames[i] = getItemDescriptorName() + "." + idcols[i];
          }
        }
        else
          mIdSpaceNames = new String[]{getItemDescriptorName()};
      }
      else
      {
        mIdSpaceNames = getParentDescriptor().getIdSpaceNames();
      }
    }
    return mIdSpaceNames;
  }
  /**
   * How many items will we keep in our item cache?
   */
  int mItemCacheSize = 1000;

  public void setItemCacheSize(int pItemCacheSize)
  {
    mItemCacheSize = pItemCacheSize;
    // Only an existing cache is resized; otherwise the stored size is used when the cache is
    // created. On a subtype this resizes the cache shared with the base descriptor.
    ItemCache cache = getItemCache();
    if (cache != null)
      cache.setItemCacheSize(pItemCacheSize);
  }

  public int getItemCacheSize()
  {
    return mItemCacheSize;
  }
  /**
   * old item cache size.
   */
  int mOldItemCacheSize = 1000;

  public void setOldItemCacheSize(int pOldItemCacheSize)
  {
    mOldItemCacheSize = pOldItemCacheSize;
  }

  public int getOldItemCacheSize()
  {
    return mOldItemCacheSize;
  }

  /**
   * This is the amount of time that the given item will
   * exist in the cache without being refreshed.
   * Must not be negative.
   */
  long mItemCacheTimeout = 0;

  public void setItemCacheTimeout(long pItemCacheTimeout)
  {
    // Zero is accepted; only negative values are rejected.
    if (pItemCacheTimeout < 0)
      throw new IllegalArgumentException("item cache timeout must be greater than "
                                         + "or equal to zero");
    mItemCacheTimeout = pItemCacheTimeout;
  }

  public long getItemCacheTimeout()
  {
    return mItemCacheTimeout;
  }
  /**
   * The item expire timeout; inherited from the parent descriptor when unset.
   */
  long mItemExpireTimeout = 0;

  public void setItemExpireTimeout(long pItemExpireTimeout)
  {
    mItemExpireTimeout = pItemExpireTimeout;
  }

  public long getItemExpireTimeout()
  {
    return mItemExpireTimeout;
  }


  /**
   * Whether switch load queries are cached.
   */
  boolean mCacheSwitchLoadQueries = true;

  public void setCacheSwitchLoadQueries(boolean pCacheSwitchLoadQueries)
  {
    mCacheSwitchLoadQueries = pCacheSwitchLoadQueries;
  }

  public boolean getCacheSwitchLoadQueries()
  {
    return mCacheSwitchLoadQueries;
  }

  public boolean isCacheSwitchLoadQueries()
  {
    return mCacheSwitchLoadQueries;
  }

  /**
   * returns the lock timeout
   */
  public long getLockTimeout()
  {
    return getGSARepository().getLockTimeout();
  }

  /**
   * This flag indicates if we should bypass caching by default
   **/
  boolean mDefaultUncachedItemQueries = false;

  public void setDefaultUncachedItemQueries(boolean pDefaultUncachedItemQueries)
  {
    mDefaultUncachedItemQueries = pDefaultUncachedItemQueries;
  }

  public boolean getDefaultUncachedItemQueries()
  {
    return mDefaultUncachedItemQueries;
  }

  transient ItemCache mItemCache = null;
  transient ItemCache mOnDeckItemCache = null;
  transient QueryCacheable mOnDeckQueryCache = null;
  transient Object mPrepareLock = new Object();

  /**
   * Returns the context membership property for this descriptor.  Unlike
   * ItemDescriptorImpl, if no context membership is found for this
   * descriptor we will still look for one on the parent descriptor.
   *
   * @return null if no context membership property exists for this
   *         descriptor or its parent.
   */
  public RepositoryPropertyDescriptor getContextMembershipProperty()
  {
    // This descriptor's own context membership property wins; otherwise the lookup walks up the
    // parent chain.
    if (super.getContextMembershipProperty() != null)
      return super.getContextMembershipProperty();

    if( getParentDescriptor() != null )
      return getParentDescriptor().getContextMembershipProperty();

    return null;
  }

  /**
   * @return the item cache.
   */
  public ItemCache getItemCache()
  {
    // Subtypes share their base descriptor's cache, which is created on first use with the base
    // descriptor's configured size.
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getItemCache();
    // create our cache
    if (mItemCache == null)
      mItemCache = createItemCache(getItemCacheSize());

    return mItemCache;
  }

  /**
   * @param itemCacheSize the size of the cache to be created
   * @return an implementation of the cache that is correct for our locality
   */
  private ItemCache createItemCache(int itemCacheSize)
  {
    // "external" and "mixed" select those cache types; any other locality gives a local cache. The
    // locality must not be null.
    String cacheLocality = getCacheLocality();
    if (cacheLocality.equals("external"))
    {
      return new ItemCacheExternal(this, getItemCacheSize());
    }
    else if (cacheLocality.equals("mixed"))
    {
      return new ItemCacheMixed(this, getItemCacheSize());
    }

    return new ItemCacheLocal(this, getItemCacheSize());
  }

  /**
   * returns the null items for the item descriptor
   * @return the null items of the base descriptor
   */
  protected Map<GSAId, Boolean> getNullItems()
  {
    // Subtypes share the base descriptor's map of ids known not to exist.
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getNullItems();

    return mNullItems;
  }

  /**
   * Set this to true or false to indicate if the cache is used
   * when deleting items.
   **/
  boolean mUseCacheForDelete = false;

  public void setUseCacheForDelete(boolean pUseCacheForDelete)
  {
    mUseCacheForDelete = pUseCacheForDelete;
  }

  public boolean getUseCacheForDelete()
  {
    return mUseCacheForDelete;
  }

  public boolean isUseCacheForDelete()
  {
    return mUseCacheForDelete;
  }

  /**
   * Set this to true or false to indicate is the item descriptor 
   * supports update through repositories interfaces. The default value is true
   */
  boolean mWritable = true;

  public void setWritable(boolean pWritable)
  {
    mWritable = pWritable;
  }

  public boolean isWritable()
  {
    return mWritable;
  }

  // batch size used when loading items
  int mLoadItemBatchSize = 200;

  public void setLoadItemBatchSize(int pLoadItemBatchSize)
  {
    mLoadItemBatchSize = pLoadItemBatchSize;
  }

  public int getLoadItemBatchSize()
  {
    return mLoadItemBatchSize;
  }



  /** Repository item lazy-loading strategy for an item type.
   */
  String mLoadingStrategy = "default";

  public void setLoadingStrategy(String pLoadingStrategy)
  {
    mLoadingStrategy = pLoadingStrategy;
  }

  public String getLoadingStrategy()
  {
    return mLoadingStrategy;
  }


  /**
   * for the repository definition file
   * The RQL filter string
   **/
  String mRqlFilterString = null;
  transient RqlStatement mRqlFilterStatement;
  transient Object[] mRqlFilterParameters;

  public void setRqlFilterString(String pRqlFilterString)
  {
    if (pRqlFilterString == null || pRqlFilterString.length() == 0) 
    {
      mRqlFilterStatement = null;
      return;
    }
    try
    {
      // The string is stored only after it parses, so a failed parse leaves the previous statement
      // and string in place and is logged, not thrown.
      mRqlFilterStatement = RqlStatement.parseRqlStatement(pRqlFilterString);
      mRqlFilterString = pRqlFilterString;
    }
    catch(RepositoryException re)
    {
      // error-- cannot parse
      if (isLoggingError())
      {
        Object[] args = new Object[2];
        args[0] = getItemDescriptorName();
        args[1] = pRqlFilterString;
        logError(format("ERR_RQL_FILTER", args), re);
      }
    }
  }

  public String getRqlFilterString()
  {
    return mRqlFilterString;
  }

  public void setRqlFilterParameters(Object[] pRqlFilterParameters)
  {
    mRqlFilterParameters = pRqlFilterParameters;
  }

  public  Object[] getRqlFilterParameters()
  {
    return mRqlFilterParameters;
  }
  /**
   * The query clause for the filter properties
   */
  Clause mFilterQuery = null;

  /**
   * for the repository definition file
   * The Filter Query
   **/
  public void setFilterQuery(Clause pFilterQuery)
  {
    mFilterQuery = pFilterQuery;
  }

  public Clause getFilterQuery()
  {
    // A clause is built from the RQL filter only after initialization and only when no clause was
    // set directly. It is rebuilt on every call, so its parameters are evaluated each time and are
    // never kept.
    if (mFilterQuery == null && mRqlFilterStatement != null && mInitialized)
    {
      // rql parsed successfully
      GSAView view= getGSARepositoryView();
      Builder builder = getBuilder();
      try
      {
        RqlQuery rq = mRqlFilterStatement.getQuery();
        Object[] params = evaluateRqlFilterParams();
        // the filter query is built without caching
        rq.setCacheable(false);
        return (Clause) rq.createQuery(builder, view, params);
      }
      catch(RepositoryException re)
      {
        if (isLoggingError())
        {
          logError(re);
        }
      }
    }
    // If building from RQL fails, this returns the directly set clause, which is null on that
    // path.
    return mFilterQuery;
  }

  /**
   *
   * @return evaluated parameters for a RQL filter string.
   */
  public Object[] evaluateRqlFilterParams()
  {
    // Returns null when there are no raw parameters. A CurrentDate becomes its timestamp at the
    // moment of the call, a BeanParameter becomes its current value, and anything else passes
    // through unchanged.
    Object[] rawParams = getRqlFilterParameters();
    // If rawParams is null or has no elements, skip it.
    if (rawParams != null && rawParams.length != 0)
    {
        int num = rawParams.length;

        Object[] parms = new Object[num];
        for (int i = 0; i<num; i++)
        {
          Object o = rawParams[i];

          // the parameter can be either a CurrentDate, a BeanParameter or a plain value
          if (o instanceof CurrentDate)
          {
            // return time as timestamp
            CurrentDate date = (CurrentDate)o;
            parms[i] = date.getTimeAsTimestamp();
          }
          else if (o instanceof BeanParameter)
          {
            BeanParameter bp = (BeanParameter) o;
             try
             {
               parms[i] = bp.getValue();
             }
             catch (PropertyNotFoundException exc)
             {
               if (isLoggingError())
               {
                 logError(exc);
               }
               // One unresolved bean parameter makes the whole result null rather than a partly
               // filled array.
               return null;
             }
          }
          else
            parms[i] = o;
        }

      return parms;
    }
    else
      return null;
  }

  /**
   * used by the query builder to apply context filter elements
   * to the query
   * @param pQueryClause - the query clause
   * @return the filtered query, or the given query if no filter applies
   */
  public Clause applyContextFilters(Clause pQueryClause)
			throws RepositoryException
  {
    // Filters are added at most once per clause, and only when context membership is enabled and
    // the current thread has membership contexts.
    if (!pQueryClause.isContextFilterApplied() && isContextMembershipEnabled() &&
        MembershipContext.getCurrentMembershipContexts()!=null)
    {
      // we are using the user's thread local profile MembershipContext
      // a query that already refers to the context property is left as it is
      if (!pQueryClause.isContextPropertyChecked())
      {
        // A query that already names the context property is marked as filtered and returned
        // unchanged. The check runs once per clause because of the checked flag.
        boolean hasContextProperty = queryContainsProperty(pQueryClause, getContextMembershipProperty());
        if (hasContextProperty)
          pQueryClause.setContextFilterApplied(true);
        pQueryClause.setContextPropertyChecked(true);
        if (hasContextProperty)
        {
          return pQueryClause;
        }
      }

      Clause filtered = (Clause) (getGSARepositoryView().getQueryBuilder().
                          addContextMembershipFilters(pQueryClause,
                          MembershipContext.toContextFilteringRules()));
      if (filtered != null && isLoggingDebug())
      {
        logDebug("Using ThreadLocal membership context, adding context filtering elements to query  '" + pQueryClause + "'");
        logDebug("modified query  '" + filtered + "'");
      }
      if (filtered!=null)
        filtered.setContextFilterApplied(true);
      // If the builder returns null, the original clause comes back without being marked as
      // filtered.
      return filtered==null ? pQueryClause : filtered;

    }
    else
    {
      return pQueryClause;
    }
  }



  /**
   * Returns true if the query refers to a property with the same name
   * as the given property descriptor.
   **/
  protected boolean queryContainsProperty(Clause pClause, RepositoryPropertyDescriptor pRepositoryPropertyDescriptor)
  {
    // Matching is by property name. Stub expressions are resolved by their string through this
    // descriptor. The given descriptor must not be null whenever the clause has property
    // expressions.
    for (Iterator i=pClause.getPropertyExpressions().iterator(); i.hasNext();)
    {
      PropertyExpression pe = (PropertyExpression) i.next();
      GSAPropertyDescriptor propertyDescriptor = pe.getPropertyDescriptor();
      if (propertyDescriptor != null)
      {
        if (propertyDescriptor.getName().equals(pRepositoryPropertyDescriptor.getName()))
          return true;
      }
      else if (pe.isStub())
      {
        // get and test
        if ( pe.getString() != null )
        {
          RepositoryPropertyDescriptor propDesc = getPropertyDescriptor(pe.getString());
          if (propDesc != null && propDesc.getName().equals(pRepositoryPropertyDescriptor.getName()))
            return true;
        }
      }
    }
    return false;
  }

  /**
   * cascade delete order
   **/
  int mCascadeDeleteOrder = CASCADE_DELETE_AFTER_AUX_BEFORE_PRI;

  public void setCascadeDeleteOrder(int pCascadeDeleteOrder)
  {
    mCascadeDeleteOrder = pCascadeDeleteOrder;
  }

  public int getCascadeDeleteOrder()
  {
    return mCascadeDeleteOrder;
  }

  /**
   * Our parent item descriptor
   **/
  GSAItemDescriptor mParentDescriptor;

  DynamicPropertyDescriptor[] mGSAPropertyDescriptors;

  /**
   * Makes this descriptor a subtype: registers it with the parent and copies the parent's tables,
   * properties, dynamic properties and special properties. The copies are made only when the
   * parent changes, so the parent should be complete before this is called.
   */
  public void setParentDescriptor(GSAItemDescriptor pParentDescriptor)
  {
    // Setting the same parent again is a no-op, so it neither registers a second time nor adds a
    // second copy of every inherited property.
    if (mParentDescriptor == pParentDescriptor) return;

    mParentDescriptor = pParentDescriptor;

    // A timeout of 0 counts as unset, so the parent's value is taken only then; a subtype that
    // wants 0 while its parent has a nonzero value cannot keep it through this path.
    if( (mParentDescriptor != null) && (mItemExpireTimeout == 0) )
      setItemExpireTimeout(mParentDescriptor.getItemExpireTimeout());

    if (mParentDescriptor != null)
      mParentDescriptor.addItemDescriptor(this);
    // bring in properties from super
    try
    {
      if(pParentDescriptor != null)
      {
        // Copy the parent's tables here.

        Table[] parentTables = pParentDescriptor.getTables();
        if (parentTables != null)
        {
          for (int i = 0; i < parentTables.length; i++)
          {
            // Each parent table is cloned and bound to this descriptor, so setting the item
            // descriptor or the inherited flag does not touch the parent's tables.
            Table t = (Table) parentTables[i].clone();
            t.setItemDescriptor(this);
            t.setInherited(true);

            // Copy over its properties
            GSAPropertyDescriptor[] pds = parentTables[i].getPropertyDescriptors();
            for (int j = 0; j < pds.length; j++)
            {
              // String enum descriptors are deep-copied; clone if that fails.
              GSAPropertyDescriptor p = null;
              // String enum descriptors get a deep copy; when that copy comes back null, a plain
              // clone is used instead.
              if (pds[j] instanceof StringEnumPropertyDescriptor)
              {
                p = (GSAPropertyDescriptor)Utils.deepCopy(pds[j]);
                if (p == null)
                  p = (GSAPropertyDescriptor) pds[j].clone();
              }
              else
              {
                p = (GSAPropertyDescriptor) pds[j].clone();
              }
              // The property is bound to the cloned table and to this descriptor, not the
              // parent's, before it is registered.
              p.setItemDescriptor(this);
              p.setInherited(true);
              t.addPropertyDescriptor(p);
              p.setTable(t);
              addPropertyDescriptor(p);
            }

            // The parent's primary table is found by identity, so exactly the clone of that table
            // becomes this descriptor's primary table.
            if (parentTables[i] == pParentDescriptor.getPrimaryTable())
              setPrimaryTable(t);

            addTable(t);
          }
        }

        // Copy over property descriptors that aren't part of tables.
        DynamicPropertyDescriptor[] pds = pParentDescriptor.getPropertyDescriptors();
        for (int i = 0; i < pds.length; i++)
        {
          // Properties backed by a table were already copied with their tables above; only
          // properties with no table are copied here, so none is added twice.
          if ( !(pds[i] instanceof GSAPropertyDescriptor) ||
                (((GSAPropertyDescriptor) pds[i]).mTable == null))
          {
            RepositoryPropertyDescriptor p = (RepositoryPropertyDescriptor) pds[i];
            // Properties that belong to the parent's group item descriptor are left out of the
            // subtype.
            if ((pParentDescriptor.mGroupItemDescriptor != null))
            {
              // if this property is one of the parent's group
              // properties then don't copy it
              DynamicPropertyDescriptor[] groupDescs =
                pParentDescriptor.mGroupItemDescriptor.getPropertyDescriptors();
              if( (groupDescs != null) )
              {
                boolean skip = false;
                for (int j = 0; j < groupDescs.length; j++)
                {
                  if( groupDescs[j].equals(p) )
                  {
                    skip = true;
                    break;
                  }
                }
                if( skip )
                  continue; // skip to next parent property
              }
            }
            RepositoryPropertyDescriptor np =
              (RepositoryPropertyDescriptor) p.clone();

            if(np instanceof GSAPropertyDescriptor)
            {
              GSAPropertyDescriptor gnp = (GSAPropertyDescriptor)np;
              gnp.setItemDescriptor(this);
              gnp.setInherited(true);
            }

            addPropertyDescriptor(np);
          }
        }

        Map parentDynTable = pParentDescriptor.getDynamicPropertyTable();
        if (parentDynTable != null)
        {
          Map<String, RepositoryPropertyDescriptor> dynTable = new HashMap<String, RepositoryPropertyDescriptor>();
          Iterator entryIter = parentDynTable.entrySet().iterator();
          while (entryIter.hasNext())
          {
            Map.Entry entry = (Map.Entry) entryIter.next();
            // Dynamic entries are looked up again by name on this descriptor, so they point at the
            // child's copies rather than the parent's; a name with no property here is dropped.
            RepositoryPropertyDescriptor dynProp = getPropertyDescriptor((String) entry.getKey());
            if (dynProp != null)
              dynTable.put(dynProp.getName(), dynProp);
          }
          mDynamicPropertyTable = dynTable;
        }
        List<RepositoryPropertyDescriptor> parentDynProps = pParentDescriptor.getDynamicProperties();
        if (parentDynProps != null)
        {
          List<RepositoryPropertyDescriptor> dynProps = new ArrayList<RepositoryPropertyDescriptor>();
          for (int i = 0; i < parentDynProps.size(); i++)
          {
            RepositoryPropertyDescriptor dynProp = getPropertyDescriptor(parentDynProps.get(i).getName());
            if (dynProp != null)
              dynProps.add(dynProp);
          }
          mDynamicProperties = dynProps;
        }
        // This takes whatever the parent's getter returns; no per-child list is built here.
        mDynamicPropertyBackingMaps = pParentDescriptor.getDynamicPropertyBackingMaps();

        setContent(pParentDescriptor.isContent());
        // inherit the parent's special properties where they are set
        setUseIdForPath(pParentDescriptor.getUseIdForPath());
        RepositoryPropertyDescriptor t;
        setIsolationLevel(pParentDescriptor.getIsolationLevel());

        // Special properties are resolved by name on this descriptor so they refer to the
        // inherited copies, not the parent's descriptors.
        if( (t=pParentDescriptor.getContentNameProperty()) != null )
          setContentNameProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentPathProperty()) != null )
          setContentPathProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getFolderIdProperty()) != null )
          setFolderIdProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getLastModifiedProperty()) != null )
          setLastModifiedProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentProperty()) != null )
          setContentProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentLengthProperty()) != null )
          setContentLengthProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentChecksumProperty()) != null )
          setContentChecksumProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getVersionProperty()) != null )
          setVersionProperty(getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getLastModifiedUpdateProperty()) != null )
          setLastModifiedUpdateProperty((GSAPropertyDescriptor)getPropertyDescriptor(t.getName()));
      }
    }
    catch (RepositoryException | CloneNotSupportedException exc)
    {
      // A failure here is only printed, and whatever was copied before it stays in place.
      System.out.println("*** failed to clone super-type: " + exc);
    }
  }

  public GSAItemDescriptor getParentDescriptor()
  {
    return mParentDescriptor;
  }

  public RepositoryItemDescriptor getParentItemDescriptor()
  {
    return mParentDescriptor;
  }
  /**
   * Determines whether the item is an instance of this item
   * descriptor or an item descriptor that extends this item
   * descriptor.
   */
  public boolean isInstance(Object pObj)
  {
    // Repository items are tested through their descriptor so that subtype items match; other
    // objects go to the superclass test.
    if (pObj instanceof GSAItem)
    {
      GSAItem item = (GSAItem) pObj;
      RepositoryItemDescriptor descriptor = item.getItemDescriptor();

      return isInstance(descriptor);
    }

    return super.isInstance(pObj);
  }

  /**
   * Determines whether the descriptor is an instance of this item
   * descriptor or an item descriptor that extends this item
   * descriptor.
   */
  public boolean isInstance(RepositoryItemDescriptor pDescriptor)
  {
    // Walks up the candidate's parent chain until it reaches this descriptor or runs out of
    // parents; null is never an instance.
    if (pDescriptor == null)
      return false;

    if (this == pDescriptor)
    {
      return true;
    }
    if (equals(pDescriptor))
    {
      return true;
    }

    if (pDescriptor instanceof GSAItemDescriptor)
    {
      GSAItemDescriptor gsaDescriptor = (GSAItemDescriptor) pDescriptor;
      RepositoryItemDescriptor parentDescriptor = gsaDescriptor.getParentDescriptor();
      if (parentDescriptor != null)
        return isInstance(parentDescriptor);
    }

    return false;
  }

  /**
   * Property names
   **/
  String[] mGSAPropertyNames = null;
/**
   * Group item descriptor
   **/
  RepositoryItemDescriptor mGroupItemDescriptor;

  /**
   * number of group properties
   **/
  int mGroupPropertyCount = 0;

  /**
   * Property has changed, recalculate
   **/
  boolean mPropertiesHaveChanged = true;

  /**
   * property table
   **/
  Dictionary<String, DynamicPropertyDescriptor> mGSAPropertyDescriptorTable =
    new UnsyncCaseInsensitiveHashtable();
  /* Case Sensitive map of properties */
  HashMap<String, DynamicPropertyDescriptor> mCaseSensitiveGSAPropertyDescriptorTableInner = 
      new HashMap<String, DynamicPropertyDescriptor>();
  /**
   * This field holds an unmodifiable view of a shallow copy of the inner map, so later changes to
   * the inner map are not seen through it until a new copy is assigned here; volatile makes each
   * reassigned copy visible to other threads.
   */
  volatile Map<String, DynamicPropertyDescriptor> mCaseSensitiveGSAPropertyDescriptorTable = Collections.unmodifiableMap((Map<String, DynamicPropertyDescriptor>)mCaseSensitiveGSAPropertyDescriptorTableInner.clone());

    
    /**
     * Returns all property descriptors of this item, rebuilding them first if they have changed.
     **/
    public DynamicPropertyDescriptor[] getPropertyDescriptors() {
        // Always rebuild descriptors in case they were changed.
        // Cheap when not really done
        if (propertiesHaveChanged()) {
          rebuildPropertyDescriptors();
        }
        return mGSAPropertyDescriptors;
    }

    /**
     * Looks up the named property on this item descriptor and, if it is not found,
     * recursively in its subtypes.
     */
    protected RepositoryPropertyDescriptor getChildPropertyDescriptor(String pName) {
       // First at this level
       RepositoryPropertyDescriptor pd = getPropertyDescriptor(pName); 
       // A property defined at this level takes precedence over any subtype.
       if (pd != null) return pd;

       // Then descend through the subtypes
       GSAItemDescriptor[] gids = getSubTypeDescriptors();
       int num = gids.length;
       for (int i = 0; i < num; i++) {
         // Subtypes are searched depth first, in the order returned, and the first match wins. The
         // result is null if no subtype defines the name.
         pd = gids[i].getChildPropertyDescriptor(pName);
         if (pd != null) break;
       }
       return pd;
    }

    /**
     * This method returns a list of property names defined in this GSAItemDescriptor.
     **/
    public String[] getPropertyNames() {
        if (propertiesHaveChanged()) {
            rebuildPropertyDescriptors();
        }
        return mGSAPropertyNames;
    }


    /**
     * This allows access  to repository property descriptors
     **/
    public RepositoryPropertyDescriptor getRepositoryPropertyDescriptor(String pPropertyName) {
      // A null name returns null without triggering a rebuild.
      if (pPropertyName == null) return null;

        if (propertiesHaveChanged()) {
          rebuildPropertyDescriptors();
        }
         // First check the unsynchronized case-sensitive cache. On a miss, fall back to the
         // case-insensitive table and cache the result (or a not-found marker) under this name.
         RepositoryPropertyDescriptor rpd =
             (RepositoryPropertyDescriptor) mCaseSensitiveGSAPropertyDescriptorTable.get(pPropertyName);

        // On a miss, the name is cached under its exact spelling, either with its descriptor or
        // with the not-found marker. Repeated lookups of the same name then stay on the
        // unsynchronized path.
        if (rpd == null) {
            synchronized (this) {
              rpd = (RepositoryPropertyDescriptor) mGSAPropertyDescriptorTable.get(pPropertyName);

              synchronized (mCaseSensitiveGSAPropertyDescriptorTableInner) {
                // Only absent names are inserted, so an entry cached by another thread is kept and
                // no extra clone is made.
                if (null == mCaseSensitiveGSAPropertyDescriptorTableInner.get(pPropertyName)) {
                    mCaseSensitiveGSAPropertyDescriptorTableInner.put(pPropertyName, rpd != null ? rpd : 
                        REPOSITORY_PROP_DESC_DOES_NOT_EXIST);
                    // Publish a fresh clone rather than the inner map, so readers holding the
                    // previous snapshot are never affected by later writes.
                    mCaseSensitiveGSAPropertyDescriptorTable = (Map<String, DynamicPropertyDescriptor>) 
                        mCaseSensitiveGSAPropertyDescriptorTableInner.clone();                       
                }
              }
            }
        }
        
        // The marker is internal to the cache and is turned back into null here, so callers never
        // receive it.
        if (rpd == REPOSITORY_PROP_DESC_DOES_NOT_EXIST) rpd = null;
        return rpd;
    } // getRepositoryPropertyDescriptor

    /**
     * Adds a property descriptor to this item, registers its cascade settings and keeps the
     * content-related property references pointing at the replacement of a descriptor with the same name.
     *
     * @param pPropertyDescriptor the property descriptor to add
     * @exception RepositoryException indicates that an error occurred during the processing of the request
     **/
    public synchronized void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
        if (isLoggingDebug()) {
            debug(getItemDescriptorName() + ".addPropertyDesc(" + pPropertyDescriptor.getName() + ")", 7);
        }
        // The old descriptor must be captured before super.addPropertyDescriptor replaces it.
        // Afterwards there is nothing left to compare against the content role getters.
        DynamicPropertyDescriptor old = super.getRepositoryPropertyDescriptor(pPropertyDescriptor.getName());
        boolean isContent = false;
        boolean isFolderId = false;
        boolean isContentName = false;
        boolean isContentPath = false;
        boolean isLastModified = false;
        boolean isContentLength = false;
        boolean isContentChecksum = false;
        if (old != null) {
            isContent = old == getContentProperty();
            isFolderId = old == getFolderIdProperty();
            isContentPath = old == getContentPathProperty();
            isContentName = old == getContentNameProperty();
            isLastModified = old == getLastModifiedProperty();
            isContentLength = old == getContentLengthProperty();
            isContentChecksum = old == getContentChecksumProperty();
        }
        // This replaces any descriptor with the same name. The flags above record which content
        // roles the replaced descriptor held.
        super.addPropertyDescriptor(pPropertyDescriptor);
        // The property tables are rebuilt on the next access
        markPropertiesChanged();
        if (pPropertyDescriptor.getCascadeInsert()) {
            addCascadeInsertProperty(pPropertyDescriptor);
        }
        if (pPropertyDescriptor.getCascadeUpdate()) {
            addCascadeUpdateProperty(pPropertyDescriptor);
        }
        if (pPropertyDescriptor.getCascadeDelete()) {
            addCascadeDeleteProperty(pPropertyDescriptor);
        }
        // Point each content role the old descriptor filled at its replacement. Without this, the
        // role would keep referring to a descriptor that is no longer registered.
        if (isContent) {
            setContentProperty(pPropertyDescriptor);
        }
        if (isFolderId) {
            setFolderIdProperty(pPropertyDescriptor);
        }
        if (isContentName) {
            setContentNameProperty(pPropertyDescriptor);
        }
        if (isContentPath) {
            setContentPathProperty(pPropertyDescriptor);
        }
        if (isLastModified) {
            setLastModifiedProperty(pPropertyDescriptor);
        }
        if (isContentLength) {
            setContentLengthProperty(pPropertyDescriptor);
        }
        if (isContentChecksum) {
            setContentChecksumProperty(pPropertyDescriptor);
        }
        // Any single such property turns the flag on. Nothing in this method turns it off.
        if (pPropertyDescriptor instanceof GSAPropertyDescriptor && ((GSAPropertyDescriptor) pPropertyDescriptor).getCacheReferencesById()) {
            setHasCacheReferencesById(true);
        }
    }

    public synchronized void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
            // The flag is set before removal, so the next access rebuilds the tables even if
            // removal throws.
            mPropertiesHaveChanged = true;
            super.removePropertyDescriptor(pPropertyName);
    }

    transient Object mRebuildPropertyDescriptorsLock = new Object();
    void rebuildPropertyDescriptors() {
        synchronized (mRebuildPropertyDescriptorsLock) {
            // Another thread may already have rebuilt the descriptors while we waited for the lock.
            if (!propertiesHaveChanged()) return;
            // The flag stays true until the end of the rebuild, so concurrent callers keep seeing
            // a change until the new tables are published.
            mPropertiesHaveChanged = true;
            // Recompute all the property descriptors
            List<DynamicPropertyDescriptor> propertyList = new ArrayList<DynamicPropertyDescriptor>();
            List<String> propertyNames = new ArrayList<String>();
            Dictionary<String, DynamicPropertyDescriptor> np = new UnsyncCaseInsensitiveHashtable();
            DynamicPropertyDescriptor[] ps = super.getPropertyDescriptors();
            if (ps != null) {
                for (int i = 0; i < ps.length; i++) {
                    // Add to list
                    propertyList.add(ps[i]);
                    propertyNames.add(ps[i].getName());
                    // and property name to property descriptor mapping.
                    np.put(ps[i].getName(), ps[i]);
                }
            }
            // Only include group properties appropriate for this item: a group bound to a repository view
            // shows up only in item descriptors of that type or its subtypes.
            if (getRepositoryImpl() != null && getRepositoryImpl().getGroupProperties() != null) {
                // This is stored so that propertiesHaveChanged can detect a different group item
                // descriptor by identity.
                mGroupItemDescriptor = getRepositoryImpl().getGroupProperties().getItemDescriptor();
                if (mGroupItemDescriptor != null) {
                    DynamicPropertyDescriptor[] gps = mGroupItemDescriptor.getPropertyDescriptors();
                    // This counts every group property, including those skipped by the view filter
                    // below. propertiesHaveChanged compares it with the repository's group
                    // property count.
                    mGroupPropertyCount = gps.length;
                    for (int i = 0; i < gps.length; i++) {
                        String viewName = ((GroupProperty) gps[i]).getGroup().getRepositoryViewName();
                        // A null view name means the group property applies to every item type.
                        if (viewName == null || isSubTypeOf(viewName)) {
                            // Add to list
                            propertyList.add(gps[i]);
                            propertyNames.add(gps[i].getName());
                            // and property name to property descriptor mapping.
                            np.put(gps[i].getName(), gps[i]);
                        }
                    } // for(i...)
                } // if(mGroupItemDescriptor...)
            } // if (group props) ...
            // Convert property names and property descriptors to array for quick access.
            mGSAPropertyDescriptors = (DynamicPropertyDescriptor[]) propertyList
                    .toArray(new RepositoryPropertyDescriptor[propertyList.size()]);
            // The names array is parallel to mGSAPropertyDescriptors: same order and same length.
            mGSAPropertyNames = propertyNames.toArray(new String[propertyNames.size()]);
            // We set defaults
            GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
            setDefaultProperties(defaultProps);
            // Replace our properties table reference.
            mGSAPropertyDescriptorTable = np;
            // Duplicate into the case-sensitive HashMap, under both the original and the lower-case key
            synchronized (mCaseSensitiveGSAPropertyDescriptorTableInner) {
              // Clearing also drops not-found markers cached by earlier lookups, because those
              // names may exist now.
              mCaseSensitiveGSAPropertyDescriptorTableInner.clear();
              Enumeration<String> enumKeys = np.keys();
              while(enumKeys.hasMoreElements()) {
                String strKey = enumKeys.nextElement();
                DynamicPropertyDescriptor value = np.get(strKey);
                mCaseSensitiveGSAPropertyDescriptorTableInner.put(strKey, value);
                // Storing the lower-case key as well lets lower-case lookups hit the
                // unsynchronized cache. For example, "firstName" is stored as "firstName" and
                // "firstname"; "FIRSTNAME" still misses and is resolved and cached by the fallback
                // path.
                mCaseSensitiveGSAPropertyDescriptorTableInner.put(strKey.toLowerCase(), value);
              }
              mCaseSensitiveGSAPropertyDescriptorTable = (Map<String, DynamicPropertyDescriptor>)
                                  mCaseSensitiveGSAPropertyDescriptorTableInner.clone() ;
            } // synchronized(mCaseSensitiveGSAPropertyDescriptorTableInner)

            // Cleared last, only after the arrays, defaults and both tables are in place.
            mPropertiesHaveChanged = false;
        } // synchronized (mRebuildPropertyDescriptorsLock)
    } // rebuildPropertyDescriptors()

    /**
     * These bypass the rebuild, so group properties are never included.
     */
    DynamicPropertyDescriptor[] getNonGroupPropertyDescriptors() {
        return super.getPropertyDescriptors();
    }

    DynamicPropertyDescriptor getNonGroupPropertyDescriptor(String pName) {
        return super.getPropertyDescriptor(pName);
    }
    protected boolean repositoryGroupCachesDisabled() {
        if (getRepositoryImpl() == null) return false;
        boolean disabled = getRepositoryImpl().isDisableRepositoryGroupsCache();
        return disabled;
    }
    boolean groupPropertiesHaveChanged() {
        GroupProperties p = null;
        // This assumes a repository is set. It is only called after repositoryGroupCachesDisabled
        // returned true, which requires a non-null repository.
        p = getRepositoryImpl().getGroupProperties();
        if (p == null) {
            if (mGroupItemDescriptor == null) return false;
            return true;
        }
        RepositoryItemDescriptor currentGroupItemDescriptor = p.getItemDescriptor();
        if (mGroupItemDescriptor != null && currentGroupItemDescriptor != null) {
            DynamicPropertyDescriptor[] cachedGps = mGroupItemDescriptor.getPropertyDescriptors();
            DynamicPropertyDescriptor[] currentGps = currentGroupItemDescriptor.getPropertyDescriptors();
            if (cachedGps.length != currentGps.length) return true;
            for (int i = 0; i < currentGps.length; i++) {
                // Descriptors are compared by reference and in order. An equal but newly created
                // descriptor, or a reordering, counts as a change.
                if (currentGps[i] != cachedGps[i]) return true;
            }
            return false;
        }
        else if (mGroupItemDescriptor != currentGroupItemDescriptor) return true;
        return false;
    }
    boolean propertiesHaveChanged() {
        // The element-by-element comparison only runs when group caches are disabled. Otherwise
        // only the count and the identity of the group item descriptor are checked below.
        if (repositoryGroupCachesDisabled()) {
            if (groupPropertiesHaveChanged()) return true;
        }
        GroupProperties p = null;
        if (getRepositoryImpl() != null) p = getRepositoryImpl().getGroupProperties();
        if (p == null) {
            // With no group properties, a rebuild happens only on first use or after an explicit
            // change mark.
            return mGSAPropertyDescriptors == null || mPropertiesHaveChanged;
        }
        if (p.getNumGroupProperties() != mGroupPropertyCount) {
            return true;
        }
        return mGroupItemDescriptor != p.getItemDescriptor() || mGSAPropertyDescriptors == null || mPropertiesHaveChanged;
    }
    void markPropertiesChanged() {
        mPropertiesHaveChanged = true;
    }

    /**
     * Adds a dynamic property to this item descriptor. The property is stored as a map-backed alias
     * in one of the dynamic property backing maps, and its definition is persisted as an item of the
     * repository's dynamic property item descriptor.
     * @param pName the property name
     * @param pDataType the data type name
     * @param pEnumeratedValues ordered enumerated values, or null
     * @param pMetadata arbitrary metadata for the property, or null
     * @return the new property descriptor
     * @throws RepositoryException if the property cannot be added
     */
    public RepositoryPropertyDescriptor addDynamicProperty(String pName, String pDataType, List<String> pEnumeratedValues,
            Map<String, String> pMetadata) throws RepositoryException {
        if (!getGSARepository().getDynamicPropertiesEnabled()) {
            String[] args = { pName, getGSARepository().getAbsoluteName(), getItemDescriptorName() };
            throw new RepositoryException(format("ERR_DYN_PROP_NOT_ENABLED", args));
        }
        if (pName == null || !StringUtils.isAlphaNumOnlyNoDash(pName)) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", args));
        }
        DynamicPropertyDescriptor oldProp = getPropertyDescriptor(pName);
        if (oldProp != null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_DUPLICATE", args));
        }
        if (pDataType == null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_NULL_TYPE", args));
        }
        int dataTypeInt = GSAPropertyDescriptor.getDataTypeByName(pDataType);
        // -1 means the type name is unknown. Only the listed type codes are accepted for dynamic
        // properties.
        if (dataTypeInt == -1 ||
            !(dataTypeInt == GSAPropertyDescriptor.LONG || 
              dataTypeInt == GSAPropertyDescriptor.INT || 
              dataTypeInt == GSAPropertyDescriptor.ENUMERATED ||
              dataTypeInt == GSAPropertyDescriptor.DATE || 
              dataTypeInt == GSAPropertyDescriptor.TIMESTAMP || 
              dataTypeInt == GSAPropertyDescriptor.BOOLEAN ||
              dataTypeInt == GSAPropertyDescriptor.STRING || 
              dataTypeInt == GSAPropertyDescriptor.FLOAT || 
              dataTypeInt == GSAPropertyDescriptor.DOUBLE || 
              dataTypeInt == GSAPropertyDescriptor.BIG_STRING ||
              dataTypeInt == GSAPropertyDescriptor.BIG_DECIMAL )) {
          String[] args = { getItemDescriptorName(), pName, pDataType };
          throw new RepositoryException(format("ERR_DYN_PROP_BAD_TYPE", args));
        }
        // Several data types share the storage of a common backing type
        if (dataTypeInt == GSAPropertyDescriptor.INT || dataTypeInt == GSAPropertyDescriptor.ENUMERATED || dataTypeInt == GSAPropertyDescriptor.DATE || dataTypeInt == GSAPropertyDescriptor.TIMESTAMP || dataTypeInt == GSAPropertyDescriptor.BOOLEAN) dataTypeInt = GSAPropertyDescriptor.LONG;
        // Codes are folded to a shared storage type: INT, ENUMERATED, DATE, TIMESTAMP and BOOLEAN
        // become LONG, and FLOAT becomes DOUBLE. The allocator and backing-map matching use the
        // folded code, while the stored data_type keeps the caller's original name.
        if (dataTypeInt == GSAPropertyDescriptor.FLOAT) dataTypeInt = GSAPropertyDescriptor.DOUBLE;

        String backingMapPropertyString = null;
        DynamicPropertyAllocator allocator = getGSARepository().getDynamicPropertyAllocator();
            List<RepositoryPropertyDescriptor> backingMaps = null;
            if (mDynamicPropertyBackingMaps != null) {
              // Work on a copy, so later changes to mDynamicPropertyBackingMaps do not affect this
              // call.
              backingMaps = new ArrayList<RepositoryPropertyDescriptor>(mDynamicPropertyBackingMaps);
            }
        if (allocator != null) {
            // Count how many map-backed properties already use each backing map, so the allocator can choose.
            Map<RepositoryPropertyDescriptor, Integer> scoreMap = null;
            if (backingMaps != null) {
              scoreMap = new HashMap<RepositoryPropertyDescriptor, Integer>();
              for (RepositoryPropertyDescriptor propDesc : backingMaps) {
                // Every backing map starts at 0, so unused maps still appear in the scores.
                // Aliases that reference maps outside this list are not counted.
                scoreMap.put(propDesc, 0);
              }
              DynamicPropertyDescriptor[] allProps = getPropertyDescriptors();
              for(DynamicPropertyDescriptor someProp : allProps) {
                if (someProp instanceof DerivedPropertyDescriptor) {
                  DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor) someProp;
                  
                  if (derivedProp.getDerivation() != null && derivedProp.getDerivation().getDerivationMethod() != null && 
                        derivedProp.getDerivation().getDerivationMethod() instanceof MapBackedAlias) {
                      MapBackedAlias alias = (MapBackedAlias) derivedProp.getDerivation().getDerivationMethod();
                      RepositoryPropertyDescriptor referencedProp = alias.getReferencedProperty();
                      if (referencedProp != null) {
                        Integer refScore = scoreMap.get(referencedProp);
                        if (refScore != null) { // only count backing maps in the list
                          scoreMap.put(referencedProp, refScore+1);
                        }
                      }
                  }
                }
              }
            }
            // scoreMap is null when no backing maps are configured.
            backingMapPropertyString = allocator.chooseBackingProperty(this, GSAPropertyDescriptor.getDataTypeName(dataTypeInt),
                scoreMap);
        }
        // Without a choice from the allocator, take the first backing map whose component type matches
        if (backingMapPropertyString == null && backingMaps != null) {
          for (RepositoryPropertyDescriptor propDesc : backingMaps) {
            if (propDesc instanceof GSAPropertyDescriptor) {
              // For GSA descriptors the declared component data type is compared; for other
              // descriptors the code is derived from the component class.
              if (((GSAPropertyDescriptor)propDesc).getComponentDataType() == dataTypeInt) {
                backingMapPropertyString = propDesc.getName();
                break;
              }
            }
            else if (dataTypeInt == GSAPropertyDescriptor.getDataTypeByClass(propDesc.getComponentPropertyType())) {
              backingMapPropertyString = propDesc.getName();
              break;
            }
          } // for loop over backingMaps
        } // if (backingMapPropertyString) {...
        if (backingMapPropertyString == null) {
            String[] args = { getItemDescriptorName(), pName, pDataType, (backingMaps == null) ? "null" : backingMaps.toString() };
            throw new RepositoryException(format("ERR_DYN_PROP_NO_BACKING_MAP", args));
        }
        // An optional property id may be supplied in the metadata
        String propertyId = null;
        // A blank or whitespace-only id is ignored. A non-blank id is used untrimmed.
        if (pMetadata != null && pMetadata.get("propertyId") != null && !"".equals(pMetadata.get("propertyId").trim())) {
            propertyId = pMetadata.get("propertyId");
        }
        GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
        if (propDataDesc == null) throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
        GSARepository propDataRep = propDataDesc.getGSARepository();
        if (propDataRep == null) throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
        // Removed definitions count too, so a name can never be reused for this item type, even
        // after removal.
        RepositoryItem oldPropDataItem = getDynamicPropertyDataItem(propDataDesc, pName, true); // include removed ones.
        if (oldPropDataItem != null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_DUPLICATE", args));
        }
        if (propertyId != null) {
            oldPropDataItem = getDynamicPropertyDataItemById(propDataDesc, propertyId, true); // include removed ones.
            if (oldPropDataItem != null)
            {
                String[] args = { getItemDescriptorName(), propertyId };
                throw new RepositoryException(format("ERR_DYN_PROP_DUPLICATE", args));
            }
        }
        // Map each enumerated value to its position
        Map<String, Integer> enumerationValues = null;
        if (pEnumeratedValues != null && pEnumeratedValues.size() > 0) {
            enumerationValues = new HashMap<String, Integer>();
            // Each value maps to its list index. Null entries are skipped but still use up an
            // index, and for a repeated value the last position wins. Example: ["a", null, "b",
            // "a"] gives a=3, b=2.
            for (int i = 0; i < pEnumeratedValues.size(); i++) {
                String value = pEnumeratedValues.get(i);
                if (value != null) {
                    enumerationValues.put(value, i);
                }
            }
        }
        Map<String, String> metadata = removeNullMetadataValues(pMetadata);
        if (propertyId != null) {
            // The id becomes the item id and is not stored again as an attribute. pMetadata is
            // non-null here because propertyId was taken from it.
            metadata.remove("propertyId");
        }
        // Create the item that persists the property definition
        MutableRepositoryItem propDataItem = null;
        if (propertyId == null) {
            propDataItem = propDataRep.createItem(propDataDesc.getItemDescriptorName());
        }
        else {
            propDataItem = propDataRep.createItem(propertyId, propDataDesc.getItemDescriptorName());
        }
        propDataItem.setPropertyValue("property_name", pName);
        propDataItem.setPropertyValue("item_descriptor", getItemDescriptorName());
        propDataItem.setPropertyValue("repository", getGSARepository().getRepositoryNameForDynamicTypesAndProperties()); 
        propDataItem.setPropertyValue("data_type", pDataType);
        propDataItem.setPropertyValue("backing_map", backingMapPropertyString);
        propDataItem.setPropertyValue("removed", Boolean.FALSE);
        propDataItem.setPropertyValue("enumeration_value_num", enumerationValues);
        propDataItem.setPropertyValue("enumeration_order", pEnumeratedValues);
        propDataItem.setPropertyValue("attribute_value", metadata);
        DerivedPropertyDescriptor newPropDesc = createMapBackedAlias(propDataItem);
        // check for any other errors
        if (newPropDesc.isRequired() && newPropDesc.getDefaultValue() == null) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_NO_DEFAULT_VALUE", args));
        }
        if (newPropDesc.getDefaultValue() != null && pEnumeratedValues != null && 
              !pEnumeratedValues.contains(newPropDesc.getDefaultValue())) {
            String[] args = { getItemDescriptorName(), pName };
            throw new RepositoryException(format("ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES", args));
        }
        // Registration uses the same lock that addPropertyDescriptor and the lookup fallback take,
        // so the property and its dynamic-table entry appear together.
        synchronized (this) {
            addPropertyDescriptor(newPropDesc);
            addDynamicPropertyToTable(newPropDesc);
        }
        addDynamicPropertyToSubTypes(newPropDesc);
        // The definition is added to the repository only after the descriptor is registered on
        // this type and its subtypes.
        propDataRep.addItem(propDataItem);
        return newPropDesc;
    } // DynamicRepositoryItemDescriptor.addDynamicProperty()


  /**
   * This method updates the values that may be assigned to a dynamic property.
   * The values that may be assigned to a dynamic property are expressed as
   * an <strong>ordered</strong> list of strings. Values no longer in the list
   * are removed, and their data is deleted; new values get new codes.
   *
   * @param pPropertyName the name of the dynamic property to update.
   * @param pEnumeratedValues the <strong>ordered</strong> updated list of values for
   * the dynamic property to participate in.
   */
  @Override
  public void updateDynamicEnumeration(String pPropertyName, List<String> pEnumeratedValues) throws RepositoryException
  {
    if (pPropertyName == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    // A null or empty list is rejected, so an enumeration can never be cleared through this
    // method.
    if ((pEnumeratedValues != null) && (!pEnumeratedValues.isEmpty())) {
      List<RepositoryPropertyDescriptor> dynProps = getDynamicProperties();
      RepositoryPropertyDescriptor prop = null;
      // The name match ignores case, and the first match wins.
      for (int i = 0; i < dynProps.size(); i++) {
        RepositoryPropertyDescriptor dynProp = dynProps.get(i);
        if ((dynProp != null) && (pPropertyName.equalsIgnoreCase(dynProp.getName()))) {
          prop = dynProp;
          break;
        }
      }
      if ((prop != null) && ((prop instanceof DerivedPropertyDescriptor))) {
        DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor)prop;
        DerivationMethod method = derivedProp.getDerivation().getDerivationMethod();
        if ((method instanceof MapBackedAlias)) {
          MapBackedAlias alias = (MapBackedAlias)method;
          String[] oldEnumeratedValues = alias.getEnumeratedValues();
          // Only a property that already has enumerated values can be re-enumerated.
          if ((oldEnumeratedValues == null) || (oldEnumeratedValues.length == 0)) {
         throw new RepositoryException(format("ERR_DYN_PROP_NOT_ENUM", new Object[] { getItemDescriptorName(), pPropertyName }));
          }

          GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
          if (propDataDesc == null) {
            throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
          }

          GSARepository propDataRep = propDataDesc.getGSARepository();
          if (propDataRep == null) {
            throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
          }

          MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pPropertyName, false);
          Map<String, Integer> enumerationLookupMap = null;
          if (propDataItem == null) {
            throw new RepositoryException(format("ERR_DYN_PROP_NO_ITEM", new Object[] { getItemDescriptorName(), pPropertyName }));
          }
          // Works on a copy, so the stored item's map is only replaced when it is set back below.
          enumerationLookupMap = new HashMap((Map)propDataItem.getPropertyValue("enumeration_value_num"));

          if (enumerationLookupMap == null) {
            enumerationLookupMap = new HashMap();
          }

          // highest code in use; new values are numbered after it
          int highWaterMark = 0;
          Iterator codeIter = enumerationLookupMap.values().iterator();
          while (codeIter.hasNext()) {
            int code = ((Integer)codeIter.next()).intValue();
            if (code > highWaterMark) {
              highWaterMark = code;
            }
          }

          List<String> removedValues = new ArrayList();
          Set<String> retainedValuesSet = new HashSet();
          List<String> addedValues = new ArrayList();
          // A value not yet stored that appears twice in the list is put twice, and the later,
          // higher code wins, leaving one code unused.
          for (int i = 0; i < pEnumeratedValues.size(); i++){
            String newValue = pEnumeratedValues.get(i);
            if (enumerationLookupMap.containsKey(newValue)) {
              retainedValuesSet.add(newValue);
            } else {
              addedValues.add(newValue);
            }
          }
          Iterator oldValueIter = enumerationLookupMap.keySet().iterator();
          while (oldValueIter.hasNext()){
            String oldValue = (String)oldValueIter.next();
            if (!retainedValuesSet.contains(oldValue))
              removedValues.add(oldValue);
          }
          for (int i = 0; i < removedValues.size(); i++) {
            enumerationLookupMap.remove(removedValues.get(i));
          }
          for (int i = 0; i < addedValues.size(); i++) {
            enumerationLookupMap.put(addedValues.get(i), Integer.valueOf(++highWaterMark));
          }

          // Stored data for removed values is deleted before the alias and the stored item change.
          // If the delete throws, neither the alias nor the stored maps are updated.
          deleteDynamicPropertyByData(derivedProp, removedValues);

          // The code map and the order are replaced together under the alias lock, so code that
          // also locks the alias never sees a new map with an old order.
          synchronized (alias) {
            alias.setEnumeratedValuesMap(enumerationLookupMap);
            alias.setEnumeratedValuesOrder(pEnumeratedValues);
          }

          propDataItem.setPropertyValue("enumeration_value_num", enumerationLookupMap);
          // The code map and the order are both persisted, so the order survives alongside the
          // codes.
          propDataItem.setPropertyValue("enumeration_order", pEnumeratedValues);
          propDataRep.updateItem(propDataItem);
        } else {
          throw new RepositoryException(format("ERR_DYN_PROP_WRONG_DERIVATION", new Object[] { getItemDescriptorName(), pPropertyName }));
        }
      } else {
       throw new RepositoryException(format("ERR_DYN_PROP_NO_PROP", new Object[] { getItemDescriptorName(), pPropertyName }));
      }
    } else {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", new Object[] { pPropertyName, getItemDescriptorName() }));
    }
  }

  /**
   * This method updates a metadata value for a dynamic property in this descriptor.
   *
   * @param pPropertyName the name of the dynamic property to update.
   * @param pKey the key of the key-value pair in the metadata to add or update.
   * @param pValue the value of the key-value pair in the metadata to add or update.
   */
  @Override
  public void setDynamicPropertyMetadataValue(String pPropertyName, String pKey, String pValue) throws RepositoryException {
    // Does nothing when dynamic properties are disabled. No validation runs in that case.
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      return;
    }
    if (pPropertyName == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    if (pKey == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_NULL_KEY", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    // A blank value is rejected here, since it would otherwise be dropped from the metadata
    // without notice.
    if ((pValue == null) || (pValue.trim().equals(""))) {
      throw new RepositoryException(format("ERR_DYN_PROP_NULL_VALUE", new Object[] { getItemDescriptorName(), pPropertyName, pKey }));
    }
    List<RepositoryPropertyDescriptor> dynProps = getDynamicProperties();
    RepositoryPropertyDescriptor prop = null;
    for (int i = 0; i < dynProps.size(); i++) {
      RepositoryPropertyDescriptor dynProp = dynProps.get(i);
      if ((dynProp != null) && (pPropertyName.equalsIgnoreCase(dynProp.getName()))) {
        prop = dynProp;
        break;
      }
    }
    if ((prop != null) && ((prop instanceof DerivedPropertyDescriptor))) {
      GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
      if (propDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      GSARepository propDataRep = propDataDesc.getGSARepository();
      if (propDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pPropertyName, true);
      Map metadata = null;
      if (propDataItem != null) {
        metadata = (Map)propDataItem.getPropertyValue("attribute_value");
      }
      if (metadata == null) {
        metadata = new HashMap();
      }
      metadata.put(pKey, pValue);
      // The merged map is applied to the descriptor only (false), so the required/default check
      // runs and can throw before storage is touched. Storage is written below by adding just this
      // key, which keeps the other stored keys.
      updateDynamicPropertyMetadata(prop.getName(), metadata, false);
      if (propDataItem != null) {
        Map<String, String> storedMetadata = (Map)propDataItem.getPropertyValue("attribute_value");
        storedMetadata.put(pKey, pValue);
        propDataItem.setPropertyValue("attribute_value", storedMetadata);
        propDataRep.updateItem(propDataItem);
      }
    } else {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_PROP", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
  }

  /**
   * This method updates the metadata settings for a dynamic property in this descriptor.
   *
   * @param pPropertyName the name of the dynamic property to update.
   * @param pNewMetadata the updated map of metadata settings for the dynamic property.
   */
  @Override
  public void updateDynamicPropertyMetadata(String pPropertyName, Map<String, String> pNewMetadata) throws RepositoryException {
    updateDynamicPropertyMetadata(pPropertyName, pNewMetadata, true);
  }

  /**
   * Shared by the public update, which persists, and by setDynamicPropertyMetadataValue, which
   * persists on its own.
   */
  protected void updateDynamicPropertyMetadata(String pPropertyName, Map<String, String> pNewMetadata, boolean pUpdateStorage) throws RepositoryException {
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      return;
    }
    if (pPropertyName == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_BAD_NAME", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
    List<RepositoryPropertyDescriptor> dynProps = getDynamicProperties();
    RepositoryPropertyDescriptor prop = null;
    for (int i = 0; i < dynProps.size(); i++) {
      RepositoryPropertyDescriptor dynProp = dynProps.get(i);
      if ((dynProp != null) && (pPropertyName.equalsIgnoreCase(dynProp.getName()))) {
        prop = dynProp;
        break;
      }
    }
    if ((prop != null) && ((prop instanceof DerivedPropertyDescriptor))) {
      GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
      if (propDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      GSARepository propDataRep = propDataDesc.getGSARepository();
      if (propDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
      }
      DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor)prop;
      // Entries with blank or null values are dropped. Because the stored map is then replaced
      // with this result, any key missing here or set blank is removed from storage.
      Map<String, String> metadata = removeNullMetadataValues(pNewMetadata);
      if ((metadata != null) && (metadata.get("required") != null)) {
        Object requiredValue = metadata.get("required");
        Object defaultValue = metadata.get("default");
        // A required flag counts as set when it is the string "true" in any case or Boolean.TRUE.
        // A required property must have a default.
        if (((requiredValue != null) && (((requiredValue instanceof String)) && (((String)requiredValue).equalsIgnoreCase("true")) || (((requiredValue instanceof Boolean)) && (((Boolean)requiredValue).booleanValue())))) && (defaultValue == null))
        {
          throw new RepositoryException(format("ERR_DYN_PROP_NO_DEFAULT_VALUE", new Object[] { getItemDescriptorName(), pPropertyName }));
        }
      }
      MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pPropertyName, true);
      Map oldMetadata = null;
      if (propDataItem != null) {
        oldMetadata = (Map)propDataItem.getPropertyValue("attribute_value");
      }
      setPropertyAttributesFromMap(derivedProp, metadata, oldMetadata);
      // With pUpdateStorage false only the descriptor changes. Storage is also skipped when no
      // stored item exists.
      if ((pUpdateStorage) && (propDataItem != null)) {
        propDataItem.setPropertyValue("attribute_value", metadata);
        propDataRep.updateItem(propDataItem);
      }
    } else {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_PROP", new Object[] { getItemDescriptorName(), pPropertyName }));
    }
  }

  /**
   * Keeps only entries whose key is a String and whose value is a non-blank String. Example:
   * {a="x", b=" ", c=null} gives {a="x"}. A null or empty map is returned as the same instance,
   * not copied.
   */
  protected Map<String, String> removeNullMetadataValues(Map pMetadata) {
    if ((pMetadata != null) && (!pMetadata.isEmpty())) {
      Map newMetadata = new HashMap();
      Iterator entryIter = pMetadata.entrySet().iterator();
      while (entryIter.hasNext()) {
        Map.Entry entry = (Map.Entry)entryIter.next();
        Object value = entry.getValue();
        Object key = entry.getKey();
        if ((value != null) && ((value instanceof String)) && (!"".equals(((String)value).trim())) && (key != null) && ((key instanceof String))) {
          newMetadata.put(key, value);
        }
      }
      return newMetadata;
    }
    return pMetadata;
  }

  /**
   * This method removes a dynamic property from this item descriptor.
   *
   * @param pName the name of the property to remove.
   */
  @Override
  public void removeDynamicProperty(String pName) throws RepositoryException {
    removeDynamicProperty(pName, true);
  }

  /**
   * pRemoveData false removes the definition but keeps the stored values.
   */
  public void removeDynamicProperty(String pName, boolean pRemoveData) throws RepositoryException {
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      return;
    }
    GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
    if (propDataDesc == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }
    GSARepository propDataRep = propDataDesc.getGSARepository();
    if (propDataRep == null) {
      throw new RepositoryException(format("ERR_DYN_PROP_NO_STORAGE", null));
    }
    // The descriptor is looked up before it is removed so that its data can still be deleted
    // afterwards.
    RepositoryPropertyDescriptor dynProp = getPropertyDescriptor(pName);

    MutableRepositoryItem propDataItem = getDynamicPropertyDataItem(propDataDesc, pName, false);
    if (propDataItem != null) {
      // The stored record is flagged as removed, not deleted.
      propDataItem.setPropertyValue("removed", Boolean.TRUE);
      propDataRep.updateItem(propDataItem);
    }
    // The table and the descriptor are removed together under this lock, which the synchronized
    // getters also hold. Readers never see a property in one without the other.
    synchronized (this) {
      removeDynamicPropertyFromTable(pName);
      removePropertyDescriptor(pName);
    }
    removeDynamicPropertyFromSubTypes(pName);
    // Data is deleted last, and only when a descriptor was found and pRemoveData is set.
    if ((dynProp != null) && (pRemoveData)) {
      deleteDynamicPropertyData(dynProp);
    }
  }

  /**
   * This method gets the dynamic properties in this descriptor, if they are enabled
   * for the GSARepository owning this descriptor.
   *
   * @return the dynamic properties in this descriptor.
   */
  @Override
  public synchronized List<RepositoryPropertyDescriptor> getDynamicProperties() {
    // Returns a copy, so callers may change the list freely. The list is empty when the feature is
    // off or no dynamic properties exist.
    if ((mDynamicProperties != null) && (getGSARepository().getDynamicPropertiesEnabled())) {
      return new ArrayList(mDynamicProperties);
    }
    return new ArrayList();
  }

  /**
   * This method gets the non-dynamic properties in this descriptor. If dynamic
   * properties are not enabled for the GSARepository owning this descriptor,
   * all properties are returned.
   *
   * @return the non-dynamic properties in this descriptor.
   */
  @Override
  public synchronized List<RepositoryPropertyDescriptor> getNonDynamicProperties() {
    DynamicPropertyDescriptor[] allPropDescs = getPropertyDescriptors();
    // With dynamic properties disabled, every property is treated as non-dynamic.
    if (!getGSARepository().getDynamicPropertiesEnabled()) {
      List<RepositoryPropertyDescriptor> propList = new ArrayList(allPropDescs.length);
      for (int i = 0; i < allPropDescs.length; i++) {
        propList.add((RepositoryPropertyDescriptor)allPropDescs[i]);
      }
      return propList;
    }
    List<RepositoryPropertyDescriptor> nonDynamicProps = new ArrayList();
    if ((allPropDescs == null) || (allPropDescs.length == 0)){
      return nonDynamicProps;
    }
    for (int i = 0; i < allPropDescs.length; i++) {
      // A property counts as dynamic only when its exact name is a key in the table, whereas the
      // name lookups in this class ignore case.
      if ((mDynamicPropertyTable == null) || (mDynamicPropertyTable.get(allPropDescs[i].getName()) == null))
        nonDynamicProps.add((RepositoryPropertyDescriptor)allPropDescs[i]);
    }
    return nonDynamicProps;
  }

  /**
   * This method creates a new dynamic sub-type of this descriptor.
   *
   * @param pSubTypeName the name of the new sub-type to create.
   * @param pSubTypeValue the value in the discriminator property value, that denotes
   * that an item is of this dynamic sub-type.
   * @param pMetadata the metadata for this sub-type. This map may contain an optional
   * key called typeId where the value is a String representing the id of the sub-type.
   */
  @Override
  public RepositoryItemDescriptor addDynamicSubType(String pSubTypeName, String pSubTypeValue, Map<String, String> pMetadata) throws RepositoryException {
    GSARepository rep = getGSARepository();
    // Unlike the dynamic property methods, which return silently when the feature is off, sub-type
    // methods throw.
    if (!rep.getDynamicTypesEnabled()) {
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", new Object[] { pSubTypeName, getGSARepository().getAbsoluteName() }));
    }
    if ((pSubTypeName != null) && (pSubTypeValue != null)) {
      // The sub-type name must be new in the whole repository, and its discriminator value must be
      // new among the type options.
      if (rep.getItemDescriptor(pSubTypeName) != null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", new Object[] { pSubTypeName }));
      }

      if (typePropertyOptionExists(pSubTypeValue)) {
        throw new RepositoryException(format("ERR_DYN_TYPE_VAL_DUPLICATE", new Object[] { pSubTypeName, pSubTypeValue }));
      }

      String typeId = null;
      // typeId is used only when it is a non-blank String. Otherwise the repository picks the id.
      if ((pMetadata != null) && (pMetadata.get("typeId") != null) && ((pMetadata.get("typeId") instanceof String)) && (!"".equals(pMetadata.get("typeId").trim()))) {
        typeId = pMetadata.get("typeId");
      }
      GSAItemDescriptor typeDataDesc = getGSARepository().getDynamicTypeItemDescriptor();
      if (typeDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if (typeDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }

      // A stored type record must not already exist, either under this name or under the requested
      // id.
      RepositoryItem oldTypeDataItem = getDynamicTypeDataItem(typeDataDesc, pSubTypeName);
      if (oldTypeDataItem != null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", new Object[] { getItemDescriptorName(), pSubTypeName }));
      }
      if (typeId != null) {
        oldTypeDataItem = getDynamicTypeDataItemById(typeDataDesc, typeId);
        if (oldTypeDataItem != null) {
          throw new RepositoryException(format("ERR_DYN_TYPE_DUPLICATE", new Object[] { getItemDescriptorName(), typeId }));
        }

      }

      // When this descriptor has no root, it is the root.
      String rootDescName = null;
      if (getRootDescriptor() == null) {
        rootDescName = getItemDescriptorName();
      } else {
        rootDescName = getRootDescriptor().getItemDescriptorName();
      }
      int subTypeNum = getNextAvailableSubTypeOption();
      Map<String, String> metadata = removeNullMetadataValues(pMetadata);
      if (typeId != null) {
        // A non-null typeId means pMetadata held it, so metadata here is a fresh copy. Removing
        // typeId does not change the caller's map.
        metadata.remove("typeId");
      }
      MutableRepositoryItem typeDataItem = null;
      if (typeId == null) {
        typeDataItem = typeDataRep.createItem(typeDataDesc.getItemDescriptorName());
      } else {
        typeDataItem = typeDataRep.createItem(typeId, typeDataDesc.getItemDescriptorName());
      }
      typeDataItem.setPropertyValue("type_name", pSubTypeName);
      typeDataItem.setPropertyValue("item_descriptor", getItemDescriptorName());
      typeDataItem.setPropertyValue("root_item_descriptor", rootDescName);
      typeDataItem.setPropertyValue("repository", getGSARepository().getRepositoryNameForDynamicTypesAndProperties());

      typeDataItem.setPropertyValue("sub_type_value", pSubTypeValue);
      typeDataItem.setPropertyValue("sub_type_num", Integer.valueOf(subTypeNum));
      typeDataItem.setPropertyValue("removed", Boolean.FALSE);
      typeDataItem.setPropertyValue("attribute_value", metadata);

      // The descriptor is created and registered before the record is added to storage. If
      // registration throws, nothing is stored.
      GSAItemDescriptor newSubTypeDesc = createDynamicItemDescriptor(typeDataItem);
      addDynamicItemDescriptor(newSubTypeDesc, pSubTypeValue, subTypeNum);
      typeDataRep.addItem(typeDataItem);
      return newSubTypeDesc;
    }
    throw new RepositoryException(format("ERR_DYN_TYPE_NULL_NAME_OR_TYPE", new Object[] { pSubTypeName, pSubTypeValue }));
  }

  /**
   * This method updates a metadata value for a dynamic sub-type in this descriptor.
   *
   * @param pSubTypeName the name of the sub-type to update.
   * @param pKey the key of the key-value pair in the metadata to add or update.
   * @param pValue the value that this key's value will be set to in the metadata.
   */
  @Override
  public void setDynamicSubTypeMetadataValue(String pSubTypeName, String pKey, String pValue) throws RepositoryException {
    GSARepository rep = getGSARepository();
    if (!rep.getDynamicTypesEnabled()) {
      throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", new Object[] { pSubTypeName, getGSARepository().getAbsoluteName() }));
    }
    GSAItemDescriptor subType = (GSAItemDescriptor)getItemDescriptor(pSubTypeName);
    List<RepositoryItemDescriptor> dynamicSubTypes = getDynamicSubTypes();
    // Only dynamic sub-types of this descriptor can be updated. Any other name raises
    // ERR_DYN_TYPE_WRONG_UPDATE.
    if ((dynamicSubTypes != null) && (dynamicSubTypes.contains(subType)))
      subType.setDynamicMetadataValue(pKey, pValue);
    else
      throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_UPDATE", new Object[] { pSubTypeName, getItemDescriptorName() }));
  }


    /** {@inheritDoc} 
     * This method is fail-fast, and so if an exception is thrown
     * for an invalid request, then no meta-data values will be
     * updated.
    */
    @SuppressWarnings("cast")
	public void setDynamicMetadataValue(String key, String value) throws RepositoryException {
      // make sure dynamic types are enabled.
      GSARepository rep = getGSARepository();
      // Checked first so nothing is looked up or changed when dynamic types are off.
      if(!rep.getDynamicTypesEnabled()) {
        String[] args = { this.getItemDescriptorName() , getGSARepository().getAbsoluteName() };  
        throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
      }
      
      // key can't be null
      if(key == null) {
        String[] args = { getItemDescriptorName(), getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_NULL_KEY", args));
      }
      
      // can't set to <null>.  Not sure the user wants to unset the value.
      if(value == null || value.trim().equals("")) {
        String[] args = { getItemDescriptorName(), getItemDescriptorName(), key };
        throw new RepositoryException(format("ERR_DYN_TYPE_NULL_VALUE", args));
      }
      
      // Look-up descriptor used to hold on to the dynamic property meta
      GSAItemDescriptor typeDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicTypeItemDescriptor();
      
      // make sure things exist
      if(typeDataDesc == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if(typeDataRep == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      
      // Look-up the dynamic type meta-data item if one exists
      MutableRepositoryItem typeDataItem = getDynamicTypeDataItem(typeDataDesc,
                                                                  getItemDescriptorName());
      
     
      Map metadata = null;
      
      // pull out the meta-data if existant
      if(typeDataItem != null) {
        // May be null when the stored item has no meta-data yet; the next step covers that.
        metadata = (Map)typeDataItem.getPropertyValue("attribute_value");
      }
      
      // may not have been set, so if not, create it, allowing
      // for meta-data to only be set in the live attribute table
      if(metadata == null) {
        // With no stored item, the value only reaches the in-memory descriptor below and is never
        // persisted.
        metadata = new HashMap();
      }
      
      // update the meta-data in our local cache
      metadata.put(key, value);
      
      // do the actual validation updating so we can see if it will fail 
      // validation in our local cache (without persisting), then update stored data
      updateDynamicMetadata(metadata, false);
      
      // Validation above throws before this point on a bad value, so the stored item is only
      // written once the in-memory update has succeeded.
      if(typeDataItem != null) {
        // Request the meta-data to be sure you have the latest.
        Map<String, String> storedMetadata = (Map) typeDataItem.getPropertyValue("attribute_value");
        
        // update the specific value
        storedMetadata.put(key, value);

        // store the updated meta-data
        typeDataItem.setPropertyValue("attribute_value", storedMetadata);

        // do the actual update
        typeDataRep.updateItem(typeDataItem);
      }
    }
    
    
    /**
     * Updates the meta-data of one of the dynamic sub-types of this descriptor.
     * 
     * @param pSubTypeName the name of the dynamic sub-type to update.
     * @param pMetadata the K/V pairs to update with regard to metadata values.
     * @throws RepositoryException if dynamic types are not enabled, or the
     *   named type is not a dynamic sub-type of this descriptor.
     */
    public void updateDynamicSubTypeMetadata(String pSubTypeName, Map<String, String> pMetadata) 
      throws RepositoryException {
      // make sure dynamic types are enabled.
      GSARepository rep = getGSARepository();
      if(!rep.getDynamicTypesEnabled()) {
        String[] args = { pSubTypeName , getGSARepository().getAbsoluteName() };  
        throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
      }
      
      // An unknown name can never match, because the dynamic type list never holds null;
      // addDynamicTypeToTable dereferences its argument before adding it.
      GSAItemDescriptor subType = (GSAItemDescriptor)getItemDescriptor(pSubTypeName);
      List<RepositoryItemDescriptor> dynamicSubTypes = getDynamicSubTypes();
      
      // only dynamic sub-types of this descriptor can be updated here
      if(dynamicSubTypes == null || !dynamicSubTypes.contains(subType)) {
        String[] args = { pSubTypeName, getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_UPDATE", args));
      }
      
      // Persists as well as applying in memory, through the public overload.
      subType.updateDynamicMetadata(pMetadata);
    }
    
    
    /**
     * {@inheritDoc}
     * This method does a fail-fast approach with regard to updates, so as soon as 
     * there is a problem with an update value in the metadata map, a repository
     * exception will be thrown.  Updates will only occur if no
     * exceptions are thrown.  The updates are always checked in memory
     * before they are saved.
     */
    @SuppressWarnings("cast")
	public void updateDynamicMetadata(Map<String, String> metadata) throws RepositoryException {
      // Public entry point that always persists; the protected overload with persist false is for
      // validating only.
      updateDynamicMetadata(metadata, true);
    }

    /**
     * Helper method that does the actual updating of the metadata 
     * with the ability to turn off persistence to support updating
     * the metadata while running validation checks.
     * 
     * @param metadata the K/V pairs to update with regard to metadata values.
     * @param persist whether or not to persist the meta-data updates (save).
     */
    @SuppressWarnings("cast")
	protected void updateDynamicMetadata(Map<String, String> metadata, boolean persist) throws RepositoryException {
      // make sure dynamic types are enabled.
      GSARepository rep = getGSARepository();
      // Repeated here because this overload is also reachable directly by subclasses and package
      // callers.
      if(!rep.getDynamicTypesEnabled()) {
        String[] args = { this.getItemDescriptorName() , getGSARepository().getAbsoluteName() };  
        throw new RepositoryException(format("ERR_DYN_TYPE_NOT_ENABLED", args));
      }
      
      
      // Look-up descriptor used to hold on to the dynamic property meta
      GSAItemDescriptor typeDataDesc = (GSAItemDescriptor)getGSARepository().getDynamicTypeItemDescriptor();
      
      // make sure things exist
      if(typeDataDesc == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if(typeDataRep == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      
      
      // Look-up the dynamic type meta-data item if one exists
      MutableRepositoryItem typeDataItem = getDynamicTypeDataItem(typeDataDesc,
                                                                  getItemDescriptorName());
      
      
      Map oldMetadata = null;
      
      // pull out the meta-data if existant
      if(typeDataItem != null) {
        // The previous meta-data lets setTypeAttributesFromMap reset attributes whose keys are
        // absent from the new map.
        oldMetadata = (Map)typeDataItem.getPropertyValue("attribute_value");
      }

      // get rid of any null values as they are meaningless right now.
      metadata = removeNullMetadataValues(metadata);
      
      // update the in-memory data with the specified meta-data updates
      // this will also do all of the validation that the meta-data values
      // supplied are valid.
      setTypeAttributesFromMap(this, metadata, oldMetadata);

      // Stores the null-stripped map as a whole, replacing the stored map rather than merging into
      // it. Nothing is written if the in-memory step threw, or if no meta-data item exists for
      // this type.
      if(persist && typeDataItem != null) {
        // update with specificed metadata without the null values
        typeDataItem.setPropertyValue("attribute_value", metadata);

        // do the actual update
        typeDataRep.updateItem(typeDataItem);
      }
    }

    
    /**
     * Removes the specified dynamic sub-type of this descriptor, together with
     * its own dynamic sub-types and dynamic properties, and marks its
     * meta-data as removed.  Does nothing if dynamic types are not enabled.
     * 
     * @param pSubTypeName the name of the dynamic sub-type to remove.
     * @throws RepositoryException if the name is null, the type is not a 
     *   dynamic sub-type of this descriptor, or assets of the type exist.
     */
    public void removeDynamicSubType(String pSubTypeName) throws RepositoryException {
      // nothing to do if dynamic types are not enabled
      GSARepository rep = getGSARepository();
      if(!rep.getDynamicTypesEnabled()) {
        // Unlike the other dynamic-type operations, this returns silently instead of throwing when
        // dynamic types are disabled.
        return;
      }
      
      if(pSubTypeName == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NULL_NAME", null));
      }
      
      // Look-up descriptor used to hold on to the dynamic property meta
      GSAItemDescriptor typeDataDesc = rep.getDynamicTypeItemDescriptor();
      
      // make sure things exist
      if(typeDataDesc == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if(typeDataRep == null) throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      
      // Checked for null and for membership separately, but both cases report the same
      // wrong-removal error.
      GSAItemDescriptor typeToRemove = (GSAItemDescriptor)getItemDescriptor(pSubTypeName);
      if(typeToRemove == null) {
        String[] args = { pSubTypeName, getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_REMOVAL", args));
      }
      
      // only dynamic sub-types of this descriptor can be removed here
      List<RepositoryItemDescriptor> dynamicSubTypes = getDynamicSubTypes();
      if(dynamicSubTypes == null || !dynamicSubTypes.contains(typeToRemove)) {
        String[] args = { pSubTypeName, getItemDescriptorName() };
        throw new RepositoryException(format("ERR_DYN_TYPE_WRONG_REMOVAL", args));
      }
      
      // can't remove a type that still has assets
      if(typeToRemove.hasAssets()) {
        String[] args = { pSubTypeName };
        throw new RepositoryException(format("ERR_DYN_TYPE_ASSETS_EXIST", args));
      }
      
      // remove the sub-types of the type first
      List<RepositoryItemDescriptor> subSubTypes = typeToRemove.getDynamicSubTypes();
      // getDynamicSubTypes returns a fresh copy, so removing children inside the loop does not
      // shift these indices. Removal is depth first: the deepest types go before their parents.
      if(subSubTypes != null) {
        for(int i = 0; i < subSubTypes.size(); i++) {
          typeToRemove.removeDynamicSubType(subSubTypes.get(i).getItemDescriptorName());
        }
      }
      
      // then its dynamic properties, keeping their data
      List<RepositoryPropertyDescriptor> subTypeProperties = typeToRemove.getDynamicProperties();
      if(subTypeProperties != null) {
        for(int i = 0; i < subTypeProperties.size(); i++) {
          // Passing false removes the property definition but keeps its stored values.
          typeToRemove.removeDynamicProperty(subTypeProperties.get(i).getName(), false);
        }
      }
      
      // flag the meta-data of the type as removed
      MutableRepositoryItem typeDataItem = getDynamicTypeDataItem(typeDataDesc, pSubTypeName);
      if(typeDataItem != null) {
        // The meta-data row is flagged rather than deleted, so its data stays in storage.
        typeDataItem.setPropertyValue("removed", Boolean.TRUE);
        typeDataRep.updateItem(typeDataItem);
      }
      
      // Detached last, after its children and properties are gone.
      removeDynamicItemDescriptor(typeToRemove);
    }
    
    
    /**
     * Returns a copy of the list of dynamic sub-types of this descriptor.
     * 
     * @return the dynamic sub-types, empty if there are none or dynamic
     *   types are not enabled.
     */
    public List<RepositoryItemDescriptor> getDynamicSubTypes() {
      // Always returns a new list and never null, so callers may modify it. A type registered
      // while dynamic types are enabled is hidden once they are disabled.
      if(mDynamicTypes != null && getGSARepository().getDynamicTypesEnabled()) {
        return new ArrayList<RepositoryItemDescriptor>(mDynamicTypes);
      }
      return new ArrayList<RepositoryItemDescriptor>();
    }
    
    
    /**
     * Returns the item descriptors of the repository that are not dynamic
     * types of this descriptor.  If dynamic types are not enabled, all item
     * descriptors are returned.
     * 
     * @return the list of non-dynamic item descriptors.
     */
    public List<RepositoryItemDescriptor> getNonDynamicSubTypes() {
      // Each name is resolved individually. A name that fails to resolve is logged and skipped, so
      // the result may be shorter than this array.
      String[] allItemDescNames = getItemDescriptorNames();
      
      // without dynamic types every descriptor is non-dynamic
      if(!getGSARepository().getDynamicTypesEnabled()) {
        List<RepositoryItemDescriptor> subTypeList = new ArrayList<RepositoryItemDescriptor>(allItemDescNames.length);
        for(int i = 0; i < allItemDescNames.length; i++) {
          try {
            RepositoryItemDescriptor desc = getItemDescriptor(allItemDescNames[i]);
            if(desc != null) {
              subTypeList.add(desc);
            }
          } catch(RepositoryException exc) {
            if(isLoggingError()) {
              logError(exc);
            }
          }
        }
        return subTypeList;
      }
      
      List<RepositoryItemDescriptor> nonDynamicTypes = new ArrayList<RepositoryItemDescriptor>();
      if(allItemDescNames != null && allItemDescNames.length != 0) {
        for(int i = 0; i < allItemDescNames.length; i++) {
          // skip the ones registered as dynamic types
          if(mDynamicTypeTable == null || mDynamicTypeTable.get(allItemDescNames[i]) == null) {
            try {
              RepositoryItemDescriptor desc = getItemDescriptor(allItemDescNames[i]);
              if(desc != null) {
                nonDynamicTypes.add(desc);
              }
            } catch(RepositoryException exc) {
              if(isLoggingError()) {
                logError(exc);
              }
            }
          }
        }
      }
      return nonDynamicTypes;
    }
    
    /**
     * Adds a repository property to the list of maps containing
     * additional properties to load.  This is used to support
     * "map-backed" properties.
     * @param pMap the repository property which has been created
     * to provide access to an underlying map which contains additional
     * properties for this item descriptor.
     */
    public void addDynamicPropertyBackingMap(RepositoryPropertyDescriptor pMap) {
      // Null arguments and properties whose type is not a Map are ignored without any error.
      if(pMap == null) return;
      Class c = pMap.getPropertyType();
      if(!Map.class.isAssignableFrom(c)) return;
      if(mDynamicPropertyBackingMaps == null) {
        mDynamicPropertyBackingMaps = new ArrayList<RepositoryPropertyDescriptor>();
      } // end if initializing the map list
      
      mDynamicPropertyBackingMaps.add(pMap);
    }
    
    /**
     * Sets the list of map-backed props.
     * 
     * @param pMapList The list of repository map property descriptors
     * which are backed by a table or derived from a stored map.
     */
    public void setDynamicPropertyBackingMaps(List<RepositoryPropertyDescriptor> pMapList) {
      // Keeps the caller's list itself, so later calls to addDynamicPropertyBackingMap also add to
      // that list.
      mDynamicPropertyBackingMaps = pMapList;
    }
    
    /**
     * Returns a list of RepositoryPropertyDescriptors for this type
     * which are backed by a Map in the database and not a table.
     * 
     * @return List holding the RepositoryPropertyDescriptor for maps
     * which back more properties.
     */
    public List<RepositoryPropertyDescriptor> getDynamicPropertyBackingMaps() {
      // Null when nothing was registered; otherwise a copy, so callers cannot change the
      // registered list.
      return (mDynamicPropertyBackingMaps == null) ? null : new ArrayList<RepositoryPropertyDescriptor>(mDynamicPropertyBackingMaps);
    }
    
    /**
     * This method allows the caller to retrieve the Dynamic property table for this item descriptor. 
     * 
     * A copy of the internal table is returned so that callers can't modify the table itself.
     * 
     * @return a copy of the table containing the dynamic property definitions, or null if there is none
     */
    public Map<String, RepositoryPropertyDescriptor> getDynamicPropertyTable() {
      return (mDynamicPropertyTable == null) ? mDynamicPropertyTable : new HashMap<String, RepositoryPropertyDescriptor>(mDynamicPropertyTable);
    }
    
    // Registers a dynamic property and notifies the dynamic type change listeners
    protected synchronized void addDynamicPropertyToTable(RepositoryPropertyDescriptor pPropDesc) {
      if(mDynamicPropertyTable == null) mDynamicPropertyTable = new HashMap<String, RepositoryPropertyDescriptor>();
      if(mDynamicProperties == null) mDynamicProperties = new ArrayList<RepositoryPropertyDescriptor>(5);
      
      mDynamicPropertyTable.put(pPropDesc.getName(), pPropDesc);
      mDynamicProperties.add(pPropDesc);

      // Listeners are notified inside the lock, after both the table and the list are updated.
      getGSARepository().notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.PROPERTY_ADDED, getItemDescriptorName(), pPropDesc.getName()));
    }
    
    // Unregisters a dynamic property and notifies the dynamic type change listeners
    synchronized void removeDynamicPropertyFromTable(String pName) {
      // No event is sent for a name that was never registered.
      if(mDynamicPropertyTable == null) return;
     
      RepositoryPropertyDescriptor propDesc = mDynamicPropertyTable.get(pName);
      if(propDesc != null) {
        mDynamicPropertyTable.remove(pName);
        if(mDynamicProperties != null) {
          // Removes the first equal entry only.
          mDynamicProperties.remove(propDesc);
        }
        
        
        getGSARepository().notifyDynamicTypeChangeListeners(new DynamicTypeEvent(DynamicTypeEvent.DynamicEvent.PROPERTY_REMOVED, getItemDescriptorName(), pName));
      }
    }

    
    
    private Map<String, RepositoryItemDescriptor> mDynamicTypeTable = null;
    private List<RepositoryItemDescriptor> mDynamicTypes = null;
    GSAItemDescriptor mSuperTypeDescriptor;
    
    // Same layout as the dynamic property table, but no listeners are notified here.
    protected synchronized void addDynamicTypeToTable(RepositoryItemDescriptor pTypeDesc) {
      if(mDynamicTypeTable == null) mDynamicTypeTable = new HashMap<String, RepositoryItemDescriptor>();
      if(mDynamicTypes == null) mDynamicTypes = new ArrayList<RepositoryItemDescriptor>(5);
      
      mDynamicTypeTable.put(pTypeDesc.getItemDescriptorName(), pTypeDesc);
      mDynamicTypes.add(pTypeDesc);
    }
    
    synchronized void removeDynamicTypeFromTable(String pName) {
      if(mDynamicTypeTable == null) return;
     
      // Unknown names are ignored.
      RepositoryItemDescriptor typeDesc = mDynamicTypeTable.get(pName);
      if(typeDesc != null) {
        mDynamicTypeTable.remove(pName);
        if(mDynamicTypes != null) {
          mDynamicTypes.remove(typeDesc);
        }
      }
    }
  
    /**
     * This method creates a map backed alias property bound to this
     * item descriptor from the meta-data row of a dynamic property.
     *
     * @param pPropertyDataItem the meta-data row holding data for the dynamic
     * property that needs to be instantiated.
     * @throws RepositoryException if the data type is unknown, enumerated 
     * values are missing, or the alias does not validate.
     */
    DerivedPropertyDescriptor createMapBackedAlias(RepositoryItem pPropertyDataItem) 
      throws RepositoryException {
      // extract the property data from the repository
      String name = (String)pPropertyDataItem.getPropertyValue("property_name");
      String itemDescName = (String)pPropertyDataItem.getPropertyValue("item_descriptor");
      String dataType = (String)pPropertyDataItem.getPropertyValue("data_type");
      Map metadata = (Map)pPropertyDataItem.getPropertyValue("attribute_value");
      Map enumerationValues = (Map)pPropertyDataItem.getPropertyValue("enumeration_value_num");
      List enumerationValuesInOrder = (List)pPropertyDataItem.getPropertyValue("enumeration_order");
      String backingMap = (String)pPropertyDataItem.getPropertyValue("backing_map");
      
      // The derivation method class is named here, and that is what makes the MapBackedAlias cast
      // below valid.
      Derivation derivation = new atg.repository.dp.Derivation();
      derivation.setDerivationMethodClassName("atg.repository.dp.MapBackedAlias");
      
      // The alias reads through the property named by backing_map on this descriptor.
      Expression exp = derivation.createExpression(this, backingMap);
      derivation.addExpression(exp);

      DerivedPropertyDescriptor prop = new DerivedPropertyDescriptor(derivation);
      
      
      MapBackedAlias mapBackedAlias = (MapBackedAlias)prop.getDerivation().getDerivationMethod();
      
      String dynamicPropertySeparator = 
        getGSARepository().getDynamicPropertySeparator();
      // The map key is the repository name, the item descriptor name and the property name, joined
      // by the separator. For example, "R", "sku" and "color" with separator "." give
      // "R.sku.color".
      mapBackedAlias.setMapKeyPropertyAttribute(getGSARepository().getRepositoryNameForDynamicTypesAndProperties() + 
                                                dynamicPropertySeparator +
                                                itemDescName + 
                                                dynamicPropertySeparator +
                                                name);
      
      /* Bind the property to its name and to this descriptor */
      prop.setName(name);
      prop.setItemDescriptor(this);
      
      // mark the property for export
      prop.setValue("export", 
                    Boolean.TRUE);
      
      
      // A return of -1 means the data type name is unknown, and the property is then rejected
      // before any type is set.
      int type = GSAPropertyDescriptor.getDataTypeByName(dataType);
      
      // unknown data type
      if(type == -1) {
        String[] args = { getItemDescriptorName(), name, dataType };
        throw new RepositoryException(format("ERR_DYN_PROP_BAD_TYPE", args));
      }
      
      prop.setTypeName(dataType);
      // The Java class is taken from the same numeric type code.
      prop.setPropertyType(GSAPropertyDescriptor.getDataTypeClass(type));
      
      // set the meta-data on the property.
      setPropertyAttributesFromMap(prop, metadata, null);
      
      
      // if enumerated set the maps, which will do validation .
      if(type == GSAPropertyDescriptor.ENUMERATED) {
        // check to make sure that the enumerated values exists
        if(enumerationValues == null || enumerationValues.isEmpty()) {
          String[] args = { name, getItemDescriptorName() };
          throw new RepositoryException(format("ERR_DYN_PROP_NO_ENUM_VALUES", args));
        }
        mapBackedAlias.setEnumeratedValuesMap(enumerationValues);
        // Copied into a new list, so the order list must be non-null whenever enumerated values
        // exist; otherwise the ArrayList constructor throws NullPointerException.
        List enumOrder = new ArrayList(enumerationValuesInOrder);
        mapBackedAlias.setEnumeratedValuesOrder(enumOrder);
      }
 
      // check the validity of what we got back. 
      mapBackedAlias.validate();
      
      return prop;
    }
    
    /**
     * <p>
     * This is a helper method to set the specific property attributes from a map containing all of the specified data
     * values.
     * </p>
     * <p>
     * This method does not set the name, types, etc. of the descriptor, it only adds meta-data based on the values
     * passed in via the map.
     * </p>
     * 
     * @param pDesc the property who's meta-data needs to be updated based on the data in the map.
     * @param pNewMetadata the meta-data to use to update the property.
     * @param pOldMetadata the meta-data that was previously assigned to the property (for set to null cases), if null,
     *          then it will be assumed that is has not been set before and no null resets will occur.
     */
    @SuppressWarnings("cast")
	void setPropertyAttributesFromMap(DerivedPropertyDescriptor pDesc, 
                                      Map pNewMetadata,
                                      Map pOldMetadata) {
      // A named attribute is reset only when its key was present in the old meta-data. A key that
      // is new and absent changes nothing.
      RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor)pDesc;
      // can't iterate over a null map
      Map metadata = (pNewMetadata == null) ? new HashMap() : pNewMetadata;
      
      // just pretend that it is the same as the old cached meta-data
      // if the old cache is null.
      Map oldMetadata = (pOldMetadata == null) ? new HashMap() : pOldMetadata;
      
      // description 
      Object displayName = metadata.get("displayName");
      // A value that is not a String counts as absent here, so it only triggers a reset when the
      // old map had this key.
      if(displayName != null && displayName instanceof String) {
        prop.setDisplayName((String)displayName);
      } else if(oldMetadata.get("displayName") != null) {
        // trying to reset this, so set it to null
        prop.setDisplayName(null);
      }
      
      Object displayNameResource = metadata.get("displayNameResource");
      if(displayNameResource != null && displayNameResource instanceof String) {
        prop.setDisplayNameResource((String)displayNameResource);
      } else if(oldMetadata.get("displayNameResource") != null) {
        // trying to reset this, so set it to null
        prop.setDisplayNameResource(null);
      }
      
      // short description.
      Object shortDescription = metadata.get("shortDescription");
      if(shortDescription != null && shortDescription instanceof String) {
        prop.setShortDescription((String)shortDescription);
      } else if(oldMetadata.get("shortDescription") != null) {
        // trying to reset this, so set it to null
        prop.setShortDescription(null);
      }
      
      Object shortDescriptionResource = metadata.get("shortDescriptionResource");
      if(shortDescriptionResource != null && shortDescriptionResource instanceof String) {
        prop.setShortDescriptionResource((String)shortDescriptionResource);
      } else if(oldMetadata.get("shortDescriptionResource") != null) {
        // trying to reset this, so set it to null
        prop.setShortDescriptionResource(null);
      }
      
      // expert
      Object expert = metadata.get("expert");
      // Either a String equal to "true" in any letter case, or Boolean.TRUE, turns the flag on.
      // Any other value counts as not set.
      if(expert != null && ((expert instanceof String && ((String)expert).equalsIgnoreCase("true")) || ((expert instanceof Boolean) && ((Boolean)expert).booleanValue()))) {
        prop.setExpert(true);
      } else if(oldMetadata.get("expert") != null) {
        // trying to reset this, so set it to false
        prop.setExpert(false);
      }
      
      // hidden
      Object hidden = metadata.get("hidden");
      if(hidden != null && ((hidden instanceof String && ((String)hidden).equalsIgnoreCase("true")) || ((hidden instanceof Boolean) && ((Boolean)hidden).booleanValue())) ) {
        prop.setHidden(true);
      } else if(oldMetadata.get("hidden") != null) {
        // trying to reset this, so set it to false
        prop.setHidden(false);
      }
      
      // readable set to 'false'.
      Object readable = metadata.get("readable");
      // Only a String "false" in any letter case or Boolean.FALSE counts as an explicit setting.
      if(readable != null && ((readable instanceof String && ((String)readable).equalsIgnoreCase("false")) || ((readable instanceof Boolean) && (!((Boolean)readable).booleanValue()))) ) {
        prop.setReadable(false);
      } else if(oldMetadata.get("readable") != null) {
        prop.setReadable(true);
      }
      
      // writable set to 'false'.
      Object writable = metadata.get("writable");
      if(writable != null && ((writable instanceof String && ((String)writable).equalsIgnoreCase("false")) || ((writable instanceof Boolean) && (!((Boolean)writable).booleanValue()))) ) {
        prop.setWritable(false);
      } else if(oldMetadata.get("writable") != null) {
        prop.setWritable(true);
      }

      // queryable
      Object queryable = metadata.get("queryable");
      if(queryable != null && ((queryable instanceof String && ((String)queryable).equalsIgnoreCase("false")) || ((queryable instanceof Boolean) && (!((Boolean)queryable).booleanValue()))) ) {
        prop.setQueryable(false);
      } else if(oldMetadata.get("queryable") != null) {
        prop.setQueryable(true);
      }
      
      
      
      // required
      Object required = metadata.get("required");
      if(required != null && ((required instanceof String && ((String)required).equalsIgnoreCase("true")) || ((required instanceof Boolean) && ((Boolean)required).booleanValue())) ) {
        prop.setRequired(true);
      } else if(oldMetadata.get("required") != null) {
        // trying to reset this, so set it to false
        prop.setRequired(false);
      }
      
      // default value
      Object defaultValue = metadata.get("default");
      // A value of the property's own type is used as is. A String is parsed, and a failed parse
      // is logged, not thrown. Values of any other type are ignored.
      if(defaultValue != null) {
        // if this default value is "__NULL__" we'll use null
        if("__NULL__".equals(defaultValue)) {
          // set it to null
          prop.setDefaultValue(null);
        } else if(prop.getPropertyType().isAssignableFrom(defaultValue.getClass())) {
          prop.setDefaultValue(defaultValue);
        } else if(defaultValue instanceof String) {
          // if it is a string, try to set it as a string and see
          // if that works for the property in question
          try {
            prop.setDefaultValueString((String)defaultValue);
          } catch(IllegalArgumentException iae) {
            // log the error, otherwise fail silently
            if(isLoggingError()) {
              logError(iae);
            }
          }
        }
      } else if(oldMetadata.get("default") != null) {
        // trying to reset this, so set it to null
        prop.setDefaultValue(null);
      }
      
      // clear the attributes that are no longer in the meta-data, then
      // copy every meta-data entry onto the property.
      Iterator oldMetadataIter = oldMetadata.entrySet().iterator();
      Map.Entry entry;
      Object key;
      // Clearing runs before copying, so a key found in both maps ends up with its new value.
      while(oldMetadataIter.hasNext()) {
        entry = (Map.Entry)oldMetadataIter.next();
        key = entry.getKey();
        if(key != null && key instanceof String) {
          if(metadata.get(key) == null) {
            // if it is empty null it
            prop.setValue( (String)key, null);
          }
        }
      }
      
      Iterator metadataIter = metadata.entrySet().iterator();
      // Every String-keyed entry is also stored as a raw attribute, including the keys handled
      // above, such as "default".
      while(metadataIter.hasNext()) {
        entry = (Map.Entry)metadataIter.next();
        if(entry.getKey() instanceof String) {
          prop.setValue( (String)entry.getKey(), entry.getValue());
        }
      }

    }
    
    /**
     * This method is used to load the dynamic properties for this 
     * item descriptor.
     * 
     * @throws RepositoryException if there is a problem creating the 
     *   dynamic properties for this descriptor.
     */
    public void loadDynamicProperties() 
      throws RepositoryException {
      // Delegates with false; the meaning of that flag is defined by the overload.
      loadDynamicProperties(false);
    }


    /**
     *  Load all dynamic properties defined for this item descriptor, either from
     *  the repository's preloaded cache or from the dynamic property storage.
     */
    void loadDynamicProperties ( boolean pUsePreloaded ) throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug( "loadDynamicProperties() called on item descriptor "
                + getItemDescriptorName() + " with pUsePreloaded=" + pUsePreloaded );
        }

        //  If dynamic properties are not enabled, return without loading anything
        if ( !getGSARepository().getDynamicPropertiesEnabled() ) {
            // When the feature is disabled, properties loaded earlier stay in place.
            return;
        }

        //  Get all dynamic property definition items for this item descriptor
        RepositoryItem[] propDataItems = null;

        // if the master repository is using the preloading scheme, load the dynamic property item arrays
    	// from their cache
       	if ( pUsePreloaded 
       	 && getGSARepository().dynamicPropertiesPreloaded() ) 
       	{
       	// Lookup the preloaded items
           List<RepositoryItem> items = getGSARepository().getPreloadedDynamicPropertyItemsForDescriptor(getItemDescriptorName());

           // convert the list to an array
           if (items != null) 
           {
               // A null list from the preload cache means nothing is loaded. It does not fall back
               // to storage.
               propDataItems = items.toArray(new RepositoryItem[items.size()]);
           }
         
       	} 
       	else  
       	// otherwise, either this descriptor does not support preloading or dynamic property
       	// preloading is not enabled on the master repository - so go back to the database to 
       	// load the information
       	{
       		//  Get dynamic property definition item descriptor once
      		GSAItemDescriptor propDataDesc = getGSARepository().getDynamicPropertyItemDescriptor();
      		// Without storage for dynamic property definitions, loading is an error rather than a
      		// silent no-op.
      		if ( propDataDesc == null ) {
      			throw new RepositoryException( format( "ERR_DYN_PROP_NO_STORAGE", null ) );
      		}
      		
        	//  Get dynamic property definition repository once
        	GSARepository propDataRep = propDataDesc.getGSARepository();
        	if ( propDataRep == null ) {
        		throw new RepositoryException( format( "ERR_DYN_PROP_NO_STORAGE", null ) );
        	}    
        	
       	  propDataItems = getAllDynamicPropertyDataItems(propDataDesc);
       	}

       	// if there are no items in the array, there is nothing to be loaded - just return silently
        if (propDataItems == null || propDataItems.length == 0 ) { return; } 

        List<String> newCols = new ArrayList<String>( propDataItems.length );

        //  Build new dynamic properties and add to item descriptor
        for ( int i = 0; i < propDataItems.length; ++i ) {
            // An exception stops the loop. Properties applied before it stay applied.
            loadDynamicProperty( propDataItems[i] );
        }

        if ( isLoggingDebug() ) {
            logDebug( "loadDynamicProperties() finished on item descriptor "
                + getItemDescriptorName() );
        }
    }


    /**
     * Add a previously loaded dynamic property item to this item descriptor.
     **/
    public void loadDynamicProperty( RepositoryItem pPropertyItem ) throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug ( "Loading dynamic property : " + pPropertyItem.getItemDisplayName() );
        }

        // This is checked again because the method is public and can be called directly, outside
        // loadDynamicProperties.
        if ( !getGSARepository().getDynamicPropertiesEnabled() ) {
            return;
        }

        DerivedPropertyDescriptor propDesc = createMapBackedAlias (pPropertyItem);        
        applyDynamicProperty( propDesc );
    }

 
    /**
     * Apply a new dynamic property descriptor to this item descriptor and
     * all of its descendant types.
     **/
    protected void applyDynamicProperty( DerivedPropertyDescriptor pDynamicProp )
            throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug( "Applying dynamic property : " + pDynamicProp );
        }

        //  First add property to this item
        synchronized (this)
        {
            addPropertyDescriptor( pDynamicProp );
            addDynamicPropertyToTable( pDynamicProp );
        }
        //  Add property to children
        addDynamicPropertyToSubTypes( pDynamicProp );
    }

    /**
     *  Remove all dynamic properties from this item descriptor.
     */
    public synchronized void haltDynamicProperties() {
        if ( isLoggingDebug() ) {
            logDebug( "haltDynamicProperties() called on item descriptor "
                + getItemDescriptorName() );
        }

        //  Get all dynamic properties for this item descriptor
        if( mDynamicProperties == null ) { return; }
        
        // The loop works on a snapshot, so changes to mDynamicProperties during removal do not
        // affect it. Only this descriptor is cleared; subtypes are not.
        List<RepositoryPropertyDescriptor> dynamicProps = new ArrayList<RepositoryPropertyDescriptor>(mDynamicProperties);

        //  Stop if no dynamic properties
        if ( dynamicProps == null | dynamicProps.size() == 0 ) {
            return;
        }

        //  Remove dynamic properties from this item
        for ( int i = 0; i < dynamicProps.size(); ++i ) {
            if ( isLoggingDebug() ) {
                logDebug( "Removing dynamic property " + dynamicProps.get(i).getName() );
            }

            removeDynamicPropertyFromTable( dynamicProps.get(i).getName() );

            // The table entry is already gone at this point. A failure to remove the descriptor is
            // logged, and the remaining properties are still processed.
            try {
                removePropertyDescriptor( dynamicProps.get(i).getName() );
            }
            catch ( RepositoryException exc ) {
                if ( isLoggingError() ) {
                    logError( exc );
                }
            }
        }

        if ( isLoggingDebug() ) {
            logDebug( "haltDynamicProperties() finished on item descriptor "
                + getItemDescriptorName() );
        }
    }

    //----------------------------------------
    // Dynamic Item descriptors and types
    //----------------------------------------


    /**
     * Create a new dynamic item descriptor based on the passed
     * type item.
     * @return GSAItemDescriptor the new dynamic item descriptor, or null if a descriptor
     * with that name already exists.
     **/
    protected GSAItemDescriptor createDynamicItemDescriptor(
        RepositoryItem pSubTypePropertyItem ) throws RepositoryException {
        if ( isLoggingDebug() ) {
            logDebug( "createDynamicItemDescriptor() called on item descriptor "
                + getItemDescriptorName() + " with pSubTypePropertyItem=" + pSubTypePropertyItem );
        }

        GSARepository rep = getGSARepository(); 

        // if the descriptor has already been loaded, then there is nothing that needs to be done
        String name = (String) pSubTypePropertyItem.getPropertyValue("type_name");     
        // A null return means a descriptor with this name already exists. Callers must handle
        // null.
        if(getItemDescriptor( name ) != null) { 
          logWarning("Already loaded this guy : " + name);
    	  return null; 
        }

        // The metadata may be null; setTypeAttributesFromMap treats null as an empty map.
        Map metadata = (Map) pSubTypePropertyItem.getPropertyValue("attribute_value");          	  

        GSAItemDescriptor descriptor = new GSAItemDescriptor( rep );
        GSAView view = new GSAView();
        view.setRepository( rep );

        descriptor.setId( rep.generateItemDescriptorId() );

        descriptor.setItemDescriptorName( name );
        view.setViewName( descriptor.getItemDescriptorName() );
        view.setItemDescriptor( descriptor );

        descriptor.setRepositoryView( view );

        // No old map is passed, so only the attributes present are set and nothing is reset.
        setTypeAttributesFromMap(descriptor, metadata, null);

        //  Set dynamic property backing maps in new item
        descriptor.setDynamicPropertyBackingMaps( getDynamicPropertyBackingMaps() );

        if ( isLoggingDebug() ) {
            logDebug( "Dynamic Item Descriptor successfully created"
            		+ descriptor );
        }

        return descriptor;
    }

    /**
     * Add a GSAItemDescriptor to this descriptor as a dynamic type.
     * @param pDescriptor item descriptor
     * @param pSubTypeValue subtype value
     * @param pSubTypeOption sub type option
     * @throws RepositoryException if an error occurs
     */
    public synchronized void addDynamicItemDescriptor( GSAItemDescriptor pDescriptor, String pSubTypeValue, 
                                          int pSubTypeOption ) throws RepositoryException  {
        GSARepository rep = getGSARepository();
        addDynamicItemDescriptor(rep, pDescriptor, pSubTypeValue, pSubTypeOption);
    }

    /**
     * Add a GSAItemDescriptor to this descriptor as a dynamic type.
     * @param pRepository the GSARepository to register this new ItemDescriptor with
     * @param pDescriptor item descriptor
     * @param pSubTypeValue subtype value
     * @param pSubTypeOption sub type option
     * @throws RepositoryException if an error occurs
     */
    public synchronized void addDynamicItemDescriptor( GSARepository pRepository, GSAItemDescriptor pDescriptor, String pSubTypeValue, 
                                          int pSubTypeOption ) throws RepositoryException  {
        pDescriptor.getItemDescriptorName();

        //  Register new item descriptor as child type of this type
        GSAItemDescriptor typeToAdd = pDescriptor;
        String subTypeValue = pSubTypeValue;

        // The supertype is set first because addDynamicTypePropertyOption resolves the subtype
        // property and walks the parent chain starting from the new descriptor.
        typeToAdd.setSuperTypeDescriptor( this );

        typeToAdd.addDynamicTypePropertyOption( subTypeValue, pSubTypeOption );

        // Convert the subtype value with the subtype property's editor
        PropertyEditor p = getSubTypeProperty().createPropertyEditor();
        // The text is converted by the subtype property's own editor. The key used in the type
        // tables below is the editor's result, not the raw string.
        p.setAsText( subTypeValue );
        Object subTypeValueConverted = p.getValue();

        typeToAdd.setSubTypeValue( subTypeValueConverted );

        // The new type is entered under the converted value both at the root descriptor and at
        // this descriptor.
        if ( getRootDescriptor() != null ) {
                getRootDescriptor().addTypeDescriptorEntry(subTypeValueConverted, typeToAdd);
        }

        addTypeDescriptorEntry(subTypeValueConverted, typeToAdd);

        //  Register with repository
        pRepository.addItemDescriptor( typeToAdd );
        pRepository.addView( typeToAdd.getRepositoryView() );
        pRepository.addDynamicItemDescriptor( typeToAdd );

        addDynamicTypeToTable( typeToAdd );

        // This resets the type query of the new descriptor and of every descriptor up its parent
        // chain.
        typeToAdd.resetTypeQueries();
    }


    /**
     * Remove GSAItemDescriptor from this descriptor as a dynamic type.
     * @param pDescriptor the dynamic type to remove
     * @throws RepositoryException if an error occurs
     */
    public synchronized void removeDynamicItemDescriptor( GSAItemDescriptor pDescriptor ) throws RepositoryException  {
        if ( isLoggingDebug() ) {
            logDebug( "removeDynamicItemDescriptor() called on item descriptor "
                + getItemDescriptorName() + " with pDescriptor="
                + pDescriptor.getItemDescriptorName() );
        }

        //		  Retrieve type being removed
        GSARepository rep = getGSARepository();
        GSAItemDescriptor typeToRemove = pDescriptor;

		  //  Remove dynamic type from repository
		  rep.removeView( typeToRemove.getRepositoryView());
		  rep.removeItemDescriptor( typeToRemove);
		  rep.removeDynamicItemDescriptor( typeToRemove);

        removeDynamicTypeFromTable( typeToRemove.getItemDescriptorName() );
        
        removeTypeDescriptorEntry ( typeToRemove.getSubTypeValue() );

        if ( getRootDescriptor() != null ) 
                getRootDescriptor().removeTypeDescriptorEntry(typeToRemove.getSubTypeValue());

        // The subtype value is read by the calls around this one, so those lookups do not depend
        // on the link to the supertype.
        typeToRemove.removeFromSupertype();

        // This uses the string form of the stored subtype value, so that value must not be null.
        // The removal runs from this descriptor up through its ancestors.
        removeDynamicTypePropertyOption( typeToRemove.getSubTypeValue().toString() );

        // Type queries are reset for this descriptor and its parents so they no longer include the
        // removed type.
        resetTypeQueries();
    }


    /**
     *  Apply the type attributes in the new metadata map to the given item descriptor.
     *
     *  The keys displayName, displayNameResource, shortDescription,
     *  shortDescriptionResource, expert and hidden are set on the bean descriptor,
     *  and writable is set on the item descriptor. Such an attribute that is present
     *  only in the old metadata map is reset.
     *
     *  Keys of the old metadata map that are missing from the new one get a null
     *  value, and every String key of the new map is set as a value of the
     *  item descriptor with setValue(String,Object).
     */
    protected void setTypeAttributesFromMap( GSAItemDescriptor pDesc,
                                             Map pNewMetadata,
                                             Map pOldMetadata ) {

        // If new Map object is null, reset all old values
        Map metadata = (pNewMetadata == null) ? new HashMap() : pNewMetadata;

        // Keep a handy reference to all the old values for reset purposes
        Map oldMetadata = (pOldMetadata == null) ? new HashMap() : pOldMetadata;

        GSAItemDescriptor itemDesc = pDesc;
        SerializableFeatureDescriptor beanDesc = itemDesc.getBeanDescriptor();

        // first, use the setter methods
        // Handle display name
        Object displayName = metadata.get("displayName");
        // A non-String value counts as absent. The setting is cleared only if the old map had the
        // key.
        if (displayName != null && (displayName instanceof String)) {
            beanDesc.setDisplayName((String)displayName);
        } else if (oldMetadata.get("displayName") != null) {
            beanDesc.setDisplayName(null);
        }

        // Handle display name resource
        Object displayNameResource = metadata.get("displayNameResource");
        if (displayNameResource != null && (displayNameResource instanceof String)) {
            beanDesc.setDisplayNameResource((String)displayNameResource);
        } else if (oldMetadata.get("displayNameResource") != null) {
            beanDesc.setDisplayNameResource(null);
        }

        // Handle short description
        Object shortDescription = metadata.get("shortDescription");
        if (shortDescription != null && (shortDescription instanceof String)) {
            beanDesc.setShortDescription((String)shortDescription);
        } else if (oldMetadata.get("shortDescription") != null) {
            beanDesc.setShortDescription(null);
        }

        // Handle short description resource
        Object shortDescriptionResource = metadata.get("shortDescriptionResource");
        if (shortDescriptionResource != null && (shortDescriptionResource instanceof String)) {
            beanDesc.setShortDescriptionResource((String)shortDescriptionResource);
        } else if (oldMetadata.get("shortDescriptionResource") != null) {
            beanDesc.setShortDescriptionResource(null);
        }

        // Handle expert
        Object expert = metadata.get("expert");
        // Only "true" in any case, or Boolean.TRUE, turns expert on. A value such as "yes" is
        // treated like a missing key.
        if (expert != null && ((expert instanceof String && ((String)expert).equalsIgnoreCase("true")) ||
                               (expert instanceof Boolean && ((Boolean)expert).booleanValue()) )) {
            beanDesc.setExpert(true);
        } else if (oldMetadata.get("expert") != null) {
            beanDesc.setExpert(false);
        }

        // Handle hidden
        Object hidden = metadata.get("hidden");
        if (hidden != null && ((hidden instanceof String && ((String)hidden).equalsIgnoreCase("true")) ||
                               (hidden instanceof Boolean && ((Boolean)hidden).booleanValue()) )) {
            beanDesc.setHidden(true);
        } else if (oldMetadata.get("hidden") != null) {
            beanDesc.setHidden(false);
        }

        // Handle writable
        Object writable = metadata.get("writable");
        // This test is inverted: only an explicit "false" or Boolean.FALSE makes the descriptor
        // read-only. Any other value restores writable only if the old map had the key.
        if (writable != null && ((writable instanceof String && ((String)writable).equalsIgnoreCase("false")) ||
                                 (writable instanceof Boolean && ((Boolean)writable).booleanValue() == false) )) {
            itemDesc.setWritable(false);
        } else if (oldMetadata.get("writable") != null) {
            itemDesc.setWritable(true);
        }

        // Alright, all the set* methods handled, now catch the leftovers
        // Check for any values that have been reverted to null value
        Iterator oldMetadataIter = oldMetadata.entrySet().iterator();
        Map.Entry entry;
        Object key;
        // A key that is missing from the new map, or mapped to null there, is set to null on the
        // descriptor.
        while (oldMetadataIter.hasNext()) {
            entry = (Map.Entry)oldMetadataIter.next();
            key = entry.getKey();
            if (key != null &&
                (key instanceof String) &&
                metadata.get(key) == null) {
                itemDesc.setValue((String)key,null);
            }
        }

        // Put all String-keyed values into the descriptor
        Iterator metadataIter = metadata.entrySet().iterator();
        // This pass runs after the nulling pass, so a key present in both maps keeps its new
        // value. The six keys handled above are also stored here with their raw values.
        while (metadataIter.hasNext()) {
            entry = (Map.Entry)metadataIter.next();
            if (entry.getKey() instanceof String) {
                itemDesc.setValue((String)entry.getKey(),entry.getValue());
            }
        }
    }

    /**
     * The reset walks from this descriptor up through every parent, so a type query that covers
     * this type is rebuilt.
     */
    public void resetTypeQueries() {
        GSAView view = getGSARepositoryView();
        view.resetTypeQuery();
        GSAItemDescriptor parentDesc = getParentDescriptor();
        if ( parentDesc != null ) {
                parentDesc.resetTypeQueries();
        }
    }

    protected void addDynamicPropertyToSubTypes( RepositoryPropertyDescriptor pDynamicProp )
            throws RepositoryException {
        if ( pDynamicProp == null ) { return; }

        //  Add the dynamic property to each subtype and its descendants
        String[] subTypeNames = getItemDescriptorNames();
        for ( int i = 0; i < subTypeNames.length; ++i ) {
            GSAItemDescriptor subType = (GSAItemDescriptor) getItemDescriptor(
                subTypeNames[i] );
            if ( subType != null ) {
                subType.addDynamicPropertyViaParent( pDynamicProp );
                // Recursion follows the descriptors returned at each level. Null lookups are
                // skipped.
                subType.addDynamicPropertyToSubTypes( pDynamicProp );
            }
         }
    }


    void addDynamicPropertyViaParent( RepositoryPropertyDescriptor pDynamicProp )
            throws RepositoryException {
        RepositoryPropertyDescriptor dynProp = null;

        try {
            // Each subtype gets its own clone, so setting its item descriptor and inherited flag
            // leaves the parent's descriptor untouched.
            dynProp = (RepositoryPropertyDescriptor) pDynamicProp.clone();
        }
        catch ( CloneNotSupportedException exc ) {
            if ( isLoggingError() ) {
                logError( exc );
            }
            // A clone failure is only logged. The subtype is skipped, but the caller still
            // recurses into that subtype's own subtypes.
            return;
        }

            if (dynProp instanceof GSAPropertyDescriptor) {
                ((GSAPropertyDescriptor) dynProp).setItemDescriptor( this );
                ((GSAPropertyDescriptor) dynProp).setInherited( true );
            }

            synchronized(this) {
                addPropertyDescriptor( dynProp );
                addDynamicPropertyToTable( dynProp );
            }
    }


    void removeDynamicPropertyFromSubTypes( String pDynamicPropName )
            throws RepositoryException {
        if ( pDynamicPropName == null ) { return; }

        //  Remove the dynamic property from each subtype and its descendants
        String[] subTypeNames = getItemDescriptorNames();
        for ( int i = 0; i < subTypeNames.length; ++i ) {
            GSAItemDescriptor subType = (GSAItemDescriptor) getItemDescriptor(
                subTypeNames[i] );
            if ( subType != null ) {
                subType.removeDynamicPropertyViaParent( pDynamicPropName );
                subType.removeDynamicPropertyFromSubTypes( pDynamicPropName );
            }
        }
    }


    void removeDynamicPropertyViaParent( String pDynamicPropName )
            throws RepositoryException {
        synchronized(this) {
            removeDynamicPropertyFromTable( pDynamicPropName );
            removePropertyDescriptor( pDynamicPropName );
        }
    }


    public void addDynamicTypePropertyOption( String pSubTypeValue, int pOptionNum )
            throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();        
        if ( superTypeProp != null && superTypeProp instanceof EnumPropertyDescriptor ) {
            EnumPropertyDescriptor enumSuperTypeProp = (EnumPropertyDescriptor) superTypeProp;
            EnumPropertyDescriptor.EnumeratedOption[] options =
            		enumSuperTypeProp.getEnumeratedOptions();

            // If option already exists, return
            for ( int i = 0; i < options.length; ++i ) {
            	String optionVal = options[i].getValue();
            	
            	// An option with the same value ends the call before any ancestor is touched, so
            	// adding the same subtype value twice is harmless. pSubTypeValue must not be null.
            	if ( pSubTypeValue.equals( optionVal ) ) { return; }
            }

            // Option doesn't already exists, so add to this type and all ancestor types
            for ( GSAItemDescriptor desc = this; desc != null; desc = desc.getParentDescriptor() ) {
                // Every descriptor up the parent chain must carry an enum property with the
                // subtype property's name. A failure part way through leaves the option already
                // added to the descriptors below the failing one.
                RepositoryPropertyDescriptor typeProp = desc.getPropertyDescriptor( superTypeProp.getName() );

                if ( typeProp == null || !( typeProp instanceof EnumPropertyDescriptor ) ) {
                    String[] args = { getItemDescriptorName() };
                    throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
                }

                EnumPropertyDescriptor enumTypeProp = (EnumPropertyDescriptor) typeProp;
                enumTypeProp.addEnumeratedOption( pSubTypeValue, pOptionNum, null );
            }
        }
        else {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }
    }

 
    public int getNextAvailableSubTypeOption() throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();
        if ( superTypeProp != null && superTypeProp instanceof EnumPropertyDescriptor ) {

        	// Whether the type can be subtyped is checked only after its type property is
        	// confirmed to be an enum.
        	if ( !canDynamicallySubtype() ) {
                String[] args = { getItemDescriptorName() };
                throw new RepositoryException(
                    format( "ERR_DYN_TYPE_NOT_DYNAMICALLY_SUBTYPEABLE", args ) );
            }
        	
            EnumPropertyDescriptor enumSuperTypeProp = (EnumPropertyDescriptor) superTypeProp;
            EnumPropertyDescriptor.EnumeratedOption[] options =
            		enumSuperTypeProp.getEnumeratedOptions();

            // The search starts at 1100, so the first dynamic subtype gets at least 1101. Codes at
            // or below 1100 never affect the result. For example, options coded 1, 2 and 3 with no
            // stored type items give 1101, and a stored sub_type_num of 1105 gives 1106.
            int highestOptionNum = 1100;

            // find the highest option code already in use
            for ( int i = 0; i < options.length; ++i ) {
            	int optionNum = options[i].getCode();
            	
            	if (optionNum > highestOptionNum) {
            		highestOptionNum = optionNum;
            	}
            }
            
            // Get all type data items that currently exist in the db
            GSAItemDescriptor typeDataDesc = getGSARepository().getDynamicTypeItemDescriptor();

        	if ( typeDataDesc == null )
        		throw new RepositoryException( format( "ERR_DYN_TYPE_NO_STORAGE", null ) );

        	// The stored type items are read through the wrapped descriptor, not the versioned
        	// wrapper.
        	if ( typeDataDesc instanceof VersionItemDescriptor )
        		typeDataDesc = ((VersionItemDescriptor)typeDataDesc).getWrappedDescriptor();

            // Stored type items are scanned as well as the loaded enum options, so a code that is
            // already saved is not handed out again even if its option has not been loaded here
            // yet.
            RepositoryItem[] typeItems = getAllDynamicTypeDataItemsByRoot( typeDataDesc );

            if ( typeItems != null ) {
            	for ( int i = 0; i < typeItems.length; ++i ) {
            		Integer optionNum = (Integer)typeItems[i].getPropertyValue( "sub_type_num" );
            		
            		// A null, zero or negative sub_type_num is ignored. The cast above expects an
            		// Integer value.
            		if ( optionNum != null && optionNum.intValue() > 0 ) {
            			if ( optionNum.intValue() > highestOptionNum ) { 
            				highestOptionNum = optionNum;
            			}
            		}
            	}
            }
            int newOptionNum = highestOptionNum + 1;
            return newOptionNum;
        }
        else {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }
    }


    void removeDynamicTypePropertyOption( String pSubTypeValue ) throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();
        // Only null is rejected here. The first pass of the loop below also requires an enum
        // property on this descriptor itself.
        if ( superTypeProp == null ) {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }
        
        // Remove the option from this type and all ancestor types
        for ( GSAItemDescriptor desc = this; desc != null; desc = desc.getParentDescriptor() ) {
            RepositoryPropertyDescriptor typeProp = desc.getPropertyDescriptor( superTypeProp.getName() );

            if ( typeProp == null || !( typeProp instanceof EnumPropertyDescriptor ) ) {
                String[] args = { getItemDescriptorName() };
                throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
            }

            EnumPropertyDescriptor enumTypeProp = (EnumPropertyDescriptor) typeProp;

            EnumPropertyDescriptor.EnumeratedOption[] options =
                                enumTypeProp.getEnumeratedOptions();
            EnumPropertyDescriptor.EnumeratedOption option = null;
            Object subTypeValue = pSubTypeValue;

            // When the enum uses its codes as values, the settable values are compared as
            // Integers, so "1101" is parsed to 1101. If parsing fails, the raw string is compared
            // instead. A descriptor whose options do not match is left unchanged without an error.
            if(enumTypeProp.getUseCodeForValue()) {
                try {
                    subTypeValue = Integer.parseInt(pSubTypeValue);
                } catch (NumberFormatException nfe) {
                    // just use the value as passed in
                    if(isLoggingWarning()) 
                    	logWarning("Unable to parse subtype value as integer code - " + pSubTypeValue);
                }
            }

            for ( int i = 0; i < options.length; ++i ) {
                if ( subTypeValue.equals( options[i].getSettableValue() ) ) {
                    option = options[i];
                    break;
                }
            }

            if ( option != null ) {
                enumTypeProp.removeEnumeratedOption( option );
            }
        }
    }


    protected boolean typePropertyOptionExists( String pSubTypeValue ) throws RepositoryException {
        RepositoryPropertyDescriptor superTypeProp = getSubTypeProperty();
        if ( superTypeProp == null ) {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }

        RepositoryPropertyDescriptor typeProp = 
            getPropertyDescriptor( superTypeProp.getName() );

        if ( typeProp == null || !( typeProp instanceof EnumPropertyDescriptor ) ) {
            String[] args = { getItemDescriptorName() };
            throw new RepositoryException( format( "ERR_DYN_TYPE_NO_TYPE_PROP", args ) );
        }

        EnumPropertyDescriptor enumTypeProp = (EnumPropertyDescriptor) typeProp;
        EnumPropertyDescriptor.EnumeratedOption[] options =
            					enumTypeProp.getEnumeratedOptions();

        for ( int i = 0; i < options.length; ++i ) {
            // This matches on the option's value string, not its code. The removal path may match
            // on a parsed code instead.
            if ( pSubTypeValue.equals( options[i].getValue() ) ) {
                // Subtype is an existing option
                return true;
            }
        }

        return false;
    }


    /**
     * Load all dynamic item descriptors as subtypes to this one.
     * @throws RepositoryException if an error occurs
     */
    public void loadDynamicTypes() throws RepositoryException {
    	// This loads without using the preloaded cache.
    	loadDynamicTypes(false);
    }
    /**
     * Load all dynamic item descriptors as subtypes to this one, and rebind
     * cached items to the loaded dynamic subtypes.
     * @throws RepositoryException if an error occurs
     */
    public void loadDynamicTypes(boolean pUsePreloaded) throws RepositoryException {
        loadDynamicTypesInternal( pUsePreloaded );

        // If there were previously loaded items and the internal caches were flushed,
        // then certain items that have a dynamic item descriptor type may no longer point
        // to the correct object. This section looks through the cache and any item that
        // points to a dynamic item descriptor whose name matches (but different object)
        // will be rebound to the new one
        List<GSAItemDescriptor> dynamicSubTypes = new ArrayList<GSAItemDescriptor>();

        // now, loop through each sub type, and if it's a dynamic type then populate the array list
        GSAItemDescriptor[] allSubTypes = getSubTypeDescriptors();        
        // Only dynamic subtypes are collected. Items of static types keep their descriptors.
        for(GSAItemDescriptor nextSubtype : allSubTypes) {
           if(nextSubtype.isDynamicSubType()) {
                dynamicSubTypes.add(nextSubtype);
           }
        }
        
        // if there were dynamic subtypes loaded, run through the cache and perform the
        // different descriptor bindings
        if(!dynamicSubTypes.isEmpty()) {
          // grab all the items in the cache and just mush the changes over
          ItemCache cache = getItemCache();
		      // The cache is locked so items cannot change while descriptors are swapped.
		      synchronized (cache) {
					  Map<String, GSAItem> itemMap = cache.getAllItems();
				    Collection<GSAItem> allItems = itemMap.values();

			      // loop through each item available
			      for ( GSAItem nextItem : allItems ) {
					    for(GSAItemDescriptor dynamicSubtype : dynamicSubTypes) {
						    // if the name of the sub type matches the name of the item's data descriptor, override the descriptor
								// with the one that was found
							  if(nextItem.getItemDescriptor().getItemDescriptorName().equals(dynamicSubtype.getItemDescriptorName())) {
								    nextItem.setItemDescriptor(dynamicSubtype);
							  }
					    }
				    }
				 }
      }
    }

    private void loadDynamicTypesInternal() throws RepositoryException {
        loadDynamicTypesInternal( false );
    }

  /** 
   * Creates and initializes GSAItemDescriptors for dynamic subtypes
   * that already exist, recursing into their own subtypes.
   * @param pUsePreloaded If true, attempts to use the preloaded dynamic types 
   * of the repository instead of querying the repository.
   */
  private void loadDynamicTypesInternal (boolean pUsePreloaded) throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("loadDynamicTypesInternal() called on item descriptor " + getItemDescriptorName() +
      " with pUsePreloaded=" + pUsePreloaded);
    }
  
    // When dynamic types are disabled, nothing is loaded and no storage check is made.
    if (! getGSARepository().getDynamicTypesEnabled()) {
      return;
    }
    
    // Null here or an empty array both mean no subtypes, and both end the load at the check below.
    RepositoryItem[] typeDataItems = null;
    
    // only pull cached subtypes if
    // the caller asks for them AND
    // there are some cached
    if (pUsePreloaded && getGSARepository().dynamicTypesPreloaded()) {
      // The preloaded path does not check for dynamic type storage. A null list from it simply
      // means this descriptor has no subtypes.
      List<RepositoryItem> items = getGSARepository().getPreloadedDynamicTypeItemsForDescriptor(getItemDescriptorName());

      if (items != null) {
        typeDataItems = (items.toArray(new RepositoryItem[items.size()]));
      }
    } else {
      // fail if no dynamic type storage is available for this item's repository
      GSAItemDescriptor typeDataDesc = getGSARepository()
        .getDynamicTypeItemDescriptor();
      // Only the query path needs the storage descriptor and its repository. A missing one is an
      // error here rather than an empty result.
      if (typeDataDesc == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }

      GSARepository typeDataRep = typeDataDesc.getGSARepository();
      if (typeDataRep == null) {
        throw new RepositoryException(format("ERR_DYN_TYPE_NO_STORAGE", null));
      }

      // get all of the dynamic subtypes for this item descriptor
      typeDataItems = getAllDynamicTypeDataItems(typeDataDesc);
    }
    
    if (typeDataItems == null || typeDataItems.length == 0) {
      if (isLoggingDebug()) {
        logDebug("No dynamic subtypes found for item descriptor " + getItemDescriptorName());
      }
      
      return;
    }

    for (int i=0; i< typeDataItems.length; i++) {
      // Entries for which no descriptor can be created come back as null and are skipped, so their
      // own subtypes are never loaded.
      GSAItemDescriptor newSubTypeDesc = loadDynamicType(typeDataItems[i]);
      
      if (newSubTypeDesc != null) {
        // The recursion is depth-first. Each new subtype is registered under this descriptor
        // first, then loads its own subtypes with the same preload choice before the next sibling
        // is handled.
        newSubTypeDesc.loadDynamicTypesInternal (pUsePreloaded);
      }
    }
  }
  
  /**
   * Creates a dynamic subtype for this item descriptor and adds the subtype to 
   * descriptor's hierarchy.
   *
   * @param pChildTypeDataItem The subtype data describing the child's dynamic type.
   * @return the new dynamic subtype created from {@code pChildTypeDataItem},
   * or null if none could be created
   */
  public GSAItemDescriptor loadDynamicType(RepositoryItem pChildTypeDataItem) throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("loadDynamicType() called on item descriptor " + getItemDescriptorName() +
        " with pChildDynamicType=" + pChildTypeDataItem);
    }
    // A null result is not an error. It is logged as a warning and returned to the caller.
    GSAItemDescriptor newSubTypeDesc = createDynamicItemDescriptor(pChildTypeDataItem);
    if (newSubTypeDesc != null) {
      String name =
        (String)pChildTypeDataItem.getPropertyValue("sub_type_value");
      Object obj = pChildTypeDataItem.getPropertyValue("sub_type_num");
      // The fallback number goes only into the in-memory hierarchy. The type data item itself is
      // not updated here.
      if (obj == null) {
        /* The subtype number should always be set; if it is missing,     */
        /* assign the next available one.                                 */
        logWarning("null sub_type_num property value for dynamic subtype = " + name);

        obj = getNextAvailableSubTypeOption();
        logWarning ("Assigning subtype value " + obj + " to sub type " + name);
      }

      // Both the stored value and the fallback value are cast to Integer, so a value of another
      // type fails here with a ClassCastException.
      addDynamicItemDescriptor(newSubTypeDesc, name,((Integer) obj).intValue());

      if (isLoggingDebug()) {
        logDebug("New dynamic subtype created " + newSubTypeDesc.getItemDescriptorName());
      }
    } else {
      if (isLoggingWarning()) {
        logWarning("Null object return from  createDynamicItemDescriptor()");
      }
    }

    return newSubTypeDesc;
  }

  /** 
   * Removes all dynamic types for this descriptor and its subtypes.
   */
  public synchronized void haltDynamicTypes() throws RepositoryException {
    if (isLoggingDebug()) {
      logDebug("haltDynamicTypes() called on item descriptor " + getItemDescriptorName());
    }
  
    // When dynamic types are disabled, no subtypes are removed.
    if (! getGSARepository().getDynamicTypesEnabled()) {
      return;
    }
    

    List<RepositoryItemDescriptor> dynamicTypes = getDynamicSubTypes();

    for (int i=0; i<dynamicTypes.size(); i++) {
      GSAItemDescriptor desc = (GSAItemDescriptor) dynamicTypes.get(i);

      // Each child is halted before it is removed, so the hierarchy is torn down from the leaves
      // upward.
      desc.haltDynamicTypes();

      removeDynamicItemDescriptor(desc);
    }

    if (isLoggingDebug()) {
      logDebug("haltDynamicTypes() finished on item descriptor " + getItemDescriptorName());
    }
  }

  /** 
   * Detaches this descriptor from its parent descriptor.
   */
  void removeFromSupertype() {
    // The parent is captured first because the link is cleared before the parent's lists are
    // updated.
    GSAItemDescriptor parentDescriptor = getParentDescriptor();

    setParentDescriptor(null);

    parentDescriptor.removeItemDescriptor(this);
    parentDescriptor.removeSubTypeDescriptor(this);
    // Subtype values are reset only after this descriptor has left both of the parent's lists.
    parentDescriptor.resetSubTypeValues();
  }
  
  /**
   * Checks if this descriptor is loaded from the code or a dynamic subtype. 
   * @return true if the subtype is dynamic, false if it is from the code 
   */
  public boolean isDynamicSubType() {
    // The answer comes from the repository's record of dynamic descriptor names, not from this
    // descriptor's own state.
    return getGSARepository().isItemDescriptorDynamic(getItemDescriptorName());
  }
  
  /** 
   * Finds das_gsa_dynamic_prop data item representing a property e.g. 
   * "mydynamicprop" for this item descriptor
   * @param pTypeDataDesc the das_gsa_dynamic_prop descriptor
   * @param pPropertyName the property name e.g "mydynamicprop"
   * @param pIncludeRemoved if true removed properties are filtered out
   * @return the property data item or null if no data item could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  protected MutableRepositoryItem getDynamicPropertyDataItem(
      GSAItemDescriptor pTypeDataDesc, String pPropertyName, boolean pIncludeRemoved) 
    throws RepositoryException {
    RepositoryView propDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = propDataView.getQueryBuilder();
    
    // Passing true for is_head means that under versioning only branch-head rows can match.
    List<Query> queryElements = createCommonDynamicPropertyQueryElements (qb, pIncludeRemoved, true);
    
    QueryExpression propConst = qb.createConstantQueryExpression(pPropertyName);
    
    QueryExpression propExp = qb.createPropertyQueryExpression("property_name");
    
    Query propCompare = qb.createComparisonQuery(propExp, propConst, QueryBuilder.EQUALS);
    
    queryElements.add(propCompare);
      
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    
    Query propDataQuery = qb.createAndQuery(andElements);
    
    RepositoryItem[] propDataItems = propDataView.executeQuery(propDataQuery);
    
    if (propDataItems == null || propDataItems.length == 0) {
      return null;
    }
    
    // With warning logging disabled, several matching rows raise no error and the first row the
    // query returns is used. With it enabled, any duplicate definition aborts the lookup.
    if ((propDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_prop", pPropertyName};
      throw new RepositoryException (
        format("WARN_DYN_PROP_MULTIPLE_DEFS", args));
    }
    
    return (MutableRepositoryItem)propDataItems[0];
  }
  
  /** 
   * Finds das_gsa_dynamic_prop data item representing a property by its 
   * repository id for this item descriptor
   * @param pTypeDataDesc the das_gsa_dynamic_prop descriptor
   * @param pPropertyId the repository id of the property e.g "123456789"
   * @param pIncludeRemoved if true removed properties are filtered out
   * @return the property data item or null if no data item could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  protected MutableRepositoryItem getDynamicPropertyDataItemById(
      GSAItemDescriptor pTypeDataDesc, String pPropertyId, boolean pIncludeRemoved) 
    throws RepositoryException {
    RepositoryView propDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = propDataView.getQueryBuilder();
    
    List<Query> queryElements = createCommonDynamicPropertyQueryElements (qb, pIncludeRemoved, true);
    
    QueryExpression propConst = qb.createConstantQueryExpression(pPropertyId);
    
    QueryExpression propExp = qb.createPropertyQueryExpression("id");
    
    Query propCompare = qb.createComparisonQuery(propExp, propConst, QueryBuilder.EQUALS);
    
    queryElements.add(propCompare);
      
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    
    Query propDataQuery = qb.createAndQuery(andElements);
    
    RepositoryItem[] propDataItems = propDataView.executeQuery(propDataQuery);
    
    if (propDataItems == null || propDataItems.length == 0) {
      return null;
    }
    
    // As in the lookup by name, duplicates throw only while warning logging is on. Otherwise the
    // first returned row is used.
    if ((propDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_prop", pPropertyId};
      throw new RepositoryException (
        format("WARN_DYN_PROP_MULTIPLE_DEFS", args));
    }
    
    return (MutableRepositoryItem)propDataItems[0];
  }
  
  /** 
   * Finds all property data items of this item descriptor that are not removed
   * @param pTypeDataDesc the das_gsa_dynamic_prop descriptor
   * @return all dynamic property items or null if no data item could be found
   * @throws RepositoryException if the repository throws an exception
   */  
  RepositoryItem[] getAllDynamicPropertyDataItems(GSAItemDescriptor pTypeDataDesc) 
    throws RepositoryException {
    RepositoryView propDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = propDataView.getQueryBuilder();
    
    // Passing true for both flags excludes removed properties and, under versioning, keeps only
    // head rows.
    List<Query> queryElements = createCommonDynamicPropertyQueryElements (qb, true, true);
    
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    
    Query propDataQuery = qb.createAndQuery(andElements);
    
    RepositoryItem[] propDataItems = propDataView.executeQuery(propDataQuery);
    
    // No matches give null rather than an empty array, so callers must check for null.
    if (propDataItems == null || propDataItems.length == 0) {
      return null;
    }    
    
    return propDataItems;
  }
  
  /**
   * Finds das_gsa_dynamic_type data item representing a dynamic type e.g. 
   * "my_dynamic_type" for a the given type {@code pTypeName}
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @param pTypeName the dynamic type e.g "my_dynamic_type"
   * @return the dynamic type data item or null if none could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  public MutableRepositoryItem getDynamicTypeDataItem(GSAItemDescriptor pTypeDataDesc, String pTypeName) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    List<Query> queryElements = createCommonDynamicTypeQueryElements(qb, true);

    QueryExpression typeConst = qb.createConstantQueryExpression(pTypeName);
    QueryExpression typeELement = qb.createPropertyQueryExpression("type_name");
    
    Query typeCompare = qb.createComparisonQuery(typeELement, typeConst, QueryBuilder.EQUALS);
    
    queryElements.add(typeCompare);
    
    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);
    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);
    
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    
    // Duplicate type rows throw only while warning logging is enabled. Otherwise the first
    // returned row is used.
    if ((typeDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_type", pTypeName};
      throw new RepositoryException (
        format("WARN_DYN_TYPE_MULTIPLE_DEFS", args));
    }

    // Return the type data item.
    return (MutableRepositoryItem)typeDataItems[0];
  }
  
  /**
   * Finds das_gsa_dynamic_type data item representing a dynamic type id e.g. 
   * "123456789" for a the given type {@code pTypeId}
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @param pTypeId the unique item id {@code pTypeId}
   * @return the dynamic type data item or null if none could be found
   * @throws RepositoryException if the repository throws an exception or
   * multiple items are returned while warning logging is enabled
   */
  public MutableRepositoryItem getDynamicTypeDataItemById(GSAItemDescriptor pTypeDataDesc, String pTypeId) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    // This lookup matches on id alone and skips the common clauses. So it can return rows marked
    // removed, rows belonging to another repository and, under versioning, deleted or non-head
    // versions.
    List<Query> queryElements = new ArrayList<Query>();

    QueryExpression typeIdExp = qb.createConstantQueryExpression(pTypeId);
    QueryExpression typeELement = qb.createPropertyQueryExpression("id");
    
    Query typeCompare = qb.createComparisonQuery(typeELement, typeIdExp, QueryBuilder.EQUALS);
    
    queryElements.add(typeCompare);
    
    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);
    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);
    
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    
    if ((typeDataItems.length > 1) && isLoggingWarning()) {
      String[] args = {"das_gsa_dynamic_type", pTypeId};
      throw new RepositoryException (
        format("WARN_DYN_TYPE_MULTIPLE_DEFS", args));
    }

    // Return the type data item.
    return (MutableRepositoryItem)typeDataItems[0];
  }  

  /**
   * Finds all das_gsa_dynamic_type data items representing a dynamic type for 
   * the current item descriptor. For example if this item descriptor has two 
   * subtypes "my_dynamic_type" and "my_new_dynamic_type" return both type data
   * items for each of the types.
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @return a array of dynamic type data items or null if none could be found
   */
  public RepositoryItem[] getAllDynamicTypeDataItems(GSAItemDescriptor pTypeDataDesc) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    List<Query> queryElements = createCommonDynamicTypeQueryElements(qb, true);

    // Select for this item descriptor's name.
    String itemDescName = getItemDescriptorName();
    QueryExpression itemConst = qb.createConstantQueryExpression(itemDescName);
    QueryExpression itemExp = qb.createPropertyQueryExpression("item_descriptor");
    // Only types registered directly under this descriptor's name match. Deeper subtypes are found
    // by the recursion in loadDynamicTypesInternal.
    Query itemCompare = qb.createComparisonQuery(itemExp, itemConst, QueryBuilder.EQUALS);
    queryElements.add(itemCompare);

    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);

    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);

    // Return array of type data items.
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    

    return typeDataItems;    
  }  
  
  /**
   * Finds all das_gsa_dynamic_type data items whose root item descriptor is
   * the root of this item descriptor (or this item descriptor if it has no root).
   * @param pTypeDataDesc the das_gsa_dynamic_type descriptor
   * @return a array of dynamic type data items or null if none could be found
   */
  public RepositoryItem[] getAllDynamicTypeDataItemsByRoot(GSAItemDescriptor pTypeDataDesc) 
    throws RepositoryException {
    RepositoryView typeDataView = pTypeDataDesc.getRepositoryView();
    
    QueryBuilder qb = typeDataView.getQueryBuilder();

    // The is_head clause is left out here, so under versioning every non-deleted version of a type
    // row matches, not just branch heads.
    List<Query> queryElements = createCommonDynamicTypeQueryElements(qb, false);

    // Select for this dynamic type's root item descriptor name.
    String itemDescName = getRootDescriptor() != null ? getRootDescriptor().getItemDescriptorName()
                                                : getItemDescriptorName();
    QueryExpression itemConst = qb.createConstantQueryExpression(itemDescName);
    QueryExpression itemExp = qb.createPropertyQueryExpression("root_item_descriptor");
    Query itemCompare = qb.createComparisonQuery(itemExp, itemConst, QueryBuilder.EQUALS);
    queryElements.add(itemCompare);

    // Execute the query.
    Query[] andElements = queryElements.toArray(new Query[queryElements.size()]);
    Query typeDataQuery = qb.createAndQuery(andElements);

    RepositoryItem[] typeDataItems = typeDataView.executeQuery(typeDataQuery);

    // Return array of type data items.
    if (typeDataItems == null || typeDataItems.length == 0) {
      return null;
    }
    
    return typeDataItems;
  }  

  /**
   * Creates common clauses that are used in querying das_gsa_dynamic_type
   * @param pQueryBuilder the query builder 
   * @param pIncludeIsHead if true the default filters will include the
   * is_head filter if versioning is enabled
   * @return list of query elements for common clauses for querying das_gsa_dynamic_type
   * @throws RepositoryException 
   */
  protected List<Query> createCommonDynamicTypeQueryElements(QueryBuilder pQueryBuilder, boolean pIncludeIsHead) throws RepositoryException {
    List<Query> queryElements = new ArrayList<Query>();

    String repositoryName = null;

    // With a version wrapper, the repository name comes from the wrapper and the version clauses
    // go in first. Otherwise the name comes from this repository.
    if (getGSARepository().getVersionRepositoryWrapper() != null) {
      repositoryName = getGSARepository().getVersionRepositoryWrapper().getRepositoryNameForDynamicTypesAndProperties();
      
      queryElements.addAll(getVersionPropertiesQueryElements(pQueryBuilder, pIncludeIsHead));
    } else {
      repositoryName = getGSARepository().getRepositoryNameForDynamicTypesAndProperties();
    }
    
    QueryExpression repConst = pQueryBuilder.createConstantQueryExpression(repositoryName);
    QueryExpression removedConst = pQueryBuilder.createConstantQueryExpression(Boolean.FALSE);

    QueryExpression repExp = pQueryBuilder.createPropertyQueryExpression("repository");
    QueryExpression removedExp = pQueryBuilder.createPropertyQueryExpression("removed");

    Query repCompare = pQueryBuilder.createComparisonQuery(repExp, repConst, QueryBuilder.EQUALS);
    // Removed type rows are always excluded, unlike the property builder, where this clause is
    // optional.
    Query removedCompare = pQueryBuilder.createComparisonQuery(removedExp, removedConst, QueryBuilder.EQUALS);
  
    queryElements.add(repCompare);
    queryElements.add(removedCompare);
    
    return queryElements;
  }
  
  /**
   * Creates common clauses that are used in querying das_gsa_dynamic_prop
   * @param pQueryBuilder the query builder
   * @param pIncludeRemoved if true the default filters include a filter
   * that excludes removed properties
   * @param pIncludeIsHead if true the default filters will include the
   * is_head filter if versioning is enabled
   * @return list of query elements for common clauses for querying das_gsa_dynamic_prop
   * @throws RepositoryException 
   */  
  protected List<Query> createCommonDynamicPropertyQueryElements(QueryBuilder pQueryBuilder, 
      boolean pIncludeRemoved, boolean pIncludeIsHead) 
    throws RepositoryException {
    List<Query> queryElements = new ArrayList<Query>();

    String repositoryName = null;

    if (getGSARepository().getVersionRepositoryWrapper() != null) {
      repositoryName = getGSARepository().getVersionRepositoryWrapper().getRepositoryNameForDynamicTypesAndProperties();
      
      queryElements.addAll(getVersionPropertiesQueryElements(pQueryBuilder, pIncludeIsHead));
    } else {
      repositoryName = getGSARepository().getRepositoryNameForDynamicTypesAndProperties();
    }
    
    QueryExpression repConst = pQueryBuilder.createConstantQueryExpression(repositoryName);
    
    QueryExpression repExp = pQueryBuilder.createPropertyQueryExpression("repository");
   
    Query repCompare = pQueryBuilder.createComparisonQuery(repExp, repConst, QueryBuilder.EQUALS);
  
    queryElements.add(repCompare);

    // Property rows are scoped to this descriptor's own name, so properties recorded under a
    // supertype or subtype do not match.
    String itemDescName = getItemDescriptorName();
    
    QueryExpression itemConst = pQueryBuilder.createConstantQueryExpression(itemDescName);
    
    QueryExpression itemExp = pQueryBuilder.createPropertyQueryExpression("item_descriptor");
    
    Query itemCompare = pQueryBuilder.createComparisonQuery(itemExp, itemConst, QueryBuilder.EQUALS);
    
    queryElements.add(itemCompare);

    // When this flag is false, removed property rows stay in the result.
    if (pIncludeRemoved) {
      QueryExpression removedConst = pQueryBuilder.createConstantQueryExpression(Boolean.FALSE);

      QueryExpression removedExp = pQueryBuilder.createPropertyQueryExpression("removed");

      Query removedCompare = pQueryBuilder.createComparisonQuery(removedExp, removedConst, QueryBuilder.EQUALS);

      queryElements.add(removedCompare);
    }
    
    return queryElements;
  }
  
  /**
   * Creates the version specific query elements: the not-deleted filter and,
   * if requested, the is_head filter
   * @param pQueryBuilder the query builder
   * @param pIncludeIsHead if true add the is_head query element
   * @return list of version specific query elements
   * @throws RepositoryException 
   */
  protected List<Query> getVersionPropertiesQueryElements(QueryBuilder pQueryBuilder, boolean pIncludeIsHead) throws RepositoryException {
    List<Query> queryElements = new ArrayList<Query>();
   
    // The wrapper must be non-null here. Both builders call this method only after checking that
    // it is.
    VersionRepository verRepos = getGSARepository().getVersionRepositoryWrapper();
    
    QueryExpression deletedExp = pQueryBuilder.createPropertyQueryExpression(verRepos.getVersionDeletedColumnName());
    QueryExpression deletedConst = pQueryBuilder.createConstantQueryExpression(Boolean.FALSE);
    // Deleted versions are always excluded, while the is_head clause below is optional.
    Query deletedCompare = pQueryBuilder.createComparisonQuery(deletedExp, deletedConst, QueryBuilder.EQUALS);
    
    queryElements.add(deletedCompare);

    if (pIncludeIsHead) {
      QueryExpression isHeadExp = pQueryBuilder.createPropertyQueryExpression(verRepos.getIsBranchHeadColumnName());
      QueryExpression isHeadConst = pQueryBuilder.createConstantQueryExpression(Boolean.TRUE);
      Query isHeadCompare = pQueryBuilder.createComparisonQuery(isHeadExp, isHeadConst, QueryBuilder.EQUALS);
      
      queryElements.add(isHeadCompare);
    }
    
    return queryElements;
  }
  
  /**
   * Removes the map key of the given dynamic property from the backing map
   * of every item that has it (GSA derived properties that use map alias as
   * the derivation method)
   * @param pDynamicProp a dynamic property
   * @throws RepositoryException if GSA Repository throws an exception
   */
  protected void deleteDynamicPropertyData(RepositoryPropertyDescriptor pDynamicProp) 
    throws RepositoryException {
    // Null, non-derived and non-map-alias properties are all silent no-ops.
    if (pDynamicProp == null) {
      return;
    }
    
    if (! (pDynamicProp instanceof DerivedPropertyDescriptor)) {
      return;
    }
    
    DerivedPropertyDescriptor dynProp = (DerivedPropertyDescriptor) pDynamicProp;
    
    DerivationMethod dynDerivationMethod = dynProp.getDerivation().getDerivationMethod();
    if (!(dynDerivationMethod instanceof MapBackedAlias)) {
      return;
    }
    
    MapBackedAlias alias = (MapBackedAlias)dynDerivationMethod;
    
    RepositoryPropertyDescriptor backingMapProp = alias.getReferencedProperty();
    
    String backingMapName = backingMapProp.getName();
    
    String key = alias.getMapKeyPropertyAttribute();
    
    RepositoryView view = getRepositoryView();
    
    QueryBuilder builder = view.getQueryBuilder();
    
    String propExpString = backingMapName + "." + key;
    
    QueryExpression propExp = builder.createPropertyQueryExpression(propExpString);
    
    // Items qualify when the alias key under the backing map is not null. For example, a backing
    // map "attrs" with key "color" gives the expression "attrs.color".
    Query isNullQuery = builder.createIsNullQuery(propExp);
    
    Query mapKeyExistsQuery = builder.createNotQuery(isNullQuery);
    
    // The backing map is named for preloading because every matching item has that map read and
    // rewritten below.
    String[] preloadProps = new String[]{backingMapName};
    
    QueryOptions options = new QueryOptions(0, RepositoryView.END_INDEX_ALL, null, 
        preloadProps); 
    RepositoryItem[] items = null;
    // The load strategy is pushed just before the query and popped in finally, so the strategy
    // stack stays balanced even when the query throws.
    try {
      // run the query with lazy loading
      LoadingStrategyContext.pushLoadStrategy("lazy");
    
      items = view.executeQuery(mapKeyExistsQuery, options);
    }
    finally {
      // pop it back off again
      LoadingStrategyContext.popLoadStrategy(); 
    }  
        
    if(items == null || items.length == 0) {
      return;
    }
    
    MutableRepository rep = getGSARepository();
    
    for (int i=0; i<items.length; i++) {
      Object val = items[i].getPropertyValue(backingMapName);
      
      // Only items whose backing value is a Map are changed and written back. An item holding any
      // other value is left untouched.
      if (val instanceof Map) {
        Map mapVal = (Map) val;
        
        mapVal.remove(key);
    
        rep.updateItem((MutableRepositoryItem) items[i]);
      }
    }
  }
  
  /**
   * For each of the items whose dynamic property includes one of the given
   * values, the value of the specified dynamic property is set to null.
   * @param pDynamicProp a dynamic property
   * @param pValuesToDelete a list of values to look for
   * @throws RepositoryException
   */
  public void deleteDynamicPropertyByData(RepositoryPropertyDescriptor pDynamicProp, List<String> pValuesToDelete) 
    throws RepositoryException {
    if (pDynamicProp == null) {
      return;
    }
    
    // A null or empty value list changes nothing and runs no query.
    if (pValuesToDelete == null || pValuesToDelete.isEmpty()) {
      return;
    }
    
    if (! (pDynamicProp instanceof DerivedPropertyDescriptor)) {
      return;
    }
    
    DerivedPropertyDescriptor dynProp = (DerivedPropertyDescriptor) pDynamicProp;
    
    DerivationMethod dynDerivationMethod = dynProp.getDerivation().getDerivationMethod();
    if (!(dynDerivationMethod instanceof MapBackedAlias)) {
      return;
    }
    
    MapBackedAlias alias = (MapBackedAlias)dynDerivationMethod;
    
    RepositoryPropertyDescriptor backingMapProp = alias.getReferencedProperty();
    
    String backingMapName = backingMapProp.getName();
    
    RepositoryView view = getRepositoryView();
    
    QueryBuilder builder = view.getQueryBuilder();
    
    // The match is made on the dynamic property itself, not on the backing map.
    QueryExpression propExp = builder.createPropertyQueryExpression(pDynamicProp.getName());
    
    QueryExpression valueExp = builder.createConstantQueryExpression(pValuesToDelete);
    
    // An item matches when its property value includes any one of the given values.
    Query valueCheck = builder.createIncludesQuery(valueExp, propExp); 
    
    String[] preloadProps = new String[]{backingMapName};
    
    QueryOptions options = new QueryOptions(0, RepositoryView.END_INDEX_ALL, null, 
        preloadProps); 
    
    RepositoryItem[] items = null;
    // The push and pop are paired through finally, as in deleteDynamicPropertyData, so a failing
    // query still restores the previous strategy.
    try {
      // run the query with lazy loading
      LoadingStrategyContext.pushLoadStrategy("lazy");
    
      items = view.executeQuery(valueCheck, options);
    }
    finally {
      // pop it back off again
      LoadingStrategyContext.popLoadStrategy(); 
    }
      
    if(items == null || items.length == 0) {
      return;
    }
    
    MutableRepository rep = getGSARepository();
    
    // Every matching item has the whole dynamic property set to null, not just the matching
    // values, and each item is written back separately.
    for (int i=0; i<items.length; i++) {        
      ((MutableRepositoryItem)items[i]).setPropertyValue(pDynamicProp.getName(), null);
    
      rep.updateItem((MutableRepositoryItem) items[i]);
    }
  }
  
  /**
   * Checks to see if this item descriptor has any assets registered with it.
   * @return true if at least on asset of this type could be found, otherwise 
   * false
   * @throws RepositoryException if the assets could not be retrieved
   */
  public boolean hasAssets() throws RepositoryException {
    RepositoryItem[] descriptorAssets = getAssets();
    
    // Both null and an empty array count as having no assets.
    if (descriptorAssets == null || descriptorAssets.length == 0) {
      return false;
    }
    
    return true;
  }

  //--------------------------------------------------
  /**
   * Return all items of this item-descriptor, loaded lazily.
   */

  public RepositoryItem[] getAssets()
    throws RepositoryException 
  {
    RepositoryView view = getRepositoryView();
    QueryBuilder   builder = view.getQueryBuilder();
    Query          allQuery = builder.createUnconstrainedQuery();
    RepositoryItem[] items = null;
    try {
      // The lazy strategy is pushed only around this query. The finally block pops it even when
      // executeQuery throws, so the strategy stack stays balanced and the exception still
      // propagates.
      LoadingStrategyContext.pushLoadStrategy ("lazy");
      items = view.executeQuery (allQuery);
    } 
    finally {
      LoadingStrategyContext.popLoadStrategy ();
    }
    return items;
  }

  //--------------------------------------------------
  /**
   * Set the super type of this item-descriptor and register this
   * item-descriptor as one of its subtypes.
   */
  
  public synchronized void setSuperTypeDescriptor (GSAItemDescriptor pSuperTypeDescriptor) {
    // mSuperTypeDescriptor is set before registering with the super type, which then passes this
    // descriptor further up through its own super type.
    setParentDescriptor (pSuperTypeDescriptor);
    mSuperTypeDescriptor = pSuperTypeDescriptor;
    if (pSuperTypeDescriptor != null) {
      pSuperTypeDescriptor.addSubTypeDescriptor (this);
      // The super type's cached value set is cleared only when this descriptor brings a subtype
      // value of its own.
      if (getSubTypeValue() != null)
        mSuperTypeDescriptor.resetSubTypeValues();
    }
  }

  //--------------------------------------------------
  public synchronized GSAItemDescriptor getSuperTypeDescriptor () {
    return mSuperTypeDescriptor;
  }

  //--------------------------------------------------
  /**
   * Return true if pItemDescName is equal to this descriptor name or the name
   * of one of its super type descriptors.
   */

  boolean isSubTypeOf (String pItemDescName) {
    // A descriptor counts as a subtype of itself. A null name matches nothing and yields false.
    if (getItemDescriptorName().equals (pItemDescName))
      return true;
    if (mSuperTypeDescriptor != null)
      return mSuperTypeDescriptor.isSubTypeOf (pItemDescName);
    return false;
  }

  //--------------------------------------------------
  public GSAItemDescriptor getBaseDescriptor () {
    // Follows getParentDescriptor up to the top and returns this when there is no parent. Unlike
    // getRootDescriptor, it never returns null.
    if (getParentDescriptor() == null)
      return this;
    return getParentDescriptor().getBaseDescriptor();
  }

  //--------------------------------------------------
  public GSAItemDescriptor getRootDescriptor () {
    // A root type returns null, not itself. For C under B under A, both C and B return A, and A
    // returns null. Callers use the null result to mean "this is the root".
    if (mSuperTypeDescriptor != null) {
      if (mSuperTypeDescriptor.getRootDescriptor () != null)
        return mSuperTypeDescriptor.getRootDescriptor ();
      return mSuperTypeDescriptor;
    }
    return null;
  }

  //--------------------------------------------------
  /**
   * Return all sub type GSAItemDescriptors for this GSAItemDescriptor.
   */
  
  GSAItemDescriptor[] mSubTypeDescriptors = new GSAItemDescriptor[0];

  //--------------------------------------------------
  public GSAItemDescriptor[] getSubTypeDescriptors () {
    return mSubTypeDescriptors;
  }

  //--------------------------------------------------
  /**
   * Add pSubType to this item-descriptor's list of all subtype descriptors,
   * and to those of its super types.
   *
   * Note: setSuperTypeDescriptor calls this method, so user code should
   * almost never call it.
   */

  protected synchronized void addSubTypeDescriptor (GSAItemDescriptor pSubType) {
    // Extend mSubTypeDescriptors array and add pSubType 
    GSAItemDescriptor[] nds = new GSAItemDescriptor[ mSubTypeDescriptors.length + 1 ];
    int i;
    // The array is copied into a new one and then swapped in, so holders of the old array keep
    // their contents unchanged.
    for (i=0; i < nds.length - 1; i++)
      nds[i] = mSubTypeDescriptors[i];
    nds[i] = pSubType;
    mSubTypeDescriptors = nds;

    // The call recurses upward, so every ancestor lists every descendant. For C under B under A, A
    // lists both B and C. Adding the same descriptor twice lists it twice.
    if (getSuperTypeDescriptor() != null)
      getSuperTypeDescriptor().addSubTypeDescriptor (pSubType);
  }

  //--------------------------------------------------
  /**
   * Remove pSubType from this item-descriptor's list of all subtype
   * descriptors, and from those of its super types.
   *
   * Note: This method should almost never be called by user code.
   */

  protected synchronized void removeSubTypeDescriptor (GSAItemDescriptor pSubType) {
    // Shrink mSubTypeDescriptors array and drop pSubType 
    GSAItemDescriptor[] nds = new GSAItemDescriptor[ mSubTypeDescriptors.length - 1 ];
    // A match is by item-descriptor name, not identity, and only the first match is dropped. With
    // no match the array is kept as is, but the call still walks up to the super types.
    int index = -1;
    for (int i = 0; i < mSubTypeDescriptors.length; i++) {
      if (pSubType.getItemDescriptorName().equals (mSubTypeDescriptors[i].getItemDescriptorName())) {
        index = i;
        break;
      }
    }
    if (index >= 0) {
      System.arraycopy (mSubTypeDescriptors, 0, nds, 0, index);
      System.arraycopy (mSubTypeDescriptors, index+1, nds, index, 
                        mSubTypeDescriptors.length - index - 1);
      mSubTypeDescriptors = nds;
    }
    
    if (getSuperTypeDescriptor() != null)
      getSuperTypeDescriptor().removeSubTypeDescriptor (pSubType);
  }

  //--------------------------------------------------
  /**
   * Return a set of all of the child descriptors that this item-descriptor
   * descriptor can potentially represent.
   */
  
  public Set<GSAItemDescriptor> getAllChildDescriptors () {
    HashSet<GSAItemDescriptor> subTypeItemDescriptors = new HashSet<GSAItemDescriptor>();
    // An empty value set yields an empty set. Values with no entry in the root's map are skipped.
    // This descriptor is dropped because its own value is part of the set.
    Set<Object> subTypeValues = getSubTypeValues();
    if (!subTypeValues.isEmpty()) {
      // Get all Repository's subtype item-descriptors that this item-descriptor
      // can represent.
      Map<Object, GSAItemDescriptor> typeMap = getTypeDescriptorMap();
      for(Object typeValue : subTypeValues) {
        GSAItemDescriptor desc = typeMap.get(typeValue);
        if (desc != null) {
          subTypeItemDescriptors.add (desc);
        }
      }
      
      // Remove this item-descriptor from set 
      subTypeItemDescriptors.remove(this);
    }
    return subTypeItemDescriptors;
  }

  //--------------------------------------------------
  /**
   * Use pTypeDescriptorMap as the TypeDescriptorMap field for this
   * descriptor.
   */

  Map<Object, GSAItemDescriptor> mTypeDescriptorMap = null;

  //--------------------------------------------------
  public void setTypeDescriptorMap (Map<Object, GSAItemDescriptor> pTypeDescriptorMap) {
    mTypeDescriptorMap = pTypeDescriptorMap;
  }

  //--------------------------------------------------
  /**
   * Return the root descriptor's TypeDescriptorMap, or this one's for a
   * root type.
   */

  public Map<Object, GSAItemDescriptor> getTypeDescriptorMap () {
    // Every type in a hierarchy looks up the root's map. A map set on a non-root descriptor is
    // never returned here.
    GSAItemDescriptor root = getRootDescriptor ();
    if (root != null)
      return root.getTypeDescriptorMap ();
    return mTypeDescriptorMap;
  }

  //--------------------------------------------------
  public synchronized GSAItemDescriptor 
    addTypeDescriptorEntry (Object pKey, GSAItemDescriptor pValue) 
  {
    // The map is created on the first entry. put replaces and returns any descriptor already
    // registered under the same subtype value.
    if (mTypeDescriptorMap == null)
      mTypeDescriptorMap = new HashMap<Object, GSAItemDescriptor>(17);
    return mTypeDescriptorMap.put (pKey, pValue);
  }

  //--------------------------------------------------
  public synchronized GSAItemDescriptor 
    removeTypeDescriptorEntry (Object pKey) 
  {
    if (mTypeDescriptorMap != null)
      return mTypeDescriptorMap.remove (pKey);
    return null;
  }

  //--------------------------------------------------
  /**
   * this is the value used to lookup  subtype item-descriptor.  getSubTypeValueString()
   * returns this value as a string.
   */

  Object mSubTypeValue = null;

  //--------------------------------------------------
  public synchronized void setSubTypeValue (Object pSubTypeValue) {
    // The order matters: store the value, clear cached value sets up the parent chain, then
    // register. A non-root registers in the root's map even when the value is null, while a root
    // skips null. The entry for a previous value is not removed.
    mSubTypeValue = pSubTypeValue;
    resetSubTypeValues ();
    
    if (getRootDescriptor() != null)
      getRootDescriptor().addTypeDescriptorEntry (pSubTypeValue, this);
    else if (pSubTypeValue != null)
      addTypeDescriptorEntry (pSubTypeValue, this);
  }

  public synchronized Object getSubTypeValue () { return mSubTypeValue; }

  //--------------------------------------------------
  /**
   * this is the value used to lookup  subtype item-descriptor, as a string.
   */

  String mSubTypeValueString;

  //--------------------------------------------------
  public void setSubTypeValueString (String pSubTypeValueString) {
    mSubTypeValueString = pSubTypeValueString;
    if (pSubTypeValueString == null)
      setSubTypeValue (null);
    else {
      // The text is parsed with the root's subtype property, so the root needs its subtype
      // property set before this call.
      PropertyEditor p = getSubTypeProperty().createPropertyEditor();
      p.setAsText (pSubTypeValueString);
      setSubTypeValue (p.getValue());
    }
  }

  public String getSubTypeValueString () { return mSubTypeValueString; }

  //--------------------------------------------------
  /**
   * Return a set of all of the <em>mine</em> and all of my <em>descendant</em>
   * SubTypeValue objects.
   */
  
  transient Set<Object> mSubTypeValues = new HashSet<Object>();

  //--------------------------------------------------
  /**
   * The subtype values for the descendant of this descriptor are looked up 
   * on the first call after a reset
   */
  transient boolean mIsTreePopulated = false;

  /**
   * The set is rebuilt from the whole subtree on the first call after a reset. The same instance
   * is returned to every caller until the next reset.
   */
  public Set<Object> getSubTypeValues () {
    if (!mIsTreePopulated) {
      Set<Object> subTypeTreeValues = new HashSet<Object>();
      getAllSubTypeValuesInTree (this, subTypeTreeValues);
      mSubTypeValues = subTypeTreeValues;
      mIsTreePopulated = true;
    }
    return mSubTypeValues; 
  }

  private void getAllSubTypeValuesInTree (GSAItemDescriptor pGSAItemDescriptor, 
                                          Set<Object> pSubTypeTreeValues) 
  { 
    Object value = pGSAItemDescriptor.getSubTypeValue(); 
    if (value != null)
      pSubTypeTreeValues.add (value);
    if (pGSAItemDescriptor.getSubTypeDescriptors() != null) {
      GSAItemDescriptor [] gsaID = pGSAItemDescriptor.getSubTypeDescriptors();
      for (int i = 0 ; i < gsaID.length ; i++) {
        // Every ancestor lists all descendants, so a grandchild is reached both directly and
        // through its parent. The Set absorbs those repeats.
        getAllSubTypeValuesInTree (gsaID[i] ,pSubTypeTreeValues);
      }
    }
  }

  //--------------------------------------------------
  /**
   * If subtype values change this method is called to reset the cache of
   * subtype values. The cache will be automatically repopulated when
   * getSubTypeValues is called.
   */

  public void resetSubTypeValues () { 
    mIsTreePopulated = false;
    // Clearing climbs mParentDescriptor, so each ancestor rebuilds its set on its next
    // getSubTypeValues call.
    if (mParentDescriptor != null)
      mParentDescriptor.resetSubTypeValues();
  }

  //--------------------------------------------------
  /** 
   * Return a the array of tables associated with this item-descriptor.
   */

  transient Table[] mTables = new Table[0];
  
  //--------------------------------------------------
  public final Table[] getTables() { return mTables; }

  //--------------------------------------------------
  public synchronized void addTable (Table pTable) {
    // Unfortunately, mTables must be an array because the client code is
    // given a direct references to it, so replace it.
    Table[] t = new Table [ mTables.length + 1 ];
    // A new array replaces mTables so that references already given out keep their old contents.
    for (int i=0; i < mTables.length; i++)
      t[i] = mTables[i];
    t[ mTables.length ] = pTable;
    mTables = t;
    getGSARepository().mLastCheckTablesTime = -1;
  }

  //--------------------------------------------------
  transient Table mPrimaryTable;

  public void setPrimaryTable (Table pPrimaryTable) {
    mPrimaryTable = pPrimaryTable;
    // A null table leaves the id property, types and getters as they were.
    if (mPrimaryTable != null) {
      mIdProperty = mPrimaryTable.getIdProperty();
      int idColCount = mPrimaryTable.getIdColumnCount();

      mIdTypes = new Class [ idColCount ];
      mIdGetters = new ResultSetGetter [ idColCount ];

      // If the id property covers every id column, take the types from it,
      // otherwise, use the properties that define the id parts.
      if (mIdProperty == null || 
          mIdProperty.getDataTypes() == null ||
          mIdProperty.getDataTypes().length != idColCount) 
      {
        // Default type of a String in a composite key.
        Arrays.fill (mIdTypes, String.class);
        Arrays.fill (mIdGetters, ResultSetGetter.getGetter (String.class));

        // Determine column types from local properties
        GSAPropertyDescriptor[] props = mPrimaryTable.getPropertyDescriptors();
        for (int i=0; i < props.length; i++) {
          // The version history id property and properties of an item or component type are left
          // out. Their columns keep the String default.
          if (// Skip the history id property of the version descriptor.
            (getVersionDescriptorWrapper() == null || 
             !props[i].equals(getVersionDescriptorWrapper().getHistoryIdProperty()))
            && // Skip properties that have their own item type.
            props[i].getPropertyItemDescriptor() == null
            && // Skip properties of a component item type.
            props[i].getComponentItemDescriptor() == null)
          {
            // idparts[j] is the id column of the property's j-th data type, and negative entries
            // are skipped. With idparts {-1, 1} and types {int, long}, only column 1 becomes long.
            int[] idparts = props[i].getIdPartIndices ();
            if (idparts != null) {
              for (int j=0; j < idparts.length; j++) {
                int part = idparts[j];
                if (part >= 0) {
                  mIdTypes[part] = 
                    GSAPropertyDescriptor.getDataTypeClass (props[i].getDataTypes()[j]);
                  mIdGetters[part] = ResultSetGetter.getGetter (mIdTypes[part]);
                }
              }
            }
          }
        }
      }
      else {
        // Here the id property has exactly one data type per id column, so column i takes type i.
        for (int i=0; i < idColCount; i++) {
          mIdTypes[i] = GSAPropertyDescriptor.getDataTypeClass (mIdProperty.getDataTypes()[i]);
          mIdGetters[i] = ResultSetGetter.getGetter (mIdTypes[i]);
        }
      }
    }
  }

  public Table getPrimaryTable() { return mPrimaryTable; }

  //--------------------------------------------------
  /**
   * Return the id property of the primary table.
   */

  GSAPropertyDescriptor mIdProperty = null;
  public GSAPropertyDescriptor getIdProperty() { return mIdProperty; }

  //--------------------------------------------------
  /**
   * Return the result set getters for the columns of the primary key.
   */

  transient ResultSetGetter[] mIdGetters = null;
  public ResultSetGetter[] getIdGetters () { return mIdGetters; }

  //--------------------------------------------------
  /**
   * Return the set of column types of the composite primary key.
   */

  Class<?>[] mIdTypes = { String.class };
  public Class<?>[] getIdTypes () { return mIdTypes; }

  //--------------------------------------------------
  /**
   * Child item-descriptors keyed by name, and the property that will be
   * used to sub-type this object.
   */

  Map<String, RepositoryItemDescriptor> mChildItemDescriptors = new HashMap<String, RepositoryItemDescriptor>();

  GSAPropertyDescriptor mSubTypeProperty;

  /**
   * Child descriptors are keyed by name, so a second one with the same name replaces the first.
   */
  protected void addItemDescriptor (RepositoryItemDescriptor pItemDescriptor) {
    mChildItemDescriptors.put (pItemDescriptor.getItemDescriptorName (), pItemDescriptor);
  }

  void removeItemDescriptor (RepositoryItemDescriptor pItemDescriptor) {
    mChildItemDescriptors.remove (pItemDescriptor.getItemDescriptorName());
  }

  @Override
  public RepositoryItemDescriptor getItemDescriptor (String pName) 
    throws RepositoryException {
    return mChildItemDescriptors.get (pName);
  }

  @Override
  public String[] getItemDescriptorNames () {
    // The order follows the HashMap and is not stable.
    return mChildItemDescriptors.keySet().toArray(new String[0]);
  }

  public void setSubTypeProperty (GSAPropertyDescriptor pSubTypeProperty) {
    mSubTypeProperty = pSubTypeProperty;
  }

  public GSAPropertyDescriptor getSubTypeProperty() { 
    // Only the root's property is used. getErrorCode reports a subtype property set on a non-root
    // type.
    if (getRootDescriptor() != null)
      return getRootDescriptor().getSubTypeProperty();
    return mSubTypeProperty; 
  }

  //--------------------------------------------------
  /**
   * Return true if this item-descriptor is the default item-descriptor
   * of its repository.
   */

  public boolean getDefaultItemDescriptor () {
    if (getGSARepository() == null)
      return false;
    // The comparison is by identity. There is no match without a repository.
    return getGSARepository().getDefaultItemDescriptor() == this;
  }

  public boolean isDefaultItemDescriptor () {
    return getDefaultItemDescriptor ();
  }


  //--------------------------------------------------
  /**
   * The default set of properties to be used for text search for this item-descriptor.
   */

  GSAPropertyDescriptor[] mDefaultTextSearchProperties;
  public void setDefaultTextSearchProperties (GSAPropertyDescriptor[] pDefaultTextSearchProperties) {
    mDefaultTextSearchProperties = pDefaultTextSearchProperties;
  }

  public GSAPropertyDescriptor[] getDefaultTextSearchProperties () { 
    return mDefaultTextSearchProperties;
  }

  //--------------------------------------------------
  /**
   * Return the name of the property that is the display name of this item.
   * Falls back to the parent descriptor when not set on this one.
   */

  @Override
  public String getItemDisplayNameProperty() {
    // An unset display-name property is looked up through the mParentDescriptor chain.
    if (super.getItemDisplayNameProperty () != null)
      return super.getItemDisplayNameProperty ();
    else if (mParentDescriptor != null)
      return mParentDescriptor.getItemDisplayNameProperty ();
    return null;
  }

  //--------------------------------------------------
  /**
   * cacheLocality property
   * This property is used to determine if the item cache is stored locally to
   * this machine or externally.
   */

  private String mCacheLocality = null;

  public final static String CACHE_LOCALITY_INTERNAL      = "local";
  public final static String CACHE_LOCALITY_EXTERNAL      = "external";
  public final static String CACHE_LOCALITY_MIXED         = "mixed";

  public void setCacheLocality (String pCacheLocality) {
    mCacheLocality = pCacheLocality;
  }

  public String getCacheLocality () {
    // The locality is copied from the repository on the first read and then kept, so later
    // repository changes are not seen. When neither is set, the default is "local".
    if (mCacheLocality == null) {
      // Inherit from the repository if not set yet
      String cacheLocality = getGSARepository().getCacheLocality ();
      if (cacheLocality != null)
        mCacheLocality = cacheLocality;
      else
        mCacheLocality = CACHE_LOCALITY_INTERNAL;  // set default if none
    }
    return mCacheLocality;
  }

  //--------------------------------------------------
  /**
   * cacheMode property
   * This property is used to determine the type of caching system used to store
   * items when they are retrieved from the database or when they are saved to
   * the database.  The default value is "simple".
   *
   * With the local cache locality, "distributedExternal" is not allowed; with
   * any other locality, only "simple" and "distributedExternal" are allowed.
   * A conflicting value is logged and replaced by "simple".
   */

  String mCacheMode = "simple";

  public final static String CACHE_MODE_DISABLED           = "disabled";
  public final static String CACHE_MODE_SIMPLE             = "simple";
  public final static String CACHE_MODE_DISTRIBUTED        = "distributed";
  public final static String CACHE_MODE_DISTRIBUTED_JMS    = "distributedJMS";
  public final static String CACHE_MODE_DISTRIBUTED_HYBRID = "distributedHybrid";
  public final static String CACHE_MODE_LOCKED             = "locked";
  public final static String CACHE_MODE_DISTRIBUTED_EXTERNAL  = "distributedExternal";

  public void setCacheMode (String pCacheMode) {
    String cacheMode = pCacheMode;  // local copy that may be replaced below
    // Validation reads the current locality, so setCacheLocality must come first to take effect. A
    // null mode passes through unchecked. A conflicting mode becomes "simple", which passes both
    // checks, so the call on the root does not recurse further.
    if (getCacheLocality().equals (CACHE_LOCALITY_INTERNAL)) {
      if (cacheMode != null && 
          cacheMode.equals (CACHE_MODE_DISTRIBUTED_EXTERNAL)) 
      {
        String args[] = { getItemDescriptorName(),
                          getCacheLocality(),
                          cacheMode };
        logError (format("ERR_CACHE_LOCALITY_MODE_CONFLICT", args));
        cacheMode = CACHE_MODE_SIMPLE;

        // Set the root descriptor as well so it doesn't log the same
        // conflict when it is also evaluated.
        GSAItemDescriptor rootDesc = getRootDescriptor ();
        if (rootDesc != null)
          rootDesc.setCacheMode (cacheMode);
      }
    }
    else {
      if (cacheMode != null && 
          !cacheMode.equals (CACHE_MODE_SIMPLE) &&
          !cacheMode.equals (CACHE_MODE_DISTRIBUTED_EXTERNAL)) 
      {
        String args[] = { getItemDescriptorName(),
                          getCacheLocality(),
                          cacheMode };
        logError (format("ERR_CACHE_LOCALITY_MODE_CONFLICT", args));
        cacheMode = CACHE_MODE_SIMPLE;

        // Set the root descriptor as well so it doesn't log the same
        // conflict when it is also evaluated.
        GSAItemDescriptor rootDesc = getRootDescriptor ();
        if (rootDesc != null)
          rootDesc.setCacheMode (cacheMode);
      }
    }
    mCacheMode = cacheMode;
    updateCacheModes ();

    // Recompute the hybrid cache mode flag on next use
    mDistributedHybridCacheModeCalculated = false;
  }
  
  public String getCacheMode () { return mCacheMode; }

  //--------------------------------------------------
  /**
   * Flags for the cache mode in effect.
   */

  boolean mLockedCacheMode = false;
  boolean mDisabledCacheMode = false;
  boolean mSimpleCacheMode = true;
  boolean mDistributedCacheMode = false;
  boolean mDistributedJMSCacheMode = false;
  boolean mDistributedHybridCacheMode = false;

  // Keep a flag to indicate if mDistributedHybridCacheMode is set properly yet
  transient boolean mDistributedHybridCacheModeCalculated = false;

  boolean mDistributedExternalCacheMode = false;

  public boolean isDisabledCacheMode () { return mDisabledCacheMode; }
  public boolean isSimpleCacheMode () { return mSimpleCacheMode; }
  public boolean isDistributedCacheMode () { return mDistributedCacheMode; }
  public boolean isDistributedJMSCacheMode () { return  mDistributedJMSCacheMode; }
  public boolean isDistributedHybridCacheMode () {
    // Computed once after each setCacheMode. If not set here, the flag becomes true when the item
    // cache's descriptor is another descriptor in hybrid mode.
    if (!mDistributedHybridCacheModeCalculated) {
      if (!mDistributedHybridCacheMode) {
        GSAItemDescriptor baseItemDescriptor = getItemCache().getItemDescriptor();
        if (baseItemDescriptor != this) {
          if (baseItemDescriptor.isDistributedHybridCacheMode())
            mDistributedHybridCacheMode = true;
        }
      }
      mDistributedHybridCacheModeCalculated = true;
    }

    return mDistributedHybridCacheMode;
  }
  //--------------------------------------------------
  /**
   * Return true if the super type uses the distributed cache mode.
   */
  public boolean isSuperTypeDistributedCacheMode(){
    // Only the direct super type is checked, not higher ancestors.
    if (mSuperTypeDescriptor != null)
      return mSuperTypeDescriptor.isDistributedCacheMode();
    return false;
  }
  
  public boolean isLockedCacheMode () { return mLockedCacheMode; }
  public boolean isDistributedExternalCacheMode () { return mDistributedExternalCacheMode; }

  //--------------------------------------------------
  /**
   * The JDBC transaction isolation level for this item-descriptor.
   */

  int mIsolationLevel = READ_COMMITTED;
  public void setIsolationLevel (int pIsolationLevel) { mIsolationLevel = pIsolationLevel; }
  public int getIsolationLevel () { return mIsolationLevel; }

  //--------------------------------------------------
  /**
   * Return a non-null code if this item-descriptor is somehow not well formed.
   */

  public String getErrorCode () {
    // Checks run in order and the first failure's code is returned. Content needs content and
    // folder-id properties, and folders need a folder-id property. Both need a name or path
    // property unless the id is used for the path. A version property must be numeric.
    if (getPrimaryTable() == null && getTables().length > 0)
      return "NO_PRIMARY_TABLE";

    // The subtype-property is only allowed in the root element.
    if (getRootDescriptor() != null &&
        mSubTypeProperty != null)
      return "SUB_TYPE_PROPERTY_ON_NON_ROOT_TYPE";

    // If this is a folder or content, then it must have all appropriate
    // properties.
    if (isContent()) {
      if (getContentProperty() == null || 
         getFolderIdProperty() == null ||
         (!getUseIdForPath() &&
          (getContentNameProperty() == null &&
           getContentPathProperty() == null)))
        return "CONTENT_PROPERTIES_NOT_DEFINED";
    }

    if(isFolder()){
      if((getFolderIdProperty() == null || 
          (!getUseIdForPath() &&
           (getContentNameProperty() == null &&
            getContentPathProperty() == null))))
        return "FOLDER_PROPERTIES_NOT_DEFINED";
    }
    
    if (getVersionProperty () != null &&
        !Number.class.isAssignableFrom(getVersionProperty().getPropertyType()))
    {
      return "ERR_VERSION_PROPERTY_INVALID_TYPE";
    }

    return null;
  }

  //--------------------------------------------------
  public ClientLockManager getLockManager() {
    return getGSARepository().getLockManager();
  }

  //--------------------------------------------------
  /**
   * This is the XML description for the GSA subscriber repository.
   * It is encoded here so the data can be accessed directly without
   * reading it from a file.
   */

  String subscriberXML = "<?xml version=\"1.0\" "+
    "encoding=\"UTF-8\" "+
    "standalone=\"no\"?>"+
    "<!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">"+
    "<gsa-template>"+
    "   <item-descriptor name=\"das_gsa_subscriber\" "+
    "                   query-cache-size=\"1000\">"+
    "      <table name=\"das_gsa_subscriber\" "+
    "            type=\"primary\" id-column-name=\"id\">"+
    "         <property name=\"id\" data-type=\"int\"/>"+
    "         <property name=\"address\" "+
    "                  data-type=\"string\"/>"+
    "         <property name=\"port\" "+
    "                  data-type=\"int\"/>"+
    "         <property name=\"itemdescriptor\" "+
    "                  data-type=\"string\"/>"+
    "         <property name=\"repository\" "+
    "                  data-type=\"string\"/>"+
    "     </table>"+
    "  </item-descriptor>"+
    "</gsa-template>";

  public String getSubscriberXML () {
    return subscriberXML;
  }

  //--------------------------------------------------
  /**
   * Return the GSA item-descriptor used to manage subscribers of event
   * changes, creating it from subscriberXML when the subscriber repository
   * does not have it yet.
   */

  public GSAItemDescriptor getSubscriberItemDescriptor () {
    // Returns null without touching the database when database access is being avoided.
    if (DynamoEnv.isAvoidingDatabaseAccess())
      return null;

    // Open the event server of this repository before getting the
    // subscriber repository.
    getGSARepository().getEventServer ();
    GSARepository r = getGSARepository().getSubscriberRepository();

    // Locking the subscriber repository lets concurrent callers build the descriptor once. Later
    // callers get the stored one.
    synchronized (r) {
      r.getEventServer();
      GSAItemDescriptor desc = r.getSubscriberItemDescriptor();
      if (desc != null)
        return desc;
      
      // We don't have it, get it
      ByteArrayInputStream  in  = new ByteArrayInputStream  (subscriberXML.getBytes());
      ByteArrayOutputStream out = new ByteArrayOutputStream ();
      
      PrintWriter pw = new PrintWriter (out);
      String errors = null;
      try {
        desc = (GSAItemDescriptor)r.getItemDescriptor ("das_gsa_subscriber");
        // A descriptor already defined under that name is used as is, with only a warning.
        if (desc != null) {
          // A pre-defined das_gsa_subscriber item-descriptor is not
          // necessarily correctly configured.
          if (isLoggingWarning())
            logWarning ("Found pre-defined item descriptor 'das_gsa_subscriber', " +
                        "which is only supported for UnitTests.");
        }
        else {
          TemplateParser.addToTemplate (in, null, r.getXMLToDOMParser(), 
                                        r, 3, pw);
          
          desc = (GSAItemDescriptor)r.getItemDescriptor ("das_gsa_subscriber");
        }
          
        r.setSubscriberItemDescriptor (desc);
        if (desc == null) {
          if (r.isLoggingError ())
            r.logError ("Can't find item-descriptor: das_gsa_subscriber");
        }

        // Locality is set before mode because setCacheMode validates against it. "distributed" is
        // accepted with the local locality.
        desc.setCacheLocality (CACHE_LOCALITY_INTERNAL);
        desc.setCacheMode (CACHE_MODE_DISTRIBUTED);
        desc.sendEventToSubscribers (new GSAEvent (GSAEvent.NOTICE, new Object[0]));
        desc.subscribe ();

        return desc;
      }
      catch (IOException exc)         { errors = exc.toString(); }
      catch (RepositoryException exc) { errors = exc.toString(); }

      // An IOException or RepositoryException is logged on the subscriber repository, and the
      // method returns null.
      if (errors != null) {
        if (r.isLoggingError ()) 
          r.logError (errors);
      }
    }
    return null;
  }

  //--------------------------------------------------
  boolean mSubscribed = false;


  /**
   * Called by the event server to establish our subscription
   */
  public void subscribe ()
  {
    // Repeated calls are no-ops once a subscription row has been added.
    if (mSubscribed) return;

    if (isLoggingDebug()) {
      debug(getItemDescriptorName() + ".subscribe()", 5);
    }

    // With loadSubscribersOnStartup off, nothing is registered, and the event server is not even
    // checked.
    if (!getGSARepository().getLoadSubscribersOnStartup ()) {
      return;
    }

    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null) {
      return;
    }

    GSAEventServer es = r.getEventServer();
    if (!es.isRunning()) {
      if (isLoggingError()) {
        logError("EventServer: " + es.getAbsoluteName() + " failed to start properly - distributed cache mode is disabled");
      }
      return;
    } else if (!es.getEnabled()) {
      if (isLoggingWarning()) {
        logWarning("EventServer: " + es.getAbsoluteName() + " is disabled - distributed cache mode is disabled");
      }
      return;
    }
    
    String subscriberDescName = "das_gsa_subscriber";
    
    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();

    // if we were previously subscribed, then remove any subscription
    // table entries so that we start off fresh.
    unsubscribe();
    
    if (getGSARepository().getAutoUpdateSubscribers ()) {
      // add ourselves
      try {
        MutableRepositoryItem subscription = r.createItem(subscriberDescName);
        
        subscription.setPropertyValue("address", addr);
        subscription.setPropertyValue("port", port);
        subscription.setPropertyValue("itemdescriptor", getItemDescriptorName());
        subscription.setPropertyValue("repository", getGSARepository().getInvalidationAbsoluteName());
        
        r.addItem(subscription);
        
        // Set only after addItem succeeds, so a failed add leaves subscribe free to try again on
        // the next call.
        mSubscribed = true;
        if (isLoggingDebug() || es.isLoggingDebug()) {
          logDebug("Subscribed listener at " + addr + ":" + port + " for item descriptor " + getItemDescriptorName() + " autoUpdateSubscribers=" + getGSARepository().getAutoUpdateSubscribers());
        }
      }
      catch (RepositoryException exc) {
        if (isLoggingError()) {
          logError("Failed to add ourselves to the subscribers table: " + exc);
        }
      }
    }
  }
  
  /**
   * Called by the event server when shutting down.
   */
  public void unsubscribe ()
  {
    // look for ourselves.
    // remove the subscription if we're enabled.
    if (!getGSARepository().getAutoUpdateSubscribers()) {
      return;
    }

    // Cleared before removal, so it stays false even if deleting the table entry fails.
    mSubscribed = false;

    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();
    // no event server ran, so no entry of this server was added
    if (es == null)
      return;

    String subscriberDescName = "das_gsa_subscriber";

    String addr = es.getHostAddr().getHostAddress();
    int port = es.getLocalPort();
    
    
    // do a query to get our current subscribers.
    RepositoryItem[] subscribers = querySubscribers(true);
    if (subscribers != null) {
      for (int i = 0; i < subscribers.length; i++) {
        String oldaddr = (String)subscribers[i].getPropertyValue("address");
        int oldport = ((Integer)subscribers[i].getPropertyValue("port")).intValue();
        
        // The query already restricts rows to this item descriptor and repository. Address and
        // port then pick out this server's own entry among them.
        if (oldaddr.equals(addr) && oldport == port) {
          if (isLoggingDebug() || es.isLoggingDebug()) {
            logDebug("Removing subscriber-table entry for " + getItemDescriptorName());
          }

          // A failed removal is logged and the loop goes on with the remaining entries.
          try {
            r.removeItem(subscribers[i].getRepositoryId(), subscriberDescName);
          }
          catch (RepositoryException exc) {
            if (isLoggingError()) {
              logError("Error trying to remove our entry from the subscriber table" + getItemDescriptorName() + " " + addr + ":" + port);
            }
          }
        }
      }
    }
  }
  
  /**
   * Called by the das_gsa repository's event server
   * when we're enabling our item descriptors
   */
  void initSubscribers ()
  {
    // Subscribers are notified only in distributed cache mode.
    if (isDistributedCacheMode ()) {
      getGSARepository().getEventServer();
      subscribe();
      sendEventToSubscribers(new GSAEvent(GSAEvent.NOTICE, new Object[0]));
    }
  }

  /**
   * Get the list of subscribers for this item descriptor.
   * RepositoryItem objects returned are instances of the subscriberItemDescriptor.
   * If the GSARepository property loadSubscribersOnStartup is false then nothing
   * is returned.
   * @param pDoNotCache if set to true then the query will be done fresh against the database
   * @return a list of RepositoryItems, or null if loading subscribers is disabled
   * or the query could not be created.
   */
   
  RepositoryItem[] querySubscribers (boolean pDoNotCache)
  {
    // check flag
    if (!getGSARepository().getLoadSubscribersOnStartup()) {
      return null;
    }

    GSAItemDescriptor desc = getSubscriberItemDescriptor();
    if (desc == null) {
      return new RepositoryItem[0];
    }
    

    GSARepository r = desc.getGSARepository();
    
    RepositoryView view = desc.getRepositoryView();
    if (view == null) {
      if (isLoggingError()) {
        logError(format("ERR_NO_SUBSCRIBER_ITEM_DESCRIPTOR"));
      }
      return new RepositoryItem[0];
    }

    QueryBuilder qb = view.getQueryBuilder();

    Query q = null;

    try {
      QueryExpression pqe = qb.createPropertyQueryExpression("itemdescriptor");
      QueryExpression cqe = qb.createConstantQueryExpression(getItemDescriptorName());

      q = qb.createComparisonQuery(pqe, cqe, QueryBuilder.EQUALS);

      QueryExpression rpqe = qb.createPropertyQueryExpression("repository");
      QueryExpression rcqe = qb.createConstantQueryExpression(getGSARepository().getInvalidationAbsoluteName());
      Query rq = qb.createComparisonQuery(rpqe, rcqe, QueryBuilder.EQUALS);

      // A subscriber row matches only when both its item descriptor name and its repository
      // invalidation name equal this descriptor's.
      Query[] andElements = { q, rq };
      q = qb.createAndQuery(andElements);
    }
    catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError("Unable to create query for subscribers: " + exc);
      }
      return null;
    }

    RepositoryItem[] subscribers = null;

    TransactionDemarcation td = new TransactionDemarcation();
   try
   {
     td.begin(r.getTransactionManager(), TransactionDemarcation.REQUIRED);
     // pDoNotCache marks the query as not cacheable, so the result is read fresh from the
     // database.
     if (pDoNotCache) {
       QueryOptions qo = new QueryOptions(0, RepositoryView.END_INDEX_ALL, null, null);
       qo.setDoNotCacheQuery(true);
       subscribers = view.executeQuery(q, qo);
     } else {
       subscribers = view.executeQuery(q);
     }
   } catch (TransactionDemarcationException tde) {
     if (isLoggingError()) {
       logError(tde);
     }
   } catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError("Error trying to get subscribers: " + exc);
      }
    }
    finally
    {
      try
      {
        // end runs on every path, including after a failed query, so the demarcated transaction
        // never stays open.
        td.end();
      }
      catch (TransactionDemarcationException tde)
      {
        if (isLoggingError()) {
          logError(tde);
        }
      }
    }

    return subscribers;
  }

  /**
   * Get the transaction from the repository, creating one if none is present.
   * We use the connection of the transaction elsewhere on, obtained through {@link #getConnection getConnection()}
   * as we do queries.
   * @return the transaction used.
  */

  public GSATransaction getGSATransaction()
  {
    return getGSATransaction(true);
  }

  /**
   * Get the transaction from the repository.
   * We use the connection of the transaction elsewhere on, obtained through {@link #getConnection getConnection()}
   * as we do queries.
   * @param pCreate true to create the transaction if none is present
   * @return the transaction used.
   */
  public GSATransaction getGSATransaction(boolean pCreate)
  {
    // With pCreate false the result may be null when no GSATransaction exists.
    if (pCreate) {
      return GSATransaction.getGSATransaction(getGSARepository());
    } else {
      return GSATransaction.findGSATransaction(getGSARepository());
    }
  }

  /**
   * Get a database connection for the datasource associated with this repository.
   * @return the connection used; if null then there is no GSATransaction
   * @param pTr the transaction
   * @exception SQLException if the datasource could not be contacted
   */
  
  
  public Connection getConnection (GSATransaction pTr)
    throws SQLException
  {
    // No transaction means no connection. Callers must handle null.
    if (pTr == null) {
      return null;
    }
    return pTr.getConnection();
  }
  
  /**
   * Return the Connection to the Repository
   * @param pTr the transaction
   * @param pConnection the connection
   */

  public void close (GSATransaction pTr, Connection pConnection)
  {
    // The connection goes back through the transaction only when both are present. Otherwise
    // nothing is released.
    if (pConnection != null && pTr != null) {
      try {
        pTr.closeConnection(pConnection);
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }

  /**
   * Close the result set
   * @param pResultSet the resultset to close
   */
  protected void close (ResultSet pResultSet)
  {
    if (pResultSet != null) {
      try {
        pResultSet.close();
      }
      catch (Throwable exer) {
        error(exer);
      }
    }
  }
  
  /**
   * Close the statement (which closes any associated result sets)
   * @param pStatement the statement to close
   */
  public void close(Statement pStatement) {
      if (pStatement != null) {
          try {
              pStatement.close();
              pStatement = null;
          }
          catch (Throwable exer) {
              error(exer);
          }
      }
  }
  
    /**
     * Close the connection when we're done with it
     * @param pConnection  the connection to close
     */
    
    protected void close (Connection pConnection)
    {
      if (pConnection != null) {
          try {
              pConnection.close();
          }
          catch (Throwable exer) {
              error(exer);
          }
      }
    }

  /**
   * Centralized method to close GSA resources: result set, statement, connection, and transaction
   * @param pResultSet the current result set (may be null)
   * @param pStatement the current statement (may be null)
   * @param pConnection the current connection (may be null)
   * @param pTransaction the current transaction (may be null)
   */
  
  protected final void close (ResultSet pResultSet, SQLStatement pStatement, Connection pConnection,
                        GSATransaction pTransaction)
  {
    // Nested finally blocks close each resource even if an earlier close throws. The order is
    // result set, then statement, then the connection handed back through the transaction.
    try {
      close(pResultSet);
    }
    finally {
      try {
        close(pStatement);
      }
      finally {
        close(pTransaction, pConnection);
      }
    }
  }
  
    /**
     * Centralized method to close this repo's resources, the ResultSet, statement, and Connection
     * @param pResultSet the current result set (may be null)
     * @param pStatement the current statement (may be null)
     * @param pConnection the current connection (may be null)
     */

  protected final void close (ResultSet pResultSet, SQLStatement pStatement, Connection pConnection)
  {
      // Unlike the four-argument form, this closes the connection directly instead of returning it
      // through a GSATransaction.
      try {
          close(pResultSet);
      }
      finally {
          try {
              close(pStatement);
          }
          finally {
              close(pConnection);
          }
      }
    
  }
  
  /**
   * Close the SQL statement
   * @param pStatement the statement to close (may be null)
   */
  protected final void close (SQLStatement pStatement) {
      if (pStatement != null) {
        try {
            pStatement.close();
        }
        catch (Throwable exer) {
            error(exer);
        }          
      }
  }

  /**
   * This method forces a rollback on a GSATransaction.
   */
    
  public void rollback ()
  {
    GSARepository r = getGSARepository();
    if (r != null) {
      r.rollback();
    }
  }

  /**
   * Separator between the parts of a multi-column id string, as used by stringToRawId.
   */
  char mIdSeparator = DEFAULT_ID_SEPARATOR;

  public void setIdSeparator(char pValue) {
    mIdSeparator = pValue;
  }

  public char getIdSeparator() {
    return mIdSeparator;
  }

  GSAPropertyDescriptor[] mDefaultProperties = null;
  
  /**
   * translates a separated string into the raw GSA id used internally.
   */

  public GSAId stringToRawId( String pStringId) {
    if (pStringId == null)
      return null;

    // Without a primary table the id is treated as a single column.
    Table pri = getPrimaryTable();
    int idColCnt;
    if (pri != null) {
      idColCnt = pri.getIdColumnCount();
    } else {
      idColCnt = 1;
    }

    if (idColCnt == 1) {
      Class type = getIdTypes()[0];
      Object tmp = null;
      try {
    	  // The literal string "null" gives a null element. An id type outside the listed ones
    	  // also gives null instead of failing.
    	  if(pStringId.equals("null")) tmp = null;
          else if (type == String.class) tmp = pStringId;
          else if (type == Integer.class) tmp = Integer.valueOf(pStringId);
          else if (type == Long.class) tmp = Long.valueOf(pStringId);
          else if (type == Float.class) tmp = Float.valueOf(pStringId);
          else if (type == Double.class) tmp = Double.valueOf(pStringId);
          else if (type == Short.class) tmp = Short.valueOf(pStringId);
          else if (type == Timestamp.class) tmp = Timestamp.valueOf(pStringId);
          else if (type == Date.class) tmp = java.sql.Date.valueOf(pStringId);
          else tmp = null;
      } catch (IllegalArgumentException iae) {
        String[] args = new String[]{pStringId, type.getName()};
        throw new IllegalArgumentException(format("ERR_INVALID_KEY_ENCODING", args)); 
      }
      return generateGSAId(tmp);
    } else { 
      // multiple key parts, break up the string using the
      // given separator
      Class[] types = getIdTypes();
      // For example, with the separator ':' and types Integer and String, "12:abc" yields the
      // elements 12 and "abc". Splitting honours quoting, so a quoted separator stays inside its
      // part.
      String[] idStrings = StringUtils.splitStringAtCharacterWithQuoting(pStringId, getIdSeparator());
      // The number of parts must equal the number of id columns exactly, or the whole string is
      // rejected.
      if (idStrings.length != idColCnt) {
        String[] args = new String[]{pStringId, getItemDescriptorName()};
        throw new IllegalArgumentException(format("ERR_INVALID_KEY_ENCODING", args));
      }
      Object[] idObjects = new Object[idStrings.length];
      for (int i = 0; i < idStrings.length; i++) {
        Object tmp = null;
        try {
        	if(idStrings[i].equals("null")) tmp = null;
            else if (types[i] == String.class) tmp = idStrings[i];
            else if (types[i] == Integer.class) tmp = Integer.valueOf(idStrings[i]);
            else if (types[i] == Long.class) tmp = Long.valueOf(idStrings[i]);
            else if (types[i] == Float.class) tmp = Float.valueOf(idStrings[i]);
            else if (types[i] == Double.class) tmp = Double.valueOf(idStrings[i]);
            else if (types[i] == Short.class) tmp = Short.valueOf(idStrings[i]);
            else if (types[i] == Timestamp.class) tmp = Timestamp.valueOf(idStrings[i]);
            else if (types[i] == Date.class) tmp = java.sql.Date.valueOf(idStrings[i]);
            else tmp = null;
        } catch (IllegalArgumentException iae) {
          String[] args = new String[]{idStrings[i], types[i].getName()};
          throw new IllegalArgumentException(format("ERR_INVALID_KEY_ELEMENT", args));
        }
        idObjects[i] = tmp;
      }
      return generateGSAId(idObjects);
    }
  }

  /**
   * return true if we're sure we run a transaction when getting a cached item.
   * @param pReadWrite true if we intend to write the result.
   * @return true if we use a transaction
   */
  boolean getUseTransactionsForCachedGetValue (boolean pReadWrite)
  {
    // Cached reads use a transaction when the repository forces it, when the isolation level is
    // not READ_COMMITTED, or for writes in locked cache mode.
    if (getGSARepository().getUseTransactionsForCachedReads()) {
      return true;
    }

    // any isolation level other than READ_COMMITTED requires a transaction
    if (getIsolationLevel() != READ_COMMITTED) {
      return true;
    }

    // if we are in "locked" cache mode, then when updating
    // an item we'll need to check the locks.  This requires
    // that we run the risk of running off to the database
    // if we find that the item has been modified.
    if (pReadWrite && isLockedCacheMode()) {
      return true;
    }

    return false;
  }

  /**
   * Check for a persistent item with the given id.  This is done uncached and is intended for
   * getItemForUpdate and getItemForInsert processing.
   * @param pId the ID of the item to check
   * @return true if we know the item exists in the repository
   */

  public boolean checkForPersistentItem (GSAId pId)
  {
    if (isLoggingDebug()) {
      debug("checkForPersistentItem<" + getItemDescriptorName() + ">(" + pId + ")", 1);
    }
    
    Table t = getPrimaryTable();
    if (t == null) return true;

    Connection c = null;
    SQLQuery    sq = null;
    ResultSet results = null;

    Transaction tran = getGSARepository().ensureTransaction();
    GSATransaction tr = getGSATransaction();
    if (tr == null) return true;
    try {

      PerformanceMonitor.startOperation("GSA Uncached checkForItem", getItemDescriptorName());

      c = getConnection(tr);

      // create a query that will do the check
      Builder builder = getBuilder();
      Clause queryClause = (Clause) builder.createIdMatchingQuery(new GSAId[]{pId});
      
      // add the wrapper for the filter clause if it is used.
      Clause fq = getFilterQuery();
      // With a filter query, the id must also pass the filter, so filtered-out rows count as
      // absent.
      if (fq != null) {
        Query[] pieces = { queryClause, fq };
        queryClause = (Clause) builder.createAndQuery(pieces);
      }

      sq = new SQLQuery(this, queryClause);
      sq.setCountOnly(true);

      results = sq.executeQuery(c);

      // The query is count-only, so the first column of the single row holds the number of
      // matching rows. Any count above zero means the item exists.
      if (results.next()) {
        return results.getInt(1) > 0;
      } else {
        // is this even possible?
        return false;
      }
    }      
    catch (SQLTransactionRollbackException rbe) {
      // assume it's there
      return true;
    }
    catch (SQLException sqle) {
      // assume it's there on other errors
      return true;
    }
    catch (RepositoryException re) {
      // ditto
      return true;
    }
    finally {
      close(results, sq, c, tr);
      // Commit only when ensureTransaction returned null. When it returned a transaction, that
      // transaction is left open, and the close above has already handed the connection back
      // through tr.
      if (tran == null) {
        getGSARepository().commitTransaction();
      }
      PerformanceMonitor.endOperation("GSA Uncached checkForItem", getItemDescriptorName(), getRepositoryImpl());
    }
  }

  /**
   * Get an item, using repository transactions
   * @param pId the id
   * @param pReadWrite true if this is a getItemForUpdate
   * @exception RepositoryException if something goes wrong
   */

  public GSAItem getItem (GSAId pId, boolean pReadWrite)
    throws RepositoryException
  {
    // Null ids and ids that Utils treats as null return null without touching the cache or a
    // transaction.
    if (pId == null || Utils.isNullId(pId)) {
      return null;
    }
    String idStr = pId.toString();

    GSARepository repos = getGSARepository();
    Transaction tr = null;
    boolean transactionEnsured = false;
    
    GSAItem item = null;
    GSAItem tItem = null;

    try {

      // the cached item can be "removed" for two reasons: firstly the item was
      // created in the current repository transaction, and then deleted.
      // the second reason is that a remove-item event was processed, which indicates
      // that the item was deleted in some other transaction context.

      // there are two ways of viewing this.  first, the remove-item case indicates that
      // the item contents must either have already been flushed out and/or junked, or
      // that the item being inavalid means that we should treat it like it's not even
      // loaded into the cache.

      // so if we get a removed flag, it really means that we
      // have to read our transaction context to see if we are allowed
      // to see the item.

      item = getCachedItem(idStr);

      // Items of ambiguous existence skip the cache answer and go on to the transient and
      // persistent lookups below.
      if (item != null && !item.isAmbiguousExistence()) {
        if (item.isRemovedInternal()) {
          if (isLoggingDebug()) {
            logGetItem (idStr, pReadWrite, null, "cached item was marked as removed");
          }
          return null;
        } 
        
        // Without transactions, a cached item can only be hidden by a removal recorded in the
        // current transaction, and only items with open transactions are checked.
        if (!getUseTransactionsForCachedGetValue(pReadWrite)) {
          // if there are no transactions then the item could not have been
          // deleted.
          if (item.getNumTransactions() > 0) {
            Transaction t = repos.currentTransaction();
            ItemTransactionState state = null;

            if (t != null && (state = item.lookupItemTransactionState(t)) != null && state.isRemoved()) {
              if (isLoggingDebug()) {
                logGetItem (idStr, pReadWrite, null, "cached item was marked as removed");
              }
              return null;
            }
          }
        } else {
          // Here a transaction is required. State is looked up for it, and a missing state is an
          // error rather than a miss.
          if (!transactionEnsured) {
            tr = repos.ensureTransaction();
            transactionEnsured = true;
          }

          ItemTransactionState state;
          state = item.getItemTransactionState(pReadWrite, tr);
          if (state == null) {
            throw new RepositoryException("Not in a transaction");
          }

          if (state.isRemoved()) {
            if (isLoggingDebug()) {
              logGetItem (idStr, pReadWrite, null, "item removed in this transaction");
            }
            return null;
          }
        }

        // With a supertype, a cached item whose descriptor is not an instance type of this one is
        // reported as not found.
        if (getSuperTypeDescriptor() != null &&
            !areInstances(item.getItemDescriptor())) {
          if (isLoggingDebug()) {
            logGetItem (idStr, pReadWrite, null, "item is the wrong type");
          }
          return null;
        }
        
        return item;
      } else if (mStoreTransientItems) {
        // check the transient list
        tItem = getTransientItem  (idStr);
        GSATransaction t = getGSATransaction(false);
        if (t != null && tItem == null) {
          tItem = t.getCreatedItem(getBaseDescriptor(), idStr);
        }
        if (tItem != null) {
          if (isLoggingDebug()) {
            logGetItem (idStr, pReadWrite, tItem, "found in transient item table");
          }

          if (tItem.isRemoved()) {
            if (isLoggingDebug()) {
              logGetItem (idStr, pReadWrite, tItem, "found deleted in transient item table");
            }
            return null;
          }
        }
      }

      // see if we can find it in some other way.  this doesn't use the
      // getItem* methods at all!        
      if (tItem == null) {
        if (!transactionEnsured) {
          transactionEnsured = true;
          tr = repos.ensureTransaction();
        }

        tItem = getOrWaitForPersistentItem(pId);
      }

      return tItem;
    }
    catch (RemovedItemException exc) {
      if (isLoggingDebug()) {
        logGetItem (idStr, pReadWrite, null, "caught removed item exception - returning null");
      }

      return null;
    } finally {
      // Commit only if this call ensured the transaction and ensureTransaction returned null. The
      // transactionEnsured flag keeps ensureTransaction to at most one call per getItem.
      if (transactionEnsured && tr == null) {
        repos.commitTransaction();
      }
    }
  }

  /**
   * Prefix names the public call the lookup came from, getItemForUpdate when pReadWrite is true.
   */
  protected void logGetItem (String pId, boolean pReadWrite, GSAItem pItem, String pDetail)
  {
    String prefix;
    if (pReadWrite) {
      prefix = "getItemForUpdate";
    } else {
      prefix = "getItem";
    }

    logDebug(prefix + "(" + getItemDescriptorName() + ":" + pId + ") -> " + pItem + " (" + pDetail + ")");
  }

  /**
   * This will return the items that match the given IDs.  If pReadWrite is true
   * then the items will be cached in write mode.
   * If some of the ids cannot be found (i.e. their items do not exist in the repository)
   * then they will not appear in the resulting list.
   * @param pIds a collection of ids
   * @param pReadWrite TRUE if we need the items in read-write mode in the cache.
   * @return a map of ids to GSAItem instances
   */

  public Map<String, GSAItem> getItems (Collection<GSAId> pIds, boolean pReadWrite)
    throws RepositoryException
  {
    // Transient items are included by default.
    return getItems (pIds, pReadWrite, true);
  }

  public Map<String, GSAItem> getItems (Collection<GSAId> pIds, final boolean pReadWrite, boolean pGetTransientItems)
    throws RepositoryException
  {
    // Passes true for the remaining flag.
    return getItems (pIds, pReadWrite, pGetTransientItems, true);
  }

  public static class DirectSqlResult {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

    /**
     * id is the item ID associated to this direct sql result.
     */
    public GSAId id;

    /**
     * defaultProps is those properties that were set as default properties for this item descriptor.
     */
    public Map<GSAPropertyDescriptor, Object> defaultProps;

    public DirectSqlResult(GSAId pId) {
      id = pId;
    }

    /**
     * defaultProps may be null, as with the one-argument constructor; setPropertiesOnItem then
     * does nothing.
     */
    public DirectSqlResult(GSAId pId, Map<GSAPropertyDescriptor, Object> pDefaultProps) {
      id = pId;
      defaultProps = pDefaultProps;
    }
  }

  /**
   * Returns the items corresponding to the given ids, keyed by id string.
   * Cached items are used where possible; the remaining ones are either
   * looked up among transient items, created as lazily loaded items or
   * loaded from the database.
   */
  protected Map<String,GSAItem> getItems (Collection<GSAId> pIds, boolean pReadWrite,
                               boolean pGetTransientItems, boolean pAllowLazyLoading)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      StringBuilder b = new StringBuilder();
      if (pReadWrite) {
        b.append("getItemsForUpdate(");
      }
      else {
        b.append("getItems(");
      }
      b.append(getItemDescriptorName());
      b.append(": ");
      b.append(pIds);
      b.append(")");
      logDebug(b.toString());
    }

    Transaction tr = null;
    boolean transactionEnsured = false;

    boolean lazy = pAllowLazyLoading && isItemLazyLoading();

    try
    {
      int numItems = pIds.size();
      // Empty input yields null rather than an empty map.
      if (numItems == 0)
        return null;
      Map<String, GSAItem> answer = createSizedMap(numItems);

      List<GSAId> neededIds = null;
      List<GSAId> fetchableIds = null;
      List<GSAItem> stubItems = null;
      for (Iterator<GSAId> idIter = pIds.iterator(); idIter.hasNext(); ) {
        GSAId id = idIter.next();
        // Null ids and ids for which Utils.isNullId is true are skipped without an entry.
        if (id == null || Utils.isNullId(id))
          continue;
        String idStr = id.toString();
        GSAItem item = getCachedItem(idStr);
        if (item != null)
        {
          // The transaction is ensured at most once per call, and only when cached values are read
          // transactionally.
          if (getUseTransactionsForCachedGetValue(pReadWrite) && !transactionEnsured) {
            tr = getGSARepository().ensureTransaction();
            transactionEnsured = true;
          }
          // Removed cached items are skipped, so the answer has no entry for them.
          if (isCachedItemRemoved(item, pReadWrite, tr))
            continue;

          // The id names a specific descriptor that differs from the cached item's. The subtype
          // value for that descriptor is written into the item so that updateItemType can retype
          // it.
          if (getSubTypeProperty() != null && id.getGSAItemDescriptor() != null)
          {
            GSAItemDescriptor targetDesc = id.getGSAItemDescriptor();
            if (!targetDesc.equals(item.getItemDescriptor()))
            {
              Map<Object, GSAItemDescriptor> subTypeMap = getTypeDescriptorMap();
              GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
              Object subTypeValue = null;
              if (subTypeMap != null)
              {
                for (Iterator<Map.Entry<Object, GSAItemDescriptor>> entryIter =
                       subTypeMap.entrySet().iterator(); entryIter.hasNext(); )
                {
                  Map.Entry<Object, GSAItemDescriptor> entry = entryIter.next();
                  if (targetDesc.equals(entry.getValue()))
                  {
                    // Converting the map key to raw form and back gives the subtype value in the
                    // form the property holds in the cache.
                    subTypeValue = subTypeProp.rawToReal(subTypeProp.realToRaw(entry.getKey()));
                    break;
                  }
                }
              }
              if (subTypeValue != null)
              {
                // Without transaction state the value becomes the current property; otherwise it
                // is stored in that state's cache.
                ItemTransactionState state = item.getItemTransactionStateUnchecked(false);
                if (state == null)
                {
                  item.setCurrentProperty(subTypeProp, subTypeValue, true);
                }
                else
                {
                  item.setPropertyValueInCache(state, subTypeProp, subTypeValue);
                }
                updateItemType(item);
              }
            }
          }
          // Cached items that are not instances of this descriptor are left out. The exception is
          // a dynamic subtype with the same name, which is rebound to this descriptor.
          if (getSuperTypeDescriptor() != null && !areInstances(item.getItemDescriptor()))
          {
            if (isDynamicSubType() && 
                getItemDescriptorName().equals(item.getItemDescriptor().getItemDescriptorName()))
            {
              item.setItemDescriptor(this);
            }
            else
            {
              continue;
            }
          }

          // A cached item without default data is returned as is but also queued for fetching, so
          // its default properties get loaded.
          if (!item.hasDefaultData())
          {
            if (fetchableIds == null) {
              fetchableIds = new ArrayList<GSAId>();
            }
            fetchableIds.add(id);

            if (stubItems == null) {
              stubItems = new ArrayList<GSAItem>();
            }
            stubItems.add(item);
          }
          answer.put(idStr, item);
	      }
        else
        {
          // Uncached ids are both candidates for transient lookup or stub creation and ids to
          // fetch.
          if (neededIds == null) {
            neededIds = new ArrayList<GSAId>(numItems);
          }
          neededIds.add(id);

          if (fetchableIds == null) {
            fetchableIds = new ArrayList<GSAId>();
          }
          fetchableIds.add(id);
        }
      }

      // look up transient items, which are only cached and not persisted
      GSATransaction t = getGSATransaction(false);
      // Transient items are looked up only when they are stored, and only if the caller asked for
      // them or a transaction exists.
      if (mStoreTransientItems && neededIds != null &&  (pGetTransientItems || t != null))
      {
        for (Iterator<GSAId> neededIter = neededIds.iterator(); neededIter.hasNext(); )
        {
          GSAId id = neededIter.next();
          String idStr = id.toString();
          
          GSAItem transientItem = getTransientItem(idStr);
          
          if (t != null && transientItem == null)
          {
            transientItem = t.getCreatedItem(getBaseDescriptor(), idStr);
          }
          
          if (transientItem != null)
          {
            boolean canUseItem = false;
            // Without pGetTransientItems, a transient item is used only while its add is in
            // progress in the current transaction.
            if (pGetTransientItems)
            {
              canUseItem = true;
            }
            else
            {
              ItemTransactionState ts = transientItem.lookupItemTransactionState();
              if (ts != null && ts.isAddInProgress()) {
                canUseItem = true;
              }
            }
            if (canUseItem)
            {
              // A removed transient item maps to null in the answer, whereas a removed cached item
              // is left out entirely.
              if (transientItem.isRemoved()) {
                // removed items map to null
                transientItem = null;
              }
              answer.put(idStr, transientItem);
              // Removing the id here keeps it from being turned into a lazily loaded stub.
              neededIter.remove();
            }
          }
        }
      }

      if (lazy) {
        if (!transactionEnsured)
        {
          tr = getGSARepository().ensureTransaction();
          transactionEnsured = true;
        }

        Map<String, GSAItem> itemLookup = (fetchableIds == null ? new HashMap<String, GSAItem>() :
          new HashMap<String, GSAItem>(fetchableIds.size()));

        final Collection<GSAItem> createdStubItems;
        if (neededIds == null || neededIds.isEmpty()) {
          createdStubItems = null;
        }
        else {
          createdStubItems = createLazyLoadedItems(neededIds, getGSATransaction().getTransaction());
          for (Iterator<GSAItem> iter = createdStubItems.iterator();
               iter.hasNext(); ) {
            GSAItem item = iter.next();
            itemLookup.put(item.getRepositoryId(), item);
          }
        }

        if (stubItems != null && !stubItems.isEmpty()) {
          for (Iterator<GSAItem> iter = stubItems.iterator(); iter.hasNext(); ) {
            GSAItem item = iter.next();
            itemLookup.put(item.getRepositoryId(), item);
          }
        }
        if (fetchableIds == null || fetchableIds.isEmpty())
          return answer;

        List<GSAItem> fetchableItems = new ArrayList<GSAItem>(fetchableIds.size());
        for (Iterator<GSAId> idIter = fetchableIds.iterator(); idIter.hasNext(); ) {
          GSAItem item = itemLookup.get(idIter.next());
          if (item != null) {
            fetchableItems.add(item);
          }
        }
        // When the one-time setting is present it overrides the general batch setting for this
        // call.
        Boolean batchLoadOneTime = LoadingStrategyContext.getAndClearNextBatchLazyLoad();
        boolean batchLoad = LoadingStrategyContext.getBatchLazyLoad();
        if (batchLoadOneTime != null) {
          batchLoad = batchLoadOneTime.booleanValue();
        }
        if (batchLoad) {
          new LoadBatchSelector(getGSARepository(),
                                this,
                                fetchableItems,
                                getGSARepository().getLazyBatchLoadTimeout(),
                                getLoadItemBatchSize());
        }
        // Only newly created stubs are added here; cached stubs were already put in the answer.
        if (createdStubItems != null)
        {
          for (Iterator<GSAItem> iter = createdStubItems.iterator(); iter.hasNext(); )
          {
            GSAItem item = iter.next();
            answer.put(item.getRepositoryId(), item);
          }
        }
        return answer;
      }
      else
      {
        if (fetchableIds == null || fetchableIds.isEmpty()) {
          return answer;
        }
        if (!transactionEnsured)
        {
          tr = getGSARepository().ensureTransaction();
          transactionEnsured = true;
        }
        // This loads both uncached ids and cached items lacking default data into the answer.
        getPersistentItems(fetchableIds, answer, true);
        return answer;
      }
    } finally {
      // A commit happens only when a transaction was ensured in this method and no transaction
      // object came back from ensureTransaction. Otherwise the transaction is left to its owner.
      if (transactionEnsured && tr == null) {
        getGSARepository().commitTransaction();
      }
    }
  }

  /**
   * This method answers whether or not a cached item is considered removed based
   * on the supplied information
   * @param pItem the item to be tested for removed state
   * @param pReadWrite whether the operation is a readwrite or read only
   * @param pTrans currently active transaction
   * @return whether the supplied cached item is considered removed
   */
  protected boolean isCachedItemRemoved(GSAItem pItem, boolean pReadWrite, Transaction pTrans)
    throws RepositoryException {
    // A null item is reported as not removed.
    if (pItem == null) {
      return false;
    }
    if (pItem.isRemovedInternal())
      return true;

    // In transactional mode an item must have transaction state; a RemovedItemException counts as
    // removed.
    if (getUseTransactionsForCachedGetValue(pReadWrite))
    {
      ItemTransactionState state;
      try {
        state = pItem.getItemTransactionState(pReadWrite, pTrans);
        if (state == null) {
          throw new RepositoryException("Not in a transaction");
        }
        if (!state.isRemoved())
          return false;
        else
          return true;
      } catch (RemovedItemException exc) {
        return true;
      }
    }
    else
    { // not using transactions
      // Without transactional reads, only the repository's current transaction is consulted, and
      // only if the item takes part in some transaction.
      if (pItem.getNumTransactions() > 0)
      {
        // ask Repository for current transaction
        Transaction t = getGSARepository().currentTransaction();
        ItemTransactionState state = null;
        if (  t != null &&
              (state = pItem.lookupItemTransactionState(t)) != null )
        {
          if (state.isRemoved())
            return true;
        }
      }
    }
    return false;
  }

  /**
   * This method will fulfill the contract of returning items given the
   * direct sql result set and setting the default properties on them
   * associated to the DirectSqlResult.
   * 
   * @param pDirectSqlResults list of DirectSqlResult in the same
   * order as item ids should be returned.
   * @param pReadWrite whether the operation is read only or read write
   * @param pTr the transaction within which this operation proceeds
   * @param pOptions option list on the operation.
   */
  List<GSAItem> getItemsFromProperties (List<DirectSqlResult> pDirectSqlResults, boolean pReadWrite, 
      GSATransaction pTr, QueryOptions pOptions)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      StringBuilder b = new StringBuilder();
      if (pReadWrite) {
        b.append("getItemsForUpdate(");
      }
      else {
        b.append("getItems(");
      }
      b.append(getItemDescriptorName());
      b.append(": ");
      b.append(pDirectSqlResults);
      b.append(")");
      logDebug(b.toString());
    }

    // When getCacheItemsWithQuery is true, uncached items are created and cached here, and their
    // values come from the direct SQL results. Otherwise they are loaded from the database.
    boolean createUncachedItems = getCacheItemsWithQuery(pOptions);
    
    int numItems = pDirectSqlResults.size();
    // Empty input yields null rather than an empty list.
    if (numItems == 0)
      return null;
    Map<String, GSAItem> answer = createSizedMap(numItems);
    
    // create map of string keyed dsr objects
    Map<String, DirectSqlResult> indexedDSR = createSizedMap(numItems);
    for (Iterator<DirectSqlResult> dsrIter = pDirectSqlResults.iterator(); dsrIter.hasNext(); )
    {
      final DirectSqlResult dsr = dsrIter.next();
      // With duplicate ids the later result's default properties win.
      indexedDSR.put(dsr.id.toString(), dsr);
    }
    
    GSARepository repos = getGSARepository();

    List<GSAId> neededIds = null;
    for (Iterator<DirectSqlResult> idsIter = pDirectSqlResults.iterator(); idsIter.hasNext(); ) {
      final DirectSqlResult dsr = idsIter.next();
      GSAId gsaid = dsr.id;
      if (gsaid == null || Utils.isNullId(gsaid))
        continue;
      String idStr = gsaid.toString();
      GSAItem item = getCachedItem(idStr);
      if (item != null)
      {
        if (item.isRemovedInternal())
          continue;
        if (!getUseTransactionsForCachedGetValue(pReadWrite))
        {
          if (item.getNumTransactions() > 0)
          {
            // ask Repository for current transaction
            Transaction t = repos.currentTransaction();
            ItemTransactionState state = null;
            if (  t != null &&
                (state = item.lookupItemTransactionState(t)) != null )
            {
              if (state.isRemoved())
                continue;
            }
          }
        }
        else
        {
          ItemTransactionState state;
          try {
            state = item.getItemTransactionState(pReadWrite, pTr.getTransaction());
            if (state == null)
              throw new RepositoryException("Not in a transaction");
            if (state.isRemoved())
              continue;
          } catch (RemovedItemException re) {
            continue;
          }
        }
        if (getSuperTypeDescriptor() != null && !areInstances(item.getItemDescriptor()))
          continue;
        
        answer.put(idStr, item);

      }
      else //item is null
      {
        // if we can cache things, we'll populate values into it later
	      if (createUncachedItems) {
          item = createItem(gsaid, false, pTr.getTransaction());
          // The instance returned by putItemInCache is the one kept in the answer.
          item = putItemInCache(idStr, item, null, pTr.getTransaction());
          answer.put(idStr, item);
        }
        else {
          if (neededIds == null) {
            neededIds = new ArrayList<GSAId>(numItems);
          }
          neededIds.add(gsaid);
        }
      }
    } // while there are still ids

    if (neededIds != null) {
      getPersistentItems(neededIds, answer, true);
    }
    // Default properties from the SQL results are applied to every answered item, cached ones
    // included.
    for (Iterator<GSAItem> iter = answer.values().iterator(); iter.hasNext(); )
    {
      GSAItem item = iter.next();
      // Items are matched to results by raw repository id, which must equal the id string used as
      // key above.
      DirectSqlResult dsr = indexedDSR.get(item.getRawRepositoryId());
      try {
        setPropertiesOnItem(item, dsr.defaultProps);
      } catch (RepositoryException exc) {
        // ignored for now;
      }
    }
    
    List<GSAItem> results = new ArrayList<GSAItem>(answer.size());
    
    // The list follows the input order. Ids skipped earlier give null elements, and a repeated id
    // repeats the same item.
    for (Iterator<DirectSqlResult> resultIter = pDirectSqlResults.iterator(); resultIter.hasNext(); ) {
      DirectSqlResult dsr = resultIter.next();
      if (dsr != null && dsr.id != null)
        results.add(answer.get(dsr.id.toString()));
    }

    return results;
  }

  /**
   * this method sets a map of properties on an item.
   * 
   * @param pItem item to set properties on.
   * @param pPropertyToValueMap mapping of GSAPropertyDescriptor objects
   * to raw object values.  These values will become the cached values
   * for the supplied item.
   */
  public void setPropertiesOnItem(GSAItem pItem, Map<GSAPropertyDescriptor, Object> pPropertyToValueMap)
  throws RepositoryException
  {
    if (pPropertyToValueMap == null || pPropertyToValueMap.size() == 0) {
      return;
    }
    
    Set<Map.Entry<GSAPropertyDescriptor, Object>> entries = pPropertyToValueMap.entrySet();
    for (Iterator<Map.Entry<GSAPropertyDescriptor, Object>> iter = entries.iterator(); iter.hasNext(); ) {
      Map.Entry<GSAPropertyDescriptor, Object> entry = iter.next();
      GSAPropertyDescriptor prop = entry.getKey();
      Object val = entry.getValue();
      // Values arrive raw and are converted to real form before caching.
      pItem.setPropertyValueInCache(prop, prop.rawToReal(val));
    }
    // The external cache is updated once, after all values are set.
    pItem.copyCurrentPropertiesToExternalCache();
  }

  /**
   * This method is used in exporting data from a gsa repository.  It returns
   * an array of items for the supplied ids.  Ids for which no item is found,
   * or whose item is not an instance of this descriptor, are left out of the result.
   * 
   * @param pIds list<GSAId> of GSAId
   * @param pConnection connection on which this query is to be made, or null
   * to use a connection of the current transaction
   * @return array of GSAItem which were found for the supplied input list.
   */
  GSAItem[] getItemsForExport (List<?> pIds, Connection pConnection) 
  throws RepositoryException
  {
    if (pIds == null) {
      throw new IllegalArgumentException("null list of ids requested");
    }
    if (isLoggingDebug()) {
      logDebug("getItemsForExport: getting items of type " + getItemDescriptorName() + 
               ", ids: " + StringUtils.makeList(pIds.toArray(), ","));
    }
    RepositoryView v = getRepositoryView();
    Builder b = (Builder) v.getQueryBuilder();
    GSATransaction tr = getGSATransaction();
    Connection c = pConnection;
    ResultSet results = null;
    SQLQuery sq = null;
    try
    {
      if(c == null)
        c = getConnection(tr);
      
      List<GSAItem> answer = new ArrayList<GSAItem>(pIds.size());
      GSAPropertyDescriptor[] props = null;
      int propcnt = 0;

      Table[] tables = null;

      // create a query that returns all properties of this item for the ids
      if (getPrimaryTable() != null) {
        props = getPrimaryTable().getPropertyDescriptors();  
      }
      if(props != null  &&  props.length > 0)
      {
        List<GSAPropertyDescriptor> tmp = new ArrayList<GSAPropertyDescriptor>(props.length);
        for(int i = 0; i < props.length; i++)
        {
          // Only readable, writable and cacheable primary-table properties are exported.
          if(!props[i].isReadable()  ||  !props[i].isWritable()  ||  !props[i].isCacheable())
            continue;
          tmp.add(props[i]);
        }

        propcnt = tmp.size();
        props = new GSAPropertyDescriptor[propcnt];
        tmp.toArray(props);
      }

      GSAId[] ids = new GSAId[pIds.size()];
      pIds.toArray(ids);
      // One query matches all requested ids at once.
      Clause q = (Clause) b.createIdMatchingQuery(ids);

     
      sq = new SQLQuery(this, q);

      GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
      
      if(vp != null)
        sq.addProperty(new PropertyExpression (b, vp));

      for(int i = 0; i < propcnt; i++)
      {
        GSAPropertyDescriptor prop = props[i]; 
        // Id properties, id parts and the version are skipped because they are already selected as
        // id columns or added above. The same test is repeated when reading rows.
        if(prop == getIdProperty()  ||  prop == vp  ||
           prop.getIdPartIndices() != null)
          continue;

        sq.addProperty(new PropertyExpression(b, prop));
      }
      
      // record the parts of the id that we'll have to build the item
      results = sq.executeQuery(c);
      int idColCnt = getPrimaryTable().getIdColumnCount();
      GSAId id;
      GSAItem item;
      while(results.next())
      {
        int colNum = 1;
        Object[] idvals = new Object[idColCnt];
        while(colNum <= idColCnt)
        {
          // Java evaluates the array index before colNum++, so getter i reads column i+1. The id
          // columns fill columns 1 through idColCnt before anything else.
          idvals[colNum-1] = getIdGetters()[colNum-1].getObject(results,colNum++);
        }
        id = generateGSAId(idvals);
        item = createItem(id, false, tr.getTransaction());
        if (vp != null) {
          ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
          Integer version = (Integer) verGetter.getObject(results, colNum++);
          putCurrentProperty(item, vp, version);
        }
        // Columns are read in the order they were added to the query: id columns, then the
        // version, then each remaining property. With two id columns and a version property, the
        // version is column 3 and the first property is column 4. The skip test here must match
        // the one used when building the query, or every later column is read from the wrong
        // place.
        for(int i = 0; i < propcnt; i++)
        {
          GSAPropertyDescriptor prop = props[i];
          if(prop == getIdProperty()  ||  prop == vp  ||
             prop.getIdPartIndices() != null)
            continue;
          ResultSetGetter [] getters = prop.getResultSetGetters(); 
          RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
          Object value;
          if(desc != null)
          {
            if(desc instanceof GSAItemDescriptor)
            {
              Object[] vals = new Object[getters.length];
              for (int g = 0; g<getters.length;g++)
                vals[g] = getters[g].getObject(results, colNum++);
              value = ((GSAItemDescriptor)desc).generateGSAId(vals, true);
            }
            else
            {
              value = getters[0].getObject(results, colNum++);
            }
            putCurrentProperty(item, prop, value);
          }
          else
          {
            value = getters[0].getObject(results, colNum++);
            putCurrentProperty(item, prop, prop.rawToReal(value));
          }
        }   
        // Rows whose resolved type is not an instance of this descriptor are dropped.
        GSAItemDescriptor testDesc = updateItemType(item);
        if (testDesc != null && !areInstances(testDesc))
          continue;
          
        answer.add(item);
      }

      // The primary query is closed before the other tables are loaded on the same connection.
      close(results);
      close(sq);
      tables = getTables();
      for(int i = 0; i < tables.length; i++)
      {
        Table t = tables[i];
        if(t.isPrimaryTable())
          continue;

        props = t.getPropertyDescriptors();
        if(props == null  ||  props.length <= 0)
          continue;

        Map<Object, Object> propsMap = new HashMap<Object, Object>(props.length);

        for(int j = 0; j < props.length; j++)
        {
          if(props[j].isReadable()  &&  props[j].isWritable()  &&  props[j].isCacheable())
          propsMap.put(props[j], null);
        }

        if(propsMap.size() <= 0)
          continue;
            
        for(int j = 0; j < answer.size(); j++){

          item = answer.get(j);

          // clear the values loaded for the previous item
          if (j != 0){
            Iterator<?> it = propsMap.keySet().iterator();
            Object key;
            while(it.hasNext()){
              key = it.next();
              propsMap.put(key, null);
            }
          }
          
          t.loadProperties(item, propsMap, c, false);

          for(int k=0; k<props.length; k++){
            item.setCurrentProperty(props[k], propsMap.get(props[k]));
          }
        }        
      }
    
      // For example, 10 requested ids with 8 matching rows log a warning; duplicate ids also cause
      // a mismatch.
      if (pIds.size() != answer.size() && isLoggingWarning()) {
        logWarning("getItemsForExport: requested " + pIds.size() + " ids " +
                   " but only found " + answer.size() + " items.");
      }
      GSAItem[] tmp = new GSAItem[answer.size()];

      answer.toArray(tmp);

      return tmp;
    }catch(SQLTransactionRollbackException rbe)
    {
      throw new RepositoryRollbackException(rbe);
    }
    catch (SQLException sqle){
      throw new RepositoryException(sqle);
    } finally {
      // The connection and transaction are closed only when this method obtained the connection. A
      // connection passed in by the caller stays open, and only the result set and query are
      // closed.
      if (pConnection == null) {
        close(results, sq, c, tr);
      } else {
        try {
          close(results);
        } finally {
          close(sq);
        }
      }
    }
  }

  /**
	 * <p> Sets the default properties to be populated when pre-fetching on relations to this
	 * descriptor.
	 * @param pDefaultProperties array of default properties
	 */
	public void setDefaultProperties( GSAPropertyDescriptor[] pDefaultProperties ) {
		mDefaultProperties = pDefaultProperties;
    // A null array leaves each property's default flag as it was.
    if ( mDefaultProperties == null ) {
      return;
    }
    // A set gives constant-time membership tests while flagging every property.
    Set<GSAPropertyDescriptor> defaultProps = new HashSet<GSAPropertyDescriptor>( 29 );
    defaultProps.addAll( Arrays.asList( mDefaultProperties ) );
    DynamicPropertyDescriptor[] all = mGSAPropertyDescriptors;
    
    int numProperties = all.length;
    for ( int i = 0; i < numProperties; i++ ) {
      final DynamicPropertyDescriptor dpd = all[i];
      // Only GSA property descriptors carry a default flag; every one of them is set or cleared.
      if (dpd instanceof GSAPropertyDescriptor) {
        GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) dpd;
        gpd.setDefaultProperty( defaultProps.contains( gpd ) );
      }
    }
	}

  /**
	 * <p> Returns the array of default properties to be used when prefetching relations to
	 * this descriptor.  The property descriptors are rebuilt first if the properties
   * have changed.
	 * @see #setDefaultProperties(GSAPropertyDescriptor[])
	 */
	public GSAPropertyDescriptor[] getDefaultProperties() {
    // Rebuilding first makes the returned array reflect current property definitions.
    if (propertiesHaveChanged()) {
      rebuildPropertyDescriptors();
    }

    return mDefaultProperties;
	}

  /**
   * this method answers the default computed property values for this item descriptor.  If
   * an id property is present, then the properties of its group are used.  Otherwise the
   * properties of the primary table are used, if there is one.
   * @return array of property descriptors corresponding to the computed default properties for 
   * this item descriptor
   */
  public GSAPropertyDescriptor[] computeDefaultProperties() {
    // Returns null when there is neither an id property nor a primary table.
    GSAPropertyDescriptor[] props = null;
    GSAPropertyDescriptor idProp = getIdProperty();
    if (idProp != null) {
      props = idProp.getGroupProperties();
    }
    else {
      Table t = getPrimaryTable();
      if (t != null) {
        props = t.getPropertyDescriptors ();
      }
    }
    return props;
  }


	
	/**
	 * Returns a collection of lazy loaded items for the given ids, putting each of them into the item cache.
	 **/
	public Collection<GSAItem> createLazyLoadedItems(Collection<GSAId> pIds, Transaction pTransaction) {
		List<GSAItem> answer = new ArrayList<GSAItem>(pIds.size());
		Iterator<GSAId> iter = pIds.iterator();
		while (iter.hasNext()) {
			GSAId id = iter.next();
			GSAItem item = null;
			// The id's own descriptor, when set, creates the item.
			if (id.getGSAItemDescriptor() != null)
				item = id.getGSAItemDescriptor().createItem(id, false, pTransaction);
			else
				item = createItem(id, false, pTransaction);
			// The cache may hand back an instance it already holds; that instance is returned.
			item = putItemInCache(id.toString(), item, null, null);
			answer.add(item);		
		}
		return answer;
	}
	
	public boolean isItemLazyLoading() {
		return(isItemLazyLoading(true));		
	}

	// the strategy set for the next call wins, then the thread's strategy, then the descriptor's, then the repository's
	public boolean isItemLazyLoading(boolean pClearNext) {
		String apiLoad = LoadingStrategyContext.getAndClearNextLoadStrategy();
		// When pClearNext is false the next-call strategy is put back so the following call still
		// sees it; "default" is not put back.
		if (! pClearNext && apiLoad != null && !apiLoad.equals("default")) {
			LoadingStrategyContext.setNextLoadStrategy(apiLoad);
		}
		if (apiLoad == null || apiLoad.equals("default")) {
			apiLoad = LoadingStrategyContext.getLoadStrategy();
		}
		if (apiLoad.equals("lazy")) {
			return true;
		} else if (apiLoad.equals("eager")) {
			return false;
		}
		String loadAttr = getLoadingStrategy();
		if (loadAttr != null && loadAttr.equals("lazy")) {
			return true;
		} else if (loadAttr != null && loadAttr.equals("eager")) {
			return false;
		}
		return getGSARepository().getLazyLoadItems();
	}
	
	/**
	 * This method returns Boolean.TRUE if the named property for this item descriptor is normally lazy loaded, Boolean.FALSE if it is loaded eagerly, or null if it is not known. 
	 **/	
	public Boolean isPropertyLazyLoading(String pPropertyName) {
		GSAPropertyDescriptor propdesc = getGSAPropertyDescriptor(pPropertyName);
		if (propdesc == null) {
			return Boolean.FALSE;
		}
		RepositoryItemDescriptor desc = null;
		if (propdesc.getComponentItemDescriptor() != null) desc = propdesc.getComponentItemDescriptor();
		else if (propdesc.getPropertyItemDescriptor() != null) desc = propdesc.getPropertyItemDescriptor();
		// Properties that reference no item descriptor are never lazy.
		if (desc == null) return Boolean.FALSE;
	
		// The next-call strategy is always consumed here.
		String apiLoad = LoadingStrategyContext.getAndClearNextLoadStrategy();
		if (apiLoad == null || apiLoad.equals("default")) {
			apiLoad = LoadingStrategyContext.getLoadStrategy();
		}
		if (apiLoad.equals("lazy")) {
			return Boolean.TRUE;
		} else if (apiLoad.equals("eager")) {
			return Boolean.FALSE;
		}
	
		String propLoadAttr = propdesc.getLoadingStrategy();
		if (propLoadAttr != null && propLoadAttr.equals("lazy")) {
			return Boolean.TRUE;
		} else if (propLoadAttr != null && propLoadAttr.equals("eager")) {
			return Boolean.FALSE;
		}
		// Null means the property sets no strategy; the descriptor and repository settings are not
		// consulted.
		return null;
	}
	
	/**
	 * Loads the items for the given list of GSAId objects into pItems, keyed by id string. Items are loaded in batches.
	 */
	protected void getPersistentItems(List<GSAId> pIds, Map<String, GSAItem> pItems, boolean pCacheResults)
			throws RepositoryException {
		getPersistentItems(pIds, pItems, null, pCacheResults);
	}

	protected void getPersistentItems(List<GSAId> pIds, Map<String, GSAItem> pItems,
			Connection pConnection, boolean pCacheResults) throws RepositoryException {
		if (isLoggingDebug()) {
			logDebug("getPersistentItems(" + getItemDescriptorName() + ":" + pIds + ")");
		}
		Table t = getPrimaryTable();
		if (t == null) // we found no primary table name so this type has no persistent fields
			return;
		Builder builder = getBuilder();
		Connection c = null;
		SQLQuery sq = null;
		ResultSet results = null;
		GSATransaction tr = getGSATransaction();
		ArrayList<Object> itemReferences = null;
		ItemTransactionState state = null;
		try {
			PerformanceMonitor.startOperation("GSA getPersistentItems()", getItemDescriptorName());
			c = pConnection != null ? pConnection : getConnection(tr);
	
			GSAPropertyDescriptor props[] = getDefaultProperties();
			int numProps = (props == null) ? 0 : props.length;
			// In disabled cache mode no property columns are selected, only ids and the version.
			if (isDisabledCacheMode()) {
				numProps = 0;
			}
			int numIds = pIds.size();
	
			int batchSize = getLoadItemBatchSize();
			int numBatches = 1;
			if (batchSize > 0) {
				// The +1 can yield a trailing empty batch, e.g. 10 ids with batch size 5 gives 3
				// batches, the third being subList(10, 10); the count check below skips it.
				numBatches = (numIds / batchSize) + 1;
			}
			// Any locality other than "local" counts as external; items are copied to the external
			// cache only after all their properties are set.
			boolean externalCaching = !getCacheLocality().equals("local");
			for (int i = 0; i < numBatches; i++) {
				int startingIndex = i * batchSize;
				int endingIndex = startingIndex + batchSize;
				// without a batch size all ids go into the single batch
				if (endingIndex > numIds || batchSize <= 0)
					endingIndex = numIds;
				List<GSAId> batch = pIds.subList(startingIndex, endingIndex);
	
				int count;
				if (!((count = batch.size()) == 0)) {
					List<GSAId> toquery = new ArrayList<GSAId>(batch.size());
					for (int a = 0; a < batch.size(); a++) {
						GSAId tmp = batch.get(a);
						// Null and incomplete ids are left out of the query.
						if (tmp != null && !Utils.isIncompleteId(tmp)) {
							toquery.add(tmp);
						}
					}
					GSAId ids[] = new GSAId[toquery.size()];
					toquery.toArray(ids);
					Clause queryClause = (Clause) builder.createIdMatchingQuery(ids);
					Clause fq = getFilterQuery();
					// The filter is never combined with a passthrough query.
					if (fq != null && !(queryClause instanceof SqlPassthroughQuery)) {
						Query pieces[] = new Query[2];
						pieces[0] = queryClause;
						pieces[1] = fq;
						queryClause = (Clause) builder.createAndQuery(pieces);
					}
					sq = new SQLQuery(this, queryClause);
					GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
					if (vp != null) {
						sq.addProperty(new PropertyExpression(builder, vp));
					}
					int numRefProps = 0;
					ArrayList<ArrayList<Object>> refIdLists = null;
					ArrayList<GSAPropertyDescriptor> refProps = null;
					ArrayList<GSAPropertyDescriptor> multiTableProperties = null;
					for (int j = 0; j < numProps; j++) {
						GSAPropertyDescriptor prop = props[j];
						if (prop.isCacheable() && prop.getTable() != null && !prop.getTable().isMultiTable()) {
							if (prop != getIdProperty() && prop != vp) {
								if (prop.getIdPartIndices() == null) { // not part of a compound key
									if (prop.getPropertyItemDescriptor() != null) {
										if (refProps == null)
											refProps = new ArrayList<GSAPropertyDescriptor>(numProps);
										refProps.add(prop);
									}
									sq.addProperty(new PropertyExpression(builder, prop));
								}
							}
						} else if (prop.getTable() != null && prop.getTable().isMultiTable()) {
							if (multiTableProperties == null) {
								multiTableProperties = new ArrayList<GSAPropertyDescriptor>();
							}
							multiTableProperties.add(prop);
						}
					}
					results = sq.executeQuery(c);
	
					if (refProps != null) {
						numRefProps = refProps.size();
						itemReferences = new ArrayList<Object>(count);
						refIdLists = new ArrayList<ArrayList<Object>>(numProps);
						
						for (int m = 0; m < numRefProps; m++) {
							refIdLists.add(new ArrayList(count));
						}
					}
	
					int colNum, idColCnt = t.getIdColumnCount();
					while (results.next()) {
						colNum = 1;
						Object[] idvals = new Object[idColCnt];
						while (colNum <= idColCnt) {
							idvals[colNum - 1] = getIdGetters()[colNum - 1].getObject(results, colNum++);
						}
						GSAId id = generateGSAId(idvals);
	
						GSAItem item = pItems.get(id);
						// A new item is created when none is known or, when caching, its existence
						// is ambiguous.
						if (item == null || (pCacheResults && item.mAmbiguousExistence)) {
							item = createItem(id, false, tr.getTransaction());
						}
	
						boolean locked = false;
						boolean keepOwnership = false;
						// Transaction state is only used when fewer ids than the repository's
						// cutoff are loaded; otherwise values go straight into the current
						// properties.
						if (numIds < getGSARepository().getQueryTransactionCacheCutoffSize()) {
							state = item.getItemTransactionStateUnchecked(false, tr.getTransaction(), false);
						}
						ArrayList<GSAItem> giveUpLockOwnershipList = new ArrayList<GSAItem>();
						try {
							if (state != null && isLockedCacheMode()) {
								locked = state.acquireReadLock();
							}
							if (isDistributedHybridCacheMode() && pCacheResults) {
								sendLoadIntoCacheEvent(id.toString());
							}
							if (vp != null) {
								// get version
								ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
								Integer version = (Integer) verGetter.getObject(results, colNum++);
								if (state == null) {
									putCurrentProperty(item, vp, version);
								} else {
									// A null version is stored as 0 in the state.
									if (version == null)
										state.mVersion = 0;
									else
										state.mVersion = version.intValue();
									item.setPropertyValueInCache(state, vp, version);
								}
							}
	
							if (refProps != null) {
								if (itemReferences != null) {
	
									if (state == null) {
										itemReferences.add(item);
									} else {
										itemReferences.add(state);
									}
								}
							}
	
							int k = 0;
							// This loop must skip exactly the properties the query-building loop
							// above skipped, in the same order, because columns are read by
							// position: id columns first, then the version, then one or more
							// columns per added property. Any change to one condition set must be
							// made in both loops.
							for (int j = 0; j < numProps; j++) {
								GSAPropertyDescriptor prop = props[j];
								if (prop.isCacheable()) {
	
									if (prop.getTable() != null && !prop.getTable().isMultiTable()) {
										if (prop != getIdProperty() && prop != vp) {
											if (prop.getIdPartIndices() == null) { // not part of a compound key
												ResultSetGetter[] getters = prop.getResultSetGetters();
												RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
												if (desc != null) {
													Object value;
													// A reference to a GSA item may span several
													// columns; other references read one column.
													if (desc instanceof GSAItemDescriptor) { // reference id may span several columns
														Object[] vals = new Object[getters.length];
														for (int a = 0; a < getters.length; a++) {
															vals[a] = getters[a].getObject(results, colNum++);
														}
	
														value = ((GSAItemDescriptor) desc).generateGSAId(vals);
													} else
														value = getters[0].getObject(results, colNum++);
													// Every row appends one value to each list, so
													// refIdLists.get(k).get(j) belongs to the item or
													// state at itemReferences.get(j); the two must stay
													// in step row for row.
													refIdLists.get(k++).add(value);
	
												} else { // got a raw value not a reference
													Object value = getters[0].getObject(results, colNum++);
													if (state == null) {
	
														putCurrentProperty(item, prop, prop.rawToReal(value));
													} else {
														item.setPropertyValueInCache(state, prop, prop.rawToReal(value));
													}
												}
											}
										}
									}
								}
							}
							// Set only after all columns of the row were read; if reading fails,
							// the read lock is released without keeping ownership.
							keepOwnership = true;
	
							GSAItemDescriptor testDesc = updateItemType(item);
	
							if (pCacheResults) {
								// don't disturb what is in cache if already loaded
								item = putItemInCache(id.toString(), item, state, tr.getTransaction(), giveUpLockOwnershipList);
							}
							// only hand back items that are instances of this descriptor
							if (testDesc == null || areInstances(testDesc)) {
								// updateItemType may reveal another type; items that are not
								// instances of this descriptor stay cached but are not returned.
								pItems.put(id.toString(), item);
							}
						} finally {
							// Lock ownership collected while caching is given up before the read
							// lock is released.
							if (!giveUpLockOwnershipList.isEmpty()) {
								getItemCache().giveUpLockOwnership(giveUpLockOwnershipList);
							}
							if (state != null && locked) {
								state.releaseReadLock(keepOwnership);
							}
						}
					}
					try {
						results.close();
					} catch (SQLException exc) {
						if (isLoggingDebug()) {
							logDebug("Error closing result set: " + exc);
						}
					}
					results = null;
					Set itemsNeedingCacheUpdates = (externalCaching) ? new HashSet(pItems.size() * 2) : null;
					if (refProps != null) {
						for (int j = 0; j < numRefProps; j++) {
							RepositoryItemDescriptor refType = ((RepositoryPropertyDescriptor) refProps.get(j))
									.getPropertyItemDescriptor();
	
							if (refType instanceof GSAItemDescriptor) {
								GSAId[] idarray = refIdLists.get(j).toArray(new GSAId[0]);
								try {
									idarray = addAndFilterByCurrentAccessList(idarray);
									((GSARepository) refType.getRepository()).getItems(idarray, refType
											.getItemDescriptorName());
								} finally {
									// Popped in finally so the per-thread stack stays balanced
									// when getItems throws.
									popCurrentAccessList();
								}
	
							}
	
						}
						for (int j = 0; j < itemReferences.size(); j++) {
							Object ref = itemReferences.get(j);
							GSAItem item = null;
							state = null;
							if (ref instanceof ItemTransactionState) {
								state = (ItemTransactionState) ref;
								item = state.mItem;
	
							} else {
								item = (GSAItem) ref;
							}
							boolean locked = false;
							try {
								if (state != null && isLockedCacheMode()) {
									locked = state.acquireReadLock();
								}
								for (int k = 0; k < numRefProps; k++) {
									GSAPropertyDescriptor prop = refProps.get(k);
									if (state != null) {
	
										item.setPropertyValueInCache(state, prop, prop.rawToReal(refIdLists.get(k).get(j)));
									} else {
	
										putCurrentProperty(item, prop, prop.rawToReal(refIdLists.get(k).get(j)));
									}
	
								}
							} finally {
								if (state != null && locked) {
									state.releaseReadLock();
								}
							}
							if (externalCaching) {
								itemsNeedingCacheUpdates.add(item);
							}
						}
	
					}
	
					if (multiTableProperties != null && pItems != null && !pItems.isEmpty()) {
						Set idSet = pItems.keySet();
						for (Object id : idSet) {
							state = null;
							boolean locked = false;
							GSAItem item = pItems.get(id);
							if (item == null) {
								continue;
							}
							state = item.getItemTransactionStateUnchecked(false, tr.getTransaction(), false);
							try {
								if (state != null && isLockedCacheMode()) {
									locked = state.acquireReadLock();
								}
								try {
									// Loading multi-table properties is forced lazy so it does not
									// eagerly load further items; popped in finally.
									LoadingStrategyContext.pushLoadStrategy("lazy");
									// TreeMap without comparator, so Table and
									// GSAPropertyDescriptor must be Comparable. Groups properties
									// by table so each table is loaded once per item.
									Map tables = new TreeMap();
									for (GSAPropertyDescriptor p : multiTableProperties) {
										Table multiTable = p.getTable();
										if (isLoggingDebug()) {
											debug("load multi table: " + p.getName(), 6);
										}
										Map m = (Map) tables.get(multiTable);
										if (m == null) {
											m = new TreeMap();
											tables.put(multiTable, m);
										}
										m.put(p, null);
									}
									Iterator iter = tables.entrySet().iterator();
									while (iter.hasNext()) {
										Map.Entry entry = (Map.Entry) iter.next();
										Table multiTable = (Table) entry.getKey();
										Map properties = (Map) entry.getValue();
										// The property values are read back from this map
										// afterwards.
										int rows = multiTable.loadProperties(item, properties, c, true);
										if (rows == 0) { // no rows: set the properties to their defaults
											item.setDefaultPropertiesInCache(state, properties.keySet());
										} else {
											Iterator ii = properties.entrySet().iterator();
											while (ii.hasNext()) {
												Map.Entry e = (Map.Entry) ii.next();
												GSAPropertyDescriptor p = (GSAPropertyDescriptor) e.getKey();
												if (state == null) {
													putCurrentProperty(item, p, e.getValue());
												} else {
													item.setPropertyValueInCache(state, p, e.getValue());
												}
											}
										}
									}
								} finally {
									LoadingStrategyContext.popLoadStrategy();
								}
							} finally {
								if (state != null && locked) {
									state.releaseReadLock();
								}
							}
							if (externalCaching && itemsNeedingCacheUpdates != null) {
								itemsNeedingCacheUpdates.add(item);
							}
						}
					}
	
					// Only the query is closed; the connection is reused by the next batch.
					close(sq); // close the query, we still need the connection;
					if (externalCaching && itemsNeedingCacheUpdates != null) {
						Iterator updateIter = itemsNeedingCacheUpdates.iterator();
						while (updateIter.hasNext()) {
							GSAItem item = (GSAItem) updateIter.next();
							item.copyCurrentPropertiesToExternalCache();
						}
	
					}
				}
			}
	
		} catch (SQLTransactionRollbackException rbe) {
			throw new RepositoryRollbackException(rbe);
		} catch (SQLException sqle) {
			throw new RepositoryException(sqle);
		} finally {
			// The connection and transaction are closed only when this method obtained them; a
			// caller's connection stays open.
			if (pConnection == null)
				close(results, sq, c, tr);
			else
				close(results, sq, null);
			PerformanceMonitor.endOperation("GSA getPersistentItems()", getItemDescriptorName(), getRepositoryImpl());
		}
	}
	
	// per-thread stack of the id lists whose referenced items are being loaded
	transient ThreadLocal<Stack<List<GSAId>>> mCurrentAccessIds = new ThreadLocal<Stack<List<GSAId>>>();

	// Pushes pIds onto this thread's stack and returns them minus ids an outer call is already
	// loading. Every call must be matched by popCurrentAccessList, even on failure.
	synchronized GSAId[] addAndFilterByCurrentAccessList(GSAId[] pIds) {
		Stack<List<GSAId>> ids = mCurrentAccessIds.get();
		if (ids == null) {
			ids = new Stack<List<GSAId>>();
			mCurrentAccessIds.set(ids);
		}
		List<GSAId> currentIds = Arrays.asList(pIds);
		ids.add(currentIds);
		List<GSAId> filterIds = new ArrayList<GSAId>(currentIds);

		// Only lists pushed by outer, still unfinished calls on this thread are collected; the
		// newest list is not. Example: stack [[A,B]] and pIds [B,C] returns [C].
		Iterator<List<GSAId>> iter = ids.iterator(); // remove any ids that appear in the lists other than the newest one,
														// so that loading references does not recurse into
														// properties of properties ad nauseum.
		List<GSAId> current = null, next = iter.next();
		Set<GSAId> allIds = new HashSet<GSAId>();
		while (next != null) {
			current = next;
			if (iter.hasNext())
				next = iter.next();
			else
				next = null;
			if (next != null) { // means current is not the last one
				allIds.addAll(current);
			}
		}
	
		for (int i = filterIds.size() - 1; i >= 0; i--) {
			if (allIds.contains(filterIds.get(i))) {
				filterIds.remove(i);
			}
		}
		return filterIds.toArray(new GSAId[filterIds.size()]);

	}

	synchronized void popCurrentAccessList() {
		Stack<List<GSAId>> ids = mCurrentAccessIds.get();
		if (ids != null) {
			if (!ids.isEmpty())
				ids.pop();
		}
	}

	GSAItem putItemInCache(String pId, GSAItem pItem, ItemTransactionState pState, Transaction pTr) {
		return putItemInCacheInternal(pId, pItem, pState, pTr, null);
	}

	GSAItem putItemInCacheInternal(String pId, GSAItem pItem, ItemTransactionState pState, Transaction pTr, Boolean pItemInCache) {
		// don't disturb what is in cache if already loaded
		GSAItem item = getItemCache().putOrGetItem(pId, pItem, pItemInCache);

		// The cache held another instance: the state is moved to it and cleared from the discarded
		// one.
		if (pItem != item && pState != null) {
			pState.mItem = item;
			item.putItemTransactionState(pTr, pState);
			pItem.clearItemTransactionStates();
		}
		return item;

	}

	// variant that passes on a list collecting the items whose lock ownership the caller has to give up
	GSAItem putItemInCache(String pId, GSAItem pItem, ItemTransactionState pState, Transaction pTr, List<GSAItem> pGiveUpLockOwnershipList) {
		// don't disturb what is in cache if already loaded
		GSAItem item = getItemCache().putOrGetItem(pId, pItem, pGiveUpLockOwnershipList);

		if (pItem != item && pState != null) {
			pState.mItem = item;
			item.putItemTransactionState(pTr, pState);
			pItem.clearItemTransactionStates();
		}
		return item;
	}

	public void putCurrentProperty(GSAItem pItem, RepositoryPropertyDescriptor pProperty, Object pValue) {
		// A null value is stored as GSAItem.NULL_OBJECT.
		if (pValue == null) {
			pValue = GSAItem.NULL_OBJECT;
		}
		pItem.setCurrentProperty(pProperty, pValue);
	}

	protected GSAItem getOrWaitForPersistentItem(GSAId pId) throws RepositoryException {
		SoftUnsynchronizedHashtable lockTable = getLoadLockTable();
		LockObj lock;
		boolean doFetch;
		// The first caller for an id registers the lock and loads; later callers wait on it.
		synchronized (lockTable) {
			lock = (LockObj) lockTable.get(pId);
			if (lock == null) {
				doFetch = true;
				lock = new LockObj();
				lockTable.put(pId, lock);
			} else
				doFetch = false;
		}
		GSAItem item;
		if (!doFetch) {
			long startTime = System.currentTimeMillis();
			// Waits up to 8000 ms in total; waking early without a value goes back to waiting
			// until the time is used up, then this thread loads the item itself.
			while (!lock.hasValue) {
				lock.waitForValue(LOAD_LOCK_TIMEOUT_MILLIS);
				if (System.currentTimeMillis() - startTime >= LOAD_LOCK_TIMEOUT_MILLIS) {
					break;
				}
			}

			if (lock.hasValue) {
				item = lock.value;
				if (isLoggingDebug()) {
					logGetItem(pId.toString(), false, item, "returning item retrieved by another transaction");
				}
			} else {
				if (isLoggingWarning()) {
					logWarning("Timed out waiting for another thread to load item: " + pId + " for item descriptor: "
							+ getItemDescriptorName());
				}
				item = getPersistentItem(pId);
			}

		} else {
			try {
				item = getPersistentItem(pId);
				lock.value = item;
			} finally {
				// Set in finally so waiters wake even when the load throws; they then see a null
				// value.
				lock.setHasValue();
				synchronized (lockTable) {
					// Removed after the value is published so later calls start a fresh load.
					lockTable.remove(pId);
				}
			}
		}
		// if it is just deleted then return null, if not we shouldn't have
		// found it!
		if (item != null) {
			// A found item marked as removed is returned as null.
			if (item.isRemovedInternal()) {
				if (isLoggingWarning()) {
					logWarning("getOrWaitForPersistentItem: found item but it is marked as deleted. Returning null for id: " + pId);
				}
				return null;
			}
		}
		return item;
	}

	static class LockObj {
		GSAItem value = null;
		boolean hasValue = false;

		synchronized void setHasValue() {
			hasValue = true;
			notifyAll();
		}

		synchronized void waitForValue(long pTime) {
			// Checked under the monitor so a setHasValue that ran before this wait is not missed.
			if (hasValue)
				return;
			try {
				wait(pTime);
			} catch (InterruptedException exc) {
			}
		}
	}


  transient boolean mCacheNullItems = false;

 public static class PropIdRef {
  /** 
   * This class provides a holder for a prop and an id that will be added to the item cache 
   **/
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";
    public GSAPropertyDescriptor prop;
    public Object value;
    /**
     * Creates an instance of PropIdRef with the specified prop and value
     **/
    public PropIdRef (GSAPropertyDescriptor pProp, Object pValue) {
      prop = pProp;
      value = pValue;
    }
  }
  transient SoftUnsynchronizedHashtable mLoadLockTable = new SoftUnsynchronizedHashtable();

  /**
   * Returns the load lock table, which is shared with the base descriptor.
   **/
  SoftUnsynchronizedHashtable getLoadLockTable() {
    // All descriptors in a hierarchy share the base descriptor's lock table, so loads of the same
    // id through a subtype and a supertype contend for the same entry.
    if (getBaseDescriptor() != this)
      return getBaseDescriptor().getLoadLockTable();
    return mLoadLockTable;
  }

  /**
   * Returns true if the id is cached as not existing.
   **/
  protected boolean isCachedNull (GSAId pId) {
    if (mCacheNullItems && getNullItems().get(pId) != null) {
      if (isLoggingDebug())
        logDebug("returning cached null for: " + pId);
      return true;
    }
    return false;
  }

  /**
   * Remembers that no item exists for the id.
   **/
  protected void putNullItemInCache (GSAId pId) {
    if (mCacheNullItems)
      getNullItems().put(pId, Boolean.TRUE);
  }

  /**
   * Loads the item with the given id from the database and puts it in the cache.
   **/
  protected GSAItem getPersistentItem (GSAId pId) throws RepositoryException {
    // Incomplete ids never reach the database.
    if (pId == null || Utils.isIncompleteId(pId)) {
      return null;
    }
    if (isCachedNull(pId)) {
      return null;
    }
    GSAItem item = null;
    ItemTransactionState state = null;
    Table t = getPrimaryTable();
    GSAItemDescriptor testDesc = null;
    if (t == null) {
      return null;
    }
    Connection c = null;
    SQLQuery sq = null;
    ResultSet results = null;
    GSATransaction tr = getGSATransaction();
    ArrayList<PropIdRef> referencedItemIds = null;
    ArrayList<GSAPropertyDescriptor> multiTableProperties = null;
    try {
      PerformanceMonitor.startOperation("GSA Uncached getItem",
         getItemDescriptorName());
      c = getConnection(tr);
      Builder builder = getBuilder();
      GSAId[] ids = { pId };
      Clause queryClause = (Clause) builder.createIdMatchingQuery(ids);
      Clause fq = getFilterQuery();
      // The filter is not combined with a passthrough query; such a query is used as it is.
      if (fq != null && ! ( queryClause instanceof SqlPassthroughQuery)) {
        Query[] pieces = { queryClause, fq };
        queryClause = (Clause) builder.createAndQuery(pieces);
      }
      sq = new SQLQuery(this, queryClause);
      GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
      if (vp != null) {
        sq.addProperty(new PropertyExpression(builder, vp));
      }
      GSAPropertyDescriptor[] props = getDefaultProperties();
      int numProps = props == null ? 0 : props.length;
      // In disabled cache mode only the id and version are selected; even multi-table properties
      // are left unloaded here.
      if (isDisabledCacheMode()) {
        numProps = 0;
      }
      // add the cacheable properties of single-row tables to the query;
      // properties stored in multi tables are collected and loaded afterwards
      for (int i = 0; i < numProps; i++) {
        GSAPropertyDescriptor prop = props[i];
        if (prop.isCacheable() && prop.getTable() != null &&
            !prop.getTable().isMultiTable()) {
          // Id, version and id-part properties are excluded: the id comes from the id columns and
          // the version column was added first.
          if (prop != getIdProperty() && prop != vp && prop.getIdPartIndices() == null) {
            sq.addProperty(new PropertyExpression(builder, prop));
          }
        } else if (prop.getTable() != null && prop.getTable().isMultiTable()) {
          if (multiTableProperties == null) {
            multiTableProperties = new ArrayList<GSAPropertyDescriptor>();
          }
          multiTableProperties.add(prop);
        }
      }
      results = sq.executeQuery(c);
      // With no row the id is remembered as missing, but only if null-item caching is on.
      if (!results.next()) {
        putNullItemInCache(pId);
        if (isLoggingDebug())
          logGetItem(pId.toString(), false, item, "item not found in database");
        return null;
      }
      int colNum = 1;
      int idColCnt = t.getIdColumnCount();
      Object[] idvals = new Object[idColCnt];
      // Columns are read by a running 1-based index in select order: id columns, then the version,
      // then the single-table properties. For example, with two id columns the version is column 3
      // and the first property column 4.
      while (colNum <= idColCnt) {
        idvals[colNum - 1] = getIdGetters()[colNum - 1].getObject(results, colNum++);
      }
      GSAId id = generateGSAId(idvals);
      item = createItem(id, false, tr.getTransaction());
      // With the large-transaction optimization there is no transaction state. Values then go
      // through putCurrentProperty and no read lock is taken.
      if (! tr.getUseLargeTransactionMemoryOptimization()) {
        state = item.getItemTransactionStateUnchecked(false, tr.getTransaction(), false);
      }
      boolean locked = false;
      boolean keepOwnership = false;
      ArrayList<GSAItem> giveUpLockOwnershipList = new ArrayList<GSAItem>();
      try {
        if (state != null && isLockedCacheMode())
          locked = state.acquireReadLock();
        if (isDistributedHybridCacheMode())
          sendLoadIntoCacheEvent(pId.toString());
        if (vp != null) {
          ResultSetGetter verGetter  =
              ResultSetGetter.getGetter(Integer.class);
          Integer version = (Integer) verGetter.getObject(results, colNum++);
          if (state != null) {
            // A null version column is recorded as 0 in the state, while the raw null is what is
            // stored as the property value.
            if (version == null) {
              state.mVersion = 0;
            } else {
              state.mVersion = version.intValue();
            }
          }
          putCurrentProperty(item, vp, version);
        }
        // read the selected property columns in the order they were added to the query
        for (int i = 0; i < numProps; i++) {
          GSAPropertyDescriptor prop = props[i];
          // This condition must select exactly the same properties as the one used to build the
          // query; otherwise colNum drifts and every later column is read into the wrong property.
          if (prop.isCacheable() && prop.getTable() != null &&
              ! prop.getTable().isMultiTable() &&
              prop != getIdProperty() && prop != vp && prop.getIdPartIndices() == null) {

            ResultSetGetter[] getters = prop.getResultSetGetters();
            RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
            // Reference columns must still be consumed now to keep colNum aligned. Their raw
            // values are kept in PropIdRef and converted with rawToReal only after the result set
            // is closed and the first read lock is released.
            if (desc != null) {
              // prop is a reference property, so set it after
              //   the main result set
              Object value;
              if (desc instanceof GSAItemDescriptor) {
                Object[] vals = new Object[getters.length];
                for (int a = 0; a < getters.length; a++)
                  vals[a] = getters[a].getObject(results, colNum++);
                value = ((GSAItemDescriptor) desc).generateGSAId(vals);
              } else {
                value = getters[0].getObject(results, colNum++);
              }
              if (referencedItemIds == null)
                referencedItemIds = new ArrayList(numProps);
              referencedItemIds.add(new PropIdRef(prop, value));
            } else {
              // do normal stuff -- put the prop in the cache
              Object value = getters[0].getObject(results, colNum++);
              if (state == null) {
                putCurrentProperty(item, prop, prop.rawToReal(value));
              } else {
                item.setPropertyValueInCache(state, prop, prop.rawToReal(value));
              }
            }
          }
        }
        // Set only after every column has been read, so a failure while reading releases the read
        // lock without keeping ownership.
        keepOwnership = true;
        testDesc = updateItemType(item);
        // The item returned by the cache replaces the local one, so the deferred properties below
        // are written to whichever instance the cache now holds.
        item = putItemInCache(pId.toString(), item, state, tr.getTransaction(), giveUpLockOwnershipList);
      } finally {
        if (!giveUpLockOwnershipList.isEmpty())
          getItemCache().giveUpLockOwnership(giveUpLockOwnershipList);
        if (state != null && locked) {
          state.releaseReadLock(keepOwnership);
        }
      }
      // The result set is closed before the deferred loads, which use the same connection. Setting
      // results to null keeps the outer finally from closing it a second time.
      try {
        results.close();
      } catch (SQLException exc) {
        // We are just closing the result set, so even if an error occurs
        // nothing else needs to be done.
        if (isLoggingDebug())
          logDebug("Error closing result set: " + exc);
      }
      results = null;
      // if there are properties to be loaded afterwards
      if (referencedItemIds != null || multiTableProperties != null) {
        try {
          // This is a second, separate read lock; the first was released in the finally block
          // above.
          locked = false;
          if (state != null && isLockedCacheMode())
            locked = state.acquireReadLock();
          if (referencedItemIds != null) {
            for (int i = 0; i < referencedItemIds.size(); i++) {
              PropIdRef pr = referencedItemIds.get(i);
              if (state == null) {
                putCurrentProperty(item, pr.prop, pr.prop.rawToReal(pr.value));
              } else {
                item.setPropertyValueInCache(state, pr.prop, pr.prop.rawToReal(pr.value));
              }
            }
          }
          if (multiTableProperties != null) {
            try {
              // Multi-table loads run under the "lazy" strategy. The pop is in a finally block so
              // the strategy stack stays balanced if a load fails.
              LoadingStrategyContext.pushLoadStrategy("lazy");
              // TreeMap keys, both tables and property descriptors, must be mutually comparable;
              // this also fixes the order in which tables are queried. The null values are
              // placeholders that loadProperties fills in.
              Map tables = new TreeMap();
              Iterator iter;
              // First iterate through and create a Map of the tables to be looked at
              for (GSAPropertyDescriptor p : multiTableProperties) {
                Table multiTable = p.getTable();
                if (isLoggingDebug())
                  debug("load multi table: " + p.getName(), 6);
                // Get the property map, or create a new one if it doesn't exist
                Map m = (Map)tables.get(multiTable);
                if (m == null) {
                  m = new TreeMap();
                  tables.put(multiTable, m);
                }
                m.put(p, null);
              }
              // Iterate through the tables and get loadProperties()
              iter = tables.entrySet().iterator();
              while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Table multiTable = (Table) entry.getKey();
                Map properties = (Map) entry.getValue();
                int rows = multiTable.loadProperties(item, properties, c, true);
                // if there weren't any results cache the default values,
                // else store the loaded values in the cache
                if (rows == 0) {              
                  item.setDefaultPropertiesInCache(state, properties.keySet());
                } else {   
                  Iterator i = properties.entrySet().iterator();      
                  while (i.hasNext()) {
                    Map.Entry e = (Map.Entry) i.next();
                    GSAPropertyDescriptor p = (GSAPropertyDescriptor) e.getKey();
                    if (state == null) {
                      putCurrentProperty(item,p,e.getValue());
                    } else {
                      item.setPropertyValueInCache(state,p,e.getValue());
                    }
                  }
                }
              }
            } finally {
              LoadingStrategyContext.popLoadStrategy();
            }
            item.copyCurrentPropertiesToExternalCache();
          }
        } finally {
          if (null != state) {
            if ( locked ) {
              state.releaseReadLock();
            }
          }
        }
      } // end if there are extra properties
    } catch (SQLTransactionRollbackException rbe) {
      throw new RepositoryRollbackException(rbe);
    } catch (SQLException sqle) {
      throw new RepositoryException(sqle);
    } finally {
      close(results, sq, c, tr);
      PerformanceMonitor.endOperation("GSA Uncached getItem",
        getItemDescriptorName(), getRepositoryImpl());
    }
    // updateItemType may have resolved a type that is not an instance of this descriptor. The item
    // is already cached by then, but this call returns null for it.
    if (testDesc != null && ! areInstances(testDesc)) {
      return null;
    }
    if (isLoggingDebug())
      logGetItem(pId.toString(), false, item,
                 "retrieved item from database");
    return item;
  }

  /**
   * Creates an item of the kind this descriptor (or the id's subtype descriptor) describes
   **/
  GSAItem createItem (GSAId pRawRepositoryId, boolean pTransient, Transaction pTransaction) {
    // Creating an item clears any cached "not found" marker for its id, so later lookups stop
    // returning null.
    if (mCacheNullItems)
      getNullItems().remove(pRawRepositoryId);

    GSAItem item;
    if (isContent())
      item = new GSAContentItem(this, pRawRepositoryId, pTransient, pTransaction);
    else if (isFolder()) {
      item = new GSAFolder(this, pRawRepositoryId, pTransient, pTransaction);
    } else if (pRawRepositoryId != null && pRawRepositoryId.getGSAItemDescriptor() != null && pRawRepositoryId.getGSAItemDescriptor().getParentDescriptor() != null && isInstance(pRawRepositoryId.getGSAItemDescriptor())) {
        item = new GSAItem(pRawRepositoryId.getGSAItemDescriptor(), pRawRepositoryId, pTransient, pTransaction);
      }
       else
      item = new GSAItem(this, pRawRepositoryId, pTransient, pTransaction);

    if (isLoggingDebug())
      debug("createItem() internal for " + getItemDescriptorName() + ':' + pRawRepositoryId + ", hash " + item.mPrintHashcode, 7);

    return item;
  }

  /**
   * Creates a transient item and the items referenced by its cascade-insert properties
   **/
  GSAItem createNewItem (GSAId pRawId, Transaction pTr) throws RepositoryException {
    GSAItem item =  createItem(pRawId, true, pTr);
    RepositoryPropertyDescriptor[] rpds = getCascadeInsertProperties();
    // getCascadeInsertProperties must return a non-null array; an empty one skips creation of
    // referenced items.
    if (rpds.length > 0) {
      createReferencedItems(item, rpds);
    }
    return item;
  }

  /**
   * @return A Map of all the items in this item descriptor that are currently in the cache
   * including transaction items.
   **/
  Map<String,GSAItem> getAllItems() {
    ItemCache cache = getItemCache();
    Map<String,GSAItem> items = cache.getAllItems();
    GSATransaction t = GSATransaction.getGSATransaction(getGSARepository());
    // Without a transaction the cache map is returned as is, and it may be null.
    if (t == null)
      return items;
    Map<String,GSAItem> mt = t.getItems(this);
    if (mt != null) {
      if (items == null)
        return mt;
      HashMap<String,GSAItem> tall = new HashMap();
      tall.putAll(mt);
      // Cached items are added last, so on a key collision they replace the transaction's copy.
      tall.putAll(items);  // main items overrides transaction items
      return tall;
    }

    return items;
  }

  /**
   * Clears the local item cache and, in distributed hybrid cache mode,
   * sends an invalidation event.
   **/
  @Override
  public synchronized void invalidateItemCache() {
    invalidateLocalItemCache();
    if (isDistributedHybridCacheMode())
      sendInvalidateCacheEvent();
  }

  /**
   * Clear the item cache and other local caches for this item descriptor.
   **/
  public synchronized void invalidateLocalItemCache() {
    if (mCacheNullItems)
      getNullItems().clear();


    if (getGSARepository().isSelectiveCacheInvalidationEnabled()) {
      resetItemCacheFilter(false);
    }
    getItemCache().invalidate();

    GSATransaction gtr = getGSATransaction();
    // Inside a transaction the invalidation is recorded on the transaction; otherwise transient
    // items are cleared at once.
    if (gtr != null)
      gtr.addItemDescriptorCacheInvalidated(this);
    else
      clearTransientItems();
  }

  /***
   * Tell the system that this item can no longer be owned
   * by this repository.
   **/
  void giveUpOwnership(GSAItem pItem) {
    if (isLockedCacheMode() && getLockManager() != null) {
      getLockManager().giveUpOwnership(new LockKey(getGSARepository().getInvalidationAbsoluteName(), getBaseDescriptor().getItemDescriptorName(), pItem.getInternalId()));
    }
  }


  /*
   * Flushes the item and query caches, and the external cache if the
   * repository is configured to do so on a full invalidation.
   */
  @Override
  public void invalidateCaches() {
    if (getGSARepository().getInvalidateExternalCacheOnFullInvalidate())
      invalidateExternalItemCache();
    invalidateItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }

  /**
   * Flushes the external item cache.
   **/
  public void invalidateExternalItemCache() {
    getItemCache().invalidateExternalCache();
  }

  /**
   * Flushes the item and query caches, but not the external cache.
   **/
  public void invalidateLocalCaches() {
    invalidateLocalItemCache();
    getGSARepositoryView().invalidateQueryCache();
  }


  /**
   * Flushes the caches and, if pGlobal is set, asks the invalidator service
   * to flush them on the other servers.
   **/
  @Override
  public void invalidateCaches(boolean pGlobal) {
    invalidateCaches();
    if (pGlobal) {
      // In this mode invalidateCaches has already sent an invalidation event through
      // invalidateItemCache, so the invalidator service is not also used.
      if(isDistributedHybridCacheMode()) {

        return;
      }
      GSARepository repos = getGSARepository();
      GSAInvalidatorService  service = repos.getInvalidatorService();
      if (service != null && service.getEnabled()) {
        try {
          service.invalidate(repos.getAbsoluteName(), getItemDescriptorName(), null);
        } catch (RemoteException exc) {
          if (repos.isLoggingError())
            repos.logError("RMI error using GSAInvalidatorService: " + exc);
        }
      } else if (repos.isLoggingWarning())
        repos.logWarning("invalidateCaches called with global=true on an item-descriptor without cache-mode=\"distributed\" and the GSAInvalidatorService is disabled - not sending distributed events");
    }
  }


  /**
   * Flushes the item cache (and the external cache if configured) and, if
   * pGlobal is set, asks the invalidator service to flush it on the other servers.
   **/
  @Override
  public void invalidateItemCache(boolean pGlobal) {
    if (getGSARepository().getInvalidateExternalCacheOnFullInvalidate())
      invalidateExternalItemCache();
    invalidateItemCache();
    if (pGlobal) {
      // invalidateItemCache above has already sent the distributed event in this mode, so the
      // invalidator service is skipped.
      if(isDistributedHybridCacheMode()) {

        return;
      }
      GSARepository repos = getGSARepository();
      GSAInvalidatorService  service = repos.getInvalidatorService();
      if (service != null && service.getEnabled()) {
        try {
          service.invalidate(repos.getInvalidationAbsoluteName(), getItemDescriptorName(), null);
        } catch (RemoteException exc) {
          if (repos.isLoggingError())
            repos.logError("RMI error using GSAInvalidatorService: " + exc);
        }
      } else if (repos.isLoggingWarning())
        repos.logWarning("invalidateItemCache called with global=true on an item-descriptor without cache-mode=\"distributed\" and the GSAInvalidatorService is disabled - not sending distributed events");
    }
  }


  /**
   * Reloads the dynamic item types and properties, optionally on all servers
   **/
  public void reloadDynamicMetaData(boolean pGlobal, boolean pReloadDynamicTypes, boolean preloadDynamicProperties)
      throws RepositoryException {
    reloadDynamicTypesAndProperties(pReloadDynamicTypes, preloadDynamicProperties);
    if (pGlobal) {
      if(isDistributedHybridCacheMode()) {
        return;
      }
      GSARepository repos = getGSARepository();
      GSAInvalidatorService  service = repos.getInvalidatorService();
      if (service != null && service.getEnabled()) {
        try {
          service.reloadDynamicMetaData(repos.getInvalidationAbsoluteName(), getItemDescriptorName(), pReloadDynamicTypes, preloadDynamicProperties);
        } catch (RemoteException exc) {
          if (repos.isLoggingError())
            repos.logError("RMI error using GSAInvalidatorService: " + exc);
        }
      } else if (repos.isLoggingWarning())
        repos.logWarning("reloadDynamicMetaData called with global=true on an item-descriptor without cache-mode=\"distributed\" and the GSAInvalidatorService is disabled - not sending distributed events");
    }
  }


  public void disableItemCache() {
    if (mCacheNullItems)
      getNullItems().clear();

    // The current size is saved so reenableItemCache can restore it after the size is set to 0.
    setOldItemCacheSize(getItemCacheSize());
    setItemCacheSize(0);
    invalidateItemCache();

    if (isLoggingDebug())
      debug("item cache disabled", 1);
  }

  public void reenableItemCache() {    
    setItemCacheSize(getOldItemCacheSize());

    if (isLoggingDebug())
      debug("item cache re-enabled", 1);
  }

  /*
   * disables the query cache and clears it
   */
  public void disableQueryCache() {
    GSAView view = getGSARepositoryView();
    view.setQueryCacheSize(0);
    view.invalidateQueryCache();

    if (isLoggingDebug())
      debug("query cache disabled", 1);
  }

  
  void loadProperties (GSAItem pItem, GSAPropertyDescriptor[] pProperties, ItemTransactionState pState) throws RepositoryException {
    if (pProperties == null || pProperties.length == 0)
      return;
    if (pItem == null)
      throw new RepositoryException(format("ERR_NULL_ITEM"));
    Map<Table, Map<RepositoryPropertyDescriptor,Object>> tables = new TreeMap();
    // group the properties that are not cached yet by their table
    for (int i = 0; i < pProperties.length; i++) {
      GSAPropertyDescriptor p = pProperties[i];
      // pState must not be null. Properties that already have a cached value, and the id property,
      // are not reloaded.
      Object v = pState.getCachedPropertyValue(p);
      if (v != null || p == getIdProperty())
        continue;
      int[] ipi = p.getIdPartIndices();
      // Plain id-part properties are skipped; only id parts that reference items or components are
      // loaded from a table.
      if (ipi != null && p.getPropertyItemDescriptor() == null && p.getComponentItemDescriptor() == null) {
        continue;
      }
      Table t = p.getTable();
      if (isLoggingDebug())
        debug("load: " + p.getName(), 6);
      // Properties with no table are transient and are never loaded from the database.
      if (t == null) {
        if (isLoggingDebug())
          debug(" transient, ignoring", 6);
      } else {
        Map<RepositoryPropertyDescriptor,Object> m = tables.get(t);
        if (m == null) {
          m = new TreeMap();
          tables.put(t, m);
        }
        m.put(p, null);
      }
    }
    Connection c = null;
    try {
      c = getConnection(pState.mGSATransaction);
      // A null connection is treated as having no transaction.
      if (c == null)
        throw new RepositoryException("ERR_NO_TRANSACTION");

      boolean currentPropertiesSet = false;
      Iterator<Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>>> iter = tables.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>> entry = iter.next();
        Table t = entry.getKey();
        Map<RepositoryPropertyDescriptor,Object> properties = entry.getValue();
        int rows = t.loadProperties(pItem, properties, c, true);
        // if there weren't any results cache the default values,
        // else store the loaded values in the cache
        if (rows == 0) {
          // A missing primary row means the item is gone: it is dropped from the cache, and only a
          // transient item may go on to receive defaults.
          if (t.isPrimaryTable()) {
            // check if already removed from cache in removeItem method
            if (! pItem.isRemovedInternal()) {
              removeItemFromCacheInternal(pItem.getInternalId(), true, false);
            }
            if (! pItem.isTransient())
              throw new RemovedItemException("Item's row in primary table not found: " + pItem);
          }
          if (pItem.setDefaultPropertiesInCache(pState, properties.keySet()))
            currentPropertiesSet = true;
        } else {
          GSAPropertyDescriptor subTypeProp = getSubTypeProperty();
          Iterator<Map.Entry<RepositoryPropertyDescriptor,Object>> i = properties.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry<RepositoryPropertyDescriptor,Object> e = i.next();
            GSAPropertyDescriptor p = (GSAPropertyDescriptor) e.getKey();
            if (pItem.setPropertyValueInCache(pState, p, e.getValue()))
              currentPropertiesSet = true;
            // Loading the subtype property can change the item's type, so the type is recomputed
            // right away.
            if (subTypeProp != null && subTypeProp.equals(p)) {
              updateItemType(pItem);
            }
          }

        }
      }
      // The external cache is updated only if at least one cached value actually changed.
      if (currentPropertiesSet)
        pItem.copyCurrentPropertiesToExternalCache();
    } catch (SQLTransactionRollbackException rbe) {
      throw new RepositoryRollbackException(rbe);
    } catch (SQLException sqle) {
      // An SQL error on an item already marked removed is reported as RemovedItemException rather
      // than a general failure.
      if (pItem.isRemovedInternal()) {
        throw new RemovedItemException(sqle.toString());
      } else {
        throw new RepositoryException(sqle);
      }
    } finally {
      close(pState.mGSATransaction, c);
    }
  }


  /**
   * Loads the whole group that the property belongs to. If the property has no group, nothing is
   * loaded. A checked failure is rethrown unchecked.
   */
  void loadProperty (GSAItem pItem, GSAPropertyDescriptor pProperty, ItemTransactionState pState) {
    GSAPropertyDescriptor[] props = pProperty.getGroupProperties ();
    if (props == null) return;
    try {
      loadProperties (pItem, props, pState);
    }
    catch (RepositoryException re) {
      throw new RuntimeException (re);
    }
  }

  /**
   * Re-types the item from its subtype property value. Both descriptor references are switched
   * together. Returns null, and leaves the item unchanged, when there is no type map or the value
   * has no mapping.
   */
  protected GSAItemDescriptor updateItemType (GSAItem pItem) {
    if (getTypeDescriptorMap() != null) {
      Object value = pItem.getPropertyValue (getSubTypeProperty ());
      GSAItemDescriptor descriptor = getTypeDescriptorMap().get (value);
      if (value != null && descriptor != null) {
        pItem.setCurrentItemDescriptor (descriptor);
        pItem.setGSAItemDescriptor (descriptor);
        return descriptor;
      }
    }
    return null;
  } // end of updateItemType ()

  //-----------------------------------------------------------------------------

  transient Set<String> mOnDeckItemCacheFilter = null;
  transient Set<String> mItemCacheFilter = null;
  transient boolean mInvalidateCachesOnNextApply = false;
  transient boolean mAddFilteredItem = false;
  transient int mApplyItemCacheFilterCount = 0;

  /**
   * First half of a two-phase selective invalidation: this stages the ids,
   * applyItemCacheFilterReady opens a window in which cache reads add to the staged set, and
   * applyItemCacheFilter promotes the staged set to the live filter. A null set means "invalidate
   * everything on the next apply" rather than "filter nothing".
   */
  public synchronized void prepareItemCacheFilter (Set<String> pItemSet) throws RepositoryException {
    try {
      if (! isSimpleCacheMode() && isLoggingWarning())
        logWarning ("prepareItemCacheFilter: cache-mode is set to " + getCacheMode() + " for item descriptor " + getItemDescriptorName() + " . The cache mode should be set to simple.");

      if (pItemSet == null) mInvalidateCachesOnNextApply = true;
      // The ids are copied into a concurrent set because filterCachedItem adds to it without
      // holding this descriptor's lock. The caller's set is never mutated. A null id in the set
      // makes the copy fail, and that failure is rethrown as a RepositoryException.
      if (pItemSet != null) mOnDeckItemCacheFilter = new ConcurrentSkipListSet<> (pItemSet);
      else mOnDeckItemCacheFilter = pItemSet;
      mAddFilteredItem = false;
      if (getItemCache().getExternalItemCache() != null)
        getItemCache().getExternalItemCache().addToPutExcludes(pItemSet);
    }
    catch (Throwable e) {
      throw new RepositoryException(e);
    }
  } // end of prepareItemCacheFilter ();

  //-----------------------------------------------------------------------------

  public synchronized void applyItemCacheFilterReady() throws RepositoryException {
    try {
        // While a full invalidation is pending, the per-id window is never opened and the external
        // cache is left for applyItemCacheFilter to clear.
        if (mInvalidateCachesOnNextApply) {
            return;
        }
        if ((mOnDeckItemCacheFilter == null) && (mItemCacheFilter == null)) {
            return;
        }
        if (mOnDeckItemCacheFilter != null) {
            mAddFilteredItem = true;
            // External cache entries for staged ids are removed only when the repository's
            // invalidate-external-cache-on-full-invalidate flag is set.
            if ((getGSARepository().getInvalidateExternalCacheOnFullInvalidate()) &&
                    (getItemCache().getExternalItemCache() != null)) {
                GSAExternalItemCache externalCache = getItemCache().getExternalItemCache();
                GSAItem item;
                for (String id : mOnDeckItemCacheFilter) {
                    item = externalCache.getItem (id, false);
                    if (item != null)
                        externalCache.removeItemInternal (item);
                } // for
            }
        }
    }
    catch (Throwable e) {
        throw new RepositoryException(e);
    }
  } // end of applyItemCacheFilterReady ();

  //-----------------------------------------------------------------------------

  public synchronized void applyItemCacheFilter() throws RepositoryException {
    try {
      // This flag is cleared before anything else, so filterCachedItem stops adding to the staged
      // set before the staged set becomes the live filter below.
      mAddFilteredItem = false;
      if (getItemCache().getExternalItemCache() != null)
        getItemCache().getExternalItemCache().resetPutExcludeList();
      ItemCache itemCache = getItemCache();
      // A pending full invalidation takes precedence over any staged ids. Both filters and the
      // flag are cleared, and the apply counter is not incremented on this path.
      if (mInvalidateCachesOnNextApply) {
        if (getGSARepository().getInvalidateExternalCacheOnFullInvalidate()) {
          itemCache.invalidateExternalCache();
        }
        invalidateCaches();
        invalidateParentDescriptorQueryCaches();
        mOnDeckItemCacheFilter = null;
        mItemCacheFilter = null;
        mInvalidateCachesOnNextApply = false;
        return;
      }
      if (mOnDeckItemCacheFilter == null && mItemCacheFilter == null) {
        return;
      }
      if (mItemCacheFilter != null) {
        GSAItem item = null;
        ItemCache cache = getItemCache ();
        GSALocalItemCache localCache = cache.getLocalItemCache ();
        for (String id: mItemCacheFilter) {
            item = cache.getItem(id, false);
          if (item != null) {
            item.removeCurrentProperties (false);
            if (localCache != null) {
              localCache.removeItemAndSetAmbiguousExistence (item);
              cache.incrementEntryInvalidationCount ();
            }
          }
        } // for
      }
      getGSARepositoryView().invalidateQueryCache();
      invalidateParentDescriptorQueryCaches ();
      // The ids staged in this cycle become the filter checked by filterCachedItem until the next
      // apply. Ids already in the old live filter were handled by the loop above.
      mItemCacheFilter = mOnDeckItemCacheFilter;
      mOnDeckItemCacheFilter = null;
      mApplyItemCacheFilterCount++;
    }
    catch (Throwable e) {
      throw new RepositoryException(e);
    }
  } // end of applyItemCacheFilter ();

  //-----------------------------------------------------------------------------

  void invalidateParentDescriptorQueryCaches () {
    GSAItemDescriptor parentDescriptor = getParentDescriptor ();
    while (parentDescriptor != null) {
      parentDescriptor.getGSARepositoryView().invalidateQueryCache();
      parentDescriptor = parentDescriptor.getParentDescriptor ();
    }
  } // end of invalidateParentDescriptorQueryCaches ();

  //-----------------------------------------------------------------------------

  public synchronized void resetItemCacheFilter (boolean pInvalidateCachesOnNextApply) {
    mItemCacheFilter = null;
    mOnDeckItemCacheFilter = null;
    mAddFilteredItem = false;
    // This can only raise the pending full-invalidation flag. Only applyItemCacheFilter clears it.
    if (pInvalidateCachesOnNextApply) mInvalidateCachesOnNextApply = true;
    if (getItemCache().getExternalItemCache() != null)
      getItemCache().getExternalItemCache().resetPutExcludeList();
  } // end of resetItemCacheFilter ();

  public synchronized void resetOnDeckItemCacheFilter(boolean pInvalidateCachesOnNextApply) {
    mOnDeckItemCacheFilter = null;
    mAddFilteredItem = false;
    if (pInvalidateCachesOnNextApply) mInvalidateCachesOnNextApply = true;
    if (getItemCache().getExternalItemCache() != null)
      getItemCache().getExternalItemCache().resetPutExcludeList();
  } // end of resetOnDeckItemCacheFilter ();

  /**
   * Discards only the staged ids. The live filter and any pending full invalidation are kept.
   */
  public synchronized void revertItemCacheFiler() throws RepositoryException {
    try {
      mAddFilteredItem = false;
      if (mOnDeckItemCacheFilter != null) {
        mOnDeckItemCacheFilter = null;
      }
      if (getItemCache().getExternalItemCache() != null) {
        getItemCache().getExternalItemCache().resetPutExcludeList();
      }
    }
    catch (Throwable e) {
      throw new RepositoryException(e);
    }
  } // end of revertItemCacheFiler ();

  // ----------- DEBUG METHOD -------------
  public String dumpItemCacheFilter () {
    StringBuilder builder = new StringBuilder ();
    builder.append ("Desc=" + getItemDescriptorName () + " mInvalidateCachesOnNextApply=" + mInvalidateCachesOnNextApply +
            "  mAddFilteredItem=" + mAddFilteredItem);
    builder.append (" mOnDeckItemCacheFilter=");
    if (mOnDeckItemCacheFilter == null) builder.append ("null");
    else {
      String[] items = mOnDeckItemCacheFilter.toArray (new String[0]);
      builder.append ('[');
      for (int i = 0; i < items.length; i++) {
        if (i != 0) builder.append(",");
        builder.append(items[i]);
      }
      builder.append ( ']');
    }
    builder.append ('\n');
    builder.append ("mItemCacheFilter=");
    if (mItemCacheFilter == null) builder.append ("null");
    else {
      String[] items = mItemCacheFilter.toArray (new String[0]);
      builder.append ('[');
      for (int i = 0; i < items.length; i++) {
        if (i != 0) builder.append (",");
        builder.append(items[i]);
      }
      builder.append ( ']');
    }
    return builder.toString ();
  } // end of dumpItemCacheFilter ();

  //-----------------------------------------------------------------------------

  protected void removeCurrentProperties (Set<String> pItemList) {
    // A null set is a no-op, and ids that aren't in the cache are skipped.
    if (pItemList == null) return;
    GSAItem item = null;
      for (String id: pItemList) {
          item = getItemCache().getItem(id, false);
          if (item != null)
              item.removeCurrentProperties (false);
      } // for
  } // end of removeCurrentProperties ();

  //-----------------------------------------------------------------------------
  // METHOD REMOVECURRENTPROPERTIES

  protected void removeCurrentProperties (String pId) {
    GSAItem item = getItemCache().getItem (pId, false);
    if (item != null)
      item.removeCurrentProperties (false);
  } // end of removeCurrentProperties ()

  //-----------------------------------------------------------------------------

  protected GSAItem filterCachedItem (String pId, GSAItem pItem) {
    if (isLoggingDebug ()) {
      debug ("filterCachedItem: id=" + pId, 5);
    }
    GSAItem returnItem = pItem;
    // Between applyItemCacheFilterReady and applyItemCacheFilter, every item read from the cache
    // is added to the staged filter and stripped of its current properties, but is still returned.
    // This lets the next apply catch items that were re-read while the window was open.
    if (mAddFilteredItem) {
      if (isLoggingDebug ()) {
        debug ("filterCachedItem: mAddFilteredItem=true", 5);
      }
      if (mOnDeckItemCacheFilter != null) {
        if (isLoggingDebug ()) {
          debug ("filterCachedItem: add id=" + pId + " to mOnDeckItemCacheFilter." , 5);
        }
        mOnDeckItemCacheFilter.add(pId);
      }
      pItem.removeCurrentProperties(false);
    }
    else if (mItemCacheFilter != null && mItemCacheFilter.contains (pId)) {
      if (isLoggingDebug ()) {
        debug ("filterCachedItem: found id=" + pId + " in itemCacheFilter." , 5);
      }
      pItem.removeCurrentProperties(false);
      mItemCacheFilter.remove (pId);
      GSALocalItemCache localCache = getItemCache ().getLocalItemCache ();
      if (localCache != null) {
        localCache.removeItemAndSetAmbiguousExistence (pItem);
        getItemCache().incrementEntryInvalidationCount();
      }
      returnItem = null;
    }
    return returnItem;
  } // end of filterCachedItem ()

  //-----------------------------------------------------------------------------
  // METHOD GETCACHEDITEM

  protected GSAItem getCachedItem (String pId) throws RepositoryException {
    return getCachedItem (pId, true);
  }

  GSAItem getCachedItem (String pId, boolean pRecacheItem) throws RepositoryException { 
    GSARepository r = getGSARepository ();
    Transaction tr;
    // An item in the current transaction takes precedence over the shared cache and is returned
    // without the selective filter being applied.
    if ((tr = r.currentTransaction ()) != null) {
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null) {
        GSAItem item = gt.getCachedItem (this, pId);
        if (item != null) return item;
      }
    }
    GSAItem item = getItemCache ().getItem (pId, pRecacheItem);
    // The selective cache filter runs only when the repository has selective cache invalidation
    // enabled.
    if (item != null && getGSARepository ().isSelectiveCacheInvalidationEnabled ()) {
      item = filterCachedItem (pId, item);
    }
    return item;
  } // end of getCachedItem ()


  //-----------------------------------------------------------------------------
  // METHOD GETADDINPROGRESSITEM
  
  GSAItem getAddInProgressItem (String pId) throws RepositoryException {
    GSARepository r = getGSARepository ();
    Transaction tr;
    if ((tr = r.currentTransaction ()) != null) {
      GSATransaction gt = GSATransaction.getGSATransaction (r, tr);
      if (gt != null) {
        GSAItem item = gt.getCreatedItem (this, pId);
        if (item != null) {
          ItemTransactionState state = item.getItemTransactionStateUnchecked (false);
          if (state != null && state.isAddInProgress ())
            return item;
        }
      }
    }
    return null;
  } // end of getAddInProgressItem ()



  //-----------------------------------------------------------------------------
  // METHOD PUTCACHEDITEM
  
  void putCachedItem (String pId, GSAItem pItem) {
    ItemCache cache = getItemCache ();
    // A cache size of 0 sends items to the weak cache only.
    if (mItemCacheSize == 0) cache.putItemInWeakCache (pItem);
    else cache.putItem (pId, pItem);
  } // end of putCachedItem ()


  //-----------------------------------------------------------------------------
  // METHOD MARKITEMASREMOVED

  public void markItemAsRemoved (GSAId pId) throws RepositoryException {
    markItemAsRemoved (pId, true);
  } // end of markItemAsRemoved ()

  //-----------------------------------------------------------------------------

  public void markItemAsRemoved (GSAId pId, boolean pSendDelete) throws RepositoryException {
    if (pId == null) throw new RepositoryException (format ("ERR_NULL_ID"));

    // Events are sent only for an item that is found through getCachedItem. Items created in the
    // transaction, or transient items, are just marked removed. When pSendDelete is false, an
    // invalidate event is sent instead of a delete event.
    GSAItem item = getCachedItem (pId.toString ());
    if (item != null) {
      // fire delete event
      if (pSendDelete) {
        sendDeleteEvent (item);
      } else {
        // fire invalidate event
        sendPropertiesChangedEvent (item, PropertiesChangedEvent.INVALIDATE, null);
      }
    }
    if (item == null) {
      // no committed item version, must be created item
      GSATransaction t = getGSATransaction (false);
      if (t != null)
        item = t.getCreatedItem (this, pId.toString ());
      if (item == null && getStoreTransientItems ())
        item = getTransientItem (pId.toString ());
    }
    if (item == null) return;

    ItemTransactionState state = item.getItemTransactionState (true, null, false);
    // Having no transaction state is not an error; in that case the item simply isn't marked.
    if (state == null) return;
    state.setRemoved (true);

  } // end of markItemAsRemoved ()

  //-----------------------------------------------------------------------------
  
  void sendDeleteEvent (GSAItem item) {
    if (item == null) return;
    boolean fireDeleteEvent = false;
    // The check and the set happen under the item's lock, so concurrent or re-entrant callers fire
    // only one delete event per item. The flag is reset afterwards so a later delete can fire
    // again.
    synchronized (item) {
      if (! item.getRemoveInProgress ()) {
        item.setRemoveInProgress (true);
        fireDeleteEvent = true;
      }
    }
    if (fireDeleteEvent) {
      sendPropertiesChangedEvent (item, PropertiesChangedEvent.DELETE, null);
      item.setRemoveInProgress (false);
    }
  } // end of sendDeleteEvent ()


  //-----------------------------------------------------------------------------
  // METHOD REMOVEITEMFROMCACHE
  
  /**
   * Invalidates a particular item and all properties within the item
   * from the local cache.<p>
   * 
   * @param pId id of the repository item whose properties are invalidated.
   */
  @Override
  public void removeItemFromCache (String pId) throws RepositoryException {
    removeItemFromCache (pId, false);
  } // end of removeItemFromCache ()

  @Override
  public void removeItemFromCache (String pId, boolean pGlobal) throws RepositoryException {
    removeItemFromCache (pId, pGlobal, false);
  } // end of removeItemFromCache ()

  /**
   * Invalidates a particular item and all properties within the item
   * from cache.<p>
   * 
   * @param pId id of the repository item whose properties are invalidated.
   * @param pGlobal whether to also invalidate the item on other servers
   * @param pRemoveTransientProperties when true then transient properties
   * in descriptor are removed.
   */
  @Override
  public void removeItemFromCache (String pId, boolean pGlobal, boolean pRemoveTransientProperties) throws RepositoryException {
    // The local copy is always dropped first. In distributed-hybrid mode a global request stops
    // here and sends nothing else.
    removeItemFromCacheInternal (pId, false, pRemoveTransientProperties);
    if (pGlobal && isDistributedHybridCacheMode ()) return;
    if (pGlobal) {
      // Distributed cache modes propagate the invalidation through invalidateItem. Other modes
      // fall back to the invalidator service, and when that service is absent or disabled only a
      // warning is logged.
      if (isDistributedCacheMode() || isSuperTypeDistributedCacheMode() || isDistributedExternalCacheMode()) {
        invalidateItem (pId, false);
      }
      else {
        GSARepository repos = getGSARepository ();
        GSAInvalidatorService service = repos.getInvalidatorService ();
        if (service != null && service.getEnabled ()) {
          try {
            service.invalidate (repos.getInvalidationAbsoluteName (), getItemDescriptorName (), pId);
          }
          catch (RemoteException exc) {
            throw new RepositoryException ("RMI error using GSAInvalidatorService: "+exc);
          }
        }
        else {
          if (repos.isLoggingWarning ())
            repos.logWarning ("removeItemFromCache called with global=true on an "+
                              "item-descriptor without cache-mode=\"distributed\" and the "+
                              "GSAInvalidatorService is disabled - not sending distributed events");
        }
      }
    }
  } // end of removeItemFromCache ()

  
  //-----------------------------------------------------------------------------
  // METHOD REMOVEITEMFROMCACHEINTERNAL
  
  void removeItemFromCacheInternal (String pId, boolean pRemovedInRemoteServer, boolean pRemoveTransientProperties) throws RepositoryException {
    if (pId == null) throw new RepositoryException (format ("ERR_NULL_ID"));
    // The transient item is removed at each descriptor level. The cache work itself happens only
    // on the base descriptor, which owns the cache for all subtypes.
    removeTransientItem (pId);
    if (getBaseDescriptor () != this) {
      getBaseDescriptor ().removeItemFromCacheInternal (pId, pRemovedInRemoteServer, pRemoveTransientProperties);
      return;
    }
    ItemCache cache = getItemCache ();
    GSAItem item = cache.getItem (pId, true);
    if (item != null) {
      // When the removal came from another server, the item is marked removed, gets a delete
      // event, and leaves only the local cache. A local removal strips its properties, removes it
      // from the cache and sends an invalidation event instead.
      if (pRemovedInRemoteServer) {
        sendDeleteEvent (item);
        item.setRemoved (true);
        if (cache.getLocalItemCache () != null) cache.getLocalItemCache ().removeItemInternal (item);
      }
      else {
        item.removeCurrentProperties (pRemoveTransientProperties);
        cache.removeItem (item, true);
        sendPropertiesChangedEvent (item, PropertiesChangedEvent.INVALIDATE, null);
      }
      giveUpOwnership (item);
    }
    else {
      // With no cached item, the weak cache (and on the local path the external cache) is still
      // cleaned by id, and an id-only invalidation event is sent.
      if (pRemovedInRemoteServer) {
        cache.getWeakItemCache ().removeItemFromWeakCacheAndSendInvalidateEvent (pId);
      }
      else {
        if (cache.getExternalItemCache () != null) cache.getExternalItemCache ().removeItemByIdInternal (pId);
        cache.getWeakItemCache ().checkForRemovedItemInWeakCache (pId);
      }
      sendPropertiesChangedEvent (pId, PropertiesChangedEvent.INVALIDATE, null);
    }
  } // end of removeItemFromCacheInternal ()


  //-----------------------------------------------------------------------------
  // METHOD INVALIDATECACHEDITEM

  public void invalidateCachedItem (String pId) {
    removeNullItem (generateGSAId (pId));
    try {
      GSAItem item = null;
      // The JBoss branch looks up the transaction copy and then the cache directly, so that branch
      // never applies the selective cache filter.
      if (! ItemTransactionState.sIsJBoss) {
        item = getCachedItem (pId, false);
      }
      else {
        // look in the current transaction first, then in the item cache
        GSAItem cachedItem;
        GSARepository r = getGSARepository ();
        Transaction tr;
        if ((tr = r.currentTransaction ()) != null) {
          GSATransaction gt = GSATransaction.findGSATransaction (r, tr);
          if (gt != null) {
            cachedItem = gt.getCachedItem (this, pId);
            if (cachedItem != null) {
              item = cachedItem;
            }
          }
        }
        if (item == null) {
          cachedItem = getItemCache ().getItem (pId, false);
          if (cachedItem != null) {
            item = cachedItem;
          }
        }
      }
      if (item != null) {
        item.removeCurrentProperties (false);
        sendPropertiesChangedEvent (item, PropertiesChangedEvent.INVALIDATE, null);
      }
      else {
        sendPropertiesChangedEvent (pId, PropertiesChangedEvent.INVALIDATE, null);
      }
    }
    catch (RepositoryException exc) {
      // ignored
    }
  } // end of invalidateCachedItem ()

  //-----------------------------------------------------------------------------



  /**
   * Returns a {@link List} of {@link QueryDependency} instances that
   * describe the dependencies that paricular query has for the 
   * specified item descriptor.<p>
   * 
   * @return a List of {@link QueryDependency} instances
   */
  @Override
  public List<QueryDependency> getDependencies (Query pQuery) {
    List<QueryDependency> l = new ArrayList<>();
    if (pQuery instanceof CacheableQuery) {
      QueryDependency qd = getIdQueryDependency (pQuery, this);
      if (qd == null) qd = new QueryDependency (this);
      // The dependency's property list is replaced with a new, empty list before the query adds
      // its own dependencies.
      qd.setProperties (new ArrayList<> (7));
      l.add (qd);
      ((CacheableQuery)pQuery).addQueryDependencies (qd, l);
      return l;
    }
    l.add (new QueryDependency (this));
    return l;
  }

  //-----------------------------------------------------------------------------
  // METHOD GETIDQUERYDEPENDENCY
  
  public IdQueryDependency getIdQueryDependency (Query pQuery, GSAItemDescriptor pContext) {
    Query idquery = null;
    if (pQuery instanceof MatchId) idquery = pQuery;
    else if (pQuery instanceof CompoundQuery)
      idquery = findNestedQuery ((CompoundQuery)pQuery, MatchId.class);
    // An exact id match is preferred. Otherwise a comparison on a property that maps to id parts
    // gives a partial-id dependency. A null literal or no usable operand gives no id dependency.
    if (idquery != null) {
      String[] ids = ((MatchId)idquery).getIds();
      return new IdQueryDependency (pContext, ids);
    }
    // handle partial ids
    ComparisonQuery cq = null;
    if (pQuery instanceof ComparisonQuery) cq = (ComparisonQuery)pQuery;
    else if (pQuery instanceof CompoundQuery)
      cq = (ComparisonQuery)findNestedQuery ((CompoundQuery)pQuery, ComparisonQuery.class);
    if (cq == null) return null;
    GSAPropertyDescriptor pd = cq.getPropertyDescriptor ();
    if ((pd == null) || (pd.getIdPartIndices () == null)) return null;
    Value val = null;
    // The right operand is checked before the left.
    if (cq.getRight () instanceof Value) val = (Value)cq.getRight ();
    else if (cq.getLeft () instanceof Value) val = (Value)cq.getLeft ();
    if (val != null) {
      if (val.getValue () == null) return null;
      return new PartialIdQueryDependency (pContext, val.getValue (), pd);
    }
    Collection<Object> vals = null;
    if (cq.getRight () instanceof ValueList) 
      vals = ((ValueList)cq.getRight ()).getValues ();
    else if (cq.getLeft () instanceof ValueList)
      vals = ((ValueList)cq.getLeft ()).getValues ();
    if (vals == null) return null;
    return new PartialIdQueryDependency (pContext, vals.toArray (), pd);
  } // end of getIdQueryDependency ()

  //-----------------------------------------------------------------------------
  // METHOD FINDNESTEDQUERY

  /**
   * Protected utility API that is used by the caching facility to find a
   * query of a given type that has been "nested" within a
   * {@link CompoundQuery}.  Only "and" compound queries are searched.<p>
   * 
   * @param pCompoundQuery the compound query to inspect
   * @param pQueryType the type of query to look for
   * @return the first nested query of that type, or null if there is none
   */
  protected static Query findNestedQuery (CompoundQuery pCompoundQuery, Class<?> pQueryType) {
    // Only AND compounds are searched, because an OR branch cannot restrict the ids. The search is
    // depth-first and returns the first match, so an OR compound nested inside an AND yields
    // nothing.
    if (pCompoundQuery.getLogicalOperator () != Logical.AND ()) return null;
    Clause[] elems = pCompoundQuery.getElements ();
    for (int i = 0; i < elems.length; i++) {
      if (pQueryType.isInstance (elems[i]))
        return elems[i];
      if (elems[i] instanceof CompoundQuery) {
        Query found = findNestedQuery ((CompoundQuery)elems[i], pQueryType);
        if (found != null) return found;
      }
    }
    return null;
  } // end of findNestedQuery ()


  //-----------------------------------------------------------------------------
  // METHOD GETITEMFORUPDATE

  /**
   * Gets an item for write in the current transaction.
   */
  MutableRepositoryItem getItemForUpdate (GSAId pId) throws RepositoryException {
    return getItem (pId, true);
  } // end of getItemForUpdate ()

  //-----------------------------------------------------------------------------
  // METHOD GETNEWID
  
  public GSAId getNewId () throws RepositoryException {
    GSARepository r = getGSARepository ();
    if (r == null) return null;
    IdGenerator gen = r.getIdGenerator ();
    if (gen == null) return null;
    Class<?>[] types = getIdTypes ();
    String[] idSpaceNames = getIdSpaceNames ();
    long val;
    Object[] newId = new Object[types.length];
    // One id space is needed per id column. The counts are checked before any id is generated, so
    // a mismatch consumes no ids.
    if (idSpaceNames.length != types.length) {
      throw new RepositoryException (format ("ERR_ID_SPACE_CONFIGURATION", getItemDescriptorName ()));
    }
    try {
      for (int i = 0; i < types.length; i ++) {
        if (types[i] == String.class) {
          newId[i] = gen.generateStringId(idSpaceNames[i]);
        }
        else {
          val = gen.generateLongId (idSpaceNames[i]);
          if (types[i] == Long.class) newId[i] = Long.valueOf(val);
          else if (types[i] == Float.class) newId[i] = Float.valueOf(val);
          else if (types[i] == Double.class) newId[i] = Double.valueOf((double)val);
          else if (types[i] == Short.class) newId[i] = Short.valueOf((short)val);
          else if (types[i] == Timestamp.class) newId[i] = new Timestamp(val);
          else if (types[i] == Date.class) newId[i] = new Date(val);
          else newId[i] = Integer.valueOf((int)val);
        }
      }
    }
    catch (IdGeneratorException ie) {
      throw new RepositoryException (ie);
    }
    return generateGSAId (newId);
  } // end of getNewId ()

  //-----------------------------------------------------------------------------

  
  //-------------------------------------
  // addItemOnCommit
  //-------------------------------------  
  
  /**
   * <p> Adds the specified item to the repository when the transaction in which
   * the item is being added is committed.
   *
   * @param  pItem the item to add to the repository
   * @exception RepositoryException Thrown when the supplied {@link RepositoryItem}
   * is <code>null</code>.
   * @return the supplied {@link RepositoryItem}
   */
  public RepositoryItem addItemOnCommit (GSAItem pItem) 
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));
    if (isLoggingDebug())
      logDebug ("addItemOnCommit(" + pItem + ")");
    ItemTransactionState state = pItem.getItemTransactionState (true);
    state.addItemOnCommit();
    return pItem;
  }
  
  
  protected RepositoryItem addItem (GSAItem pItem)
    throws RepositoryException
  {
    if (pItem == null)
      throw new RepositoryException (format ("ERR_NULL_ITEM"));
    // A wrapping item is added through the item it wraps, recursing until an item with no wrapped
    // item is reached.
    if (pItem.getWrappedItem() != null)
      return addItem (pItem.getWrappedItem());
    Transaction tra = getGSARepository().ensureTransaction();
    try {
      if (isLoggingDebug())
        logDebug ("addItem(" + pItem + ")");
      ItemTransactionState state = pItem.getItemTransactionState (true, tra);
      // Re-entry for this same item from a cascaded add returns here instead of inserting it
      // twice.
      if (state.isAddInProgress())
        return pItem;
      // an item added already: the changes made to it since are written
      if (!pItem.isTransient()) {
        if (state.getPendingChanges() != null && !state.getPendingChanges().isEmpty())
          updateItem(pItem);
        return pItem;
      }
      // set the state to avoid infinite loops when doing inverse addItems.
      state.setAddInProgress (true);
      // add the referenced items.
      if (pItem.getUpdateReferencesFlag()) {
        // Before any row is written, only referenced items of properties with a property item
        // descriptor are added; component-descriptor properties wait until the primary row exists.
        RepositoryPropertyDescriptor[] rpds = getCascadeUpdateProperties();
        List<RepositoryPropertyDescriptor> updateProps = new ArrayList<RepositoryPropertyDescriptor>();
        for (int i=0; i<rpds.length; i++)
          if (rpds[i].getPropertyItemDescriptor() != null)
            updateProps.add (rpds[i]);
        if (updateProps.size() > 0) {
          RepositoryPropertyDescriptor[] upProps = updateProps.toArray (new RepositoryPropertyDescriptor[updateProps.size()]);
          addReferencedItems (pItem, upProps);
        }
      } // if (pItem.getUpdateReferencesFlag())
      if (pItem.getUpdateReferencesFlag())
        state.updateCurrentPropertiesPre();
      // collect the names of required properties without a value
      List<Object> missingProps = null;
      if (getGSARepository().isEnforceRequiredProperties())
        missingProps = new ArrayList<Object> (3);
      // a new item starts with version 1
      RepositoryPropertyDescriptor vp = getVersionProperty();
      if (vp != null)
        state.setPropertyValue (vp, 1);
      // ditto for last modified
      GSAPropertyDescriptor lmp = getLastModifiedUpdateProperty();
      if (lmp != null)
        state.setPropertyValue (lmp,
          (lmp).getDataTypes()[0] == GSAPropertyDescriptor.TIMESTAMP ?
            (Object)new Timestamp (System.currentTimeMillis()) :
            (Object)new java.sql.Date (System.currentTimeMillis())
          );
      // we store the table->GSAPropertyDescriptor->value mappings in this
      // treemap ordered by table
      Map<Table,Map<GSAPropertyDescriptor,Object>> map = new TreeMap<Table,Map<GSAPropertyDescriptor,Object>>();
      // get all our properties.
      DynamicPropertyDescriptor[] pds = getPropertyDescriptors();
      for (int i=0; i<pds.length; i++) {
        // is it a GSAPropertyDescriptor?
        if (! (pds[i] instanceof GSAPropertyDescriptor))
          continue;
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor) pds[i];
        // skip the id property
        if (pd.isIdProperty())
          continue;
        // get the table for the property
        Table t = pd.getTable();
        // no table?  not one we can use.
        // Read-only tables cannot be updated -- so using them during
        // an add would be bad.
        if (t == null || t.isReadOnly())
          continue;
        // get the name of the property
        String propName = pd.getName();
        // get the value for the property from our item, if set.
        Object propValue = state.getPropertyValue (pd);
        // now we need to see what we got.
        if (pd.getIdPartIndices() == null ||
            (propValue != null && propValue != GSAItem.NULL_OBJECT)) {
          // no value on item -- default value available?
          if (propValue == null) {
            propValue = pd.getUnmodifiableDefaultValue();
            if (propValue == null) {
              if (pd.isRequired() && missingProps != null) {
                missingProps.add (propName);
              }
              // With neither a value nor a default, the property is left out of the insert.
              continue;
            }
          } // no value on item
          else if (propValue == GSAItem.NULL_OBJECT) {
            if (pd.isRequired() && missingProps != null) {
              missingProps.add (propName);
            }
            propValue = null;
          } // value was explicit null object
          // get the container for values from this table
          Map<GSAPropertyDescriptor,Object> m = map.get(t);
          // if this is the first entry from this table...
          if (m == null) {
            // ...create a new container and map it...
            m = new TreeMap<GSAPropertyDescriptor,Object>();
            map.put (t, m);
          }
          // store property value in proper location in map
          m.put (pd, propValue);
        }
      } // for each property of pItem
      // got any missing properties?
      if (getGSARepository().isEnforceRequiredProperties() && missingProps.size() > 0) {
        Object[] args = new Object[] {
          missingProps.toString(), getItemDescriptorName(), pItem.getRepositoryId()
        };
        String msg = format ("ERR_ADD_MISSING_PROPERTIES", args);
        // The flag is cleared before throwing so a later addItem of the same item is not stopped
        // by the in-progress check.
        state.setAddInProgress (false);
        throw new RepositoryException (msg);
      } // required properties missing
      // get the raw id of the item
      GSAId id = pItem.getRawRepositoryId();
      // now actually write it out.
      Connection c = null;
      GSATransaction tr = getGSATransaction();
      try {
        // we have a primary table -- insert the map values using it
        // first.
        Table pri = getPrimaryTable();
        if (pri != null) {
          c = getConnection (tr);
          // The primary row is inserted first and removed from the map so the loop below never
          // inserts it again.
          pri.insert (id, map.get(pri), c);
          map.remove (pri);
          // add the inverse properties AFTER the primary table has been written.
          if (pItem.getUpdateReferencesFlag()) {
            RepositoryPropertyDescriptor[] rpds = getCascadeUpdateProperties();
            List<RepositoryPropertyDescriptor> updateProps = new ArrayList<RepositoryPropertyDescriptor>();
            for (int i=0; i<rpds.length; i++)
              if (rpds[i].getComponentItemDescriptor() != null)
                updateProps.add (rpds[i]);
            if (updateProps.size() > 0) {
              RepositoryPropertyDescriptor[] upProps = updateProps.toArray (new RepositoryPropertyDescriptor[updateProps.size()]);
              addReferencedItems (pItem, upProps);
            } // if any update references for the property to update
          } // if there are any update references specified.
          // first loop through and check whether the non-inherited tables
          // have only null values while the primary table is inherited.
          // In that case, tables with all null values can be skipped.
          boolean canSkipAuxiliaryTable = true;
          Iterator<Map.Entry<Table,Map<GSAPropertyDescriptor,Object>>> iter = map.entrySet().iterator();
          while (iter.hasNext()) {
            Map.Entry<Table,Map<GSAPropertyDescriptor,Object>> entry = iter.next();
            Table t = entry.getKey();
            Map<GSAPropertyDescriptor,Object> values = entry.getValue();
              // Only an inherited primary table can clear this flag; with a non-inherited primary
              // it stays true and every all-null table is skipped. Example: with an inherited
              // primary, a non-inherited table holding {a=null, b=5} clears it, so all-null
              // non-inherited tables are then inserted while all-null inherited ones are still
              // skipped.
              if (pri.isInherited() && !t.isInherited() && !isAllPropertyValuesNull (values))
                canSkipAuxiliaryTable = false;
          } // while more tables / values
          // now we're ready... insert them
          Iterator<Map.Entry<Table,Map<GSAPropertyDescriptor,Object>>> iter1 = map.entrySet().iterator();
          while (iter1.hasNext()) {
              Map.Entry<Table,Map<GSAPropertyDescriptor,Object>> entry = iter1.next();
              Table t = entry.getKey();
              Map<GSAPropertyDescriptor,Object> values = entry.getValue();
              if (values == null || values.size() == 0)
                continue;
              if ((canSkipAuxiliaryTable || t.isInherited()) && isAllPropertyValuesNull (values)) {
                  if (isLoggingDebug()) {
                      logDebug ("insert table: " + t.getName() + " skipping - no values.");
                  }
                  continue;
              }
              t.insert (id, values, c);
            } // for each table with values in map
          // With a primary table the rows were written above and addItem(false) is called; without
          // one no row is inserted and addItem(true) is called.
          state.addItem (false);
        } // if (pri != null)
        else
          state.addItem (true);
      } // try we have a connection
      catch (SQLTransactionRollbackException rbe) {
        // A rollback exception is rethrown without calling rollback(); other SQL errors roll back
        // first.
        throw new RepositoryRollbackException (rbe);
      }
      catch (SQLException sqle) {
        // rollback
        rollback();
        throw new RepositoryException (sqle);
      } // catch - SQLException on insert
      // always need to close the connection!
      finally {
        close (tr, c);
      }
      // always send the change event.
      sendPropertiesChangedEvent (pItem, PropertiesChangedEvent.INSERT, null);
      // clear the cache entry for the item
      invalidateItem (pItem.getInternalId(), false);
      // the add is finished
      if (state != null)
        state.setAddInProgress (false);
      return pItem;
    } finally {
      // Commits only when ensureTransaction returned null; a returned transaction is not committed
      // here.
      if (tra==null) getGSARepository().commitTransaction();
    }
  }
  
  public void updateItem (GSAItem pItem)
    throws RepositoryException
  {
    Transaction tra = getGSARepository().ensureTransaction();
    ItemTransactionState state = null;
    boolean versionablePropertiesChanged = false;
    try {
      if (pItem == null)
        throw new RepositoryException (format ("ERR_NULL_ITEM"));
      // get the changes that have been set on the item.
      state = pItem.getItemTransactionState (true, tra);
      Map<RepositoryPropertyDescriptor,Object> changes = state.getPendingChanges();
      // With no pending changes, nothing is written, no event is sent and the cache is not
      // invalidated.
      if (changes == null || changes.size() == 0) {
        // nothing to write
        if (isLoggingDebug())
          logUpdateItem (pItem, "no changes");
        return;
      }
      int oldVersion = state.mVersion;
      GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
      // if the item is transient, don't do anything
      if (state.isTransient()) {
        // A transient item is never written and gets no event or cache invalidation.
        return;
      }
      if (pItem.getUpdateReferencesFlag()) {
        state.updateCurrentPropertiesPre();
      } // update references flag is set.
      Map<Table,Map<RepositoryPropertyDescriptor,Object>> tables = new TreeMap<Table,Map<RepositoryPropertyDescriptor,Object>>();
      // process property changes from pItem
      Iterator<Map.Entry<RepositoryPropertyDescriptor,Object>> iter = changes.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<RepositoryPropertyDescriptor,Object> change = iter.next();
        Object key = change.getKey();
        if (! (key instanceof GSAPropertyDescriptor)) {
          // not a GSAPropertyDescriptor: only note whether a versionable
          // property changed
          if (key instanceof RepositoryPropertyDescriptor) {
            RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)key;
            if (rpd.isVersionable())
              versionablePropertiesChanged = true;
          }
          
          continue;
        } // not a GSAPropertyDescriptor, cannot use
        GSAPropertyDescriptor pd = (GSAPropertyDescriptor) key;
        // get the name of the property.
        String propName = pd.getName();
        // if the property is a reference and it references the
        // very item we're updating...
        Object value = change.getValue();
        // A reference property whose value is this very item is rejected as circular.
        if (pd.getPropertyItemDescriptor() != null
            && pd.getPropertyItemDescriptor().isInstance (pItem.getItemDescriptor()) && pItem.equals (value)) {
          throw new RepositoryException (format ("ERR_CIRCULAR_REFERENCE",
            new Object[] {propName, pItem.toString()}));
        }
        // add this property to our list of properties to be changed.
        Table t = pd.getTable();
        // if the property changed is in the read-only or null tables,
        // then it can't be changed by us.
        if (t == null || t.isReadOnly()) {
          if (pd.isVersionable())
            versionablePropertiesChanged = true;
          continue;
        }
        // get the list of all properties for this table.
        Map<RepositoryPropertyDescriptor,Object> m = tables.get (t);
        // if this is the first property from this table...
        if (m == null) {
          // ...create a new container and map it...
          m = new TreeMap<RepositoryPropertyDescriptor,Object>();
          tables.put (t, m);
        } // created another set for the given table
        // place this property in the correct spot of the hierarchy
        m.put (pd, value);
      } // for each changed property
      // write when there are table values or a versionable property changed
      if (tables.size() > 0 || versionablePropertiesChanged) {
        Connection c = null;
        try {
          c = getConnection (state.mGSATransaction);
          Table pri = getPrimaryTable();
          if (pri != null) {
            Map<RepositoryPropertyDescriptor,Object> priVals = tables.get (pri);
            if (vp != null) {
              // always increase the version count by one
              Integer newSeq = oldVersion + 1;
              state.setPropertyValue (vp, newSeq);
              // the new version is written with the primary table
              if (priVals == null)
                priVals = new TreeMap<RepositoryPropertyDescriptor,Object>();
              priVals.put (vp, newSeq);
              if (! tables.containsKey(pri))
                tables.put (pri, priVals);
            } // vp != null
            // set the last modified date for its table, even if nothing
            // else in that table has changed.
            GSAPropertyDescriptor lmp = getLastModifiedUpdateProperty();
            if (lmp != null && lmp.getTable() != null) {
              Object lmvalue = lmp.getDataTypes()[0] == GSAPropertyDescriptor.TIMESTAMP ?
                (Object)new Timestamp (System.currentTimeMillis()) : (Object)new java.sql.Date (System.currentTimeMillis());
              // set the property value
              state.setPropertyValue (lmp, lmvalue);
              Map<RepositoryPropertyDescriptor,Object> lmvals = tables.get (lmp.getTable());
              if (lmvals == null) {
                lmvals = new TreeMap<RepositoryPropertyDescriptor,Object>();
                tables.put (lmp.getTable(), lmvals);
                // put in pri bucket too?
                if (lmp.getTable().equals (pri))
                  priVals = lmvals;
              }
              lmvals.put (lmp, lmvalue);
            } // if there is a lastModifiedProperty that can be updated on this item descriptor
            // update the primary table first.
            GSAId id = pItem.getRawRepositoryId();
            // Optimistic locking: the primary row is updated only where its version still equals
            // oldVersion. With oldVersion 4 the row gets 5; if another writer already stored 5, no
            // row matches and rowcount is 0.
            int rowcount = pri.update (id, vp, oldVersion, priVals, c);
            // with a version property, exactly one row must have been updated.
            if (rowcount != 1 && vp != null) {
              if (isLoggingDebug())
                logUpdateItem (pItem, "CONCURRENT UPDATE EXCEPTION: no rows found for version=" + oldVersion);
              // discard the pending state of the item.
              state.mPendingChanges = null;
              pItem.removeCurrentProperties (false);
              state.releaseLock();
              GSATransaction gsaTra = state.mGSATransaction;
              pItem.removeItemTransactionState (gsaTra.getTransaction());
              throw new ConcurrentUpdateException (
                "no rows updated oldVersion=" + oldVersion + " for item=" + pItem + " in GSATransaction=" + gsaTra);
            }
            // remove pri from map -- already updated
            tables.remove (pri);
          } // if (pri != null)
          // now update all the rest of the tables.
          Iterator<Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>>> i = tables.entrySet().iterator();
          while (i.hasNext()) {
            Map.Entry<Table,Map<RepositoryPropertyDescriptor,Object>> e = i.next();
            Table t = e.getKey();
            Map<RepositoryPropertyDescriptor,Object> updates = e.getValue();
            t.update (pItem.getRawRepositoryId(), updates, c);
          } // for each table
        }
        catch (SQLTransactionRollbackException rbe) {
          throw new RepositoryRollbackException (rbe);
        }
        catch (SQLException sqle) {
          // rollback
          rollback();
          throw new RepositoryException (sqle);
        } // catch (SQLException)
        // always need to close the connection!
        finally {
          if (state != null)
            close (state.mGSATransaction, c);
        } // need to close connection, if opened
      } // we had some tables to update!
      // The UPDATE event carries the whole change map, including properties that were not written to
      // any table.
      sendPropertiesChangedEvent (pItem, PropertiesChangedEvent.UPDATE, changes);
      // invalidate the cached copies of the item.
      if (!pItem.isTransient())
        invalidateItem (pItem.getInternalId(), false);
      
      // Pending changes are folded into the state only after the write, event and invalidation
      // have completed.
      state.updatePendingChanges();
      state.updateItem(pItem.isTransient());
      if (isLoggingDebug())
        logUpdateItem (pItem, "changes applied: " + SecureLoggingContext.printPropertyMap (changes));
    } finally {
      if (tra==null) getGSARepository().commitTransaction();
    }
  } // updateItem
  
  void logUpdateItem (GSAItem pItem, String pDetail) {
    logDebug ("updateItem(" + pItem + ") (" + pDetail + ")");
  }
  
  //-------------------------------------
  // removeItem
  //-------------------------------------  
  
  public void removeItem (GSAId pId, boolean pRemoveReferences)
    throws RepositoryException
  {
    if (pId == null)
      throw new RepositoryException (format ("ERR_NULL_ID"));
    Transaction tra = getGSARepository().ensureTransaction();
    try {
      if (isLoggingDebug()) {
        logDebug ("removeItem(" + getItemDescriptorName() + ":" + pId + ")");
      }
      // collect the cascade-deleted items before the rows are deleted.
      RepositoryPropertyDescriptor[] pds = getCascadeDeleteProperties();
      RepositoryItem[] cdItems = null;
      // Referenced items are collected before any row is deleted; nothing is collected when
      // pRemoveReferences is false.
      if (pds.length > 0 && pRemoveReferences)
        cdItems = collectReferencedItemsForRemoval (pId, pds);
      // get the primary table.  if we don't have one...
      // we are done!
      Table pri = getPrimaryTable();
      // With no primary table no SQL runs, no delete event is sent and the cache is not
      // invalidated; the item is only marked removed with true.
      if (pri == null) {
        if (pRemoveReferences)
          removeReferencedItems (cdItems);
        markItemAsRemoved (pId, true);
        return;
      } // if (pri == null)
      if (pri != null) {
        Connection c = null;
        GSATransaction tr = getGSATransaction();
        try {
          c = getConnection(tr);
          // send the delete event, using the cached item where possible.
          GSAItem cachedItem = null;
          ItemTransactionState state = null;
          // The delete event is sent before rows are deleted. The last fallback is a plain DELETE
          // event that carries only the id.
          if (getUseCacheForDelete()) {
            cachedItem = getCachedItem (pId.toString());
            if (cachedItem != null)
              state = cachedItem.getItemTransactionState (false, tra);
          } // get cached item values before we delete items
          if (state != null)
            sendDeleteEvent (state.mItem);
          else {
            // This second lookup also runs when useCacheForDelete is off or the cached item had no
            // state in this transaction.
            GSAItem item = getCachedItem (pId.toString());
            if (item != null)
              sendDeleteEvent (item);
            else
              // have to fall through to plain event...
              sendPropertiesChangedEvent (pId.toString(), PropertiesChangedEvent.DELETE, null);
          }
          // the cascade order tells whether referenced items are removed before
          // the tables, before the primary table or after it.
          int cascadeOrder = getCascadeDeleteOrder();
          if (cascadeOrder == CASCADE_DELETE_FIRST && pRemoveReferences)
            removeReferencedItems (cdItems);
          // delete the rows of this item from all the tables but the primary one
          Table[] tables = getTables();
          for (int i=0; i<tables.length; i++) {
            Table t = tables[i];
            if (t.equals (pri))
              continue;
            // Rows in read-only tables and in tables read-only for deletes are kept.
            if (t.isReadOnly() || t.isReadOnlyForDeletes())
              continue;
            // A cached item lets the table delete by item and state; state may be null here.
            if (cachedItem != null)
              t.delete (cachedItem, state, c);
            else
              t.delete (pId, c);
          } // for each non-primary table
          if (cascadeOrder == CASCADE_DELETE_AFTER_AUX_BEFORE_PRI && pRemoveReferences)
            removeReferencedItems (cdItems);
          // clear the references to this item from many-to-one properties
          RepositoryPropertyDescriptor[] manyProps = getManyToOneProperties();
          if (manyProps.length > 0 && pRemoveReferences)
            clearReferencesToItem (pId, manyProps);
          // the primary table goes last
          pri.delete (pId, c);
          if (cascadeOrder == CASCADE_DELETE_LAST && pRemoveReferences)
            removeReferencedItems (cdItems);
        } // try to get a connection
        catch (SQLTransactionRollbackException rbe) {
          throw new RepositoryRollbackException (rbe);
        }
        catch (SQLException sqle) {
          // rollback
          rollback();
          throw new RepositoryException (sqle);
        } // catch (SQLException)
        finally {
          close (tr, c);
        } // always close the connection
      } // if (pri != null)
      // Marked removed with false on this path; the invalidation that follows passes pRemove true,
      // so a distributed event is a REMOVE.
      markItemAsRemoved (pId, false);
      // clear the cache entry for the item
      invalidateItem (pId.toString(), true);
    } finally {
      if (tra==null) getGSARepository().commitTransaction();
    }
  }  
  
  //-------------------------------------
  
  // event subscriptions...
  boolean mWarnedForMissingSubscriber = false;
  RepositoryPropertyDescriptor mContentPathProperty;
  RepositoryPropertyDescriptor mContentNameProperty;
  
  public void invalidateItem (String pId, boolean pRemove) {
    // The external cache entry is dropped first, and the method goes on to the other modes.
    if (isDistributedExternalCacheMode()) {
      if (getItemCache().getExternalItemCache() != null)
        getItemCache().getExternalItemCache().removeItemByIdInternal (pId);
    }
    // Hybrid mode only sends an invalidate-cache event and returns; the supertype descriptor is
    // not called.
    if (isDistributedHybridCacheMode()) {
        sendInvalidateCacheEvent (pId, pRemove);
        return;
    }
    // Outside distributed cache modes no event is sent; only the supertype chain is invalidated,
    // always with pRemove false.
    if (!isDistributedCacheMode()) {
      if (mSuperTypeDescriptor != null) {
        if (isLoggingDebug()) {
          logDebug ("Calling invalidateItem() for superTypeDescriptor");
        } // if logging debug
        mSuperTypeDescriptor.invalidateItem (pId, false);
      } // if has super type descriptor
      return;
    }
    if (isLoggingDebug() || getGSARepository().getSubscriberRepository().getEventServer().isLoggingDebug()) {
      logDebug ("invalidateItem(" + getItemDescriptorName() + ":" + pId + ")");
    }
    // REMOVE when pRemove is true, else INVALIDATE; the payload is the invalidation name, descriptor
    // name and id.
    GSAEvent invalidation = new GSAEvent (pRemove ? GSAEvent.REMOVE : GSAEvent.INVALIDATE,
      new Object[] {
        getGSARepository().getInvalidationAbsoluteName(),
        getItemDescriptorName(),
        pId
      } );
    sendEventToSubscribers (invalidation);
  }
  
  void sendEventToSubscribers (GSAEvent pEvent) {
    if (!isDistributedCacheMode())
      return;
    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();
    boolean isSynchronousEvent = getGSARepository().getSynchronousInvalidationEvents();
    // Synchronous invalidation, or a disabled remote-send timeout, sends on the calling thread;
    // otherwise the event is queued on the event server.
    if (isSynchronousEvent || !es.getEnableSendRemoteEventTimeout())
      sendGSAEvent (pEvent);
    else
      es.addGSAEvent (this, pEvent);
  }
  
  public void sendGSAEvent (GSAEvent pEvent) {
    // send a notification for each address
    GSARepository r = getGSARepository().getSubscriberRepository();
    GSAEventServer es = r.getEventServer();
    RepositoryItem[] subscribers = querySubscribers (false);
    // A null query result counts as no subscribers, which also leads to resubscribe() below.
    if (subscribers == null)
      subscribers = new RepositoryItem[0];
    boolean foundUs = false;
    
    long lastWarning = mLastEventWarning;
    for (int i=0; i<subscribers.length; i++) {
      // A subscriber removed during the loop throws RemovedItemException and is skipped silently,
      // as is one removed in this transaction, which the cached query still holds.
      try {
        if (((GSAItem) subscribers[i]).isRemovedInternal())
          continue;
        String address = ((String)subscribers[i].getPropertyValue ("address"));
        Integer port = ((Integer)subscribers[i].getPropertyValue ("port"));
        int portval = 0;
        // A subscriber without a port is neither sent to nor counted as this server.
        if (port != null) {
          portval = port.intValue();
          // skip our own subscription
          if (address.equals (es.getHostAddr().getHostAddress()) && portval == es.getLocalPort()) {
            foundUs = true;
            continue;
          }
          if (isLoggingDebug() || es.isLoggingDebug()) {
            logDebug ("Sending subscriber at " + address + ":" + portval + " event: " + pEvent);
          }
          try {
            es.sendRemoteEvent (pEvent, address, portval, getGSARepository().getSynchronousInvalidationEvents());
          } catch (IOException ioe) {
            // Send failures are warned about at most once per EVENT_WARNING_PERIOD (one minute) after
            // the last stored warning, and never for notices.
            if (isLoggingWarning() && System.currentTimeMillis() > lastWarning + EVENT_WARNING_PERIOD
                && pEvent.getEventType() != GSAEvent.NOTICE) {
              logWarning (format ("WARN_PROBLEM_SENDING_EVENT", new Object[] {
                  address + ":" + portval, ioe.toString(),
                  getGSARepository().getAutoUpdateSubscribers() ? "true" : "false"
                })
              );
              mLastEventWarning = System.currentTimeMillis();
            }
            // With auto-update on, a subscriber that failed to receive is deleted from the
            // subscriber repository; a failure to delete is only debug-logged.
            if (getGSARepository().getAutoUpdateSubscribers()) {
              if (isLoggingDebug() || es.isLoggingDebug()) {
                logDebug ("Attempting to remove unresponsive event subscriber");
              }
              try {
                r.removeItem (subscribers[i].getRepositoryId(), "das_gsa_subscriber");
              } catch (RepositoryException re) {
                if (isLoggingDebug() || es.isLoggingDebug()) {
                  logDebug (format ("ERR_COULD_NOT_UNSUBSCRIBE", getItemDescriptorName()));
                }
              }
            } // should remove subscribers automatically
          } // sending event to specific subscriber failed
        } // got port address for subscriber
      }
      catch (RemovedItemException exc) {
      } // subscriber may have been removed while we were looping
    } // for each subscriber
    if (!foundUs)
      resubscribe();
  } // sendGSAEvent



    //--------------------------------------------------------------
    // XXX - LoadIntoCache Events
    //--------------------------------------------------------------
    /**
     * Send load into cache event to all servers in the repository.
     */
    void sendLoadIntoCacheEvent(String pId)
    {
        // If the repository has no cache client manager, nothing is sent and no error is raised.
        GSARepository gsa = (GSARepository)getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent ev = new GSACacheEvent(3, gsa.getAbsoluteName(), itemDescriptorName, pId);
        GSACacheClientManager manager = gsa.getGSACacheClientManager();
        if (manager != null) {
            manager.sendGSACacheEvent(ev, true);
        }
    }


    /**
     * Send invalidate event ot all servers in the repository.
     */
    void sendInvalidateCacheEvent(String pId, boolean pRemove)
    {
        // Whether pRemove is set decides the event type. As with the load event, a missing cache
        // client manager means nothing is sent.
        GSARepository gsa = (GSARepository)getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        GSACacheEvent ev;
        if (pRemove)
            ev = new GSACacheEvent(2, gsa.getAbsoluteName(), itemDescriptorName, pId);
        else
            ev = new GSACacheEvent(1, gsa.getAbsoluteName(), itemDescriptorName, pId);


        GSACacheClientManager manager = gsa.getGSACacheClientManager();
        if (manager != null) {
            manager.sendGSACacheEvent(ev, false);
        }
    }


    // send an invalidate event for everything of this type
    void sendInvalidateCacheEvent()
    {
        GSARepository gsa = (GSARepository)getRepository();
        String itemDescriptorName = getItemCache().getItemDescriptor().getItemDescriptorName();
        // A null id makes this event cover every item of this descriptor, not just one item.
        GSACacheEvent ev = new GSACacheEvent(1, gsa.getAbsoluteName(), itemDescriptorName, null);
        GSACacheClientManager manager = gsa.getGSACacheClientManager();
        if (manager != null) {
            manager.sendGSACacheEvent(ev, false);
        }

    }


    //--------------------------------------------------------------
    // XXX - Utility Methods
    //--------------------------------------------------------------

    void checkSubscription()
    {
        // Subscriptions are checked only in distributed cache mode. In every other mode this
        // method does nothing.
        if (!isDistributedCacheMode())
            return;

        GSARepository gsa = getGSARepository().getSubscriberRepository();
        GSAEventServer eventServer = gsa.getEventServer();

        // query the subscribers table to see if we are still subscribing
        RepositoryItem[] subscribers = querySubscribers(true);
        if (subscribers == null) {
            // A null answer is treated like an empty table, so it leads to resubscribe().
            subscribers = new RepositoryItem[0];
        }

        // visit each subscriber and see if it is us
        boolean foundUs = false;
        for (int i = 0; i < subscribers.length; i++) {
            try {
                String address = (String)subscribers[i].getPropertyValue("address");
                Integer port = (Integer)subscribers[i].getPropertyValue("port");
                int portValue = 0;
                // Rows with no port can never match this server and are skipped.
                if (port != null) {
                    portValue = port.intValue();

                    // A row matches only when both the host address string and the port equal this
                    // server's event server. One match is enough to stop the search.
                    if (address.equals(eventServer.getHostAddr().getHostAddress()) && 
                            portValue == eventServer.getLocalPort()) {
                        foundUs = true;
                        break;
                    }
                }
            }
            catch (RemovedItemException ex) {
                // ignore and continue
            }
        }

        // if we are not found, try to resubscribe
        if (!foundUs)
            resubscribe();
        else if (isLoggingDebug())
            logDebug("subscriptions for " + getItemDescriptorName() + " are ok");
    }

    /**
     * Called when this server's row is missing from the subscribers table. Only a descriptor that
     * was subscribed before (mSubscribed) acts here. A descriptor that never subscribed is left
     * alone.
     */
    void resubscribe()
    {
        // get back to the repository
        GSARepository gsa = getGSARepository().getSubscriberRepository();
        GSAEventServer eventServer = gsa.getEventServer();

        // if we are shutting down, don't do anything here
        if (gsa.isShuttingDown())
            return;

        // if auto update, we should re-subscribe and flush the cacheing
        if (gsa.getAutoUpdateSubscribers()) {
            // if we were previously part of the subscribers, re-add ourselves
            if (mSubscribed) {
                if (isLoggingWarning()) {
                    logWarning("Re-adding ourselves to the subscribers list for " +
                            eventServer.getHostAddr() + ":" + eventServer.getLocalPort() +
                            " for type " + getItemDescriptorName() +
                            " and flushing cached data to make up for lost invalidation events.");
                }

                // subscribe
                mSubscribed = false;
                // The flag is cleared just before subscribe(). Caches are flushed after it,
                // because invalidation events sent while the row was missing never reached this
                // server.
                subscribe();

                // invalidate cacheing
                invalidateCaches();
            }
        }

        else {
            // if 'autoUpdateSubscribers' is set to false, log a warning and continue.
            if (mSubscribed && isLoggingWarning() && !mWarnedForMissingSubscriber) {
                logWarning("EventServer listening at " +
                           eventServer.getHostAddr() + ":" + eventServer.getLocalPort() +
                           " is not in the subscribers table and autoUpdateSubscribers is false");
                // The flag is never reset in this class, so this warning is logged at most once
                // per descriptor.
                mWarnedForMissingSubscriber = true;
            }
        }
    }


    //--------------------------------------------------------------
    // XXX - Query Methods
    //--------------------------------------------------------------
    /**
     * Executes the given query against the filtered repository and
     * returns an array of items that match the query, or null if
     * nothing matches.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives, 
            Object[] pParameterValues, QueryOptions pOptions) 
        throws RepositoryException
    {
        // validate parameters
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));

        // Anything that is not a Clause is rejected with the same error as a null query.
        Clause queryClause = null;
        try {queryClause = (Clause)pQuery;} catch (ClassCastException cce) {
            throw new RepositoryException(format("ERR_INVALID_QUERY"), cce);
        }

        // Direct SQL queries take their own path and skip the RQL and context filters below.
        if (pQuery instanceof DirectSqlQuery) {
            return executeDirectSqlQuery((DirectSqlQuery)pQuery, 
                                         pStartingIndex, pEndingIndex, 
                                         pSortDirectives, pParameterValues, pOptions);
        }

        // get the 'builder'
        Builder builder = getBuilder();

        // if the query clause has not already been 'rql' filtered, apply the rql filter query, if any
         if (!queryClause.isRQLFilterApplied()) {
            Clause filterQuery = getFilterQuery();
            // A SqlPassthroughQuery is never combined with the filter query. The flag set on the
            // combined clause stops the filter from being added a second time if this clause is
            // run again.
            if (filterQuery != null && !(queryClause instanceof SqlPassthroughQuery)) {
                Query[] subClauses = {queryClause, filterQuery};
                queryClause = (Clause)builder.createAndQuery(subClauses);
                queryClause.setRQLFilterApplied(true);
            }
        }

        // if we have context filters, apply them to the clause
        queryClause = applyContextFilters(queryClause);

        // the items of a transient repository are kept in memory: the query is answered from them
        if (getGSARepository() instanceof TransientRepository)
            return ((TransientRepository) getGSARepository()).executeQuery(this, queryClause, pStartingIndex, pEndingIndex,
                                                                           pSortDirectives, pParameterValues);

        // if there are no derived properties in the sort directives, or there are no sort directives
        // we can just run the whole thing through the database.
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives)
                            && !containsCaseInsensitiveSort(pSortDirectives) 
                            && (!getSplitQueries() || !queryClause.isSplit());

        // With split queries, an nth index above 1 cannot be served. The query is rejected before
        // any connection is opened.
        if (getSplitQueries() && queryClause.isSplit() && pOptions != null && pOptions.getNthIndex() > 1) {
            if (isLoggingError()) {
                logError("The execution of the query has resulted in a split query, this is not available with the query option rangeSize.");
            }
            throw new RepositoryException("The execution of the query has resulted in a split query, this is not available with the query option rangeSize.");
        }

        /*
        * correctness for SplitQueries
        */
        boolean splitOrSort = getSplitQueries() && queryClause.isSplit() && isOrQuery(queryClause) && !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives);

        Connection connection = null;
        Collection<GSAId> ids = null;
        GSATransaction transaction = getGSATransaction();

        // depending on whether or not we can do sorting or sub-range in the database,
        // make sure to pass the correct sub-range to ensure good performance.
        int endIndex = RepositoryView.END_INDEX_ALL;
        int startIndex = 0;
        try {
            connection = getConnection(transaction);
            SortDirectives sortDirectives = null;

            // When sorting must happen in memory, the sort directives stay null and the range
            // stays 0..-1 (all rows). The page is cut only after the in-memory sort, because
            // cutting first would keep the wrong rows.
            if (dbSort || splitOrSort) {
                sortDirectives = pSortDirectives;
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }
            // With no sort directives, order does not matter. The caller's range is always passed
            // to the database, even when dbSort is false.
            if (pSortDirectives == null)
            /*startIndex is passed to the executeQuery()*/ 
            {
                startIndex = pStartingIndex;
                endIndex = pEndingIndex;
            }

            // The connection is closed in the finally block on every path, whether the query
            // succeeds, rolls back or fails.
            ids = executeQuery(queryClause, sortDirectives, startIndex, endIndex, connection, pParameterValues, transaction, pOptions);
        }
        catch (SQLTransactionRollbackException rollbackEx) {
            throw new RepositoryRollbackException(rollbackEx);
        }
        catch (SQLException e) {
            throw new RepositoryException(e);
        }
        finally {
            // we're done looking for our data - close connection
            close(transaction, connection);
        }
        
        // get the number of id's returned
        int numIds = ids.size();

        // if we didn't get anything from the database then just return null
        if (numIds == 0)
            return null;

        GSAItem[] answer = null;
            
        // if we have no sort directives at this point then we can safely return the array of items
        // in the order retrieved from the database.
        if (pSortDirectives == null) {

            // translate ids into items
            Map<String,GSAItem> itemMap = getItems(ids, false, false);
            // A query that matches nothing returns null, not an empty array. Every branch below
            // keeps this rule.
            if (itemMap == null)
                return null;

            // get number of items found
            int numItems = itemMap.size();

            // if no items were found, return null
            if (numItems == 0)
                return null;

            // if the starting index was below 0 then set it to 0.  If the ending index was
            // set to -1 then set it to the start plus the number of items found
            if (pStartingIndex < 0)
                pStartingIndex = 0;
            // The database already skipped the first pStartingIndex rows here, so the array is
            // filled from the start of the map. Example: start 20 and end 30 with 25 items back
            // gives min(25, 10) = 10 items; an end of -1 keeps them all.
            if (pEndingIndex == RepositoryView.END_INDEX_ALL)
                pEndingIndex = pStartingIndex + numItems;

            // if the range of items requested is above the number of items found then
            // return only what was found.  If the range requested is below what was found
            // return only the range requested
            numItems = Math.min(numItems, pEndingIndex-pStartingIndex);
            answer = new GSAItem[numItems];

            // fill out the answer array from the iteration
            Iterator<GSAItem> iter = itemMap.values().iterator();
            for (int i=0; i<numItems; i++) {
                answer[i] = iter.next();
            }

            // An empty result has already returned null above, so answer is never null at this
            // call.
            loadPrecachedProperties(answer, pOptions);

            // log a note for fun
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                      Utils.printItemArray(answer) + " (unsorted)", 2);

            return answer;
        }

        // if we have a List that was sorted in the db and we properly calculated a starting/ending index for the
        // database query, then just pull them from the list and return them
        else if ((ids instanceof List) && dbSort) {

            // pull out the list
            List<GSAId> list = (List<GSAId>)ids;

            // iterate through the ordered ids and add them to the answer array in the order retrieved
            numIds = list.size();

            // translate ids into items
            Map<String,GSAItem> itemMap = getItems(list, false, false);
            if (itemMap == null)
                return null;

            // get number of items found
            int numItems = itemMap.size();

            answer = new GSAItem[numItems];

            // copy them in the order retrieved from the database
            int count = 0;
            for (int i=0; i<numIds; i++) {
                GSAId id = list.get(i);
                // Items are looked up by the string form of the id. Ids with no item are skipped,
                // and the list order from the database is kept.
                GSAItem item = itemMap.get(id.toString());
                if (item != null) {
                    // The map can hold fewer entries than the list, for example when the same id
                    // appears twice. The array then grows one slot at a time so that every hit is
                    // kept.
                    if (count >= answer.length) {
                        GSAItem[] newanswer = new GSAItem[count+1];
                        System.arraycopy(answer, 0, newanswer, 0, answer.length);
                        answer = newanswer;
                    }
                    answer[count++] = item;
                }
            }

            // resize the answer array if needed
            if (count != numIds) {
                // Trims the trailing empty slots left by ids that had no item. Example: 5 ids with
                // 1 missing gives an array of length 4.
                GSAItem[] newAnswer =  new GSAItem[count];
                for (int i=0; i<count; i++)
                    newAnswer[i] = answer[i];
                answer = newAnswer;
            }

            loadPrecachedProperties(answer, pOptions);

            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                      Utils.printItemArray(answer) + " (db sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

            return answer;
        }

        // convert the ids to items
        Map<String,GSAItem> itemMap = getItems(ids, false, false);
        if (itemMap == null)
            return null;

        // get a list to help us do in memory sorting and sub range work
        int numItems = itemMap.size();
        List<GSAItem> answerList = new ArrayList<GSAItem>(itemMap.values());

        // do the sort in memory
        Collator collator = pSortDirectives.getCollator();
        // A collator is created only when none was given and sorting is not done in the database.
        // It is stored on the caller's SortDirectives, so later calls with the same object reuse
        // it. TERTIARY strength treats case and accent differences as distinct.
        if (collator == null && !dbSort) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.TERTIARY);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // translate any 'flags' in the ending index
        if (pEndingIndex == RepositoryView.END_INDEX_ALL)
            pEndingIndex = answerList.size();

        // If our start and end indeces are outside of the range of the collection, then we
        // should return the sublist from 0 tp pEndingIndex
        if (pStartingIndex < 0)
            pStartingIndex = 0;

        // The end is clamped to the number of items. Example: 10 items, start 8, end 20 gives
        // items 8 and 9. A start at or past the end gives an empty result, which becomes null
        // below.
        pEndingIndex = Math.min(pEndingIndex, numItems);

        // if the start index is below the ending index than we have a valid set of results to return
        if (pEndingIndex > pStartingIndex) {
            // subList is a view of answerList. toArray below copies it into a new array.
            answerList = answerList.subList(pStartingIndex, pEndingIndex);
        }
        // if not, just return an empty list
        else {
            answerList = new ArrayList<GSAItem>();
        }

        // log a message and return the items in an array
        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                  answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        GSAItem[] returnItems = answerList.isEmpty() ? null : answerList.toArray(new GSAItem[0]);

        // get the optional precachedPropertyNames and load these into each item
        loadPrecachedProperties(returnItems, pOptions);

        return returnItems;
    }

    /**
     * Loop over each of the precached properties and get them into the cache to 
     * avoid cache misses later.
     */
    public void loadPrecachedProperties(GSAItem[] pItems, QueryOptions pOptions) throws RepositoryException {

        String[] precachedPropNames = null;

        if (pOptions != null) {
            precachedPropNames = pOptions.getPrecachedPropertyNames();
        }

        // Nothing is preloaded when getCacheItemsWithQuery(pOptions) is true or when pItems is
        // null. A null pItems is what an empty query result passes in.
        if (precachedPropNames != null && !getCacheItemsWithQuery(pOptions)) {
            if (pItems != null) {
                for (int i = 0; i < precachedPropNames.length; i++) {
                    String propName = precachedPropNames[i];

                    // Empty names are skipped. A name that this descriptor does not know throws.
                    if (!StringUtils.isEmpty(propName)) {

                        RepositoryPropertyDescriptor precachedProp = getRepositoryPropertyDescriptor(propName);
                        
                        if(precachedProp == null)
                            throw new RepositoryException(format("ERR_INVALID_PROPERTY", propName, getItemDescriptorName()));

                        if(precachedProp instanceof GSAPropertyDescriptor)
                        {
                            loadPrecachedProperty(pItems, (GSAPropertyDescriptor)precachedProp);
                        }
                        else if(precachedProp.isCacheable())
                        {
                            //for externally defined properties make sure that those 
                            //are loaded up
                            for (GSAItem item : pItems) {
                                // Reading the value is what loads it. The value itself is not
                                // used.
                                item.getPropertyValue(precachedProp);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads the property value if the property belongs to a table other than the
     * primary or an auxiliary table.
     */
    protected void loadPrecachedProperty(GSAItem[] pItems, GSAPropertyDescriptor pPrecachedProp) 
    {
        // don't want to preload default or subtype property
        boolean isDefaultProperty = pPrecachedProp.isDefaultProperty();
        // Only cacheable properties stored in a table of their own are loaded here. Properties
        // with no table, in the primary or an auxiliary table, default, subtype, version and id
        // properties are all skipped.
        boolean isSubTypeProperty = getSubTypeProperty() != null && pPrecachedProp.equals(getSubTypeProperty());
        boolean isVersionProperty = getVersionProperty() != null && pPrecachedProp.equals(getVersionProperty());
        boolean isIdOrVersionPropery = pPrecachedProp == getIdProperty() || pPrecachedProp == getVersionProperty() ||
                                 pPrecachedProp.getIdPartIndices() != null;
        boolean isCacheable = pPrecachedProp.isCacheable();
        boolean isNullTable = pPrecachedProp.getTable() == null;
        boolean isInAuxiliaryTable = !isNullTable && 
                            pPrecachedProp.getTable().isAuxiliaryTable(); 
        boolean isInPrimaryTable = pPrecachedProp != null && pPrecachedProp.getTable() != null && 
                            pPrecachedProp.getTable() == getPrimaryTable();
        
        if(!isNullTable && !isDefaultProperty && !isInAuxiliaryTable && !isSubTypeProperty
           && !isVersionProperty && !isIdOrVersionPropery && !isInPrimaryTable && isCacheable) {
            for (GSAItem item : pItems) {
                item.getPropertyValue(pPrecachedProp);
            }
        }
        
    }


    /**
     * Executes the given query without parameter values or query options.
     */
    public GSAItem[] executeQuery(Query pQuery, int pStartingIndex, int pEndingIndex, SortDirectives pSortDirectives)
        throws RepositoryException
    {
        // No parameter values and no query options are passed, so no precached properties are
        // loaded.
        return executeQuery(pQuery, pStartingIndex, pEndingIndex, pSortDirectives, null, null);
    }


    public GSAItem[] executeDirectSqlQuery(DirectSqlQuery pQuery, int pStartingIndex, int pEndingIndex, 
                                           SortDirectives pSortDirectives, Object[] pParameterValues, QueryOptions options) 
        throws RepositoryException
    {
        // validate parameters
        if (pQuery == null)
            throw new RepositoryException(format("ERR_INVALID_QUERY"));

        // if there are no derived properties in the sort directives, or there are no sort directives
        // we can just run the whole thing through the database.
        boolean dbSort = !getGSARepository().isLocaleSensitiveSorting() && !containsDerivedSortProperties(pSortDirectives)
                            && !containsCaseInsensitiveSort(pSortDirectives);

        List<DirectSqlResult> directSqlResults = null;
        Connection connection = null;
        GSATransaction transaction = getGSATransaction();

        // depending on whether or not we can do sorting or sub-range in the database,
        // make sure to pass the correct sub-range to ensure good performance.
        int endIndex = RepositoryView.END_INDEX_ALL;
        int startIndex = 0;
        try {
            connection = getConnection(transaction);

            // Without a database sort, the full result (0..-1) is fetched, and the range is
            // applied after the in-memory sort. Unsorted results always take the range here.
            if (dbSort || pSortDirectives == null) {
                endIndex = pEndingIndex;
                startIndex = pStartingIndex;
            }
            directSqlResults = executeDirectSqlQuery(pQuery, startIndex, endIndex, connection, pParameterValues, options);
        }
        catch (SQLTransactionRollbackException rollbackEx) {
            throw new RepositoryRollbackException(rollbackEx);
        }
        catch (SQLException e) {
            throw new RepositoryException(e);
        }
        finally {
            // we're done looking for our data - close connection
            close(transaction, connection);
        }
        
        // get the number of id's returned
        int numIds = directSqlResults.size();

        // if we didn't get anything from the database then just return null
        if (numIds == 0)
            return null;

        GSAItem[] answer = null;
            
        // When sorting was done in the database, or none is asked for, the range was passed to the
        // query. The array is filled from the start of the item list and cut to at most end minus
        // start entries.
        if (dbSort || pSortDirectives == null) {

            // get the properties
            List<GSAItem> itemList = getItemsFromProperties(directSqlResults, false, transaction, options);
            if(itemList == null) return null;

            // get number of items found
            int numItems = itemList.size();

            // if no items were found, return null
            if (numItems == 0)
                return null;

            // if the starting index was below 0 then set it to 0.  If the ending index was
            // set to -1 then set it to the start plus the number of items found
            if (pStartingIndex < 0)
                pStartingIndex = 0;
            // An end of END_INDEX_ALL means every item found.
            if (pEndingIndex == RepositoryView.END_INDEX_ALL)
                pEndingIndex = pStartingIndex + numItems;

            // if the range of items requested is above the number of items found then
            // return only what was found.  If the range requested is below what was found
            // return only the range requested
            numItems = Math.min(numItems, pEndingIndex-pStartingIndex);
            answer = new GSAItem[numItems];

            // fill out the answer array from the iteration
            Iterator<GSAItem> iter = itemList.iterator();
            for (int i=0; i<numItems; i++) {
                answer[i] = iter.next();
            }

            // log a note for fun
            if (isLoggingDebug())
                debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                      Utils.printItemArray(answer) + " (unsorted)", 2);

            return answer;
        }

        // convert the results to items
        List<GSAItem> itemList = getItemsFromProperties(directSqlResults, false, transaction, options);
        if(itemList == null) return null;

        // get a list to help us do in memory sorting and sub range work
        int numItems = itemList.size();
        List<GSAItem> answerList = new ArrayList<GSAItem>(itemList);

        // do the sort in memory
        Collator collator = pSortDirectives.getCollator();
        // As in executeQuery, the collator is created only when missing and is kept on the
        // caller's SortDirectives.
        if (collator == null && !dbSort) {
            collator = Collator.getInstance();
            collator.setStrength(Collator.TERTIARY);
            pSortDirectives.setCollator(collator);
        }
        sort(answerList, pSortDirectives);

        // translate any 'flags' in the ending index
        if (pEndingIndex == RepositoryView.END_INDEX_ALL)
            pEndingIndex = answerList.size();

        // If our start and end indeces are outside of the range of the collection, then we
        // should return the sublist from 0 tp pEndingIndex

        pEndingIndex = Math.min(pEndingIndex, numItems);

        if (pStartingIndex < 0)
            pStartingIndex = 0;
            
        // if the start index is not below the ending index, just return an empty list
        if (pStartingIndex >= pEndingIndex) {
            answerList = new ArrayList<GSAItem>();
        }
        // if not, we have a valid set of results to return
        else {
            answerList = answerList.subList(pStartingIndex, pEndingIndex);
        }

        // log a message and return the items in an array
        if (isLoggingDebug())
            debug("executeQuery(" + getItemDescriptorName() + ',' + pStartingIndex + ',' + pEndingIndex + ',' + pQuery + ") -> " +
                  answerList + " (memory sort: " + Utils.printSortDirectives(pSortDirectives) + ")", 2);

        // An empty page returns null, not an empty array.
        return answerList.isEmpty() ? null : answerList.toArray(new GSAItem[0]);
    }

    private List<DirectSqlResult> executeDirectSqlQuery(DirectSqlQuery pQuery, int pStartIndex, int pEndIndex, 
                                                  Connection pConnection,
                                                  Object[] pParameterValues, QueryOptions pOptions)
        throws RepositoryException, SQLException
    {
        if(isLoggingDebug())
            debug("eq3(desc=" + getItemDescriptorName() + ", clause=" + pQuery, 6);

        SQLQuery sqlQuery = new SQLQuery(this, pQuery, null);
        sqlQuery.setParameterValues(pParameterValues);
        sqlQuery.setUseCallableStatement(pQuery.isStoredProcedure());
        // A stored function's first placeholder holds its return value, so bound parameters begin
        // at the second position.
        if (pQuery.isStoredFunction()) {
            // Parameters start at second position.
            sqlQuery.setParameterStartOffset(1);
        }

        ResultSet resultSet = null;
        try{
            resultSet = sqlQuery.executeQuery(pConnection);

            return getSqlResults(pQuery, resultSet, pStartIndex, pEndIndex);

        }
        finally{
            // The result set is closed before the statement that produced it. Both are closed even
            // when reading rows throws.
            close(resultSet);
            close(sqlQuery);
        }
    }

    /** Returns true if the pQueryClause is a CompoundQuery with the 'OR' operator. */
    protected boolean isOrQuery(Clause pQueryClause) {
        // The operator is compared by reference with Logical.OR().
        return pQueryClause instanceof CompoundQuery && (((CompoundQuery)pQueryClause).getLogicalOperator()==Logical.OR());
    }

    /**
     * Reads one value per getter from consecutive columns, starting at pCurrentColumnNumber.
     * Example: 2 getters starting at column 3 read columns 3 and 4 (JDBC columns are numbered from
     * 1).
     */
    private Object[] getPropertyColumnValue(ResultSet pResultSet, 
                                            ResultSetGetter[] pGetters, 
                                            int pCurrentColumnNumber) throws SQLException
    {
        Object[] ret = new Object[pGetters.length];

        for(int i = 0; i < ret.length; i++){
            // pCurrentColumnNumber is a local copy, so the caller's column position does not move.
            ret[i] = pGetters[i].getObject(pResultSet, pCurrentColumnNumber++);
        }

        return ret;
    }

    private List<DirectSqlResult> getSqlResults(DirectSqlQuery pQuery, ResultSet pResultSet, 
                                                int pStartIndex, int pEndIndex) throws RepositoryException
    {
       // Initialize boolean flag 'containsId'
       boolean containsId = pQuery.isContainsIdProperty();

           // Obtain properties that were returned from the query
       RepositoryPropertyDescriptor props[] = pQuery.getReturnedProperties();

       // SQL errors while reading rows are rethrown as RepositoryException, so callers only ever
       // see repository exceptions from here.
       try{
             return getResults(pResultSet, pStartIndex, pEndIndex, props, containsId);
         }
         catch(SQLException e){
            throw new RepositoryException(e);
        }
    }

  
	/**
	 * Sorts the items in place according to the given sort directives.
	 * @param pItems the items to be sorted
	 * @param pSortDirectives the sort directives
	 * @exception RepositoryException if an error occurs
	 */
	protected void sort(List<GSAItem> pItems, SortDirectives pSortDirectives) throws RepositoryException {

	  final int numProperties = pSortDirectives.getNumDirectives();
	  final int numItems = pItems.size();
	  final SortProxy[] proxies = new SortProxy[numItems];
	  
	  if (numProperties == 0) {
	    return;
	  }
	  
    Collator collator = pSortDirectives.getCollator();
    
    if (numProperties == 1) {
      SortDirective directive = pSortDirectives.getDirective(0);
      String propertyName = directive.getSortProperty();
      RepositoryPropertyDescriptor pd = getSubPropertyDescriptor(propertyName);
      boolean subProperty = isSubProperty(propertyName);
      
      // differentiate delegated properties and non-delegated properties...
      if(!subProperty && pd == null){
        throw new IllegalArgumentException(String.valueOf(pSortDirectives));
      }
  
      boolean useCurrentProperties = false;
      if(!subProperty && pd instanceof GSAPropertyDescriptor){
        GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)pd;
        useCurrentProperties = gpd.isDefaultProperty(); // compute this once
      }
  
      for (int i=0;i<numItems;i++) {
        GSAItem item = pItems.get(i);
        Object value = null;
        
        // The cached raw value is converted through the descriptor. A null value falls back to the
        // normal property lookup.
        if(useCurrentProperties){
          // if we can retrieve from the current set of properties, let's do that instead
          value = item.getCurrentProperty(pd);
          if(value == null){
            value = item.getPropertyValue(propertyName);
          }else{
            value = ((GSAPropertyDescriptor)pd).getPropertyValue(item, value);
          }
        }else if(!subProperty){
          value = item.getPropertyValue(propertyName);
        }else{
          try{
            value = DynamicBeans.getSubPropertyValue(item, propertyName);
          }catch(PropertyNotFoundException nfe){
            // A dotted path that cannot be resolved is reported as a repository error.
            throw new RepositoryException(format("ERR_INVALID_PROPERTY", propertyName, getItemDescriptorName()));
          }
        }
        
        SortProxy proxy = SortProxy.create(item, value, pd, directive, collator);
        // If a proxy cannot be created, the method returns before any write-back, so the list
        // keeps its original order.
        if (proxy == null) {
          return;
        }
        proxies[i] = proxy;
      }
  
    } else {
  
      // multi-property
      for (int i=0;i<numItems;i++) {
        GSAItem item = pItems.get(i);
        Object[] values = new Object[numProperties];
        for (int j=0;j<numProperties;j++) {
          SortDirective directive = pSortDirectives.getDirective(j);
          String propertyName = directive.getSortProperty();
          try{
            values[j] = DynamicBeans.getSubPropertyValue(item, propertyName);
          }catch(PropertyNotFoundException nfe){
            if(isLoggingError()){
              logError(nfe);
            }
            // Unlike the single-property path, a missing property here is only logged, and the
            // list is left unsorted.
            return;
          }
        }
        
        SortProxy proxy = SortProxy.create(item, values, pSortDirectives);
        if (proxy == null) {
          return;
        }
        proxies[i] = proxy;
      }
    }
  
    // return sorted
    Arrays.sort(proxies);
    for (int i=0;i<numItems;i++) {
      // The list must support set(). Items are written back in sorted order.
      pItems.set(i, proxies[i].getItem());
    }
  }
	  
  /**
   * Reads the rows of the result set into a list of direct SQL results.
   * @param pResultSet a <code>ResultSet</code> object
   * @param pStartIndex the start index (offset)
   * @param pEndIndex the end index, negative for no limit
   * @param pReturnProps the return properties
   * @param pContainsIdProp <code>true</code> if the return properties contain the id properties
   * @exception SQLException if an error occurs
   */
  private List<DirectSqlResult> getResults(ResultSet pResultSet, int pStartIndex, int pEndIndex, RepositoryPropertyDescriptor[] pReturnProps, boolean pContainsIdProp) throws SQLException, RepositoryException {
    
    List<DirectSqlResult> list = new ArrayList<DirectSqlResult>();
        
    // for performance issues, we need to detect if ranging in memory
    boolean rangeInMemory = getGSARepository().getHandleRangesInMemory();

    // When ranging in memory, reading starts at row 0 and the start offset is trimmed from the
    // list afterwards.
    int idx = pStartIndex;
    if(pStartIndex < 0 || rangeInMemory){
      idx = 0;
    }
    
    if(idx > 0){
      // absolute(n) leaves the cursor on row n (1-based), so the next call to next() reads
      // zero-based row n. For example, pStartIndex 10 skips ten rows, and the first row read is
      // the eleventh.
      pResultSet.absolute(idx);
    }
    
    if (pReturnProps == null || pReturnProps.length == 0) {

      // return ID properties only
      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {

        GSAId id = null;
        // JDBC columns are 1-based, and the id columns lead the row.
        int colNum = 1;
          
        // read values for the group
        Object[] idVals = getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
        id = generateGSAId(idVals);
        list.add(new DirectSqlResult(id));
        idx++;
      }
    } else {

      while (pResultSet.next() && (pEndIndex < 0 || idx < pEndIndex)) {

        GSAId id = null;
        Map<GSAPropertyDescriptor, Object> values = new HashMap<GSAPropertyDescriptor, Object>(pReturnProps.length);
  
        int colNum = 1;
  
        // When the id is not among the return properties, its columns come first and are skipped
        // over.
        if(!pContainsIdProp){
          Object[] idVals = getPropertyColumnValue(pResultSet, getIdGetters(), colNum);
          id = generateGSAId(idVals);
          colNum += idVals.length;
        }
                
        for (int i = 0; i < pReturnProps.length; i++) {
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)pReturnProps[i];
          ResultSetGetter[] getters = prop.getResultSetGetters();
          Object[] value = getPropertyColumnValue(pResultSet, getters, colNum);
          // The column counter advances before the value is checked, so a property skipped below
          // still uses up its columns and later properties stay aligned with the select order.
          colNum += getters.length;
  
          if (value != null && value.length > 0) {
            if (prop == getIdProperty()) {
              id = generateGSAId(value);
            } else {
              // reassign the value for nested types
              RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
              if(desc != null){
                if(desc instanceof GSAItemDescriptor){
                 // A reference to another GSA item is stored as its id built from the referencing
                 // columns.
                 value[0] = generateGSAId(value);  
                }else{
                  // Properties referencing descriptors outside the GSA are left out of the map.
                  continue; // skip nested types outside the GSA
                }
              }
              values.put(prop, value[0]);
            }
          }
        }
        // Rows without an id are dropped and do not advance idx, so pEndIndex counts kept rows
        // only.
        if (id != null) {
          list.add(new DirectSqlResult(id, values));
          idx++;
        }
      }
    }
    
    // subList yields a view backed by the list just read.
    if(rangeInMemory && pStartIndex > 0){
      if(pStartIndex >= list.size()){
        list = new ArrayList<DirectSqlResult>();
      }else{
        list = list.subList(pStartIndex, list.size());
      }
    }

    return list;
  }
		 
	/** Returns <code>true</code> if the name denotes a sub-property, i.e. contains a dot. */
	private static final boolean isSubProperty(String pName) { return (pName.indexOf('.') != -1); }
	
	/**
	 * For a given property, this method traverses the property (if it is a sub-property)
	 * and returns the last property descriptor in the chain.
	 * @param pName property name to retrieve a RepositoryPropertyDescriptor for
	 * @return RepositoryPropertyDescriptor
	 * @exception RepositoryException if an error occurs
	 */
	private final RepositoryPropertyDescriptor getSubPropertyDescriptor(String pName) throws RepositoryException {
	  
    RepositoryItemDescriptor itemDesc = this;
    RepositoryPropertyDescriptor currProp = null;
    String[] pieces = StringUtils.splitStringAtCharacter(pName, '.');
    final int num = pieces.length;
    int i = 0;
    // The walk stops at the first property that does not reference an item descriptor. For
    // example, in "a.b" where a is not item-valued, the descriptor of a is returned and b is not
    // checked here.
    do {
      RepositoryPropertyDescriptor nextProp = (RepositoryPropertyDescriptor)itemDesc.getPropertyDescriptor(pieces[i]);
      if(nextProp ==  null){
        String descName = itemDesc.getItemDescriptorName();
        throw new RepositoryException(format("ERR_INVALID_PROPERTY", pieces[i], descName));
      }
      currProp = nextProp;
      itemDesc = currProp.getPropertyItemDescriptor();
    }while(itemDesc != null && ++i<num);
    return currProp;
	}

  /**
   * Executes the given query and returns the results.
   * @param pClause a <code>Clause</code> value
   * @param pSortDirectives a <code>SortDirectives</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @param pConnection a <code>Connection</code> value
   * @return a <code>Collection</code> value
   * @exception SQLException if an error occurs
   * @exception RepositoryException if an error occurs
	 */
	@SuppressWarnings("unchecked")
  public Collection<GSAId> executeQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, int pEndIndex, Connection pConnection, Object[] pParameterValues, GSATransaction pTr, QueryOptions pOptions)
    throws SQLException, RepositoryException {
	  
	  if(isLoggingDebug()){
	    debug("eq2(desc=" + getItemDescriptorName() + ", clause=" + pClause, 6);
	  }
	  
    if (getSplitQueries() && pClause.isSplit()) {
      // the split query processing goes here if option is set
      // split by OR and AND
      Clause[] elements;
      int numElements;
      // Only compound queries and includes-item queries can be split. An includes-item query is
      // first rewritten into a compound one.
      if(!(pClause instanceof CompoundQuery)){
        if(!(pClause instanceof IncludesItemQuery)){
          throw new UnsupportedFeatureException();
        }else{
          pClause = ((IncludesItemQuery)pClause).splitCompoundSubQuery();
        }
      }
      CompoundQuery cq = (CompoundQuery)pClause;
      elements = cq.getElements();
      numElements = elements.length;
      Logical operator = cq.getLogicalOperator();
      // A NOT compound is never split. It falls through and runs as a single query below.
      if (cq.isSplit() && operator != Logical.NOT()) {
        boolean isUnion = (operator == Logical.OR());
        ArrayList<GSAId> answer = new ArrayList<GSAId>(29);
        
        // now we have a list of sub expressions to execute
        // we need to merge the results via either (a) Set for OR
        // or fold then out for AND
        int paramNdx = 0;
        boolean foundFirstSet = false;
        for (int i = 0; i < numElements; i++) {
            
          // check here for reduced clause
          // if there, move on to next one (very optional, just a bit faster)
          if(
            (operator == Logical.AND()) && 
            (elements[i].isNoop() || elements[i] instanceof UnconstrainedQuery)){
            
            // need to check here for the split set
            if(i < (numElements-1) || foundFirstSet){
              continue;
            }
          }
          
          int paramCount = elements[i].getParameterQueryExpressionCount();
          Object params[] = null;

          // Parameters are consumed in clause order: each element takes the next paramCount
          // values. An element with no parameters receives the whole array.
          if (paramCount > 0) {
            // have to pick the subset in order and pass in
            params = new Object[paramCount];
            System.arraycopy(pParameterValues, paramNdx, params, 0, paramCount);
            paramNdx += paramCount;
          }

          // Each branch starts at 0. OR branches may stop at pEndIndex. AND branches must return
          // every id because the intersection is formed before the range is applied.
          Collection<GSAId> partial = executeQuery(elements[i], pSortDirectives, 0, (isUnion ? pEndIndex : RepositoryView.END_INDEX_ALL), pConnection, (params == null ? pParameterValues : params), pTr, pOptions);

          if(isLoggingDebug()) {
            debug("eq2: isUnion=" + isUnion + ", partial=" + partial, 7);
          }

          // The intersection is built in LinkedHashSets, so ids keep the order of the first result
          // and duplicates are removed.
          if (! isUnion && foundFirstSet) {
            // ... to preserve the order
            LinkedHashSet<GSAId> answerSet = new LinkedHashSet<GSAId>(answer);
            LinkedHashSet<GSAId> partialSet = new LinkedHashSet<GSAId>(partial);
            answerSet.retainAll(partialSet);
            answer = new ArrayList<GSAId>(answerSet);
          }
          else {
            answer.addAll(partial);
          }
          foundFirstSet = true;
          if(isLoggingDebug()) {
            debug("eq2: answer=" + answer, 7);
          }
        }
        // The OR result is returned as a HashSet. Duplicates across branches are removed, the
        // order is lost, and the start index is not applied on this path.
        if (isUnion) {
          // treat like a set
          Set<GSAId> answerSet = new HashSet<GSAId>(answer);
          return answerSet;
        }

        answer = applyRange(answer, pStartIndex, pEndIndex);
        return answer;
      }
    }else if(
      pClause instanceof SubQueryContainer && 
      ((SubQueryContainer)pClause).isComposite() &&
      getGSARepository().getUseSubQueriesForIncludesItem()) {
      
      // run the sub query first and constrain by its ids
      Clause subQuery = ((SubQueryContainer)pClause).getSubClause();
      PropertyExpression expression = ((SubQueryContainer)pClause).getPropertyExpression();
      Builder subQueryBuilder = subQuery.getBuilder();
      GSAItemDescriptor subDesc = subQueryBuilder.getItemDescriptor();
      Clause fq = subDesc.getFilterQuery();
      // The sub descriptor's filter query is ANDed in unless the sub query is an SQL pass-through.
      if(fq != null && !(subQuery instanceof SqlPassthroughQuery)){
        Query pieces[] = { subQuery, fq };
        subQuery = (Clause)subQueryBuilder.createAndQuery(pieces);
      }
      subQuery = subDesc.applyContextFilters(subQuery);
      Collection<GSAId> subIds = subDesc.executeQuery(subQuery, null, 0, RepositoryView.END_INDEX_ALL, pConnection, pParameterValues, pTr, pOptions);
      QueryExpression idqe = getBuilder().createConstantQueryExpression(subIds);
      // An includes-item clause becomes an includes-any clause over the sub query ids. Its
      // negation flag is carried over onto the new clause.
      if(pClause instanceof IncludesItemQuery){
        boolean negate = ((IncludesItemQuery)pClause).isNegated();
        pClause = (Clause)getBuilder().createIncludesAnyQuery(expression, idqe);
        if(negate){
          pClause = (Clause)pClause.negate();
        }
      }else{
        pClause = (Clause)getBuilder().createIncludesQuery(idqe, expression);
      }
    }

    try {
      return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, pConnection, pParameterValues, pTr, pOptions);
    } catch (SQLException e) {
      throw e;
    } catch (RepositoryException e) {
      throw e;
    } catch (NullPointerException e) {
        throw e;
    }
	}
  
  /**
   * Applies range the the query result if applicable.
   * @param pInitial an <code>ArrayList</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @return an <code>ArrayList</code> value
   */
  protected ArrayList<GSAId> applyRange(ArrayList<GSAId> pInitial, int pStartIndex, int pEndIndex) {
    
    // Here only END_INDEX_ALL means no end. When there is no range at all, the same list instance is
    // returned; otherwise the result is a copy.
    if(pStartIndex <= 0 && pEndIndex == RepositoryView.END_INDEX_ALL){
      return pInitial;
    }
    if(pStartIndex < 0){
      pStartIndex = 0;
    }
    // For example, with five ids, start 2 and end 4 give ids 2 and 3, end 10 is clamped to give
    // ids 2 through 4, and start 5 gives an empty list.
    if(pStartIndex >= pInitial.size() || (pStartIndex >= pEndIndex && pEndIndex != RepositoryView.END_INDEX_ALL)){
      return new ArrayList<GSAId>();
    }else{
      if(pEndIndex == RepositoryView.END_INDEX_ALL || pEndIndex > pInitial.size()){
        return new ArrayList<GSAId>(pInitial.subList(pStartIndex, pInitial.size()));
      }else{
        return new ArrayList<GSAId>(pInitial.subList(pStartIndex, pEndIndex));
      }
    }
  }

  /**
   * Executes a query with an existing connection to that this descriptor will 
   * reuse as it should be inside an existing transaction.  
   * @param pClause a <code>Clause</code> value
   * @param pSortDirectives a <code>SortDirectives</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @param pConnection a <code>Connection</code> value
   * @return a <code>Collection</code> value
   * @exception SQLException if an error occurs
   * @exception RepositoryException if an error occurs
   */
  Collection<GSAId> executeQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, int pEndIndex, Connection pConnection) 
    throws SQLException, RepositoryException 
  {
    // Runs with no parameters, the current transaction and no query options.
    return executeQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, pConnection, null, getGSATransaction(), null);
  }
  
  /**
   * Executes a single query and returns the results.
   * @param pClause a <code>Clause</code> value
   * @param pSortDirectives a <code>SortDirectives</code> value
   * @param pStartIndex a <code>int</code> value
   * @param pEndIndex a <code>int</code> value
   * @param pConnection a <code>Connection</code> value
   * @return a <code>List</code> value
   * @exception SQLException if an error occurs
   * @exception RepositoryException if an error occurs
   */
  @SuppressWarnings("unchecked")
  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, int pEndIndex, Connection pConnection, Object[] pParameterValues, GSATransaction pTr, QueryOptions pOptions) 
    throws SQLException, RepositoryException {
	  
	  if(isLoggingDebug()){
	    debug("eq3(desc=" + getItemDescriptorName() + ", clause=" + pClause, 6);
	  }
	  
    List<GSAId> list = new FastContainsArrayList();
    
    SQLQuery sq = new SQLQuery(this, pClause, pSortDirectives);
    sq.setParameterValues(pParameterValues);
    
    boolean cacheItemsWithQuery = getCacheItemsWithQuery(pOptions);
    
	// Skip adding the subtype property when the SQL string is overridden (pass-through query).
	if (getSubTypeProperty() != null && sq.getOverrideSqlString() == null)
	    addPropertyToQuery(sq, getSubTypeProperty());
	    
	  if (cacheItemsWithQuery) {
		  addPropertiesToQuery(sq);
	  }
	  
	  boolean cacheSomePropertiesWithQuery = false;
	  
	  //look for the list properties on the options object and update the query object appropriate
	  List<GSAPropertyDescriptor> extraProperties = new ArrayList<GSAPropertyDescriptor>();
	  String[] extraPropNames = null;
	  
	  if (pOptions != null)
	  {
	      extraPropNames = pOptions.getPrecachedPropertyNames();
	  }
	  
	  // Named precached properties are considered only when the whole item is not already cached
	  // with the query.
	  if (!cacheItemsWithQuery &&
	      extraPropNames != null &&
	      extraPropNames.length > 0)
	  {
	      ArrayList<GSAPropertyDescriptor> extraPropDesc = new ArrayList<GSAPropertyDescriptor>(extraPropNames.length);
	      for (int ePropIndex = 0; ePropIndex < extraPropNames.length; ePropIndex++)
	      {   
	          String extraPropName = extraPropNames[ePropIndex];	          
	          
	          // Empty names are ignored. A name that does not resolve throws.
	          if (! StringUtils.isEmpty(extraPropName))
	          {
	              RepositoryPropertyDescriptor extraProp = getRepositoryPropertyDescriptor(extraPropName);
	              if (extraProp == null)
	              {
	                  throw new RepositoryException(format("ERR_INVALID_PROPERTY", extraPropName, getItemDescriptorName()));
	              }
	              if (extraProp instanceof GSAPropertyDescriptor) {
	                extraPropDesc.add((GSAPropertyDescriptor)extraProp);
	              } else if (extraProp instanceof DerivedPropertyDescriptor){
	                // A derived property contributes only those underlying GSA properties that
	                // belong to this descriptor.
	                DerivedPropertyDescriptor dpd = (DerivedPropertyDescriptor) extraProp;
	                List underlyingDesc = dpd.getUnderlyingPropertyDescriptors();
	                for (Object desc : underlyingDesc) {
	                  if (desc instanceof GSAPropertyDescriptor 
	                      && ((GSAPropertyDescriptor)desc).getItemDescriptor()==this)
	                    extraPropDesc.add ((GSAPropertyDescriptor) desc);
	                }
	              }
	          }
	      }

	      for (GSAPropertyDescriptor extraProp : extraPropDesc) {
	          boolean isInAuxiliaryTable = (extraProp != null && extraProp.getTable() != null && extraProp.getTable().isAuxiliaryTable());
	          boolean isInPrimaryTable = (extraProp != null && extraProp.getTable() != null && extraProp.getTable() == getPrimaryTable());
	          // Only default properties, or properties stored in the primary or an auxiliary
	          // table, are precached. The subtype and version properties are excluded because they
	          // are added separately.
	          if ( extraProp != null &&
	               (extraProp.isDefaultProperty() || isInAuxiliaryTable  || isInPrimaryTable) )
	          {
	              if (isDefaultCacheableProperty(extraProp) &&
	                  ((getSubTypeProperty() == null) || (! extraProp.equals(getSubTypeProperty()))) &&
	                  ((getVersionProperty() == null) || (! extraProp.equals(getVersionProperty()))))
	              {
	                  extraProperties.add(extraProp);
	                  cacheSomePropertiesWithQuery = true;
	              }   
	          }	         
	      }
	      
	      if (cacheSomePropertiesWithQuery)
	      {
	          // The version property is selected ahead of the extra properties whenever at least
	          // one extra property is kept.
	          if(getVersionProperty() != null){
	            addPropertyToQuery(sq, (GSAPropertyDescriptor)getVersionProperty());
	          }
	          for (int i = 0; i < extraProperties.size(); i++) {
	            addPropertyToQuery(sq, extraProperties.get(i));
	          }
	      }        
	  }//end if (extraPropNames != null...
	
    ResultSet rs = null;
    try {
      rs = sq.executeQuery(pConnection);
      
      // for performance issues, we need to detect if ranging in memory
      boolean rangeInMemory = getGSARepository().getHandleRangesInMemory();

      // Integer is immutable, so processResultSetRow cannot change this counter; only this method
      // advances it.
      Integer idx = new Integer(pStartIndex);
      
      if(idx.intValue() < 0 || rangeInMemory){
        idx = 0;
      }
      
      if(idx.intValue() > 0){
        rs.absolute(idx);
      }
      
      if(pOptions != null && pOptions.getNthIndex() > 1 && !rangeInMemory){
        // note that we are not ranging (nth) in memory
        if (rs.next())
        {
          processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
          // In nth mode, idx advances by the stride per row taken, so pEndIndex is compared
          // against source row positions. For example, with stride 3 and start 0, rows 0, 3, 6 and
          // so on are taken.
          idx = idx.intValue() + pOptions.getNthIndex();
          
          if(!rs.isLast()){
            while (rs.relative(pOptions.getNthIndex()) && (pEndIndex < 0 || idx.intValue() < pEndIndex))
            {
              processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
              idx = idx.intValue() + pOptions.getNthIndex();
            }
            
            // special condition if we skip over the end
            // then go to last
            if(!rs.isLast()){
              // special cases for when nth is greater than remaining record count
              if((pEndIndex < 0 || idx.intValue() < pEndIndex) && rs.last()){
                // if so, we should go to last
                processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
                idx = idx.intValue() + pOptions.getNthIndex();
              }else if(rs.absolute(pEndIndex)){
                processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
                idx = idx.intValue() + pOptions.getNthIndex();
              }
            }else if(idx.intValue() == pEndIndex){
              
              // missed it!
              if(rs.isLast()){
                // if so, we should back up by one
                if(rs.previous()){
                  processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
                  idx = idx.intValue() + pOptions.getNthIndex();
                }
              }
            }
            // otherwise, we just move on normally
          } // else, skip input
        }
        
      }else{
        // all normal processing
      
        while (rs.next() && (pEndIndex < 0 || idx.intValue() < pEndIndex))
        {
          // filter nulls 
          int preProcessSize = list.size();
          processResultSetRow(sq, rs, pOptions, list, pStartIndex, cacheSomePropertiesWithQuery, idx, extraProperties,pTr);
          if(list.size() > preProcessSize){
            idx++;
          }
        }
      }
      
      // apply range in memory if we are handling this ourselves
      if(rangeInMemory && pStartIndex > 0 && (pOptions == null || pOptions.getNthIndex() <= 1)){
        if(pStartIndex >= list.size()){
          list = new ArrayList<GSAId>();  
        }else{
          list = list.subList(pStartIndex, list.size());  
        }
      }else if(pOptions != null && rangeInMemory && pOptions.getNthIndex() > 1){
        if(pStartIndex < list.size()){
          list = list.subList(pStartIndex, list.size());  
        }
        //need to iterate again through the list and remove
        //the ids that we don't need
        int rowCounter = 0;
        for (Iterator<GSAId> i = list.iterator(); i.hasNext(); )
        {
          i.next();
          int mod = rowCounter % pOptions.getNthIndex();
                    
          //we don't remove if this is the first row
          if (rowCounter > 0 && i.hasNext() && mod != 0)
          {
            i.remove();
          }
          rowCounter++;
        }
      }
      
    } finally {
      // Both are closed on every exit path, the result set before the query.
      close(rs);
      close(sq);
    }
    
    return list;
  }

  //--------------------------------------------------------------------

  /**
   * Processes a given row from a ResultSet.
   *
   */
  private void processResultSetRow(SQLQuery pSQ, ResultSet pRS, QueryOptions pOptions, 
                                   List<GSAId> pList, int pStartIndex, 
                                   boolean pCacheSomePropertiesWithQuery, Integer pIdx, 
                                   List<GSAPropertyDescriptor> pExtraProperties, GSATransaction pTr)
    throws SQLException, RepositoryException {
    ResultSet rs = pRS;
    List<GSAId> list = pList;
    int colNum = 1;
    int idColCnt = getPrimaryTable().getIdColumnCount();
    Object [] idvals = new Object[idColCnt];
    while(colNum <= idColCnt)  {
      // The id columns always come first in the row, one per primary-table id column. The array
      // index and getter use the old colNum and the ++ moves on for the next read, so with two id
      // columns the values come from columns 1 and 2.
      idvals[colNum-1] = getIdGetters()[colNum-1].getObject(rs, colNum++);
    }
    GSAId rawId = generateGSAId(idvals);
    // Duplicate rows are dropped before they are added or cached. The check is a linear scan of
    // the list built so far.
    if((pOptions != null) && (pOptions.getIgnoreDuplicates()) && (list.contains(rawId))) {
      return;
    }
    Object subTypeValue = null;
    boolean subTypeValueSet = false;
    // The subtype column is read only when the query was built from the descriptor. With an
    // override SQL string it is not assumed to be there, and the item type is left null.
    if(getSubTypeProperty() != null && pSQ.getOverrideSqlString() == null) {
      ResultSetGetter[] subgetters = getSubTypeProperty().getResultSetGetters();
      Object rawTypeCode = subgetters[0].getObject(rs, colNum++);
      Object typeKey = getTypeDescriptorMapKey(rawTypeCode);
      setItemDescriptorType(rawId, typeKey);
      subTypeValue = getSubTypeProperty().rawToReal(rawTypeCode);
      subTypeValueSet = true;
    } else {
      setItemDescriptorType(rawId, null);
    }
    pList.add(rawId);                    
    attemptToCacheItem(getCacheItemsWithQuery(pOptions), pCacheSomePropertiesWithQuery, pIdx, 
                       pStartIndex, rawId, pTr, rs, colNum, subTypeValue, subTypeValueSet, pExtraProperties);
  } // processResultSetRow

  //--------------------------------------------------------------------

  private void attemptToCacheItem(boolean pCacheItemsWithQuery, 
                                  boolean pCacheSomePropertiesWithQuery, Integer pIdx, int pStartIndex,
                                  GSAId pRawId, GSATransaction pTr, ResultSet pRS, int pColNum, 
                                  Object pSubTypeValue, boolean pSubTypeValueSet, 
                                  List<GSAPropertyDescriptor> pExtraProperties) 
    throws SQLException, RepositoryException {
    boolean locked = false;
    ItemTransactionState state = null;
    // Rows before the start index are added to the id list but never cached. pIdx is unboxed here,
    // so it must be non-null whenever either caching flag is set.
    if((pCacheItemsWithQuery || pCacheSomePropertiesWithQuery) && 
       (pIdx.intValue() >= pStartIndex)) {
      try {
        GSAItem item = getCachedItem(pRawId.toString());
        // Whether the item was already cached is taken before the lookups below replace it.
        // putItemInCacheInternal is told this value.
        boolean itemInCache = item != null;
        if (item == null)
          item = getAddInProgressItem(pRawId.toString());
        else if (item != null && isCachedItemRemoved(item, false, pTr.getTransaction()))
          item = null;
        if (item == null)
          item = createItem(pRawId, false, pTr.getTransaction());
        
        GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
        
        // Under the large-transaction memory optimization state stays null. Columns are still read
        // so pColNum keeps its position, but nothing is stored in the cache state.
        if (!(pTr.getUseLargeTransactionMemoryOptimization()))
          state = item.getItemTransactionStateUnchecked(false, pTr.getTransaction(), false);
        
        // The read lock is taken only in locked cache mode. The finally block releases it only if
        // it was actually acquired.
        if((state != null) && isLockedCacheMode())
          locked = state.acquireReadLock();

        if(vp != null) {
          ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
          Integer version = (Integer)verGetter.getObject(pRS, pColNum++);
          if(state != null) {
            // A null version column is stored as 0 in the transaction state.
            if(version == null)
              state.mVersion = 0;
            else
              state.mVersion = version.intValue();
            item.setPropertyValueInCache(state, vp, version);
          }
        }
        
        if (getSubTypeProperty() != null && pSubTypeValueSet) {
          if (state != null)
            item.setPropertyValueInCache(state, getSubTypeProperty(), pSubTypeValue);
        }
        
        // Columns are read by position, so this list and its skip rules must match the order
        // addPropertiesToQuery (or the caller's extra properties) used to build the SELECT. With
        // two id columns, a subtype and a version, the first property here is read from column 5.
        GSAPropertyDescriptor[] props = pCacheSomePropertiesWithQuery ?
                   pExtraProperties.toArray(new GSAPropertyDescriptor[pExtraProperties.size()]) :
                   getDefaultProperties();
        int numProps = (props == null) ? 0 : props.length;
        
        // In disabled cache mode no property columns were selected, so none are read.
        if (isDisabledCacheMode()) {
          numProps = 0;
        }
        
        for(int j = 0; j < numProps; j++) {
          GSAPropertyDescriptor prop = props[j];
          if(! isDefaultCacheableProperty(prop))
            continue;
          
          // don't process the version property, which we already processed.
          // when we add the properties to the query, order is important
          // make sure our query adding code adds the properties in the same position
          // as we expect here
          
          // Also skip the subtype property since we've already processed that
          // from the result set.
          if(getSubTypeProperty() != null && getSubTypeProperty().equals(prop)) {
            continue;
          }
          
          if((vp != null) && (vp.equals(prop)))
            continue;

          if(pCacheSomePropertiesWithQuery)
            item.addPrecachedProperty(prop);
          
          ResultSetGetter[] ngetters = prop.getResultSetGetters();
          
          // if the prop is a combo property, this will handle getting all
          // the data out of the result set and into an
          // id
          RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
          if(desc != null) {
            Object value;
            // A reference to a GSA item takes one column per id part. The parts are combined into
            // an id and cached in string form. Other descriptors use a single column.
            if(desc instanceof GSAItemDescriptor) {
              Object[] vals = new Object[ngetters.length];
              for(int a = 0; a < ngetters.length; a++)
                vals[a] = ngetters[a].getObject(pRS, pColNum++);
              value = ((GSAItemDescriptor)desc).generateGSAId(vals);
              if(value != null) {
                value = value.toString();
              }
            } else {
              value = ngetters[0].getObject(pRS, pColNum++);
            }
            if(state != null)                                 
              item.setPropertyValueInCache(state, prop, value);
          } else  {
            // Plain properties are converted from their column form before caching.
            Object value = ngetters[0].getObject(pRS, pColNum++);
            if(state != null)                                                 
              item.setPropertyValueInCache(state, prop, prop.rawToReal(value));
          }
        }
        // The type is updated only after all cached values are set, and only when the subtype
        // column was actually read.
        if (getSubTypeProperty() != null && pSubTypeValueSet)
          updateItemType(item);
        
        item = putItemInCacheInternal(pRawId.toString(), item, 
                                               state, pTr.getTransaction(), 
                                               new Boolean(itemInCache));
      } finally {
        if(locked && (state != null))
          state.releaseReadLock();
      }
    }
  }

  //--------------------------------------------------------------------

  /**
   * Runs a single query on the given connection within the current
   * GSA transaction.
   */

  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, 
                                        int pStartIndex, int pEndIndex, Connection pConnection) 
    throws SQLException, RepositoryException {
    // Uses the caller's connection and the current GSA transaction, with no query options.
    return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, 
                              pConnection, null, getGSATransaction(), null);
  } // executeSingleQuery

  //--------------------------------------------------------------------
  /**
   * Runs a single query on a connection of the current transaction,
   * starting a transaction first if needed.
   */

  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, 
                                        int pEndIndex) 
    throws RepositoryException {
    GSATransaction gtr = null;
    Transaction tr = null;
    Connection c = null;
    try {
      tr = getGSARepository().ensureTransaction();
      gtr = getGSATransaction();
      c = getConnection(gtr);
      return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, c, null, gtr, null);
    } catch (SQLException exp) {
      throw new RepositoryException(exp);
    } finally {
      // The connection is closed before any commit. The commit runs only when tr is null,
      // including when ensureTransaction itself threw.
      close(gtr, c);
      if (tr == null)
        getGSARepository().commitTransaction();
    }
  } // executeSingleQuery


  //--------------------------------------------------------------------
  /**
   * Same as above, with the given query options.
   */

  public List<GSAId> executeSingleQuery(Clause pClause, SortDirectives pSortDirectives, int pStartIndex, 
                                        int pEndIndex, QueryOptions pOptions) 
    throws RepositoryException {
    GSATransaction gtr = null;
    Transaction tr = null;
    Connection c = null;
    try {
      tr = getGSARepository().ensureTransaction();
      gtr = getGSATransaction();
      c = getConnection(gtr);
      return executeSingleQuery(pClause, pSortDirectives, pStartIndex, pEndIndex, c, null, gtr, pOptions);
    } catch (SQLException exp) {
      throw new RepositoryException(exp);
    } finally {
      close(gtr, c);
      if (tr == null)
        getGSARepository().commitTransaction();
    }
  } // executeSingleQuery


  //--------------------------------------------------------------------

  boolean getCacheItemsWithQuery(QueryOptions pOptions) {
    // The query option overrides the descriptor default only when it was set explicitly. This
    // method returns the uncached-items value as is.
    if(pOptions != null && pOptions.isUncachedItemsSet())
      return pOptions.getUncachedItems();

    return getDefaultUncachedItemQueries();
  }

  //--------------------------------------------------------------------

  void addPropertiesToQuery(SQLQuery pQuery) {
    GSAPropertyDescriptor vp = (GSAPropertyDescriptor)getVersionProperty();
    Builder builder = getBuilder();
    GSAPropertyDescriptor[] props = getDefaultProperties();
    int numProps = (props == null) ? 0 : props.length;

    if (isDisabledCacheMode()) {
      numProps = 0;
    }
    
    // The version column always comes before the other properties and is added even in disabled
    // cache mode, matching the order attemptToCacheItem reads it in.
    if(vp != null) {
      pQuery.addProperty(new PropertyExpression(builder, vp));
    }

    // The skip rules below must stay identical to those in attemptToCacheItem, which reads these
    // columns back by position. Adding or dropping a column on one side only shifts every later
    // value into the wrong property.
    for(int j = 0; j < numProps; j++) {
      GSAPropertyDescriptor prop = props[j];
      boolean isSubTypeProperty = false;
      if (getSubTypeProperty() != null && prop.equals(getSubTypeProperty()))
        isSubTypeProperty = true;
      
      boolean isVersionProperty = false;
      if (getVersionProperty() != null && prop.equals(getVersionProperty()))
        isVersionProperty = true;
      
      if(!isDefaultCacheableProperty(prop) ||
         isSubTypeProperty ||
         isVersionProperty)
        continue;

      pQuery.addProperty(new PropertyExpression(builder, prop));
    }
  } // addPropertiesToQuery

  void addPropertyToQuery(SQLQuery pQuery, GSAPropertyDescriptor pPropertyDescriptor) {
    Builder builder = getBuilder();
    if(pPropertyDescriptor != null) {
      pQuery.addProperty(new PropertyExpression(builder, pPropertyDescriptor));
    }
  } // addPropertyToQuery

  boolean isDefaultCacheableProperty(GSAPropertyDescriptor pProp) {
    if(!pProp.isCacheable())
      return false;

    if(pProp.getTable() == null || pProp.getTable().isMultiTable())
      return false;

    // Id and id-part properties are excluded because their values already come from the leading id
    // columns. Multi-table properties cannot come from one column of the row.
    if(pProp == getIdProperty() || pProp == getVersionProperty() ||
       pProp.getIdPartIndices() != null)
      return false;

    return true;
  } // isDefaultCacheableProperty


  //----------------------------------------------------------------------

  /*  
   *  Runs a query version of COUNT(*) to get an integer count of items matching the query.
   */
  public int executeCountQuery(Query pQuery) throws RepositoryException {
    return executeCountQuery(pQuery, null);
  }


  //----------------------------------------------------------------------

  /*  
   *  Runs a query version of COUNT(*) to get an integer count of items matching the query.
   */
  public int executeCountQuery(Query pQuery, Object[] pParameterValues) throws RepositoryException {
    if(isLoggingDebug()) 
      debug("itemDesc.executeCountQuery(desc=" + getItemDescriptorName() + ")\n {{" + pQuery + "}}", 2);

    Clause queryClause = null;
    // Any query that is not a Clause is reported as a RepositoryException rather than a
    // ClassCastException.
    try {
      queryClause = (Clause)pQuery;
    } catch(ClassCastException cce) {
      throw new RepositoryException(cce);
    }

    if ( ( !(queryClause.isRQLFilterApplied()) ) && ( !(queryClause instanceof SqlPassthroughQuery) ) ) {
      Builder builder = getBuilder();

      Clause fq = getFilterQuery();
      if(fq != null) {
        Query[] pieces = new Query[] { queryClause, fq };
        queryClause = (Clause)builder.createAndQuery(pieces);
        // The flag stops the RQL filter from being ANDed in a second time if this clause is
        // evaluated again.
        queryClause.setRQLFilterApplied(true);
      }  
    }
    boolean oldContextFilterApplied = queryClause.isContextFilterApplied();
    queryClause = applyContextFilters(queryClause);
    
    // The derived context-membership property is translated only when the context filter was newly
    // applied by the call above.
    if (!oldContextFilterApplied && isContextMembershipEnabled() && 
        getContextMembershipProperty()!=null && getContextMembershipProperty().isDerived()) {
      RepositoryPropertyDescriptor contextMemProp = getContextMembershipProperty();
      if (contextMemProp instanceof DerivedPropertyDescriptor) {
        TranslationContext context = 
          DerivedProperties.translateQuery(queryClause, getBuilder(), pParameterValues);
          queryClause = (Clause)context.getQuery();
      } 
    }
    // a transient repository counts the items it holds
    if (getGSARepository() instanceof TransientRepository) {
      GSAItem[] items = executeQuery(queryClause, 0, RepositoryView.END_INDEX_ALL, null, pParameterValues, null);
      return (items == null) ? 0 : items.length;
    }
    Connection c = null;
    SQLQuery sq = null;
    ResultSet rs = null;
    GSATransaction tr = getGSATransaction();
    try {
      c = getConnection(tr);
      // Split and direct-SQL queries cannot be turned into a single COUNT. The full id list is
      // fetched instead and duplicates are removed, so an id returned by several pieces is counted
      // once.
      if((getSplitQueries() && queryClause.isSplit()) || (queryClause instanceof DirectSqlQuery)) {
        Collection<GSAId> answer = executeQuery(queryClause, null, 0, RepositoryView.END_INDEX_ALL, c, pParameterValues, tr, null);
        Iterator<GSAId> it = answer.iterator();
        HashSet<GSAId> idcleaner = new HashSet<GSAId>();
        while(it.hasNext())
          idcleaner.add(it.next());
        answer = idcleaner;
        int num = answer.size();
        if(isLoggingDebug())
          debug("split count: " + queryClause + ", num=" + num, 2);
        return num;
      } else {
        sq = new SQLQuery(this, queryClause);
        sq.setCountOnly(true);
        sq.setParameterValues(pParameterValues);
        rs = sq.executeQuery(c);
        // A COUNT query returns exactly one row, so the result of next() is not checked.
        rs.next();
        int num = rs.getInt(1);
        if(isLoggingDebug())
          debug("count: " + queryClause + ", num = " + num, 2);
        return num;
      }
    }  catch (SQLTransactionRollbackException rbe) {
      throw new RepositoryRollbackException(rbe);
    }  catch(SQLException sqle) {
      throw new RepositoryException(sqle);
    } finally {
      close(rs, sq, c, tr);
    }
  }
  //--------------------------------------------------------------------

  /**
   * Clears the back references that the values of the given properties
   * of an item hold to that item.
   * @param pId - the id of the item
   * @param pDescs - the properties whose values are processed
   */
  
  public void clearReferencesToItem(GSAId pId, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {
    RepositoryItem item = getGSARepository().getItemForUpdate(pId.toString(),
                                                              getItemDescriptorName());
    // A missing item has no references to clear.
    if(item == null) {
      return;
    }
    
    for(int i = 0; i < pDescs.length; i++) {
      Object o = item.getPropertyValue(pDescs[i].getName());
      GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)pDescs[i];
      GSAPropertyDescriptor manyToOneIdProperty = gpd.getManyToOneIdProperty();
      GSAPropertyDescriptor manyToOneMultiProperty = gpd.getManyToOneMultiProperty();

      // For map values with a many-to-one multi property, both the back reference to the item and
      // the map key stored on each value are cleared.
      if((manyToOneMultiProperty != null) && (o instanceof Map)) {
        Iterator<Map.Entry<Object,RepositoryItem>> it = ((Map<Object,RepositoryItem>)o).entrySet().iterator();
        while(it.hasNext()) {
          Map.Entry<Object,RepositoryItem> entry = it.next();
          RepositoryItem v = entry.getValue();
          Utils.clearReferenceToValue(v, manyToOneIdProperty, item, false);
          Utils.clearReferenceToValue(v, manyToOneMultiProperty, entry.getKey(), true);
        }
      } else {
        Iterator<Object> it = Utils.getMultiValuedIterator(o);
        while(it.hasNext()) {
          RepositoryItem v = (RepositoryItem)it.next();
          Utils.clearReferenceToValue(v, manyToOneIdProperty, item, true);
        }
      }
    }
  }
  
  //--------------------------------------------------------------------

  /**
   * Removes the items referenced by the given properties of an item.
   */
  public void removeReferencedItems(GSAId pId, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {
    // All references are gathered from the item before any of them is removed.
    RepositoryItem[] cdItems = collectReferencedItemsForRemoval(pId, pDescs);
    removeReferencedItems(cdItems);
  }

  //--------------------------------------------------------------------

  /**
   * Collects referenced items for removal for a given item.
   * @param pId - the id of the item that is being removed
   * @param pDescs - the properties whose referenced items are collected
   */
  protected RepositoryItem[] collectReferencedItemsForRemoval(GSAId pId, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {
    
    RepositoryItem item = getGSARepository().getItemForUpdate(pId.toString(), 
                                                              getItemDescriptorName());
    // A missing item yields null, which removeReferencedItems treats as nothing to remove.
    if(item == null) {
      return null;
    }

    List<Object> objList = new ArrayList<Object>();
    for(int i = 0; i < pDescs.length; i++) {
      Object o = item.getPropertyValue(pDescs[i].getName());
      if(o != null) {
        if(o instanceof RepositoryItem) {
          objList.add(o);
        } else {
          // Multi-valued values are followed only when the property has a component item
          // descriptor. Null entries are skipped, and any other value type fails the whole
          // collection.
          if (pDescs[i].getComponentItemDescriptor()!=null) {
            RepositoryItem[] refs;
            if(o instanceof Collection) {
              Collection<RepositoryItem> c = (Collection<RepositoryItem>)o;
              refs = c.toArray(new RepositoryItem[0]);
            } else if(o instanceof RepositoryItem[]) {
              refs = (RepositoryItem[])o;
            } else if(o instanceof Map) {
              Map<Object,RepositoryItem> m = (Map<Object,RepositoryItem>)o;
              refs = m.values().toArray(new RepositoryItem[0]);
            } else {
              throw (new RepositoryException("Invalid property value: " + o));
            }
    
            for(int j = 0; j < refs.length; j++) {
              Object ref = refs[j];
              if(ref != null) {
                objList.add(ref);
              }
            }
          }
        }
      }
    }
    RepositoryItem[] returnArray = objList.toArray(new RepositoryItem[0]); 
    return returnArray;
  } // collectReferencedItemsForRemoval


  //--------------------------------------------------------------------
  
  protected void removeReferencedItems(RepositoryItem[] pItems) 
    throws RepositoryException {

    if(pItems == null) {
      return;
    }
    for(int i = 0; i < pItems.length; i++) {
      Utils.removeItem(pItems[i]);
    }
  }

  //--------------------------------------------------------------------
  
  /**
   * Creates a new item for each given property that refers to an item
   * descriptor and sets it in the item's cache.
   * @param pItem - the item to process
   * @param pDescs - the properties to create items for
   */
  protected void createReferencedItems(GSAItem pItem, RepositoryPropertyDescriptor[] pDescs) 
    throws RepositoryException {

    for(int i = 0; i < pDescs.length; i++) {
      RepositoryItemDescriptor desc = pDescs[i].getPropertyItemDescriptor();
      if (desc!=null) {
        // Each new item is created in the repository of the property's own descriptor. It is set
        // only in pItem's cache state, through setPropertyValueInCache.
        MutableRepositoryItem newItem = ((MutableRepository)(desc.getRepository())).createItem(desc.getItemDescriptorName());
        pItem.setPropertyValueInCache(pDescs[i], newItem);
      }
    }
  }


  /**
   * Adds any transient items referenced by the given properties to the repository of the
   * referenced descriptor. The item then points at whatever item addItem returned. Null values are
   * skipped. A non-item value whose property has no component descriptor is left alone.
   */
  protected void addReferencedItems(GSAItem pItem, RepositoryPropertyDescriptor[] pDescs) throws RepositoryException {
    for (int i=0; i < pDescs.length; i++) {
      Object o = pItem.getPropertyValue(pDescs[i].getName());
      if (o == null) continue;

      if (o instanceof MutableRepositoryItem) {
        MutableRepositoryItem mref = (MutableRepositoryItem) o;
        if (mref.isTransient()) {
          // The item is added to the referenced descriptor's repository, which need not be this
          // one.
          RepositoryItem newItem = ((MutableRepository)pDescs[i].getPropertyItemDescriptor().getRepository()).addItem(mref);
          // The reference is swapped only when addItem returned another object under another id. A
          // different object with the same id leaves the original in place.
          if (newItem != mref && !newItem.getRepositoryId().equals(mref.getRepositoryId())) {
            // A read-only property keeps its old reference even when the stored item differs.
            if (pDescs[i].isWritable()) {
              pItem.setPropertyValue(pDescs[i].getName(), newItem);
            }
          }
        }
      } else {
        if (pDescs[i].getComponentItemDescriptor() != null) {
          MutableRepository fr = (MutableRepository)pDescs[i].getComponentItemDescriptor().getRepository();
          if (o instanceof List) {
            List origList = (List)o;
            // Iterate a copy so that writes to the live list cannot disturb the loop. Indexes
            // match because set() keeps the size unchanged.
            List<RepositoryItem> l = new ArrayList<RepositoryItem>(origList);
            int size = l.size();
            for (int j=0; j < size; j++) {
              RepositoryItem ref = l.get(j);
              if (ref.isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) ref);
                if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                  origList.set(j, newItem);
                }
              }
            }
          } else if (o instanceof Map) {
            Map origMap = (Map)o;
            // Iterate a copy. The replacement put goes to the live map under an existing key.
            Map<Object,RepositoryItem> m = new HashMap<Object,RepositoryItem>(origMap);
            Iterator<java.util.Map.Entry<Object,RepositoryItem>> entries = m.entrySet().iterator();
            while (entries.hasNext()) {
              Map.Entry<Object,RepositoryItem> ent = entries.next();
              RepositoryItem ref = ent.getValue();
              if (ref.isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) ref);
                if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                  origMap.put(ent.getKey(), newItem);
                }
              }
            }
          } else if (o instanceof Set) {
            Set origSet = (Set)o;
            // Sets have no positional replace. Old items are removed during the loop over a copy,
            // and new ones are added only after it, so the set being iterated is never changed.
            Set<RepositoryItem> s = new HashSet<RepositoryItem>(origSet);
            Set<RepositoryItem> toAdd = null;
            Iterator<RepositoryItem> it = s.iterator();
            while (it.hasNext()) {
              RepositoryItem ref = it.next();
              if (ref.isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) ref);
                if (newItem != ref && !newItem.getRepositoryId().equals(ref.getRepositoryId())) {
                  if (toAdd == null) {
                    toAdd = new HashSet<RepositoryItem>();
                  }
                  toAdd.add(newItem);
                  origSet.remove(ref);
                }
              }
            }
            // toAdd stays null unless something was replaced, so unchanged sets cost no extra
            // allocation.
            if (toAdd != null) {
              origSet.addAll(toAdd);
            }
          } else if (o instanceof RepositoryItem[]) {
            RepositoryItem[] refs = (RepositoryItem[])o;
            boolean anyChanged = false;
            for (int j=0; j < refs.length; j++) {
              if (refs[j].isTransient()) {
                RepositoryItem newItem = fr.addItem((MutableRepositoryItem) refs[j]);
                if (newItem != refs[j] && !newItem.getRepositoryId().equals(refs[j].getRepositoryId())) {
                  anyChanged = true;
                  refs[j] = newItem;
                }
              }
            }
            // The array was changed in place. Setting it again records the change on the item, and
            // only when at least one element was replaced.
            if (anyChanged) {
              pItem.setPropertyValue(pDescs[i].getName(), refs);
            }
          } else {
            // Only List, Map, Set and RepositoryItem[] are accepted for multi-valued item
            // properties.
            throw new RepositoryException("Invalid property value: " + o);
          }
        }
      }
    }
  }

  @Override
  public boolean areInstances(DynamicBeanInfo pBeanInfo) {
    // Identity first; any non-GSA bean info is never an instance.
    if (pBeanInfo == this) return true;
    if (! (pBeanInfo instanceof GSAItemDescriptor)) return false;
   
    return areInstances((GSAItemDescriptor)pBeanInfo);
  }

  /**
   * Returns true if the other descriptor is this one, is linked to it through
   * the version descriptor wrapper, or has such a descriptor among its parents.
   */
  public boolean areInstances(GSAItemDescriptor pOtherDesc) {
    if (this == pOtherDesc) return true;
    if (pOtherDesc == null) return false;    
    if (
        (this == pOtherDesc.getVersionDescriptorWrapper()) ||
        (getVersionDescriptorWrapper() == pOtherDesc)
    ) return true;
    
    // Walk up the other descriptor's parents, so a subtype counts as an instance of any ancestor
    // that matches.
    GSAItemDescriptor otherParent = pOtherDesc.getParentDescriptor();
    if (otherParent == null) return false;
    return areInstances(otherParent);
  }
  
  /**
   * Call getRepository, but cast to GSARepository
   */
  public final GSARepository getGSARepository() {
    return (GSARepository)getRepository();
  }
  
  /**
   * Call getRepositoryView, but cast to GSAView
   */
  public final GSAView getGSARepositoryView() {
    return (GSAView)getRepositoryView();
  }
  
  /**
   * Return the Builder to using for creating queries with this item descriptor
   * @throws ClassCastException If the QueryBuilder not an instance of atg.adapter.gsa.query.Builder.
   * @return the Builder.
   */
  public final Builder getBuilder() {
    GSAView v = getGSARepositoryView();
    QueryBuilder qb = v.getQueryBuilder();
    if (qb instanceof Builder){
      return (Builder)v.getQueryBuilder();
    } else {
      throw new ClassCastException("Unable to cast class " + qb.getClass().getName() + 
                                        " to class atg.adpater.gsa.query.Builder.  This means " + 
                                        "that the repository item descriptor '" + v.getItemDescriptor().getItemDescriptorName() + 
                                        "' in the repository '" + v.getRepository().getRepositoryName() + 
                                        "' is transient but was expected to be persistent.  " + 
                                        "This can occur when a repository item is removed or renamed " +
                                        "and subsequent layers (e.g. liveconfig or localconfig) continue " + 
                                        "to reference the old repository item name to define caching configuration.  The item " +
                                        "becomes transient because the base item descriptor" + 
                                        "definition that defines the primary table no longer exists." );
    }
  }
  
  /**
   * Call getPropertyDescriptor, but cast to GSAPropertyDescriptor
   */
  public final GSAPropertyDescriptor getGSAPropertyDescriptor(String pName) {
    return (GSAPropertyDescriptor)getPropertyDescriptor(pName);
  }
  
  // -----------------------------------
  // content path lookup and content properties
  // -----------------------------------

  public RepositoryItem getItemByPath(String pPath) throws RepositoryException {
    // With ids used as paths, the path string is converted straight to an id and no query runs.
    if (getUseIdForPath()) {
      return getItem(stringToRawId(pPath), false);
    }

    Query query = getContentPathQuery(pPath);
    if (query == null) return null;
    
    RepositoryView view = getRepositoryView();

    // Fetch at most one row. If several items match, the first returned wins.
    RepositoryItem[] items = view.executeQuery(query, 0, 1);
    if (items == null || items.length == 0) return null;

    return items[0];
  }

  public Query getContentPathQuery(String pPath) throws RepositoryException {

    GSARepository r;
    QueryBuilder qb;
    QueryExpression propex;
    QueryExpression valueex;
    
    // A full-path property takes priority over the folder/name pair. A null path matches items
    // whose path is null.
    if (getContentPathProperty() != null) {
      qb = getRepositoryView().getQueryBuilder();
      propex = qb.createPropertyQueryExpression(getContentPathProperty().getName());
      if (pPath != null) {
        valueex = qb.createConstantQueryExpression(pPath);
        return qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);
      }
      return qb.createIsNullQuery(propex);
    }
    
    r = getGSARepository();
    qb = getRepositoryView().getQueryBuilder();

    GSAItemDescriptor fid = r.getFolderItemDescriptor();

    propex = qb.createPropertyQueryExpression(getFolderIdProperty().getName());
    // Null, empty, or the bare separator means the root: items with no folder id.
    if (pPath == null || pPath.length() == 0 || pPath.equals(r.getPathSeparator())) {
      return qb.createIsNullQuery(propex);
    }

    String folderPath = "";
    // The path is split at the last separator. With separator "/", "/docs/a.txt" gives folder
    // "/docs" and name "a.txt". A path without a separator gives folder "" and the whole path as
    // the name.
    int ix = pPath.lastIndexOf(r.getPathSeparator());
    if (ix > -1) {
      folderPath = pPath.substring(0, ix);
    }
    String contentName = pPath.substring(ix + 1);
    // The folder is resolved recursively through the folder descriptor, one path level per call. A
    // missing folder makes the whole lookup return null rather than throw.
    GSAItem folderItem = (GSAItem)fid.getItemByPath(folderPath);
    if (folderItem == null) return null;
    
    // Compare against the folder item when the property references items, otherwise against its
    // raw internal id.
    if (getFolderIdProperty().getPropertyItemDescriptor() != null) {
      valueex = qb.createConstantQueryExpression(folderItem);
    } else {
      valueex = qb.createConstantQueryExpression(folderItem.getInternalId());
    }
    
    // Both the folder match and the name match must hold.
    Query[] queries = new Query[2];
    queries[0] = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);

    propex = qb.createPropertyQueryExpression(getContentNameProperty().getName());
    valueex = qb.createConstantQueryExpression(contentName);
    queries[1] = qb.createComparisonQuery(propex, valueex, QueryBuilder.EQUALS);
    
    return qb.createAndQuery(queries);
  }

  /**
   * Set the Content Path property, if defined
   * @param pContentPathProperty the Content Path property descriptor, or null
   */
  public void setContentPathProperty(RepositoryPropertyDescriptor pContentPathProperty) {
    mContentPathProperty = pContentPathProperty;
  }
  
  /** 
   * Returns the configured property that stores the item's complete path, or null
   * if the path is made up of a Folder/Name property pair instead.
   */
  @Override
  public RepositoryPropertyDescriptor getContentPathProperty() {
    return mContentPathProperty;
  }

  /**
   * Set the Content Name property, if defined
   * @param pContentNameProperty the Content Name property descriptor, or null
   */
  public void setContentNameProperty(RepositoryPropertyDescriptor pContentNameProperty) {
    mContentNameProperty = pContentNameProperty;
  }
  
  /**
   * If this item descriptor does not store its complete path, but this repository
   * uses a Folder/Name property instead, this will return the configured property
   * that stored it's content name (the last element in the path).
   */
  @Override
  public RepositoryPropertyDescriptor getContentNameProperty() {
    return mContentNameProperty;
  }

  boolean mUseIdForPath = false;
  boolean mIdEqualsPath;
  RepositoryPropertyDescriptor mFolderIdProperty;
  RepositoryPropertyDescriptor mLastModifiedProperty;
  GSAPropertyDescriptor mLastModifiedUpdateProperty;
  RepositoryPropertyDescriptor mContentLengthProperty;
  RepositoryPropertyDescriptor mContentChecksumProperty;
  RepositoryPropertyDescriptor mContentProperty;
  boolean mContent;
  
 /**
  * Set whether to use the item ID for the item's repository path
  * @param pUseIdForPath true if the item ID is used for the item's repository path instead
  * of it's name
  */
  public void setUseIdForPath(boolean pUseIdForPath) {
    mUseIdForPath = pUseIdForPath;
  }
  
  /**
   * Return whether to use the item ID for the item's repository path
   * @return true if the item ID is used for the item's repository path instead
   * of it's name
   */
  public boolean getUseIdForPath() {
    return mUseIdForPath;
  }
  
  /**
   * Returns true if the item's ID is it's complete path
   */
  @Override
  public boolean isIdEqualsPath() {
    return mUseIdForPath;
  }
  
  /**
   * Set the Parent property, if defined
   * @param pFolderIdProperty the Parent property descriptor, or null
   */
  public void setFolderIdProperty(RepositoryPropertyDescriptor pFolderIdProperty) {
    mFolderIdProperty = pFolderIdProperty;
  }
  
  /** 
   * If this item descriptor does not store its complete path, but this repository
   * uses a Folder/Name property instead, this will return the configured property
   * that stored it's parent Directory.
   */
  @Override
  public RepositoryPropertyDescriptor getFolderIdProperty() {
    return mFolderIdProperty;
  }
  
  /**
   * Set the Last Modified property, if defined
   * @param pLastModifiedProperty the Last Modified property descriptor, or null
   */
  public void setLastModifiedProperty(RepositoryPropertyDescriptor pLastModifiedProperty) {
    mLastModifiedProperty = pLastModifiedProperty;
  }
  
  /** 
   * When content is present in this repository, this returns the property that 
   * stores when the content was last modified.
   */
  @Override
  public RepositoryPropertyDescriptor getLastModifiedProperty() {
    return mLastModifiedProperty;
  }

  public void setLastModifiedUpdateProperty(GSAPropertyDescriptor pLastModifiedProperty) {
    mLastModifiedUpdateProperty = pLastModifiedProperty;
  }
  
  public GSAPropertyDescriptor getLastModifiedUpdateProperty() {
    return mLastModifiedUpdateProperty;
  }
    
  /**
   * Set the Content Length property, if defined
   * @param pContentLengthProperty the Content Length property descriptor, or null
   */
  public void setContentLengthProperty(RepositoryPropertyDescriptor pContentLengthProperty) {
    mContentLengthProperty = pContentLengthProperty;
  }
  
  /**
   * When content is present in this repository, this returns the property that 
   * stores the size of the content in bytes.
   */
  @Override
  public RepositoryPropertyDescriptor getContentLengthProperty() {
    return mContentLengthProperty;
  }
  
  /**
   * Set the Content CheckSum property, if defined
   * @param pContentChecksumProperty the Content CheckSum property descriptor, or null
   */
  public void setContentChecksumProperty(RepositoryPropertyDescriptor pContentChecksumProperty) {
    mContentChecksumProperty = pContentChecksumProperty;
  }
  
  /**
   * When content is present in this repository, this returns the property that 
   * stores the checksum value.
   */
  public RepositoryPropertyDescriptor getContentChecksumProperty() {
    return mContentChecksumProperty;
  }
  
  /**
   * Set the Content property, if defined
   * @param pContentProperty the Content property descriptor, or null
   */
  public void setContentProperty(RepositoryPropertyDescriptor pContentProperty) {
    mContentProperty = pContentProperty;
  }
  
  /**
   * When content is present in this repository, this returns the property that 
   * stores the actual content.
   */
  @Override
  public RepositoryPropertyDescriptor getContentProperty() {
    return mContentProperty;
  }
  
  public void setContent(boolean pContent) {
    mContent = pContent;
  }
  
  /**
   * Returns true if content is managed by this item descriptor.
   */
  public boolean isContent() {
    return mContent;
  }
  
  /**
   * Returns true if this item is a folder
   */
  public boolean isFolder() {
    // Identity check: only the descriptor registered as the repository's folder descriptor counts,
    // not its subtypes.
    return (getGSARepository().getFolderItemDescriptor() == this);
  }
  
  RepositoryPropertyDescriptor mVersionProperty;
  
  public void setVersionProperty(RepositoryPropertyDescriptor pVersionProperty) {
    mVersionProperty = pVersionProperty;
  }

  public RepositoryPropertyDescriptor getVersionProperty() {
    return mVersionProperty;
  }
  
  // ---------------------------------
  // cascade properties
  // ---------------------------------
  
  RepositoryPropertyDescriptor[] mCascadeInsertProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getCascadeInsertProperties() {
    return mCascadeInsertProperties;
  }
  
  public synchronized void addCascadeInsertProperty(RepositoryPropertyDescriptor pDesc) {
    // Copy-on-write. Writers are serialized and replace the whole array, so a reader holding an
    // earlier array sees it unchanged. The same applies to the other add*Property methods below.
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeInsertProperties.length + 1];
    for (int i=0; i < mCascadeInsertProperties.length; i++) {
      // The same descriptor instance is never added twice. The array allocated above is discarded
      // in that case.
      if (mCascadeInsertProperties[i] == pDesc) return;
      n[i] = mCascadeInsertProperties[i];
    }
    n[mCascadeInsertProperties.length] = pDesc;
    mCascadeInsertProperties = n;
  }
  
  RepositoryPropertyDescriptor[] mCascadeUpdateProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getCascadeUpdateProperties() {
    return mCascadeUpdateProperties;
  }

  public synchronized void addCascadeUpdateProperty(RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeUpdateProperties.length + 1];
    for (int i=0; i < mCascadeUpdateProperties.length; i++) {
      if (mCascadeUpdateProperties[i] == pDesc) return;
      n[i] = mCascadeUpdateProperties[i];
    }
    n[mCascadeUpdateProperties.length] = pDesc;
    mCascadeUpdateProperties = n;
  }
  
  RepositoryPropertyDescriptor[] mCascadeDeleteProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getCascadeDeleteProperties() {
    return mCascadeDeleteProperties;
  }

  public synchronized void addCascadeDeleteProperty(RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mCascadeDeleteProperties.length + 1];
    for (int i=0; i < mCascadeDeleteProperties.length; i++) {
      if (mCascadeDeleteProperties[i] == pDesc) return;
      n[i] = mCascadeDeleteProperties[i];
    }
    n[mCascadeDeleteProperties.length] = pDesc;
    mCascadeDeleteProperties = n;
  }
  
  RepositoryPropertyDescriptor[] mManyToOneProperties = new RepositoryPropertyDescriptor[0];
  
  public RepositoryPropertyDescriptor[] getManyToOneProperties() {
    return mManyToOneProperties;
  }

  public synchronized void addManyToOneProperty(RepositoryPropertyDescriptor pDesc) {
    RepositoryPropertyDescriptor[] n = new RepositoryPropertyDescriptor[mManyToOneProperties.length + 1];
    for (int i=0; i < mManyToOneProperties.length; i++) {
      if (mManyToOneProperties[i] == pDesc) return;
      n[i] = mManyToOneProperties[i];
    }
    n[mManyToOneProperties.length] = pDesc;
    mManyToOneProperties = n;
  }

  /**
   * Generates the create SQL for the tables of this item descriptor that are not inherited.
   */
  public String generateSQL(OutputSQLContext pSQLContext, 
                            DatabaseTableInfo pDTI) 
      throws RepositoryException {
    StringBuilder buffer = new StringBuilder();
    for (int i=0; i < mTables.length; i++) {
      // Inherited tables are skipped, so each table is emitted only by the descriptor that owns
      // it.
      if (!mTables[i].isInherited()){
        buffer.append(mTables[i].generateSQL(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }

  /**
   * Generates the create SQL using the table info of the named database, or of the
   * repository's own database if pDatabaseName is null.
   */
  public String generateSQL(OutputSQLContext pSQLContext,
                          String pDatabaseName)
    throws RepositoryException {
    GSARepository repository = getGSARepository();
    // A null database name falls back to the repository's own database.
    return generateSQL(pSQLContext, repository.getDatabaseTableInfo(pDatabaseName != null ? pDatabaseName : repository.getDatabaseName()));
  }
  
  public String generateDropSQL(OutputSQLContext pSQLContext, 
                                DatabaseTableInfo pDTI) 
      throws RepositoryException {
    StringBuilder buffer = new StringBuilder();
    // Reverse of the creation order, so a table created after another is dropped before it.
    for (int j=mTables.length-1; j>=0; j--) {
      if (!mTables[j].isInherited()){
        buffer.append(mTables[j].generateDropCommand(pSQLContext, pDTI));
      }
    }
    return buffer.toString();
  }
  
  /**
   * Get whether this item descriptor allows the storage of transient items.
   * @return true if this item descriptor allows for transient items to be cached.
   */
  protected boolean getStoreTransientItems() {
    return mStoreTransientItems;
  }

  boolean mStoreTransientItemsOnCommit = true;

  /**
   * Specifies whether transient items added within a transaction are handed to the
   * item's transaction state instead of being stored right away.
   *  
   * @param storeOnCommitFlag true if this item descriptor should store all transient items created within a transaction.
   *  If false, this item descriptor will store all transient items added to it as they are added instead.
   */
  public void setStoreTransientItemsOnCommit(boolean storeOnCommitFlag) {
    mStoreTransientItemsOnCommit = storeOnCommitFlag;
  }
  
  public boolean getStoreTransientItemsOnCommit() {
    return mStoreTransientItemsOnCommit;
  }
  
  /**
   * Values are weak references, so the map alone does not keep a transient item alive. Only the
   * base descriptor's map is used; subtypes delegate to it.
   */
  transient ConcurrentHashMap<String, WeakReference<GSAItem>> mTransientItems =
    new ConcurrentHashMap<String, WeakReference<GSAItem>>();
  
  /**
   * Upper bound on the strong-reference list below; past it, the oldest entry is dropped.
   */
  private final static int MAX_TRANSIENT_STRONG_REF_ITEMS = 1000;
  
  public Map<String, WeakReference<GSAItem>> getTransientItems() {
    // The empty map returned here is immutable.
    if (!mStoreTransientItems) return Collections.emptyMap();
    if (getBaseDescriptor() != this) {
      return getBaseDescriptor().getTransientItems();
    }
    return mTransientItems;
  }
  /**
   * Keeps the most recent transient items strongly reachable, so their weak entries are not
   * cleared at once. This list is per descriptor, not delegated to the base.
   */
  transient LinkedList<GSAItem> mTransientItemStrongReferenceCache = new LinkedList<GSAItem>();

  protected void storeTransientItemStrongRef(GSAItem pItem) {
    // This method does not consult mStoreTransientItems, only the item's own transient state.
    if (!pItem.isTransient()) {
      return;
    }
    synchronized(mTransientItemStrongReferenceCache) {
      mTransientItemStrongReferenceCache.add(pItem);
      if (mTransientItemStrongReferenceCache.size() > MAX_TRANSIENT_STRONG_REF_ITEMS) {
        // remove() drops the head, which is the oldest item, so this works as a FIFO of at most
        // 1000 items.
        mTransientItemStrongReferenceCache.remove();
      }
    }
  }

  protected void storeTransientItem(GSAItem pItem) {
    if (!mStoreTransientItems) return;
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().storeTransientItem(pItem);
      return;
    }
    // The map is concurrent, but the put and the size check are grouped so they act as one step.
    synchronized (mTransientItems) {
      String id=pItem.getInternalId();
      mTransientItems.put(id, new WeakReference<GSAItem>(pItem));
      // This is a remainder test, not a threshold. It fires only when the size after the put is
      // exactly 499, 999, 1499 and so on.
      if (mTransientItems.size() % TRANSIENT_CULL_NUMBER == 499) {   // clear periodically as the map grows
        clearTransientItems();
      }
    }
  }
  
  protected void addTransientItem(GSAItem pItem) {
    if (!mStoreTransientItems) return;
    
    // This descriptor's own flag is read before delegating, so a subtype's setting decides whether
    // storage waits for the transaction.
    if (!mStoreTransientItemsOnCommit) {
      storeTransientItem(pItem);
      return;
    }

    if (getBaseDescriptor() != this) {
      getBaseDescriptor().addTransientItem(pItem);
    } else {
      try {
        Transaction trans = getGSARepository().getTransactionManager().getTransaction();
        // The transaction state is requested with creation enabled. When one is returned, the item
        // is handed to it; otherwise the item is stored immediately.
        ItemTransactionState state = pItem.getItemTransactionState(true, trans);
        if (state != null) {
          state.createItem();
        } else {
          storeTransientItem(pItem);
        }
      } catch (RepositoryException re) {
        if (isLoggingError()) logError("addTransientItem error: ", re);
      } catch (Exception se) {
        if (isLoggingError()) logError("addTransientItem error: ", se);
      }
    }
  }
  
  protected GSAItem getTransientItem(String pId) {
    if (!mStoreTransientItems) return null;
    if (getBaseDescriptor() != this) {
      return getBaseDescriptor().getTransientItem(pId);
    }
    synchronized (mTransientItems) {
     WeakReference<GSAItem> r = mTransientItems.get(pId);
     if (r == null) return null;
     
     GSAItem item = r.get();
     // A cleared weak reference means the item was collected. Its stale entry is removed and null
     // is returned.
     if (item == null) {
       removeTransientItem(pId);
     }
     return item;
    }
  }

  /**
   * When a transient item gets a new id, this method ensures this item descriptor
   * no longer references the old id in the transientItem cache, but rather now uses 
   * the new id.
   */
  void updateTransientItemId(GSAItem pItem, String pNewId) {
    if (!pItem.isTransient()) return;  // only important to update transient item ids
    if (!mStoreTransientItems) return;
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().updateTransientItemId(pItem, pNewId);
      return;
    }
    // The map holds the unwrapped item, so the wrapper is replaced before the id is read.
    if (pItem.getWrappedItem() != null) {
      pItem = pItem.getWrappedItem();
    }
    
    synchronized(mTransientItems) {
      // Must run before the item's id changes, because getInternalId() here still yields the old
      // key.
      mTransientItems.remove(pItem.getInternalId());
      // An entry already stored under the new id is kept, not overwritten.
      if (mTransientItems.get(pNewId) == null) {
        mTransientItems.put(pNewId, new WeakReference<GSAItem>(pItem));
      }
    }
  }
  
  protected Object removeTransientItem(String pId) {
    if (!mStoreTransientItems) return null;
    if (getBaseDescriptor() != this) {
      return getBaseDescriptor().removeTransientItem(pId);
    }
    synchronized (mTransientItems) {
      return mTransientItems.remove(pId);
    }
  }


  //-------------------------------------
  void clearTransientItems() {
    // Nothing to clear when transient items are not stored.
    if (!mStoreTransientItems)
      return;

    // Only the base descriptor keeps the transient table, so subtypes forward the call there.
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().clearTransientItems();
    } else {
      if (isLoggingDebug()) logDebug("Clearing transient items for item-descriptor: " +
                                     getItemDescriptorName() + " size=" + mTransientItems.size());
      WeakReference<GSAItem> r;
      int ct = 0;
      // Iteration with removal is done under the map's monitor; this excludes only other code that
      // also synchronizes on mTransientItems.
      synchronized(mTransientItems) {
        java.util.Iterator<WeakReference<GSAItem>> i = mTransientItems.values().iterator();
        while(i.hasNext()) {
          r = i.next();
          // An entry whose item has been garbage collected is dropped; entries with live items are
          // kept and counted.
          if (r.get() == null) {
            if (isLoggingDebug()) logDebug("Removed entry for transient item...");
            i.remove();
          } else ct++;
        }
      }
      // Counts only entries whose item was still reachable during the sweep.
      if (isLoggingDebug()) logDebug("Transient item table still has "+ct+" active entries");
    }
  }

  //-------------------------------------
  public void setCacheNullItems(boolean pCacheNullItems) {
    mCacheNullItems = pCacheNullItems;
  }

  //-------------------------------------
  public boolean getCacheNullItems() {
    return mCacheNullItems;
  }
  
  /**  whether logDebug() messages are printed for this item-descriptor */
  boolean mLoggingDebug;

  //-------------------------------------
  /**
   * clear the weak reference items of the item cache and the transient items
   */
  void clearWeakTables() {
    // Clears both the cache's weakly held items and the dead entries of the transient table.
    getItemCache().clearWeakReferenceItems();
    clearTransientItems();
  }

  //-------------------------------------
  /**
   * compareTo()
   **/
  
  @Override
  public int compareTo(Object pOther) {
    // Any argument that is not a GSAItemDescriptor makes the cast throw ClassCastException.
    return compareTo((GSAItemDescriptor)pOther);
  }

  public int compareTo(GSAItemDescriptor pOther) {
    // Orders descriptors by ascending id: ids 3 and 7 give -4, so the descriptor with id 3 sorts
    // first.
    return getId() - pOther.getId();
  }

  //=================================================
  // RepositoryItemDescriptorContainer
  //=================================================

  @Override
  public void addPropertiesChangedListener(PropertiesChangedListener pListener)
  {
    // Listeners are always registered on the base descriptor, so all subtypes of one base share a
    // single listener list.
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().addPropertiesChangedListener(pListener);
      return;
    }
    super.addPropertiesChangedListener(pListener);
  }

  //-------------------------------------
  @Override
  public void removePropertiesChangedListener(PropertiesChangedListener pListener)
  {
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().removePropertiesChangedListener(pListener);
      return;
    }
    super.removePropertiesChangedListener(pListener);
  }

  //-------------------------------------
  @Override
  public void sendPropertiesChangedEvent(RepositoryChangedItem pItem,
                                         int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    // Events from a subtype are raised on the base descriptor, where its listeners live.
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent(pItem,pType,pProperties);
      return;
    }
    if (isLoggingDebug()) logDebug("sendPropertiesChangedEvent(item=" + pItem + ", type=" + pType +
                                   ", props=" + SecureLoggingContext.printPropertyMap(pProperties) + ")");
    super.sendPropertiesChangedEvent(pItem,pType,pProperties);
  }

  //-------------------------------------
  @Override
  public void sendPropertiesChangedEvent(String pId,
                                         int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    // The item-descriptor name passed on is this descriptor's own, captured before any forwarding
    // to the base.
    sendPropertiesChangedEvent(pId,pType,pProperties,getItemDescriptorName());
  }

  //-------------------------------------
  @Override
  public void sendPropertiesChangedEvent(String pId,
                                         int pType,
                                         Map<RepositoryPropertyDescriptor, Object> pProperties,
                                         String pOriginalItemDescriptorName)
  {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendPropertiesChangedEvent(pId,pType,pProperties,pOriginalItemDescriptorName);
      return;
    }
    if (isLoggingDebug()) logDebug("sendPropertiesChangedEvent(id=" + pId + ", type=" + pType + ", props=" + 
                                   SecureLoggingContext.printPropertyMap(pProperties) + ")");
    super.sendPropertiesChangedEvent(pId, pType, pProperties, pOriginalItemDescriptorName);
  }

  //-------------------------------------
  @Override
  public void sendQueryDependencyPropertiesChangedEvent(RepositoryChangedItem pItem,
                                                        int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    if(getBaseDescriptor() != this) {
      getBaseDescriptor().sendQueryDependencyPropertiesChangedEvent(pItem,pType,pProperties);
      return;
    }
    if (isLoggingDebug()) logDebug("sendQueryDependencyPropertiesChangedEvent" + 
                                   "(item=" + pItem + ", type=" + pType + ", props=" + pProperties + ")");
    super.sendQueryDependencyPropertiesChangedEvent(pItem,pType,pProperties);
  }

  //-------------------------------------
  @Override
  public void sendQueryDependencyPropertiesChangedEvent(String pId,
                                                        int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties)
  {
    sendQueryDependencyPropertiesChangedEvent(pId,pType,pProperties,getItemDescriptorName());
  }

  //-------------------------------------
  @Override
  public void sendQueryDependencyPropertiesChangedEvent(String pId,
                                                        int pType,
                                                        Map<RepositoryPropertyDescriptor, Object> pProperties,
                                                        String pOriginalItemDescriptorName)
  {
    if (getBaseDescriptor() != this) {
      getBaseDescriptor().sendQueryDependencyPropertiesChangedEvent(pId,pType,pProperties,pOriginalItemDescriptorName);
      return;
    }
    if (isLoggingDebug()) logDebug("sendQueryDependencyPropertiesChangedEvent" + 
                                   "(id=" + pId + ", type=" + pType + ", props=" + pProperties + ")");
    super.sendQueryDependencyPropertiesChangedEvent(pId,pType,pProperties,pOriginalItemDescriptorName);
  }
  
  /**
   * Add a table invalidation listener on each table backing this item-descriptor.
   */
  public void addTableInvalidationListeners()
  {
    // Each backing table registers its own invalidation listeners; a descriptor with no tables
    // does nothing.
    Table[] tables = getTables();
    if (tables != null) {
      for(int j = 0; j < tables.length; j++) {
        tables[j].addTableInvalidationListeners();
      }
    }
  }

  //-------------------------------------
  /**
   * Remove all TableInvalidationListener from this item-descriptor...
   */
  public void removeTableInvalidationListeners()
  {
    List<PropertiesChangedListener> listeners = getPropertiesChangedListeners();
    if (listeners != null) {
      // Walking backwards lets removal by index proceed without skipping the element that slides
      // into the removed slot.
      for (int i = listeners.size() - 1; i >= 0; i--) {
        if (listeners.get(i) instanceof TableInvalidationListener) {
          listeners.remove(i);
        }
      }  // end for
    }
  }

  //=================================================
  // logging methods
  //=================================================
  /**
   *  isLoggingError()
   *
   **/

  public boolean isLoggingError() {
    GSARepository r = getGSARepository();
    // With no repository, error logging reports off and the logError methods do nothing.
    return r != null && r.isLoggingError();
  }

  //-------------------------------------
  public void logError(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null) r.logError(pMsg);
  }

  //-------------------------------------
  public void logError(String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logError(pMsg, pThrowable);
  }

  //-------------------------------------
  public void logError(Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logError(pThrowable);
  }
  
  //-------------------------------------
  /**
   * Sends the Throwable to logError() if error logging is enabled.
   *
   * @param pThrowable the Throwable that should be logged
   **/

  private final void error(Throwable pThrowable) {
    // Nothing is logged unless error logging is enabled.
    if (isLoggingError()) logError(pThrowable);
  }

  //-------------------------------------
  /**
   *  isLoggingWarning()
   *
   **/

  public boolean isLoggingWarning() {
    GSARepository r = getGSARepository();
    return r != null && r.isLoggingWarning();
  }

  //-------------------------------------
  public void logWarning(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null) r.logWarning(pMsg);
  }

  //-------------------------------------
  public void logWarning(String pMsg, Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logWarning(pMsg, pThrowable);
  }

  //-------------------------------------
  public void logWarning(Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logWarning(pThrowable);
  }


  //-------------------------------------
  // info
  //-------------------------------------

  //-------------------------------------
  /**  set the flag for printing logDebug messages on this item-descriptor */
  @Override
  public void setLoggingDebug(boolean pLoggingDebug) {
    mLoggingDebug = pLoggingDebug;
  }
  
  //-------------------------------------
  /**  whether logDebug() messages are printed for this item-descriptor */
  @Override
  public boolean isLoggingDebug() {
    GSARepository r = getGSARepository();
    // Debug is on if either the repository or this descriptor enables it, but messages still go to
    // the repository, so with no repository nothing is printed.
    return (r != null && r.isLoggingDebug()) || mLoggingDebug;
  }

  //-------------------------------------
  /**
   * Log a <i>Debug-level</i> message to
   * the <code>GSARepository</code> instance for this item-descriptor.
   * If there is no <code>GSARepository</code>, nothing is logged.
   *
   * @param pMsg the <code>String</code> message to write to the log.
   **/
  public void logDebug(String pMsg) {
    GSARepository r = getGSARepository();
    if (r != null) r.logDebug(pMsg);
  }

  //-------------------------------------
  public void logDebug(Throwable pThrowable) {
    GSARepository r = getGSARepository();
    if (r != null) r.logDebug(pThrowable);
  }

  //-------------------------------------
  /**
   * Like logDebug, but log at the supplied 'level' debug level.
   *
   * @param pMsg The message to be logged.
   * @param pLevel Debug level at which the message should be logged.
   **/

  public void debug(String pMsg, int pLevel) {
    GSARepository r = getGSARepository();
    if (r != null) r.debug(pMsg, pLevel);
  }
  
  //-------------------------------------
  /**
   *  This method formats a message appropriately, replacing variables
   * in the message template with the additional parameters
   *  passed in.
   */
  public String format(String pMsgKey, Object[] pArgs)
  {
    try {
      GSARepository r = getGSARepository();
      if (r == null) {
        // With no repository a placeholder carrying the key is returned instead of throwing.
        return "no repository, ERR_CODE=" + pMsgKey;
      }
      ResourceBundle b = GSARepository.getBundle();
      String name = GSARepository.getResourceBundleName();
      return ResourceUtils.getMsgResource(pMsgKey,name,b,pArgs);
    } catch(MissingResourceException mre) {
      // A key missing from the bundle yields a placeholder carrying the key rather than an
      // exception.
      return "no text, ERR_CODE= " + pMsgKey;
    }
  }

  //-------------------------------------
  public String format(String pMsgKey)
  {
    // Passes a null argument array, unlike format(key, null), which passes a one-element array
    // holding null.
    return format(pMsgKey, null);
  }

  //-------------------------------------
  public String format(String pMsgKey, Object pArg)
  {
    Object arg[] = new Object[1];
    arg[0] = pArg;
    return format(pMsgKey, arg);
  }


  //-------------------------------------
  public String format(String pMsgKey,
                       Object pArg1,
                       Object pArg2)
  {
    Object arg[] = new Object[2];
    arg[0] = pArg1;
    arg[1] = pArg2;
    return format(pMsgKey, arg);
  }
  
  //-------------------------------------
  @Override
  public String toString() {
    return "[ItemDesc: " + getItemDescriptorName() + ']';
  }
  
  //---------------------------------------
  /**
   * This method computes some boolean flags describing the caching 
   * on this item-descriptor.
   **/
  
  void updateCacheModes()
  {
    GSAItemDescriptor rootDesc = getRootDescriptor();
    //This means that none of the subtypes can override a supertype's cache-mode.
    if (rootDesc != null && !getCacheMode().equals(rootDesc.getCacheMode())) {
      if(isLoggingDebug())
        logDebug("Changed item-descriptor " + getItemDescriptorName() + "'s cache-mode(" + getCacheMode() + ") to super type " + rootDesc.getItemDescriptorName() + "'s cache-mode(" + rootDesc.getCacheMode() + ").");
      setCacheMode(rootDesc.getCacheMode());
    }
    
    // Matching is exact and case-sensitive: "Locked" or an unknown mode leaves every flag false,
    // including mSimpleCacheMode.
    mLockedCacheMode = getCacheMode().equals("locked");
    mDistributedCacheMode = getCacheMode().equals("distributed");
    mDistributedJMSCacheMode = getCacheMode().equals("distributedJMS");
    mDistributedHybridCacheMode = getCacheMode().equals("distributedHybrid");
    mSimpleCacheMode = getCacheMode().equals("simple");
    mDisabledCacheMode = getCacheMode().equals("disabled");
    mDistributedExternalCacheMode = getCacheMode().equals("distributedExternal");
  }

  //-------------------------------------
  /**
   * this is an optimization flag.
   * All queries in the repository can either be 'Split' 
   * or 'Unsplit'.
   **/

  boolean mSplitQueries = true;

  //-------------------------------------
  public void setSplitQueries(boolean pSplitQueries) {
    mSplitQueries = pSplitQueries;
  }

  //-------------------------------------
  public boolean getSplitQueries() {
    return mSplitQueries;
  }
  /**
   * The wrapper item descriptor for version aware
   * repositories.
   **/

  VersionItemDescriptor mVersionDescriptorWrapper;

  //-------------------------------------
  public void setVersionDescriptorWrapper(VersionItemDescriptor pWrapper) {
    mVersionDescriptorWrapper = pWrapper;
  }

  //-------------------------------------
  public VersionItemDescriptor getVersionDescriptorWrapper() {
    return mVersionDescriptorWrapper;
  }

  //-------------------------------------
  // Internal methods
  //-------------------------------------

  /**
   * This calls the setXXX methods for processing attributes.
   * It assumes that the cache mode has been computed
   * by updateCacheModes().
   **/
  
  void processAttributeValues()
  {
    //--------------------------------------------------
    // TURN ON ITEM-DESCRIPTOR LOGGING
    //--------------------------------------------------

    Object loggingDebug = getValue("loggingDebug");
    if (loggingDebug != null) {
      // Any value other than "true", ignoring case, turns descriptor debug logging off, e.g. "yes"
      // gives false.
      setLoggingDebug(loggingDebug.toString().equalsIgnoreCase("true"));
      if (mLoggingDebug)
        logDebug("Enabled loggingDebug on item-descriptor " + getItemDescriptorName());
    }

    //--------------------------------------------------
    // CACHE SWITCH-LOAD-QUERIES?
    //--------------------------------------------------
    
    //Boolean attributes can arrive either as a String or as a Boolean value.
    Object objectValue = getValue("cacheSwitchLoadQueries");
    if (objectValue != null) {
      Boolean value = null;
      // Strings go through Boolean.valueOf, so "TRUE" gives true and "yes" gives false; values of
      // any other type leave the setting untouched.
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      if (value != null)
        setCacheSwitchLoadQueries(value.booleanValue());
    }
    
    //--------------------------------------------------
    // SPLIT QUERIES?
    //--------------------------------------------------
    objectValue = getValue("splitQueries");
    if (objectValue != null) {
      Boolean value = null;
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      if (value != null)
        setSplitQueries(value.booleanValue());
    }

    //--------------------------------------------------
    // SHOULD CACHE NULL ITEMS?
    //--------------------------------------------------
    Object cacheNullItems = getValue("cacheNullItems");
    if (cacheNullItems != null) {
      // Same rule as loggingDebug: only "true", ignoring case, enables caching of not-found ids.
      setCacheNullItems(cacheNullItems.toString().equalsIgnoreCase("true"));
      if (mCacheNullItems && isLoggingDebug()) {
        logDebug("Enabled cacheNullItems on item-descriptor " + getItemDescriptorName());
      }
    }

    //--------------------------------------------------
    // DEFAULT UNCACHED ITEM QUERIES?
    //--------------------------------------------------
    objectValue = getValue("defaultUncachedItemQueries");
    if (objectValue != null) {
      Boolean value = null;
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      if (value != null)
        setDefaultUncachedItemQueries(value.booleanValue());
    }
    
    //--------------------------------------------------
    // UPDATE LAST MODIFIED?
    //--------------------------------------------------
    objectValue = getValue("updateLastModified");
    if (objectValue != null) {
      Boolean value = null;
      if (objectValue instanceof String)
        value = Boolean.valueOf((String)objectValue);
      else if (objectValue.getClass() == Boolean.class)
        value = (Boolean)objectValue;
      // Only a true value acts here; false never clears an update property set earlier.
      if (value != null && value.booleanValue()) {
        //Only set updateLastModified == true if a firm last-modified property
        //has been set.
        RepositoryPropertyDescriptor lmp = getLastModifiedProperty();
        // updateLastModified needs a last-modified property that is a GSAPropertyDescriptor;
        // otherwise an error is logged and nothing is set.
        if (lmp == null) {
          if (isLoggingError())
            logError("updateLastModified set on " + getItemDescriptorName() + " with no last-modified-property attribute");
        } else if (!(lmp instanceof GSAPropertyDescriptor)) {
          if (isLoggingError())
            logError("last-modified-property must be set to a property inside a table tag: " + getItemDescriptorName() + "." + lmp.getName());
        } else {
          setLastModifiedUpdateProperty((GSAPropertyDescriptor)getLastModifiedProperty());
          if (isLoggingDebug() && getLastModifiedUpdateProperty() != null) {
            logDebug("Enabled updateLastModified on item-descriptor " + getItemDescriptorName() + " for property: " + getLastModifiedUpdateProperty().getName());
          }
        }
      }
    }

    //--------------------------------------------------
    // LOADING STRATEGY?
    //--------------------------------------------------
    objectValue = getValue("loadingStrategy");
    if (objectValue != null) {
      String value = null;
      if (objectValue instanceof String)
        value = (String)objectValue;
      // Non-String values and blank strings are ignored; the value is trimmed and lower-cased, so
      // " Lazy " becomes "lazy".
      if(value != null && !value.trim().equals("")) {
        value = value.trim().toLowerCase();
        // Only default, lazy and eager are accepted; anything else is logged and the strategy is
        // left unchanged.
        if(!value.equals("default") && !value.equals("lazy") && !value.equals("eager")) {
          if (isLoggingError())
            logError("loadingStrategy set on " + getItemDescriptorName() + " to invalid value");
        } else {
          setLoadingStrategy(value);
        }
      }
    }
  }
  /**
   * this wakes up the item-descriptor, and computes some variables.
   **/

  public synchronized void updateItemDescriptor()
  {
    // The flag is set before any work, so it stays true even if a later step throws.
    mInitialized = true;
    
    //--------------------------------------------------
    // UPDATE CACHE MODE AND ATTRIBUTE VALUES
    // This is done before the property-descriptors are examined.
    //--------------------------------------------------
    updateCacheModes();
    // Attributes are read only after updateCacheModes(), because processAttributeValues() assumes
    // the cache mode is final, with subtypes already forced to the root's mode.
    processAttributeValues();
             
    //--------------------------------------------------
    // COMPUTE ISOLATION LEVEL (used to be writeLocksOnly)
    //--------------------------------------------------

    Object isolationLevel = getValue("isolationLevel");
    if(isolationLevel != null) {
      String level = isolationLevel.toString();
      int i;
      // The index of the matching name becomes the isolation level; the match is exact and
      // case-sensitive.
      for(i = 0; i < ISOLATION_LEVEL_NAMES.length; i++) {
        if(level.equals(ISOLATION_LEVEL_NAMES[i])) {
          setIsolationLevel(i);
          break;
        }
      }
      // The loop ran to the end without a break, so no name matched and the isolation level is
      // left unchanged.
      if (i == ISOLATION_LEVEL_NAMES.length) {
        if (isLoggingError())
          logError("Unrecognized isolationLevel attribute value: " + level + " on item descriptor " + getItemDescriptorName() + ".  It must be one of readCommitted, repeatableRead, serializable");
      }
    } else {
      //Deprecated:  back out to the old writeLocksOnly attribute if new isolationLevel
      //attribute is absent.
      Object writeLocksOnly = getValue("writeLocksOnly");
      if (writeLocksOnly != null) {
        if (isLoggingWarning())
          logWarning("The writeLocksOnly attribute is set on item descriptor " + getItemDescriptorName() + ".  This has been deprecated in favor of the isolationLevel attribute.  " +
                     "  Setting writeLocksOnly=true is the same as isolationLevel=serializable " +
                     " but you may want the new default value of readCommitted.");
        // Only used when isolationLevel is absent; "true" in any case maps to SERIALIZABLE, which the
        // warning equates with serializable, and any other value keeps the default.
        if (writeLocksOnly.toString().equalsIgnoreCase("true"))
          setIsolationLevel(SERIALIZABLE);
      }
    }
  
    //--------------------------------------------------
    // COMPUTE CASCADE DELETE ORDER
    //--------------------------------------------------
    Object cascadeDeleteOrderObject = getValue("cascadeDeleteOrder");
    if(cascadeDeleteOrderObject != null) {
      String cascadeDeleteOrder = cascadeDeleteOrderObject.toString();
      // An unmatched name is ignored without a log message, keeping the current cascade delete
      // order.
      for(int i = 0; i < CASCADE_DELETE_ORDER_NAMES.length; i++) {
        if(cascadeDeleteOrder.equals(CASCADE_DELETE_ORDER_NAMES[i])) {
          setCascadeDeleteOrder(i);
          break;
        }
      }
    }
    
    //--------------------------------------------------
    // CREATE ITEM CACHES
    //--------------------------------------------------
    
    if (getBaseDescriptor() == this) {
      // Only the base descriptor creates an item cache; on a subtype this method leaves mItemCache
      // as it was.
      mItemCache = createItemCache(getItemCacheSize());
    }
    
    //--------------------------------------------------
    // SPECIFY GROUP LISTS
    //--------------------------------------------------
    
    Map<String, List<GSAPropertyDescriptor>> groups = new HashMap<>();

    DynamicPropertyDescriptor[] ps = getPropertyDescriptors();
    // A null property-descriptor array returns here, so group lists, default properties and the
    // RQL filter string are never set on such a descriptor.
    if(ps == null) {
      return;
    }
    for(int i = 0; i < ps.length; i++) {
      if(ps[i] instanceof GSAPropertyDescriptor) {
        GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
        //--------------------------------------------------
        // UPDATE PROPERTY DESCRIPTORS
        //--------------------------------------------------
        
        gprop.updatePropertyDescriptor();
        
        //--------------------------------------------------
        // SORT PROPERTIES INTO GROUPS
        //--------------------------------------------------
        
        if(gprop.getGroup() != null) {
          // Properties are collected in descriptor order under their group name; properties with
          // no group are left out.
          List<GSAPropertyDescriptor> l = groups.get(gprop.getGroup());
          if(l == null) {
            l = new ArrayList<>();
            groups.put(gprop.getGroup(), l);
          }
          l.add(gprop);
        }
      }
    }
    
    //--------------------------------------------------
    // CONVERT AND SPECIFY GROUP LISTS
    //
    // This is part two of the last code block
    //--------------------------------------------------
    
    Map<String, GSAPropertyDescriptor[]> listGroups = new HashMap<>();
    Iterator<Map.Entry<String, List<GSAPropertyDescriptor>>> it = groups.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry<String, List<GSAPropertyDescriptor>> e = it.next();
      List<GSAPropertyDescriptor> l = e.getValue();
      // Each group list becomes an array once; every property in that group later receives the
      // same array instance.
      GSAPropertyDescriptor[] GSAPropertyDescriptorArray = 
        l.toArray(new GSAPropertyDescriptor[l.size()]);
      listGroups.put(e.getKey(), GSAPropertyDescriptorArray);
      if (isLoggingDebug()) {
        // Logged at debug level 6 through the repository, gated first by isLoggingDebug().
        debug("property group: " + e.getKey() + " has properties: " + 
              Utils.printPropertyArray((DynamicPropertyDescriptor[])GSAPropertyDescriptorArray), 6);
      }
    }
    
    //--------------------------------------------------
    // ADD GROUP LISTS TO PROPERTIES
    //--------------------------------------------------
    
    for(int i = 0; i < ps.length; i++) {
      if(ps[i] instanceof GSAPropertyDescriptor) {
        GSAPropertyDescriptor gprop = (GSAPropertyDescriptor)ps[i];
        if(gprop.getGroup() != null) {
          // Every property that names a group gets that group's full array, itself included.
          gprop.setGroupProperties(listGroups.get(gprop.getGroup()));
        }
      }
    }
    
    //--------------------------------------------------
    // COMPUTE DEFAULT PROPERTIES
    //--------------------------------------------------
    
    GSAPropertyDescriptor[] defaultProps = computeDefaultProperties();
    setDefaultProperties(defaultProps);
    
    //--------------------------------------------------
    // SET RQL FILTER
    //--------------------------------------------------
    
    setRqlFilterString(mRqlFilterString);
    
  }
 

    /**
     * Prepare this item descriptor's cache for a switch.
     * This builds on-deck replacement caches. performSwitch() must be called
     * immediately after this method to complete the switch.
     *
     * @param pDataSource the mirror DataSource that we are now reading, which will
     *	be the same datasource used later in performSwitch().
     */
    void prepareSwitch(DataSource pDataSource)
        throws SQLException

    {
        String name = getItemDescriptorName();
        if (isLoggingDebug())
          logDebug("prepareSwitch(" + name + ")");
        
      // Transient item descriptors have no primary table. performSwitch makes the same check, so
      // both steps skip them alike.
      if (getPrimaryTable() == null) {
	  // skip any transient item descriptors
	  if (isLoggingDebug()) {
	      logDebug("skipping transient item descriptor: " + name);
	  }
	  return;
      }

      final String PERFMON_SWITCH_CACHE_HOT = "prepare hot cache switch item";
      try {
        // The start and end calls use the same name and key, and the end call sits in finally so
        // the pair always matches.
        PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        // prepareSwitch and performSwitch hold the same lock, so a switch never runs against
        // on-deck caches that are still being built.
        synchronized (mPrepareLock) {
            mOnDeckItemCache = createItemCache(getItemCacheSize());
            GSAView view = getGSARepositoryView();

            // Reloading the old queries first fills mOnDeckItemCache with every item they return.
            // populateItemCache, which runs after this, then loads only the ids that are still
            // missing.
            if (getCacheSwitchLoadQueries()) {
                QueryCacheable currentQueryCache = view.getCache();
                try {
                    // If the reload fails with a runtime error, the switch still goes ahead, with
                    // an empty query cache instead.
                    mOnDeckQueryCache = loadQueryCache(currentQueryCache, mOnDeckItemCache, pDataSource);
                }
                catch (RuntimeException ex) {
                    if (isLoggingWarning())
                      logWarning("There was an error preparing on-deck query cache for a datasource switch for item descriptor:" + getItemDescriptorName(), ex);
                    mOnDeckQueryCache = view.createCache();
                }        
            } else {
            
                // start with a new empty query cache
                mOnDeckQueryCache = view.createCache();         
            }
            
            // if this is the base item descriptor
            if (getBaseDescriptor() == this) {
              // get a transaction so that queries/insert/updates will be done locally
              Transaction tra = getGSARepository().ensureTransaction();
              // Only the base descriptor owns an item cache to fill; sub-types share it.
              try {    
                  populateItemCache(mOnDeckItemCache, pDataSource);
              }
              catch (RuntimeException ex) {
                  if (isLoggingWarning())
                    logWarning("There was an error preparing on-deck item cache for a datasource switch for item descriptor:" + getItemDescriptorName(), ex);
                  // Setting this to null makes performSwitch invalidate the caches instead of
                  // swapping in a partly filled cache.
                  mOnDeckItemCache = null;
              }
              finally {
                  // The transaction is committed here only when ensureTransaction returned null,
                  // the same rule loadQueryCache follows. A non-null result is not committed by
                  // this method.
                  if (tra == null)
                      getGSARepository().commitTransaction();
              }
            }
            else if (isLoggingDebug()) {
              logDebug("no item cache to prepare for non-base item: "+name);  
            }
        }
      }
      finally {
        PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
      }
    }


    /**
     * Perform a prepared switch for this item descriptor's cache.
     * This method should be called immediately after prepareSwitch().
     * It copies references between old and new items, and frees old data.
     *
     * @param pDataSource the mirror DataSource that we are now reading.
     */
    void performSwitch(DataSource pDataSource)
        throws SQLException
    {
        String name = getItemDescriptorName();
        if (isLoggingDebug()) {
          logDebug("performSwitch(" + name + ")");
        }

        if (getPrimaryTable() == null) {
        // skip any transient item descriptors
        if (isLoggingDebug()) {
            logDebug("skipping transient item descriptor: " + name);
        }
        return;
        }
      
        final String PERFMON_SWITCH_CACHE_HOT = "perform hot cache switch item";
        try {
            PerformanceMonitor.startOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
            synchronized (mPrepareLock) {
                
                // A missing on-deck cache means prepare failed or never ran for this switch. In
                // that case every cache is invalidated instead of swapped.
                if (mOnDeckItemCache == null || mOnDeckQueryCache == null) {
                    synchronized (this) { invalidateCaches(); }
                    return;
                }

                // We switch in the pre-built query cache
                getGSARepositoryView().setCache(mOnDeckQueryCache);      
                
                if (getBaseDescriptor() == this) {
                    ItemCache currentItemCache = getItemCache();

                    // The current cache is locked while items are relinked and the caches are
                    // swapped.
                    synchronized (currentItemCache) {

                        // The on-deck item cache shares the weak item cache of the current cache.
                        mOnDeckItemCache.setWeakItemCache(currentItemCache.getWeakItemCache());

                        // now attempt to cross-link older items with newer items
                        Map<String,GSAItem> oldItems = currentItemCache.getLocalItemCache().mItems;
                        // Removals are collected here and applied only after the loop over
                        // oldItems has finished, so that map is not changed while it is being
                        // iterated.
                        Map<String, GSAItem> itemsToRemove = new HashMap<>();
                        // The finally block makes the collected removals run even if relinking
                        // throws partway through the loop.
                        try {
                            Iterator<Map.Entry<String,GSAItem>> i= oldItems.entrySet().iterator();
                            while (i.hasNext()) {
                                Map.Entry<String, GSAItem> entry = i.next();
                                String id = entry.getKey();
                                GSAItem oldItem = entry.getValue();
                                GSAItem newItem = mOnDeckItemCache.getItem(id, true);

                                if (newItem != null) {
                                    // If the same instance is already present, there is no state
                                    // to transfer.
                                    if (newItem != oldItem) {
                                        // We found the old item in the on-deck cache, so transfer our state to the new item.
                                        oldItem.setWrappedItemInternal(newItem);
                                        itemsToRemove.put(id, oldItem);
                                    }
                                } else {
                                    // We no longer have an old item in the new cache.
                                    // We mark it as something that has ambiguous existence, and put it into the weak cache.
                                    oldItem.setAmbiguousExistence(true);
                                    // Items not found in the new cache stay reachable through the
                                    // weak cache but are flagged as possibly not existing.
                                    mOnDeckItemCache.getWeakItemCache().putItemInWeakCacheInternal(id, oldItem);
                                }
                            }
                        }
                        finally {
                            // Remove the old items that were linked to new items
                            // from the current item cache.
                            Iterator<Map.Entry<String,GSAItem>> values = itemsToRemove.entrySet().iterator();
                            while (values.hasNext()) {
                                Map.Entry<String, GSAItem> entry = values.next();
                                GSAItem oldItem = entry.getValue();

                                // The item may have already been removed from the cache.
                                if (oldItem.isInCache()) {
                                    // This runs before mItemCache is reassigned below, so it
                                    // removes the item from the old cache.
                                    getItemCache().removeItem(oldItem, false);
                                    removeTransientItem(oldItem.getRepositoryId());
                                }
                            }
                        }

                        // Now we can set all the items that are in the weak item cache to have
                        // ambiguous existence.
                        mOnDeckItemCache.getWeakItemCache().setAllItemsAmbiguousExistence();

                        // Now we can swap the new item cache into the item descriptor, clear out the
                        // weak reference cache on the old item cache, and be done.
                        mItemCache = mOnDeckItemCache;
                        currentItemCache.getWeakItemCache().reset();
                    }
                }
            }
        }
        finally {
            PerformanceMonitor.endOperation(PERFMON_SWITCH_CACHE_HOT, getItemDisplayNameProperty());
        }
    }


    /**
     * Prepare a query cache for a cache switch, given an old query cache and a DataSource.
     *
     * @param pOldQueryCache the old query cache to read contents from.
     * @param pItemCache the item cache from which to fetch items, which is expected to 
     *		be prepared, and have implicit knowledge of the DataSource for the switch.
     * @param pDataSource the DataSource to use to read queries
     * @see #loadQuery(Query,QueryOptions,Object[],ItemCache,Connection)
     */
    QueryCacheable loadQueryCache(QueryCacheable pOldQueryCache,
                                 ItemCache pItemCache,
                                 DataSource pDataSource)
        throws SQLException
    {

        RepositoryViewImpl view = pOldQueryCache.getView();
        QueryCacheable answer = view.createCache();

        Connection c = null;

        // get a transaction so that queries/insert/updates will be done locally
        Transaction tra = getGSARepository().ensureTransaction();
        try {
            c = pDataSource.getConnection();

            // Each old entry is re-run on the new connection in LRU order. Its results go into
            // pItemCache, and it is stored under the same key and marked valid.
            List<QueryCacheEntry> queryEntries = pOldQueryCache.getLRU();
            Iterator<QueryCacheEntry> i = queryEntries.iterator();
            while (i.hasNext()) {
                QueryCacheEntry oldEntry = i.next();
                Query query = oldEntry.getQuery();
                Object[] parameterValues = oldEntry.getParameterValues();
                QueryOptions options = oldEntry.getOptions();
                // Any SQLException here ends the whole reload and propagates; the finally block
                // still closes the connection.
                GSAItem[] items = loadQuery(query, options, parameterValues, pItemCache, c);

                QueryCacheEntryKey key = oldEntry.getKey();
                QueryCacheEntry newEntry = new QueryCacheEntry(key);
                newEntry.setValid(true);
                newEntry.setItems(items);
                answer.putEntry(newEntry);
            }
            return answer;
        } finally {
                close(null, null, c);

            if (tra==null)
                getGSARepository().commitTransaction();
        }
    }

    /*
    * populate the item cache
    * @param pCache the temporary item cache that will replace the current cache
    */
    void populateItemCache(ItemCache pCache, DataSource pDataSource)
       throws SQLException

    {
      // collect the ids of the items in the old item cache that are not
      // yet in the new cache
      ItemCache currentItemCache = getItemCache();
      // Items already placed in pCache by the query reload are skipped, so each id is loaded at
      // most once.
      List<GSAItem> currentItems = currentItemCache.getLocalItemCache().getLRU();
      List<GSAId> ids = new ArrayList<>(currentItems.size());
      Iterator<GSAItem> i = currentItems.iterator();
      while (i.hasNext()) {
        GSAItem item = i.next();
        String stringId = item.getInternalId();
        if (pCache.getItem(stringId, true) == null)
            ids.add(item.getRawRepositoryId());
      }

      // load the items in bulk
      Map<String,GSAItem> newItems = loadItems(ids, pDataSource);

      // now place the fetched entries into our temporary cache
      Iterator<GSAId> i1 = ids.iterator();
      // This loop only runs when ids is non-empty, so the null map that loadItems returns for an
      // empty list is never dereferenced.
      while (i1.hasNext()) {
          
          GSAId id = i1.next();
          
          if (id==null) continue;
          
          GSAItem item = newItems.get(id.toString());
          
          // A row that is gone from the new datasource is left out of the cache. performSwitch
          // then marks the old item as having ambiguous existence.
          if (item==null)
              // don't add to cache if it wasn't found
              continue;
          
          pCache.putItem(id.toString(), item);
      }
    }


    /**
     * This method actually send a query to the database, returning GSAItem objects.
     * @param pQuery the query to run
     * @param pOptions Options for this query, including sort directives and
     *            starting and ending indexes.
     * @param pParameterValues the parameter values of the query, or null
     * @param pItemCache the item cache to put the loaded items into, or null
     * @param pConnection the connection to the database
     * @return an array of entries into the cache.
     */
    protected GSAItem [] loadQuery(Query pQuery,
                                      QueryOptions pOptions,
                                      Object pParameterValues[],
                                      ItemCache pItemCache,
                                      Connection pConnection)
        throws SQLException
    {
      if (isLoggingDebug()) {
          debug("loadQuery: desc=" + getItemDescriptorName() + ','
                    + "options=" + pOptions + "\n {{" + pQuery + "}}", 4);
      }

      SQLQuery sq = null;
      ResultSet rs = null;
      List<GSAItem> items = new LinkedList<GSAItem>();

      try {
          GSAView view = ((Clause) pQuery).getBuilder().
              getRepositoryView();

          Query translatedQuery;
          try {
              translatedQuery = view.prepare(pQuery);
          }
          catch (RepositoryException ex) {
              if (isLoggingError())
                logError(ex);
              throw new SQLException(ex);
          }

          try {
              sq = new SQLQuery(this, (Clause) translatedQuery,
                                pOptions.getSortDirectives());
          } catch (RepositoryException re) {
              if (isLoggingError())
                logError("internal error: ", re);
              // The caller cannot tell this from an empty result, because both return null.
              return null;
          }

          if (pParameterValues != null)
              sq.setParameterValues(pParameterValues);

          // load the version property if there is one
          GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
          ResultSetGetter verGetter = null;
          if (vp != null) {
              verGetter = ResultSetGetter.getGetter(Integer.class);
              Builder b = getBuilder();
              sq.addProperty(new PropertyExpression(b, vp));
          }

          if (getSubTypeProperty() != null) {
              addPropertyToQuery(sq, getSubTypeProperty());
          }

          rs = sq.executeQuery(pConnection);

          // Paging is by zero-based row count. Rows with idx below startingIndex are skipped, and
          // reading stops once idx reaches endingIndex; -1 means no end. For example, start 10 and
          // end 20 yield rows 10 to 19, which is ten items.
          int idx = 0;
          int endingIndex = pOptions.getEndingIndex();
          int startingIndex = pOptions.getStartingIndex();
          int colNum;

          ResultSetGetter [] getters = getIdGetters();
          int idColCnt = getPrimaryTable().getIdColumnCount();

          Object [] idvals;
          while (rs.next() &&
                 (endingIndex == RepositoryView.END_INDEX_ALL || idx < endingIndex)) {
              if (startingIndex > idx++)
                  continue;

              colNum = 1;
              idvals = new Object[idColCnt];
              while (colNum <= idColCnt) {
                  // The getters are zero-based, while JDBC columns start at 1. After this loop
                  // colNum is idColCnt + 1, which is the version column.
                  idvals[colNum - 1] = getters[colNum - 1].getObject(rs, colNum++);
              }

              GSAId id = generateGSAId(idvals);
              GSAItem item = createItem(id, false, null);

              if (vp != null && verGetter != null) {
                  Integer version = (Integer) verGetter.getObject(rs, colNum++);
                  item.setCurrentProperty(vp, version);
              }

              if (getSubTypeProperty() != null) {

                  ResultSetGetter[] subgetters =
                      getSubTypeProperty().getResultSetGetters();
                  // Only one column is read for the sub-type, using the first getter.
                  Object rawTypeCode = subgetters[0].getObject(rs, colNum++);

                  GSAItemDescriptor subType = null;
                  Object typeKey = getTypeDescriptorMapKey(rawTypeCode);

                  // When no mapping is found, the item keeps the descriptor given by createItem.
                  if (getTypeDescriptorMap() != null && typeKey != null) {

                      subType = getTypeDescriptorMap().get(typeKey);
                      if (subType != null) {
                          item.setItemDescriptor(subType);
                      }
                  }
              }
              items.add(item);
          }
      } finally {
          close(rs, sq, null);
      }

      // An empty result gives null, not an empty array. The SQLQuery failure path above also gives
      // null.
      int numItems = items.size();
      if (numItems == 0)
          return null;

      GSAItem[] answer = new GSAItem[numItems];
      int k = 0;
      Iterator<GSAItem> i = items.iterator();
      while (i.hasNext() && k < numItems) {
          GSAItem item = i.next();
          if (pItemCache != null) {
              String id = item.getInternalId();
              // An already cached instance is preferred over the freshly built one, so that
              // callers and the cache share one object for each id.
              GSAItem cachedItem = pItemCache.getItem(id, true);
              if (cachedItem != null) 
                  item = cachedItem;
              pItemCache.putItem(id, item);

          }

          answer[k++] = item;
      }
      return answer;
    }

    //-------------------------------------
    /**
     * Return the key in the TypeDescriptorMap for the given raw
     * sub-type value.
     */
    public Object getTypeDescriptorMapKey(Object pRawType) {
        // A null raw value has no key.
        if (pRawType == null)
            return null;

        Object type = null;
        if (getSubTypeProperty() != null &&
            (getSubTypeProperty() instanceof EnumPropertyDescriptor)
            ) {

            EnumPropertyDescriptor subTypeProp = (EnumPropertyDescriptor)getSubTypeProperty();
            // With codes in use, the raw value must be an Integer.
            if(subTypeProp.getUseCodeForValue())
              type = subTypeProp.convertCodeToValue((Integer) pRawType);
            else
              type = subTypeProp.rawToReal(pRawType);
        } else
            type = pRawType;

        // If the enum conversion yields nothing, the raw value itself is used as the key.
        if (type == null) { // error getting enum type
           return pRawType;
        }

        // The value is converted to the key's type by round-tripping it through the sub-type
        // property editor as text.
        PropertyEditor p = getSubTypeProperty().createPropertyEditor();
        p.setAsText(type.toString());
        Object typeKey = p.getValue();
        return (typeKey);
    }

    //------------------------------------
    //-- Helpful Utility methods

    //-------------------------------------
    /**
     * Does this SortDirectives object contain any derived properties?
     */
    public boolean containsDerivedSortProperties(SortDirectives pDirectives) {
        // Null directives, null entries and unresolved property names all count as not derived.
        if (pDirectives == null)
            return false;

        SortDirective directive;
        for (int i = 0; i < pDirectives.getNumDirectives(); ++i) {
            directive = pDirectives.getDirective(i);
            if (directive != null) {
                RepositoryPropertyDescriptor rpd = 
                        Utils.getPropertyDescriptor(directive.getSortProperty(), this);
                if (rpd != null && rpd.isDerived())
                    return true;
            }
        }
        return false;
    }

    //-------------------------------------
    /**
     * Does the SortDirectives do ANY case insensitive sorting
     */
    public boolean containsCaseInsensitiveSort(SortDirectives pDirectives) {
        if (pDirectives == null)
            return false;

        SortDirective directive;
        for (int i = 0; i < pDirectives.getNumDirectives(); ++i) {
            directive = pDirectives.getDirective(i);
            if (directive != null) {
                // Does it have sort case insensitive?
                if (!directive.isSortCaseSensitive())
                    return true;
            }
        }
        return false;
    }

    /**
     * Load items from the DB. Results are returned in no particular order. If an 
     * item is not in the DB, then it will be missing from the map returned.
     *
     * @param pIds a list of GSAId objects.
     * @param pDataSource contains the DB to load from.
     * @throws SQLException if there is a failure in querying the DB
     */
    private Map<String,GSAItem> loadItems(List<GSAId> pIds, DataSource pDataSource)
        throws SQLException
    {
        if (isLoggingDebug())
          logDebug("loadItems<" +getItemDescriptorName()+"> "+pIds);

        // A null or empty list gives null, not an empty map.
        if (pIds == null || pIds.size() == 0)
            return null;

        int num = pIds.size();
        Map<String,GSAItem> answer = createSizedMap(num);
    
        Connection c = null;
        try {
            c = pDataSource.getConnection();
            try {
                // Ids with no row in the database are simply absent from answer.
                getPersistentItems(pIds, answer, c, false);
            } catch (RepositoryException re) {
                // Only the text of the RepositoryException is carried into the SQLException.
                throw new SQLException(re.toString());
            }
        } finally {
            close(c);
        }

        return answer;
    }

    /**
     * create a map that will efficiently hold the given number of entries.
     */
    protected <T> Map<String,T> createSizedMap(int pExpectedSize) {
      // Up to 15 entries use a TreeMap. Larger sizes use a HashMap whose capacity is the first
      // table size strictly above size / 0.9. For example, 100 gives 111, which picks 128, and
      // 1000 gives 1111, which picks 2048.
      if (pExpectedSize <= sLargestTreeMapSize) {
          return new TreeMap<String,T>();
      }

      // compute the minimum capacity we want from the HashMap
      float loadFactor = 0.9f;
      int minCapacity = (int) (pExpectedSize / loadFactor);

      // find the appropriate capacity to set up the HashMap
      int numSizes = sHashSizes.length;
      for (int i = 0; i < numSizes; i++) {
          if (minCapacity < sHashSizes[i])
              return new HashMap<String,T>(sHashSizes[i]);
      }

      // When no table size is large enough, for example 59000 giving 65555, the capacity stays at
      // 65536 and the map grows past it as needed.
      return new HashMap<String,T>(sHashSizes[numSizes - 1]);
    }

    /**
     * return a summary of the content of this caches for logging purposes.
     */
    public String dumpCaches() {
      StringBuilder b = new StringBuilder();
      b.append("Desc: " + getItemDescriptorName() + " mItemCache: ");
      if (mItemCache == null)
        b.append("null");
      else
        b.append(mItemCache.dump());

      b.append("\nOnDeckItemCache: ");
      if (mOnDeckItemCache == null)
        b.append("null");
      else
        b.append(mOnDeckItemCache.dump());

      b.append("\nNullItemCache: ");
      // A null mNullItems map is reported as "disabled".
      if (mNullItems == null)
        b.append("disabled");
      else
        b.append(mNullItems.toString());

      return (b.toString());
    }

    /**
     * return a list of cache ids in this cache for debugging purposes
     */
    public List<String> getCachedItemIds() {
        // Gives null, not an empty list, when there is no item cache.
        if (mItemCache == null)
            return null;

        return mItemCache.getItemIds();
    }

    /**
     * Write the object to the stream. Before writing ensure that the
     * property descriptors are up to date.
     */
    private void writeObject(ObjectOutputStream pStream)
        throws IOException
    {
        // Property descriptors are rebuilt before writing so that the serialized form matches the
        // current properties. The transient caches are not written.
        if (propertiesHaveChanged()) {
          rebuildPropertyDescriptors();
        }
        pStream.defaultWriteObject();
    }

    /**
     * Does this descriptor depend on pDesc.
     *
     * @param pDesc item descriptor to check
     * @param pRequired true if to check for required property values, otherwise false
     * @param pPrimaryTableOnly only check properties contains in primary table
     */
    public boolean dependsOn(GSAItemDescriptor pDesc, boolean pRequired, boolean pPrimaryTableOnly) {
      return dependsOn(pDesc, new ArrayList(), pRequired, pPrimaryTableOnly);
    }

    boolean dependsOn(GSAItemDescriptor pDesc, List<GSAItemDescriptor> pVisited, boolean pRequired, boolean pPrimaryTableOnly) {
        // A descriptor never depends on itself.
        if (pDesc == this) return false;
        // pVisited holds only the current path, because of the remove in finally. It stops cycles
        // but does not stop a descriptor from being revisited through another path.
        if (pVisited.contains(this)) return false;

        DynamicPropertyDescriptor[] pds = getPropertyDescriptors();
        if (pPrimaryTableOnly) {
          Table t = getPrimaryTable();
          if (t==null) return false;
          pds = t.getPropertyDescriptors();
        }
        if (pds == null) return false;
        // Being the root or the direct super-type of pDesc counts as a dependency.
        if (pDesc.getSuperTypeDescriptor() != null) {
            GSAItemDescriptor rootDescriptor = pDesc.getRootDescriptor();
            GSAItemDescriptor superDescriptor = pDesc.getSuperTypeDescriptor();
            if (this == rootDescriptor || this == superDescriptor)
                return true;
        }
        pVisited.add(this);
        try {
        for (int i=0; i< pds.length; i++) {
            RepositoryPropertyDescriptor rp = (RepositoryPropertyDescriptor)pds[i];
            // A property's item type is used if set, otherwise its component item type. Only GSA
            // descriptors are followed.
            RepositoryItemDescriptor refid = rp.getPropertyItemDescriptor();
            if (refid == null) {
              refid = rp.getComponentItemDescriptor();
            }
            if (refid instanceof GSAItemDescriptor) {
                // With pRequired set, only properties that isRequired accepts can create a
                // dependency.
                if (!pRequired || isRequired(rp)) {
                    if (refid.getRepository() == pDesc.getRepository() &&
                          refid.areInstances(pDesc))
                      return true;
                    else if (dependsOn((GSAItemDescriptor)refid, pVisited,
                            pRequired, pPrimaryTableOnly))
                        return true;
                }
            }
        }
        return false;
        } finally {
          pVisited.remove(this);
        }
    }

    /**
     * A property counts as required if it is marked required, cascades inserts, or has a "notnull"
     * attribute equal to "true", ignoring case.
     */
    static boolean isRequired(RepositoryPropertyDescriptor pProp) {
        return pProp.isRequired() ||
            pProp.getCascadeInsert() ||
            (pProp.getValue("notnull") != null && pProp.getValue("notnull").toString().equalsIgnoreCase("true"));
    }

    //-------------------------------------
    //-- GSAId generation Utilities

    /**
     * Generate an Id from multiple properties in an item.
     * Creating a GSAId object.
     */
    public GSAId generateGSAId(CompositeKey pValue) {
        return generateGSAId(pValue.getValues());
    }

    /**
     * Generate an Id from a single property in an item.
     * Creating a GSAId object.
     */
    public GSAId generateGSAId(Object pValue) {
        // An array argument becomes a composite id. Any other value, including null, becomes a
        // single-value id.
        if (pValue != null && pValue.getClass().isArray())
            return generateGSAId((Object []) pValue);
        else
            return new SingleValueGSAId(pValue);
    }

    /**
     * Generate an Id from multiple properties in an item.
     * Creating a GSAId object.
     *
     * If pRemoveNulls is true, then returns null if the id is incomplete
     */
    public GSAId generateGSAId(Object [] pValues, boolean pRemoveNulls) {
        GSAId id = generateGSAId(pValues);
        if (id == null) return null;
        // With pRemoveNulls set, an id that isRequired... that Utils.isIncompleteId reports as
        // incomplete gives null.
        if (pRemoveNulls && Utils.isIncompleteId(id)) {
            return null;
        }
        return id;
    }

    /**
     * Generate an Id from multiple properties in an item.
     * Creating a GSAId object.
     */
    public GSAId generateGSAId(Object [] pValues) {
        if (pValues == null)
            return null;

        // The id class is picked by the number of values. A zero-length array falls to
        // MultiValueGSAId, and the separator is used only when there are two or more values.
        switch (pValues.length) {
        case 1:
            return new SingleValueGSAId(pValues[0]);
        case 2:
            return new DoubleValueGSAId(pValues, getIdSeparator());
        case 3:
            return new TripleValueGSAId(pValues, getIdSeparator());
        default:
            return new MultiValueGSAId(pValues, getIdSeparator());
        }
    }

    //-------------------------------------
    /**
      * Is all of the property values for this table ALL null-ed out
      */
    public boolean isAllPropertyValuesNull(Map<GSAPropertyDescriptor,Object> values) {
		boolean allNull = true;
		Iterator<Object> iterValues = values.values().iterator();
		while (iterValues.hasNext()) {
		    Object value = iterValues.next();
		    // GSAItem.NULL_OBJECT counts as null, and an empty map counts as all null.
		    if (value != null && value != GSAItem.NULL_OBJECT) {
			allNull = false;
			break;
		    }
		}
		return allNull;
    }

    //-------------------------------------
    public GSAId setItemDescriptorType(GSAId pGSAId, Object pType) {
        GSAItemDescriptor subType = null;
        if (getTypeDescriptorMap() != null && pType != null) {
            subType = getTypeDescriptorMap().get(pType);
        }
        // A non-null type that has no mapping falls back to this descriptor. A null type sets the
        // descriptor to null.
        if (subType == null && pType != null) {
            subType = this;
        }
        // Id classes other than these four are returned unchanged.
        if (pGSAId instanceof SingleValueGSAId) {
            ((SingleValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        } else if (pGSAId instanceof DoubleValueGSAId) {
            ((DoubleValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        } else if (pGSAId instanceof TripleValueGSAId) {
            ((TripleValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        } else if (pGSAId instanceof MultiValueGSAId) {
            ((MultiValueGSAId) pGSAId).setGSAItemDescriptor(subType);
        }
        return pGSAId;
    }

  /**
   * this returns true if the primary table of the item descriptor has more than one id column.
   * @return whether the descriptor's primary table has a composite key
   */
  @Override
  public boolean hasCompositeKey() {
    Table pri = getPrimaryTable();
    // Transient descriptors without a primary table never have a composite key.
    if (pri == null)
      return false;

    return pri.getIdColumnCount() > 1;
  }

    /**
     * Joins the id values with getIdSeparator(), with no leading or trailing separator. For
     * example, with ":" as the separator, {"a","b"} encodes as "a:b". The number of values must
     * equal the primary table's id column count. A null array is rejected.
     */
    public String encodeCompositeKey(String[] pIdValues) throws RepositoryException {
        Table pri = getPrimaryTable();
        // Without a primary table, exactly one id value is expected.
        int idColCnt = pri != null ? pri.getIdColumnCount() : 1;
        if ((pIdValues == null) || (pIdValues.length != idColCnt))
            throw new RepositoryException(format("ERR_INVALID_KEY_VALUES", getItemDescriptorName()));
        StringBuilder tmp = new StringBuilder();
        for (int i = 0; i < pIdValues.length; i++) {
            if (i > 0)
                tmp.append(getIdSeparator());
            tmp.append(pIdValues[i]);
        }

        return tmp.toString();
    }
    /**
     * Determines whether the updateItem() method allows properties set to null to be removed
     * for the given item.
     * Returns false for items that are not GSAItems. If a version descriptor wrapper is present,
     * the decision is delegated to it; otherwise returns true only if the item belongs to this
     * item descriptor.
     * To change this behavior, override this method.
     * For example:
     *
     * <pre>
     * public class CustomItemDescriptor extends GSAItemDescriptor {
     *     public CustomItemDescriptor(String pItemName, GSARepository pRepository) {
     *         super(pItemName, pRepository);
     *     }
     *
     *     public boolean allowRemoveNullsUpdate(RepositoryItemImpl pItem) {
     *         return true;
     *     }
     * }
     * </pre>
     *
     * @param pItem The item being updated.
     * @exception RepositoryException
     */
    public boolean allowRemoveNullsUpdate(RepositoryItemImpl pItem) throws RepositoryException {
        // Items that are not GSAItems never allow null removal, even when a version descriptor
        // wrapper is set.
        if (!(pItem instanceof GSAItem))
            return false;

        if (getVersionDescriptorWrapper() != null) {
            return getVersionDescriptorWrapper().allowRemoveNullsUpdate(pItem);
        }

        // Only an item whose own descriptor equals this one qualifies. An item owned by any other
        // descriptor gives false.
        return ((GSAItem)pItem).getGSAItemDescriptor().equals(this);
    }

    /**
     * Not transient, so unlike the flags below this value survives serialization.
     */
    boolean mHasCacheReferencesById = false;
    /**
     *  This method may be called by code that handles events
     *  that affect the state of nested caches to set a boolean
     *  value indicated whether a particular repository or repository item has
     *  cache references based on the item's id.  Typically, this would
     *  only be useful on immutable repositories.
     */
    public void setHasCacheReferencesById(boolean pVal) {
        mHasCacheReferencesById = pVal;
    }
    /**
     *  Returns a boolean indicated whether a particular repository or repository item has
     *  cache references based on the item's id.
     */
    public boolean getHasCacheReferencesById() {
        return mHasCacheReferencesById;
    }

    protected void removeNullItem(GSAId pId) {
        if (mCacheNullItems)  {
            getNullItems().remove(pId);
        }
    }

    /**
     * Transient, so after deserialization this is false again.
     */
    transient boolean mUpdateTransactionWarningForNotMethodCalled = false;
    public void setUpdateTransactionWarningForNotMethodCalled(boolean pUpdateTransactionWarningForNotMethodCalled) {
        mUpdateTransactionWarningForNotMethodCalled = pUpdateTransactionWarningForNotMethodCalled;
    }
    public boolean isUpdateTransactionWarningForNotMethodCalled() {
        return mUpdateTransactionWarningForNotMethodCalled;
    }






    //-------------------------------------
    // class ReciprocalPropertyRelation
    class ReciprocalPropertyRelation implements Serializable {
        public final static String CLASS_VERSION =
                "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

        private GSAPropertyDescriptor mOwnedProperty;
        private GSAPropertyDescriptor mReciprocalProperty;
        private GSAItemDescriptor mReciprocalItemDescriptor;

        public ReciprocalPropertyRelation( GSAPropertyDescriptor pOwnedProperty  , GSAPropertyDescriptor pReciprocalProperty ) {
            mOwnedProperty = pOwnedProperty;
            mReciprocalProperty = pReciprocalProperty;
            mReciprocalItemDescriptor = (GSAItemDescriptor)pReciprocalProperty.getItemDescriptor();
        }
        public GSAPropertyDescriptor getOwnedProperty() {
            return mOwnedProperty;
        }
        public GSAPropertyDescriptor getReciprocalProperty() {
            return mReciprocalProperty;
        }
        public GSAItemDescriptor getReciprocalItemDescriptor() {
            return mReciprocalItemDescriptor;
        }
        public boolean equals(Object pObj) {
            // Comparing hash codes first rejects most non-matching relations cheaply. Relations
            // that pass are then compared by property equality.
            if  (pObj instanceof ReciprocalPropertyRelation && (pObj.hashCode() == this.hashCode())) {
                ReciprocalPropertyRelation other = (ReciprocalPropertyRelation)pObj;
                return mOwnedProperty.equals(other.mOwnedProperty)
                && mReciprocalProperty.equals(other.mReciprocalProperty);
            } else {
                return false;
            }
        }
        public int hashCode() {
            // The key is built from names only. For example, owned property "x" reciprocated by
            // "y" on descriptor "d" hashes the string "x:y:d".
            return (mOwnedProperty.getName() + ":"
                    + mReciprocalProperty.getName()+ ":" +
                    mReciprocalItemDescriptor.getItemDescriptorName()
                    ).hashCode();
        }

        String mString = null;
        public String toString() {
            // The text is built once and cached, so later name changes on the descriptors are not
            // reflected in it.
            if (mString == null) {
                StringBuilder buff = new StringBuilder();
                buff.append(" OwnedProperty=");buff.append(mOwnedProperty.getName());
                buff.append(" ReciprocalProperty=");buff.append(mReciprocalProperty.getName());
                buff.append(" ReciprocalItemDescriptor=");buff.append(mReciprocalItemDescriptor.getItemDescriptorName());
                mString = buff.toString();
            }
            return mString;
        }



    } // End of class ReciprocalPropertyRelation



    /**
     * Membership follows ReciprocalPropertyRelation.equals and hashCode, so adding the same owned
     * and reciprocal pair twice keeps a single entry.
     */
    private Set<ReciprocalPropertyRelation> mReciprocalPropertyRelations = new HashSet<ReciprocalPropertyRelation>();

    public void addReciprocalPropertyRelation( GSAPropertyDescriptor pOwnedProperty  , GSAPropertyDescriptor pReciprocalProperty ){
        mReciprocalPropertyRelations.add(new ReciprocalPropertyRelation(pOwnedProperty, pReciprocalProperty));
    }

    /**
     * Owned properties are matched by name, not by identity. When nothing matches, the result is
     * null rather than an empty array, so callers must check for null.
     */
    public GSAPropertyDescriptor[] getReciprocalProperties( GSAPropertyDescriptor pOwnedProperty ) {
        Iterator<ReciprocalPropertyRelation> iter = mReciprocalPropertyRelations.iterator();
        List<GSAPropertyDescriptor> reciprocalProperties = new ArrayList<GSAPropertyDescriptor>();
        while (iter.hasNext()) {
            ReciprocalPropertyRelation rpr = iter.next();
            RepositoryPropertyDescriptor p = rpr.getOwnedProperty();

            if (p.getName().equals(pOwnedProperty.getName())) {
                reciprocalProperties.add( rpr.getReciprocalProperty());
            }
        }
        if (reciprocalProperties.isEmpty())
            return null;
        else
            return reciprocalProperties.toArray(new GSAPropertyDescriptor[reciprocalProperties.size()]);
    }

    /**
     * The first relation matching both the owned property name and the descriptor name wins, in
     * HashSet iteration order. Returns null when none match.
     */
    public GSAPropertyDescriptor getReciprocalPropertyForItemDescriptor( GSAPropertyDescriptor pOwnedProperty, GSAItemDescriptor pReciprocalItemDescriptor ) {
        Iterator<ReciprocalPropertyRelation> iter = mReciprocalPropertyRelations.iterator();
        while (iter.hasNext()) {
            ReciprocalPropertyRelation rpr = iter.next();
            RepositoryPropertyDescriptor p = rpr.getOwnedProperty();

            if (p.getName().equals(pOwnedProperty.getName())
                    && rpr.getReciprocalItemDescriptor().getItemDescriptorName().equals(pReciprocalItemDescriptor.getItemDescriptorName())) {
                return rpr.getReciprocalProperty();
            }
        }
        return null;
    }


    /* --------------------------------------------*/
    /** Holds an item, its transaction state and a set of ids. */
    public static class ItemRefList {
        public final static String CLASS_VERSION =
                "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/GSAItemDescriptor.java#5 $$Change: 1182522 $";

        public GSAItem item;
        public ItemTransactionState state;
        public Object[] ids;

        public ItemRefList(GSAItem pItem, ItemTransactionState pState, Object[] pIds) {
            item = pItem;
            state = pState;
            ids = pIds;
        }
    }


    static {
        SUPPORTED_QUERIES.setElementAtQueryExpressionSupported(false);
        SUPPORTED_QUERIES.setIndexOfQueryExpressionSupported(false);
        SUPPORTED_QUERIES.setCountQueryExpressionSupported(false);
        SUPPORTED_QUERIES.setIncludesAllQuerySupported(false);
        SUPPORTED_QUERIES.setTextSearchQuerySupported(true);
        SUPPORTED_QUERIES.setIncludesItemQuerySupported(true);
        SUPPORTED_QUERIES.setReferencedByQuerySupported(true);
        SUPPORTED_QUERIES.setPatternMatchIgnoreCaseSupported(true);
        // One shared instance is created when the class loads and is kept in a static final field.
        REPOSITORY_PROP_DESC_DOES_NOT_EXIST = new RepositoryPropertyDescriptor("does.not.exist");
    }



    /**
     * enable foreign key constraints for all tables in this item type.
     * @throws RepositoryException
     */
    public void enableForeignKeyConstraints() throws RepositoryException {
        enableDisableForeignKeyConstraints(true);
    }

    /**
     * disable foreign key constraints for all tables in this item type.
     * @throws RepositoryException
     */
    public void disableForeignKeyConstraints() throws RepositoryException {
        enableDisableForeignKeyConstraints(false);
    }

    /**
     * All tables share one connection, which is closed in the finally block. A failure while
     * closing is rethrown as a RepositoryException and takes the place of any exception already
     * leaving the try block.
     */
    private void enableDisableForeignKeyConstraints(boolean pEnable) throws RepositoryException {

        // enable or disable foreign key constraints from all derived tables

        Collection handledTables = new ArrayList();
        Table[] tables = collectTablesInHierarchy();

        Connection c = null;
        try {
            c = getGSARepository().getDataSource().getConnection();
            for (int i = 0; i < tables.length; i++) {
                // Tables marked read-only, or whose properties are all read-only, are never
                // altered. handledTables keeps a table that shows up twice from being processed
                // twice.
                if ((handledTables.contains(tables[i])) || tables[i].isReadOnly()
                        || tables[i].isAllPropertiesReadOnly()) { // skip tables already handled and read-only tables
                    continue;
                } else {
                    enableDisableForeignKeyConstraints(tables[i], c, pEnable);
                    handledTables.add(tables[i]);
                }
            }
        } catch (SQLException pEx) {
            throw new RepositoryException(pEx);
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (SQLException e) {
                    throw new RepositoryException(e);
                }
            }
        }
    }
    
    /**
     * The SQL templates come from the repository with {0} standing for the table name and {1} for
     * a constraint name. Both are filled in by plain text replacement. When a name-select
     * statement is configured, one statement runs per returned name, so a table with no constraint
     * rows gets no statement at all.
     */
    private void enableDisableForeignKeyConstraints(Table pTable, Connection pConnection, boolean pEnable) throws SQLException {
        String selectConstraintNameSQL = getGSARepository().getForeignKeyConstraintNameSelectSQL();
        
        PreparedStatement ps = null;
        ResultSet rs = null;
        Collection constraintNames = null;
        if (selectConstraintNameSQL != null) {
            selectConstraintNameSQL = selectConstraintNameSQL.replace("{0}", pTable.getName());
            try {
                ps = pConnection.prepareStatement(selectConstraintNameSQL);
                rs = ps.executeQuery();
                // The set is created even when the query returns no rows, so the loop further down
                // always sees a set, possibly empty, whenever the select SQL is configured.
                if (constraintNames == null) constraintNames = new HashSet(0);
                while (rs.next()) {
                    String name = rs.getString(1);
                    constraintNames.add(name);
                 }

            } finally {
                if (rs != null) rs.close();
                if (ps != null) ps.close();
            }            
        }
        String constraintSQL = null;
        // If the enable or disable template for the requested direction is not configured, nothing
        // is executed for this table, even after constraint names were selected.
        if (pEnable) {
            constraintSQL = getGSARepository().getEnableForeignKeyConstraintTableSQL();
        } else {
            constraintSQL = getGSARepository().getDisableForeignKeyConstraintTableSQL();          
        }        
        String SQL = null;
        if (constraintSQL != null) {
            if (selectConstraintNameSQL != null) {
                /*
                 * Use the constraint names returned by the select-sql
                 * to enable/disable each constraint on this table.
                 */
                for (Iterator iter = constraintNames.iterator(); iter.hasNext();) {
                    String constName = (String) iter.next();
                    SQL = constraintSQL.replace("{0}", pTable.getName());
                    SQL = SQL.replace("{1}", constName);
                    ps = pConnection.prepareStatement(SQL);
                    if (isLoggingDebug()) logDebug((pEnable ? "Enabling" : "Disabling") + " foreign key constraint '" + constName + "' on table " + pTable.getName() + " using SQL: " + SQL);
                    ps.executeUpdate();
                    ps.close();
                }
            } else {
                /*
                 * No constraint-name select-sql is configured.
                 * Enable/disable all foreign keys on the table.
                 */
                SQL = constraintSQL.replace("{0}", pTable.getName());
                ps = pConnection.prepareStatement(SQL);
                if (isLoggingDebug()) logDebug((pEnable ? "Enabling" : "Disabling") + " all foreign key constraints on table '" + pTable.getName() + "' using SQL: " + SQL);
                ps.executeUpdate();
                ps.close(); 
            }
        }
    }    

    /**
     * Gathers the tables of this descriptor and of each descriptor from getSubTypeDescriptors,
     * with one entry per distinct toString value. When several tables share that key, the last one
     * added wins. The result follows HashMap order rather than declaration order. With no tables
     * it is a zero-length array.
     */
    public Table[] collectTablesInHierarchy() {

        GSAItemDescriptor[] subTypeDescriptors = getSubTypeDescriptors();

        Collection tableList = new ArrayList();
        Table[] thisTables = getTables();
        if (thisTables != null)
            tableList.addAll(Arrays.asList(thisTables));

        for (int i = 0; (subTypeDescriptors != null) && (i < subTypeDescriptors.length); i++) {
            GSAItemDescriptor descriptor = subTypeDescriptors[i];
            Table[] tbls = descriptor.getTables();
            if (tbls != null)
                tableList.addAll(Arrays.asList(tbls));
        }

        // create copy of the table list so that we don't have duplicates. We
        // do this by using a Map structure, using
        // the fully qualified table name as the key, and the table as the value;
        // since maps don't allow non-unique key values, this forces a list of
        // unique tables.
        Iterator iter = tableList.iterator();
        // The map is created only when there is at least one table. Otherwise tableList stays as
        // the empty list.
        Map fullNameToTableMap = null;
        while (iter.hasNext()) {
            Table tab = (Table) iter.next();
            if (fullNameToTableMap == null)
                fullNameToTableMap = new HashMap();
            fullNameToTableMap.put(tab.toString(), tab);
        }
        if (fullNameToTableMap != null)
            tableList = fullNameToTableMap.values();

        Table[] tables = (Table[]) tableList.toArray(new Table[0]);
        return tables;
    }


    /**
     * Reloads dynamic types and properties.
     * This method will halt dynamic property loading for this item descriptor
     * and its sub-type descriptors. It will then reload dynamic types if
     * requested, and reload the dynamic properties of this item descriptor
     * and its sub-type descriptors.
     *
     * @param pDynamicTypeChanges boolean indicating whether dynamic types should be reloaded.
     * @param pDynamicPropertyChanges boolean indicating whether dynamic properties should be reloaded.
     * @throws RepositoryException
     */
    public void reloadDynamicTypesAndProperties(boolean pDynamicTypeChanges, boolean pDynamicPropertyChanges) throws RepositoryException {
        if (isLoggingDebug())      logDebug("reloadDynamicTypesAndProperties() called on item descriptor [" + getItemDescriptorName() + "] with pDynamicTypeChanges=" + pDynamicTypeChanges + " and pDynamicPropertyChanges=" + pDynamicPropertyChanges);

        // This descriptor and every subtype are halted before anything is reloaded, so no dynamic
        // loading runs while types change. Types are then reloaded first, and properties after
        // them, for this descriptor and then for each subtype.
        if (pDynamicTypeChanges || pDynamicPropertyChanges) haltDynamicProperties();

        if (pDynamicTypeChanges || pDynamicPropertyChanges) {
            GSAItemDescriptor[] subTypes = getSubTypeDescriptors();
            for (GSAItemDescriptor subType : subTypes) subType.haltDynamicProperties();
        }

        if (pDynamicTypeChanges)  reloadDynamicTypes();

        if (pDynamicTypeChanges || pDynamicPropertyChanges) loadDynamicProperties();

        if (pDynamicTypeChanges || pDynamicPropertyChanges) {
            // Subtypes are fetched again after reloadDynamicTypes, because the type reload can
            // change which subtypes exist.
            GSAItemDescriptor[] subTypes = getSubTypeDescriptors();
            for (GSAItemDescriptor subType : subTypes) subType.loadDynamicProperties();
        }

        if (isLoggingDebug())      logDebug("reloadDynamicTypesAndProperties() finished on item descriptor " + getItemDescriptorName());
    }

    /**
     * Reloads dynamic types.
     * This method will halt any dynamic type loading process
     * for this item descriptor. It will then attempt to reload any
     * dynamically defined types.
     * Any sub-types that are non-dynamically defined will also get dynamically
     * loaded types reloaded.
     *
     * @throws RepositoryException
     */
    protected void reloadDynamicTypes() throws RepositoryException {
        if (isLoggingDebug())      logDebug("reloadDynamicTypes() called on item descriptor " + getItemDescriptorName());
        haltDynamicTypes();
        loadDynamicTypesInternal();

        // Only non-dynamic subtypes are visited here, and only those that are GSAItemDescriptors,
        // each of which repeats the halt-and-load on its own subtree.
        List<RepositoryItemDescriptor> staticSubTypes = getNonDynamicSubTypes();
        for (RepositoryItemDescriptor staticSubType : staticSubTypes )
            if (staticSubType instanceof GSAItemDescriptor)
                ((GSAItemDescriptor)staticSubType).reloadDynamicTypes();

        if (isLoggingDebug())      logDebug("reloadDynamicTypes() finished on item descriptor " + getItemDescriptorName());
    }


    /**
     * Compares the enumerated values of the dynamic property named by pItem
     * with the new enumeration_value_num map of pItem, deletes the data of the
     * values that were removed via deleteDynamicPropertyByData and returns them.
     * 
     * @param pItem
     * @return List of String objects that were removed from the enumerated values on a property,
     *         or null if the new map is empty or the property is not found.
     * @throws RepositoryException
     */
    protected List<String> handleRemoveDynamicPropertyEnumerationValue(MutableRepositoryItem pItem) throws RepositoryException {
        // Values missing from the new enumeration_value_num keys count as removed. For example,
        // original values {"red","green","blue"} and new keys {"red","blue"} give the result
        // ["green"]. Nothing is deleted when the new map is missing or empty.
        Object obj = pItem.getPropertyValue("enumeration_value_num");  
        Map<String,Integer> newEnumerationMap = null;
        if (obj instanceof Map && (! ((Map)obj).isEmpty())) {
            newEnumerationMap = new HashMap<String, Integer>((Map)obj);
        } else {
            return null; // No values have been set in the map so nothing to delete.
        }
        String propertyName = (String)pItem.getPropertyValue("property_name");  

        // A property of this name that exists but is not a DerivedPropertyDescriptor fails this
        // cast instead of returning null.
        DerivedPropertyDescriptor derivedProp = (DerivedPropertyDescriptor)getPropertyDescriptor(propertyName);
        if (derivedProp == null) {
            return null;
        }
        DerivationMethod method = derivedProp.getDerivation().getDerivationMethod();
        if (! (method instanceof MapBackedAlias) ) {
            // The property must be derived by a map-backed alias
            throw new RepositoryException (format("ERR_DYN_PROP_WRONG_DERIVATION", new String[] {getItemDescriptorName(), propertyName }));
        }
        
        MapBackedAlias alias = (MapBackedAlias)method;
        String[] originalEnumerationValues = alias.getEnumeratedValues();
        
        if (originalEnumerationValues == null || originalEnumerationValues.length == 0) {
            // Derivation enumeration values should not be null or empty.
            throw new RepositoryException (format("ERR_DYN_PROP_NOT_ENUM", new String[] {getItemDescriptorName(), propertyName }));
        }
        
        List<String> removedValues = new ArrayList<String>();
        for (String existingValue : originalEnumerationValues) {
            if  (! newEnumerationMap.containsKey(existingValue)) {
                // This means that the existing value was removed in the new value
                removedValues.add(existingValue);
            }
        }

        // Now check if the attribute_value.default == removedValue, if so, throw exception
        obj = pItem.getPropertyValue("attribute_value");
        if (obj instanceof Map) {
            Map<String,String> metadata = (Map)obj;
            String defaultValue = metadata.get("default");
            // When the metadata default is among the removed values, the method throws before
            // deleteDynamicPropertyByData runs, so no data is deleted on this path.
            if (defaultValue != null && removedValues.contains(defaultValue)) {
                // Default is no longer among the enumerated values; put it back and report the error.
                Map<String,Integer> originalMap = alias.getEnumeratedValuesLookupMap();
                Integer value = originalMap.get(defaultValue);
                newEnumerationMap.put(defaultValue, value);
                pItem.setPropertyValue("enumeration_value_num", newEnumerationMap);
                throw new RepositoryException (format("ERR_DYN_PROP_DEFAULT_VALUE_NOT_IN_ENUM_VALUES", new String[] {getItemDescriptorName(), propertyName }));
            }
        }
        
            
        // This runs even when no value was removed, in which case the list passed in is empty.
        deleteDynamicPropertyByData(derivedProp, removedValues);
        return removedValues;
        
    }


    /**
     * Adds the dynamic properties defined on the parent item descriptor
     * that this item descriptor does not have yet, to this item descriptor
     * and to its sub-type descriptors.
     * 
     * @throws RepositoryException
     */
    protected void inheritDynamicPropertiesFromParent() throws RepositoryException {

        // A descriptor without a parent has nothing to inherit.
        if (getParentDescriptor() == null) return;

        if (! getParentDescriptor().getDynamicProperties().isEmpty()) {

            List<RepositoryPropertyDescriptor> inheritableDynamicProps = getParentDescriptor().getDynamicProperties();
            for (RepositoryPropertyDescriptor dynamicPropertyToInherit : inheritableDynamicProps) {
                // Iterate over the parent dynamic props.
                // Skip those that this (sub) descriptor already has.
                if (getPropertyDescriptor(dynamicPropertyToInherit.getName()) == null) {
                    // Really add this dynamic property in this subtype.
                    addDynamicPropertyViaParent(dynamicPropertyToInherit);
                    // Each newly inherited property is also pushed to the subtypes, so the whole
                    // subtree below gets it, not only this descriptor.
                    addDynamicPropertyToSubTypes(dynamicPropertyToInherit);

                }
            }
        }
    }

    /**
     * Returns the boolean value of can-dynamically-subtype which could be defined on a
     * repository-item-descriptor element.
     * 
     * @return boolean 
     *              false only if the value is explicitly set to "false"; true otherwise.
     */
    private boolean canDynamicallySubtype() {
        // A missing or non-String value leaves subtyping allowed. Only the string "false", in any
        // letter case, forbids it.
        Object canDynamicallySubtype = getValue("can-dynamically-subtype");
        if (canDynamicallySubtype instanceof String) {
            if (((String)canDynamicallySubtype).equalsIgnoreCase("false")) {
                // Explicitly forbidden
                return false;
            }
        }
        return true;
    }
} // end of GSAItemDescriptor
