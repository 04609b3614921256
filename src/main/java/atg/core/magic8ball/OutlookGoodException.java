/*
 * Unchecked answer exception thrown through Magic8BallException; both constructors hand mMessage
 * to RuntimeException as the fixed message.
 */
package atg.core.magic8ball;

public class OutlookGoodException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/OutlookGoodException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Outlook Good.";

    public OutlookGoodException() {
        super(mMessage);
    }

    public OutlookGoodException(String pText) {
        super(mMessage);
    }
}
