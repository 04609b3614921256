package atg.xml.tools.marshal;

import org.w3c.dom.Document;

/**
 * Holds the "results" of a marshalling run. In this class, the result will be a 
 * String. Note, this MarshalResult does not support any sort of
 * Document-building calls.
 */
public class StringMarshalResult
  extends BaseMarshalResult
{
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/StringMarshalResult.java#3 $$Change: 1174377 $";
  
  /** Flag that tells us whether we've been given a String to use as result **/
  private boolean mHasStringResult = false;
  
  /**
   * Every Document call throws UnsupportedOperationException, so use this class only with the
   * String handler.
   */
  public boolean hasDocumentResult() 
  { throw new UnsupportedOperationException(MarshalConstants.DOCUMENT_BASED_RESULT_UNSUPPORTED); }
  public Document getDocumentResult() 
  { throw new UnsupportedOperationException(MarshalConstants.DOCUMENT_BASED_RESULT_UNSUPPORTED); }
  /** 
   * Document results are not supported.
   **/
  public void addDocumentResult(Document pDocument) 
  { throw new UnsupportedOperationException(MarshalConstants.DOCUMENT_BASED_RESULT_UNSUPPORTED); }

  public boolean hasStringResult()
  { 
    return mHasStringResult;
  }
  public String getStringResult()
  {
    // Null until addStringResult is called.
    return (String) mResults.get(MarshalConstants.RESULT_AS_STRING);
  }
  /** 
   * Adds the String as the result, and sets the hasString flag.
   **/
  public void addStringResult(String pString)
  {
    // A later call replaces the earlier String. The flag becomes true even when pString is null.
    mResults.put(MarshalConstants.RESULT_AS_STRING, pString);
    mHasStringResult = true;
  }
  

}
