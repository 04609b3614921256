/*
 * Unchecked exception used as one of the random answers; both constructors pass mMessage to
 * RuntimeException, so getMessage always returns that same text.
 */
package atg.core.magic8ball;

public class DoesntSeemLikelyException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/DoesntSeemLikelyException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Doesn't Seem Likely.";

    public DoesntSeemLikelyException() {
        super(mMessage);
    }

    public DoesntSeemLikelyException(String pText) {
        super(mMessage);
    }
}
