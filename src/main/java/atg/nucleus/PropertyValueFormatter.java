package atg.nucleus;

import javax.servlet.http.HttpServletRequest;

/**
 * Formats property values of some class for the administration pages: a
 * short form for lists and a long form for the page of the value itself.
 */
public interface PropertyValueFormatter {

  /**
   * Returns the short form of a value.
   * @param pValue the value
   * @param pRequest the request of the page
   * @param pFormatter the formatter of values inside this one
   * @return the text
   */
  public String formatPropertyValue(Object pValue, HttpServletRequest pRequest, PropertyValueFormatter pFormatter);

  /**
   * Returns the long form of a value.
   * @param pValue the value
   * @param pRequest the request of the page
   * @param pFormatter the formatter of values inside this one
   * @return the text
   */
  public String formatLongPropertyValue(Object pValue, HttpServletRequest pRequest, PropertyValueFormatter pFormatter);
}
