package atg.xml.tools.marshal;

/**
 * Defines the minimum API needed for a Marshaller -
 * basically, a method that accepts source input, and a set of parameters, and 
 * returns a MarshalResult object.  
 * <P>
 * A MarshalResult is open-ended and can hold lots of things,
 * a number of Document objects, for example. Note that a MarshalResult is also capable of 
 * tracking any 'errors' that might occur during a Marshaller's run. 
 */
public interface MarshallerProcessor
{
  /**
   * Failures may come back as a thrown Exception or as errors recorded in the result, so callers
   * should check hasErrors even when marshal returns normally.
   */
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/MarshallerProcessor.java#3 $$Change: 1174377 $";

  /**
   * Marshalls the input into a MarshalResult-
   * @param pParameters optional
   *          - a Map of parameters used during the marshalling
   * @param pInput The source input to read from.
   * @exception Exception if something bad occurs. Check the errors in the MarshalResult
   * to see if things worked properly
   * @return MarshalResult containing the results of the marshalling
   */
  public MarshalResult marshal  (Object pParameters, Object pInput)
    throws Exception;


}  // of MarshallerProcessor
