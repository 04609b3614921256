package atg.nucleus;

import atg.naming.NameContext;
import atg.servlet.DynamoHttpServletRequest;

/**
 * This is the interface exposed by the objects that manage Nucleus scopes.
 * It allows Nucleus to get what it needs, such as the root name context of
 * a scope, from the manager of that scope.
 */
public interface ScopeManager {

  /**
   * Implicitly static and final, like every interface field, so it cannot be reassigned. An
   * implementing class that declares its own CLASS_VERSION hides this one.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ScopeManager.java#3 $$Change: 1174377 $";

  /**
   * Returns the root name context of the managed scope for the given request.
   * 
   * @param pDynRequest the request to get the root name context for.
   * @return the root name context for the request
   */
  NameContext getRootContextForRequest ( DynamoHttpServletRequest pDynRequest );
  
  /**
   * This method returns a name that identifies the managed scope in Nucleus.
   * @return the name of the managed scope
   */
  String getManagedScopeName ();
  
  /**
   * This method returns whether or not names in the managed scope may refer
   * to the scope handled by the given scope manager.
   * 
   * @param pOtherScopeAdminServlet the other scope manager
   *        
   * @return true if the other scope may be referenced.
   */
  boolean canReferenceOtherScope (ScopeManager pOtherScopeAdminServlet);
  
  /**
   * This method returns whether the managed scope inherits the effective scope
   * used for resolving names.
   * 
   * @return true if the effective scope is inherited.
   */
  boolean isInheritsEffectiveScope ();
}
