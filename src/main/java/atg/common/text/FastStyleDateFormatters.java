package atg.common.text;

import atg.core.text.DateFormatter;
import atg.core.text.DateFormatters;
import atg.core.text.SimpleStyleDateFormatters;
import atg.core.text.StyleDateFormatters;
import atg.nucleus.AdminableService;
import atg.nucleus.Nucleus;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.Servlet;

import org.joda.time.format.DateTimeFormat;

/**
 * This contains the implementation of <code>getDateFormatterForParsing</code>
 * that decodes the style string a bit more carefully. In particular,
 * "-F" will be the "time full" even though the simplistic "(ds+ts)" decoding
 * will give you plain "F" as a "datetime full".
 *
 */
public class FastStyleDateFormatters extends StyleDateFormatters implements AdminableService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/text/FastStyleDateFormatters.java#3 $$Change: 1174377 $";

    /**
     * Built when the class initializes and shared through getInstance().
     */
    static StyleDateFormatters sInstance = new FastStyleDateFormatters();


    /**
     * Returns the singleton instance.
     * @return the current instance
     */
    public static StyleDateFormatters getInstance() {
        return sInstance;
    }

    /**
     * WARNING DANGER WILL ROBINSON ("Altering the from Styles service in future"):
     * Whoever does this needs to think a bit harder about it than simply
     * swapping in a new implementation. It would be good practice, perhaps,
     * to create a decorator implementation that <em>allows</em> the delegation
     * to occur. Or an "allThoseOtherDateFormattersPlease" that allows a fallback.
     * Or something that in any case prevents relying on <code>getInstance()</code>
     * of the class in question.
     *
     * @param pInstance Must be a <code>StyleDateFormatters</code>.
     */
    public static void setInstance(DateFormatters pInstance) {
        // Unlike FastStandardDateFormatters, any StyleDateFormatters is accepted. Other types
        // throw ClassCastException.
        sInstance = (StyleDateFormatters)pInstance;
    }

    /**
     * Constructor.
     */
    public FastStyleDateFormatters() {
        super(new JodaStyleDateFormattersHelper());
    }


    @Override
    public Servlet getAdminServlet() {
        return new DateFormattersAdminServlet(this, Nucleus.getGlobalNucleus());
    }


    /**
     * Constructs the initialMap with the style
     * names for their simple analogues available
     * in Java, such as "-F" standing for "time full".
     */
    public static class JodaStyleDateFormattersHelper extends JodaDateFormattersHelper {

        @Override
        public Map<String, DateFormatter> createInitialRegistrationMap(Locale pLocale, TimeZone pTimeZone) {
            Map<String, DateFormatter> result = new LinkedHashMap<String, DateFormatter>();

            // Each style string has two characters, date style then time style, drawn from F, L, M
            // and S. A '-' leaves that part out, so "F-" is date only and "-F" is time only. The
            // DateTimeKind must agree with which part is present.
            result.put("fullDateTime", new JodaStyleDateFormatter("FF", StyleDateFormatters.DateTimeKind.DATETIME, pLocale, pTimeZone));
            result.put("longDateTime", new JodaStyleDateFormatter("LL", StyleDateFormatters.DateTimeKind.DATETIME, pLocale, pTimeZone));
            result.put("mediumDateTime", new JodaStyleDateFormatter("MM", StyleDateFormatters.DateTimeKind.DATETIME, pLocale, pTimeZone));
            result.put("shortDateTime", new JodaStyleDateFormatter("SS", StyleDateFormatters.DateTimeKind.DATETIME, pLocale, pTimeZone));

            result.put("fullDate", new JodaStyleDateFormatter("F-", StyleDateFormatters.DateTimeKind.DATE, pLocale, pTimeZone));
            result.put("longDate", new JodaStyleDateFormatter("L-", StyleDateFormatters.DateTimeKind.DATE, pLocale, pTimeZone));
            result.put("mediumDate", new JodaStyleDateFormatter("M-", StyleDateFormatters.DateTimeKind.DATE, pLocale, pTimeZone));
            result.put("shortDate", new JodaStyleDateFormatter("S-", StyleDateFormatters.DateTimeKind.DATE, pLocale, pTimeZone));

            result.put("fullTime", new JodaStyleDateFormatter("-F", StyleDateFormatters.DateTimeKind.TIME, pLocale, pTimeZone));
            result.put("longTime", new JodaStyleDateFormatter("-L", StyleDateFormatters.DateTimeKind.TIME, pLocale, pTimeZone));
            result.put("mediumTime", new JodaStyleDateFormatter("-M", StyleDateFormatters.DateTimeKind.TIME, pLocale, pTimeZone));
            result.put("shortTime", new JodaStyleDateFormatter("-S", StyleDateFormatters.DateTimeKind.TIME, pLocale, pTimeZone));

            return result;
        }
    }

    /**
     * A JodaWrapperDateFormatter built from a Joda-time style string
     * such as "F-" (date only) or "-S" (time only).
     */
    public static class JodaStyleDateFormatter extends JodaDateFormattersHelper.JodaWrapperDateFormatter {

        /**
         * Kept so the pattern and the parsing style can be derived again from the same two
         * characters.
         */
        final String mStyleString;
        final StyleDateFormatters.DateTimeKind mDateTimeKind;
        public JodaStyleDateFormatter(String pStyleString, StyleDateFormatters.DateTimeKind pDateTimeKind,
                Locale pLocale, TimeZone pTimeZone) {
            // The style string is handed to Joda-Time directly; it is not checked here.
            super(DateTimeFormat.forStyle(pStyleString), pLocale, pTimeZone, null);
            mStyleString = pStyleString;
            mDateTimeKind = pDateTimeKind;
        }

        /**
         * Returns the Joda-time pattern for this formatter's style string
         * in this formatter's locale.
         */
        @Override
        public String toPattern() {
            // The pattern depends on the locale. For example, "-S" yields a short time pattern for
            // getLocale().
            return DateTimeFormat.patternForStyle(mStyleString, getLocale());
        }

        /**
         * See {@link #toPattern()}; uses this formatter's locale.
         */
        @Override
        protected String toPattern(Locale pLocale) {
            return DateTimeFormat.patternForStyle(mStyleString, getLocale());
        }

        // Patterns with a time zone are parsed by a java.text style formatter instead.
        @Override
        protected DateFormatter getDateFormatterForParsing(Locale pLocale, TimeZone pTimeZone) {
            // Only patterns that contain the zone letter 'z' get a java.text parser; all others
            // return null.
            String toPattern = toPattern(pLocale);
            if (!toPattern.contains("z")) { //NON-NLS
                return null;
            }

            // Requires a style string of at least two characters. A shorter string throws
            // StringIndexOutOfBoundsException.
            char chDate = mStyleString.charAt(0);
            char chTime = mStyleString.charAt(1);

            // The date character wins unless it is '-'. So "LL" uses LONG from the first
            // character, and "-S" uses SHORT from the time character. "--" reaches
            // getStyleIntForCharacter with '-' and throws IllegalArgumentException.
            int iStyle = chDate == '-' ? getStyleIntForCharacter(chTime) : getStyleIntForCharacter(chDate);

            // The computed style is combined with this formatter's DateTimeKind, so a time-only
            // style stays time-only when parsing.
            return new SimpleStyleDateFormatters.StyleDateFormatDateFormatter(iStyle, mDateTimeKind, pLocale, pTimeZone);
        }
    }


    //----------------------------------
    // Utility methods
    //----------------------------------

    /**
     * Returns <code>DateFormat.FULL</code> etc based on first letter of
     * each component.
     *
     * @param pChar Either F,L,M,S.
     * @return the "style int" that Java cares about
     * @exception IllegalArgumentException for any other character
     */
    static int getStyleIntForCharacter(char pChar) {
        // Only upper-case F, L, M and S are accepted. The exception message is the offending
        // character.
        switch (pChar) {
            case 'F':
                return DateFormat.FULL;
            case 'L':
                return DateFormat.LONG;
            case 'M':
                return DateFormat.MEDIUM;
            case 'S':
                return DateFormat.SHORT;
            default:
                throw new IllegalArgumentException(Character.toString(pChar));
        }
    }

    /**
     * Runs the self test via <code>testNow(false)</code>.
     */
    @Override
    public void testNow() throws ParseException  {
        // Delegates with false. The meaning of the flag is decided by the inherited
        // testNow(boolean).
        testNow(false);
    }
}
