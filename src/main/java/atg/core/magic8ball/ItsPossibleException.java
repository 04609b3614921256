/*
 * Unchecked answer exception thrown by Magic8BallException; each constructor passes the static
 * mMessage text to RuntimeException as its message.
 */
package atg.core.magic8ball;

public class ItsPossibleException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/ItsPossibleException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "It's Possible.";

    public ItsPossibleException() {
        super(mMessage);
    }

    public ItsPossibleException(String pText) {
        super(mMessage);
    }
}
