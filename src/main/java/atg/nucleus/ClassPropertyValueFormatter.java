package atg.nucleus;

import atg.servlet.ServletUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Format a Class value as a hyperlink to its API documentation.
 */
public class ClassPropertyValueFormatter
  implements PropertyValueFormatter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ClassPropertyValueFormatter.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** part of URL that precedes file ID in API doc URL */
  String FILE_ACCESS_PREFIX = "/atg/dynamo/docs/apidoc/";

  // part of URL that follows file ID in API doc URL
  String FILE_ACCESS_SUFFIX = ".html";

  //-------------------------------------
  // methods
  //-------------------------------------

  /**
   * Place proper &lt;a HREF=&gt; wrapper around string doing javadoc hyperlink
   */
  void appendAnchor(StringBuffer pBuffer, String pName, 
		     HttpServletRequest pRequest) {
    
    // The href value is built separately in strbuf so the whole URL can be passed through
    // encodeURL before it is written.
    pBuffer.append("<a href=\"");
    StringBuilder strbuf = new StringBuilder();
    
    // The default prefix starts with "/", so the servlet path is prepended only if the prefix is
    // changed to a relative one.
    if (!FILE_ACCESS_PREFIX.startsWith("/")) {
      // relative URL, so prefix with location of servlet
      String servletPath = pRequest.getServletPath();
      if (servletPath != null) {
        strbuf.append(servletPath);
        strbuf.append('/');
      }
    }
    strbuf.append(FILE_ACCESS_PREFIX);
    // Package dots become path separators, e.g. "java.lang.String" gives
    // "/atg/dynamo/docs/apidoc/java/lang/String.html".
    strbuf.append(pName.replace('.','/'));
    strbuf.append(FILE_ACCESS_SUFFIX);
    pBuffer.append(ServletUtil.getDynamoRequest
		    (pRequest).encodeURL(strbuf.toString()));
    pBuffer.append("\">");
    pBuffer.append(pName);
    pBuffer.append("</a>");

  }



  public String 
    formatPropertyValue (Object pValue, HttpServletRequest pRequest,
			 PropertyValueFormatter pFormatter)
  {
    // pValue must be a Class; any other type throws ClassCastException, and null throws
    // NullPointerException on the next line.
    Class cl = (Class)pValue;
    if (cl.isPrimitive())
        return cl.getName();

    if (cl.isArray()) {
        Class elementCl = cl.getComponentType();

        // count the array dimensions
        int c = 1;
        // For int[][] this ends with elementCl = int and c = 2, producing "Array " + link to "int"
        // + " []  [] ".
        while (elementCl != null && elementCl.isArray()) {
            elementCl = elementCl.getComponentType();
            c++;
        }
        String name = elementCl.getName();
	StringBuffer buf = new StringBuffer();
	buf.append("Array "); // add prefix to match standard formatting
	appendAnchor(buf, name, pRequest);
        while (c > 0) {
            buf.append(" [] ");
            c--;
        }
        return buf.toString();
    }

    String name = cl.getName();

    StringBuffer buf = new StringBuffer();
    buf.append("Class "); // add prefix to match standard formatting
    appendAnchor(buf, name, pRequest);
    return buf.toString();
  }



  public String formatLongPropertyValue
    (Object pValue, HttpServletRequest pRequest,
     PropertyValueFormatter pFormatter) {

      return formatPropertyValue (pValue, pRequest, pFormatter);
  }
}
