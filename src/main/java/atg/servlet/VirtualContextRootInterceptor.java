package atg.servlet;

import atg.core.util.StringUtils;

import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * This interceptor looks for context roots that are mapped to virtual context
 * roots
 */
public
class VirtualContextRootInterceptor
  extends ContextRootSwappingInterceptor
{

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/VirtualContextRootInterceptor.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Member variables
  //-------------------------------------

  private VirtualContextRootService mVirtualContextRootService;

  //-------------------------------------
  // Property: virtualContextRootService
  //-------------------------------------

  /**
   * Set the Virtual Context Root Service
   */
  public void setVirtualContextRootService(VirtualContextRootService pVirtualContextRootService) {
    mVirtualContextRootService = pVirtualContextRootService;
  }

  /**
   * Get the Virtual Context Root Service
   */
  public VirtualContextRootService getVirtualContextRootService() {
    return mVirtualContextRootService;
  }
  
  /**
   * Check to see if there is a context root to switch to
   * Returns true if there is a context root to switch to, false otherwise
   */
  protected boolean shouldContinue(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse,
      FilterChain pChain)
  {
    // Returns false when no service is set or the service reports no virtual mapping for the URI.
    // If a pattern-matching rule filter exists, the URI it builds is checked instead of the raw
    // request URI.
    boolean success = true;
    String requestURI = null;
    // With a null request, requestURI stays null and is passed as is to
    // hasVirtualContextRootMappings.
    if(pRequest != null){
      if(getVirtualContextRootService() != null && getVirtualContextRootService().getURLPatternMatchingRuleFilter() != null) 
        requestURI = getVirtualContextRootService().getURLPatternMatchingRuleFilter().getPatternMatchingURLForRequest(pRequest);
      else
        requestURI = pRequest.getRequestURI();
    }
    
    if(getVirtualContextRootService() == null || !getVirtualContextRootService().hasVirtualContextRootMappings(requestURI)){
      success = false;
    }

    return success;
  }
  
  /**
   * Returns the other servlet context info
   */
  protected ContextRootSwappingService.ServletContextInfo getOtherContext(ServletContext pContext, String pPath, boolean pCheckForValidPath)
  {
    String servletPath = pPath;
    // This requires virtualContextRootService to be non-null.
    ContextRootSwappingService.ServletContextInfo contextInfo = getVirtualContextRootService().getContextRootForVirtualContextRoot(pContext, servletPath, pCheckForValidPath);
    return contextInfo;
  }
  
  /**
   * Returns the full virtual context root for the request
   */
  protected String getFullUrlForRequest(DynamoHttpServletRequest pRequest) {
    String fullUrl = null;
    // Returns null when there is no service or no pattern-matching rule filter; there is no
    // fallback to the request URI here.
    if(getVirtualContextRootService() != null && getVirtualContextRootService().getURLPatternMatchingRuleFilter() != null)
      fullUrl = getVirtualContextRootService().getURLPatternMatchingRuleFilter().getPatternMatchingURLForRequest(pRequest);
    
    return fullUrl;
  }
  
  /**
   * Null implementation - should be overriden if needed
   */
  protected void handleCleanup(DynamoHttpServletRequest pRequest, HttpServletResponse pResponse,
      FilterChain pChain, ServletContext pContext)
  {
    //no op
  }
  
  protected void preDispatch(DynamoHttpServletRequest pRequest,
      HttpServletResponse pResponse, FilterChain pChain, String pOriginalContextRoot,
      ServletContext pOtherContext, String pServletPath, Map<String, String> pFixForwardMap)
  {
    // Both values must be non-empty; otherwise pFixForwardMap is left unchanged.
    if(!StringUtils.isEmpty(pOriginalContextRoot) && !StringUtils.isEmpty(pServletPath)){
      pFixForwardMap.put("context_path", pOriginalContextRoot);
      pFixForwardMap.put("servlet_path", pServletPath);
    }

  }
}
