package atg.xml;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.xml.service.DocumentCache;
import atg.xml.service.DocumentCacheAdapter;
import atg.xml.service.DocumentCacheKey;
import atg.xml.service.XMLDeclaration;
import atg.xml.service.XMLDeclarationParser;
import atg.xml.tools.DefaultErrorHandler;
import atg.xml.tools.XMLToDOMParser;
import atg.xml.tools.XMLToolsFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;

import org.w3c.dom.Document;

/**
 * <p> This <code>RepositoryPropertyDescriptor</code> represents a
 * repository property of type <code>document</code>.
 * The value of this property is a Document object obtained by parsing the
 * property specified in documentSourcePropertyName . The value of that
 * property must be either a binary or string field. The value is parsed
 * and a Document object is returned. If a document cache service is
 * available, the Document is obtained through it.
 *
 * <p> A modified time for the source must be available, either through the
 * contentTimeStampPropertyName attribute or because the item is a
 * <code>ContentRepositoryItem</code>. Otherwise one of the suppress
 * attributes has to be set, or an exception is thrown.
 */

public class PropertyToDOMPropertyDescriptor extends RepositoryPropertyDescriptor
{
  private static final long serialVersionUID = 5531532068250302581L;

  /**
   * The class version string.
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/xml/PropertyToDOMPropertyDescriptor.java#3 $$Change: 1174377 $";

  //-----------------------
  //- constants
  //-----------------------

  /**
   * The name of this class
   */
  static final String CLASS_NAME = "PropertyToDOMPropertyDescriptor";

  /**
   * Constant for this element's source file property. The value of this
   * property is the name of the property that contains the source. This
   * property must be a field of type <code>String</code> or <code>byte[]</code>
   */
  static final String DOCUMENT_SOURCE_PROPERTY = "documentSourcePropertyName";

  /**
   * Constant for this property's type, the type name is <code>document</code>
   */
  static final String TYPE_NAME = "document";

  /**
   * Constant for the name of the Document Cache property
   */
  static final String DOCUMENT_CACHE = "documentCacheService";

  /**
   * Constant for specifying the name of the property that contains the
   * last modified time for the corresponding property. This must be a
   * field of either type <code>java.sql.Timestamp</code> or <code>Long</code>
   * specifying the time modified as number of milliseconds since the epoch.
   */
  static final String TIME_STAMP_PROPERTY = "contentTimeStampPropertyName";

  /**
   * Constant for specifying the name of a service that provides an
   * <code>XMLToolsFactory</code>.  The value of this property must
   * correspond to the absolute name of a nucleus component that
   * implements the <code>XMLToolsFactory</code> interface.
   */
  static final String XML_TOOLS_FACTORY = "xmlToolsFactoryService";

  /**
   * Attribute name for the strategy used when no modified time can be found.
   * If set to <code>true</code> no <code>Exception</code> is thrown and the
   * Document is parsed directly, without using the cache.
   */
  static final String SUPPRESS_EXCEPTION_NO_CACHE =
                                  "suppressTimeModifiedExceptionNoCache";

  /**
   * Attribute name for the strategy used when no modified time can be found.
   * If set to <code>true</code> no <code>Exception</code> is thrown and the
   * Document is taken from the cache with a time stamp of zero, so cached
   * Documents are never invalidated.
   */
  static final String SUPPRESS_EXCEPTION_INFINITE_CACHE =
                                       "suppressTimeModifiedExceptionInfiniteCache";

  //--------------------------------------
  // Members.
  //--------------------------------------

  /**
   * The name of the property that contains the source of the
   * Document.
   */
  String mDocumentSourcePropertyName = null;

  /**
   * The name of the component that provides access to the cached Document
   * objects.
   */
  String mDocumentCacheService = "/atg/dynamo/service/xml/DocumentCache";

  /**
   * the <code>DocumentCache</code> that provides access to the
   * the cached DOM Document Objects
   */
  transient DocumentCache mDocumentCache = null;

