/*
 * Renders an admin page for a virtual file system in one of three modes, chosen by request
 * parameters. A non-empty path parameter prints that file's contents as escaped text. Otherwise,
 * print_vfs set to "true" walks the tree from the root, printing directory names and a link for
 * each file. Any other case prints a single "show files" link. The file links that printTree
 * builds carry the file's absolute path in the path parameter, so following one comes back to
 * printAdmin in the first mode.
 */
package atg.vfs;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceAdminServlet;
import atg.servlet.ServletUtil;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Override printAdmin to show the contents of this VFS.
 */
public class VirtualFileSystemAdminServlet extends ServiceAdminServlet
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemAdminServlet.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Static constants
  //-------------------------------------

  public static final String PRINT_VFS_PARAM = "print_vfs";
  public static final String PATH_PARAM = "path";

  //-------------------------------------
  // Public methods
  //-------------------------------------
  public VirtualFileSystemAdminServlet(VirtualFileSystem pVFS, Nucleus pNucleus)
  {
    // The file system is handed to the superclass as the service, and getVirtualFileSystem casts
    // it back.
    super(pVFS, pNucleus);
  } // end of constructor

  //-------------------------------------
  // Public accessors
  //-------------------------------------

  public VirtualFileSystem getVirtualFileSystem()
  {
    return (VirtualFileSystem)mService;
  } // end of getVirtualFileSystem()

  //-------------------------------------
  // Protected methods
  //-------------------------------------
  protected void printAdmin(HttpServletRequest pRequest,
                            HttpServletResponse pResponse,
                            ServletOutputStream pOut)
       throws ServletException, IOException
  {
    VirtualFileSystem vfs = getVirtualFileSystem();

    String path = pRequest.getParameter(PATH_PARAM);
    // The path parameter is checked first and wins over print_vfs; an empty value counts as absent
    // and falls through to the listing modes.
    if (path != null && ! "".equals(path)) {
      String url = formatServiceName(pRequest.getPathInfo(), pRequest);
      pOut.println("<p><strong><a href=\"" + url + "?" + PRINT_VFS_PARAM + "=true\">"
                   + VFSConstants.getStringResource("VFS_ADMIN_SHOW_FILES_LINK")
                   + "</a></strong><p>");
      pOut.println("<p><strong><a href=\"" + url + "?" + PRINT_VFS_PARAM + "=false\">"
                   + VFSConstants.getStringResource("VFS_ADMIN_HIDE_FILE_DATA_LINK") 
                   +"</a></strong><p>");
      pOut.println("<pre>");
      // The text is HTML-escaped so that file contents appear literally inside the pre block and
      // are not read as markup.
      pOut.println(ServletUtil.escapeHtmlString(String.
					  valueOf(VirtualFileUtils.readChars(vfs.getFile(path), null))));
      pOut.println("</pre>");
    } else {
      String showVFSParam = pRequest.getParameter(PRINT_VFS_PARAM);
      // Any casing of "true" shows the tree; any other value, or none, shows only the link to show
      // files.
      if (showVFSParam != null && showVFSParam.equalsIgnoreCase("true")) {
        String url = formatServiceName(pRequest.getPathInfo(), pRequest);
	pOut.println("<p><strong><a href=\"" + url + "?" + PRINT_VFS_PARAM + "=true\">" 
                     + VFSConstants.getStringResource("VFS_ADMIN_REFRESH_FILES_LINK")
                     + "</a></strong><p>");
        pOut.println("<p><strong><a href=\"" + url + "?" + PRINT_VFS_PARAM + "=false\">" 
                     + VFSConstants.getStringResource("VFS_ADMIN_HIDE_FILES_LINK")
                     + "</a></strong><p>");

	// The root is fetched by the separator string, which the interface fixes as "/".
	VirtualFile root = vfs.getFile(vfs.separator());

        printTree(pRequest, pResponse, pOut, root, 0);
      } else {
        String url = formatServiceName(pRequest.getPathInfo(), pRequest);
	pOut.println("<p><strong><a href=\"" + url + "?" + PRINT_VFS_PARAM + "=true\">" 
                     + VFSConstants.getStringResource("VFS_ADMIN_SHOW_FILES_LINK") + "</a></strong><p>");
      } // end of if-else
    } // end of if-else
  } // end of printAdmin

  protected void printTree(HttpServletRequest pRequest,
                           HttpServletResponse pResponse,
                           ServletOutputStream pOut,
                           VirtualFile pEntry, int pDepth)
       throws ServletException, IOException
  {
    // Each level of depth adds two non-breaking spaces, so an entry at depth 2 is indented by
    // four.
    for (int i = 0; i < pDepth; i++) {
      pOut.println("&nbsp;&nbsp;");
    } // end of for ()

    if (pEntry.isDirectory()) {
      // The root has no name (null), which not every container's stream prints
      pOut.println(pEntry.getName() == null ? "" : pEntry.getName());
      // The separator after the name marks the entry as a directory; the root therefore prints as
      // "" followed by "/".
      pOut.println(getVirtualFileSystem().separator());
      pOut.println("<br/>");

      int childDepth = pDepth + 1;
      // Children are resolved by name through getChild, and any name that resolves to null is
      // skipped without output.
      String[] children = pEntry.list();
      for (int i = 0; i < children.length; i++) {
        VirtualFile child = pEntry.getChild(children[i]);
        if (child != null)
          printTree(pRequest, pResponse, pOut, child, childDepth);
      } // end of for ()
    } else {
      // Encoding turns "/a b/c.txt" into "%2Fa+b%2Fc.txt", and the replace restores the slashes,
      // giving "/a+b/c.txt".
      StringBuffer url = new StringBuffer(formatServiceName(pRequest.getPathInfo(), pRequest));
      // The link passes the file's absolute path back as the path parameter, which printAdmin
      // reads.
      url.append("?").append(PATH_PARAM).append("=").append(URLEncoder.encode(pEntry.getAbsolutePath(), "UTF-8").replace("%2F", "/"));
      pOut.println("<a href=\"" + url.toString() + "\">" + pEntry.getName() + "</a>");
      pOut.println("<br/>");
    } // end of if-else
  } // end of printTree()

}
