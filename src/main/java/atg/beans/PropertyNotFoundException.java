package atg.beans;

/**
 *
 * This exception is thrown by a PropertyMapper when an attempt is made to
 * access a property that does not exist on the object being mapped.
 * 
 * @see atg.beans.BeanPropertyMapper
 * @see atg.beans.DynamicPropertyDescriptor
 *
 */
public class PropertyNotFoundException
  extends Exception
{
    /** Serial version UID used for serialization support **/
    private static final long serialVersionUID = 
        -8452823156709463544L;
 
    /** Class version string */
  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/beans/PropertyNotFoundException.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  /**
   * Creates a new PropertyNotFoundException with no detail message.
   **/
  public PropertyNotFoundException ()
  {
  }
    
  //-------------------------------------
  /**
   * Creates a new PropertyNotFoundException with the specified
   * detail message.
   * @param pStr     the detail message.
   **/
  public PropertyNotFoundException (String pStr)
  {
    // This text is what getMessage() returns, and no cause is set.
    super (pStr);
  }

  //-------------------------------------
  /**
   * Creates a new PropertyNotFoundException with no detail message. The
   * PropertyNotFoundException will wrap the specified exception.
   *
   * @param pException     the wrapped exception.
   **/
  public PropertyNotFoundException (Exception pException)
  {
    // Exception(Throwable) records the cause and takes the detail message from the cause's
    // toString(), or null when the cause is null.
    super (pException);
  }

  //-------------------------------------
  /**
   * Creates a new PropertyNotFoundException with the specified
   * detail message. The PropertyNotFoundException will wrap the specified
   * exception.
   *
   * @param pStr     the detail message.
   * @param pException     the wrapped exception.
   **/
  public PropertyNotFoundException (String pStr, Exception pException)
  {
    // The message and the cause are kept independently; the message is not derived from the cause.
    super (pStr, pException);
  }
}
