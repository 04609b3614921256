package atg.service.scheduler;

import java.util.Locale;

/**
 * When a ScheduledJob runs.
 */
public interface Schedule {

  /**
   * Returns the time of the next run.
   * @param pLastOccurrenceTime the time of the last run, or 0 before the first
   * @return the time of the next run, in milliseconds
   */
  public long getNextJobTime(long pLastOccurrenceTime);

  /** @return true if the schedule needs the time of its first run passed to getNextJobTime */
  public boolean mustKnowFirstTime();

  /** @return true if the job runs more than once */
  public boolean isRepeating();

  /** @return the schedule as it is written in a .properties file, in English */
  public default String scheduleString() {
    return scheduleString(Locale.US);
  }

  /**
   * @param pLocale the locale of the text
   * @return the schedule as it is written in a .properties file
   */
  public String scheduleString(Locale pLocale);
}
