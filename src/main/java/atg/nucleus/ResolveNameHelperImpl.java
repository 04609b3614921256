package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a base implementation of the {@link ResolveNameHelper} interface.
 */
public abstract class ResolveNameHelperImpl implements ResolveNameHelper {
  /**
   * CLASS_VERSION
   */
  public static String CLASS_VERSION
    = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ResolveNameHelperImpl.java#3 $$Change: 1174377 $";
  
  /**
   * Multi-scope name resolver used in case we need to resolve names outside our current scope.
   */
  private volatile ComponentNameResolver mMultiScopeNameResolver;

  /**
   * The field is volatile so that resolveName, which reads it without a lock, sees a resolver
   * stored by another thread.
   */
  public void setMultiScopeNameResolver(ComponentNameResolver pMultiScopeNameResolver) {
    mMultiScopeNameResolver = pMultiScopeNameResolver;
  }
  public ComponentNameResolver getMultiScopeNameResolver() {
    return mMultiScopeNameResolver;
  }
  
  /**
   * The factory that we use for creating name resolvers, etc.
   */
  private NameResolverFactory mFactory;

  public void setFactory(NameResolverFactory pFactory) {
    mFactory = pFactory;
  }
  public NameResolverFactory getFactory() {
    return mFactory;
  }
  
  /**
   * This is where we keep a mapping between scope names and the name resolvers we have
   * cached for them.
   */
  Map<String, ComponentNameResolver> mScopeNameToNameResolver = createScopeNameToNameResolverMap();
  public Map<String, ComponentNameResolver> getScopeNameToNameResolver() {
    return mScopeNameToNameResolver;
  }

  /**
   * This is where we keep a mapping between scope names and the scope root name
   * contexts we have found for them.
   */
  Map<String, NameContext> mScopeNameToNameContext = createScopeNameToNameContextMap();
  public Map<String, NameContext> getScopeNameToNameContext() {
    return mScopeNameToNameContext;
  }

  /**
   * Creates a new initialized ResolveNameHelperImpl.
   */
  public ResolveNameHelperImpl(NameResolverFactory pFactory) {
    // Both cache maps already exist here. The field initializers ran first and called the
    // overridable create methods, so an override runs before any subclass field or constructor
    // body is set.
    mFactory = pFactory;
  }
  
  /**
   * This method returns the root name context based on a passed in ScopeManager.
   * @param pScopeMan The ScopeManager to get a root name context for.
   * @return The root name context for the given scope.
   */
  @Override
  public abstract NameContext getRootContextForScope(ScopeManager pScopeMan);

  /**
   * This method returns the root name context based on a scope name. If
   * the scope is unknown, the cached root name context for it (if any) is returned.
   * @param pScopeName The name of a scope to get a root name context for.
   * @return The root name context for the given scope.
   */
  @Override
  public NameContext getRootContextForScope(String pScopeName) {
    // The factory must be set before this call. A null scope manager means the factory does not
    // know the scope name.
    ScopeManager scopeMan = getFactory().getScopeManagerForScopeName(pScopeName);
    if (scopeMan == null) {
      getFactory().vlogWarning("Unknown scope \"{0}\"'s root in getRootContextForScope", pScopeName);
      // An unknown scope falls back to the cache, and yields null when nothing was cached under
      // that name.
      return getScopeNameToNameContext().get(pScopeName);
    }
    return getRootContextForScope(scopeMan);
  }

  /**
   * This method caches a root name context based on a scope name.
   * @param pScopeName The name of the scope to cache the root name context for.
   * @param pContext The name of scope's root name context.
   */
  @Override
  public void cacheScopeRootContext(String pScopeName, NameContext pContext) {
    // The null check only guards the log. A null context is still stored, so a later lookup cannot
    // tell it from a missing entry.
    if (pContext != null)
      mFactory.vlogDebug("Caching instance of {0.class} for {1}", (Object)pContext, pScopeName);
    getScopeNameToNameContext().put(pScopeName, pContext);

    // Tell a multi-root name resolver the new root context for the scope we
    // just found the root for.
    if (getMultiScopeNameResolver() instanceof MultiRootNameResolver) {
      // Only a MultiRootNameResolver is told, and its slot is the factory's index for the scope
      // name.
      int index = getFactory().getIndexForScopeName(pScopeName);
      ((MultiRootNameResolver)getMultiScopeNameResolver()).setOriginalRootNameContext(index, pContext);
    }
  }

