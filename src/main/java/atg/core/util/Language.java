package atg.core.util;

/**
 * Language translation.  This class is used to perform translation from one
 * language into another.  Internally, translations are currently in English.
 * <code>Language.pluralize</code> is more suited for serving as a convenience
 * than as a translation mechanism.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/Language.java#3 $$Change: 1174377 $
 */

public class Language {
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/Language.java#3 $$Change: 1174377 $";

    /**
     * Pluralize a unit, given the number of units present
     *
     * @param iNumber a number of units
     * @param iSingularUnit a singular name for the unit
     * @param iPluralUnit a plural name for the unit
     *
     * @return a pluralized unit name as a String
     */

    public static String pluralize(int iNumber,
                                   String iSingularUnit,
                                   String iPluralUnit) {
        // Only exactly 1 takes the singular. Zero and negative counts take the plural, so
        // pluralize(0, "item", "items") gives "0 items".
        return iNumber + " " + (iNumber == 1 ? iSingularUnit : iPluralUnit);
    }
}
