package atg.xml.tools.marshal;

import org.w3c.dom.Document;

/**
 * An implementation of this interface holds any "result" items returned by 
 * a Marshaller. A MarshalResult is "open-ended",
 * and can hold any number of key/Object pairs. A MarshalResult could contain
 * multiple Document objects, and a number of Strings, for example.
 * <P>
 * MarshalResults are also capable of tracking any 'errors' that might occur during a run. 
 */
public interface MarshalResult  
{
  /**
   * The shipped results each support only one kind. DocumentMarshalResult throws
   * UnsupportedOperationException for every String call, and StringMarshalResult does the same for
   * every Document call. A caller must therefore use the result type that matches the handler's
   * marshalResultClass.
   */
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/MarshalResult.java#3 $$Change: 1174377 $";

  /**
   * Adds an error to the result
   */
  public void addError(Object pKey, Object pError);
  
  /**
   * Returns an error based on the key
   */
  public Object getError(Object pKey);

  /** Returns an array of all the keys of the errors we hold **/
  public Object[] getErrorKeys();
  
  /** Returns an array of all the errors we hold **/
  public Object[] getErrors();

  /**
   * Returns boolean indicating whether or not any errors occurred
   */
  public boolean hasErrors();


  /**
   * Adds an result to the result
   */
  public void addResult(Object pKey, Object pResult);

  /**
   * Returns a result based on the key
   */
  public Object getResult(Object pKey);

  /** Returns an array of all the keys of the results we hold **/
  public Object[] getResultKeys();
  
  /** Returns an array of all the results we hold **/
  public Object[] getResults();


  /**
   * Returns boolean indicating whether or not a DocumentResult was created
   */
  public boolean hasDocumentResult ();

  /**
   * Convenience method for getting the result as a document
   */
  public Document getDocumentResult ();

  /**
   * Convenience method for adding the result as a document
   */
  public void addDocumentResult (Document pDocument);


  /**
   * Returns boolean indicating whether or not a StringResult was created
   */
  public boolean hasStringResult ();

  /**
   * Convenience method for getting the result as a String
   */
  public String getStringResult ();

  /**
   * Convenience method for adding the result as a String
   */
  public void addStringResult (String pString);

}  // of MarshalResult
