package atg.servlet;

import atg.nucleus.naming.ParameterName;

import java.io.IOException;

import javax.servlet.ServletException;

//--------------------------------------------------------------------------------
/**
 * <p>
 * This is a DynamoServlet that can be used to add a parameter value to a
 * URL.
 * <p>
 * The servlet will use the URL parameter value to get the URL. If there is an 
 * argname parameter, then this parameter and the argvalue parameter will be used 
 * to construct a new URL parameter.
 * <p>
 * If the URL parameter exists then it will run the output open parameter.
 * <p>
 * If the URL parameter does not exist, then it will run the empty open parameter.
 * <p>
 * It has the following AdminBeans.
 * <table>
 * <tr valign=top><td align=left><b>AdminBean Name</b></td><td align=left><b>Description</b></td></tr>
 * <tr valign=top><td align=left>URL</td><td align=left>A URL</td></tr>
 * <tr valign=top><td align=left>ArgumentName</td><td align=left>A name for a URL parameter</td></tr>
 * <tr valign=top><td align=left>ArgumentValue</td><td align=left>A value for the URL parameter</td></tr>
 * </table>
 * <p>
 * It has the following Formal Request Parameters.
 * <table>
 * <tr valign=top><td align=left><b>Parameter Name</b></td><td align=left><b>Description</b></td></tr>
 * <tr valign=top><td align=left>url</td><td align=left>A URL</td></tr>
 * <tr valign=top><td align=left>argName</td><td align=left>A name for a URL parameter</td></tr>
 * <tr valign=top><td align=left>argValue</td><td align=left>A value for the URL parameter</td></tr>
 * </table>
 * <p>
 * It has the following Open Request Parameters.
 * <table>
 * <tr valign=top><td align=left><b>Parameter Name</b></td><td align=left><b>Description</b></td></tr>
 * <tr valign=top><td align=left>output</td><td align=left>Run if the servlet is able to construct a URL</td></tr>
 * <tr valign=top><td align=left>empty</td><td align=left>Run if the servlet is not able to construct a URL</td></tr>
 * </table>
 *
 * @beaninfo
 *   attribute: Dynamicly Viewable URL
 *
 *
 */
public class URLArgument extends DynamoServlet
{
  //-----------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/URLArgument.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  // Parameter Names
  public final static ParameterName URL = ParameterName.getParameterName("url");
  public final static ParameterName ARG_NAME = 
    ParameterName.getParameterName("argName");
  public final static ParameterName ARG_VALUE = 
    ParameterName.getParameterName("argValue");
  public final static ParameterName OUTPUT = ParameterName.getParameterName("output");
  public final static ParameterName EMPTY = ParameterName.getParameterName("empty");

  //-------------------------------------
  // Property: URL
  //-------------------------------------

  String mURL;

  /**
   * Set URL
   * @beaninfo
   *   description: The URL.
   */
  public void setURL(String pURI) { mURL = pURI; }
  public String getURL() { return mURL; }

  //-------------------------------------
  // Property: ArgumentName
  //-------------------------------------

  String mArgumentName;

  /**
   * Set ArgumentName
   * @beaninfo
   *   description: A name for a URL parameter.
   */
  public void setArgumentName(String pArgumentName) { mArgumentName = pArgumentName; }
  public String getArgumentName() { return mArgumentName; }

  //-------------------------------------
  // Property: ArgumentValue
  //-------------------------------------

  String mArgumentValue;

  /**
   * Set ArgumentValue
   * @beaninfo
   *   description: A value for the URL parameter.
   */
  public void setArgumentValue(String pArgumentValue) { mArgumentValue = pArgumentValue; }
  public String getArgumentValue() { return mArgumentValue; }


  //-------------------------------------
  // Member Functions
  //-------------------------------------

  /**
   * <p>This molests the URL to see if we have an ArgumentName and ArgumentValue,
   * if so then add them to the URL. If there is a URL then it will run the
   * output parameter, if not then it will run the empty parameter
   */
  public void service(DynamoHttpServletRequest req, 
                      DynamoHttpServletResponse res) 
       throws ServletException, IOException
  {

    // Each call overwrites the URL, ArgumentName and ArgumentValue properties with the request's
    // parameters, so values set through the setters are replaced, by null if a parameter is
    // absent.
    String url = req.getParameter(URL);
    String argName = req.getParameter(ARG_NAME);
    String argValue = req.getParameter(ARG_VALUE);
    mURL = url;
    mArgumentName = argName;
    mArgumentValue = argValue;

    // Only the url parameter decides between output and empty; a request with a url but no argName
    // still runs output.
    if (url != null) {
      // argValue is not checked and is passed through as it is, null included, whenever argName is
      // present.
      if (argName != null)
        req.addQueryParameter(argName, argValue);
      // encodeURL runs after the query parameter has been added to the request, and its result
      // replaces the URL property, so getURL returns the encoded form once service has run.
      url = req.encodeURL(url);
      mURL = url;
      req.serviceLocalParameter(OUTPUT, req, res);
    } else {
      // With no url parameter the argument parameters are read but not used, and only the empty
      // parameter is rendered.
      req.serviceLocalParameter(EMPTY, req, res);
    }

  } // service


} // URLArgument
