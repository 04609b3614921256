package atg.servlet;

import atg.nucleus.Nucleus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The start of the web application (loaded on startup by WEB-INF/web.xml). It starts Nucleus
 * from the web application's config path and sets the servlet context attribute
 * "atg.servlet.startRequestServletName" to the head of the request pipeline, which PageFilter
 * runs for each request. When the web application stops, it stops the Nucleus it started.
 *
 * <dl>
 * <dt>context parameter atg.nucleus.configPath
 * <dd>the config folders, separated by commas or the path separator, a later one
 *     overriding an earlier one; a relative folder is taken in the web application first,
 *     then in the working directory. Default: WEB-INF/config.
 * <dt>context parameter atg.nucleus.initialService
 * <dd>the initial service Nucleus starts. Default: /Initial.
 * <dt>init or context parameter atg.servlet.startRequestServletName
 * <dd>the head of the pipeline. Default: /atg/dynamo/servlet/dafpipeline/HeadPipelineServlet.
 * </dl>
 */
public class NucleusServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  /** The context parameter that names the config path */
  public static final String CONFIG_PATH_PARAM = "atg.nucleus.configPath";

  /** The context parameter that names the initial service */
  public static final String INITIAL_SERVICE_PARAM = "atg.nucleus.initialService";

  /** The servlet context attribute naming the head of the request pipeline */
  public static final String START_REQUEST_SERVLET_NAME = "atg.servlet.startRequestServletName";

  /** The default head of the request pipeline */
  public static final String DEFAULT_START_SERVLET =
    "/atg/dynamo/servlet/dafpipeline/HeadPipelineServlet";

  Nucleus mNucleus;

  //-------------------------------------
  @Override
  public void init(ServletConfig pConfig) throws ServletException {
    super.init(pConfig);
    ServletContext context = pConfig.getServletContext();

    String configPath = resolveConfigPath(context, param(pConfig, CONFIG_PATH_PARAM, "WEB-INF/config"));
    String initial = param(pConfig, INITIAL_SERVICE_PARAM, "/Initial");
    String start = param(pConfig, START_REQUEST_SERVLET_NAME, DEFAULT_START_SERVLET);

    Nucleus nucleus = Nucleus.getGlobalNucleus();
    if (nucleus == null) {
      context.log("NucleusServlet: starting Nucleus from " + configPath);
      try {
        nucleus = Nucleus.startNucleus(new String[] { configPath, "-initialService", initial });
      }
      catch (Exception e) {
        throw new ServletException("Nucleus failed to start from " + configPath, e);
      }
      if (nucleus == null)
        throw new ServletException("Nucleus failed to start from " + configPath);
      mNucleus = nucleus;
    }
    context.setAttribute(START_REQUEST_SERVLET_NAME, start);
  }

  static String param(ServletConfig pConfig, String pName, String pDefault) {
    String value = pConfig.getInitParameter(pName);
    if (value == null)
      value = pConfig.getServletContext().getInitParameter(pName);
    return (value == null || value.trim().length() == 0) ? pDefault : value.trim();
  }

  /**
   * Turns the configured config path into absolute folders joined by the path separator.
   */
  static String resolveConfigPath(ServletContext pContext, String pPath) {
    List<String> dirs = new ArrayList<String>();
    for (String p : pPath.split("[,;" + File.pathSeparator + "]")) {
      p = p.trim();
      if (p.length() == 0)
        continue;
      File f = new File(p);
      if (!f.isAbsolute()) {
        String real = pContext.getRealPath(p.startsWith("/") ? p : "/" + p);
        if (real != null && new File(real).isDirectory())
          f = new File(real);
      }
      dirs.add(f.getAbsolutePath());
    }
    return String.join(File.pathSeparator, dirs);
  }

  //-------------------------------------
  /** Requests mapped to this servlet are answered with 404: it only starts Nucleus */
  @Override
  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws ServletException, IOException
  {
    pResponse.sendError(HttpServletResponse.SC_NOT_FOUND);
  }

  //-------------------------------------
  /** Stops the Nucleus this servlet started */
  @Override
  public void destroy() {
    Nucleus nucleus = mNucleus;
    mNucleus = null;
    if (nucleus != null) {
      try {
        nucleus.stopService();
      }
      catch (Exception e) {
        getServletContext().log("NucleusServlet: error stopping Nucleus", e);
      }
    }
  }
}
