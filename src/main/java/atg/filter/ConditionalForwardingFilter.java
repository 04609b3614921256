package atg.filter;

import atg.service.fluoroscope.GlobToRegularExpression;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p> This filter is used to forward (server-side dispatch) or redirect (HTTP 307 - temporary
 * redirect) requests to another web app depending on whether the request URI matches any of a
 * regular expression list. IT DOES NOT DO URL REWRITING.
 *
 * <p> The parameters used to configure this filter are
 * <dl>
 *   <dt> targetWebAppContext
 *   <dd> The context of the web app to which valid requests should be sent (i.e. /fluoroscope).
 *
 *   <dt> forwardPrefixes
 *   <dd> Comma delimited list of GLOB-like expressions to match to the first part of the
 *        context-relative request URI. If a match is found, the request should be forwarded to
 *        the target context.
 *
 *   <dt> matchPrefixes
 *   <dd> Same as "forwardPrefixes". Used for backwards compatibility. Once an expression has
 *        matched this, the request is forwarded to the target web app context via server-side
 *        dispatching.
 *
 *   <dt> redirectPrefixes
 *   <dd> Exactly like the "forwardPrefixes" param, but instead of server-side dispatching we
 *        instead do HTTP 307 redirections, and send that back to the client. The 307 status code
 *        means that the client should NOT change the request method on redirect (i.e. obviously,
 *        a POST should remain a POST, etc, etc), and should treat this as a temporary redirect
 *        (meaning the user agent should continue to reference the old URI).
 *
 *   <dt> debugToStdout
 *   <dd> If this can be be turned on to help figure out what's going on.
 * </dl>
 */
