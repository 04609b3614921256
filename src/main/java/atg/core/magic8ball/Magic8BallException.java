/*
 * Picks a random answer from fifteen prebuilt exceptions and throws it from the constructor, so
 * new Magic8BallException() hands the caller one of the answer exceptions instead of itself.
 */
package atg.core.magic8ball;

public class Magic8BallException extends RuntimeException {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/magic8ball/Magic8BallException.java#3 $$Change: 1174377 $";
    /**
     * Field initializers run before the constructor body, so this array is filled when
     * pickException runs; each construction builds fifteen fresh answer exceptions.
     */
    private RuntimeException mAnswers[] = {
        new TryAgainException(),
        new OutlookNotGoodException(),
        new OutlookGoodException(),
        new ItsPossibleException(),
        new YesException(),
        new NoException(),
        new MaybeException(),
        new ConcentrateAndAskAgainException(),
        new TooSoonToTellException(),
        new MySourcesSayNoException(),
        new MySourcesSayYesException(),
        new NotAtThisTimeException(),
        new AnswerABitHazyNowException(),
        new YesDefinitlyException(),
        new DoesntSeemLikelyException()
            };

    // Throws one of the answers chosen at random, so constructing this
    // exception never completes normally.
    private void pickException() throws RuntimeException {
        int numberOfQuotes = mAnswers.length;
        // Math.random returns a value in [0, 1), so the index falls in 0..14; for example 0.5 * 15
        // = 7.5 truncates to 7, which selects ConcentrateAndAskAgainException.
        int product = (int)(Math.random() * numberOfQuotes);
        if (product < 0)
            product = 0;
        else if (product >= numberOfQuotes){
            product = numberOfQuotes - 1;
        }
        throw(mAnswers[product]);
    }
    public Magic8BallException() {
        pickException();
    }

    public Magic8BallException(String pText) {
        pickException();
    }
}
