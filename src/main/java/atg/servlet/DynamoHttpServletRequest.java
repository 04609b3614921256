package atg.servlet;

import atg.naming.NameContext;
import atg.nucleus.GenericContext;
import atg.nucleus.Nucleus;
import atg.nucleus.ResolveNameHelper;
import atg.nucleus.ScopeManager;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;
import atg.nucleus.naming.ParameterName;
import atg.servlet.security.param.OverridableParameterValidator;
import atg.servlet.security.param.ParameterValidator;
import atg.servlet.security.param.XSSParameterValidator;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * The request object of the request pipeline. It wraps the container's request and adds
 * what pipeline servlets and droplets use: parameters that are set during the request
 * (in frames, so a droplet's parameters disappear when it is done), rendering of open
 * parameters, name resolution of request- and session-scoped components, the request's
 * locale, and query parameters added for URL encoding.
 */
public class DynamoHttpServletRequest extends HttpServletRequestWrapper
{
  /** The default Nucleus path of the request-scoped RequestLocale */
  public static final String DEFAULT_REQUEST_LOCALE_PATH = "/atg/dynamo/servlet/RequestLocale";

  Nucleus mNucleus;
  DynamoHttpServletResponse mResponse;

  /** The parameter frames; the last one is the current (local) frame */
  final List<Map<String, Object>> mParameterFrames = new ArrayList<Map<String, Object>>();

  /** Query parameters added by addQueryParameter, appended by encodeURL */
  final Map<String, String> mQueryParameters = new LinkedHashMap<String, String>();

  RequestLocale mRequestLocale;
  String mRequestLocalePath = DEFAULT_REQUEST_LOCALE_PATH;
  ResolveNameHelper mResolveNameHelper;

  //-------------------------------------
  /**
   * Wraps a container request.
   * @param pRequest the request to wrap
   * @param pNucleus the Nucleus that resolves components for this request
   */
  public DynamoHttpServletRequest(HttpServletRequest pRequest, Nucleus pNucleus) {
    super(pRequest);
    mNucleus = pNucleus;
    mParameterFrames.add(new HashMap<String, Object>());
  }

  //-------------------------------------
  /** Returns the Nucleus of this request */
  public Nucleus getNucleus() {
    return (mNucleus != null) ? mNucleus : Nucleus.getGlobalNucleus();
  }

  /** Sets the Nucleus of this request */
  public void setNucleus(Nucleus pNucleus) {
    mNucleus = pNucleus;
  }

  /** Returns the response that belongs to this request */
  public DynamoHttpServletResponse getResponse() {
    return mResponse;
  }

  /** Sets the response that belongs to this request */
  public void setResponse(DynamoHttpServletResponse pResponse) {
    mResponse = pResponse;
  }

  /** Returns the container request this request wraps */
  @Override
  public HttpServletRequest getRequest() {
    return (HttpServletRequest) super.getRequest();
  }

  /** Returns the container request this request wraps */
  public HttpServletRequest getHttpRequest() {
    return getRequest();
  }

  //-------------------------------------
  // Parameters
  //-------------------------------------

  /**
   * Returns the value of a parameter set during this request (the innermost frame first),
   * else null.
   */
  Object getSetParameter(String pName, boolean pLocalOnly) {
    synchronized (mParameterFrames) {
      for (int i = mParameterFrames.size() - 1; i >= 0; i--) {
        Map<String, Object> frame = mParameterFrames.get(i);
        if (frame.containsKey(pName))
          return frame.get(pName);
        if (pLocalOnly)
          break;
      }
    }
    return null;
  }

  /**
   * Returns a parameter as an object: one set during the request, else the query or form
   * parameter of the container request.
   */
  public Object getObjectParameter(String pName) {
    Object value = getSetParameter(pName, false);
    if (value == null) {
      String[] values = getParameterValues(pName);
      value = (values == null || values.length == 0) ? null : values[0];
    }
    return value;
  }

  /** The container's parameter values as checked by the parameter validator, by name */
  final Map<String, String[]> mCheckedValues = new HashMap<String, String[]>();

  /**
   * Returns the values of a query or form parameter. When the ServletUtilService has
   * xssFiltering on, they pass its parameterValidator (for an OverridableParameterValidator,
   * the validator it picks for this request): an XSSParameterValidator cleans them; any
   * other validator rejects suspicious values, so the parameter reads as absent.
   */
  @Override
  public String[] getParameterValues(String pName) {
    String[] values = super.getParameterValues(pName);
    if (values == null)
      return null;
    ServletUtilService service = ServletUtil.getService();
    if (!service.isXssFiltering() || service.getParameterValidator() == null)
      return values;
    synchronized (mCheckedValues) {
      if (mCheckedValues.containsKey(pName))
        return mCheckedValues.get(pName);
      ParameterValidator validator = service.getParameterValidator();
      if (validator instanceof OverridableParameterValidator)
        validator = ((OverridableParameterValidator) validator).getParameterValidatorForRequest(this);
      String[] checked;
      if (validator instanceof XSSParameterValidator)
        checked = ((XSSParameterValidator) validator).sanitizeParameters(pName, values);
      else
        checked = validator.areParamValuesSuspicious(pName, values) ? null : values;
      if (checked == null)
        service.logWarning("Rejected suspicious values of parameter " + pName + " in " + this);
      mCheckedValues.put(pName, checked);
      return checked;
    }
  }

  /** Returns a parameter as an object */
  public Object getObjectParameter(ParameterName pName) {
    return getObjectParameter(pName.getName());
  }

  /** Returns a parameter as an object from the current frame only */
  public Object getLocalParameter(String pName) {
    return getSetParameter(pName, true);
  }

  /** Returns a parameter as an object from the current frame only */
  public Object getLocalParameter(ParameterName pName) {
    return getLocalParameter(pName.getName());
  }

  /** Returns a parameter as a String */
  @Override
  public String getParameter(String pName) {
    Object value = getObjectParameter(pName);
    return (value == null) ? null : value.toString();
  }

  /** Returns a parameter as a String */
  public String getParameter(ParameterName pName) {
    return getParameter(pName.getName());
  }

  /** Returns the names of the container request's parameters and the ones set */
  @Override
  public Enumeration<String> getParameterNames() {
    Set<String> names = new LinkedHashSet<String>(Collections.list(super.getParameterNames()));
    synchronized (mParameterFrames) {
      for (Map<String, Object> frame : mParameterFrames)
        names.addAll(frame.keySet());
    }
    return Collections.enumeration(names);
  }

  /** Sets a parameter in the current frame; a null value hides an outer one */
  public void setParameter(String pName, Object pValue) {
    synchronized (mParameterFrames) {
      mParameterFrames.get(mParameterFrames.size() - 1).put(pName, pValue);
    }
  }

  /** Sets a parameter in the current frame */
  public void setParameter(ParameterName pName, Object pValue) {
    setParameter(pName.getName(), pValue);
  }

  /** Removes a parameter from the current frame */
  public void removeParameter(String pName) {
    synchronized (mParameterFrames) {
      mParameterFrames.get(mParameterFrames.size() - 1).remove(pName);
    }
  }

  /** Starts a new parameter frame, as a droplet does before it runs */
  public void pushFrame() {
    synchronized (mParameterFrames) {
      mParameterFrames.add(new HashMap<String, Object>());
    }
  }

  /** Ends the current parameter frame; the outermost frame stays */
  public void popFrame() {
    synchronized (mParameterFrames) {
      if (mParameterFrames.size() > 1)
        mParameterFrames.remove(mParameterFrames.size() - 1);
    }
  }

  /** Returns the names and values of the parameters of all frames, the inner ones winning */
  public Map<String, Object> getSetParameters() {
    Map<String, Object> result = new HashMap<String, Object>();
    synchronized (mParameterFrames) {
      for (Map<String, Object> frame : mParameterFrames)
        result.putAll(frame);
    }
    return result;
  }

  //-------------------------------------
  /**
   * Renders a parameter: an open parameter (a Servlet) is run with the request and response,
   * any other value is written as text.
   * @return true if the parameter was found and rendered
   */
  public boolean serviceParameter(String pName, DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    return renderParameter(getObjectParameter(pName), pRequest, pResponse);
  }

  /** Renders a parameter */
  public boolean serviceParameter(ParameterName pName, DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceParameter(pName.getName(), pRequest, pResponse);
  }

  /**
   * Renders a parameter that is set in the current frame (the droplet's own parameters),
   * so an outer open parameter of the same name is never rendered by mistake.
   * @return true if the parameter was found and rendered
   */
  public boolean serviceLocalParameter(String pName, DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    return renderParameter(getLocalParameter(pName), pRequest, pResponse);
  }

  /** Renders a parameter of the current frame */
  public boolean serviceLocalParameter(ParameterName pName, DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    return serviceLocalParameter(pName.getName(), pRequest, pResponse);
  }

  boolean renderParameter(Object pValue, DynamoHttpServletRequest pRequest,
                          DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    if (pValue == null)
      return false;
    if (pValue instanceof Servlet) {
      ((Servlet) pValue).service(pRequest, pResponse);
    }
    else {
      PrintWriter out = pResponse.getWriter();
      out.print(pValue.toString());
      out.flush();
    }
    return true;
  }

  //-------------------------------------
  // URLs
  //-------------------------------------

  /** Adds a query parameter that encodeURL appends to the URLs it encodes */
  public void addQueryParameter(String pName, String pValue) {
    mQueryParameters.put(pName, pValue);
  }

  /** Removes a query parameter added by addQueryParameter */
  public void removeQueryParameter(String pName) {
    mQueryParameters.remove(pName);
  }

  /**
   * Encodes a URL: appends the added query parameters (URL-encoded) and the session id,
   * as the container encodes it.
   */
  public String encodeURL(String pURL) {
    StringBuilder sb = new StringBuilder(pURL);
    int hash = pURL.indexOf('#');
    String anchor = "";
    if (hash >= 0) {
      anchor = sb.substring(hash);
      sb.setLength(hash);
    }
    char sep = (sb.indexOf("?") >= 0) ? '&' : '?';
    for (Map.Entry<String, String> e : mQueryParameters.entrySet()) {
      sb.append(sep).append(urlEncode(e.getKey()));
      if (e.getValue() != null)
        sb.append('=').append(urlEncode(e.getValue()));
      sep = '&';
    }
    sb.append(anchor);
    DynamoHttpServletResponse response = getResponse();
    return (response != null) ? response.encodeURL(sb.toString()) : sb.toString();
  }

  static String urlEncode(String pValue) {
    try {
      return java.net.URLEncoder.encode(pValue, "UTF-8");
    }
    catch (java.io.UnsupportedEncodingException e) {
      return pValue;
    }
  }

  /** Returns the request URI followed by the query string, if any */
  public String getRequestURIWithQueryString() {
    String uri = getRequestURI();
    String query = getQueryString();
    return (query == null || query.length() == 0) ? uri : uri + "?" + query;
  }

  //-------------------------------------
  // Attributes
  //-------------------------------------

  /**
   * Returns an attribute of the request; pCreate is kept for callers that create the
   * attribute's value on demand through an AttributeFactory stored under the name.
   */
  public Object getAttribute(String pName, boolean pCreate) {
    Object value = getAttribute(pName);
    if (value instanceof AttributeFactory) {
      if (!pCreate)
        return null;
      value = ((AttributeFactory) value).createAttributeValue();
      setAttribute(pName, value);
    }
    return value;
  }

  //-------------------------------------
  // Name resolution
  //-------------------------------------

  /**
   * Resolves a component name for this request, creating it if needed. Request- and
   * session-scoped components resolve through this request, bound as the current one.
   */
  public Object resolveName(String pName) {
    return resolveName(pName, true);
  }

  /**
   * Resolves a component name for this request. A component whose $scope is "request" is
   * made in (and found in) this request's scope; one whose $scope is "session" in the
   * SessionNameContext of the request's session; any other is a global component.
   */
  public Object resolveName(String pName, boolean pCreate) {
    Nucleus nucleus = getNucleus();
    if (nucleus == null || pName == null)
      return null;
    String name = pName.startsWith("/") ? pName : "/" + pName;
    NameContext root = nucleus;
    String scope = getScopeOf(nucleus, name);
    if (REQUEST_SCOPE.equals(scope))
      root = getRequestScope();
    else if (SESSION_SCOPE.equals(scope)) {
      root = getSessionNameContext(pCreate);
      if (root == null)
        return null;
    }
    DynamoHttpServletRequest old = ServletUtil.getCurrentRequest();
    if (old != this)
      ServletUtil.setCurrentRequest(this);
    try {
      return nucleus.resolveName(ComponentName.getComponentName(name), root, pCreate);
    }
    finally {
      if (old != this)
        ServletUtil.setCurrentRequest(old);
    }
  }

  /** The $scope of request-scoped components */
  public static final String REQUEST_SCOPE = "request";
  /** The $scope of session-scoped components */
  public static final String SESSION_SCOPE = "session";

  /** The $scope of each component name looked up, by Nucleus and name */
  static final Map<Nucleus, Map<String, String>> sScopes =
    java.util.Collections.synchronizedMap(new java.util.WeakHashMap<Nucleus, Map<String, String>>());

  /** Returns the $scope a component's configuration gives it, "global" if none */
  static String getScopeOf(Nucleus pNucleus, String pName) {
    Map<String, String> scopes =
      sScopes.computeIfAbsent(pNucleus, n -> new java.util.concurrent.ConcurrentHashMap<String, String>());
    String scope = scopes.get(pName);
    if (scope == null) {
      atg.nucleus.Configuration config = pNucleus.findConfiguration(pName, false, pName, pNucleus);
      scope = (config == null || config.getScope() == null) ? "global"
        : config.getScope().trim().toLowerCase();
      scopes.put(pName, scope);
    }
    return scope;
  }

  GenericContext mRequestScope;

  /** Returns the name context that holds this request's request-scoped components */
  public synchronized NameContext getRequestScope() {
    if (mRequestScope == null) {
      mRequestScope = new GenericContext();
      mRequestScope.setNucleus(getNucleus());
      mRequestScope.putElement("OriginatingRequest", this);
    }
    return mRequestScope;
  }

  /**
   * Ends the request: stops its request-scoped components.
   */
  public synchronized void endRequest() {
    GenericContext scope = mRequestScope;
    mRequestScope = null;
    if (scope != null) {
      try {
        scope.doStopService();
      }
      catch (atg.nucleus.ServiceException e) {
        ServletUtil.getService().logError("stopping the request scope of " + this, e);
      }
    }
  }

  /** Resolves a component name for this request */
  public Object resolveName(ComponentName pName) {
    return resolveName(pName.getName(), true);
  }

  /** Resolves a session-scoped name: the name is looked up in the session's name context */
  public Object resolveSessionName(String pName) {
    SessionNameContext ctx = getSessionNameContext(true);
    Object o = (ctx == null) ? null : ctx.getElement(trimSlash(pName));
    return (o != null) ? o : resolveName(pName);
  }

  static String trimSlash(String pName) {
    return pName.startsWith("/") ? pName.substring(1) : pName;
  }

  /**
   * Returns the SessionNameContext of this request's session: the Nucleus name context that
   * holds the session's components. It is created and bound to the session when pCreate is
   * set, with a SessionBindingReporter that stops the Nucleus session when the HTTP session
   * ends.
   */
  public SessionNameContext getSessionNameContext(boolean pCreate) {
    HttpSession session = getSession(pCreate);
    if (session == null)
      return null;
    synchronized (session) {
      Object o = session.getAttribute(ServletUtil.SESSION_NAME_CONTEXT_ATTRIBUTE);
      if (o instanceof SessionNameContext && ((SessionNameContext) o).isValid())
        return (SessionNameContext) o;
      if (!pCreate)
        return null;
      SessionNameContext ctx = new SessionNameContext(getNucleus());
      try {
        // Started, so that stopping the Nucleus session stops the session's components.
        ctx.startService(new atg.nucleus.ServiceEvent(this, ctx, getNucleus(), null));
      }
      catch (atg.nucleus.ServiceException e) {
        ServletUtil.getService().logError("starting the Nucleus session of " + this, e);
      }
      session.setAttribute(ServletUtil.SESSION_NAME_CONTEXT_ATTRIBUTE, ctx);
      session.setAttribute(SESSION_BINDING_REPORTER_ATTRIBUTE,
                           new SessionBindingReporter(new SessionNameContext[] { ctx }));
      return ctx;
    }
  }

  /** The session attribute of the SessionBindingReporter that maps a session to its contexts */
  public static final String SESSION_BINDING_REPORTER_ATTRIBUTE = "atg.servlet.SessionBindingReporter";

  /** Returns the helper that caches each scope's root name context for this request */
  public ResolveNameHelper getResolveNameHelper() {
    if (mResolveNameHelper == null)
      mResolveNameHelper = new RequestResolveNameHelper();
    return mResolveNameHelper;
  }

  /** Sets the helper that caches each scope's root name context for this request */
  public void setResolveNameHelper(ResolveNameHelper pHelper) {
    mResolveNameHelper = pHelper;
  }

  /** Caches the root name context of each scope for one request */
  class RequestResolveNameHelper implements ResolveNameHelper {
    final Map<String, NameContext> mContexts = new HashMap<String, NameContext>();
    final Map<String, ComponentNameResolver> mResolvers = new HashMap<String, ComponentNameResolver>();

    public void cacheScopeRootContext(String pScopeName, NameContext pContext) {
      mContexts.put(pScopeName, pContext);
    }
    public NameContext getCachedRootContextForScope(String pScopeName) {
      return mContexts.get(pScopeName);
    }
    public void cacheScopeNameResolver(String pScopeName, ComponentNameResolver pResolver) {
      mResolvers.put(pScopeName, pResolver);
    }
    public ComponentNameResolver getCachedNameResolverForScope(String pScopeName) {
      return mResolvers.get(pScopeName);
    }
    public NameContext getRootContextForScope(ScopeManager pScopeManager) {
      NameContext ctx = mContexts.get(pScopeManager.getManagedScopeName());
      if (ctx == null) {
        ctx = pScopeManager.getRootContextForRequest(DynamoHttpServletRequest.this);
        mContexts.put(pScopeManager.getManagedScopeName(), ctx);
      }
      return ctx;
    }
    public NameContext getRootContextForScope(String pScopeName) {
      if (SESSION_SCOPE.equals(pScopeName))
        return getSessionNameContext(true);
      return mContexts.get(pScopeName);
    }
    public ComponentName getContextNamePath() {
      return null;
    }
    public Object resolveNameInScope(ComponentName pName, String pScopeName, boolean pCreate) {
      return DynamoHttpServletRequest.this.resolveName(pName.getName(), pCreate);
    }
    public Object resolveName(ComponentName pName, boolean pCreate) {
      return DynamoHttpServletRequest.this.resolveName(pName.getName(), pCreate);
    }
    public boolean shouldCacheNameResolverForScope(String pScope) {
      return true;
    }
  }

  //-------------------------------------
  // Locale
  //-------------------------------------

  /** Sets the Nucleus path of the request-scoped RequestLocale */
  public void setRequestLocalePath(String pPath) {
    mRequestLocalePath = pPath;
  }

  /** Returns the Nucleus path of the request-scoped RequestLocale */
  public String getRequestLocalePath() {
    return mRequestLocalePath;
  }

  /**
   * Returns the RequestLocale of this request, resolved on first use and initialized from the
   * request's Accept-Language header once per request; null if none is configured.
   */
  public RequestLocale getRequestLocale() {
    if (mRequestLocale == null && mRequestLocalePath != null) {
      Object o = resolveName(mRequestLocalePath);
      if (o instanceof RequestLocale) {
        RequestLocale rl = (RequestLocale) o;
        rl.initializeRequestLocale(this, rl);
        mRequestLocale = rl;
      }
    }
    return mRequestLocale;
  }

  /** Sets the RequestLocale of this request */
  public void setRequestLocale(RequestLocale pRequestLocale) {
    mRequestLocale = pRequestLocale;
  }

  /** The request's locale: the RequestLocale's if there is one, else the container's */
  @Override
  public java.util.Locale getLocale() {
    RequestLocale rl = mRequestLocale;
    if (rl != null && rl.getLocale() != null)
      return rl.getLocale();
    return super.getLocale();
  }

  @Override
  public String toString() {
    return "DynamoHttpServletRequest[" + getMethod() + " " + getRequestURI() + "]";
  }
}
