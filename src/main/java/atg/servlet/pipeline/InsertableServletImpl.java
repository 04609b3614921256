package atg.servlet.pipeline;

import atg.nucleus.ServiceException;

import javax.servlet.Servlet;

/**
 * A pipeline servlet that, when it starts, inserts itself after its insertAfterServlet:
 * it takes over that servlet's next servlet and becomes its next servlet.
 */
public class InsertableServletImpl extends PipelineableServletImpl implements InsertableServlet
{
  Servlet mInsertAfterServlet;

  @Override
  public void setInsertAfterServlet(Servlet pServlet) {
    mInsertAfterServlet = pServlet;
  }

  @Override
  public Servlet getInsertAfterServlet() {
    return mInsertAfterServlet;
  }

  //-------------------------------------
  /**
   * Inserts this servlet into the pipeline after insertAfterServlet.
   */
  @Override
  public void doStartService() throws ServiceException {
    super.doStartService();
    Servlet after = getInsertAfterServlet();
    if (after instanceof PipelineableServletImpl) {
      PipelineableServletImpl prev = (PipelineableServletImpl) after;
      if (prev.getNextServlet() != this) {
        setNextServlet(prev.getNextServlet());
        prev.setNextServlet(this);
      }
      if (isLoggingDebug())
        logDebug("inserted after " + after + ", before " + getNextServlet());
    }
    else if (after != null && isLoggingError()) {
      logError("cannot insert after " + after + ": it is not a pipeline servlet");
    }
  }
}
