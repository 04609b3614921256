package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.TailPipelineInterceptor;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;

/**
 * The tail of the request pipeline: it resumes the container's filter chain (handed on by
 * PageFilter in a request attribute) with the Dynamo request and response, so the page or
 * servlet the request was for runs with them. An interceptor (such as one that has another web
 * application serve the request) may take the request first.
 */
public class TailPipelineServlet extends PipelineableServletImpl
{
  TailPipelineInterceptor[] mInterceptors;

  /** Sets the interceptors that may take a request before the chain resumes */
  public void setInterceptors(TailPipelineInterceptor[] pInterceptors) {
    mInterceptors = pInterceptors;
  }

  /** Returns the interceptors that may take a request before the chain resumes */
  public TailPipelineInterceptor[] getInterceptors() {
    return mInterceptors;
  }

  //-------------------------------------
  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    FilterChain chain = (FilterChain) pRequest.getAttribute(ServletUtil.PAGE_FILTER_CHAIN_ATTRIBUTE);
    TailPipelineInterceptor[] interceptors = getInterceptors();
    if (interceptors != null) {
      for (TailPipelineInterceptor i : interceptors) {
        if (i.interceptRequest(pRequest, pResponse, chain))
          return;
      }
    }
    if (chain == null) {
      if (isLoggingDebug())
        logDebug("no filter chain for " + pRequest);
      passRequest(pRequest, pResponse);
      return;
    }
    chain.doFilter(pRequest, pResponse);
  }
}
