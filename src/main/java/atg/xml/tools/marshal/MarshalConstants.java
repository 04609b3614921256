/*
 * Holds the shared map keys, markup characters and localized error messages used by the marshaller
 * handlers, contexts and results. The handler contexts and result classes store and fetch their
 * values under the key names here, so both sides must use the same constant. The error messages
 * are read once, during class initialization, through getStringResource, so a key missing from the
 * bundle makes initialization of this class fail.
 */
package atg.xml.tools.marshal;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/** Defines constants used by the marshaller classes, such as the
  * BeanHandler and MarshalResult implementations.
  * @see atg.xml.tools.marshal.MarshalResult
  */
public class MarshalConstants 
{
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/MarshalConstants.java#3 $$Change: 1174377 $";
  
  /** String to be used for localized messages. **/
  static final String RESOURCE_BUNDLE = "atg.xml.tools.marshal.MarshalResources";
  /**
   * Loaded with the JVM default locale, while the handlers load the same bundle with the licensed
   * default locale.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE, Locale.getDefault());
    
  //-----------------------------------------------
  // String-based possible parameters
  // required BeanHandlerContext variables
  public static final String ROOT_ELEMENT_NAME = "rootElement";
  /**
   * Keys under which DocumentHandlerContext and StringHandlerContext keep their document, current
   * node and output buffer.
   */
  public static final String DOCUMENT          = "document";
  public static final String STRING_BUFFER     = "stringBuffer";
  public static final String CURRENT_NODE      = "currentNode";
  public static final String HASH_MAP          = "hashMap";
  // String-based MarshalResult result names
  public static final String RESULT_AS_STRING = "resultAsString";
  public static final String RESULT_AS_DOCUMENT = "resultAsDocument";
  // String characters we need
  public static final String LESS_THAN      = "<";
  /**
   * StringBeanHandler joins these by hand into tags such as <name key="value"> and </name>.
   */
  public static final String GREATER_THAN   = ">";
  public static final String SPACE          = " ";
  public static final String EQUALS         = "=";
  public static final String FORWARD_SLASH  = "/";
  public static final String DOUBLE_QUOTE   = "\"";
  
	//-----------------------------------------------
  // Some useful errors
  public static final String DOCUMENT_BASED_RESULT_UNSUPPORTED =
    getStringResource("DocBasedResultUnsupported");
  /**
   * Message for the UnsupportedOperationException that DocumentMarshalResult throws from its
   * string-result methods.
   */
  public static final String STRING_BASED_RESULT_UNSUPPORTED =
    getStringResource("StringBasedResultUnsupported");
  /**
   * Used by the handlers when a property name is blank or the handler context is null.
   */
  public static final String PROP_NAME_RQD =
    getStringResource("PropNameRqd");
  public static final String CONTEXT_RQD =
    getStringResource("ContextRqd");

  // Get the string
	public static String getStringResource (String pResourceName) 
	  throws MissingResourceException 
	{
	  try 
	  {
		String ret = sResourceBundle.getString (pResourceName);
		if (ret == null) 
		{
		  String str = "ERROR: Unable to load resource " + pResourceName;
		  throw new MissingResourceException
			(str, "atg.xml.tools.marshal", pResourceName);
		}
		else
		  return ret;
	  } 
	  catch (MissingResourceException exc) 
	  {
		throw exc;
      }
  }
  
    // Get the string as an int
	public static int getIntResource (String pResourceName) 
	  throws MissingResourceException 
	{
      
      String sval = getStringResource(pResourceName);
      // Throws NumberFormatException unless the text is a decimal integer; for example, "42" gives
      // 42.
      return Integer.valueOf(sval).intValue();
  }
  
}
