package atg.common.text;

import atg.core.text.DateFormatter;
import atg.core.text.StandardDateFormatters;
import atg.nucleus.AdminableService;
import atg.nucleus.Nucleus;

import java.text.ParseException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.Servlet;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.ISODateTimeFormat;

/**
 * It is generally <b>significantly faster</b> to use Joda-time (particularly in
 * its new ISO-aware incarnation) to actually get ISO 8601 conversions.
 * This implementation of <code>DateFormatters</code> is derived directly from
 * {@link FastStandardDateFormatters}; please see that class for explanatory notes.
 *
 */
public class FastISO8601DateFormatters extends StandardDateFormatters implements AdminableService {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/common/text/FastISO8601DateFormatters.java#3 $$Change: 1174377 $";

    public FastISO8601DateFormatters() {
        super(new ISO8601JodaDateFormattersHelper());
    }

    /**
     * Permissive parse first: "2003" and "2003-01-01" are accepted as well as full date-times. The
     * locale and zone are applied only when they are non-null.
     */
    @Override
    public Date parseDate(String pDateString, Locale pLocale) throws ParseException {
        // We want permissive parses, like "2003" or "2003-01-01"; if the
        // Joda-Time parser fails, fall back to the superclass.
        DateTimeFormatter jodaFormatter = ISODateTimeFormat.dateOptionalTimeParser();
        if (pLocale != null) {
            jodaFormatter = jodaFormatter.withLocale(pLocale);
        }
        TimeZone tz = getTimeZone();
        if (tz != null) {
            jodaFormatter = jodaFormatter.withZone(DateTimeZone.forTimeZone(tz));
        }
        // Any failure of the Joda-Time parse is swallowed, so the superclass parse always gets a
        // second try, and its ParseException is the one the caller sees.
        try {
            DateTime dateTime = jodaFormatter.parseDateTime(pDateString);
            return new Date(dateTime.getMillis());
        } catch (Exception e) {
        }
        return super.parseDate(pDateString, pLocale);
    }

    @Override
    public Servlet getAdminServlet() {
        return new DateFormattersAdminServlet(this, Nucleus.getGlobalNucleus());
    }


    /**
     * Formatters start out in GMT unless another time zone is set.
     */
    @Override
    protected TimeZone getInitialTimeZone() {
        return TimeZone.getTimeZone("GMT");
    }

    /**
     * We "force our hands" in the case of the Hour/Minute/Second; the use
     * of <code>appendFixedDecimal</code> with width 2 is to ensure
     * the 07 case; if <em>all</em> we do is append the value, then 07 will
     * appear as 7, which fails the ISO 8601 spec.
     *
     * Fractional seconds are printed with three decimal places.
     */
    public static class ISO8601JodaDateFormattersHelper extends JodaDateFormattersHelper {

        /**
         * Appends the basic-form time with no separators. For example, 07:05:09.123 prints as
         * "070509.123". The seconds are skipped when pIncludeSecond is false, and the fraction is
         * skipped when pIncludeMillis is false.
         */
        DateTimeFormatterBuilder appendBasicTime(DateTimeFormatterBuilder pBuilder, boolean pIncludeSecond, boolean pIncludeMillis) {
            // The hour call is the first one that can throw NoSuchMethodError, so the fallback
            // starts with an unchanged builder.
            try {
                pBuilder.appendFixedDecimal(DateTimeFieldType.hourOfDay(), 2).
                appendFixedDecimal(DateTimeFieldType.minuteOfHour(), 2);
                if (pIncludeSecond) {
                    pBuilder.appendFixedDecimal(DateTimeFieldType.secondOfMinute(), 2);
                }
            } catch (NoSuchMethodError e) {
                // Joda-Time versions without appendFixedDecimal: use the
                // plain appenders with a minimum of two digits.
                pBuilder.appendHourOfDay(2).
                appendMinuteOfHour(2);
                if (pIncludeSecond) {
                    pBuilder.appendSecondOfMinute(2);
                }
            }
            if (pIncludeMillis) {
                // The fraction is printed with at least 3 digits and parsed with up to 9.
                pBuilder.appendLiteral('.').appendFractionOfSecond(3, 9);
            }
            return pBuilder;
        }

