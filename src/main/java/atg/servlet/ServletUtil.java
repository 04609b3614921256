package atg.servlet;

import atg.nucleus.Nucleus;
import atg.nucleus.naming.ParameterName;
import atg.repository.RepositoryItem;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.transaction.UserTransaction;

/**
 * Static helpers of the request pipeline: the current request and response of the thread,
 * the names of the request and session attributes the pipeline shares, and a few facts
 * about the servlet container the application runs in.
 */
public class ServletUtil
{
  //-------------------------------------
  // Constants
  //-------------------------------------

  /** The request attribute that holds the DynamoHttpServletRequest of a request */
  public static final String DYNAMO_REQUEST_ATTRIBUTE = "atg.servlet.request";

  /** The request attribute that holds the FilterChain handed on by PageFilter */
  public static final String PAGE_FILTER_CHAIN_ATTRIBUTE = "atg.filter.PageFilter.chain";

  /** The session attribute telling whether the session name context needs a restore */
  public static final String SESSION_NEEDS_RESTORE = "atg.servlet.sessionNeedsRestore";

  /** The session attribute that holds the SessionRestoredMarker of a restored session */
  public static final String SESSION_RESTORED_MARKER = "atg.servlet.SessionRestoredMarker";

  /** The session attribute that holds the id of the parent (Nucleus) session */
  public static final String PARENT_SESSION_ID_ATTRIBUTE = "atg.servlet.parentSessionId";

  /** The session attribute that holds the SessionNameContext of a session */
  public static final String SESSION_NAME_CONTEXT_ATTRIBUTE = "atg.servlet.SessionNameContext";

  /** The request attribute holding the list of PostRequestProcessors */
  static final String POST_REQUEST_PROCESSORS_ATTRIBUTE = "atg.servlet.postRequestProcessors";

  /** The Nucleus path of the session manager */
  public static final String GENERIC_SESSION_MANAGER_PATH =
    "/atg/dynamo/servlet/sessiontracking/GenericSessionManager";

  /** The Nucleus path of the ServletUtilService */
  public static final String SERVLET_UTIL_SERVICE_PATH = "/atg/dynamo/servlet/ServletUtilService";

  /** The Nucleus path of the user transaction */
  public static final String USER_TRANSACTION_PATH = "/atg/dynamo/transaction/UserTransaction";

  /** The parameter that names the locale of a request */
  public static final ParameterName LOCALE_PARAM = ParameterName.getParameterName("locale");

  //-------------------------------------
  // Static state
  //-------------------------------------

  /** The ServletUtilService in use; a default one until Nucleus configures its own */
  static ServletUtilService sServletUtilService;

  /** The request, response and profile bound to each thread */
  static final ThreadLocal<ServletThreadContext> sThreadContext =
    ThreadLocal.withInitial(ServletThreadContext::new);

  static volatile boolean sCreateHttpOnlyCookies;

  //-------------------------------------
  /**
   * Returns the ServletUtilService: the one Nucleus started at SERVLET_UTIL_SERVICE_PATH if
   * there is one, else a default instance.
   */
  public static ServletUtilService getService() {
    ServletUtilService service = sServletUtilService;
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    if (service == null || nucleus != sServiceNucleus) {
      sServiceNucleus = nucleus;
      Object s = (nucleus == null) ? null : nucleus.resolveName(SERVLET_UTIL_SERVICE_PATH);
      if (s instanceof ServletUtilService)
        service = (ServletUtilService) s;
      else if (service == null)
        service = new ServletUtilService();
      sServletUtilService = service;
    }
    return service;
  }

  /** The Nucleus the ServletUtilService was looked up in */
  static Nucleus sServiceNucleus;

  //-------------------------------------
  /** Returns the DynamoHttpServletRequest of the current thread, or null */
  public static DynamoHttpServletRequest getCurrentRequest() {
    return sThreadContext.get().getRequest();
  }

  /** Binds a DynamoHttpServletRequest to the current thread; returns the old one */
  public static DynamoHttpServletRequest setCurrentRequest(DynamoHttpServletRequest pRequest) {
    return sThreadContext.get().setRequest(pRequest);
  }

