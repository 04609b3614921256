/*
 * Checked exception with an optional detail message and no cause; the no-argument form leaves
 * getMessage null.
 */
package atg.core.exception;

public class ItemAlreadyExistsException extends Exception
{
      public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/exception/ItemAlreadyExistsException.java#3 $$Change: 1174377 $";
    
  public ItemAlreadyExistsException () {
    super();
  }

  public ItemAlreadyExistsException (String s) {
    super(s);
  }
}
