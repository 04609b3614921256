package atg.service.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * A unit of varying length (month, year), computed with a Calendar. Chunks of months are
 * counted from January, chunks of years from year 0, so 3-month chunks are the quarters.
 */
public class CalendarInterval extends TimeInterval {

  /** How many units the next larger unit holds (12 months a year); 1 when none. */
  private final int mUnitsPerParent;

  /**
   * Creates a unit and registers it.
   * @param pRegistry where the unit is registered
   * @param pName the name
   * @param pCalendarField the Calendar field of the unit (MONTH or YEAR)
   * @param pUnitsPerParent how many units the next larger unit holds
   */
  public CalendarInterval(Map<String, TimeInterval> pRegistry, String pName,
                          int pCalendarField, int pUnitsPerParent) {
    super(pRegistry, pName, pCalendarField);
    mUnitsPerParent = pUnitsPerParent;
  }

  /** {@inheritDoc} */
  @Override
  public Date[] calculate(long pTime, int pCount) {
    int count = Math.max(1, pCount);
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(pTime);
    cal.set(Calendar.MILLISECOND, 0);
    cal.set(Calendar.SECOND, 0);
    cal.set(Calendar.MINUTE, 0);
    cal.set(Calendar.HOUR_OF_DAY, 0);
    cal.set(Calendar.DAY_OF_MONTH, 1);
    if (getCalendarField() == Calendar.YEAR)
      cal.set(Calendar.MONTH, Calendar.JANUARY);
    int value = cal.get(getCalendarField());
    cal.set(getCalendarField(), value - Math.floorMod(value, count));
    Date start = cal.getTime();
    cal.add(getCalendarField(), count);
    return new Date[] { start, cal.getTime() };
  }
}
