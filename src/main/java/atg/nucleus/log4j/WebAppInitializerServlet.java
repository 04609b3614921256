package atg.nucleus.log4j;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;

/**
 * Initializes Log4j using a properties file.  Will look for the
 * file specified by parameter <code>propertiesResourcePath</code>
 * using either a <code>File</code> on the filesystem rel
 * to the webapp of the servlet context, or by using 
 * the servlet context method <code>getResourceAsStream(String)</code>.
 * 
 *  init-param sample
 * 
 * <init-param>
 *     <param-name>debugToStdout</param-name>
 *     <param-value>true</param-value>
 * </init-param>
 * <init-param>
 *     <param-name>propertiesResourcePath</param-name>
 *     <param-value>WEB-INF/conf/log4j/log4j.properties</param-value>
 * </init-param>
 * 
 */

public class WebAppInitializerServlet extends HttpServlet {
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/log4j/WebAppInitializerServlet.java#1 $";

	/**
	 * Default log4j properties file location;  the "right" way
	 * to do this is to specify the servlet parameter
	 * specified by by <code>PROPERTIES_RESOURCE_PATH</code>
	 * to point to the correct location.
	 */
	public static final String DEFAULT_LOG4J_PROPS =
		"WEB-INF/log4j.properties";
		
	
	/**
	 * The name of the servlet parameter specifying whether to print debug
	 * info to stdout.
	 */
	public static final String DEBUG_TO_STDOUT="debugToStdout";


	/**
	 * The name of the servlet parameter giving the web app location of the
	 * log4j properties file. The path is checked first as a file, then as a
	 * resource accessible from {@link ServletContext#getResourceAsStream}.
	 */
	public static final String PROPERTIES_RESOURCE_PATH =
		"propertiesResourcePath";

	boolean mDebugToStdout;
	
	/** Is debugging enabled via setting the init-param {@link #DEBUG_TO_STDOUT}?*/
	public boolean isDebugToStdout() {
		return mDebugToStdout;
	}
	
	/**
	 * Initializes Log4j from file or resource name (in that order) specified by
	 * servlet init parameter {@link #PROPERTIES_RESOURCE_PATH}.
	 */
	public void init(ServletConfig pConfig) throws ServletException {
		// Debug output is on only when the value is "true" in any letter case; a missing or other
		// value leaves it off.
		mDebugToStdout =
			"true".equalsIgnoreCase(pConfig.getInitParameter(DEBUG_TO_STDOUT));

		// A blank or whitespace-only value counts as absent, so the default path is used.
		String strPropsPath =
			trimToNull(pConfig.getInitParameter(PROPERTIES_RESOURCE_PATH));
		if (isDebugToStdout())
			System.out.println(getClass().getName() + ".init() invoked");
		
		ServletContext sc = pConfig.getServletContext();

		if (strPropsPath == null) {
			strPropsPath = DEFAULT_LOG4J_PROPS;
		} 
		
		// try to get absolute path assuming it's a file
		String strRealPath = sc.getRealPath(strPropsPath);
		// getRealPath returns null when the container cannot map the path to a disk file, such as
		// when the webapp is not expanded; that case goes to the resource lookup.
		File filePath = strRealPath != null ? new File(strRealPath) : null;
		// A directory or a missing file also falls through to the resource lookup.
		if (filePath != null && filePath.isFile()) {
			if(isDebugToStdout())
				System.out.println("Debug(" + getClass().getName() + ")" +
					": Initializing log4j from " + strRealPath);
 			PropertyConfigurator.configure(filePath.getAbsolutePath());
 			super.init(pConfig);
		} else {

			super.init(pConfig);

			// fall back to loading the properties as a web-app resource
			InputStream istrm = sc.getResourceAsStream(strPropsPath);

			if (istrm != null) {
				try {
					if (isDebugToStdout())
						System.out.println(
							"Debug(" + getClass().getName()
								+ "): Initializing log4j from web-app resource "
								+ strPropsPath);
					
					// The properties are read into a Properties object so this method can close
					// the stream itself.
					Properties props = new Properties();
					props.load(istrm);
					PropertyConfigurator.configure(props);
				} catch (IOException e) {
					// A read failure aborts servlet initialization.
					throw new ServletException(e);
				} finally {
					if (istrm != null)
						try {
							istrm.close();
						} catch (IOException e) {
							throw new ServletException(e);
						}
				}
			} else {
				// This warning goes to stderr even when debugToStdout is off.
				System.err.println(
					"Warning ("
						+ getClass().getName()
						+ ") could not load "
						+ strPropsPath
						+ " from web-app. Using BasicConfigurator");

				// Log4j still gets a console setup, so later logging calls have somewhere to go.
				BasicConfigurator.configure();
			}
		}
	}

	private String trimToNull(String pString) {
		if (pString == null)
			return null;
		// For example, "  a.properties " becomes "a.properties" and "   " becomes null.
		String strTrimmmed = pString.trim();
		if (strTrimmmed.length() == 0)
			return null;
		return strTrimmmed;
	}
}
