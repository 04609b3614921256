package atg.service.scheduler;

import java.util.BitSet;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Runs a job at the minutes a calendar pattern names, written
 * "calendar MONTHS DATES DAYSOFWEEK OCCURRENCES HOURS MINUTES": each field is
 * "*" or a comma list of numbers and ranges such as "1-5".  Months run 1-12,
 * dates 1-31, days of the week 1-7 (1 is Sunday), occurrences of the day of
 * the week in the month 1-5, hours 0-23, minutes 0-59.  For example
 * "calendar * * 2-6 * 9 30" is 9:30 every weekday.
 */
public class CalendarSchedule implements Schedule, java.io.Serializable {

  static final long serialVersionUID = 1L;

  final String mPattern;
  final BitSet mMonths;
  final BitSet mDates;
  final BitSet mDaysOfWeek;
  final BitSet mOccurrences;
  final BitSet mHours;
  final BitSet mMinutes;

  /**
   * Parses the pattern.
   * @param pValue "calendar MONTHS DATES DAYSOFWEEK OCCURRENCES HOURS MINUTES"
   * @param pLocale the locale of the words
   */
  public CalendarSchedule(String pValue, Locale pLocale) {
    String[] words = pValue.trim().split("\\s+");
    if (words.length != 7 || !words[0].equalsIgnoreCase(SchedulePropertyValueParser.word(pLocale, "calendarScheduleCalendar")))
      throw new IllegalArgumentException(SchedulePropertyValueParser.word(pLocale, "scheduleParserInvalidScheduleFormat") + ": " + pValue);
    mPattern = String.join(" ", java.util.Arrays.copyOfRange(words, 1, 7));
    mMonths = parseField(words[1], 1, 12);
    mDates = parseField(words[2], 1, 31);
    mDaysOfWeek = parseField(words[3], 1, 7);
    mOccurrences = parseField(words[4], 1, 5);
    mHours = parseField(words[5], 0, 23);
    mMinutes = parseField(words[6], 0, 59);
  }

  static BitSet parseField(String pField, int pMin, int pMax) {
    BitSet bits = new BitSet(pMax + 1);
    if ("*".equals(pField)) {
      bits.set(pMin, pMax + 1);
      return bits;
    }
    for (String part : pField.split(",")) {
      int dash = part.indexOf('-');
      int from;
      int to;
      try {
        from = Integer.parseInt(dash < 0 ? part : part.substring(0, dash));
        to = dash < 0 ? from : Integer.parseInt(part.substring(dash + 1));
      }
      catch (NumberFormatException exc) {
        throw new IllegalArgumentException("not a number or range: " + part);
      }
      if (from < pMin || to > pMax || from > to)
        throw new IllegalArgumentException(part + " is outside " + pMin + "-" + pMax);
      bits.set(from, to + 1);
    }
    return bits;
  }

  boolean matchesDay(Calendar pCal) {
    return mMonths.get(pCal.get(Calendar.MONTH) + 1)
      && mDates.get(pCal.get(Calendar.DAY_OF_MONTH))
      && mDaysOfWeek.get(pCal.get(Calendar.DAY_OF_WEEK))
      && mOccurrences.get((pCal.get(Calendar.DAY_OF_MONTH) - 1) / 7 + 1);
  }

  /**
   * Returns the first matching minute after the later of the last run and now.
   */
  @Override
  public long getNextJobTime(long pLastOccurrenceTime) {
    long from = Math.max(pLastOccurrenceTime, System.currentTimeMillis());
    Calendar cal = new GregorianCalendar();
    cal.setTimeInMillis(from);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MILLISECOND, 0);
    cal.add(Calendar.MINUTE, 1);
    for (int day = 0; day < 366 * 8; day++) {
      if (matchesDay(cal)) {
        for (int h = cal.get(Calendar.HOUR_OF_DAY); h < 24; h++) {
          if (!mHours.get(h)) continue;
          int startMinute = (h == cal.get(Calendar.HOUR_OF_DAY)) ? cal.get(Calendar.MINUTE) : 0;
          int m = mMinutes.nextSetBit(startMinute);
          if (m >= 0 && m < 60) {
            Calendar result = (Calendar) cal.clone();
            result.set(Calendar.HOUR_OF_DAY, h);
            result.set(Calendar.MINUTE, m);
            return result.getTimeInMillis();
          }
        }
      }
      cal.add(Calendar.DAY_OF_MONTH, 1);
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
    }
    return Long.MAX_VALUE;
  }

  @Override
  public boolean mustKnowFirstTime() { return false; }

  @Override
  public boolean isRepeating() { return true; }

  @Override
  public String toString() { return scheduleString(); }

  @Override
  public String scheduleString(Locale pLocale) {
    return SchedulePropertyValueParser.word(pLocale, "calendarScheduleCalendar") + " " + mPattern;
  }

  @Override
  public boolean equals(Object pObj) {
    return pObj instanceof CalendarSchedule && ((CalendarSchedule) pObj).mPattern.equals(mPattern);
  }

  @Override
  public int hashCode() { return mPattern.hashCode(); }
}
