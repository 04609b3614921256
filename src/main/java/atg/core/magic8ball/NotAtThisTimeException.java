/*
 * Unchecked exception among the random answers; both constructors pass mMessage to
 * RuntimeException, so the message is the same fixed text either way.
 */
package atg.core.magic8ball;

public class NotAtThisTimeException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/NotAtThisTimeException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Not at this time.";

    public NotAtThisTimeException() {
        super(mMessage);
    }

    public NotAtThisTimeException(String pText) {
        super(mMessage);
    }
}
