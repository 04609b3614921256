package atg.service.scheduler;

import atg.nucleus.PropertyValueParseException;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads a Schedule from its text:
 * <ul>
 * <li>"every N UNIT [in M UNIT] [without catch up]": a PeriodicSchedule</li>
 * <li>"in N UNIT": a RelativeSchedule</li>
 * <li>"at DATE": an AbsoluteSchedule</li>
 * <li>"calendar MONTHS DATES DAYSOFWEEK OCCURRENCES HOURS MINUTES": a CalendarSchedule</li>
 * <li>"occur every N months on the D": a PeriodicMonthSchedule</li>
 * </ul>
 * UNIT is msec, sec, second(s), min, minute(s), hour(s), day(s) or week(s).
 */
public class SchedulePropertyValueParser implements LocalePropertyValueParser {

  /** The bundle of the schedule words and messages */
  static final String RESOURCE_NAME = "atg.service.scheduler.SchedulerPropertyEditorResources";

  static final SchedulePropertyValueParser sInstance = new SchedulePropertyValueParser();

  /** @return the shared parser */
  public static SchedulePropertyValueParser getInstance() {
    return sInstance;
  }

  /**
   * Returns a word or message of the bundle.
   * @param pLocale the locale, null for English
   * @param pKey the key
   * @return the text
   */
  static String word(Locale pLocale, String pKey) {
    return ResourceBundle.getBundle(RESOURCE_NAME, pLocale == null ? Locale.ENGLISH : pLocale).getString(pKey);
  }

  /**
   * Reads a duration such as "5" "minutes".
   * @param pCount the number
   * @param pUnit the unit
   * @param pLocale the locale of the unit words
   * @return the duration in milliseconds
   */
  static long parseDuration(String pCount, String pUnit, Locale pLocale) {
    long count;
    try {
      count = Long.parseLong(pCount);
    }
    catch (NumberFormatException exc) {
      throw new IllegalArgumentException("not a number: " + pCount);
    }
    String unit = pUnit.toLowerCase(Locale.ROOT);
    String[][] units = {
      {"scheduleUnitsMsec", "1"}, {"scheduleUnitsSec", "1000"}, {"scheduleUnitsMin", "60000"},
      {"scheduleUnitsHour", "3600000"}, {"scheduleUnitsDay", "86400000"}, {"scheduleUnitsWeek", "604800000"}};
    for (String[] u : units) {
      for (String name : word(pLocale, u[0]).split(",")) {
        if (name.trim().equalsIgnoreCase(unit)) return count * Long.parseLong(u[1]);
      }
    }
    throw new IllegalArgumentException("unknown time unit: " + pUnit);
  }

  @Override
  public Object parsePropertyValue(String pValue, Class pClass) throws PropertyValueParseException {
    return parsePropertyValue(pValue, pClass, Locale.ENGLISH);
  }

  @Override
  public Object parsePropertyValue(String pValue, Class pType, Locale pLocale) throws PropertyValueParseException {
    if (pValue == null) throw new PropertyValueParseException("cannot parse a null String");
    String value = pValue.trim();
    if (value.length() == 0) throw new PropertyValueParseException("cannot parse an empty String");
    Locale locale = pLocale == null ? Locale.ENGLISH : pLocale;
    String first = value.split("\\s+")[0];
    try {
      if (first.equalsIgnoreCase(word(locale, "periodicScheduleEvery"))) return new PeriodicSchedule(value, locale);
      if (first.equalsIgnoreCase(word(locale, "relativeScheduleIn"))) return new RelativeSchedule(value, locale);
      if (first.equalsIgnoreCase(word(locale, "scheduleParserAt"))) return new AbsoluteSchedule(value, locale);
      if (first.equalsIgnoreCase(word(locale, "calendarScheduleCalendar"))) return new CalendarSchedule(value, locale);
      if (first.equalsIgnoreCase(word(locale, "periodicMonthScheduleOccur"))) return new PeriodicMonthSchedule(value, locale);
    }
    catch (IllegalArgumentException | MissingResourceException exc) {
      throw new PropertyValueParseException(value + ": " + exc.getMessage(), exc);
    }
    throw new PropertyValueParseException(word(locale, "scheduleParserInvalidScheduleFormat") + ": " + value);
  }
}