        @Override
        public Map<String, DateFormatter> createInitialRegistrationMap(Locale pLocale, TimeZone pTimeZone) {
            // A LinkedHashMap keeps the registration order shown here.
            Map<String, DateFormatter> result = new LinkedHashMap<String, DateFormatter>();
            result.put("dateTime", wrap(ISODateTimeFormat.dateTime(), pLocale, pTimeZone));
            result.put("dateTimeWithoutTimeZone", wrap(ISODateTimeFormat.dateHourMinuteSecondMillis(), pLocale, pTimeZone));
            result.put("dateTimeWithoutMillis", wrap(ISODateTimeFormat.dateTimeNoMillis(), pLocale, pTimeZone));
            result.put("dateTimeWithoutMillisOrTimeZone", wrap(ISODateTimeFormat.dateHourMinuteSecond(), pLocale, pTimeZone));

            // One builder serves two formats. The formatter without a zone must be built before
            // the offset is appended.
            DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder().
            append(ISODateTimeFormat.date()).appendLiteral('T');
            builder.append(ISODateTimeFormat.hourMinute());
            result.put("dateTimeWithoutSecondsOrTimeZone", wrap(builder.toFormatter(), pLocale, pTimeZone));
            // A zero offset prints as "Z". Other offsets print hours and minutes with a colon, for
            // example "2003-01-31T14:05+05:30".
            builder.appendTimeZoneOffset("Z", true, 2, 4);
            result.put("dateTimeWithoutSeconds", wrap(builder.toFormatter(), pLocale, pTimeZone));

            // No TIME nor TIMEZONE.
            result.put("dateOnly", wrap(ISODateTimeFormat.date(), pLocale, pTimeZone));

            // (The following are the ISO 8601 basic forms, without separators,
            // of those above; their names have "short" in front of them...)
            result.put("shortDateTime", wrap(ISODateTimeFormat.basicDateTime(), pLocale, pTimeZone));
            // Separate builders are used because each one gets a different basic time layout.
            DateTimeFormatterBuilder builder3 = new DateTimeFormatterBuilder().append(ISODateTimeFormat.basicDate()).appendLiteral('T');
            appendBasicTime(builder3, true, true);
            result.put("shortDateTimeWithoutTimeZone", wrap(builder3.toFormatter(), pLocale, pTimeZone));
            result.put("shortDateTimeWithoutMillis", wrap(ISODateTimeFormat.basicDateTimeNoMillis(), pLocale, pTimeZone));
            DateTimeFormatterBuilder builder5 = new DateTimeFormatterBuilder().append(ISODateTimeFormat.basicDate()).appendLiteral('T');
            // For example, "20030131T140509".
            appendBasicTime(builder5, true, false);
            result.put("shortDateTimeWithoutMillisOrTimeZone", wrap(builder5.toFormatter(), pLocale, pTimeZone));
            DateTimeFormatterBuilder builder7 = new DateTimeFormatterBuilder().append(ISODateTimeFormat.basicDate()).appendLiteral('T');
            appendBasicTime(builder7, false, false);
            result.put("shortDateTimeWithoutSecondsOrTimeZone", wrap(builder7.toFormatter(), pLocale, pTimeZone));
            // Same reuse as above: "shortDateTimeWithoutSecondsOrTimeZone" was already built, so
            // only the zoned variant gets the offset.
            builder7.appendTimeZoneOffset("Z", true, 2, 4);
            result.put("shortDateTimeWithoutSeconds", wrap(builder7.toFormatter(), pLocale, pTimeZone));
            result.put("shortDateOnly", wrap(ISODateTimeFormat.basicDate(), pLocale, pTimeZone));
            return result;
        }
    }


    /**
     * Runs the inherited self test against a fresh instance.
     */
    public static void main(String[] pArgs) throws Exception {
        new FastISO8601DateFormatters().testNow();
    }



}