public class ConditionalForwardingFilter
  implements Filter
{
  //-------------------------------------
  /**
   * Class version string
   */
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/filter/ConditionalForwardingFilter.java#2 $$Change: 1180345 $";


  //-------------------------------------
  public static final String TARGET_WEB_APP_CONTEXT = "targetWebAppContext";
  public static final String FORWARD_PREFIXES = "forwardPrefixes";
  public static final String MATCH_PREFIXES = "matchPrefixes";
  public static final String REDIRECT_PREFIXES = "redirectPrefixes";
  public static final String DEBUG_TO_STDOUT = "debugToStdout";

  //-------------------------------------
  // Property: ForwardRegex
  Pattern mForwardRegex;

  //-------------------------------------
  // Property: RedirectRegex
  Pattern mRedirectRegex;

  //-------------------------------------
  // Property: ServletContext
  ServletContext mServletContext;

  //-------------------------------------
  // Property: TargetContextPath
  String mTargetContextPath;

  //-------------------------------------
  // Property: DebugToStdout
  boolean mDebugToStdout;
  public boolean isDebugToStdout()
  {
    return mDebugToStdout;
  }

  //-------------------------------------
  // Method: doFilter()
  //-------------------------------------
  @Override
public void doFilter(ServletRequest pRequest,
                         ServletResponse pResponse,
                         FilterChain pFilterChain)
    throws IOException,
           ServletException
  {
    HttpServletRequest request = (HttpServletRequest) pRequest;
    HttpServletResponse response = (HttpServletResponse) pResponse;

    // Get the context-relative request URI
    String strContextRelativeURI = request.getRequestURI();
    String strContextRoot = request.getContextPath();
    // The URI is left untouched when the context root is null or "/", or when the URI does not
    // begin with it. For example, root "/store" and URI "/store/fluo/a.jsp" give "/fluo/a.jsp".
    if ((strContextRoot != null) && (! (strContextRoot.equals("/"))) &&
	strContextRelativeURI.startsWith(strContextRoot))
    {
      // If the root ends in "/", its length drops by one so the stripped URI keeps its leading
      // slash. For example, "/store/" has length 7, so cutting 6 turns "/store/a" into "/a".
      int lenContexRoot = strContextRoot.length();      
      // Cut off the trailing "/" from the context root, if it exists.
      if (strContextRoot.endsWith("/"))
        lenContexRoot--;
      strContextRelativeURI =
	strContextRelativeURI.substring(lenContexRoot);
    }


    // Determine if we should forward
    boolean bShouldForward =
      mForwardRegex.matcher(strContextRelativeURI).lookingAt();
    if (isDebugToStdout())
      System.out.println("Should " + (bShouldForward ? "" : "not ") +
                         "forward, given relativeURI of " +
                         strContextRelativeURI);

    // Determine if we should redirect
    boolean bShouldRedirect = (! bShouldForward) &&
      (mRedirectRegex != null) &&
      mRedirectRegex.matcher(strContextRelativeURI).lookingAt();


    // Forwarding wins over redirecting, because a redirect match is tested only when no forward
    // prefix matched. If redirectPrefixes was never set, mRedirectRegex is null and redirects
    // cannot happen.
    if (! (bShouldForward || bShouldRedirect))
    {
      // We are not supposed to be forwarding or redirecting, so
      //  continue down the filter chain
      pFilterChain.doFilter(pRequest, pResponse);
    }
    else
    {
      // getContext returns null when the target context is absent or not reachable from this one.
      // The request then continues down the chain unchanged instead of failing.
      ServletContext scTarget = mServletContext.getContext(mTargetContextPath);
      if (scTarget == null)
      {
        // We could not access the specified web app context.
        if (isDebugToStdout())
          System.out.println("Failed to find target context path of " +
                             mTargetContextPath);
        pFilterChain.doFilter(pRequest, pResponse);
      }
      else
      {
        // NOTE: the forwarded or redirected request uses the same
        //  context-relative URI in the target web app.

        String strFullRequeryUri = strContextRelativeURI;
        // getRequestURI excludes the query string, so it is appended again for both the forward
        // and the redirect.
        if (request.getQueryString() != null)
          strFullRequeryUri += "?" + request.getQueryString();
        if (bShouldForward)
        {
          //-------------------------------------
          // Do a server-side dispatch

          if (isDebugToStdout())
            System.out.println("Forwarding to web app " + mTargetContextPath +
                               ", URI: " + strFullRequeryUri);
          // The path is resolved inside the target context, so the same context-relative URI is
          // served by the other web app.
          RequestDispatcher rd = scTarget.getRequestDispatcher(strFullRequeryUri);
          rd.forward(pRequest, pResponse);
        }
        else
        {
          //-------------------------------------
          // Build the redirect URL containing a full absolute URL (including
          //  scheme + host).
          String scheme = request.getScheme();
          int port = request.getServerPort();
          StringBuilder url = new StringBuilder();
          url.append(scheme);
          url.append("://");

          url.append(request.getServerName());
          // The port is omitted only for http on 80 and https on 443. Any other scheme or port
          // always gets an explicit ":port".
          if ((scheme.equals("http") && port != 80) ||
              (scheme.equals("https") && port != 443))
          {
            url.append(':');
            url.append(request.getServerPort());
          }

          // A slash is inserted when either part lacks one. For example, target "fluoroscope" and
          // URI "a.jsp" give "://host/fluoroscope/a.jsp".
          if (! mTargetContextPath.startsWith("/"))
            url.append("/");
          url.append(mTargetContextPath);

          if (! strFullRequeryUri.startsWith("/"))
            url.append("/");
          url.append(strFullRequeryUri);

          // encodeRedirectURL may add a session identifier to the URL, so the header uses the
          // encoded result.
          String strUrl = response.encodeRedirectURL(url.toString());

          if (isDebugToStdout())
            System.out.println("Redirecting to web app " + mTargetContextPath +
                               ", URL: " + strUrl);

          // Send a 307 HTTP status code (TEMPORARY redirect - meaning the
          //  client should NOT change the method used for the request ... i.e.
          //  a POST would remain a POST (302 is a MOVED TEMPORARILY, so for
          //  POST methods, it's up to the user-agent to decide what to do).
          //  It means the UA SHOULD NOT CHANGE THE FORM POST INTO A GET METHOD.
          response.setStatus(HttpServletResponse.SC_TEMPORARY_REDIRECT);
          
          // Add the header that is applied to a Redirection (3xx) response to
          //  indicate the actual URI to which the redirection should occur.
          response.setHeader("Location", strUrl);
        }
      }

    }
  }

  //-------------------------------------
  // Method: buildPatternFromString()
  //-------------------------------------
  Pattern buildPatternFromString(String pString)
    throws ServletException
  {
    // The "^(" anchor together with lookingAt means each glob only has to match a prefix of the
    // context-relative URI. The rest of the URI can be anything.
    StringBuilder strbufRegex = new StringBuilder("^(");
    
    // Entries are split on commas and trimmed, and blank ones are skipped. So " a ,, b " yields
    // the two alternatives "a" and "b".
    String[] prefixes = pString.split(",");
    
    int count = 0;
    
    GlobToRegularExpression.Options globOptions =
      new GlobToRegularExpression.Options();
    for (String strPrefixCur : prefixes)
    {
      strPrefixCur = trimToNull(strPrefixCur);
      if (strPrefixCur != null)
      {
        if (count > 0)
          strbufRegex.append("|");
        strbufRegex.append
          (GlobToRegularExpression.convertGlobToRegularExpression
           (strPrefixCur.toCharArray(), globOptions));
        count ++;
      }
    }
    strbufRegex.append(")");

    // With every entry blank the pattern would be "^()", which lookingAt matches against any URI.
    // Failing here in init keeps the filter from forwarding every request.
    if (count == 0)
      throw new ServletException("Failed to find any content in "+
                                 "'matchingPrefixes' input-param.");

    if (isDebugToStdout())
      System.out.println("Regex pattern = " + strbufRegex.toString());

    return Pattern.compile(strbufRegex.toString());
  }

  //-------------------------------------
  // Method: trimToNull()
  //-------------------------------------
  private String trimToNull(String pString)
  {
    // Returns null for null, empty or whitespace-only input, and the trimmed text otherwise.
    if (pString == null)
      return null;

    String strTrimmmed = pString.trim();
    if (strTrimmmed.length() == 0)
      return null;

    return strTrimmmed;
  }

  //-------------------------------------
  // Method: init()
  //-------------------------------------
  @Override
public void init(FilterConfig pFilterConfig)
    throws ServletException
  {
    mServletContext = pFilterConfig.getServletContext();

    // The debug flag is read first so the later init output and buildPatternFromString can print.
    mDebugToStdout = "true".equalsIgnoreCase
      (trimToNull(pFilterConfig.getInitParameter(DEBUG_TO_STDOUT)));

    // Grab the target context path
    mTargetContextPath =
      trimToNull(pFilterConfig.getInitParameter(TARGET_WEB_APP_CONTEXT));
    if (isDebugToStdout())
      System.out.println("Taget context path = " + mTargetContextPath);
    if (mTargetContextPath == null)
      throw new ServletException("'" + TARGET_WEB_APP_CONTEXT +
                                 "' input-param is missing");

    // Grab the forwarding expression
    String strPrefixes = trimToNull
      (pFilterConfig.getInitParameter(FORWARD_PREFIXES));
    // forwardPrefixes takes precedence. matchPrefixes is read only when forwardPrefixes is absent
    // or blank.
    if (strPrefixes == null) // grab old parameter "matchPrefixes" for
                             //   backwards compatibility
      strPrefixes = trimToNull
        (pFilterConfig.getInitParameter(MATCH_PREFIXES));
    if (strPrefixes == null)
      throw new ServletException("'" + FORWARD_PREFIXES +
                                 "' input-param is missing");
    mForwardRegex = buildPatternFromString(strPrefixes);

    // Grab the redirection expression
    strPrefixes = trimToNull
      (pFilterConfig.getInitParameter(REDIRECT_PREFIXES));
    // Redirect prefixes are optional. Leaving them out keeps mRedirectRegex null.
    if (strPrefixes != null)
      mRedirectRegex = buildPatternFromString(strPrefixes);
  }

  //-------------------------------------
  // Method: destroy()
  //-------------------------------------
  @Override
public void destroy()
  {
  }

  //-------------------------------------
  // Method: main()
  //-------------------------------------
  public static final void main(String[] pArgs)
    throws ServletException
  {
    ConditionalForwardingFilter filter = new ConditionalForwardingFilter();
    // Runs without init, so debug output is off. pArgs[0] is the prefix list and every later
    // argument is a path to test.
    Pattern pattern = filter.buildPatternFromString(pArgs[0]);
    
    // Run through test paths
    for (int ii = 1; ii < pArgs.length; ii++)
    {
      System.out.println("matches(" + pArgs[ii] + ") = " +
			 pattern.matcher(pArgs[ii]).lookingAt());
    }
  }

} // end of class: ConditionalForwardingFilter