  /**
   * This method returns a previously cached root name context based on a scope name,
   * or null if no such root has been cached.
   * @param pScopeName The name of the scope root we want a cached value for.
   * @return The previously found root for the given scope.
   * @see #cacheScopeRootContext(String, NameContext)
   */
  @Override
  public NameContext getCachedRootContextForScope(String pScopeName) {
    return getScopeNameToNameContext().get(pScopeName);
  }

  /**
   * This method caches a previously used name resolver for a scope.
   * @param pScopeName the name of the scope to cache the resolver for
   * @param pResolver the name resolver that was used for the given scope.
   * @see #getCachedNameResolverForScope(String)
   */
  @Override
  public void cacheScopeNameResolver(String pScopeName, ComponentNameResolver pResolver) {
    // A later call for the same scope replaces the earlier resolver.
    getScopeNameToNameResolver().put(pScopeName, pResolver);
  }

  /**
   * This method will return a previously cached name resolver for the given
   * scope, or null if one has not been cached.
   * @param pScopeName the name of the scope to return a cached name resolver for
   * @return the name resolver for the given scope
   * @see #cacheScopeNameResolver(String, ComponentNameResolver)
   */
  @Override
  public ComponentNameResolver getCachedNameResolverForScope(String pScopeName) {
    return getScopeNameToNameResolver().get(pScopeName);
  }

  /**
   * This method creates the map that we use to map scope names to name contexts, which
   * is used by {@link #cacheScopeRootContext(String, NameContext)} and 
   * {@link #getCachedRootContextForScope(String)}.
   * 
   * @return a map that can be used to map scope names to name contexts.
   */
  protected Map<String, NameContext> createScopeNameToNameContextMap() {
    // HashMap accepts null keys and values and does no locking. An override may return another
    // map, but it is called during construction.
    return new HashMap<String, NameContext>();
  }

  /**
   * This method creates the map that we use to map scope names to name resolvers, which
   * is used by {@link #cacheScopeNameResolver(String, ComponentNameResolver)} and
   * {@link #getCachedNameResolverForScope(String)}.
   * 
   * @return a map we can use to map scope names to name resolvers.
   */
  protected Map<String, ComponentNameResolver> createScopeNameToNameResolverMap() {
    return new HashMap<String, ComponentNameResolver>();
  }

  /**
   * This method resolves a name using the scope manager of the given scope.
   * @param pName the component name to resolve
   * @param pScopeName the scope to resolve it in
   * @param pResolveContext passed on to the factory's resolution in the scope
   * @return the resolved object
   */
  @Override
  public Object resolveNameInScope(ComponentName pName, String pScopeName, boolean pResolveContext) {

    // An unknown scope yields a null scope manager, which is handed to the factory as is.
    ScopeManager scopeMan = getFactory().getScopeManagerForScopeName(pScopeName);
    return getFactory().resolveNameUsingScopeManager(this, scopeMan, pName, pResolveContext);
  }

  /**
   * This method resolves the name using a multi-scope name resolver.
   * @param pName the name to resolve
   * @param pCreate passed on to the factory when getting or resetting the name resolver
   * @return the result of resolving the name
   */
  @Override
  public Object resolveName(ComponentName pName, boolean pCreate) {
    // Read the volatile field once, so the null check, the lock and the comparison below all see
    // the same resolver.
    ComponentNameResolver resolver = mMultiScopeNameResolver;
    if (resolver == null)
      resolver = getFactory().getNameResolver(this, pName, pCreate);
    // Locking the resolver itself stops threads that share it from interleaving reset and
    // resolution.
    synchronized (resolver) {
      // A resolver just obtained from the factory is published and used as is. One already held is
      // reset with pCreate before reuse.
      if (mMultiScopeNameResolver != resolver)
        setMultiScopeNameResolver(resolver);
      else
        getFactory().resetNameResolver(this, resolver, pCreate);
      return resolver.resolveName(pName);
    }
  }

  /**
   * This method returns whether name resolvers may be cached for the given scope.
   * @param pScopeName the name of the scope
   * @return whether we should cache name resolvers for the given scope
   */
  @Override
  public abstract boolean shouldCacheNameResolverForScope(String pScopeName);
}
