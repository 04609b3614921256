/*
 * Renders array-valued properties through reflection, so primitive and object arrays are handled
 * alike. The short form is the component type name and length, so an int array of three gives "int
 * [3]". The long form adds an HTML table with one row per element. Each element is formatted by
 * the element formatter given at construction, or otherwise by the formatter passed in by the
 * caller.
 */
package atg.nucleus;

import java.lang.reflect.Array;

import javax.servlet.http.HttpServletRequest;

/**
 * A Property Value Formatter for array values. The short form shows the
 * component type and length; the long form adds a table of the elements.
 */
public class ArrayPropertyValueFormatter
      implements PropertyValueFormatter
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ArrayPropertyValueFormatter.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables

  PropertyValueFormatter mElementFormatter;

  //-------------------------------------
  // constructors

  public ArrayPropertyValueFormatter() {
  }

  /**
   * When set, this formatter renders every element in long form and is passed itself as the
   * fallback formatter.
   */
  public ArrayPropertyValueFormatter(PropertyValueFormatter pElementFormatter) {
    mElementFormatter = pElementFormatter;
  }
  
  //-------------------------------------
  // Property Value Formatter implementation
  
  public String formatPropertyValue(Object pValue, 
                                    HttpServletRequest pRequest,
                                    PropertyValueFormatter pFormatter)
  {
    Class cl = pValue.getClass();
    // getComponentType returns null for a non-array, so pValue must be a non-null array or the
    // getName call below throws.
    Class componentClass = cl.getComponentType();
    
    // Array.getLength reads primitive arrays too, with no cast needed.
    int len = Array.getLength(pValue);

    StringBuilder buf = new StringBuilder();
    buf.append(componentClass.getName());
    buf.append(" [");
    buf.append(len);
    buf.append("]");

    return buf.toString();
  }

  public String formatLongPropertyValue(Object pValue, 
                                        HttpServletRequest pRequest,
                                        PropertyValueFormatter pFormatter)
  {

    Class cl = pValue.getClass();
    Class componentClass = cl.getComponentType();
    
    int len = Array.getLength(pValue);

    StringBuilder buf = new StringBuilder();
    buf.append(componentClass.getName());
    buf.append(" [");
    buf.append(len);
    buf.append("]");
    buf.append("<table border><tr><th>index</th><th>value</th></tr>");

    for (int i = 0; i < len; i++) {
      Object obj = Array.get(pValue, i);
      // Row classes alternate starting at index 0, so rows read even, odd, even.
      buf.append("<tr class=\"" + ((i % 2 == 0) ? "even" : "odd") + "\"><td>");
      buf.append(i);
      buf.append("</td><td>");
      // With no element formatter, elements get pFormatter's short form, so a nested array shows
      // only its type and length.
      if (mElementFormatter == null)
        buf.append(pFormatter.formatPropertyValue(obj, pRequest, pFormatter));
      else
        buf.append(mElementFormatter.formatLongPropertyValue(obj, pRequest, mElementFormatter));
      buf.append("</td></tr>");
    }
    buf.append("</table>");
    return buf.toString();
  }
}
