/*
 * Unchecked exception that Magic8BallException can pick as an answer; both constructors hand the
 * shared mMessage text to RuntimeException, so getMessage gives that text either way.
 */
package atg.core.magic8ball;

public class AnswerABitHazyNowException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/AnswerABitHazyNowException.java#3 $$Change: 1174377 $";
    protected static String mMessage = "Answer a bit hazy now.";

    public AnswerABitHazyNowException() {
        super(mMessage);
    }

    public AnswerABitHazyNowException(String pText) {
        super(mMessage);
    }
}
