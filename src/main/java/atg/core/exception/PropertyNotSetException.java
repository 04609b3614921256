package atg.core.exception;

/**
 * This exception is thrown by service methods if they detect that a call
 * was made and a required property was not set.
 *
 **/

public class PropertyNotSetException extends IllegalArgumentException
{
      public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/PropertyNotSetException.java#3 $$Change: 1174377 $";
    
  // -------------------------------------
  /**
   * Returns the property name that was not set.
   */

  public String getPropertyName() { return mPropertyName; }
  /**
   * getMessage() builds its text on every call, so a changed name shows in later messages.
   */
  public void setPropertyName(String pPropertyName) { mPropertyName = pPropertyName; }
  
  // -------------------------------------
  /**
   * Constructs a PropertyNotSetException with the property name
   *  set to the pPropertyName argument.
   */

  public PropertyNotSetException(String pPropertyName) {
    // No detail message is set, so getMessage() returns only the "Property 'x' was not set." form.
    mPropertyName = pPropertyName;
  }

  // -------------------------------------
  /**
   * Constructs a PropertyNotSetException with the property name
   *  set to the pPropertyName argument, and the exception cause
   * set to the pCause argument.
   */

  public PropertyNotSetException(String pPropertyName, Throwable pCause) {
    // Throwable(cause) sets the detail message to cause.toString(), so the message reads, for
    // example, "java.io.IOException: disk, property 'x' was not set."
    super(pCause);
    mPropertyName = pPropertyName;
  }
  
  // -------------------------------------
  /**
   * Constructs a PropertyNotSetException with the property name
   *  set to the pPropertyName argument, and the exception cause
   * set to the pCause argument, and the detail message set to pMessage.
   */

  public PropertyNotSetException(String pPropertyName,
				 String pMessage,
				 Throwable pCause) {
    super(pMessage, pCause);
    mPropertyName = pPropertyName;
  }
  
  // -------------------------------------
  /**
   * Returns a message describing this exception.
   */

  public String getMessage() {
    String msg = super.getMessage();
    // A null property name prints as 'null'.
    return (msg == null) ? 
      ("Property '" + getPropertyName() + "' was not set.") :
      (msg + ", property '" + getPropertyName() + "' was not set.");
  }

  // -----------------------------------
  protected String mPropertyName;

}
