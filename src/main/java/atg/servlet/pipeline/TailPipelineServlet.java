package atg.servlet.pipeline;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;

/**
 * The tail of the request pipeline: it resumes the container's filter chain (handed on by
 * PageFilter in a request attribute) with the Dynamo request and response, so the page or
 * servlet the request was for runs with them.
 */
public class TailPipelineServlet extends PipelineableServletImpl
{
  //-------------------------------------
  @Override
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    FilterChain chain = (FilterChain) pRequest.getAttribute(ServletUtil.PAGE_FILTER_CHAIN_ATTRIBUTE);
    if (chain == null) {
      if (isLoggingDebug())
        logDebug("no filter chain for " + pRequest);
      passRequest(pRequest, pResponse);
      return;
    }
    chain.doFilter(pRequest, pResponse);
  }
}
