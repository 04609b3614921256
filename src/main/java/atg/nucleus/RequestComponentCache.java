package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameContextElement;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.ClassLoggingFactory;
import atg.nucleus.logging.LoggingFormatter;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class manages the caching of components specific to a request.  This
 * class is meant to be used by the ResolveNameHelper interface implementations
 * that store information related to a specific request.
 */

public class RequestComponentCache extends LoggingFormatter {
	//-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/RequestComponentCache.java#3 $$Change: 1174377 $";

	//-------------------------------------
	// member variables
	//-------------------------------------

    /**
     * Map of resolved ComponentNames to the associated cache entries.  Stores
     * non-prototype components and also stores cache entries indicating
     * that the associated ComponentName should not be cached (by preventing
     * the component from being placed in the cache).
     */
	HashMap mResolvedComponentCache = new HashMap();

    /** number of cache hits */
    int mHit;
    /** number of cache misses */
    int mMiss;

    /** Helper. */
    ResolveNameHelper mHelper;

    /**
     * Special CacheEntry instance used to indicate that cacheComponent(ComponentName, Object)
     * should return false without caching the ComponentName because the
     * associated component should not or cannot be cached.
     * */
    final static CacheEntry NO_CACHE_ENTRY = new CacheEntry(null, null, null, null);
    
    /** 
     * Value used as the scope for a component name in the scope cache to
     * indicate that when we tried to look up a component with that name we could
     * not find its configuration as a result of a call to 
     * findConfiguration(). 
     */
    final static String COULD_NOT_FIND_SCOPE = "notFound";
    

	//-------------------------------------
	// initialization
	//-------------------------------------

    static ApplicationLogging sLogger = ClassLoggingFactory.getFactory().getLoggerForClass(RequestComponentCache.class);

    /** Scope cache shared by all instances. */
    static ScopeCache sScopeCache = new ScopeCache();

    /** If true, the scope of resolved component names is kept in the scope cache. */
    private boolean mCacheScopeOfComponentNames;
    
    /**
     * @param pHelper a ResolveNameHelper instance used for resolving
     * components with this cache.
     * @param pCacheScopeOfComponentNames a boolean indicating if we should
     * store the scope of resolved component names in the shared scope cache
     * and use that information when caching resolved components.
     */
    RequestComponentCache (ResolveNameHelper pHelper, boolean pCacheScopeOfComponentNames) {
      // Debug output from vlogDebug goes to the single logger shared by all instances of this
      // class.
      super(sLogger);
      mHelper = pHelper;
      mCacheScopeOfComponentNames = pCacheScopeOfComponentNames;
    }

    //-------------------------------------

    /**
     * Controls if we cache the scope of componentnames that are requested
     * with this cache/resolver.
     */
    public void setCacheScopeOfComponentNames(boolean pCacheScopeOfComponentNames) {
      mCacheScopeOfComponentNames = pCacheScopeOfComponentNames;
    }

    //-------------------------------------
    
    /**
     * Returns the current setting of the flag that indicates whether or not we
     * cache the scope of ComponentNames requested with this cache/resolver.
     */
    public boolean isCacheScopeOfComponentNames() {
      return mCacheScopeOfComponentNames;
    }

    //-------------------------------------

    /**
     * Returns an instance of ScopeCache that is used to cache knowledge of the
     * scope of componentnames that were resolved appropriately during the
     * execution of this application.
     */
    public ScopeCache getScopeCache() {
      return sScopeCache;
    }

	//-------------------------------------
	// Cache methods
	//-------------------------------------
    
