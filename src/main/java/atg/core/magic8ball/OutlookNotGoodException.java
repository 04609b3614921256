/*
 * Unchecked exception among the Magic8BallException answers; each constructor passes the static
 * mMessage to RuntimeException, giving one fixed message for both.
 */
package atg.core.magic8ball;

public class OutlookNotGoodException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/OutlookNotGoodException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Outlook Not Good.";

    public OutlookNotGoodException() {
        super(mMessage);
    }

    public OutlookNotGoodException(String pText) {
        super(mMessage);
    }
}
