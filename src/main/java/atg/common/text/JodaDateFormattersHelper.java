package atg.common.text;

import atg.core.text.DateFormatter;
import atg.core.text.DateFormatters;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Makes DateFormatters' formatters on Joda-Time, whose formatters are thread-safe and fast.
 * Subclasses say which formatters there are.
 */
public abstract class JodaDateFormattersHelper implements DateFormatters.InitialRegistrationFactory
{
  public abstract Map<String, DateFormatter> createInitialRegistrationMap(Locale pLocale,
                                                                          TimeZone pTimeZone);

  /**
   * Wraps a Joda-Time formatter.
   * @param pFormatter the formatter
   * @param pLocale the locale
   * @param pTimeZone the time zone
   * @return the DateFormatter
   */
  public DateFormatter wrap(DateTimeFormatter pFormatter, Locale pLocale, TimeZone pTimeZone) {
    return new JodaWrapperDateFormatter(pFormatter, pLocale, pTimeZone, null);
  }

  /**
   * Makes a formatter from a SimpleDateFormat-style pattern.
   * @param pPattern the pattern
   * @param pLocale the locale
   * @param pTimeZone the time zone
   * @return the DateFormatter
   */
  public DateFormatter createDateFormatterFromFormatString(String pPattern, Locale pLocale,
                                                          TimeZone pTimeZone) {
    return new JodaWrapperDateFormatter(DateTimeFormat.forPattern(pPattern), pLocale, pTimeZone,
                                        pPattern);
  }

  //-------------------------------------
  /**
   * A DateFormatter on a Joda-Time formatter. Joda-Time cannot parse time zone names, so a
   * pattern with 'z' is parsed with java.text instead.
   */
  public static class JodaWrapperDateFormatter implements DateFormatter
  {
    final DateTimeFormatter mFormatter;
    final Locale mLocale;
    final TimeZone mTimeZone;
    final String mPattern;

    /**
     * @param pFormatter the Joda-Time formatter
     * @param pLocale the locale, null for the default
     * @param pTimeZone the time zone, null for the default
     * @param pPattern the pattern it was made from, or null
     */
    public JodaWrapperDateFormatter(DateTimeFormatter pFormatter, Locale pLocale,
                                    TimeZone pTimeZone, String pPattern) {
      mLocale = pLocale == null ? Locale.getDefault() : pLocale;
      mTimeZone = pTimeZone;
      DateTimeFormatter f = pFormatter.withLocale(mLocale);
      if (pTimeZone != null) f = f.withZone(DateTimeZone.forTimeZone(pTimeZone));
      mFormatter = f;
      mPattern = pPattern;
    }

    /** @return the locale */
    public Locale getLocale() {
      return mLocale;
    }

    /** @return the time zone, or null */
    public TimeZone getTimeZone() {
      return mTimeZone;
    }

    DateTimeFormatter formatterFor(Locale pLocale) {
      return pLocale == null ? mFormatter : mFormatter.withLocale(pLocale);
    }

    public String formatDate(Date pDate, Locale pLocale) {
      return formatterFor(pLocale).print(pDate.getTime());
    }

    /**
     * Returns a java.text formatter to parse with instead of Joda-Time, or null to use Joda-Time:
     * one for a pattern with a time zone name.
     * @param pLocale the locale
     * @param pTimeZone the time zone
     * @return the formatter, or null
     */
    protected DateFormatter getDateFormatterForParsing(Locale pLocale, TimeZone pTimeZone) {
      String pattern = toPattern(pLocale);
      if (pattern == null || !pattern.contains("z")) return null;
      return new DateFormatters.SimpleDateFormatDateFormatter(pattern, pLocale, pTimeZone);
    }

    public Date parseDate(String pText, Locale pLocale) throws ParseException {
      Locale l = pLocale == null ? mLocale : pLocale;
      DateFormatter other = getDateFormatterForParsing(l, mTimeZone);
      if (other != null) return other.parseDate(pText, l);
      try {
        return new Date(formatterFor(pLocale).parseMillis(pText.trim()));
      }
      catch (IllegalArgumentException | UnsupportedOperationException exc) {
        throw new ParseException(exc.getMessage(), 0);
      }
    }

    public String toPattern() {
      return toPattern(mLocale);
    }

    /**
     * @param pLocale the locale
     * @return the pattern in that locale, or null if there is none
     */
    protected String toPattern(Locale pLocale) {
      return mPattern;
    }
  }
}
