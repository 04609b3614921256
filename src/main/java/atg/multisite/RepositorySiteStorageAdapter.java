/*
 * Resolves site ids to Site objects backed by site configuration items in a repository, in one of
 * two modes fixed at startup. With snapshots off, each item is wrapped in a SiteRepositoryImpl
 * held in an LRU map guarded by a read-write lock. With snapshots on, items are copied into
 * SnapshotItem maps kept per cache id, and each session is pinned to one cache id through the
 * SiteSessionManager it reaches from the current request. doStartService fills in defaults and
 * then builds the snapshot cache for the initial id. A deployment event switches the current id,
 * drops caches no session still uses, and rebuilds; mCacheLock guards all snapshot state.
 */
package atg.multisite;

import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.LRUMap;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.transaction.TransactionManager;

/**
 * The RepositorySiteStorageAdapter implements the SiteStorageAdapter interface
 */

public class RepositorySiteStorageAdapter
  extends GenericService
  implements SiteStorageAdapter, MultisiteSnapshotDeploymentHandler, 
             PropertiesChangedListener
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/RepositorySiteStorageAdapter.java#4 $$Change: 1179550 $";


  /**
   * Cache id used for snapshots until the first deployment event replaces mCurrentSiteCacheId.
   */
  private final static String INITIAL_SITE_CACHE_ID = "initial";
  private static final String DEFAULT_SITE_REPOSITORY_NAME = "SiteRepository";
  private static final String DEFAULT_SITE_ITEM_TYPE = "siteConfiguration";
  private final static String DEFAULT_SITE_CONFIGURATION_DISPLAY_NAME_PROPERTY = 
    "name";

  // Map of caches, cache id to cache.
  private Map<String, SnapshotCache> mSnapshotCache;
  /**
   * Copied from enableSiteSnapshots once in doStartService, so changing the property afterwards
   * does not switch modes on a running service.
   */
  private boolean mSiteSnapshotsEnabledLive = false;
  /**
   * Read and written under mCacheLock; new sessions bind to this id in getSessionSiteCacheId.
   */
  private String mCurrentSiteCacheId;
  /**
   * Repository-name part of the SnapshotItemId keys that getSiteSnapshot looks up.
   */
  private String mSiteRepositoryName;
  private String mSiteItemType;
  /**
   * Ids of caches whose session count reached zero while they were current;
   * handleMultisiteChangeEvent removes them if the count is still zero.
   */
  private Set<String> mCachesToRemove;
  /**
   * Created in doStartService, so no snapshot method may run before startup; the snapshot map,
   * current id and removal set are only touched while holding it.
   */
  private Object mCacheLock;

  //---------------------------------------------------------------------------
  private int mSiteWrapperCacheSize = 100;

  /**
   * gets the number of site items to store in the cache.  Default Size is 100
   *
   * @return cache size
   **/
  public int getSiteWrapperCacheSize(){
    return mSiteWrapperCacheSize;
  }

  /**
   * sets the number of site items to store in the cache.  Default Size is 100
   *
   * @param pSiteWrapperCacheSize a <code>int</code> value
   */
  public void setSiteWrapperCacheSize(int pSiteWrapperCacheSize){
    // The size is read only when the LRU map is created, so a new value takes effect after the
    // next invalidateSiteWrapperCache.
    mSiteWrapperCacheSize = pSiteWrapperCacheSize;
  }


  /**
   * returns how full the site item cache is
   *
   * @return the fill percentage of the cache
   **/
  public float getSiteWrapperCachePercentageFull()
  {
    // Fetched before taking the read lock because getSiteWrapperCache may need the write lock to
    // create the map, and a read lock cannot be upgraded.
    LRUMap<String, SiteRepositoryImpl> cache = getSiteWrapperCache();
    mSiteWrapperCacheLock.readLock().lock();
    try {
      return cache.getPercentageFull();
    }
    finally {
      mSiteWrapperCacheLock.readLock().unlock();
    }
  }
  //---------------------------------------------------------------------------


  /**
   * interal cache of SiteRepositoryImpl.  Use getSiteWrapperCache to access
   */
  protected ReentrantReadWriteLock mSiteWrapperCacheLock = new ReentrantReadWriteLock();
  /**
   * Created lazily by getSiteWrapperCache and set back to null by invalidation, which discards
   * every wrapper at once.
   */
  private LRUMap<String, SiteRepositoryImpl> mSiteWrapperCache;

  public LRUMap<String, SiteRepositoryImpl> getSiteWrapperCache(){
    // Fast path reads the field without locking; only a null value takes the write lock, and the
    // recheck inside stops two racing threads from each creating a map.
    LRUMap<String, SiteRepositoryImpl> cache = mSiteWrapperCache;
    if (cache == null) {
      mSiteWrapperCacheLock.writeLock().lock();
      try {
        if (mSiteWrapperCache == null) {
          mSiteWrapperCache = new LRUMap<String, SiteRepositoryImpl>(
                             getSiteWrapperCacheSize());
        }
        cache = mSiteWrapperCache;
      }
      finally {
        mSiteWrapperCacheLock.writeLock().unlock();
      }
    }
    return cache;
  }

  /**
   * Drops the map reference rather than clearing it, so a caller that fetched the old map
   * beforehand keeps using it until it calls getSiteWrapperCache again.
   */
  public void invalidateSiteWrapperCache(){
    mSiteWrapperCacheLock.writeLock().lock();
    try {
      mSiteWrapperCache = null;
    }
    finally {
      mSiteWrapperCacheLock.writeLock().unlock();
    }
  }  
  //---------------------------------------------------------------------------

 /**
  * transaction manager to use.
  **/
  private TransactionManager mTransactionManager;
    
  /**
   * @param pTransactionManager the transaction manager to use
   */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }
  
  /** 
   * @return transaction manager
   */  
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }   
  //---------------------------------------------------------------------------


  private long mRepositoryRefetchMillis = 300000;

  /**
   * Sets the repository refetch interval (in milliseconds).
   * @param pRepositoryRefetchMillis
   */
  public void setRepositoryRefetchMillis(long pRepositoryRefetchMillis){
    mRepositoryRefetchMillis = pRepositoryRefetchMillis;
  }

  /**
   * @return the repository refetch interval (in milliseconds).
   */
  public long getRepositoryRefetchMillis(){
    return mRepositoryRefetchMillis;
  }

  //---------------------------------------------------------------------------


  /**
   * Repository which holds the site configuration items.
   **/
  private Repository mSiteRepository;

  /**
   * Sets the Repository component.
   *
   * @beaninfo description: Repository component which holds site info
   * @param pSiteRepository Repository
   */
  public void setSiteRepository(Repository pSiteRepository)
  {
    mSiteRepository = pSiteRepository;
  }

  public Repository getSiteRepository()
  {
    return mSiteRepository;
  }


  //---------------------------------------------------------------------------


  /**
    * Site manager used to look up sites.
    **/
  private SiteManager mSiteManager;

  /**
   * Sets the SiteManager component.
   *
   * @beaninfo description: SiteManager component which holds site info
   * @param pSiteManager SiteManager
   */
  public void setSiteManager(SiteManager pSiteManager)
  {
    mSiteManager = pSiteManager;
  }

  public SiteManager getSiteManager()
  {
    return mSiteManager;
  }


  //---------------------------------------------------------------------------

  private String mSiteConfigurationItemType;

  /** 
   * Sets the item type name for a site configuration. 
   *
   * @beaninfo description: The item-descriptor used to identify the 
   *   site configuration item.
   * default: siteConfiguration
   **/
  public void setSiteConfigurationItemType(String pSiteConfigurationItemType) {
    mSiteConfigurationItemType = pSiteConfigurationItemType;
  }

  /** 
   * Gets the item type name for a site configuration. 
   *
   **/
  public String getSiteConfigurationItemType() {
    return mSiteConfigurationItemType;
  }

  //---------------------------------------------------------------------------

  private String mSiteConfigurationDisplayNameProperty;

  /** 
   * Sets the name of the configuration item property used to
   * retrieve the site display names.
   *
   * @beaninfo description: The name of the item property to use as 
   *   the site display name.
   * default: name
   **/
  public void setSiteConfigurationDisplayNameProperty(String pSiteConfigurationDisplayNameProperty) {
    mSiteConfigurationDisplayNameProperty = pSiteConfigurationDisplayNameProperty;
  }

  /** 
   * Gets the name of the configuration item property used to
   * retrieve the site display names.
   **/
  public String getSiteConfigurationDisplayNameProperty() {
    return mSiteConfigurationDisplayNameProperty;
  }


  //---------------------------------------------------------------------------

  private boolean mEnableSiteSnapshots;

  /** 
   * Enables Site Snapshots
   *
   * @beaninfo description: If enabled, site data is cached for faster 
   * site lookups and availability.
   * default: false
   **/
  public void setEnableSiteSnapshots(boolean pEnableSiteSnapshots) {
    mEnableSiteSnapshots = pEnableSiteSnapshots;
  }

  /** 
   * Returns true if site snapshots are enabled.  This method returns the 
   * value of the enableSiteSnapshots property.
   **/
  public boolean isEnableSiteSnapshots() {
    return mEnableSiteSnapshots;
  }

  //---------------------------------------------------------------------------

  private String mSiteSessionManagerPath;

  /** 
   * Sets the component path of the SiteSessionManager.
   *
   * @beaninfo description: component path of SiteSessionManager
   **/
  public void setSiteSessionManagerPath(String pSiteSessionManagerPath) {
    mSiteSessionManagerPath = pSiteSessionManagerPath;
  }

  /** 
   * gets the component path of the SiteSessionManager.
   **/
  public String getSiteSessionManagerPath() {
    return mSiteSessionManagerPath;
  }

  //---------------------------------------------------------------------------
  // Public methods
  //---------------------------------------------------------------------------

  /**
   * Start the Service
   *
   **/
  public void doStartService()
    throws ServiceException
  {
    super.doStartService();
    try {
      // Change listening is only registered when the descriptor is an ItemDescriptorImpl; a lookup
      // failure is logged and startup continues without it.
      RepositoryItemDescriptor itemDesc = getSiteRepository().getItemDescriptor(getSiteConfigurationItemType());
      if(itemDesc instanceof ItemDescriptorImpl){
        ((ItemDescriptorImpl)itemDesc).addPropertiesChangedListener(this);
      }
      
    }
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }

    // Must exist before populateSiteSnapshotCache and before any getSiteSnapshot call, which
    // returns null while this is unset.
    mSnapshotCache = new HashMap();
    // Fixes the mode for the life of the service.
    mSiteSnapshotsEnabledLive = isEnableSiteSnapshots();
    mCurrentSiteCacheId = INITIAL_SITE_CACHE_ID;
    if ( getSiteRepository() != null) {
      // Falls back to the default name when there is no repository or it reports no name.
      mSiteRepositoryName = getSiteRepository().getRepositoryName();
    }
    if (mSiteRepositoryName == null) {
      mSiteRepositoryName = DEFAULT_SITE_REPOSITORY_NAME;
    }
    if (getSiteConfigurationItemType() != null) {
      mSiteItemType = getSiteConfigurationItemType();
    }
    else {
      mSiteItemType = DEFAULT_SITE_ITEM_TYPE;
    }
    // Writes the default back into the property, so every wrapper and snapshot created later uses
    // "name" as its display-name property.
    if (getSiteConfigurationDisplayNameProperty() == null) {
      setSiteConfigurationDisplayNameProperty(
        DEFAULT_SITE_CONFIGURATION_DISPLAY_NAME_PROPERTY);
    }
    // These two are created here, so the removal set and the lock are replaced on each start.
    mCachesToRemove = new HashSet<String>();
    mCacheLock = new Object();

    // Runs last because it depends on the lock, cache map, current id and item type set above; it
    // does nothing when snapshots are off.
    populateSiteSnapshotCache();


  }

  //---------------------------------------------------------------------------
  // Public interface.
  //---------------------------------------------------------------------------

  /**
   * gets an individual site based on the site id
   * @param pSiteId - the <code>SiteId</code>
   * @returns a site
   * @exception SiteContextException - when repository is not available
   */
  public Site getSite(String pSiteId) 
    throws SiteContextException
  {
    // Normal callers go through the proxy-wrapping path below.
    return getSite(pSiteId, false);
  }

  public Site getSiteViaProxy(String pSiteId) 
    throws SiteContextException
  {
    return getSite(pSiteId, true);
  }

  /**
   * In snapshot mode, outside a request with a reachable SiteSessionManager, a found site is
   * returned as a SiteProxy holding the id and this adapter instead of the snapshot. Passing true
   * skips that wrapping. A repository failure is logged and leaves null, so no proxy is made for a
   * missing site.
   */
  public Site getSite(String pSiteId, boolean pFromProxy) 
    throws SiteContextException
  {
    Site site = null;
    if (isSiteSnapshotsEnabledLive()) {
      try {
        site = getSiteSnapshot(pSiteId);
      }
      catch (RepositoryException e) {
        logError(e);
      }
      if (!haveSessionAccess() && !pFromProxy && (site != null)) {
        site = new SiteProxy(pSiteId, this);
      }
    }
    else {
      site = getSiteRepositoryImpl(pSiteId);
    }
    return site;
  }


  /**
   * Passes no cache id, so the cache is picked from the session or the current id.
   */
  protected Site getSiteSnapshot(String pSiteId) 
    throws RepositoryException
  {
    return getSiteSnapshot(pSiteId, null);
  }


  /**
   * The cache id comes from the argument, else from the session, else the repository wrapper is
   * used. A hit needs the key built from mSiteRepositoryName, mSiteItemType and the site id. On a
   * miss, the item is loaded and processRepositoryItem stores it and every item it references into
   * this same cache, so the next lookup for that id is a hit.
   */
  protected Site getSiteSnapshot(String pSiteId, String pCacheId) 
    throws RepositoryException
  {
    Site site = null;
    // Before doStartService the map is absent and every lookup yields null.
    if (mSnapshotCache == null) {
      return null;
    }
    synchronized(mCacheLock) {
      String cacheId = pCacheId;
      if (cacheId == null) {
        cacheId = getSessionSiteCacheId();
      }
      if (cacheId == null) {
        return getSiteRepositoryImpl(pSiteId);
      }
      Map <SnapshotItemId, SnapshotItem> siteCache = getSnapshotCache(cacheId);
      if (siteCache == null) {
        return getSiteRepositoryImpl(pSiteId);
      }
      SnapshotItem snapshot = siteCache.get(new 
        SnapshotItemId(mSiteRepositoryName, mSiteItemType, pSiteId));
      if (snapshot != null) {
        site = new SiteSnapshot(snapshot, 
                 getSiteConfigurationDisplayNameProperty());
      }
      if (site == null) {
        RepositoryItem siteItem = getSiteConfiguration(pSiteId);
        if (siteItem != null) {
          snapshot = processRepositoryItem(siteItem, cacheId);
          site = new SiteSnapshot(snapshot, 
                   getSiteConfigurationDisplayNameProperty());
        }
      } 
    }
    return site;
  }



  /**
   * gets an individual site based on the site id
   * @param pSiteId - the <code>SiteId</code>
   * @returns a site
   */
  protected Site getSiteRepositoryImpl(String pSiteId) 
  {
    // A null id returns null without touching the repository.
    if (pSiteId == null) return null;
    RepositoryItem site = getSiteConfiguration(pSiteId);
    return getSiteConfigurationWrapper(site);
  }


  /**
   * gets the sites for the given site ids
   * @param pSiteIds - Set of String site ids
   * @returns a set of sites
   */
  protected Set<Site> getSiteRepositoryImpls(Set<String> pSiteIds) 
  {
    // Null or empty input gives an immutable empty set; ids with no configuration item are skipped
    // silently.
    if ((pSiteIds == null) || (pSiteIds.isEmpty())) return Collections.emptySet();
    Set<RepositoryItem> siteItems = new HashSet<RepositoryItem>(pSiteIds.size());
    for(String siteId : pSiteIds){
      RepositoryItem site = getSiteConfiguration(siteId);
      if(site != null){
        siteItems.add(site);
      }
    }
    // Only items that were found reach the wrappers step, so the result can be smaller than the id
    // set.
    return getSiteConfigurationWrappers(siteItems);
  }


  /**
   * Wrappers are keyed by repository id. A lookup under the read lock is followed on a miss by a
   * recheck and create under the write lock, so each item id maps to at most one wrapper in a
   * given LRU map.
   */
  public SiteRepositoryImpl getSiteConfigurationWrapper(RepositoryItem pSite)
  {
    if(pSite == null) return null;
    
    SiteRepositoryImpl siteWrapper = null;
    LRUMap<String, SiteRepositoryImpl> cache = getSiteWrapperCache();
    mSiteWrapperCacheLock.readLock().lock();
    try {
      siteWrapper = cache.get(pSite.getRepositoryId());
    }
    finally {
      mSiteWrapperCacheLock.readLock().unlock();
    }

    if(siteWrapper == null){
      mSiteWrapperCacheLock.writeLock().lock();
      try {
        siteWrapper = cache.get(pSite.getRepositoryId());
        if(siteWrapper == null){ //possible race condition when acquiring
                                 //write lock that another thread acquired
                                 //write lock and entered again.  
                                 //First threaded would release write lock 
                                 //and second thread would acquire, create
                                 //wrapper and release lock.
          siteWrapper = new SiteRepositoryImpl(pSite, this, 
                getSiteConfigurationDisplayNameProperty());
          cache.put(pSite.getRepositoryId(), siteWrapper);
        }
      }
      finally {
        mSiteWrapperCacheLock.writeLock().unlock();
      }
    }
    return siteWrapper;
  }

  /**
   * Batches lookups: one read-lock pass sorts hits from misses, then one write-lock pass creates
   * the missing wrappers, rechecking each because another thread may have added it in between.
   */
  public Set<Site> getSiteConfigurationWrappers(Set<RepositoryItem> pSites)
  {
    Set<Site> siteWrappers = new HashSet<Site>(pSites.size());
    //first assume all sites are in cache
    Set<RepositoryItem> sitesToAdd = null;
    SiteRepositoryImpl siteWrapper = null;
    LRUMap<String, SiteRepositoryImpl> cache = getSiteWrapperCache();
    mSiteWrapperCacheLock.readLock().lock();
    try {
      for(RepositoryItem site : pSites){
        String siteId = site.getRepositoryId();
        siteWrapper = cache.get(siteId);
        if(siteWrapper == null){
          if(sitesToAdd == null){
            sitesToAdd = new HashSet<RepositoryItem>();
          }
          sitesToAdd.add(site);
        }
        else {
          siteWrappers.add(siteWrapper);
        }
      }
    }
    finally {
      mSiteWrapperCacheLock.readLock().unlock();
    }

    //now add sites
    if(sitesToAdd != null){
      mSiteWrapperCacheLock.writeLock().lock();
      try {
        for(RepositoryItem site : sitesToAdd){
          siteWrapper = cache.get(site.getRepositoryId());
          if(siteWrapper == null){ //possible race condition when acquiring
                                   //write lock that another thread acquired
                                   //write lock and entered again.  
                                   //First threaded would release write lock 
                                   //and second thread would acquire, create
                                   //wrapper and release lock.
            siteWrapper = new SiteRepositoryImpl(site, this,
                getSiteConfigurationDisplayNameProperty());
            cache.put(site.getRepositoryId(), siteWrapper);
          }
          siteWrappers.add(siteWrapper);
        }
      }
      finally {
        mSiteWrapperCacheLock.writeLock().unlock();
      }      
    }
  
    return siteWrappers;
  }



  /**
   * retrieves the site configuration item for the site from the
   * site repository.
   *
   * @param pSiteId
   * @return the site configuration item, or null if none is found
   */
  public RepositoryItem getSiteConfiguration(String pSiteId)
  {
    // Null id or an unset item-type property returns null; repository errors are logged and also
    // return null.
    if (pSiteId == null) return null;

    RepositoryItem siteConfig = null;

    String oSiteId = pSiteId;

    if (this.getSiteConfigurationItemType() == null) return null;
    try {
      // The item type used is the configured property value, not the defaulted mSiteItemType.
      siteConfig = mSiteRepository.getItem(oSiteId, getSiteConfigurationItemType());
    } catch (RepositoryException e) {
      logError(e);
    }

    return siteConfig;
  }



  /**
   * gets a set of sites
   * @param pSiteIds
   * @returns a Site set containing any found sites
   * @exception SiteContextException when repository is not available
   */
  public Set<Site> getSites(final Set<String> pSiteIds) throws SiteContextException 
  {
    // In snapshot mode each id goes through getSite, so results may be snapshots or SiteProxy
    // objects and unknown ids are dropped; otherwise the wrappers are built in one batch.
    Set<Site> sites;
    if (isSiteSnapshotsEnabledLive()) {
      sites = new HashSet<Site>(pSiteIds.size());
      for(String siteId : pSiteIds){
        Site site = getSite(siteId);
        if(site != null){
          sites.add(site);
        }
      }
    }
    else {
      sites = getSiteRepositoryImpls(pSiteIds);
    }
    return sites;
  }


  /**
   * gets all sites of a given type
   * @param pType
   * @returns a Site array containing any found sites
   * @exception SiteContextException when repository is not available
   */
  public Site[] getSitesByType(final String pType) throws SiteContextException 
  {
    // No SiteManager gives null rather than an empty array; repository errors are rethrown as
    // SiteContextException. Results are always repository wrappers, even in snapshot mode.
    if (getSiteManager() == null) return null;
    RepositoryItem[] repoSites = null;
    try{
      repoSites = getSiteManager().getSitesByType(pType);
    }
    catch(RepositoryException e){
      throw new SiteContextException(e);
    }
    if (repoSites == null) return null;
    Site[] sites = new Site[repoSites.length];
    for (int i=0; i<sites.length; i++) {
      // A null entry from the SiteManager stays null here, because getSiteConfigurationWrapper
      // returns null for it.
      sites[i] = getSiteConfigurationWrapper(repoSites[i]);
    }
    return sites;
    
  }



  /**
   * gets all sites
   * @returns a Site array containing any found sites
   * @exception SiteContextException when repository is not available
   */
  public Site[] getAllSites() throws SiteContextException 
  {
    // Same shape as getSitesByType: null when there is no SiteManager, errors wrapped, and
    // wrappers rather than snapshots.
    if (getSiteManager() == null) return null;
    RepositoryItem[] repoSites = null;
    try{
      repoSites = getSiteManager().getAllSites();
    }
    catch(RepositoryException e){
      throw new SiteContextException(e);
    }
    if (repoSites == null) return null;
    Site[] sites = new Site[repoSites.length];
    for (int i=0; i<sites.length; i++) {
      sites[i] = getSiteConfigurationWrapper(repoSites[i]);
    }
    return sites;
    
  }


  /**
   * Returns the map for the given or session cache id, creating an empty holder for an unseen id.
   * The reference count is not incremented for such a holder. mSnapshotCache is a plain HashMap,
   * and the callers in this class reach this while holding mCacheLock.
   */
  protected Map<SnapshotItemId, SnapshotItem> getSnapshotCache(String pCacheId)
  {
    Map<SnapshotItemId, SnapshotItem> cache = null;
    String cacheId = pCacheId;
    if (cacheId == null) {
      cacheId = getSessionSiteCacheId();
    }
    if (cacheId == null)  return null;
    SnapshotCache cacheHolder = mSnapshotCache.get(cacheId);
    if (cacheHolder == null) {
      cacheHolder = new SnapshotCache();
      mSnapshotCache.put(cacheId, cacheHolder);
    }
    if (cacheHolder != null) {
      cache = cacheHolder.getCache();
    }
    return cache;
  }

  /**
   * Access means a request is bound to the current thread and the configured path resolves to a
   * SiteSessionManager component on it.
   */
  protected boolean haveSessionAccess() 
  {
    boolean oAccess = false;

    DynamoHttpServletRequest request  = ServletUtil.getCurrentRequest();
    if (request != null) {
      SiteSessionManager sessionManager = (SiteSessionManager)request.resolveName(getSiteSessionManagerPath());
      if (sessionManager != null) {
        oAccess = true;
      }
    }
    return oAccess;
  }

  /**
   * Outside such a request the current id is returned. Inside one, the first call pins the session
   * to the current id. Example: a session first seen while the id is "initial" stores "initial";
   * after a deployment sets the id to "d2", that session keeps reading the "initial" cache while
   * new sessions get "d2".
   */
  protected String getSessionSiteCacheId()
  {
    String cacheId = null;
    boolean noCache = true;
    SiteSessionManager sessionManager = null;

    if (haveSessionAccess()) {
      noCache = false;
      DynamoHttpServletRequest request  = ServletUtil.getCurrentRequest();
      // The request is known to exist here because haveSessionAccess just checked it.
      sessionManager = (SiteSessionManager)request.resolveName(getSiteSessionManagerPath());
    }

    if (noCache) {
      cacheId = getCurrentSiteCacheId();
    }
    else {      
      cacheId = sessionManager.getSiteSnapshotCacheId();
      if (cacheId == null) {
        cacheId = getCurrentSiteCacheId();
        sessionManager.setSiteSnapshotCacheId(cacheId);
      }
    }

    return cacheId;
  }


  /**
   * Does nothing with snapshots off; otherwise counts one more session on the cache, creating an
   * empty holder if the id has none yet.
   */
  public void registerSessionWithSnapshotCache(String pCacheId) 
  {
    if (!isSiteSnapshotsEnabledLive()) return;
    synchronized (mCacheLock) {
      SnapshotCache cache = null;
      cache = mSnapshotCache.get(pCacheId);
      if (cache == null) {
        cache = new SnapshotCache();
        mSnapshotCache.put(pCacheId, cache);
      }
      if(cache != null){
        cache.incrementReferenceCount();
      }
    }
  }

  /**
   * When the count reaches zero, a non-current cache is removed at once, while the current one is
   * only queued, since new sessions still bind to it. Example: current id "d2", cache "d1" with
   * count 1; deregistering "d1" brings it to 0 and removes it.
   */
  public void deregisterSessionFromSnapshotCache(String pCacheId)  
  {
    if (!isSiteSnapshotsEnabledLive()) return;
    if (pCacheId == null) return;
    synchronized(mCacheLock) {
      SnapshotCache cache = mSnapshotCache.get(pCacheId);
      if(cache != null){
        cache.decrementReferenceCount();
        if(cache.getReferenceCount() == 0){
          if(pCacheId.equals(getCurrentSiteCacheId())){
            if(!mCachesToRemove.contains(pCacheId)){
              mCachesToRemove.add(pCacheId);
            }
          }
          else {
            mSnapshotCache.remove(pCacheId);
          }
        }
      } 
    }
  }

  /**
   * Synchronized so the read sees the id last written under mCacheLock in
   * handleMultisiteChangeEvent.
   */
  protected String getCurrentSiteCacheId()
  {
    synchronized (mCacheLock) {
      return mCurrentSiteCacheId;
    }
  }
  protected boolean isSiteSnapshotsEnabledLive() 
  {
    return mSiteSnapshotsEnabledLive;
  }

  /**
   * The wrapper cache is always discarded. With snapshots on, the deployment id becomes the
   * current id, queued caches still at zero are removed, and the queue is cleared. Snapshots for
   * the new id are then built. A queued cache that regained sessions survives; since it is no
   * longer current, its next drop to zero removes it directly.
   */
  public void handleMultisiteChangeEvent(String pDeploymentId) 
  {
    if (isLoggingDebug()) {
      logDebug("There has been an update to the SiteRepository");
    }
    invalidateSiteWrapperCache();
    if (isSiteSnapshotsEnabledLive()) {
      synchronized(mCacheLock) {
        mCurrentSiteCacheId = pDeploymentId;
        
        Iterator<String> iCaches = mCachesToRemove.iterator();
      
        while (iCaches.hasNext()) {
          String cacheId = iCaches.next();
          SnapshotCache cache = mSnapshotCache.get(cacheId);
          if (cache.getReferenceCount() == 0) {
            mSnapshotCache.remove(cacheId);
          }
        }
        mCachesToRemove.clear();

        // Reenters mCacheLock, which Java monitors allow on the same thread, and builds the cache
        // under the id just set.
        populateSiteSnapshotCache();
      }
    }
  }

  /**
   * Only the wrapper cache reacts to property changes; existing snapshots are left as they are.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent) {
    if (isLoggingDebug()) {
      logDebug("There has been an update to the SiteRepository");
    }
    invalidateSiteWrapperCache();
  }

  /**
   * Loads all sites inside a transaction through SiteContextTransactionAction, with repository
   * errors turned into SiteContextException. Then, for each one, it calls getSiteSnapshot with the
   * current id, which builds any snapshot the cache lacks. Failures are logged, not thrown, so
   * startup and deployment handling continue.
   */
  protected void populateSiteSnapshotCache() 
  {
    if (!isSiteSnapshotsEnabledLive()) return;
    final String cacheId = getCurrentSiteCacheId();
    final SiteManager siteManager = getSiteManager();
    if (siteManager == null) return;

    synchronized(mCacheLock) {
      try {

        RepositoryItem[] oSites = (RepositoryItem[])new SiteContextTransactionAction() {
          protected Object doInTransaction() throws SiteContextException {
            RepositoryItem[] sites = null;
            try {
              sites = siteManager.getAllSites();
            } catch (RepositoryException e) {
              throw new SiteContextException(e);
            }
            return sites;
          }
        }.doWithTransaction(getTransactionManager());

        String id = null;
        if(oSites != null){
          for (RepositoryItem site : oSites)
          {
            if (site != null) {
              // The id is read from the "id" property, not from getRepositoryId.
              id = (String)site.getPropertyValue("id");
              getSiteSnapshot(id, cacheId);
            }
          }
        }
      }
      catch (RepositoryException e) {
        logError(e);
      }
      catch (SiteContextException e) {
          logError(e);
      }
    }
  }

  /**
   * Copies each property of an item and stores the SnapshotItem under its repository name,
   * descriptor name and id, keeping any entry already there. Referenced items not yet cached are
   * then handled. Those from another repository become ExternalSnapshotItem placeholders, and
   * those from the site repository are processed recursively into the same cache. Returns null for
   * a null item, a missing descriptor or id, or a missing cache.
   */
  protected SnapshotItem processRepositoryItem(RepositoryItem pItem, String pCacheId) 
    throws RepositoryException
  {
    Map propertyMap = new HashMap();
    if(pItem == null) return null;
    String itemId = pItem.getRepositoryId();
    RepositoryItemDescriptor itemDescriptor = pItem.getItemDescriptor();
    if(itemDescriptor == null) return null;
    String[] propertyNames = itemDescriptor.getPropertyNames();
    itemDescriptor.getPropertyDescriptors();
    // The snapshot receives propertyMap before the loop fills it.
    SnapshotItem snapshot = new SnapshotItem(itemId, pItem.getItemDisplayName(), 
      propertyMap, pItem.getItemDescriptor(), pItem.getRepository());
    Map<SnapshotItemId, RepositoryItem> missingRefsMap = new HashMap();
    
    if (propertyNames != null) {
      for (String propName : propertyNames)
      {
        DynamicPropertyDescriptor propDescriptor = itemDescriptor.getPropertyDescriptor(propName);
        // The declared property type, not the runtime value, decides which of the three cases
        // applies.
        Class type = propDescriptor.getPropertyType();
        Object value = pItem.getPropertyValue(propName);
        Object snapshotValue = null;

        // Case 1:  property value is a reference.
        Class repositoryItemClass = RepositoryItem.class; 
        if (repositoryItemClass.isAssignableFrom(type)) {
          RepositoryItem ri = (RepositoryItem)value;
          // References become SnapshotItemReference objects, and any target not yet cached is
          // recorded in missingRefsMap for the pass below.
          snapshotValue = processReference(ri, missingRefsMap, pCacheId);
        }

        // Case 2:  isMultivalued
        else if (propDescriptor.isMultiValued()) {
          snapshotValue = processMultiValue(value, type, missingRefsMap, pCacheId);
        }

        // Case 3:  all other cases (primitives, object value not a list, set, map, etc.)
        else {
          snapshotValue = value;
        }
        // Null values are left out of the map, so a missing property and a null one look the same
        // in the snapshot.
        if (snapshotValue != null) {
          propertyMap.put(propName, snapshotValue);
        }
      }
    }
    if ((pItem != null) && (pItem.getRepository() != null) && 
        (pItem.getRepository().getRepositoryName() != null) && 
        (pItem.getItemDescriptor() != null) && (pItem.getItemDescriptor().getItemDescriptorName() != null) &&
        (itemId != null)) {
      SnapshotItemId comboId = new SnapshotItemId(pItem.getRepository().getRepositoryName(), 
                                                  pItem.getItemDescriptor().getItemDescriptorName(), 
                                                  itemId);
      if (getSnapshotCache(pCacheId) == null) return null;
      // The item is stored before its references are followed, which ends reference cycles.
      // Example: site A references B and B references A. A is stored, B is processed, and B's
      // reference to A is found in the cache, so it is not recorded again.
      if (getSnapshotCache(pCacheId).get(comboId) == null) {
        getSnapshotCache(pCacheId).put(comboId, snapshot);
      }
      if (missingRefsMap.keySet() != null) {
        Iterator<SnapshotItemId> missingRefsKeys = missingRefsMap.keySet().iterator();
        while (missingRefsKeys.hasNext()) {
          SnapshotItemId currentMissingRefId = missingRefsKeys.next();
          RepositoryItem missingItem = missingRefsMap.get(currentMissingRefId);
          // Rechecked because a recursive call for an earlier reference may already have added
          // this one.
          if (getSnapshotCache(pCacheId).get(currentMissingRefId) == null) {
            if ((missingItem != null) && (getSiteRepository() != null) && (missingItem.getRepository() != null) &&
              (missingItem.getRepository().getRepositoryName() != null) && 
              (!missingItem.getRepository().getRepositoryName().equals(getSiteRepository().getRepositoryName()))) 
            {
              getSnapshotCache(pCacheId).put(currentMissingRefId, 
                  new ExternalSnapshotItem(missingItem.getRepositoryId(), 
                  missingItem.getItemDescriptor(), missingItem.getRepository(),
                  this));
            }
            else {  
              processRepositoryItem(missingItem, pCacheId);
            }
          }
        }
      }
      return snapshot;
    }
    return null;
  }

  /**
   * Builds a reference keyed by repository name, descriptor name and id. The target is recorded as
   * missing only if it is neither recorded nor cached yet. A null item, or one without a
   * descriptor or repository, yields null, so the property is dropped.
   */
  protected SnapshotItemReference processReference(RepositoryItem pItem, 
                                                Map<SnapshotItemId, RepositoryItem> pMissingRefsMap,
                                                String pCacheId) 
    throws RepositoryException
  {
    if (pItem == null) return null;
    if ((pItem.getItemDescriptor() == null) || (pItem.getRepository() == null)) return null;
    String id = pItem.getRepositoryId();
    String type = pItem.getItemDescriptor().getItemDescriptorName();
    String repName = pItem.getRepository().getRepositoryName();
    SnapshotItemId comboId = new SnapshotItemId(repName, type, id); 
    SnapshotItemReference ref = new SnapshotItemReference(comboId, this);
    if((pMissingRefsMap != null) && (!pMissingRefsMap.containsKey(comboId)) && 
        (!getSnapshotCache(pCacheId).containsKey(comboId))) {
      pMissingRefsMap.put(comboId, pItem);
    }
    return ref;
  }

  /**
   * Copies Set, List and Map values into a new HashSet, ArrayList and HashMap, converting
   * repository items to references and recursing into nested containers. The first element's class
   * decides how every element of that container is handled. Arrays are converted only when their
   * component type is an array, a collection or a RepositoryItem; any other value is returned as
   * the same object.
   */
  protected Object processMultiValue(Object pValue, Class pType, 
      Map<SnapshotItemId, RepositoryItem> pMissingRefsMap, 
      String pCacheId)
    throws RepositoryException
  {
    if ((pValue == null) || (pType == null)) return null;
    Object snapshotValue = null;
    Class type = pType;
    Class componentType = null;
    boolean componentTypeSet = false;
    Object currentValue = null;
    Object ssComponentValue = null;

    // Case 1: Collection (Set)
    if (Set.class.isAssignableFrom(type)) {
      Set setValue = (Set)pValue;
      Set setSnapshot = new HashSet(setValue.size());
      Iterator i = setValue.iterator();
      while (i.hasNext()) {
        currentValue = i.next();
        if (!componentTypeSet) {
          componentType = currentValue.getClass();
          componentTypeSet = true;
        }
        if (isRepositoryItemClass(componentType)) {
          ssComponentValue = processReference((RepositoryItem)currentValue, pMissingRefsMap, pCacheId);
        }        
        else if (isMultiValueClass(componentType)) {
          ssComponentValue = processMultiValue(currentValue, componentType, pMissingRefsMap, pCacheId);
        }
        else {
          ssComponentValue = currentValue;
        }
        setSnapshot.add(ssComponentValue);
      }
      snapshotValue = setSnapshot;
    }

    // Case 2: Collection (List)
    else if (List.class.isAssignableFrom(type)) {
      List listValue = (List)pValue;
      List listSnapshot = new ArrayList(listValue.size());
      Iterator i = listValue.iterator();
      while (i.hasNext()) {
        currentValue = i.next();
        if (!componentTypeSet) {
          componentType = currentValue.getClass();
          componentTypeSet = true;
        }
        if (isRepositoryItemClass(componentType)) {
          ssComponentValue = processReference((RepositoryItem)currentValue, pMissingRefsMap, pCacheId);
        }        
        else if (isMultiValueClass(componentType)) {
          ssComponentValue = processMultiValue(currentValue, componentType, pMissingRefsMap, pCacheId);
        }
        else {
          ssComponentValue = currentValue;
        }
        listSnapshot.add(ssComponentValue);
      }
      snapshotValue = listSnapshot;
    }

    // Case 3: Collection (Map)
    else if (Map.class.isAssignableFrom(type)) {
      Map mapValue = (Map)pValue;
      Map mapSnapshot = new HashMap(mapValue.size());
      // Leaving this branch empty yields an empty map copy.
      if ((mapValue == null) || (mapValue.keySet() == null)) {
      }
      else {
        Iterator i = mapValue.keySet().iterator();
        while (i.hasNext()) {
          Object key = i.next();
          currentValue = mapValue.get(key);
          if (!componentTypeSet) {
            componentType = currentValue.getClass();
            componentTypeSet = true;
          }
          if (isRepositoryItemClass(componentType)) {
            ssComponentValue = processReference((RepositoryItem)currentValue, pMissingRefsMap, pCacheId);
          }        
          else if (isMultiValueClass(componentType)) {
            ssComponentValue = processMultiValue(currentValue, componentType, pMissingRefsMap, pCacheId);
          }
          else {
            ssComponentValue = currentValue;
          }
          mapSnapshot.put(key, ssComponentValue);
        }
      }
      snapshotValue = mapSnapshot;
    }

    // Case 4: Array
    else if (type.isArray() && (type.getComponentType() != null) && 
      ((type.getComponentType().isArray()) || (Set.class.isAssignableFrom(type.getComponentType())) ||
       (List.class.isAssignableFrom(type.getComponentType())) || (Map.class.isAssignableFrom(type.getComponentType()))
       || (RepositoryItem.class.isAssignableFrom(type.getComponentType())))) {
      // The new array's type follows the declared component type; an array of arrays becomes an
      // Object array, and a RepositoryItem array holds SnapshotItemReference values.
      Object[] arrayValue = (Object[])pValue;
      Object[] arraySnapshot = null;
      if (type.getComponentType().isArray()) {
        arraySnapshot = new Object[arrayValue.length];
      }
      else if (Set.class.isAssignableFrom(type.getComponentType())) {
        arraySnapshot = new Set[arrayValue.length];
      }
      else if (List.class.isAssignableFrom(type.getComponentType())) {
        arraySnapshot = new List[arrayValue.length];
      }
      else if (Map.class.isAssignableFrom(type.getComponentType())) {
        arraySnapshot = new Map[arrayValue.length];
      }
      else if (RepositoryItem.class.isAssignableFrom(type.getComponentType())) {
        arraySnapshot = new RepositoryItem[arrayValue.length];
      }
      for (int i = 0; i < arrayValue.length; i++) {
        currentValue = arrayValue[i];
        if (!componentTypeSet) {
          componentType = currentValue.getClass();
          componentTypeSet = true;
        }
        if (isRepositoryItemClass(componentType)) {
          ssComponentValue = processReference((RepositoryItem)currentValue, pMissingRefsMap, pCacheId);
        }        
        else if (isMultiValueClass(componentType)) {
          ssComponentValue = processMultiValue(currentValue, componentType, pMissingRefsMap, pCacheId);
        }
        else {
          ssComponentValue = currentValue;
        }
        arraySnapshot[i] = ssComponentValue;
      }
      snapshotValue = arraySnapshot;
    }

    // Case 5: All other cases (List of Strings, Integers, floats, etc.)
    else {
      snapshotValue = pValue;
    }

    return snapshotValue;
  }

  /**
   * Subtypes such as repository item implementations count as repository items.
   */
  protected boolean isRepositoryItemClass(Class pClass) {
    Class repositoryItemClass = RepositoryItem.class; 
    boolean repositoryItemComponentType = false;
    if (repositoryItemClass.isAssignableFrom(pClass)) {
      repositoryItemComponentType = true;
    }
    return repositoryItemComponentType;
  }

  /**
   * Any array class counts as multivalued, whatever its component type, so nested arrays go back
   * through processMultiValue, which may return them unchanged.
   */
  protected boolean isMultiValueClass(Class pClass) {
    Class setClass = Set.class; 
    Class listClass = List.class; 
    Class mapClass = Map.class;
    boolean multiValueComponentType = false;
    if ((setClass.isAssignableFrom(pClass)) ||
      (listClass.isAssignableFrom(pClass)) ||
      (mapClass.isAssignableFrom(pClass)) ||
      (pClass.isArray())) {
      multiValueComponentType = true;
    }
    return multiValueComponentType;
  }

  /**
   * Pairs one snapshot map with the number of sessions registered on it. The counter has no
   * locking of its own; the adapter changes it only while holding mCacheLock. Being an inner
   * class, each holder is tied to its adapter instance.
   */
  public class SnapshotCache 
  {
    private int mReferenceCount = 0;
    private HashMap<SnapshotItemId, SnapshotItem> mCache;
  
    public SnapshotCache() {
      mCache = new HashMap();
    }

    public void incrementReferenceCount() 
    {
      mReferenceCount = (mReferenceCount + 1);
    }

    public void decrementReferenceCount() 
    {
      // The count can go below zero for a holder created on demand by getSnapshotCache, which
      // never incremented it.
      mReferenceCount = (mReferenceCount - 1);
    }

    public int getReferenceCount() 
    {
      return mReferenceCount;
    }

    public Map<SnapshotItemId, SnapshotItem> getCache() 
    {
      return mCache;
    }
  }
}
