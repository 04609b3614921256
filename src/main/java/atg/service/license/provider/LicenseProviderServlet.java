package atg.service.license.provider;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns the specified license provider's result.
 */
public class LicenseProviderServlet
  extends DynamoServlet
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/license/provider/LicenseProviderServlet.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------
  
  /**
   * Header returned when license exception is encountered at back end.
   */
  public static final String HEADER_LICENSEEXCEPTION = "licenseexception";

  //---------------------------------------------------------------------------
  LicenseProvider mLicenseProvider;

  public void setLicenseProvider (LicenseProvider pLicenseProvider) {
    mLicenseProvider = pLicenseProvider;
  }

  public LicenseProvider getLicenseProvider () {
    return mLicenseProvider;
  }

  //---------------------------------------------------------------------------

  /**
   * Set/get the response type.
   * Since the LicenseProviderServlet can deliver license files in a number of different
   * fromats, it can provide the client the content type of that file.
   * Default is text/properties.
   */
  String mResponseType = "text/properties";
  public void setResponseType(String pResponseType) { mResponseType = pResponseType; }
  public String getResponseType() { return mResponseType; }

  //---------------------------------------------------------------------------

  /**
   * Converts the HTTP request parameters to a properties object.
   */
  Properties createLicenseProperties(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) throws ServletException, IOException {
    Properties props = new Properties();

    Enumeration propNames = pRequest.getParameterNames();

    while (propNames.hasMoreElements()) {
      String name = (String)propNames.nextElement();
      // Only the first value of a multi-valued parameter is kept.
      String value = pRequest.getParameter(name);
      props.put(name, value);
    }

    return props;
  }

  //---------------------------------------------------------------------------

  /**
   * DynamoServlet.service() method.
   */
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Set before the provider runs, so a successful response carries the configured type. Clients
    // such as HttpLicenseProvider compare it with their own responseType.
    pResponse.setContentType(getResponseType());
    
    try {
      Properties props = createLicenseProperties(pRequest, pResponse);

      // A null provider leads to a NullPointerException, which this catch does not handle.
      byte[] license = getLicenseProvider().getLicense(props);
      ServletOutputStream os = pResponse.getOutputStream();
      os.write(license);
    }
    catch(LicenseProviderException lpe){
      if(isLoggingError()){
        // Log the error
        logError(lpe);
      }
      // The header must be set before sendError, which commits the response. HttpLicenseProvider
      // reads this header back as its exception message.
      pResponse.setHeader(HEADER_LICENSEEXCEPTION, lpe.toString());
      // The status becomes 500, which the client reports as a failed license request.
      pResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, lpe.toString());
    }
  }
}
