/*
 * Unchecked exception among the random answers; each constructor hands mMessage to
 * RuntimeException, so getMessage yields the same text either way.
 */
package atg.core.magic8ball;

public class YesDefinitlyException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/YesDefinitlyException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Yes, definitely.";

    public YesDefinitlyException() {
        super(mMessage);
    }

    public YesDefinitlyException(String pText) {
        super(mMessage);
    }
}
