package atg.servlet;

import atg.vfs.VirtualFile;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The base of servlets that serve virtual files: a subclass finds the file's URI in the
 * request and the VirtualFile it names; this class writes the file to the response, with
 * its content type (from the servlet context's MIME map, else guessed from its name), its
 * length and its modification date.
 */
public abstract class GenericVirtualFileServletBase extends GenericServletService
{
  /**
   * Returns the URI of the file the request asks for, or null.
   */
  protected abstract String getVirtualFileUri(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws IOException, ServletException;

  /**
   * Returns the file a URI names, or null if there is none.
   */
  protected abstract VirtualFile getVirtualFile(HttpServletRequest pRequest, HttpServletResponse pResponse,
                                                String pUri)
    throws IOException, ServletException;

  //-------------------------------------
  @Override
  public void handleService(ServletRequest pRequest, ServletResponse pResponse)
    throws IOException, ServletException
  {
    handleService((HttpServletRequest) pRequest, (HttpServletResponse) pResponse);
  }

  /**
   * Serves the file the request asks for; a request that names no file, or a file that does
   * not exist, is answered with 404.
   */
  void handleService(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws IOException, ServletException
  {
    String uri = getVirtualFileUri(pRequest, pResponse);
    VirtualFile vf = (uri == null) ? null : getVirtualFile(pRequest, pResponse, uri);
    if (vf == null) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    handleService(pRequest, pResponse, vf);
  }

  /**
   * Writes a virtual file to the response.
   */
  void handleService(HttpServletRequest pRequest, HttpServletResponse pResponse, VirtualFile pFile)
    throws IOException, ServletException
  {
    if (!pFile.exists() || pFile.isDirectory()) {
      pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    String type = getContentType(pFile.getName());
    if (type != null)
      pResponse.setContentType(type);
    long length = pFile.getLength();
    if (length >= 0)
      pResponse.setContentLengthLong(length);
    long modified = pFile.getLastModified();
    if (modified > 0)
      pResponse.setDateHeader("Last-Modified", modified);
    try (InputStream in = pFile.getInputStream()) {
      OutputStream out = pResponse.getOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while ((n = in.read(buf)) > 0)
        out.write(buf, 0, n);
      out.flush();
    }
  }

  /** Returns the content type of a file name, or null */
  protected String getContentType(String pName) {
    String type = null;
    if (getServletConfig() != null)
      type = getServletConfig().getServletContext().getMimeType(pName);
    if (type == null)
      type = java.net.URLConnection.guessContentTypeFromName(pName);
    return type;
  }
}
