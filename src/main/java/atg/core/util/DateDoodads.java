package atg.core.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public class DateDoodads
{
  /** The forms {@link #stringDate} accepts, the longest first. */
  static final String[] FORMATS = {
    "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm:ss",
    "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy",
    "MMMM d, yyyy h:mm:ss a", "MMMM d, yyyy h:mm a", "MMMM d, yyyy", "MMM d, yyyy",
    "d MMMM yyyy", "d MMM yyyy"
  };

  /** Not instantiated. */
  private DateDoodads() {}

  /**
   * Parses a date in one of the usual forms: "2024-03-01", "2024-03-01 13:45:00[.250]",
   * "03/01/2024 [13:45[:00]]", "March 1, 2024 [1:45 PM]", "1 March 2024"; the whole string must
   * match, in the default time zone.
   * @param pDate the text
   * @return the date
   * @throws IllegalArgumentException if it is no date in any of these forms
   */
  public static Date stringDate(String pDate) {
    if (pDate == null) throw new IllegalArgumentException("null date");
    String s = pDate.trim();
    for (String f : FORMATS) {
      SimpleDateFormat fmt = new SimpleDateFormat(f, java.util.Locale.ENGLISH);
      fmt.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date d = fmt.parse(s, pos);
      if (d != null && pos.getIndex() == s.length()) return d;
    }
    throw new IllegalArgumentException("Unparseable date: \"" + pDate + "\"");
  }
}
