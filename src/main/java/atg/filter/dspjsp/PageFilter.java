package atg.filter.dspjsp;

import atg.core.util.ThreadLocalRegistries;
import atg.core.util.ThreadLocalsState;
import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.HeadPipelineServlet;
import atg.taglib.dspjsp.Utils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This filter starts the ATG Dynamo Pipeline for a request.
 *
 * It finds the start servlet (as registered by NucleusServlet in the servlet context attribute
 * "atg.servlet.startRequestServletName") and runs it with this page filter's chain.
 *
 * Here is an example snipet from Dyanmo web.xml file:
 *<filter>
 *  <filter-name>pagefilter</filter-name>
 *  <filter-class>atg.filter.dspjsp.PageFilter</filter-class>
 *</filter>
 * <filter-mapping>
 *  <filter-name>pagefilter</filter-name>
 *  <url-pattern>/*</url-pattern>
 *  <dispatcher>REQUEST</dispatcher>
 *  <dispatcher>FORWARD</dispatcher>
 *  <dispatcher>ERROR</dispatcher>
 *  <dispatcher>INCLUDE</dispatcher>  <-- or any combination of these 
 * </filter-mapping>
 *
 *
 * Here is a list of initialization parameters used in this class to set behavior:
 *
 * <dl>
 * <dt> atg.filter.PageFilterDebug
 * <dd> Used to turn on debugging to standard out indicating the behavior of this class.
 *      By default it is not set to true.  Setting this to true will result in many messages, 
 *      so only do this when debugging the behavior of this class.
 * </dl>
 *
 * Here is an example initialization parameter list to turn on debugging: 
 *
 *<param-name>atg.filter.PageFilterDebug</param-name>
 *  <param-value>true</param-value> 
 *</init-param>
 */
