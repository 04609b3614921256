package atg.xml.tools.marshal;

import org.w3c.dom.Document;

/**
 * Holds the "results" of a marshalling run. In this class, the result will be an XML
 * DOM Document. String-based results are not supported.
 */
public class DocumentMarshalResult
  extends BaseMarshalResult
{
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/DocumentMarshalResult.java#3 $$Change: 1174377 $";
  
  /** Flag that tells us whether we've been given a Document to use as result **/
  private boolean mHasDocumentResult = false;
  
  public boolean hasDocumentResult() { return mHasDocumentResult; }
  
  public Document getDocumentResult() 
  { 
    // Null until addDocumentResult is called.
    return (Document) mResults.get(MarshalConstants.RESULT_AS_DOCUMENT); 
  }
  /** 
   * Adds the Document as the result, and sets the hasDocument flag.
   **/
  public void addDocumentResult(Document pDocument) 
  { 
  	// A second call replaces the earlier document. The flag becomes true even when pDocument is
  	// null.
  	mResults.put(MarshalConstants.RESULT_AS_DOCUMENT, pDocument);
  	mHasDocumentResult = true;
  }

  /**
   * Every String-result call throws UnsupportedOperationException, so callers must use this class
   * only with the Document handler.
   */
  public boolean hasStringResult()
  { throw new UnsupportedOperationException(MarshalConstants.STRING_BASED_RESULT_UNSUPPORTED); }
  public String getStringResult()
  { throw new UnsupportedOperationException(MarshalConstants.STRING_BASED_RESULT_UNSUPPORTED); }
  public void addStringResult(String pString)
  { throw new UnsupportedOperationException(MarshalConstants.STRING_BASED_RESULT_UNSUPPORTED); }
  

}