  /**
   * the name of the property that contains the
   * modification time of the parent Repository Item.  This is used to
   * provide timestamps for the cache.
   * This value must be set to the name of a <code>java.sql.Timestamp</code>
   * or a <code>Long</code> property
   */
  String mTimeStampPropertyName = null;

  /**
   * If true and no modified time is available (no contentTimeStampPropertyName
   * and no ContentRepositoryItem), the Document is parsed directly without
   * using the cache instead of throwing an exception.
   */
  boolean mSuppressTimeModifiedExceptionNoCache = false;

  /**
   * If true and no modified time is available (no contentTimeStampPropertyName
   * and no ContentRepositoryItem), the cache is used with a time stamp of zero
   * instead of throwing an exception. Cached Document objects will then never
   * be invalidated.
   */
  boolean mSuppressTimeModifiedExceptionInfiniteCache = false;

  /**
   * name of the <code>XMLToolsFactory</code> service that will be used to create an
   * XML to DOM parser
   */
  String mXMLToolsFactoryService = "/atg/dynamo/service/xml/XMLToolsFactory";

  /**
   * the <code>XMLToolsFactory</code> service that will be used to create an
   * XML to DOM parser
   */
  transient XMLToolsFactory mXMLToolsFactory = null;

  /**
   * registers this class as the descriptor for the document property type.
   */
  static {
    // Runs once when the class is loaded and associates the type name "document" with this class.
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass (TYPE_NAME,
      PropertyToDOMPropertyDescriptor.class);
  }

  //-----------------------
  // Private utility methods
  //-----------------------

  /**
   * returns the repository of this property's item descriptor
   */
  Repository getRepository () {
    return(getItemDescriptor().getRepository());
  }

  /**
   * resolves a service by name through the repository
   */
  Object resolveService (String pServiceName) {
    // The cast assumes the item descriptor's repository is a RepositoryImpl. Any other Repository
    // implementation throws ClassCastException here.
    return(((RepositoryImpl)getRepository()).resolveName(pServiceName));
  }

  /**
   * return a logging service
   */
  ApplicationLogging getLogService () {
    // The repository itself serves as the logger, so debug output follows the repository's own
    // logging settings.
    return((RepositoryImpl) getRepository());
  }
  /**
   * log a string at the debug level
   */
  void logDebug(String pString) {
    ApplicationLogging logService = null;
    // Nothing is written unless the repository has debug logging enabled.
    if (  ((logService = getLogService()) != null) &&
          (logService.isLoggingDebug())      ){
      logService.logDebug ("PropertyToDOMPropertyDescriptor message: " + pString);
    }
  }

  //---------------------------
  // Constructors
  //---------------------------

  /**
   * 0 argument constructor
   */
  public PropertyToDOMPropertyDescriptor () {
  }

  /**
   * one argument constructor
   */
  public PropertyToDOMPropertyDescriptor(String pPropertyName) {
    super (pPropertyName);
  }

  /**
   * constructor with property name, type and short description
   */
  public PropertyToDOMPropertyDescriptor(String pPropertyName, Class pPropertyType,
    String pShortDescription) {
    super(pPropertyName, pPropertyType, pShortDescription);
  }

  /**
   * document properties are not queryable.
   */
  public boolean isQueryable() {
    return(false);
  }

  /**
   * document properties are not writeable
   */
  public boolean isWritable() {
    return(false);
  }

  //--------------------
  // functionality of property
  //--------------------

