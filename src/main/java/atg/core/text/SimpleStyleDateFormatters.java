package atg.core.text;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Style date formatters on java.text.DateFormat's styles (FULL, LONG, MEDIUM, SHORT).
 */
public class SimpleStyleDateFormatters extends StyleDateFormatters
{
  /** Makes the FULL/LONG/MEDIUM/SHORT date, time and date-time formatters. */
  public SimpleStyleDateFormatters() {
    super((pLocale, pTimeZone) -> {
      Map<String, DateFormatter> m = new LinkedHashMap<>();
      String[] names = { "full", "long", "medium", "short" };
      int[] styles = { DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT };
      for (int i = 0; i < names.length; i++) {
        m.put(names[i] + "DateTime",
              new StyleDateFormatDateFormatter(styles[i], DateTimeKind.DATETIME, pLocale, pTimeZone));
        m.put(names[i] + "Date",
              new StyleDateFormatDateFormatter(styles[i], DateTimeKind.DATE, pLocale, pTimeZone));
        m.put(names[i] + "Time",
              new StyleDateFormatDateFormatter(styles[i], DateTimeKind.TIME, pLocale, pTimeZone));
      }
      return m;
    });
  }

  /**
   * A formatter of one java.text.DateFormat style; the whole text must match when parsing.
   */
  public static class StyleDateFormatDateFormatter implements DateFormatter
  {
    final int mStyle;
    final DateTimeKind mKind;
    final Locale mLocale;
    final TimeZone mTimeZone;

    /**
     * @param pStyle a DateFormat style constant
     * @param pKind which parts of the date are shown
     * @param pLocale the locale, null for the default
     * @param pTimeZone the time zone, null for the default
     */
    public StyleDateFormatDateFormatter(int pStyle, DateTimeKind pKind, Locale pLocale,
                                        TimeZone pTimeZone) {
      mStyle = pStyle;
      mKind = pKind;
      mLocale = pLocale == null ? Locale.getDefault() : pLocale;
      mTimeZone = pTimeZone;
    }

    DateFormat createFormat(Locale pLocale) {
      Locale l = pLocale == null ? mLocale : pLocale;
      DateFormat f = mKind == DateTimeKind.DATE ? DateFormat.getDateInstance(mStyle, l)
        : mKind == DateTimeKind.TIME ? DateFormat.getTimeInstance(mStyle, l)
        : DateFormat.getDateTimeInstance(mStyle, mStyle, l);
      if (mTimeZone != null) f.setTimeZone(mTimeZone);
      return f;
    }

    public String formatDate(Date pDate, Locale pLocale) {
      return createFormat(pLocale).format(pDate);
    }

    public Date parseDate(String pText, Locale pLocale) throws ParseException {
      ParsePosition pos = new ParsePosition(0);
      Date d = createFormat(pLocale).parse(pText.trim(), pos);
      if (d == null || pos.getIndex() != pText.trim().length())
        throw new ParseException("Unparseable date: \"" + pText + "\"", pos.getIndex());
      return d;
    }

    public String toPattern() {
      DateFormat f = createFormat(null);
      return f instanceof SimpleDateFormat ? ((SimpleDateFormat) f).toPattern() : f.toString();
    }
  }
}
