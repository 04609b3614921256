package atg.servlet;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletResponse;

/**
 * This interface defines a "pipeline interceptor" that can intercept a request
 * in the request-handling flow. Implementations can handle requests on their own
 * if they are configured to intercept them. Or, for the case when a request does
 * not need to be intercepted, the preIntercept method can be implemented to allow
 * the interceptor to gather information about the request.
 */
public interface TailPipelineInterceptor {
  /**
   * Interface fields are implicitly public, static and final, so unlike the CLASS_VERSION fields
   * of the classes, this one cannot be reassigned. Every implementation inherits it as a constant,
   * and an implementing class that declares its own CLASS_VERSION hides it.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/TailPipelineInterceptor.java#3 $$Change: 1174377 $";

  /**
   * Intercept the current request if it should be intercepted. 
   * @param pRequest the incoming DynamoHttpServletRequest
   * @param pResponse the outgoing HttpServletResponse
   * @param pFilterChain If the request is allowed to go through, 
   * this is the pipeline chain of remaining servlet to service this request.
   * @return whether the request was intercepted
   */
  public boolean interceptRequest(DynamoHttpServletRequest pRequest, 
                                  HttpServletResponse pResponse, 
                                  FilterChain pFilterChain);
    
  /**
   * Allows an implementation that does not want to intercept a request to 
   * get information about the request.
   * @param pRequest the incoming DynamoHttpServletRequest
   * @param pResponse the outgoing HttpServletResponse
   * @param pFilterChain If the request is allowed to go through, 
   * this is the pipeline chain of remaining servlet to service this request.
   * @return the implementation's result
   */
  public boolean preInterceptRequest(DynamoHttpServletRequest pRequest, 
                                     HttpServletResponse pResponse, 
                                     FilterChain pFilterChain);
}