  /**
   * returns the <code>Document</code> built from the source property of the
   * repository item. All information is extracted from the repository item.
   * @param pItem the Repository Item, an instance of RepositoryItemImpl
   * @param pValue this is ignored
   * @return a <code>Document</code> property, or null on failure
   * @see atg.xml.service.DocumentCacheKey
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    // Documents are parsed without validation but with DTD loading. Both flags also go into the
    // cache key, not only to the parser.
    boolean validate = false;
    boolean loadDTD = true;
    Document dom = null;
    // create error handler
    DefaultErrorHandler errorHandler = new DefaultErrorHandler(getLogService (),
                                                              true, false);
    // Every exception from createDocument, including configuration errors, is logged only at debug
    // level, and the caller receives null.
    try {
      dom = createDocument (pItem, mDocumentSourcePropertyName, validate,
                                   loadDTD, errorHandler);
      if (dom == null) {
        return(dom);
      }
      else {
        return(dom);
      }
    }
    catch (Exception ex) {
      logDebug (""+ex);
    }
    return(dom);
  }

  /**
   * Allows for different attributes of a <code>PropertyToDOMPropertyDescriptor</code>
   * to be set by the configuration in ways other than the default (Java Bean
   * properties) and allows for configuration of attributes that don't have
   * corresponding bean properties.
   */
  public void setValue(String pAttributeName, Object pValue){
    // The superclass sees every attribute first, including the ones handled below. Attribute names
    // here are matched case-insensitively.
    super.setValue(pAttributeName, pValue);

    // A null value or name leaves all fields below unchanged.
    if (   (pValue == null) || (pAttributeName == null)   ){
      return;
    }

    if  (   pAttributeName.equalsIgnoreCase(DOCUMENT_SOURCE_PROPERTY)   ){
      mDocumentSourcePropertyName = pValue.toString();
    }

    if  (   pAttributeName.equalsIgnoreCase(XML_TOOLS_FACTORY)   ){
      mXMLToolsFactoryService = pValue.toString();
    }

    if  (   pAttributeName.equalsIgnoreCase(DOCUMENT_CACHE)   ){
      mDocumentCacheService = pValue.toString();
    }

    if  (   pAttributeName.equalsIgnoreCase(TIME_STAMP_PROPERTY)   ){
      mTimeStampPropertyName = pValue.toString();
    }

    // Only the exact string "true" sets a suppress flag, so "TRUE" or "yes" have no effect. Once
    // set, the flag is not cleared by this method.
    if  (   pAttributeName.equalsIgnoreCase(SUPPRESS_EXCEPTION_NO_CACHE)   ){
      if (   pValue.toString().equals("true")   ) {
        mSuppressTimeModifiedExceptionNoCache = true;
      }
    }

    if  (   pAttributeName.equalsIgnoreCase(SUPPRESS_EXCEPTION_INFINITE_CACHE)   ){
      if (   pValue.toString().equals("true")   ) {
        mSuppressTimeModifiedExceptionInfiniteCache = true;
      }
    }
  }

   /**
   * The String name for the attribute type.
   */
  public String getTypeName(){
    return TYPE_NAME;
  }

  /**
   * The property type is a document
   */
  public Class getPropertyType(){
    return Document.class;
  }

  /**
   * The property type is a document
   */
  public void setPropertyType(Class pClass){
    // Only Document.class is accepted, which keeps this consistent with getPropertyType.
    if  (   pClass == Document.class   ){
      super.setPropertyType (pClass);
    }
    else {
      throw new IllegalArgumentException ("file properties must be java.io.File");
    }
  }

  /**
   * no component property type may be set
   */
  public void setComponentPropertyType(Class pClass) {
    // Only null is accepted, so the property always stays a scalar.
    if (pClass == null) {
      return;
    }
    else {
      throw new IllegalArgumentException ("must be scalars");
    }
  }

  /**
   * prevent property item descriptor from being set
   */
  public void setPropertyItemDescriptor(RepositoryItemDescriptor desc )
  {
    // Only null is accepted, because a document property never refers to another item type.
    if (desc == null) {
      return;
    }
    else {
        throw new IllegalArgumentException("file properties must be java.io.File");
    }
  }

  /**
   * prevent items descriptor from being set
   */
  public void setComponentItemDescriptor(RepositoryItemDescriptor desc) {
    if (desc == null) {
      return;
    }
    else {
        throw new IllegalArgumentException ("file properties must be scalars");
    }
  }

