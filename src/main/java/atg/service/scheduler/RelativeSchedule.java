package atg.service.scheduler;

import java.util.Locale;

/**
 * Runs a job once, a delay after it is scheduled: written "in 30 seconds".
 */
public class RelativeSchedule implements Schedule, java.io.Serializable {

  static final long serialVersionUID = 1L;

  /** The delay, in milliseconds */
  long mDelay;

  /**
   * @param pDelay the delay, in milliseconds
   */
  public RelativeSchedule(long pDelay) {
    mDelay = pDelay;
  }

  /**
   * Parses "in N UNIT".
   * @param pValue the text
   * @param pLocale the locale of the words
   */
  public RelativeSchedule(String pValue, Locale pLocale) {
    String[] words = pValue.trim().split("\\s+");
    if (words.length != 3 || !words[0].equalsIgnoreCase(SchedulePropertyValueParser.word(pLocale, "relativeScheduleIn")))
      throw new IllegalArgumentException(SchedulePropertyValueParser.word(pLocale, "scheduleParserInvalidScheduleFormat"));
    mDelay = SchedulePropertyValueParser.parseDuration(words[1], words[2], pLocale);
  }

  /** @return the delay, in milliseconds */
  public long getDelay() { return mDelay; }

  @Override
  public long getNextJobTime(long pLastOccurrenceTime) {
    return (pLastOccurrenceTime > 0 ? pLastOccurrenceTime : System.currentTimeMillis()) + mDelay;
  }

  @Override
  public boolean mustKnowFirstTime() { return true; }

  @Override
  public boolean isRepeating() { return false; }

  @Override
  public String toString() { return scheduleString(); }

  @Override
  public String scheduleString(Locale pLocale) {
    return SchedulePropertyValueParser.word(pLocale, "relativeScheduleIn") + " " + mDelay + " msec";
  }

  @Override
  public boolean equals(Object pObj) {
    return pObj instanceof RelativeSchedule && ((RelativeSchedule) pObj).mDelay == mDelay;
  }

  @Override
  public int hashCode() { return (int) mDelay; }
}
