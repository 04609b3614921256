package atg.nucleus;

import atg.naming.NameContext;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

/**
 * interface for classes used for name resolution
 */
public interface ResolveNameHelper {
	//-------------------------------------
    /**
     * Class version string
     */

    public static String CLASS_VERSION = 
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ResolveNameHelper.java#3 $$Change: 1174377 $";

	//-------------------------------------
	// Methods
	//-------------------------------------
    
    /**
     * Associates the root object for a given nucleusnamecontext with
     * the specific scope name.  Most helpers for storing scopes do not
     * use this mechanism.  If the helper does not implement this, it does not
     * need to implement it and it can return.
     */
    public void cacheScopeRootContext(String pScopeName, NameContext pContext);

	//-------------------------------------
    
    /**
     * Returns the root object for a given nucleusnamecontext with
     * the specific scope name. Most helpers for storing scopes do not
     * use this mechanism, so they can return null
     */
    public NameContext getCachedRootContextForScope(String pScopeName);
    
	//-------------------------------------    
        
    /**
     * Associates a ComponentNameResolver with the given scope.
     * Implementors are free to ignore this.
     */
    public void cacheScopeNameResolver(String pScopeName, ComponentNameResolver pResolver);

	//-------------------------------------    
        
    /**
     * Returns a cached ComponentNameResolver from this scope, or null if
     * there isn't one.
     */
    public ComponentNameResolver getCachedNameResolverForScope(String pScopeName);

	//-------------------------------------    
        
    /**
     * Returns a NameContext isntance that will be used as
     * the starting point for a relative name resolution for a given ScopeManager.
     */
    public NameContext getRootContextForScope(ScopeManager pScopeManager);

	//-------------------------------------
    
    /**
     * Returns a NameContext isntance that will be used as
     * the starting point for a relative name resolution for a given scope.
     */
    public NameContext getRootContextForScope(String pScopeName);
    
	//-------------------------------------
    
    /**
     * Returns a ComponentName representing the context under which
     * name resolution was done for the current thread.  For internal
     * use.
     */
    public ComponentName getContextNamePath();

	//-------------------------------------

    /**
     * Resolves the given name in the named scope.
     *
     * @param pName the component name to resolve
     * @param pScopeName the name of the scope to resolve the name in
     * @param pCreate whether the component should be created if missing
     * @return the resolved object
     */
    public Object resolveNameInScope(ComponentName pName, String pScopeName, boolean pCreate);

    //-------------------------------------

    /**
     * Resolves the given name.
     *
     * @param pName the component name to resolve
     * @param pCreate whether the component should be created if missing
     * @return the resolved object
     */
    public Object resolveName(ComponentName pName, boolean pCreate);
    
    //-------------------------------------
    
    /**
     * Returns true if a name resolver for the given scope should be cached.
     */
    public boolean shouldCacheNameResolverForScope(String pScope);
}
