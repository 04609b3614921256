/*
 * Unchecked exception listed among the Magic8BallException answers; each constructor passes the
 * static mMessage to RuntimeException, so the message is that fixed text whichever constructor
 * runs.
 */
package atg.core.magic8ball;

public class ConcentrateAndAskAgainException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/ConcentrateAndAskAgainException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Concentrate and ask again.";

    public ConcentrateAndAskAgainException() {
        super(mMessage);
    }

    public ConcentrateAndAskAgainException(String pText) {
        super(mMessage);
    }
}