  /** Returns the DynamoHttpServletResponse of the current thread, or null */
  public static DynamoHttpServletResponse getCurrentResponse() {
    return sThreadContext.get().getResponse();
  }

  /** Binds a DynamoHttpServletResponse to the current thread; returns the old one */
  public static DynamoHttpServletResponse setCurrentResponse(DynamoHttpServletResponse pResponse) {
    return sThreadContext.get().setResponse(pResponse);
  }

  /** Returns the user profile bound to the current thread, or null */
  public static RepositoryItem getCurrentUserProfile() {
    return sThreadContext.get().getUserProfile();
  }

  /** Binds a user profile to the current thread; returns the old one */
  public static RepositoryItem setCurrentUserProfile(RepositoryItem pProfile) {
    return sThreadContext.get().setUserProfile(pProfile);
  }

  /** Sets the request whose session confirmation number cache is in use on this thread */
  public static HttpServletRequest setSessionConfNumCacheRequest(HttpServletRequest pRequest) {
    return sThreadContext.get().setSessionConfNumCacheRequest(pRequest);
  }

  /** Returns the request whose session confirmation number cache is in use on this thread */
  public static HttpServletRequest getSessionConfNumCacheRequest() {
    return sThreadContext.get().getSessionConfNumCacheRequest();
  }

  /**
   * Reports a current request left bound to this thread by an earlier request, with the place
   * it was set when the ServletUtilService tracks that.
   */
  public static void reportLeakedCurrentRequest() {
    ServletThreadContext context = sThreadContext.get();
    ServletUtilService service = getService();
    String msg = "A current request was still bound to thread " + Thread.currentThread().getName() +
      " at the start of a new request: " + context.getRequest();
    if (context.mLastRequestSetException != null)
      service.logWarning(msg, context.mLastRequestSetException);
    else
      service.logWarning(msg);
  }

  //-------------------------------------
  /** Returns the locale of the current request's user, or the JVM default */
  public static Locale getUserLocale() {
    return getUserLocale(getCurrentRequest());
  }

  //-------------------------------------
  /** Returns the locale of the given request's user, or the JVM default */
  public static Locale getUserLocale(DynamoHttpServletRequest pRequest) {
    if (pRequest != null) {
      RequestLocale requestLocale = pRequest.getRequestLocale();
      if (requestLocale != null && requestLocale.getLocale() != null)
        return requestLocale.getLocale();
      Locale locale = pRequest.getLocale();
      if (locale != null)
        return locale;
    }
    return Locale.getDefault();
  }

  //-------------------------------------
  /** Returns the DynamoHttpServletRequest that wraps the given request, or null */
  public static DynamoHttpServletRequest getDynamoRequest(ServletRequest pRequest) {
    if (pRequest == null)
      return null;
    if (pRequest instanceof DynamoHttpServletRequest)
      return (DynamoHttpServletRequest) pRequest;
    Object o = pRequest.getAttribute(DYNAMO_REQUEST_ATTRIBUTE);
    return (o instanceof DynamoHttpServletRequest) ? (DynamoHttpServletRequest) o : null;
  }

  /** Returns the DynamoHttpServletRequest that wraps the given request, or null */
  public static DynamoHttpServletRequest getDynamoRequest(HttpServletRequest pRequest) {
    return getDynamoRequest((ServletRequest) pRequest);
  }

  /** Returns the DynamoHttpServletResponse of the given request and response, or null */
  public static DynamoHttpServletResponse getDynamoResponse(ServletRequest pRequest,
                                                            ServletResponse pResponse) {
    if (pResponse instanceof DynamoHttpServletResponse)
      return (DynamoHttpServletResponse) pResponse;
    DynamoHttpServletRequest drequest = getDynamoRequest(pRequest);
    return (drequest == null) ? null : drequest.getResponse();
  }

  //-------------------------------------
  /** Returns the id of the parent session of the request's session, or null */
  public static String getParentSessionId(DynamoHttpServletRequest pRequest) {
    HttpSession session = pRequest.getSession(false);
    if (session == null)
      return null;
    String id = getParentSessionIdFromAttribute(session);
    return (id != null) ? id : session.getId();
  }

