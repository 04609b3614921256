package atg.xml.tools.marshal;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;
import atg.xml.tools.XMLToolsFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Handles SAX callback events for the marshaller,
 * and builds a w3c.dom Document hierarchy for the 
 * results. Children get appended to the current node held in the context.
 */
public class DocumentBeanHandler
  extends GenericService
  implements BeanHandler
{
    /**
     * Both handlers log every wrong context type with the "illegalClass" message from the bundle
     * loaded below. A missing bundle fails class initialization.
     */
    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/DocumentBeanHandler.java#3 $$Change: 1174377 $";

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
	  "atg.xml.tools.marshal.DocumentMarshalResult";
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
	  "atg.xml.tools.marshal.DocumentHandlerContext";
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
	/** The document builder used to create new documents **/
	DocumentBuilder mDocBuilder;
	/** Reflective property for mDocBuilder.
	 * @bean.hidden
	 * @bean.reflect default=true
	 **/
	public DocumentBuilder getDocBuilder() { return mDocBuilder; }
	/** Reflective property for mDocBuilder.
	 * @bean.hidden
	 **/
	public void setDocBuilder(DocumentBuilder pDocBuilder)
	  { mDocBuilder = pDocBuilder; }

	//------------------------------------

  /** 
   * The XMLToolsFactory used to create the document builder.
	  * @bean.hidden
	 **/
	XMLToolsFactory mXMLToolsFactory;
	/** Reflective property for mXMLToolsFactory.
	 * @bean.hidden
	 **/
	public XMLToolsFactory getXMLToolsFactory() { return mXMLToolsFactory; }
	/** Reflective property for mXMLToolsFactory; also creates the document builder.
	 * @bean.hidden
	 **/
	public void setXMLToolsFactory(XMLToolsFactory pXMLToolsFactory)
	{ 
		// The field is assigned first because the next line reads it. Each call builds a new
		// document builder, replacing any set earlier through setDocBuilder; a null factory throws
		// NullPointerException.
		mXMLToolsFactory = pXMLToolsFactory; 
		setDocBuilder(mXMLToolsFactory.createDocumentBuilder());
	}
  //------------------------------------
  /** 
   * Sets up a new document in the context if the context is a
	* DocumentHandlerContext.
	**/
	public void startBeanParsing
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext)
	{
	  try
	  {
	  	// A null context passes the cast and fails on the next call with NullPointerException. A
	  	// doc builder that was never set fails the same way.
	  	DocumentHandlerContext dhc = (DocumentHandlerContext)pHandlerContext;
	  	// Store the document object in the handlercontext
	  	dhc.setDocument
	  	  (getDocBuilder().newDocument());
	  	// Start at the document itself
	  	dhc.setCurrentNode(dhc.getDocument());
	  	
	  }
	  catch (ClassCastException cce)
	  {
		// The cast is the only place a ClassCastException can come from in this method, so the
		// context here is non-null and getClass is safe.
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			DocumentHandlerContext.class.getName(),
			className
		  };
		  String msg = ResourceUtils.getMsgResource
			("illegalClass", RESOURCE_NAME, sDefaultResources, args);
		  logError(msg);
		}
	  	// Rethrown after logging, so the caller still sees the wrong context type and the run
	  	// stops.
	  	throw cce;
	  }
	  
	}
	//--------------------------------------------
  /** Store the document in the MarshalResult **/
	public void endBeanParsing
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext)
	{
	  try
	  {
		DocumentHandlerContext dhc = (DocumentHandlerContext)pHandlerContext;
	  	// The document is stored as it stands, even if some properties were never closed by
	  	// endBeanProperty.
	  	pResult.addDocumentResult(dhc.getDocument());  	
	  }
	  catch (ClassCastException cce)
	  {
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			DocumentHandlerContext.class.getName(),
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
	  // Both checks run before the cast, so a blank name or a null context gives
	  // IllegalArgumentException, not ClassCastException.
	  if (StringUtils.isBlank(pBeanPropertyName))
	    throw new IllegalArgumentException(MarshalConstants.PROP_NAME_RQD);
	  if (pHandlerContext == null)
	    throw new IllegalArgumentException(MarshalConstants.CONTEXT_RQD);
	    
	  try
	  {
	  	// createElement follows DOM rules, so a property name that is not a legal XML name throws
	  	// DOMException.
	  	DocumentHandlerContext dhc = (DocumentHandlerContext)pHandlerContext;
	  	// Create the new element
  	  Element newElement = dhc.getDocument().createElement(pBeanPropertyName);
  	  // Add in the attributes by iterating over our map and using the 'key' as the attribute 'name'
  	  if (pAttributes != null && pAttributes.size() > 0)
  	  {
  	  	// Attributes follow HashMap iteration order, which is unspecified. Setting a name twice
  	  	// keeps the last value.
  	  	Iterator keyIterator = pAttributes.keySet().iterator();
  	  	while (keyIterator.hasNext())
  	  	{
  	  	  String key = keyIterator.next().toString();
  	  	  // A null attribute value throws NullPointerException on toString.
  	  	  newElement.setAttribute(key, pAttributes.get(key).toString());
  	  	}
  	  }
  	  // The element is appended under the current node, then becomes the current node, so later
  	  // text and properties nest inside it until endBeanProperty.
  	  dhc.getCurrentNode().appendChild(newElement);
  	  dhc.setCurrentNode(newElement);
	  }
	  catch (ClassCastException cce)
	  {
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			DocumentHandlerContext.class.getName(),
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
  * Reset the currentNode to be the parent node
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
	  	DocumentHandlerContext dhc = (DocumentHandlerContext)pHandlerContext;
	  	// Moves back one level only. The name is checked for blankness but not matched against the
	  	// open element, so start and end calls must be strictly paired. At the document itself the
	  	// parent is null and the current node becomes null.
	  	dhc.setCurrentNode(dhc.getCurrentNode().getParentNode());
	  }
	  catch (ClassCastException cce)
	  {
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			DocumentHandlerContext.class.getName(),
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
   * Create the new text node and add it to the current node present
   * in the DocumentHandlerContext
   */
	public void characters
	  (Object pParams, MarshalResult pResult, BaseHandlerContext pHandlerContext, 
	   String pCharacters)
	{
	  if (pHandlerContext == null)
	    throw new IllegalArgumentException(MarshalConstants.CONTEXT_RQD);
	    
	  try
	  {
      // Text goes onto the current node. Before any startBeanProperty that node is the Document,
      // and DOM rejects a text child there with DOMException.
      DocumentHandlerContext dhc = (DocumentHandlerContext)pHandlerContext;
      // Create the new text node, and put it on the current element
      Text newTextNode = dhc.getDocument().createTextNode(pCharacters);
      dhc.getCurrentNode().appendChild(newTextNode);
	  }
	  catch (ClassCastException cce)
	  {
		if (isLoggingError()) {
		  String className = pHandlerContext.getClass().getName();
		  Object[] args = {
			DocumentHandlerContext.class.getName(),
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
	  // Builds a new instance on every call; the named class needs an accessible no-argument
	  // constructor and must implement MarshalResult, or the cast fails.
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
	  // Same rules as getMarshalResultObject: a new instance each call, a no-argument constructor,
	  // and a BaseHandlerContext subtype.
	  return (BaseHandlerContext)
	    Class.forName(getContextClass()).newInstance();
	}
}
