package atg.servlet;

import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

//--------------------------------------------------------------------------
/**
 * This servlet returns file resources to the client from the VersionManager's
 * internal virtual file (AssetVersion) system.  It can be used to return 
 * non-java file types to the client (such as .jpg, .gif, or .class files). For example it would 
 * permit serving images associated with a Profile for display on a web page, or serving 
 * Workflow resources such as class files that may have been created by a designer.
 * <p>
 * 
 * <i>Important Notes:</i>
 *
 * <ul>
 * 
 * <li>The VersionManagerURI is passed into this servlet as an HTTP query
 * parameter to the URL - for example:<br>
 *   <b><code>http://webserver.example:8520/virtual/virtualfileservlet.jsp?uri=someUser@/atg/versionmanager/Workspace/MyCurrentWorkspace/content/images/coolImage.gif</code></b><br>
 *   Breaking apart the URL above, see that the path portion has the context root, and the
 *   jsp running, but no value for "path" servlet parameter (compared to the VirtualFileServletBase 
 *   class). Instead there is a query parameter "uri" which has the VersionManagerURI. This is
 *   how the servlet knows which asset (and version) is being requested.
 * <li>This servlet can either be configured via JavaServer pages or deployment descriptors.  
 * 
 *</ul>
 * 
 * <p>To use:
 * <p><b>JSP Configuration:</b>
 *
 * <p>This servlet can be configured and accessed via a JSP.
 * For example:
 * <pre>
 *
 * &lt;%@ page language="java" 
 *           import="atg.servlet.*, atg.userprofiling.*, atg.repository.servlet.*" 
 * 
 *          contentType="application/octet-stream" 
 *          session="false" 
 *          buffer="none"
 * %&gt;
 *
 *  atg.servlet.UriVirtualFileServlet 
 *        vvsServlet 
 *        = (atg.servlet.UriVirtualFileServlet) Nucleus.getGlobalNucleus().resolveName(
 *          "/atg/virtual/VirtualFileServlet");
 *
 *  vvsServlet.handleService(request, response);
 *
 * &lt;%
 *
 * %&gt;
 *
 * </pre>
 * In this case, all of the setup for the servlet is accomplished
 * in the servlet configuration in the component's nucleus configuration file.
 * <p>
 *
 * <pre>
 * 
 *# The main installation directory
 * base.dir=&lt;base_dir&gt;
 * 
 *# Path to the config directory where the key manager config files live
 *# we have included the directory where our key manager config file lives
 * configPath=$base.dir/atg/dynamo/security/config,&lt;filesystem_root&gt;\\ATG\\ATG&lt;version&gt;\\DPS\\config
 *class=atg.servlet.UriVirtualFileServlet
 * 
 *# The atg.versionmanager.VersionManager component
 * versionManager=/atg/vvs/vvsmgr
 * 
 * </pre>
 *<br>
 *
 * <p><b>Deployment Descriptor Configuration:</b>
 * This servlet can be configured like any servlet in a web-app deployment
 * descriptor:
 *<br><br>i.e.
 * <pre>
 *
 *     &lt;servlet&gt;
 *	    &lt;servlet-name&gt;UriVirtualFileServlet&lt;/servlet-name&gt;
 *	    &lt;servlet-class&gt;atg.servlet.UriVirtualFileServlet&lt;/servlet-class&gt;
 *      &lt;load-on-startup&gt;1&lt;/load-on-startup&gt;
 *      &lt;init-param&gt;
 *        &lt;param-name&gt;uriQueryParameter&lt;/param-name&gt;
 *        &lt;param-value&gt;uri&lt;/param-value&gt;
 *      &lt;/init-param&gt;
 *    &lt;/servlet&gt;
 *
 *    &lt;servlet-mapping&gt;
 *	    &lt;servlet-name&gt;UriVirtualFileServlet&lt;/servlet-name&gt;
 *	    &lt;url-pattern&gt;/virtual/virtualfileservlet.jsp&lt;/url-pattern&gt;
 *    &lt;/servlet-mapping&gt;
 *
 * </pre>
 *
 */
