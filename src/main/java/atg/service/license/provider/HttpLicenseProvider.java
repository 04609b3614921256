/*
 * Fetches a license over HTTP. getLicense turns the request properties into a query string on the
 * provider URL and opens the connection. It then checks that the reply has a known length, status
 * 200 and the expected content type, and reads the body into a byte array. Bad URLs, I/O errors
 * and rejected replies become a LicenseProviderException, with text from the
 * atg.service.ServiceResources bundle or from the licenseexception header that
 * LicenseProviderServlet sets.
 */
package atg.service.license.provider;

import atg.core.net.URLUtils;
import atg.core.util.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Requests a license from a network license server.
 */
public class HttpLicenseProvider
  implements LicenseProvider
{
  //----------------------------------------
  public static String CLASS_VERSION =
 "$Id: //product/DAS/version/11.2/Java/atg/service/license/provider/HttpLicenseProvider.java#3 $$Change: 1174377 $";

  //----------------------------------------
  static final String MY_RESOURCE_NAME =
    "atg.service.ServiceResources";
  
  /**
   * A resource bundle paired with MY_RESOURCE_NAME.
   */
  private static final ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME);

  //----------------------------------------
  String mProviderURL;
  /**
   * Set the URL of the license provider.
   * <p>This is the URL that is called to request a license.
   */
  public void setProviderURL(String pProviderURL) { mProviderURL = pProviderURL; }

  /**
   * Get the URI of the license provider.
   */
  public String getProviderURL() { return mProviderURL; }

  //----------------------------------------
  /**
   * Set the expected response type.
   */
  String mResponseType = "text/properties";
  /**
   * Setting null turns off the content-type check in getLicense; any other value must equal the
   * reply's Content-Type exactly.
   */
  public void setResponseType(String pResponseType) { mResponseType = pResponseType; }
  public String getResponseType() { return mResponseType; }

  //----------------------------------------
  public HttpLicenseProvider() { }

  /**
   * Instantiates an HttpLicenseProvider with a given URL.
   */
  public HttpLicenseProvider(String pProviderURL) {
    setProviderURL(pProviderURL);
  }

  /**
   * Creates a URL object from the request URI and the key=value pairs from pLicenseProperties.
   */
  URL getURL(Properties pLicenseProperties)
    throws MalformedURLException
  {
    StringBuffer buff = new StringBuffer();

    // Build the query params from the license properties.
    Enumeration propertyNames = pLicenseProperties.propertyNames();

    // Pairs are joined with '&' only between entries, in the order the Properties enumeration
    // gives. For sku=A1 and userid=u1 the URL may be provider?sku=A1&userid=u1; empty properties
    // leave a trailing '?'.
    while(propertyNames.hasMoreElements()){
      String name = (String)propertyNames.nextElement();
      String key = URLUtils.escapeUrlString(name);
      String value = URLUtils.escapeUrlString(pLicenseProperties.getProperty(name));

      buff.append(key+"="+value);

      if(propertyNames.hasMoreElements()){
        buff.append("&");
      }
    }

    // Create and return the URL.
    return new URL(getProviderURL()+"?"+buff);
  }

  /**
   * Gets the content of a URL into a byte array.
   */
  byte[] getContent(URLConnection pURLConnection)
    throws IOException
  {
    InputStream is = pURLConnection.getInputStream();
    // The array is sized from the Content-Length header, so it must not be -1 (getLicense checks
    // this first); if the stream ends early, the remaining bytes stay zero.
    byte[] license = new byte[pURLConnection.getContentLength()];
    int b = -1;
    int i = 0;
    // The read happens before the length test, so with length 3 and a 4-byte body the fourth byte
    // is consumed but not stored, and 3 bytes are returned.
    while((b = is.read()) != -1 && i < pURLConnection.getContentLength()){
      license[i++]=(byte)b;
    }
    return license;
  }

  /**
   * @see atg.service.license.provider.LicenseProvider
   */
  public byte[] getLicense(Properties pLicenseProperties)
    throws LicenseProviderException
  {
    try {
      URL url = getURL(pLicenseProperties);
      URLConnection urlConnection = url.openConnection();

      // A provider URL with a non-HTTP scheme yields null rather than an exception.
      if(!(urlConnection instanceof HttpURLConnection)){
        return null;
      }

      HttpURLConnection httpURLConnection = (HttpURLConnection)urlConnection;
      httpURLConnection.connect();

      boolean okay;
      try {
        // An unknown length (-1) or any status other than 200 fails, and an IOException from
        // getResponseCode is folded into the same failure path.
        okay = (httpURLConnection.getContentLength() >=0) &&
               (httpURLConnection.getResponseCode() ==
                HttpURLConnection.HTTP_OK);
      }
      catch (IOException e1) {
        okay = false;
      }
      if (!okay) {
        // The message is the licenseexception header the servlet sets when its provider throws; it
        // is null if the reply carries no such header.
        throw new LicenseProviderException(httpURLConnection.getHeaderField(LicenseProviderServlet.HEADER_LICENSEEXCEPTION));
      }

      // Check the content type of the response
      if(getResponseType()!=null &&
         !getResponseType().equals(httpURLConnection.getContentType())){
        
        // The comparison is exact, so a reply typed text/properties; charset=UTF-8 is rejected
        // under the default response type.
        Object[] arg = {httpURLConnection.getContentType()};
        throw new LicenseProviderException(
                        ResourceUtils.getMsgResource("licenseProviderContentType",
                          MY_RESOURCE_NAME,sResourceBundle, arg));
      }

      return getContent(httpURLConnection);
    } catch (MalformedURLException mue) {
      // This catch must stay ahead of the IOException one, since MalformedURLException is its
      // subclass; a null provider URL also lands here, because the concatenated string starts with
      // null.
      Object   args[] = {mue.toString()};
      String   msg    = ResourceUtils.getMsgResource("licenseProviderBadURL",
                            MY_RESOURCE_NAME, sResourceBundle, args);
      throw new LicenseProviderException (msg);      
    } catch (IOException ioe) {
      Object[] arg = {ioe.toString()};
      throw new LicenseProviderException(
                      ResourceUtils.getMsgResource("licenseProviderBadIO",
                        MY_RESOURCE_NAME, sResourceBundle, arg));
    }
  }
  
  //----------------------------------------
  /**
   * Test main
   */
  public static void main(String[] pArgs){
    // Expects the provider URL, user id, password and SKU as the first four arguments; fewer throw
    // ArrayIndexOutOfBoundsException.
    LicenseProvider lp = new atg.service.license.provider.HttpLicenseProvider(pArgs[0]);
    Properties props = new Properties();

    props.put("userid", pArgs[1]);
    props.put("password",pArgs[2]);
    props.put("sku",pArgs[3]);

    try {
      System.out.println(lp.getLicense(props));
    }
    catch (LicenseProviderException lpe){
      System.err.println(lpe);
      lpe.printStackTrace();
    }
  }
}
