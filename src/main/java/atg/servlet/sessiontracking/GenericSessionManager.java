package atg.servlet.sessiontracking;

import atg.naming.NameContext;
import atg.nucleus.GenericContext;
import atg.nucleus.ScopeManager;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.servlet.SessionNameContext;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

/**
 * The session manager: a name context in which each session's SessionNameContext is bound
 * under the session id, with the container session beside it. It is the scope manager of the
 * "session" scope: the root context of a request's session components is the
 * SessionNameContext of its session.
 */
public class GenericSessionManager extends GenericContext
  implements DynamoSessionManager, ScopeManager
{
  /** The scope this manager serves */
  public static final String SESSION_SCOPE = "session";

  final Map<String, HttpSession> mSessions = new ConcurrentHashMap<String, HttpSession>();

  /**
   * The sessions' name contexts by session id. They are kept apart from the manager's own
   * elements, without binding events, so each stays the root of its session's components.
   */
  final Map<String, SessionNameContext> mSessionContexts =
    new ConcurrentHashMap<String, SessionNameContext>();

  //-------------------------------------
  @Override
  public void putElement(String pName, Object pElement) {
    if (pElement instanceof SessionNameContext && pName != null)
      mSessionContexts.put(pName, (SessionNameContext) pElement);
    else
      super.putElement(pName, pElement);
  }

  @Override
  public Object getElement(String pName) {
    Object o = (pName == null) ? null : mSessionContexts.get(pName);
    return (o != null) ? o : super.getElement(pName);
  }

  @Override
  public void removeElement(String pName) {
    if (pName == null || mSessionContexts.remove(pName) == null)
      super.removeElement(pName);
  }

  @Override
  public boolean isElementBound(String pName) {
    return (pName != null && mSessionContexts.containsKey(pName)) || super.isElementBound(pName);
  }

  @Override
  public Enumeration listElementNames() {
    List<Object> names = Collections.list(super.listElementNames());
    names.addAll(mSessionContexts.keySet());
    return Collections.enumeration(names);
  }

  @Override
  public Enumeration listElements() {
    List<Object> elements = Collections.list(super.listElements());
    elements.addAll(mSessionContexts.values());
    return Collections.enumeration(elements);
  }

  //-------------------------------------
  boolean mAttributeSerializationBug;

  /**
   * Sets whether the container loses session attributes when it serializes a session, so
   * the session id must be recovered from the SessionRestoredMarker.
   */
  public void setAttributeSerializationBug(boolean pAttributeSerializationBug) {
    mAttributeSerializationBug = pAttributeSerializationBug;
  }

  /** Returns whether the container loses session attributes when it serializes a session */
  public boolean getAttributeSerializationBug() {
    return mAttributeSerializationBug;
  }

  //-------------------------------------
  /** Registers the container session of an id */
  public void putSession(String pId, HttpSession pSession) {
    if (pId != null && pSession != null)
      mSessions.put(pId, pSession);
  }

  /** Removes the container session of an id */
  public void removeSession(String pId) {
    if (pId != null)
      mSessions.remove(pId);
  }

  @Override
  public HttpSession getSession(String pId) {
    return (pId == null) ? null : mSessions.get(pId);
  }

  /** Returns the number of sessions whose name context is registered */
  public int getSessionCount() {
    return mSessionContexts.size();
  }

  /**
   * Returns the element bound under a name, without creating anything.
   * @param pName the session id
   * @return the session's name context, or null
   */
  public Object listElement(String pName) {
    return isElementBound(pName) ? getElement(pName) : null;
  }

  /**
   * Removes the SessionRestoredMarker from the session of an id, once the session's name
   * context has been restored.
   */
  public void clearSessionRestoredMarker(String pId) {
    HttpSession session = getSession(pId);
    if (session != null) {
      try {
        session.removeAttribute(ServletUtil.SESSION_RESTORED_MARKER);
      }
      catch (IllegalStateException e) {
        // session already invalidated
      }
    }
  }

  //-------------------------------------
  // ScopeManager
  //-------------------------------------

  @Override
  public NameContext getRootContextForRequest(DynamoHttpServletRequest pRequest) {
    return pRequest.getSessionNameContext(true);
  }

  @Override
  public String getManagedScopeName() {
    return SESSION_SCOPE;
  }

  /** Session components may refer to global and session components */
  @Override
  public boolean canReferenceOtherScope(ScopeManager pOther) {
    String scope = pOther.getManagedScopeName();
    return "global".equals(scope) || SESSION_SCOPE.equals(scope);
  }

  @Override
  public boolean isInheritsEffectiveScope() {
    return false;
  }
}