  /**
   * <p> Convenience method for creating a document object. It is used to
   * implement the 'getPropertyValue' method.
   *
   * @param pRepositoryItem the item to take the source and time stamps from
   * @param pPropertyName the property that contains the source
   * @param pValidate whether the document should be validated
   * @param pLoadDTD whether a DTD should be loaded
   * @param pErrorHandler the error handler used while parsing
   * @return a DOM Document
   *
   */
  Document createDocument (RepositoryItem pRepositoryItem, String pPropertyName,
                        boolean pValidate, boolean pLoadDTD,
                        DefaultErrorHandler pErrorHandler)
                        throws Exception {
    Document dom = null;
    // resolve document cache service
    if (mDocumentCache == null) {
      mDocumentCache = (DocumentCache)resolveService (mDocumentCacheService);
    }

    logDebug(this.toString());

    // set the public id for the error handler
    String id = pRepositoryItem.getRepositoryId();
    // Parse messages are labelled with the item's repository id.
    pErrorHandler.setDefaultPublicId (id);

    long contentTimeStamp = 0L;
    // case that ensures that property value is either string or binary
    Object contentPropertyValue = pRepositoryItem.getPropertyValue (pPropertyName);
    // A null source value also fails this test, so an item without a source throws before any time
    // stamp is looked up.
    if (   (!(contentPropertyValue instanceof String)) &&
           (!(contentPropertyValue instanceof byte[]))   ){
      throw new Exception ("The property value of the property specified by the "+
                        "documentSourcePropertyName, which is set to " +
                        pPropertyName + " must be either string or binary");
    }

    // case where time stamp is set via a property
    if (mTimeStampPropertyName != null) {
      // A configured time-stamp property takes precedence over ContentRepositoryItem's own time. A
      // null value in it throws, as does any type other than Timestamp or Long.
      Object timeStampObject = pRepositoryItem.getPropertyValue (mTimeStampPropertyName);
      if (timeStampObject instanceof java.sql.Timestamp) {
        // Timestamp.getTime gives milliseconds since the epoch, the same unit expected from a Long
        // value.
        contentTimeStamp = ((java.sql.Timestamp)timeStampObject).getTime ();
      }
      else if (timeStampObject instanceof java.lang.Long) {
        contentTimeStamp = ((Long)timeStampObject).longValue ();
      }
      else {
        throw new Exception ("PropertyToDOMPropertyDescriptor has an "+
        "invalid configuration. The type of "+
        "contentTimeStampPropertyName, specified as "+mTimeStampPropertyName+
        ", must be " +  "either java.sql.Timestamp or Long");
      }
    }

    else {

      // Used only when no time-stamp property is configured.
      if (pRepositoryItem instanceof ContentRepositoryItem) {
        ContentRepositoryItem item = (ContentRepositoryItem) pRepositoryItem;
        contentTimeStamp = item.getContentLastModified(null);
      }
      else {
        // here we acknowledge that time stamps cannot be used,
        // so without an appropriate configuration, fail.
        if (   (!mSuppressTimeModifiedExceptionNoCache) &&
              (!mSuppressTimeModifiedExceptionInfiniteCache)   ){
          // Thrown only when neither suppress flag is set. If both are set, the no-cache branch
          // below wins because it is tested first.
          throw new Exception ("PropertyToDOMPropertyDescriptor has an "+
          "invalid configuration. We have the following conditions : "+
          "The PropertyToDOMPropertyDescriptor property attribute "+
          "contentTimeStampPropertyName "+
          "is not set. AND The repository item "+
          pRepositoryItem +" with which the "+
          "DOMPropertyDescriptor is associated "+
          "is NOT a ContentRepositoryItem. "+
          " We have no way of "+
          "determining a time modified associated with the "+
          "object "+
          "from which the DOM is constructed. "+
          " This exception can "+
          "be suppressed by setting either the "+
          "suppressTimeModifiedExceptionNoCache property attribute OR "+
          "the suppressTimeModifiedExceptionInfiniteCache property "+
          "attribute to true ");
        }
        else if (mSuppressTimeModifiedExceptionNoCache) {
          // create parser
          mXMLToolsFactory = (XMLToolsFactory)resolveService (mXMLToolsFactoryService);
          // extract stream from property
          Object object = pRepositoryItem.getPropertyValue (pPropertyName);
          // This branch parses directly and returns without ever touching the cache. The tools
          // factory is resolved again on every call through here.
          InputStream inputStream = null;
          // the value was checked above to be either string or byte[]
          if (object instanceof String) {
            String valueString = (String)object;
            // A String source is turned into bytes using the encoding named in its own XML
            // declaration, so the bytes agree with what the declaration says.
            String encoding = parseXMLEncoding (valueString);
            if (encoding != null) {
              inputStream = new ByteArrayInputStream (valueString.getBytes(encoding));
            }
          }
          else if (object instanceof byte[]) {
            byte[] valueBytes = (byte[])object;
            // Binary sources are parsed from their raw bytes with no re-encoding.
            inputStream = new ByteArrayInputStream (valueBytes);
          }
          else {
            inputStream = null;
          }
          XMLToDOMParser parser = mXMLToolsFactory.createXMLToDOMParser ();
          // DTD loading has to be configured on the parser before parse is called.
          DocumentCacheAdapter.setLoadDTD (parser, pLoadDTD, getLogService ());
          // parse and return doc
          dom =   parser.parse (inputStream, pValidate, pErrorHandler);
          return(dom);
        }
        else if (mSuppressTimeModifiedExceptionInfiniteCache) {
          // do nothing, time stamp will be zero
        }
      }
    }
    // The key combines item, source property, time stamp and both parse flags. In infinite-cache
    // mode the time stamp stays 0, so the key never changes and a cached Document is never
    // replaced.
    DocumentCacheKey key =
      new DocumentCacheKey (pRepositoryItem, pPropertyName, contentTimeStamp,
                         pValidate, pLoadDTD);
    // The error handler, with its public id set above, goes along with the key.
    key.setErrorHandler (pErrorHandler);
    // get the object from the cache
    Document document = null;
    // Without a resolved cache service the result is null, even in the time-stamped modes. Only
    // the no-cache mode parses directly.
    if (mDocumentCache != null) {
    	document = (Document) mDocumentCache.get (key);
    }
    return(document);
  }

