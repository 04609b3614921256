package atg.core.jhtml2jsp;

/**
 * <p>
 * This class stores a string of literal text for later inclusion in the output file.
 **/
public class TextParsedElement extends ParsedElement {
    /**
     * Used to store the version of this class.
     **/
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/jhtml2jsp/TextParsedElement.java#3 $$Change: 1174377 $";

    /**
     ** The string containing the text.
     **/
    String mText;

    /**
     * <p>
     * This method returns the string containing the text.
     */
    public String getText() {
        // May be null if the constructor was given null.
        return mText;
    }

    /**
     * <p>
     * Create an TextParsedElement with pText as the initial text.
     * <p>
     * @param pText A <code>String</code> which is the literal text.
     **/
    public TextParsedElement ( String pText ) {
        mText = pText;
    }

    /**
     * <p>
     * Add the string pText to the TextParsedElement.
     * <p>
     * The string is appended to the text stored in the object.
     **/
    public void addText(String pText) {
        // If mText is null the result starts with "null", and a null pText appends "null"; Java
        // string concatenation does not throw.
        mText += pText;
    }

    /**
     * <p>
     * TextParsedElement returns a String representation, the text
     * enclosed in double quotes.
     **/
    @Override
    public String toString() {
        // Quotes inside mText are not escaped.
        return "\"" + mText + "\"";
    }
}
