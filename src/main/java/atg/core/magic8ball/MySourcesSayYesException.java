/*
 * Unchecked exception used as a random answer; both constructors give RuntimeException the static
 * mMessage, so getMessage returns that fixed text in every case.
 */
package atg.core.magic8ball;

public class MySourcesSayYesException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/MySourcesSayYesException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "My Sources say Yes.";

    public MySourcesSayYesException() {
        super(mMessage);
    }

    public MySourcesSayYesException(String pText) {
        super(mMessage);
    }
}
