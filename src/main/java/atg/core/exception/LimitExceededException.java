/*
 * Checked exception carrying only an optional detail message, so callers must catch or declare it.
 */
package atg.core.exception;

public class LimitExceededException extends Exception
{
      public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/LimitExceededException.java#3 $$Change: 1174377 $";
    
  public LimitExceededException () {
    super();
  }

  public LimitExceededException (String s) {
    super(s);
  }

  /** End LimitExceededException **/
}
