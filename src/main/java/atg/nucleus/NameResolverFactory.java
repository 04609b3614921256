package atg.nucleus;

import atg.nucleus.logging.VariableArgumentApplicationLogging;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

/**
 * Makes the name resolvers that a ResolveNameHelperImpl uses to resolve
 * names across the scopes (global, session, request ...), and knows the
 * ScopeManager of each scope.
 */
public interface NameResolverFactory extends VariableArgumentApplicationLogging {

  /**
   * @param pScopeName a scope name, such as "session"
   * @return the manager of the scope, or null if the scope is unknown
   */
  public ScopeManager getScopeManagerForScopeName(String pScopeName);

  /**
   * @param pScopeName a scope name
   * @return the index of the scope among the roots of a MultiRootNameResolver
   */
  public int getIndexForScopeName(String pScopeName);

  /**
   * Resolves a name in the scope of a scope manager.
   * @param pHelper the helper of the request
   * @param pScopeManager the manager of the scope
   * @param pName the name
   * @param pCreate true to create the component if missing
   * @return the component, or null
   */
  public Object resolveNameUsingScopeManager(ResolveNameHelper pHelper, ScopeManager pScopeManager,
                                             ComponentName pName, boolean pCreate);

  /**
   * Makes a resolver for a helper.
   * @param pHelper the helper of the request
   * @param pName the first name it will resolve
   * @param pCreate true to create components if missing
   * @return the resolver
   */
  public ComponentNameResolver getNameResolver(ResolveNameHelper pHelper, ComponentName pName, boolean pCreate);

  /**
   * Prepares a resolver that is used again.
   * @param pHelper the helper of the request
   * @param pResolver the resolver
   * @param pCreate true to create components if missing
   */
  public void resetNameResolver(ResolveNameHelper pHelper, ComponentNameResolver pResolver, boolean pCreate);
}
