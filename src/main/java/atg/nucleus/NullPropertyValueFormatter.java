/*
 * A PropertyValueFormatter whose output is always the text "null", whatever value, request or
 * formatter it is given.
 */
package atg.nucleus;

import javax.servlet.http.HttpServletRequest;

/**
 * A "do nothing" formatter that just returns the string "null".
 **/

public class NullPropertyValueFormatter implements PropertyValueFormatter {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/NullPropertyValueFormatter.java#3 $$Change: 1174377 $";

  public String formatPropertyValue (Object pValue,
				     HttpServletRequest pRequest,
				     PropertyValueFormatter pFormatter) {
    return "null";
  }

  public String formatLongPropertyValue (Object pValue,
					 HttpServletRequest pRequest,
					 PropertyValueFormatter pFormatter) {
    // The long form delegates to the short one, so both yield "null", and a subclass overriding
    // formatPropertyValue changes both.
    return formatPropertyValue (pValue, pRequest, pFormatter);
  }


}
