package atg.servlet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * The response object of the request pipeline. It wraps the container's response, knows its
 * DynamoHttpServletRequest, sends redirects within the web application, and can have its
 * output sent elsewhere (a page tag sends a droplet's output into the page being written).
 */
public class DynamoHttpServletResponse extends HttpServletResponseWrapper
{
  DynamoHttpServletRequest mRequest;
  ServletOutputStream mOutputStream;
  PrintWriter mWriter;

  //-------------------------------------
  /**
   * Wraps a container response.
   * @param pResponse the response to wrap
   */
  public DynamoHttpServletResponse(HttpServletResponse pResponse) {
    super(pResponse);
  }

  /** Returns the request this response belongs to */
  public DynamoHttpServletRequest getRequest() {
    return mRequest;
  }

  /** Sets the request this response belongs to */
  public void setRequest(DynamoHttpServletRequest pRequest) {
    mRequest = pRequest;
  }

  /** Returns the container response this response wraps */
  public HttpServletResponse getHttpResponse() {
    return (HttpServletResponse) getResponse();
  }

  //-------------------------------------
  /**
   * Sends this response's output to the given stream instead of the container's; null goes
   * back to the container's output.
   */
  public void setOutputStream(ServletOutputStream pOutputStream) {
    mOutputStream = pOutputStream;
    mWriter = null;
  }

  /** Sends this response's character output to the given writer; null undoes it */
  public void setWriter(PrintWriter pWriter) {
    mWriter = pWriter;
  }

  /** Returns the stream set with setOutputStream, or null */
  public ServletOutputStream getRedirectedOutputStream() {
    return mOutputStream;
  }

  /** Returns the writer set with setWriter (or made over the set stream), or null */
  public PrintWriter getRedirectedWriter() {
    return mWriter;
  }

  @Override
  public ServletOutputStream getOutputStream() throws IOException {
    if (mOutputStream != null)
      return mOutputStream;
    return super.getOutputStream();
  }

  @Override
  public PrintWriter getWriter() throws IOException {
    if (mWriter != null)
      return mWriter;
    if (mOutputStream != null) {
      if (mWriter == null) {
        String enc = getCharacterEncoding();
        mWriter = new PrintWriter(new OutputStreamWriter(mOutputStream,
                                                         enc == null ? "ISO-8859-1" : enc));
      }
      return mWriter;
    }
    return super.getWriter();
  }

  @Override
  public void flushBuffer() throws IOException {
    if (mWriter != null)
      mWriter.flush();
    if (mOutputStream != null)
      mOutputStream.flush();
    else
      super.flushBuffer();
  }

  //-------------------------------------
  /**
   * Redirects to a URL of this web application: a path starting with "/" is taken relative
   * to the request's context path, and the session id is encoded into it as needed.
   * @param pURL the URL to redirect to
   * @param pRequest the request being answered
   */
  public void sendLocalRedirect(String pURL, DynamoHttpServletRequest pRequest)
    throws IOException
  {
    String url = pURL;
    if (url.startsWith("/") && pRequest != null) {
      String contextPath = pRequest.getContextPath();
      if (contextPath != null && contextPath.length() > 0 && !url.startsWith(contextPath + "/"))
        url = contextPath + url;
    }
    sendRedirect(encodeRedirectURL(url));
  }

  @Override
  public String toString() {
    return "DynamoHttpServletResponse[" + getStatus() + "]";
  }
}
