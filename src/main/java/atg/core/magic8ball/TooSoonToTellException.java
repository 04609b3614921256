/*
 * Unchecked exception used as a random answer; both constructors give RuntimeException the static
 * mMessage, so getMessage returns that text whichever one runs.
 */
package atg.core.magic8ball;

public class TooSoonToTellException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/TooSoonToTellException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Too Soon to Tell.";

    public TooSoonToTellException() {
        super(mMessage);
    }

    public TooSoonToTellException(String pText) {
        super(mMessage);
    }
}