    /**
     * Looks up the supplied ComponentName in the cache and returns
     * the resolved Component if the ComponentName has been placed in
     * the cache and if the cache entry for the ComponentName
     * is still valid (see CacheEntry.isStillValid()).  Component is being 
     * looked up based on its ComponentName. 
     *
     */
    public Object getCachedComponent(ComponentName pName) {
      // Entries stay for the life of this cache instance. Only an entry found invalid below is
      // dropped; a NO_CACHE_ENTRY mark is never dropped.
      CacheEntry entry = (CacheEntry)mResolvedComponentCache.get(pName);
      
      //if there is an entry and it is marked not to be cached, immediately
      //return the marker entry
      if (entry == NO_CACHE_ENTRY) {
        vlogDebug("NO_CACHE_ENTRY for {0}", pName);
        mMiss++;
        return entry;
      }
      
	    // A stale entry is removed so that the next lookup resolves the name again and can cache a
	    // fresh value.
	    if (entry != null && !entry.isStillValid(pName, mHelper)) {
        vlogDebug("Removing invalid entry for {0}", pName);
        mResolvedComponentCache.remove(pName);
        entry = null;
		}
    
		if (entry == null) {
			mMiss++;
      vlogDebug("Cache miss for {0}, hit = {1}, miss = {2}, size = {3}", 
        pName, new Integer(mHit), new Integer(mMiss), new Integer(mResolvedComponentCache.size()));
			return null;
		} else {
			mHit++;
      return entry.mValue;
		}
	}

    //-------------------------------------
    
    /**
     * A component is cacheable if it has a non-null scope set
     * to something other than "prototype".  When we are caching components as
     * not being cacheable, we also make this decision on the same criteria.
     * This method is abtracted out into a method so that this logic is in one
     * location and easily overridable.
     */
    
    protected boolean shouldCacheComponentsOfScope(String pScope) {
      // A null scope means the scope could not be determined, for example because no configuration
      // was found, so such names are treated like prototypes.
      if (pScope == null || "prototype".equals(pScope)) {
        return false;
      }
      else {
        return true;
      }
    }

    //-------------------------------------
    
    /**
     * Places the ComponentName/value (component) in the cache.  Does not cache the
     * component if its scope is unknown or "prototype"; such names are marked as
     * not cacheable.
     *
     * Returns true if the scope of the component allows caching (even if no
     * entry could be stored because the component could not be found through
     * its parent name context).  If false is returned, the ComponentName is
     * marked so that it is not cached again.
     */
    public boolean cacheComponent(ComponentName pName, Object pComponent) {
      // Once a name is marked as not cacheable in this instance, every later call skips the scope
      // lookup.
      if(NO_CACHE_ENTRY == mResolvedComponentCache.get(pName)) {
        return false;
      }
      
      //first find the scope of the specific component as this determines
      //the NameContext used as the root context in any name resolution within
      //this component.
      String scope = getScopeForComponent(pName, pComponent);
      
      if (shouldCacheComponentsOfScope(scope)) {
        //if the component cannot be found through its parent name context,
        //don't cache it.
        vlogDebug("Caching component {0} of scope {1}", pName, scope);
        // A null parent means the component is not reachable by walking name contexts from the
        // scope root. In that case no entry is stored and the name is not marked either.
        NameContext ncParent = getParentNameContext(pName, pComponent, scope);
        if (ncParent != null) {
          // The root is captured now so that isStillValid can later detect a changed root context
          // for the scope.
          mResolvedComponentCache.put(pName, new CacheEntry(scope, pComponent, ncParent, 
            mHelper.getRootContextForScope(scope)));
        }
        
        //it doesn't really matter whether or not we cached it, this will cause
        //the resolver to not try to cache it.
        return true;
      }
      else {
        vlogDebug("Marking {0} as do not cache because failed to find parent or scope", pName);
        // This mark is permanent for this cache instance.
        mResolvedComponentCache.put(pName, NO_CACHE_ENTRY);
      }
      return false;
    }

    //-------------------------------------
    
