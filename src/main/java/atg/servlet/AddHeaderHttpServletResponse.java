package atg.servlet;

import javax.servlet.http.HttpServletResponse;

/**
 *  Interface that extends the value of a HTTP header with the same name.
 **/

public interface AddHeaderHttpServletResponse extends HttpServletResponse {

  /*==================================================================
   * Constants
   *==================================================================*/

  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/AddHeaderHttpServletResponse.java#3 $$Change: 1174377 $";

  /*==================================================================
   * Methods
   *==================================================================*/

  /**
   ** Adds a response header with the given name and value.
   ** This method allows response headers to have multiple values.
   *
   * @param name the name of the header
   * @param value the header value
   */

  @Override
  public void addHeader(String name, String value);
  
    /**
     ** Adds a response header with the given name and integer value.
     ** This method allows response headers to have multiple values.
     *
     * @param name the name of the header
     * @param value the assigned integer value
     */

  @Override
  public void addIntHeader(String name, int value);

    /**
     ** Adds a response header with the given name and date-value.
     *  The date is specified in terms of milliseconds since the 
     ** epoch.
     ** This method allows response headers to have multiple values.
     *
     * @param name the name of the header to set
     * @param date the assigned date value
     */

  @Override
  public void addDateHeader(String name, long date);


}
