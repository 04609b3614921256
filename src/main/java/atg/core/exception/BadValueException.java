package atg.core.exception;

/**
 * This exception should be thrown if an argument to a method is bogus.
 */

public class BadValueException extends Exception
{
      public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/BadValueException.java#3 $$Change: 1174377 $";
    
  /**
   * This is a checked exception, so callers must catch or declare it.
   */
  public BadValueException () {
    super();
  }

  public BadValueException (String s) {
    super(s);
  }
}
