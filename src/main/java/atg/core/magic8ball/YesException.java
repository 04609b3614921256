/*
 * Unchecked answer exception; both constructors pass the static mMessage to RuntimeException as
 * its fixed message.
 */
package atg.core.magic8ball;

public class YesException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/YesException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Yes.";

    public YesException() {
        super(mMessage);
    }

    public YesException(String pText) {
        super(mMessage);
    }
}