public class UriVirtualFileServlet 
  extends GenericVirtualFileServletBase
{
  //-------------------------------------
  // Class version string
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/UriVirtualFileServlet.java#3 $"
    + "$Change: 1174377 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  /**
   * For specifying the servlet path as a servlet parameter.
   */
  static public final String QUERYPARAMETER_PATH = "uri"; 

  //-------------------------------------
  // Property: VersionManager
  //-------------------------------------

  VersionManager mVersionManager;

  /**
   * Set the VersionManager to get resources from. 
   * 
@beaninfo
   *   description: The VersionManager to get resource files from.  
   */
  public void setVersionManager(VersionManager pVersionManager) { mVersionManager = pVersionManager; }

  /**
   * Get the VersionManager to get resources from.
   */
  public VersionManager getVersionManager() { return mVersionManager; }

  //-------------------------------------
  // Property: uriQueryParameter
  //-------------------------------------

  String mUriQueryParameter = QUERYPARAMETER_PATH;

  /**
   * Set the query parameter for the servlet's path (uri).  Default is "uri".
   * Setting this property allows access to the servlet using a vanity URI.
   
@beaninfo
   *   description: The query parameter for the servlet's path (uri to use).  Default is "uri".
   */
  public void setUriQueryParameter(String pUriQueryParameter) { mUriQueryParameter = pUriQueryParameter; }

  /**
   * Get the query parameter for the servlet's path
   */
  public String getUriQueryParameter() { return mUriQueryParameter; }
  
  //-------------------------------------
  // Member Functions
  //-------------------------------------

  /**
   * Invoked to start the servlet.
   *
   * <p>This implementation logs a warning if no VersionManager has been
   * configured.
   *
   */
  public void startService(ServletConfig pServletConfig)
      throws ServletException
  {
    // The base class is started first. A missing VersionManager only logs a warning and does not
    // stop startup; requests then fail in getVirtualFile.
    super.startService(pServletConfig);

    if (getVersionManager() == null)
      if (isLoggingWarning())
        logWarning("no version manager has been configured");

  }  // startService


  //
  // Overridden implementations specific to this class
  //

  /**
   * Determines the uri of the virtual file being requested, read from the
   * query parameter named by the uriQueryParameter property.
   *
   * @return The uri of the virtual file being requested or null.
   */

  protected String getVirtualFileUri(HttpServletRequest pHttpServletRequest, HttpServletResponse pHttpServletResponse)
    throws java.io.IOException, ServletException
  {
    // The parameter name comes from uriQueryParameter, which defaults to "uri", as in
    // ?uri=someUser@/path. The result is null when the parameter is absent, and it is then skipped
    // by handleService.
    String uri = null;
    uri = pHttpServletRequest.getParameter(getUriQueryParameter());
    
    return uri;
  }

  /**
   * Resolves pUri to a virtual file through the VersionManager. Returns null when the uri does not
   * give a VersionManagerURI or no asset version exists for it. A VersionException is wrapped in a
   * ContainerServletException that carries the uri.
   */
  protected VirtualFile getVirtualFile(HttpServletRequest pHttpServletRequest,
                                       HttpServletResponse pHttpServletResponse,
                                       String pUri)
       throws java.io.IOException, ServletException
  {
    VersionManager vm  = getVersionManager(); 
    // This is checked on every request because startService only warns when no VersionManager is
    // set.
    if (vm == null)
      throw new ServletException("No version manager configured.");

    if (isLoggingDebug()) logDebug("Trying to resolve uri:" + pUri);

    // A null VersionManagerURI is treated like an unknown asset: null is returned rather than an
    // exception thrown.
    VersionManagerURI vmu = VersionManagerURI.getURI(pUri,vm);
    VirtualFile vf = null;
    try {
      if (vmu != null) {
        AssetVersion av = getVersionManager().getAssetVersion(vmu);
        if (av != null)
          vf = av.getVirtualFile();
      }
    } // try
    catch (VersionException e) {
      throw new ContainerServletException(pUri, e);
    }
    
    // Null here means no file was found; the caller then writes nothing to the response.
    return vf;
  }
  

  //-------------------------------------------------------------------------
  /**
   * Handles service for the virtual file at the given uri.  Nothing is done
   * if the uri does not resolve to a virtual file.
   */
  void handleService(HttpServletRequest pHttpServletRequest,
                     HttpServletResponse pHttpServletResponse,
                     String pPath)
       throws java.io.IOException, ServletException
  {
    // Called by the two-argument overload once a non-null uri has been read from the request.
    VirtualFile vf = getVirtualFile(pHttpServletRequest, pHttpServletResponse, pPath);

    if (isLoggingDebug()) logDebug("vfile: " + vf);
    
    // When the uri resolves to nothing, this method writes no response of its own.
    if (vf != null) 
      handleService(pHttpServletRequest, pHttpServletResponse, vf);
  }
  

  //-----------------------------------
  /**
   * Handles service for the request by reading the virtual file uri from
   * the request and serving that file.  Nothing is done if the request has
   * no uri.
   */
  void handleService(HttpServletRequest pHttpServletRequest,
                     HttpServletResponse pHttpServletResponse)
       throws java.io.IOException, ServletException
  {
    // Nothing is served when the request lacks the uri parameter.
    String uri = getVirtualFileUri(pHttpServletRequest, pHttpServletResponse);

    if (isLoggingDebug()) logDebug("uri: " + uri);
    
    if (uri != null) 
      handleService(pHttpServletRequest, pHttpServletResponse, uri);
  
  }  // handleService

} // UriVirtualFileServlet
