package atg.service.util;

import atg.nucleus.GenericService;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

//------------------------------------------------------------------------------
/**
 * This component is used to establish a bucket for a time interval of a
 * particular size. This may be used to divide time into large fixed-size
 * partitions. For example, the time interval could be set to two days,
 * specifiying a time chunk that is two days wide. The span of time can
 * later be queried for the chunk.
 * <p>
 *
 * Note that the length of the interval is specified by the interval
 * count and interval unit name properties. These could be seconds, minutes,
 * hours, days, weeks, months and years. The default values for this are
 * to establish an interval that is one day wide.
 * <p>
 *
 * If the currently set base date falls on a day that matches the interval,
 * the time interval that is returned will start at the base date. For
 * example, using the Day interval, the time interval that that starts
 * at 5 pm on 1/1/2001 will end at 5 pm on the next day.
 * <p>
 *
 * However if the base date does not match the interval size and units,
 * such as when the interval is weeks and the base date is 1/1/2001, which
 * is not a Monday and is not an exact interval starting value, then the
 * derived date range will always start an the timestamp boundary. For
 * example, using the Week interval for the base date of 1/1/2001, the
 * time interval returned will be for the UTC week beginning 1/1/2001 at
 * 0:00, and ending 1/8/2001 at 0:000.
 * <p>
 */

public class ChunkedTimeInterval extends GenericService {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/util/ChunkedTimeInterval.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------------------

  public static final int FIRST_YEAR = 2000;

  //--------------------------------------------------------------------------
  /** The name of the interval type to use. */
  private String mIntervalUnitName;
  /** The count of the interval type to use. */
  private int mIntervalCount;
  /** The currently defined starting time. */
  private Date mStartDate;
  /** The currently defined ending time. */
  private Date mEndDate;
  /** The base date to be used in the calculation. */
  private Date mBaseDate;

  //--------------------------------------------------------------------------
  /** The repository of types of intervals. */
  private static final Map<String, TimeInterval> sNameToIntType = new HashMap<>();

  //--------------------------------------------------------------------------

  {
    // The constructors' results are not kept: each is handed the shared map, and calculate() looks
    // interval names up only there. This block runs on every construction, so each new instance
    // registers the same names again in the static map.
    new MillisecondTimeInterval(sNameToIntType, "second",
                                Calendar.SECOND, 1000);
    new MillisecondTimeInterval(sNameToIntType, "minute",
                                Calendar.MINUTE, 60*1000);
    new MillisecondTimeInterval(sNameToIntType, "hour",
                                Calendar.HOUR_OF_DAY, 60*60*1000);
    new MillisecondTimeInterval(sNameToIntType, "day",
                                Calendar.DATE, 24*60*60*1000);
    // Fixed widths in milliseconds; a week is 7*24*60*60*1000 = 604,800,000, which still fits in
    // an int.
    new MillisecondTimeInterval(sNameToIntType, "week",
                                Calendar.WEEK_OF_YEAR, 7*24*60*60*1000);
    // Months and years have no fixed length in milliseconds, so they are handled as calendar
    // fields rather than fixed widths.
    new CalendarInterval(sNameToIntType, "month", Calendar.MONTH, 12);
    new CalendarInterval(sNameToIntType, "year", Calendar.YEAR, 1);
  }

  //--------------------------------------------------------------------------
  /**
   * Constructor.
   */

  public ChunkedTimeInterval() {
    this(new Date());
  }

  //--------------------------------------------------------------------------
  /**
   * Constructor.
   */

  public ChunkedTimeInterval(Date pBaseDate) {
    mIntervalCount = 1;
    mIntervalUnitName = "days";
    // The interval is computed right here, from the unit name and count already set. Changing
    // either later has no effect until setBaseDate is called again.
    setBaseDate(pBaseDate);
  }

  //--------------------------------------------------------------------------
  /**
   * Set the interval unit name to be used for the interval width.
   */

  public void setIntervalUnitName(String pUnitName) {
    mIntervalUnitName = pUnitName;
  }

  /**
   * Returns the unit name to be used for the interval width.
   */

