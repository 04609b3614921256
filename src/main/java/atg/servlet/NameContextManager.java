package atg.servlet;

import atg.naming.NameContext;
import atg.nucleus.Nucleus;

/**
 * Finds the name contexts that hold session components: the session manager of a Nucleus.
 */
public class NameContextManager
{
  /**
   * Returns the session manager of the global Nucleus, or null.
   */
  public static NameContext getSessionManager() {
    return getSessionManager(Nucleus.getGlobalNucleus());
  }

  /**
   * Returns the session manager of a Nucleus (the component at
   * ServletUtil.GENERIC_SESSION_MANAGER_PATH), or null.
   * @param pNucleus the Nucleus
   */
  public static NameContext getSessionManager(Nucleus pNucleus) {
    if (pNucleus == null)
      return null;
    Object o = pNucleus.resolveName(ServletUtil.GENERIC_SESSION_MANAGER_PATH);
    return (o instanceof NameContext) ? (NameContext) o : null;
  }
}