    protected String getScopeForComponent(ComponentName pName, Object pComponent) {
      //first see if the component itself says what scope it is in.
      if (pComponent instanceof Service) {
        // A configured service decides its own scope, and a configuration without a scope counts
        // as "global".
        Service service = (Service)pComponent;
        if (service.getServiceConfiguration() != null) {
          String scope = service.getServiceConfiguration().getScope();
          if (scope == null) {
            return "global";
          } else {
            return scope;
          }
        }
      }
      // Without a global Nucleus the scope cannot be found, and the null result makes the name
      // uncacheable.
      if (Nucleus.getGlobalNucleus() != null) {
        ConfigurationFinder finder = Nucleus.getGlobalNucleus().getConfigurationFinder();
        String scope = null;
        if (isCacheScopeOfComponentNames()) {
          scope = getScopeCache().getCachedComponentNameScope(pName); 
          // This compares by identity with the constant this class stores. A name missing from the
          // shared cache gives null and falls through to findConfiguration.
          if (scope == COULD_NOT_FIND_SCOPE) {
            return null; //return immediately as we cannot cache this
          }
          else if (scope == null) {          
            vlogDebug("Failed to scope of {0} in scope cache.", pName);
          }
        }
        if (scope == null) {
          // This is the slow path. When scope caching is on, its result, including failure, is
          // written to the shared scope cache so that every instance skips this call for the name
          // afterward.
          Configuration conf = finder.findConfiguration(pName.toString(), false, null, null);
          if (conf == null) {
          	//no configuration for a component with that name exists, therefore
          	//we cannot cache the information.
          	if (isCacheScopeOfComponentNames()) {
          	  //we could not find the configuration so we mark it so that
          	  //we don't try to keep trying to cache this association.
              getScopeCache().cacheComponentNameScope(pName, COULD_NOT_FIND_SCOPE);
              vlogDebug("Marking scope of {0} as unfindable.", pName);
          	}
          	return null;
          }
          scope = conf.getScope();
          if (scope == null) {
            scope = "global";
          }
          if (isCacheScopeOfComponentNames()) {
            getScopeCache().cacheComponentNameScope(pName, scope);
            vlogDebug("Caching scope of {0} as {1}.", pName, scope);
          }
        }
        return scope;        
      }
      return null;
    }
    
    //-------------------------------------
    
    NameContext getParentNameContext(ComponentName pName, Object pComponent, String pScope) {
      // A NameContextElement reports its own parent context. That context may be null, which then
      // prevents caching.
      if (pComponent instanceof NameContextElement) {
        return ((NameContextElement)pComponent).getNameContext();
      }
      
      // For sub-names a, b, c the walk starts at the scope root, descends through a and b, then
      // checks that c inside b is this component. A name with null sub-names gives null, and an
      // empty array gives the root itself.
      ComponentName[] subNames = pName.getSubNames();
      NameContext ncCur = mHelper.getRootContextForScope(pScope);
      ComponentName nameFinal = pName;
      if (subNames != null) {
        nameFinal = (subNames.length == 0) ? null : subNames[subNames.length - 1];
		    for (int i = 0; i < subNames.length - 1; i++) {
          if ("".equals(subNames[i].getName())) {
            //empty name segments are skipped
            continue;
          }
          else {
	          Object child = getNameContextElement(ncCur, subNames[i]);
	          if (child instanceof NameContext) {
	            ncCur = (NameContext)child;
	          }
	          else {
          	  //We found something at this point in the chain that was not a NameContext 
          	  //which means that the component is not directly retrievable  
          	  //(we cannot look it up only by following name contexts), so
          	  //we don't store a CacheEntry in the mResolvedComponentCache map
              ncCur = null;
              break;
	          } 
          }
        }
     
        // The last segment must resolve to this same object. Otherwise a lookup through the
        // contexts would yield something else than what the entry holds.
        if (ncCur != null && nameFinal != null && 
            pComponent != getNameContextElement(ncCur, nameFinal)) {
          return null;
        }
                
        return ncCur; 
      }
      return null;
    }

    //-------------------------------------
    
    static final Object getNameContextElement(NameContext pNameContext, ComponentName pName) {
      // A ComponentNameContext can look up by the full ComponentName; other contexts are looked up
      // only by the plain name string.
      if (pNameContext instanceof ComponentNameContext) {
        return ((ComponentNameContext)pNameContext).getElement(pName);
      }
      else {
        return pNameContext.getElement(pName.getName());
      }
    }
    