  public String getIntervalUnitName() {
    return mIntervalUnitName;
  }

  //--------------------------------------------------------------------------
  /**
   * Set the interval count to be used for the interval width.
   */

  public void setIntervalCount(int pIntervalCount) {
    mIntervalCount = pIntervalCount;
  }

  /**
   * Returns the unit count to be used for the interval width.
   */

  public int getIntervalCount() {
    return mIntervalCount;
  }

  //--------------------------------------------------------------------------
  /**
   * Returns the starting time of the interval.
   */

  public Date getStartDate() {
    return mStartDate;
  }

  /**
   * Returns the starting time of the interval as a long value.
   * @see getStartDate
   */

  public long getStartTime() {
    // Start and end stay null when the unit name is not registered, and then this throws
    // NullPointerException.
    return getStartDate().getTime();
  }

  /**
   * Returns the starting time of the interval as a string value.
   * @see getStartTime
   */

  public String getStartTimeAsString() {
    return Long.toString(getStartTime());
  }

  public long getStartTimeSeconds() {
    // Integer division truncates, so 1,999 ms gives 1 second.
    return getStartTime()/1000;
  }

  public String getStartTimeSecondsAsString() {
    return Long.toString(getStartTimeSeconds());
  }

  //--------------------------------------------------------------------------
  /**
   * Returns the ending time of the interval.
   */

  public Date getEndDate() {
    return mEndDate;
  }

  /**
   * Returns the ending time of the interval as a long value.
   * @see getEndDate
   */

  public long getEndTime() {
    return getEndDate().getTime();
  }

  /**
   * Returns the ending time of the interval as a string value.
   * @see getEndTime
   */

  public String getEndTimeAsString() {
    return Long.toString(getEndTime());
  }

  public long getEndTimeSeconds() {
    return getEndTime()/1000;
  }

  public String getEndTimeSecondsAsString() {
    return Long.toString(getEndTimeSeconds());
  }

  //--------------------------------------------------------------------------
  /**
   * Returns the number of milliseconds until the end date.
   */

  public long getMillisecondsUntilEnd() {
    // With no end date this returns 0 rather than a negative count.
    if (mEndDate != null)
      return getMillisecondsUntil(mEndDate);
    else
      return 0;
  }

  /**
   * Returns the number of milliseconds until the given date.
   * If the indicated date is in the past, the return value is negative.
   */

  public long getMillisecondsUntil(Date pDate) {
    // An end 1,000 ms in the past gives -1000.
    return pDate.getTime()-System.currentTimeMillis();
  }

  //--------------------------------------------------------------------------
  /**
   * Gets the time value used to derive the interval period.
   */

  public Date getBaseDate() {
    return mBaseDate;
  }

  /**
   * Sets the time to be used to derive the interval period.
   */

  public void setBaseDate(Date pDate) {
    mBaseDate = pDate;
    // Clearing the end date makes isCalculationNecessary return true, so calculate always
    // recomputes for a new base date.
    mStartDate = null; mEndDate = null;
    calculate();
  }

  //--------------------------------------------------------------------------
  /**
   * Returns whether the calculation to find the interval should
   * be redone for this base date.
   */

  protected boolean isCalculationNecessary(Date pDate) {
    // The interval is recomputed when it is missing or when its end has been reached. The argument
    // is not consulted.
    return mEndDate==null||getMillisecondsUntil(mEndDate)<=0;
  }

  /**
   * Calculate the interval based on the base date and the interval
   * width indicators.
   */

  protected void calculate() {
    if (!isCalculationNecessary(mEndDate)) return;

    TimeInterval ti = sNameToIntType.get(getIntervalUnitName());
    if (ti != null) {
      // dates[0] is taken as the start and dates[1] as the end.
      Date[] dates = ti.calculate(getBaseDate().getTime(), getIntervalCount());
      mEndDate = dates[1];
      mStartDate = dates[0];
    } else {
      // Start and end keep their previous values here; after setBaseDate they are null.
      vlogError("Unknown interval unit type name: {0}",
                getIntervalUnitName());
    }
  }

}
