package atg.service.util;

import atg.nucleus.GenericService;

import java.sql.Timestamp;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A component that tells the current date and time, broken into its fields (year, month, day,
 * hour ...), for pages, forms and repository queries. Unless a time is set with setTime or
 * setTimeAsDate, every read uses the clock's time at that moment. With
 * minimizeDateConstruction on, the Date objects of the truncated times (date, hour, minute,
 * second) are built only once per period and shared.
 */
public class CurrentDate extends GenericService {

  /** English month names; index 1 is January (index 0 is empty). */
  public static final String[] MONTH_NAMES = names(new DateFormatSymbols(Locale.ENGLISH).getMonths(), 13);
  /** Short English month names; index 1 is Jan. */
  public static final String[] SHORT_MONTH_NAMES = names(new DateFormatSymbols(Locale.ENGLISH).getShortMonths(), 13);
  /** English weekday names, indexed as Calendar.DAY_OF_WEEK: 1 is Sunday. */
  public static final String[] WEEKDAY_NAMES = new DateFormatSymbols(Locale.ENGLISH).getWeekdays();
  /** Short English weekday names, indexed as Calendar.DAY_OF_WEEK. */
  public static final String[] SHORT_WEEKDAY_NAMES = new DateFormatSymbols(Locale.ENGLISH).getShortWeekdays();

  /** Shifts a 0-based array of names to a 1-based one. */
  private static String[] names(String[] pZeroBased, int pLength) {
    String[] result = new String[pLength];
    result[0] = "";
    for (int i = 1; i < pLength; i++)
      result[i] = pZeroBased[i - 1];
    return result;
  }

  /** The time set explicitly, or -1 to follow the clock. */
  private long mFixedTime = -1;
  /** The time the fields were computed for. */
  private long mTime = -1;
  private final Calendar mCalendar = Calendar.getInstance();

  private Date mDateAsDate;
  private Date mHourAsDate;
  private Date mMinuteAsDate;
  private Date mSecondAsDate;
  private long mNextDate;
  private long mNextHour;
  private long mNextMinute;
  private long mNextSecond;

  //-------------------------------------
  // property: minimizeDateConstruction
  private boolean mMinimizeDateConstruction = true;

  /**
   * Sets whether the Date objects of truncated times are shared for their whole period.
   * @param pMinimizeDateConstruction true to share them
   */
  public void setMinimizeDateConstruction(boolean pMinimizeDateConstruction) {
    mMinimizeDateConstruction = pMinimizeDateConstruction;
  }

  /** @return whether the Date objects of truncated times are shared */
  public boolean isMinimizeDateConstruction() { return mMinimizeDateConstruction; }

  //-------------------------------------
  // The time

  /** @return the time in milliseconds */
  public long getTime() {
    calculateDate();
    return mTime;
  }

  /**
   * Fixes the time this component tells; a negative value makes it follow the clock again.
   * @param pTime milliseconds since the epoch
   */
  public void setTime(long pTime) {
    mFixedTime = pTime;
    calculateDate();
  }

  /** @return the time as a Date */
  public Date getTimeAsDate() { return new Date(getTime()); }

  /**
   * Fixes the time this component tells; null makes it follow the clock again.
   * @param pDate the time
   */
  public void setTimeAsDate(Date pDate) { setTime(pDate == null ? -1 : pDate.getTime()); }

  /** @return the time as a SQL timestamp */
  public Timestamp getTimeAsTimestamp() { return new Timestamp(getTime()); }

  /** @return the time in seconds since the epoch, as a string */
  public String getEpochTime() { return String.valueOf(getTime() / 1000); }

  //-------------------------------------
  // Fields

  /** @return the year */
  public int getYear() { return field(Calendar.YEAR); }
  /** @return the month, 1 for January */
  public int getMonth() { return field(Calendar.MONTH) + 1; }
  /** @return the month's English name */
  public String getMonthName() { return MONTH_NAMES[getMonth()]; }
  /** @return the month's short English name */
  public String getShortMonthName() { return SHORT_MONTH_NAMES[getMonth()]; }
  /** @return the day of the month */
  public int getDate() { return field(Calendar.DAY_OF_MONTH); }
  /** @return the hour of the day, 0 to 23 */
  public int getHour() { return field(Calendar.HOUR_OF_DAY); }
  /** @return the minute */
  public int getMinute() { return field(Calendar.MINUTE); }
  /** @return the second */
  public int getSecond() { return field(Calendar.SECOND); }
  /** @return the day of the week, 1 for Sunday */
  public int getDayOfWeek() { return field(Calendar.DAY_OF_WEEK); }
  /** @return the weekday's English name */
  public String getDayOfWeekName() { return WEEKDAY_NAMES[getDayOfWeek()]; }
  /** @return the weekday's short English name */
  public String getShortDayOfWeekName() { return SHORT_WEEKDAY_NAMES[getDayOfWeek()]; }
  /** @return which occurrence of its weekday in the month the day is */
  public int getDayOfWeekInMonth() { return field(Calendar.DAY_OF_WEEK_IN_MONTH); }
  /** @return the week of the month */
  public int getWeekOfMonth() { return field(Calendar.WEEK_OF_MONTH); }