public class PageFilter
  implements Filter
  {
    //-------------------------------------
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/filter/dspjsp/PageFilter.java#3 $$Change: 1174377 $";
    
    /**
     * The init param used to determine if debugging behavior is turned on.
     */
    public static final String DEBUG_ATTRIBUTE = "atg.filter.PageFilterDebug";

  /**
   * The tail pipeline servlet. This servlet is important for resuming the execution of the pipeline
   * after a standard JSP has done a forward to JSP which may have not invoked a DAS Pipeline (meaning
   * that the TailPipelineServlet was not added to the chain).
   */  
  public static final String TAIL_PIPELINE_SERVLET_PATH =
    "/atg/dynamo/servlet/dafpipeline/TailPipelineServlet";                                           
  
    // instance variables
    DynamoHttpServletRequest mRequest;
    /**
     * These per-request fields live on the filter instance, so every request through this filter
     * writes to the same fields. performFilterCleanup nulls them after each pipeline run.
     */
    DynamoHttpServletResponse mResponse;
    DynamoHttpServletRequest mOldRequest;
    DynamoHttpServletResponse mOldResponse;
    HttpServletRequest mOriginalRequest;
    HttpServletResponse mOriginalResponse;
    boolean mSendEventsResult;
    boolean mClaimedAfterGets;
    boolean mStarted;
    boolean mSessionNeedsRestore;
    boolean mDebug;

    private FilterConfig mConfig;
      
    public static String ATTR_TOP_LEVEL = "atg.filter.PageFilter.topLevel";
    
    //-------------------------------------
    /**
     *      Called when the filter is instantiated. 
     * This method will initialize the member variables with values provided in the web.xml file.  
     * See list above for possible values.  
     **/
    @Override
    public void init(FilterConfig pConfig)
      throws ServletException
    {
      mConfig = pConfig;      
      String debugStr = 
        mConfig.getServletContext().getInitParameter(DEBUG_ATTRIBUTE);

      // The debug flag is read from the servlet context's init parameters, not this filter's own,
      // and is only on for a case-insensitive "true".
      if("true".equalsIgnoreCase(debugStr))
        {
          mDebug = true;      
          debug("In FilterConfig.init() ");
        }
    }

    //-------------------------------------
    /**
     *       Cleans up unnecessary member variables. 
     * 
     */
    @Override
    public void destroy()
    {
      // mDebug is cleared first, so cleanup logs nothing during destroy.
      mDebug = false;
      performFilterCleanup();    
    }

    //-------------------------------------
    /**
     * 
     * Main method of class.  It performs all of the filtering done when a new request is made. The 
     * job of this method is to invoke the original single start servlet and start the page filters 
     * flow.
     * 
     **/
    @Override
    public void doFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) throws IOException, ServletException 
    {
      // Any value except Boolean.FALSE, including no attribute at all, counts as top level. Nested
      // dispatches of the same request see the FALSE set below.
      boolean bTopLevel = ! Boolean.FALSE.equals
	(request.getAttribute(ATTR_TOP_LEVEL));

      // A top-level request should not find a current request thread local still set
      if (bTopLevel && (null != ServletUtil.getCurrentRequest())) {
        // A current request still bound to this thread belongs to an earlier request. It is
        // reported and cleared so this request never sees it.
        ServletUtil.reportLeakedCurrentRequest();
        ServletUtil.setCurrentRequest(null);
        ServletUtil.setCurrentResponse(null);
      }

      // Capture the thread local state so it can be restored when the
      //  top-level request is done.
      ThreadLocalsState stateRestore = null;
      if (bTopLevel) {
        // The thread-local snapshot is taken only at top level and restored in the finally block.
        // This way nested dispatches do not reset thread locals mid-request. stateRestore is
        // non-null whenever bTopLevel is true.
        stateRestore = ThreadLocalRegistries.REQUEST_REGISTRY.
	  getCurrentThreadLocalsState();
        request.setAttribute(ATTR_TOP_LEVEL, Boolean.FALSE);
      }

      try {
	innerDoFilter(request, response, chain);
      }
      finally {
        // Removing the marker means a later pass of this request object is treated as top level
        // again.
        if (bTopLevel) {
          // reset the request attribute
          request.removeAttribute(ATTR_TOP_LEVEL);
          stateRestore.restoreToCurrentThread();  
          ServletUtil.setSessionConfNumCacheRequest(null);
        }
      }

    }

    protected void innerDoFilter(ServletRequest request, ServletResponse response,
                         FilterChain chain) 
      throws IOException, ServletException {

      DynamoHttpServletRequest drequest = null;
      DynamoHttpServletResponse dresponse = null;

      Nucleus nucleus = Nucleus.getGlobalNucleus();
      // Before Nucleus has started, requests pass straight down the chain without the pipeline.
      if (nucleus == null) {
	error("Nucleus has not yet been started. The servlet pipeline will not be " +
	      "executed.");
	chain.doFilter (request, response);
	return;
      }

      if (mDebug) {
        debug("FilterConfig = "+mConfig+"hashCode="+mConfig.hashCode());
      }      

      // There are times in other filters where we have to force the execution of this filter, even
      // if it wouldn't normally get executed, as in an error page.
      // An ErrorFilter may have determined that we should run this filter for a request
      // that is going to an error page.
      if((((ServletUtil.isWebSphere() || ServletUtil.isWebLogic()) && 
           request.getAttribute("atg.servlet.ErrorFilter.ErrorFilterNeedsPipelineExecution") != null &&           
           request.getAttribute("atg.PageFilter.enabled") != null))
        || (request.getAttribute("atg.servlet.ForwardFilter.EnablePageFilterAfterForward") != null)) {

        // Both trigger flags are cleared before the tail servlet runs so they do not trigger this
        // branch again. If the Dynamo request or response, or the tail servlet, cannot be found,
        // handling falls through to the normal path.
        request.removeAttribute("atg.servlet.ErrorFilter.ErrorFilterNeedsPipelineExecution");
        request.removeAttribute("atg.servlet.ForwardFilter.EnablePageFilterAfterForward");
        drequest = ServletUtil.getDynamoRequest(request);
        dresponse = ServletUtil.getDynamoResponse(request, response);
        if(drequest != null && dresponse != null) {
          // The tail pipeline servlet resumes the pipeline with the existing Dynamo request
          // instead of starting a new one.
          Servlet s = (Servlet) nucleus.
                        resolveName(TAIL_PIPELINE_SERVLET_PATH);
          if(s != null) {
            s.service(drequest, dresponse);
            return;
          }
        }
      }

      // If we are here, we already ran the page filter, so we are going to chain
      if(request.getAttribute("atg.PageFilter.enabled") != null){
        // "atg.PageFilter.enabled" means the pipeline was already started for this request. The
        // nested dispatch only rechecks the session name context and continues the chain.
        if(mDebug) {
          debug("returning from recursive invocation of PageFilter session="+
                ((HttpServletRequest)request).getSession(true).getId()+" uri="+
                ((HttpServletRequest)request).getRequestURI()+
                " include uri="+request.getAttribute("javax.servlet.include.request_uri"));
        }
	// Check the parent session name context before continuing down the chain.
	Utils.checkParentSessionNameContext ((HttpServletRequest) request,
					     (HttpServletResponse) response,
					     mConfig.getServletContext());

        chain.doFilter (request, response);
	return;
      }
        
      // This is set before the pipeline starts so any re-entry during dispatch takes the branch
      // above. It is removed again in the finally block.
      request.setAttribute("atg.PageFilter.enabled", Boolean.TRUE);

      // Sometimes this servlet may already have been executed by Nucleus, within the
      // dispatching of pipelines on Nucleus.  This will be an indicator of if we need to 
      // run this servlet again to build the request pipeline, or if we already have.
      if(ServletUtil.getDynamoRequest(request) != null) {
        if(mDebug)
          debug("Found a dynamo request attribute in request.No need to traverse pipline again.");
        chain.doFilter(request, response);        
        return;
      }
      
      // For this webApp we have one servlet that kicks of the pipeline, so we
      // Assume that this servlet is the first servlet in the pipeline, and run it.
      String startServletPath = (String)mConfig.getServletContext().
                  getAttribute("atg.servlet.startRequestServletName");
      Servlet s = null; 

      // A missing start-servlet attribute or an unresolvable name leaves s null, which ends in the
      // ServletException below.
      if (startServletPath == null)
        {
          error("The first pipeline servlet has not been defined. Check your web.xml file to be sure it " +
                "includes NucleusServlet. Look at dyn.war's web.xml file for an example.");
        }
      else
        {
          s = (Servlet) nucleus.resolveName(startServletPath);                               
        }

      if (s !=null)
      {
        // Make the pre-session servlet before continuing with the rest of a session-based pipeline
        if(s instanceof HeadPipelineServlet) {
          HeadPipelineServlet headPipelineServlet = (HeadPipelineServlet)s; 
          // A true result means the pre-session servlet has already dealt with the response. The
          // pipeline, the post-request processors and cleanup are then skipped.
          if (headPipelineServlet.invokePreSessionServlet(
              (HttpServletRequest)request,(HttpServletResponse)response)) {
            return;
              }
        }
        if(mDebug)
          debug("Starting Dynamo pipeline...");

        // Check the session name context by comparing the values retrieved from both the 
        // parent session and the current request attribute.  If the same, set a variable which 
        // will be used to restore the original values after the the filter.
        boolean shouldRestoreSession = Utils.checkParentSessionNameContext 
          ((HttpServletRequest)request,(HttpServletResponse)response,mConfig.getServletContext());
	
        // set this as an attribute on the session so that it won't get lost 
        ((HttpServletRequest)request).getSession().setAttribute(ServletUtil.SESSION_NEEDS_RESTORE, 
                                                                new Boolean(shouldRestoreSession));
        if(mDebug)
          debug("session needs restore value="+shouldRestoreSession);

        // The filter chain is handed to the pipeline through a request attribute, since s.service
        // takes no chain argument.
        request.setAttribute(ServletUtil.PAGE_FILTER_CHAIN_ATTRIBUTE, chain);

        // Make the host servlet context available to the pipeline.
        ServletContext sc = mConfig.getServletContext();
        request.setAttribute("HOST_SERVLET_CONTEXT_ATTR", sc);

        try 
        {
          // The finally block makes post-request processors and cleanup run even when the pipeline
          // throws.
          s.service(request, response);
        }
        finally
        {
          // Load these vars in a finallly block around the service method since we
          // should load these even if we see an exception of some kind

          drequest = 
            (DynamoHttpServletRequest) request.getAttribute("atg.servlet.request");

	  // drequest is null when the pipeline never set "atg.servlet.request". dresponse is then null
	  // too, and both are passed on as they are.
	  mRequest = drequest;
          dresponse = drequest != null? drequest.getResponse():null;
          mResponse = dresponse;

          // Remove the enabled attribute from this request, when this dispatch is over.  This
          // way if we were triggering this filter because of a dispatching of a pipeline
          // on a servlet, we will execute the filter next time.
          request.removeAttribute("atg.PageFilter.enabled");

          // Run any pipeline processors that may have been added by the request.          
          ServletUtil.processPostRequestProcessors(drequest, dresponse);           

          // cleanup state associated with this this filter
          performFilterCleanup();
        }
      }
      else
      {
	System.out.println("*** PageFilter: cannot get a start request servlet.");
	throw new ServletException ("PageFilter: cannot get a start request servlet.");
      }
    }

    //-------------------------------------
    /**
     * Cleans up unecessary state variables
     * 
     **/
    public void performFilterCleanup()
    {    
      if(mDebug)
        debug("Initializing filter state");

      // free up objects when requests are complete
      mRequest = null;
      mResponse = null;
      mSendEventsResult = false;
      mClaimedAfterGets = false;
      mOldRequest = null;
      mOldResponse = null;
      mOriginalResponse = null;
      mOriginalRequest = null;
    }

    //-------------------------------------
    // Logging methods
    //-------------------------------------
    void log(Object pMessage) {
      if (pMessage == null) return;
      mConfig.getServletContext().log(pMessage.toString());
    }

    void debug(Object pMessage) {
      if (!mDebug) return;
      if (pMessage == null) return;
      // Debug output goes to both the context log and standard out, and is written only when
      // mDebug is set.
      mConfig.getServletContext().log("**** debug PageFilter [" + hashCode() +"] :" + pMessage.toString());
      System.out.println("**** debug PageFilter: " + pMessage.toString());
    }

    void error(Object pMessage) {
      if (pMessage == null) return;
      mConfig.getServletContext().log("**** Error PageFilter [" + hashCode() +"] :" + pMessage.toString());
      System.out.println("**** Error PageFilter: " + pMessage.toString());
    }
 
}