  /** Returns the parent session id recorded in the session, or null */
  public static String getParentSessionIdFromAttribute(HttpSession pSession) {
    Object id = pSession.getAttribute(PARENT_SESSION_ID_ATTRIBUTE);
    if (id instanceof String)
      return (String) id;
    Object marker = pSession.getAttribute(SESSION_RESTORED_MARKER);
    if (marker instanceof SessionRestoredMarker)
      return ((SessionRestoredMarker) marker).getParentSessionId();
    return null;
  }

  //-------------------------------------
  /**
   * Returns the UserTransaction: the Nucleus component at USER_TRANSACTION_PATH, else the
   * container's java:comp/UserTransaction.
   */
  public static UserTransaction getUserTransaction() throws NamingException {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object ut = (nucleus == null) ? null : nucleus.resolveName(USER_TRANSACTION_PATH);
    if (ut instanceof UserTransaction)
      return (UserTransaction) ut;
    return (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
  }

  //-------------------------------------
  /** Turns an IOException of a JSP tag into a JspException */
  public static void handleJspTagIOException(IOException pException) throws JspException {
    throw new JspException(pException);
  }

  //-------------------------------------
  /** Escapes the HTML special characters of a string */
  public static String escapeHtmlString(String pString) {
    if (pString == null)
      return null;
    StringBuilder sb = new StringBuilder(pString.length() + 16);
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  //-------------------------------------
  /** Sets whether cookies are created HttpOnly */
  public static void setCreateHttpOnlyCookies(boolean pCreateHttpOnlyCookies) {
    sCreateHttpOnlyCookies = pCreateHttpOnlyCookies;
  }

  /** Returns whether cookies are created HttpOnly */
  public static boolean isCreateHttpOnlyCookies() {
    return sCreateHttpOnlyCookies;
  }

  //-------------------------------------
  /**
   * Returns whether the program runs inside its own application server. It runs as a web
   * application in a standard servlet container, so this is false.
   */
  public static boolean isDynamoJ2EEServer() {
    return false;
  }

  /** Returns whether the servlet container is WebLogic */
  public static boolean isWebLogic() {
    return System.getProperty("weblogic.Name") != null;
  }

  /** Returns whether the servlet container is WebSphere */
  public static boolean isWebSphere() {
    return System.getProperty("was.install.root") != null;
  }

  //-------------------------------------
  /**
   * Adds a processor that runs once the request's pipeline is done. A processor added again
   * under the same name replaces the earlier one, so a servlet that runs twice in a request
   * adds its processor once.
   */
  public static void addPostRequestProcessor(DynamoHttpServletRequest pRequest,
                                             DynamoHttpServletResponse pResponse,
                                             PostRequestProcessor pProcessor,
                                             String pName) {
    Map<String, PostRequestProcessor> map = getPostRequestProcessors(pRequest, true);
    map.put(pName == null ? String.valueOf(System.identityHashCode(pProcessor)) : pName, pProcessor);
  }

  @SuppressWarnings("unchecked")
  static Map<String, PostRequestProcessor> getPostRequestProcessors(DynamoHttpServletRequest pRequest,
                                                                    boolean pCreate) {
    ServletRequest base = pRequest.getRequest();
    Map<String, PostRequestProcessor> map =
      (Map<String, PostRequestProcessor>) base.getAttribute(POST_REQUEST_PROCESSORS_ATTRIBUTE);
    if (map == null && pCreate) {
      map = new LinkedHashMap<String, PostRequestProcessor>();
      base.setAttribute(POST_REQUEST_PROCESSORS_ATTRIBUTE, map);
    }
    return map;
  }

  /**
   * Runs the processors added to the request during its pipeline, then clears them.
   * A null request does nothing.
   */
  public static void processPostRequestProcessors(DynamoHttpServletRequest pRequest,
                                                  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    if (pRequest == null)
      return;
    Map<String, PostRequestProcessor> map = getPostRequestProcessors(pRequest, false);
    if (map == null)
      return;
    pRequest.getRequest().removeAttribute(POST_REQUEST_PROCESSORS_ATTRIBUTE);
    for (PostRequestProcessor p : map.values())
      p.afterRequest(pRequest, pResponse);
  }
}