  /**
   * This method parses the encoding string out of an XML string.
   */
  private String parseXMLEncoding (String pXMLSource) {
    // open up an input stream onto the string.
    BufferedInputStream bufferedStream = null;
    try {
      // The string is converted with the platform default charset only to read the XML
      // declaration. The actual parse uses the declared encoding.
      bufferedStream =
        new BufferedInputStream (new ByteArrayInputStream (pXMLSource.getBytes()));

      // parse out the xml encoding
      XMLDeclarationParser encodingParser = new XMLDeclarationParser ();
      XMLDeclaration declaration = encodingParser.parseXMLDeclaration (bufferedStream);

      // return the declared encoding
      return (declaration.getXMLEncoding ());
    }
    catch (Exception ex) {
      // Any exception while reading the declaration yields null instead of propagating.
      return(null);
    }
    finally {
      // A failure to close is ignored, since the stream only wraps an in-memory array.
      try {
        if (bufferedStream != null) {
          bufferedStream.close ();
        }
      }
      catch (IOException ex) {
      }
    }
  }

 //-----------------------------
 // Misc
 //-----------------------------

  /**
   * describes the configuration of the descriptor as xml-like text.
   */
  public String toString() {
    // Shows the resolved cache and factory objects, which print as "null" until first resolved.
    // This text is logged at debug level on every createDocument call.
    String state = new StringBuilder()
      .append("<document-cache>").append(mDocumentCache)
      .append("</document-cache>")
      .append("<document-source-property>")
      .append(mDocumentSourcePropertyName)
      .append("</document-source-property>")
      .append("<xml-tools-factory>")
      .append(mXMLToolsFactory)
      .append("</xml-tools-factory>")
      .append("<time-stamp-property>")
      .append(mTimeStampPropertyName)
      .append("</time-stamp-property>")
      .append("<suppress-time-stamp-exception-no-cache>")
      .append(mSuppressTimeModifiedExceptionNoCache)
      .append("</suppress-time-stamp-exception-no-cache>")
      .append("<suppress-time-stamp-exception-infinite-cache>")
      .append(mSuppressTimeModifiedExceptionInfiniteCache)
      .append("</suppress-time-stamp-exception-infinite-cache>")
      .toString();
    return(state);
  }
}
