/*
 * Unchecked answer exception; both constructors pass the static mMessage to RuntimeException, so
 * getMessage returns that text either way.
 */
package atg.core.magic8ball;

public class MaybeException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/MaybeException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Maybe.";

    public MaybeException() {
        super(mMessage);
    }

    public MaybeException(String pText) {
        super(mMessage);
    }
}
