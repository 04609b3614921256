/*
 * Unchecked answer exception; each constructor passes the static mMessage to RuntimeException as
 * the message text.
 */
package atg.core.magic8ball;

public class NoException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/NoException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "No.";

    public NoException() {
        super(mMessage);
    }

    public NoException(String pText) {
        super(mMessage);
    }
}