  private synchronized int field(int pField) {
    calculateDate();
    return mCalendar.get(pField);
  }

  /** @return the start of the day */
  public Date getDateAsDate() { validateDate(); return copy(mDateAsDate); }
  /** @return the start of the hour */
  public Date getHourAsDate() { validateHour(); return copy(mHourAsDate); }
  /** @return the start of the minute */
  public Date getMinuteAsDate() { validateMinute(); return copy(mMinuteAsDate); }
  /** @return the start of the second */
  public Date getSecondAsDate() { validateSecond(); return copy(mSecondAsDate); }

  private Date copy(Date pDate) {
    return isMinimizeDateConstruction() || pDate == null ? pDate : new Date(pDate.getTime());
  }

  /** @return the time the next day begins */
  public long getNextDate() { validateDate(); return mNextDate; }
  /** @return the time the next hour begins */
  public long getNextHour() { validateHour(); return mNextHour; }
  /** @return the time the next minute begins */
  public long getNextMinute() { validateMinute(); return mNextMinute; }
  /** @return the time the next second begins */
  public long getNextSecond() { validateSecond(); return mNextSecond; }

  //-------------------------------------
  // Computation

  synchronized void validateDate() {
    calculateDate();
    if (mDateAsDate == null || mTime >= mNextDate || mTime < mDateAsDate.getTime())
      setupFromDate(new Date(mTime));
  }

  synchronized void validateHour() {
    calculateDate();
    if (mHourAsDate == null || mTime >= mNextHour || mTime < mHourAsDate.getTime())
      setupFromDate(new Date(mTime));
  }

  synchronized void validateMinute() {
    calculateDate();
    if (mMinuteAsDate == null || mTime >= mNextMinute || mTime < mMinuteAsDate.getTime())
      setupFromDate(new Date(mTime));
  }

  synchronized void validateSecond() {
    calculateDate();
    if (mSecondAsDate == null || mTime >= mNextSecond || mTime < mSecondAsDate.getTime())
      setupFromDate(new Date(mTime));
  }

  /**
   * Takes the time to tell: the fixed one, or the clock's.
   */
  synchronized void calculateDate() {
    long time = mFixedTime >= 0 ? mFixedTime : System.currentTimeMillis();
    if (time != mTime) {
      mTime = time;
      mCalendar.setTimeInMillis(time);
    }
  }

  /**
   * Computes the truncated times of a date.
   * @param pDate the date
   */
  synchronized void setupFromDate(Date pDate) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(pDate);
    cal.set(Calendar.MILLISECOND, 0);
    mSecondAsDate = cal.getTime();
    cal.set(Calendar.SECOND, 0);
    mMinuteAsDate = cal.getTime();
    cal.set(Calendar.MINUTE, 0);
    mHourAsDate = cal.getTime();
    cal.set(Calendar.HOUR_OF_DAY, 0);
    mDateAsDate = cal.getTime();
    setupNextFields(pDate);
  }

  /**
   * Computes when the next second, minute, hour and day begin.
   * @param pDate the date
   */
  synchronized void setupNextFields(Date pDate) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(mSecondAsDate != null ? mSecondAsDate : pDate);
    cal.add(Calendar.SECOND, 1);
    mNextSecond = cal.getTimeInMillis();
    cal.setTime(mMinuteAsDate != null ? mMinuteAsDate : pDate);
    cal.add(Calendar.MINUTE, 1);
    mNextMinute = cal.getTimeInMillis();
    cal.setTime(mHourAsDate != null ? mHourAsDate : pDate);
    cal.add(Calendar.HOUR_OF_DAY, 1);
    mNextHour = cal.getTimeInMillis();
    cal.setTime(mDateAsDate != null ? mDateAsDate : pDate);
    cal.add(Calendar.DATE, 1);
    mNextDate = cal.getTimeInMillis();
  }
}
