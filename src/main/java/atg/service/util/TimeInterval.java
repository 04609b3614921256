package atg.service.util;

import java.util.Date;
import java.util.Map;

/**
 * A unit of time (second, hour, month ...) that splits the time line into chunks of a number of
 * units. Each instance registers itself in the map it is created with, under its name and its
 * plural ("day" and "days").
 */
public abstract class TimeInterval {

  /** The unit's name. */
  private final String mName;

  /** The Calendar field of the unit. */
  private final int mCalendarField;

  /**
   * Creates a unit and registers it.
   * @param pRegistry where the unit is registered under its name
   * @param pName the name
   * @param pCalendarField the Calendar field of the unit
   */
  protected TimeInterval(Map<String, TimeInterval> pRegistry, String pName, int pCalendarField) {
    mName = pName;
    mCalendarField = pCalendarField;
    if (pRegistry != null) {
      pRegistry.put(pName, this);
      pRegistry.put(pName + "s", this);
    }
  }

  /** @return the unit's name */
  public String getName() { return mName; }

  /** @return the Calendar field of the unit */
  public int getCalendarField() { return mCalendarField; }

  /**
   * Finds the chunk of pCount units that holds a time.
   * @param pTime the time in milliseconds
   * @param pCount the number of units in a chunk (at least 1)
   * @return the chunk's start (inclusive) and end (exclusive)
   */
  public abstract Date[] calculate(long pTime, int pCount);
}
