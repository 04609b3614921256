package atg.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet provides a way to expose the response.sendError() method as a Nucleus
 * component.
 * <p>
 * By default, this servlet issues a 403 FORBIDDEN error. The error code can be
 * specified with the errorCode property.
 */
public class SendErrorServlet extends DynamoServlet {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/SendErrorServlet.java#3 $$Change: 1174377 $";

    /**
     * Defaults to 403 Forbidden. The configured value goes straight to sendError, so it must be a
     * valid HTTP status.
     */
    int mErrorCode = HttpServletResponse.SC_FORBIDDEN;

    /**
     * This method sets the error code to send when service is invoked.
     */
    public void setErrorCode(int pErrorCode) {
        mErrorCode = pErrorCode;
    }

    /**
     * This method gets the error code to send when service is invoked.
     */
    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Sends the configured error code as the response.
     * 
     * @param pRequest a <code>DynamoHttpServletRequest</code> value
     * @param pResponse a <code>DynamoHttpServletResponse</code> value
     * @exception IOException if an error occurs.
     * @exception ServletException if an error occurs.
     */
    @Override
    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
            throws IOException, ServletException {
        // sendError commits the response, so nothing should be written to it after this runs.
        pResponse.sendError(mErrorCode);
    }
}
