/*
 * Renders a Dictionary for display, either as a one-line summary such as "Dictionary (entryCount:
 * 3)" or as an HTML key/value table. The table delegates each key and value to the formatter
 * passed in, so nested values appear in that formatter's short form.
 */
package atg.nucleus;

import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

  /**
  * PropertyValueFormatter for java.util.Dictionaries
  */
public class DictionaryPropertyValueFormatter implements PropertyValueFormatter
{
  //-------------------------------------------------------------------------
  // class variables
  //-------------------------------------------------------------------------

  /** Class version string. */

  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/DictionaryPropertyValueFormatter.java#3 $$Change: 1174377 $";

  //-------------------------------------------------------------------------
  // PropertyValueFormatter implementation
  //-------------------------------------------------------------------------

  /**
  * Formats Dictionary
  */

  public String formatPropertyValue (Object pValue,
                                     HttpServletRequest pRequest,
                                     PropertyValueFormatter pFormatter)
    {
    // A value that is not a Dictionary makes this cast throw ClassCastException.
    Dictionary dictionary = (Dictionary)pValue;
    StringBuilder buf = new StringBuilder ();
    buf.append ("Dictionary (entryCount: ");
    buf.append (dictionary.size());
    buf.append(")");
    return buf.toString ();
  }

  /**
  * Formats Dictionary
  */

  public String formatLongPropertyValue (Object pValue,
                                         HttpServletRequest pRequest,
                                         PropertyValueFormatter pFormatter)
    {
    Dictionary dictionary = (Dictionary)pValue;
    StringBuilder buf = new StringBuilder ();
    buf.append ("<table border>" +
                 "<tr><th>key</th><th>value</th></tr>");

    int i=0;
    // Rows follow the dictionary's own key enumeration order, which is not sorted.
    Enumeration keys = dictionary.keys();
    while(keys.hasMoreElements()) {
      Object key = keys.nextElement();
      Object val = dictionary.get(key);

      // Row classes alternate starting from "even": the first row has i=0 and gets "even", the
      // second gets "odd", the third "even" again.
      buf.append("<tr class=\"" +
                     ((i++ % 2 == 0) ? "even" : "odd") +
                     "\"><td>");

      // Calls the short form on the supplied formatter for both key and value, so pFormatter must
      // not be null.
      buf.append(pFormatter.formatPropertyValue (key, pRequest, pFormatter));
      buf.append("</td><td>");
      buf.append(pFormatter.formatPropertyValue (val, pRequest, pFormatter));
      buf.append("</td></tr>");
    }

    buf.append ("</table>");
    return buf.toString ();
  }

}
