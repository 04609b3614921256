package atg.core.util;

/**
 * Representation of a locale.  Multicurrency support requires a single
 * correspondence between earlier numeric format classes and a more
 * modern approach.  Previously, atg.core.util provided Locale for
 * holding state about locales.  java.util.Locale provides language
 * state, but not numeric state.
 *
 * This class is largely written for backwards compatibility with ATG -
 * all numeric methods are implemented.  However, in in doing this,
 * we also provide a skeleton for new numeric formatting classes which
 * integrate this format information with java.util.Locale.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/Locale.java#3 $$Change: 1174377 $
 */

public class Locale {
    /**
     * Every accessor returns a fixed value, and a subclass can override them to describe another
     * locale. numberGrouping and currencyGrouping build a new array on each call, so a caller may
     * change the result without affecting later calls. The spacing codes (kNoSpace,
     * kSymbolValueSpace, kSymbolSignSpace) and the sign-position codes (kParensAroundAll through
     * kSignAfterSymbol) overlap in value. A code must therefore be read only against the method
     * that returned it. The parameter of currencySymbolPrecedes and currencySymbolSpace is ignored
     * here, so positive and negative amounts get the same answer. currencySignPosition is the only
     * method that distinguishes them.
     */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/Locale.java#3 $$Change: 1174377 $";

    //--------------------
    // globals
    //--------------------

    /**
     * No space appears in a location.
     */

    public static final int kNoSpace = 0;

    /**
     * One space appears in a location.
     */

    public static final int kSymbolValueSpace = 1;

    /**
     * One space appears in a location.
     */

    public static final int kSymbolSignSpace = 2;

    /**
     * Signs appear around numbers.
     */

    public static final int kParensAroundAll = 0;
    
    /**
     * Sign appears before number.
     */

    public static final int kSignBeforeAll = 1;
    
    /**
     * Sign appears after number.
     */

    public static final int kSignAfterAll = 2;

    /**
     * Sign appears before symbol.
     */

    public static final int kSignBeforeSymbol = 3;
    
    /**
     * Sign appears after symbol.
     */

    public static final int kSignAfterSymbol = 4;

    //--------------------
    // utilities
    //--------------------

    /**
     * Localize a string to this locale (Default implementation
     * is that the string is returned as-is).
     *
     * @param iString the string to localize
     *
     * @return a localized version of iString.
     */

    public String localize( String iString ) { return iString;    }

    //--------------------
    // numeric info
    //--------------------

    /**
     * Find out the decimal point (as a String) for this locale.
		* (by default "." is returned).
     *
     * @return the String representing the decimal point.
     */

    public String decimalPoint() { return ".";  }

    /**
     * Return the string that separates digits in most numbers.
		* (by default "," is returned).
     *
     * @return
     */	

    public String numberSeparator() { return ","; }	

    /**
     * Return an <code>int</code> array that describes the
     * number grouping for this locale. (by default a three-digit
		* grouping is done).
     *
     * @return an integer array describing the grouping for this
     *         locale.
     */

    public int[] numberGrouping() { int[] grouping = {3}; return grouping; }

    //--------------------
    // date and time info
    //--------------------

    /**
     * Return the string that separates parts of dates
		* (by default "/ is used).
     *
     * @return the string that separateds parts of dates (e.g month, day, year;
     *         day, month, year, etc.) for this locale.
     */

    public String dateSeparator() {return "/"; }

    /**
     * Return the string that separates parts of times (hours, minutes,
     * seconds, etc.).  By default, ":" is used.
     *
     * @return the separator string for hours, minutes, seconds, etc.
     */

    public String timeSeparator() {return ":"; }

    /**
     * Do we put month before day when dates are printed?
		* By default, we do!
     *
     * @return true if month should precede day in date printing.
     */

    public boolean monthBeforeDay() {return true; }

    //--------------------
    // money info
    //--------------------

    /**
     * What symbol should we use for printing this currency?.  Default
     * returns "$" for US currency.
     *
     * @return the currency symbol for currency used in this locale.
     */

    public String currencySymbol() {return "$"; }

    /**
     * What is the currency's decimal point?  For us, the default here is ".".
     *
     * @return the currency point for this locale.
     */

    public String currencyPoint() {return ".";}

    /**
     * Return the grouping pattern for this currency.  The default returns
     * grouping every three digits of a currency value.
     *
     * @return the grouping vector for currency information in this
     *         locale.
     */

    public int[] currencyGrouping() {int[] grouping = {3}; return grouping; }

    /**
     * How many fractional digits does this currency have?  Default here is
     * 2, so we have 2 fractional digits, as for the U.S.
     * 
     * @return the number of fractional digits in the currency.
     */

    public int currencyDecimalPlaces() {return 2;}



    //----------------------------------------
    // definition of the currency symbol
    //----------------------------------------    

    /**
     * Does the currency symbol precede the value?
     *
     * @param iForPositiveValues if true, we are checking positive values.
     *
     * @return true if the currency symbol should precede the value, false
     *         if it should come afterward, as in some European locales.
     */

    public boolean currencySymbolPrecedes( boolean iForPositiveValues )       { return true;}

    /**
     * What is the spacing between the currency symbol and the value?
     *
     * @param iForPositiveValues if true, we are checking for positive
     *        values.
     *
     * @return a symbol denoting the spacing between the symbol and the
     *         value in the currency.
     */

    public int currencySymbolSpace( boolean iForPositiveValues ) { return kNoSpace;}

    //--------------------
    // definition of Signs
    //--------------------

    /**
     * What is the location of the sign for currencies?
     *
     * @param iForPositiveValues a flag for whether or not we are checking
     *        the position for positive values.
     *
     * @return the integer signaling the sign position for currencies.
     */

    public int currencySignPosition( boolean iForPositiveValues ) {
	// Positive amounts report kSignBeforeAll and negative amounts report kParensAroundAll. Both
	// are sign-position codes, even though kParensAroundAll has the same value 0 as kNoSpace.
	return iForPositiveValues ? kSignBeforeAll : kParensAroundAll; 
    }

    /**
     * What is the positive sign used for this currency?  Default returns
     * "" for the plus, as for U.S. currency.
     * 
     * @return the string denoting the plus sign for this currency.
     */

    public String currencyPositiveSign() {return "";}

    /**
     * What is the negative sign used for this currency?  Default returns
     * "-" for this locale.
     *
     * @return the string representing the minus sign for this currency.
     */

    public String currencyNegativeSign() {return "-";}
}