	//-------------------------------------
	// ScopeCache class
	//-------------------------------------

    /**
     * Wrapper for cache with of ComponentName/String pairs.  This class
     * is static in order to allow all request scoped services to share
     * this cache.  
     */
    public static class ScopeCache {
        /**
         * Writes go to this map under its lock, and readers never touch it.
         */
        HashMap mInnerCache = new HashMap();
        
        /** 
         * Read-only copy of the mInnerCache map.  It is replaced on every
         * cacheComponentNameScope(...) call, so reads need no lock.
         */
        volatile Map mCurrentCacheCopy = Collections.unmodifiableMap(new HashMap());

        /**
         * Places the String in the cache mapped to the specified ComponentName pName.
         */  
        public void cacheComponentNameScope(ComponentName pName, String pScope) {
          synchronized (mInnerCache) {
            mInnerCache.put(pName, pScope);
            // This is copy-on-write: each write clones the whole map, so a write costs time in
            // proportion to its size. In return, reads take no lock and always see a complete
            // snapshot.
            mCurrentCacheCopy = Collections.unmodifiableMap((Map)mInnerCache.clone());
          }
        }
    
    	//-------------------------------------
    
        /**
         * Returns the scope associated with the given ComponentName when it
         * was resolved.
         */
        public String getCachedComponentNameScope(ComponentName pName) {
            // Null means the name was never recorded, and COULD_NOT_FIND_SCOPE means its
            // configuration was not found.
            return (String)mCurrentCacheCopy.get(pName);	
        }
    }

	//-------------------------------------
	// CacheEntry class
	//-------------------------------------


    protected static class CacheEntry {
          
        /** The scope that this ComponentName/value pair should be cached in. */
        String mScope;

      	/** Component. */
      	Object mValue;

        /** Context in which the name was resolved. */
        NameContext mParentNameContext;
        
        /** Root context for the scope from resolving those names. */
        NameContext mRoot;


        /** Constructor. */
        protected CacheEntry(String pScope, Object pValue, NameContext pParentNameContext, NameContext pRoot) {
        	// NO_CACHE_ENTRY is built with all nulls. It never reaches isStillValid, because
        	// getCachedComponent returns it first.
        	super();
          
          mScope = pScope;
        	mValue = pValue;
          mParentNameContext = pParentNameContext;
          mRoot = pRoot;
        }

  	    /**
  	     * Returns false if the entry needs to be
  	     * resolved again through the process of name resolution.  If this returns
  	     * false, then this entry should be removed and not reused.
  	     * Validity is based on whether or not the values in the entry
  	     * still point at valid objects.  The following criteria are used
  	     * to determine validity: 
  	     * 1)The cached root context must still be the current root context
  	     *   for the scope.
  	     * 2)If the component is a service, it must still be running.
  	     * 3)If the component is a member of a namecontext, then  
  	     *   the component must still be a member of that namecontext
             */
        boolean isStillValid(ComponentName pName, ResolveNameHelper pHelper) {
          //if the cached root context does not match the current one, we cannot
          //use this cache entry because it might be obsolete.
          if (mRoot != pHelper.getRootContextForScope(mScope)) return false;
          
          // A stopped service must not be handed out from the cache.
          if (mValue instanceof Service && !(((Service)mValue).isRunning())) {
            return false;
          }
          
          // The parent context holds only the last segment, so that segment alone is looked up
          // there. Without sub-names the whole name is used.
          ComponentName[] subNames = pName.getSubNames();
          ComponentName simpleName = null;
          if (subNames == null) {
          	simpleName = pName;
          }
          else if (subNames.length > 0) {
          	simpleName = subNames[subNames.length - 1];
          }
          
          // Real entries are stored only with a non-null parent, so this check applies to every
          // one of them that has a last segment.
          if (mParentNameContext != null && simpleName != null) {
          	//make sure that the value is still contained in the parent namecontext.
          	if (!(mValue == getNameContextElement(mParentNameContext, simpleName))) {
          		return false;
          	}
          }
          return true;
        }
    }
}
