package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This component immediately sends the given redirect to the browser.
 * 
 * Location may be set through an explicit property setting,
 * or by overriding the getLocation method
 *
 */
public class SendRedirectServlet extends GenericServletService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/SendRedirectServlet.java#3 $$Change: 1174377 $";

    String mLocation;

    /**
     * Sets the location to be specified in the redirect.
     * 
     **/
    public void setLocation ( String pLocation ) { mLocation = pLocation; }
    /**
     * @beaninfo description: The location to be specified in the redirect.
     **/
    public String getLocation () { return mLocation; }

    /**
     * This method may be overriden to provide the location of the redirect.
     *
     * The default implementation returns the location property.
     * 
     **/
    public String getLocation( HttpServletRequest pHttpServletRequest,
			       HttpServletResponse pHttpServletResponse )
    throws IOException, ServletException {
      // Subclasses override this to compute the location per request; by default every request
      // gets the same location.
      return getLocation();
    }

    
    public void handleService( HttpServletRequest pHttpServletRequest,
			       HttpServletResponse pHttpServletResponse )
    throws IOException, ServletException
    {

      String location = getLocation(pHttpServletRequest, pHttpServletResponse);
      if (isLoggingDebug()) {
	// The guard avoids building the message when debug logging is off.
	logDebug("sendRedirect: location = " + location);
      }

      // sendRedirect commits the response; the container turns relative locations into absolute
      // ones.
      pHttpServletResponse.sendRedirect(location);
    }

    @Override
    public void handleService(ServletRequest pServletRequest, ServletResponse pServletResponse)
	throws IOException, ServletException
    {
      // Non-HTTP requests are left alone: no redirect is sent and nothing is written.
      if ((pServletRequest instanceof HttpServletRequest) &&
	  (pServletResponse instanceof HttpServletResponse))
      {
	  // this is an HTTP request/response
	  handleService((HttpServletRequest)pServletRequest,
		        (HttpServletResponse)pServletResponse);
      }
      
    }

}
