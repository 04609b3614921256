package atg.service.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * A unit of fixed length (second, minute, hour, day, week). Chunks are counted in local time
 * from the start of the epoch's unit, so 6-hour chunks begin at 0:00, 6:00, 12:00 and 18:00;
 * weeks begin on the calendar's first day of the week.
 */
public class MillisecondTimeInterval extends TimeInterval {

  /** The unit's length in milliseconds. */
  private final long mWidth;

  /**
   * Creates a unit and registers it.
   * @param pRegistry where the unit is registered
   * @param pName the name
   * @param pCalendarField the Calendar field of the unit
   * @param pWidth the unit's length in milliseconds
   */
  public MillisecondTimeInterval(Map<String, TimeInterval> pRegistry, String pName,
                                 int pCalendarField, long pWidth) {
    super(pRegistry, pName, pCalendarField);
    mWidth = pWidth;
  }

  /** @return the unit's length in milliseconds */
  public long getWidth() { return mWidth; }

  /** {@inheritDoc} */
  @Override
  public Date[] calculate(long pTime, int pCount) {
    long chunk = mWidth * Math.max(1, pCount);
    long origin = -TimeZone.getDefault().getOffset(pTime);
    if (getCalendarField() == Calendar.WEEK_OF_YEAR) {
      Calendar cal = Calendar.getInstance();
      cal.setTimeInMillis(0);
      int shift = (cal.getFirstDayOfWeek() - Calendar.THURSDAY + 7) % 7; // epoch was a Thursday
      origin += shift * 24L * 60 * 60 * 1000;
    }
    long start = origin + Math.floorDiv(pTime - origin, chunk) * chunk;
    return new Date[] { new Date(start), new Date(start + chunk) };
  }
}
