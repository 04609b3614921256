package atg.servlet.pipeline;

import javax.servlet.Servlet;

/**
 * A pipeline servlet that inserts itself into the pipeline after a given servlet when it
 * starts, so the pipeline's configuration need not name it.
 */
public interface InsertableServlet extends Servlet
{
  /** Sets the servlet after which this one is inserted */
  public void setInsertAfterServlet(Servlet pServlet);

  /** Returns the servlet after which this one is inserted */
  public Servlet getInsertAfterServlet();
}
