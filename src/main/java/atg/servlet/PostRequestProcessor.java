package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Work that runs once a request's pipeline is done (added with
 * ServletUtil.addPostRequestProcessor, run by PageFilter).
 */
public interface PostRequestProcessor
{
  /**
   * Called after the request's pipeline has run.
   * @param pRequest the request
   * @param pResponse the response
   */
  public void afterRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
