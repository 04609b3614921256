package atg.adapter.gsa;

import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.xml.BeanParameter;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MembershipContext;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.repository.query.QueryCacheable;
import atg.repository.query.SupportedQueries;
import atg.repository.rql.RqlQuery;
import atg.repository.rql.RqlStatement;
import atg.service.util.CurrentDate;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Item descriptor for a GSA repository. A subtype copies its parent's tables and properties
 * through setParentDescriptor and shares the base descriptor's item cache and null-item map.
 */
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
  private static final RepositoryPropertyDescriptor REPOSITORY_PROP_DESC_DOES_NOT_EXIST
    = null;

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
                          addContextMembershipFilters((Clause) pQueryClause,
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
          RepositoryPropertyDescriptor propDesc = (RepositoryPropertyDescriptor) ((getPropertyDescriptor(pe.getString())));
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
  int mCascadeDeleteOrder = 1;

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
            RepositoryPropertyDescriptor dynProp = (RepositoryPropertyDescriptor) getPropertyDescriptor((String) entry.getKey());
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
            RepositoryPropertyDescriptor dynProp = (RepositoryPropertyDescriptor) getPropertyDescriptor(parentDynProps.get(i).getName());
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
          setContentNameProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentPathProperty()) != null )
          setContentPathProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getFolderIdProperty()) != null )
          setFolderIdProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getLastModifiedProperty()) != null )
          setLastModifiedProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentProperty()) != null )
          setContentProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentLengthProperty()) != null )
          setContentLengthProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getContentChecksumProperty()) != null )
          setContentChecksumProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
        if( (t=pParentDescriptor.getVersionProperty()) != null )
          setVersionProperty((RepositoryPropertyDescriptor) getPropertyDescriptor(t.getName()));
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
}
