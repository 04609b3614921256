/*
 * Unchecked answer exception; both constructors pass the static mMessage to RuntimeException, so
 * its message is always that fixed text.
 */
package atg.core.magic8ball;

public class TryAgainException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/TryAgainException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Try Again.";

    public TryAgainException() {
        super(mMessage);
    }

    public TryAgainException(String pText) {
        super(mMessage);
    }
}
