package atg.core.text;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates as text and parses them back, in one format.
 */
public interface DateFormatter
{
  /**
   * @param pDate the date
   * @param pLocale the locale, null for the formatter's own
   * @return the text
   */
  public String formatDate(Date pDate, Locale pLocale);

  /**
   * @param pText the text
   * @param pLocale the locale, null for the formatter's own
   * @return the date
   * @throws ParseException if the text is not in this format
   */
  public Date parseDate(String pText, Locale pLocale) throws ParseException;

  /** @return the format's pattern, in SimpleDateFormat letters where it has one */
  public String toPattern();
}
