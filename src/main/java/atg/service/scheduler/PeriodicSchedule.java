package atg.service.scheduler;

import java.util.Locale;

/**
 * Runs a job every period, first after an initial delay: written
 * "every 5 minutes", "every 1 minute in 30 seconds" or
 * "every 10 seconds without catch up".  With catch up, runs missed while the
 * program was busy are made up one after the other; without it they are
 * skipped.
 */
public class PeriodicSchedule implements Schedule, java.io.Serializable {

  static final long serialVersionUID = 1L;

  /** The delay before the first run, in milliseconds */
  long mInitialDelay;

  /** The period, in milliseconds */
  long mPeriod;

  /** Whether missed runs are made up */
  boolean mCatchUp;

  /**
   * @param pInitialDelay the delay before the first run, in milliseconds
   * @param pPeriod the period, in milliseconds
   * @param pCatchUp true to make up missed runs
   */
  public PeriodicSchedule(long pInitialDelay, long pPeriod, boolean pCatchUp) {
    if (pPeriod <= 0) throw new IllegalArgumentException("period must be positive: " + pPeriod);
    mInitialDelay = pInitialDelay;
    mPeriod = pPeriod;
    mCatchUp = pCatchUp;
  }

  /**
   * Parses "every N UNIT [in M UNIT] [without catch up]".
   * @param pValue the text
   * @param pLocale the locale of the words
   */
  public PeriodicSchedule(String pValue, Locale pLocale) {
    String[] words = pValue.trim().split("\\s+");
    if (words.length < 3 || !words[0].equalsIgnoreCase(SchedulePropertyValueParser.word(pLocale, "periodicScheduleEvery")))
      throw new IllegalArgumentException(SchedulePropertyValueParser.word(pLocale, "scheduleParserInvalidScheduleFormat"));
    mPeriod = SchedulePropertyValueParser.parseDuration(words[1], words[2], pLocale);
    mInitialDelay = mPeriod;
    mCatchUp = true;
    int i = 3;
    if (i + 2 < words.length && words[i].equalsIgnoreCase(SchedulePropertyValueParser.word(pLocale, "relativeScheduleIn"))) {
      mInitialDelay = SchedulePropertyValueParser.parseDuration(words[i + 1], words[i + 2], pLocale);
      i += 3;
    }
    if (i < words.length) {
      String rest = String.join(" ", java.util.Arrays.copyOfRange(words, i, words.length));
      if (rest.equalsIgnoreCase(SchedulePropertyValueParser.word(pLocale, "periodicScheduleWithoutCatchUp")))
        mCatchUp = false;
      else if (!rest.equalsIgnoreCase(SchedulePropertyValueParser.word(pLocale, "periodicScheduleWithCatchUp")))
        throw new IllegalArgumentException(SchedulePropertyValueParser.word(pLocale, "scheduleParserInvalidScheduleFormat") + ": " + rest);
    }
    if (mPeriod <= 0) throw new IllegalArgumentException("period must be positive: " + pValue);
  }

  /** @return the delay before the first run, in milliseconds */
  public long getInitialDelay() { return mInitialDelay; }

  /** @return the period, in milliseconds */
  public long getPeriod() { return mPeriod; }

  /** @return true if missed runs are made up */
  public boolean isCatchUp() { return mCatchUp; }

  @Override
  public long getNextJobTime(long pLastOccurrenceTime) {
    long now = System.currentTimeMillis();
    if (pLastOccurrenceTime <= 0) return now + mInitialDelay;
    long next = pLastOccurrenceTime + mPeriod;
    if (!mCatchUp && next < now) {
      long missed = (now - next) / mPeriod + 1;
      next += missed * mPeriod;
    }
    return next;
  }

  @Override
  public boolean mustKnowFirstTime() { return false; }

  @Override
  public boolean isRepeating() { return true; }

  @Override
  public String toString() { return scheduleString(); }

  @Override
  public String scheduleString(Locale pLocale) {
    return SchedulePropertyValueParser.word(pLocale, "periodicScheduleEvery") + " " + mPeriod + " msec "
      + SchedulePropertyValueParser.word(pLocale, "relativeScheduleIn") + " " + mInitialDelay + " msec"
      + (mCatchUp ? "" : " " + SchedulePropertyValueParser.word(pLocale, "periodicScheduleWithoutCatchUp"));
  }

  @Override
  public boolean equals(Object pObj) {
    if (!(pObj instanceof PeriodicSchedule)) return false;
    PeriodicSchedule o = (PeriodicSchedule) pObj;
    return o.mPeriod == mPeriod && o.mInitialDelay == mInitialDelay && o.mCatchUp == mCatchUp;
  }

  @Override
  public int hashCode() { return (int) (mPeriod * 31 + mInitialDelay) + (mCatchUp ? 1 : 0); }
}
