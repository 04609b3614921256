package atg.xml.tools.marshal;

/**
 * A StringHandlerContext is used by the StringBeanHandler to build 
 * text-based output. It holds the StringBuffer the output is appended to.
 */
public class StringHandlerContext
  extends BaseHandlerContext
{
  public static String CLASS_VERSION =
"$Id: //product/DAS/version/11.2/Java/atg/xml/tools/marshal/StringHandlerContext.java#3 $$Change: 1174377 $";
  

  public StringHandlerContext()
  {
    // Starts with an empty buffer, so handler callbacks can append without a null check.
    // startBeanParsing does nothing because of this.
    setStringBuffer(new StringBuffer());
  }
  
  //---------------------------------------------
  /** Returns the StringBuffer containing the elements XML **/
  public StringBuffer getStringBuffer() 
  { 
    // Replacing the buffer through setStringBuffer sends later output to the new buffer.
    return (StringBuffer) get(MarshalConstants.STRING_BUFFER); 
  }

  /** Sets the StringBuffer containing the elements XML **/
  public void setStringBuffer(StringBuffer pStringBuffer) 
  { 
    put(MarshalConstants.STRING_BUFFER, pStringBuffer); 
  }
  

}
