package atg.nucleus;

import atg.naming.NameContext;
import atg.servlet.DynamoHttpServletRequest;

/**
 * The default global <code>ScopeManager</code>; its managed-scope name is
 * "global", and its effective scope is always the <code>Nucleus</code>
 * component itself. 
 */
public class GlobalScopeManager
  implements ScopeManager {


  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/GlobalScopeManager.java#3 $$Change: 1174377 $";

 //-------------------------------------
  /**
   * The parent nucleus for this ScopeManager.
   */
  private Nucleus mNucleus;

  //-------------------------------------
  /**
   * Sets the nucleus for this class
   * @see #getNucleus
   */
  public void setNucleus (Nucleus pNucleus) {
    mNucleus = pNucleus;
  }

  //-------------------------------------
  /**
   * Returns the nucleus for this class
   * @see #setNucleus
   */
  public Nucleus getNucleus () {
    return mNucleus;
  }

  /**
   * Returns property ManagedScopeName
   */
  @Override
  public String getManagedScopeName() {
    // Fixed name. canReferenceOtherScope compares against this same string.
    return "global";
  }

  //-------------------------------------
  /** constructor with a parent 
   * @param pNucleus Nucleus
   */
  public GlobalScopeManager (Nucleus pNucleus) {
    mNucleus = pNucleus;
  }
  //-------------------------------------
  /* (non-Javadoc)
   * @see atg.nucleus.ScopeManager#getRootContextForRequest(atg.servlet.DynamoHttpServletRequest)
   */
  @Override
  public NameContext getRootContextForRequest(DynamoHttpServletRequest pRequest) {
    // Every request gets the Nucleus as its root context; the request itself is not consulted.
    return mNucleus;
  }

  //-------------------------------------
  /* (non-Javadoc)
   * @see atg.nucleus.ScopeManager#canReferenceOtherScope(atg.nucleus.ScopeManager)
   */
  @Override
  public boolean canReferenceOtherScope(ScopeManager pScopeManager) {
    // Only managers whose scope name is "global" may be referenced. A null scope name returns
    // false, while a null manager throws NullPointerException.
    if ("global".equals(pScopeManager.getManagedScopeName()))
      return true;
    else
      return false;
  }

  //-------------------------------------
  /* (non-Javadoc)
   * @see atg.nucleus.ScopeManager#isInheritsEffectiveScope()
   */
  @Override
  public boolean isInheritsEffectiveScope() {
    // The global scope never inherits an effective scope.
    return false;
  }

  /**
   * A component that, on start, replaces itself in its name context with
   * the Nucleus's global scope manager, or removes itself if there is none.
   */
   public static class GlobalScopeManagerReference extends GenericService implements ScopeManager {

    /**
     * Each method delegates to whatever scope manager the Nucleus holds at call time. That
     * requires a Nucleus to be set.
     */
    public GlobalScopeManager getWrapped() {
      return getNucleus().getScopeManager();
    }

    @Override
    public String getManagedScopeName() {
      return getNucleus().getScopeManager().getManagedScopeName();
    }

    @Override
    public NameContext getRootContextForRequest(DynamoHttpServletRequest pRequest) {
      return getNucleus().getScopeManager().getRootContextForRequest(pRequest);
    }
    
    @Override
    public boolean canReferenceOtherScope(ScopeManager pScopeManager) {
      return getNucleus().getScopeManager().canReferenceOtherScope(pScopeManager);
    }

    @Override
    public void doStartService() throws ServiceException {
      // Runs inside startService, so the component must already be bound. getNameContext() is null
      // otherwise.
      GlobalScopeManager scopeMan = getNucleus().getScopeManager();

      if (scopeMan == null) {
        vlogDebug("Removing ourself because failed to find scope manager");
        // With no scope manager, the name is left unbound rather than pointing at this
        // placeholder.
        getNameContext().removeElement(getName());
      } else {
        vlogDebug("Replacing ourself with {0} at {1.absoluteName}", scopeMan, this);
        // Rebinds the same name to the real manager, so later lookups get it instead of this
        // reference.
        getNameContext().putElement(getName(), scopeMan);
      }
    }

    @Override
    public boolean isInheritsEffectiveScope() {
      return getNucleus().getScopeManager().isInheritsEffectiveScope();
    }
  }

} // end of GlobalScopeManager class
