/*
 * Serves one file as a web admin view. getAdminServlet builds the servlet on first call and caches
 * it in mAdminServlet, so every later call returns the same instance. On each request that servlet
 * chooses a content type from the file's extension with getMimetype. It then copies the file to
 * the response output stream in 1024-byte chunks.
 */
package atg.nucleus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Given a file location provides a web view of it.
 * The getAdminServlet() method can be used to set up view.
 */

public class AdminFileViewer implements AdminableService  {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/AdminFileViewer.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  File mFile;
  Servlet mAdminServlet;

  //---------------------------------------------------------------------------
  // constructors
  public AdminFileViewer(File pFile) {
    mFile = pFile;
  }

  //---------------------------------------------------------------------------
  // AdminableService implementation

  @Override
  public synchronized Servlet getAdminServlet() {
    // The method is synchronized, so two threads calling at once cannot each build their own
    // servlet.
    if (mAdminServlet == null) mAdminServlet = createAdminServlet();
    return mAdminServlet;
  }

  /**
   * Creates an implementation of the admin servlet that streams the file
   * contents to the response.
   */
  protected Servlet createAdminServlet() {
    class AdminServlet extends ServiceAdminServlet {
      public AdminServlet(Object pService) {
        super(pService, null);
      }

      @Override
      public void service(HttpServletRequest pRequest,
                          HttpServletResponse pResponse)
          throws javax.servlet.ServletException, java.io.IOException {
        ServletOutputStream out = pResponse.getOutputStream();
        pResponse.setContentType(getMimetype(mFile.getName()));
        byte[] buf = new byte[1024];
        FileInputStream fin = null;
        try {
          fin = new FileInputStream(mFile);
          int numread;
          // read returns -1 only at end of file, and only numread bytes are written, so a final
          // partial chunk (say 300 bytes) is not padded from the stale buffer.
          while ((numread = fin.read(buf)) >= 0) {
            out.write(buf, 0, numread);
          }
        } catch (IOException exc) {
          // A missing or unreadable file, or any other IOException in the copy loop, is answered
          // with 404.
          pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
        } finally {
          // Close failures are ignored so they cannot replace the response already produced.
          try { if (fin != null) fin.close(); } catch (IOException exc) {}
        }
      }
    }

    return new AdminServlet(this);
  }



  /**
   * Only the text after the last dot counts and case is ignored: "index.HTM" gives text/html,
   * "a.tar.gz" gives "gz" and falls to text/plain, and "README" has no dot and gives text/plain.
   */
  String getMimetype(String pFileName) {
    int ix = pFileName.lastIndexOf('.');
    if (ix < 0) {
      return "text/plain";
    }
    // A name ending in a dot yields an empty extension, which matches nothing and returns
    // text/plain.
    String extension = pFileName.substring(ix+1);

    if (
      extension.equalsIgnoreCase("html") ||
      extension.equalsIgnoreCase("htm"))
      return "text/html";

    if (
      extension.equalsIgnoreCase("gif"))
      return "image/gif";

    if (
      extension.equalsIgnoreCase("jpeg") ||
      extension.equalsIgnoreCase("jpg") ||
      extension.equalsIgnoreCase("jpe"))
      return "image/jpeg";

    return "text/plain";
  }
}
