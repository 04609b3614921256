package atg.xml.tools.marshal;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

/**
 * Handles SAX callback events for the marshaller,
 * and builds a text-based output for the 
 * results.
 */
public class StringBeanHandler
  extends GenericService
  implements BeanHandler
{
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/StringBeanHandler.java#3 $$Change: 1174377 $";

  //-------------------------------------
	/** The name of the resource file **/
	static final String RESOURCE_NAME = "atg.xml.tools.marshal.MarshalResources";
	//-------------------------------------
	// The default resources 
	protected static ResourceBundle sDefaultResources = 
	 	ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());
	//-------------------------------------

	/** 
	 * The fully qualified class name of the MarshalResult we're going to use
	 **/
	String mMarshalResultClass =
	  "atg.xml.tools.marshal.StringMarshalResult";
	/** 
	 * Reflective property for mMarshalResultClass.
	 *
	 * @beaninfo description: The fully qualified class name of the MarshalResult to use
    *
	 * @see #getMarshalResultClass()
	 **/
	public String getMarshalResultClass() { return mMarshalResultClass; }
	/** 
	 * Reflective property for mMarshalResultClass.
	 *
	 * @beaninfo description: The fully qualified class name of the MarshalResult to use
    *
	 * @see #getMarshalResultClass()
	 **/
	public void setMarshalResultClass(String pMarshalResultClass)
	  { mMarshalResultClass = pMarshalResultClass; }

  //----------------------------------------------------
  /** 
	 * The fully qualified class name of the BaseHandlerContext we're going to use.
	 **/
	String mContextClass =
	  "atg.xml.tools.marshal.StringHandlerContext";
	/** 
	 * Reflective property for mContextClass.
	 *
	 * @beaninfo description: The fully qualified class name of the BaseHandlerContext to use.
    *
	 * @see #getContextClass()
	 **/
	public String getContextClass() { return mContextClass; }
	/** 
	 * Reflective property for mContextClass.
	 *
	 * @beaninfo description: The fully qualified class name of the BaseHandlerContext to use.
    *
	 * @see #getContextClass()
	 **/
	public void setContextClass(String pContextClass)
	  { mContextClass = pContextClass; }

  //------------------------------------
  /** 
   * Does nothing!!
	**/
	public void startBeanParsing
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext)
	{
	  
	}
	//--------------------------------------------
  /** Store the StringBuffer as a String result into the MarshalResult **/
	public void endBeanParsing
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext)
	{
	  try
	  {
		// The cast comes before any use, so a wrong context type is logged and rethrown, not
		// silently ignored.
		StringHandlerContext dhc = (StringHandlerContext)pHandlerContext;
	  	// Stores a String snapshot of the whole buffer. Text appended to the buffer later does not
	  	// change the stored result.
	  	pResult.addStringResult(dhc.getStringBuffer().toString());  	
	  }
	  catch (ClassCastException cce)
	  {
		// The context here is non-null because only the cast can throw ClassCastException.
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			StringHandlerContext.class.getName(),
			className
		  };
		  String msg = ResourceUtils.getMsgResource
			("illegalClass", RESOURCE_NAME, sDefaultResources, args);
		  logError(msg);
		}
	  	throw cce;
	  }
	  
	}
	//--------------------------------------------
  /**
   * @param pClass - not used
   */
	public void startBeanProperty
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext, 
	   String pClass, String pBeanPropertyName, HashMap pAttributes)
	{
	  if (StringUtils.isBlank(pBeanPropertyName))
	    throw new IllegalArgumentException(MarshalConstants.PROP_NAME_RQD);
	  // Both checks come before the cast, so a blank name or a null context gives
	  // IllegalArgumentException.
	  if (pHandlerContext == null)
	    throw new IllegalArgumentException(MarshalConstants.CONTEXT_RQD);

	  try
	  {
  	  StringHandlerContext shc = (StringHandlerContext)pHandlerContext;
  	  StringBuffer sb = shc.getStringBuffer();
  	  // With name "item" and attributes {id=3} this method writes <item id="3">. The closing tag
  	  // is written only by endBeanProperty.
  	  sb.append(MarshalConstants.LESS_THAN).append(pBeanPropertyName);
  	  // Add in the attributes by iterating over our map and using the 'key' as the attribute 'name'
  	  if (pAttributes != null && pAttributes.size() > 0)
  	  {
  	  	// Attribute order is HashMap iteration order, which is unspecified. A null attribute value
  	  	// throws NullPointerException.
  	  	Iterator keyIterator = pAttributes.keySet().iterator();
  	  	while (keyIterator.hasNext())
  	  	{
  	  	  String key = keyIterator.next().toString();
  	  	  sb.append(MarshalConstants.SPACE);
  	  	  sb.append(key).append(MarshalConstants.EQUALS);
  	  	  sb.append(MarshalConstants.DOUBLE_QUOTE);
  	  	  // The value is written between double quotes, with its markup characters escaped.
  	  	  sb.append(StringUtils.escapeHtmlString(pAttributes.get(key).toString()));
  	  	  sb.append(MarshalConstants.DOUBLE_QUOTE);
  	  	}
  	  }
  	  sb.append(MarshalConstants.GREATER_THAN);
  	  
	  }
	  catch (ClassCastException cce)
	  {
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			StringHandlerContext.class.getName(),
			className
		  };
		  String msg = ResourceUtils.getMsgResource
			("illegalClass", RESOURCE_NAME, sDefaultResources, args);
		  logError(msg);
		}
	  	throw cce;
	  }

	}
	//--------------------------------------------
  /**
   * @param pClass - not used
   */
	public void endBeanProperty
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext,
	   String pClass, String pBeanPropertyName)
	{
	  if (StringUtils.isBlank(pBeanPropertyName))
	    throw new IllegalArgumentException(MarshalConstants.PROP_NAME_RQD);
	  if (pHandlerContext == null)
	    throw new IllegalArgumentException(MarshalConstants.CONTEXT_RQD);
	    
	  try
	  {
	  	StringHandlerContext shc = (StringHandlerContext)pHandlerContext;
	  	StringBuffer sb = shc.getStringBuffer();
	  	// Writes </item> for "item". Nothing tracks which tags are open, so callers must close
	  	// them in reverse order.
	  	sb.append(MarshalConstants.LESS_THAN);
	  	sb.append(MarshalConstants.FORWARD_SLASH).append(pBeanPropertyName);
	  	sb.append(MarshalConstants.GREATER_THAN);
	  }
	  catch (ClassCastException cce)
	  {
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			StringHandlerContext.class.getName(),
			className
		  };
		  String msg = ResourceUtils.getMsgResource
			("illegalClass", RESOURCE_NAME, sDefaultResources, args);
		  logError(msg);
		}
	  	throw cce;
	  }
	}
	//--------------------------------------------
  /**
   * Append the characters to the StringBuffer present
   * in the StringHandlerContext
   */
	public void characters
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext, 
	   String pCharacters)
	{
	  // The text is not checked. An empty string adds nothing, and a null appends the four
	  // characters null, as StringBuffer does.
	  if (pHandlerContext == null)
	    throw new IllegalArgumentException(MarshalConstants.CONTEXT_RQD);
	    
	  try
	  {
      StringHandlerContext shc = (StringHandlerContext)pHandlerContext;
      // get the StringBuffer and append the string
      shc.getStringBuffer().append(pCharacters);
	  }
	  catch (ClassCastException cce)
	  {
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			StringHandlerContext.class.getName(),
			className
		  };
		  String msg = ResourceUtils.getMsgResource
			("illegalClass", RESOURCE_NAME, sDefaultResources, args);
		  logError(msg);
		}
	  	throw cce;
	  }
	}
	//--------------------------------------------
  /**
   * Create a new instance of the object specified by the MarshalResult class property
   */
	public MarshalResult getMarshalResultObject() 
	  throws 	ClassNotFoundException, 
				InstantiationException, 
				IllegalAccessException
	{
	  // Needs an accessible no-argument constructor. A new instance is built on each call.
	  return (MarshalResult)
	    Class.forName(getMarshalResultClass()).newInstance();
	}

	//--------------------------------------------
  /**
   * Create a new instance of the BaseHandlerContext specified by the contextClass property
   */
	public BaseHandlerContext getBeanHandlerContext() 
	  throws 	ClassNotFoundException, 
				InstantiationException, 
				IllegalAccessException
	{
	  // Needs an accessible no-argument constructor, and the class must extend BaseHandlerContext.
	  return (BaseHandlerContext)
	    Class.forName(getContextClass()).newInstance();
	}
	
} // of StringBeanHandler
