/*
 * Unchecked exception among the Magic8BallException answers; each constructor hands mMessage to
 * RuntimeException, so the message never varies between the two constructors.
 */
package atg.core.magic8ball;

public class MySourcesSayNoException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/MySourcesSayNoException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "My sources say no.";

    public MySourcesSayNoException() {
        super(mMessage);
    }

    public MySourcesSayNoException(String pText) {
        super(mMessage);
    }
}
