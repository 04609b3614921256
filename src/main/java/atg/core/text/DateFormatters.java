package atg.core.text;

import atg.nucleus.GenericService;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A set of named date formatters, built for a locale and time zone by a factory. Parsing tries
 * each formatter in turn.
 */
public abstract class DateFormatters extends GenericService
{
  /**
   * Makes the named formatters of a DateFormatters.
   */
  public interface InitialRegistrationFactory
  {
    /**
     * @param pLocale the locale
     * @param pTimeZone the time zone
     * @return the formatters by name, in the order parsing tries them
     */
    public Map<String, DateFormatter> createInitialRegistrationMap(Locale pLocale,
                                                                   TimeZone pTimeZone);
  }

  final InitialRegistrationFactory mFactory;
  Locale mLocale = Locale.getDefault();
  TimeZone mTimeZone;
  volatile Map<String, DateFormatter> mNameToDateFormatter;

  /**
   * @param pFactory makes the formatters
   */
  protected DateFormatters(InitialRegistrationFactory pFactory) {
    mFactory = pFactory;
    mTimeZone = getInitialTimeZone();
  }

  /** @return the time zone the formatters start in: the default one */
  protected TimeZone getInitialTimeZone() {
    return TimeZone.getDefault();
  }

  /** @return the time zone of the formatters */
  public TimeZone getTimeZone() {
    return mTimeZone;
  }

  /**
   * Sets the time zone; the formatters are made again.
   * @param pTimeZone the time zone
   */
  public synchronized void setTimeZone(TimeZone pTimeZone) {
    mTimeZone = pTimeZone;
    mNameToDateFormatter = null;
  }

  /** @return the locale of the formatters */
  public Locale getLocale() {
    return mLocale;
  }

  /**
   * Sets the locale; the formatters are made again.
   * @param pLocale the locale
   */
  public synchronized void setLocale(Locale pLocale) {
    mLocale = pLocale;
    mNameToDateFormatter = null;
  }

  /** @return the formatters by name (unmodifiable) */
  public Map<String, DateFormatter> getNameToDateFormatter() {
    Map<String, DateFormatter> m = mNameToDateFormatter;
    if (m == null) {
      synchronized (this) {
        if (mNameToDateFormatter == null)
          mNameToDateFormatter = new LinkedHashMap<>(
            mFactory.createInitialRegistrationMap(getLocale(), getTimeZone()));
        m = mNameToDateFormatter;
      }
    }
    return Collections.unmodifiableMap(m);
  }

  /**
   * @param pName a formatter's name
   * @return the formatter, or null
   */
  public DateFormatter getDateFormatter(String pName) {
    return getNameToDateFormatter().get(pName);
  }

  /**
   * Adds or replaces a named formatter.
   * @param pName the name
   * @param pFormatter the formatter
   */
  public synchronized void registerDateFormatter(String pName, DateFormatter pFormatter) {
    Map<String, DateFormatter> m = new LinkedHashMap<>(getNameToDateFormatter());
    m.put(pName, pFormatter);
    mNameToDateFormatter = m;
  }

  /**
   * Parses text with the first formatter that takes it whole.
   * @param pDateString the text
   * @param pLocale the locale, null for the formatters' own
   * @return the date
   * @throws ParseException if no formatter takes it
   */
  public Date parseDate(String pDateString, Locale pLocale) throws ParseException {
    if (pDateString == null) throw new ParseException("null date", 0);
    for (DateFormatter f : getNameToDateFormatter().values()) {
      try {
        return f.parseDate(pDateString, pLocale);
      }
      catch (ParseException | RuntimeException exc) {
        // try the next one
      }
    }
    throw new ParseException("Unparseable date: \"" + pDateString + "\"", 0);
  }

  /**
   * Formats the current time with every formatter and parses each result back, printing a line
   * per formatter to System.out.
   * @throws ParseException if a formatter cannot parse what it formatted
   */
  public void testNow() throws ParseException {
    testNow(true);
  }

  /**
   * Formats the current time with every formatter and parses each result back, printing a line
   * per formatter to System.out.
   * @param pCheckRoundTrip whether a parsed date must format back to the same text
   * @throws ParseException if a formatter cannot parse what it formatted, or the round trip
   *   differs when checked
   */
  public void testNow(boolean pCheckRoundTrip) throws ParseException {
    Date now = new Date();
    for (Map.Entry<String, DateFormatter> e : getNameToDateFormatter().entrySet()) {
      DateFormatter f = e.getValue();
      String text = f.formatDate(now, null);
      Date parsed = f.parseDate(text, null);
      String again = f.formatDate(parsed, null);
      System.out.println(e.getKey() + " [" + f.toPattern() + "]: " + text + " -> " + again);
      if (pCheckRoundTrip && !again.equals(text))
        throw new ParseException(e.getKey() + ": \"" + text + "\" parses back as \"" + again +
                                 "\"", 0);
    }
  }

  //-------------------------------------
  /**
   * A formatter on java.text.SimpleDateFormat; the whole text must match when parsing.
   */
  public static class SimpleDateFormatDateFormatter implements DateFormatter
  {
    final String mPattern;
    final Locale mLocale;
    final TimeZone mTimeZone;

    /**
     * @param pPattern the SimpleDateFormat pattern
     * @param pLocale the locale, null for the default
     * @param pTimeZone the time zone, null for the default
     */
    public SimpleDateFormatDateFormatter(String pPattern, Locale pLocale, TimeZone pTimeZone) {
      mPattern = pPattern;
      mLocale = pLocale == null ? Locale.getDefault() : pLocale;
      mTimeZone = pTimeZone;
    }

    /**
     * @param pLocale the locale, null for this formatter's
     * @return a new format
     */
    protected java.text.DateFormat createFormat(Locale pLocale) {
      SimpleDateFormat f = new SimpleDateFormat(mPattern, pLocale == null ? mLocale : pLocale);
      if (mTimeZone != null) f.setTimeZone(mTimeZone);
      f.setLenient(false);
      return f;
    }

    public String formatDate(Date pDate, Locale pLocale) {
      return createFormat(pLocale).format(pDate);
    }

    public Date parseDate(String pText, Locale pLocale) throws ParseException {
      ParsePosition pos = new ParsePosition(0);
      Date d = createFormat(pLocale).parse(pText.trim(), pos);
      if (d == null || pos.getIndex() != pText.trim().length())
        throw new ParseException("Unparseable date: \"" + pText + "\" for " + toPattern(),
                                 pos.getErrorIndex() >= 0 ? pos.getErrorIndex() : pos.getIndex());
      return d;
    }

    public String toPattern() {
      return mPattern;
    }
  }
}
