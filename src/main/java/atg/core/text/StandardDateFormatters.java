package atg.core.text;

/**
 * Date formatters with the standard names: "dateTime", "dateTimeWithoutTimeZone",
 * "dateTimeWithoutMillis", "dateTimeWithoutMillisOrTimeZone", "dateTimeWithoutSeconds",
 * "dateTimeWithoutSecondsOrTimeZone", "dateOnly", and their "short..." forms where the
 * factory makes them.
 */
public class StandardDateFormatters extends DateFormatters
{
  /**
   * @param pFactory makes the formatters
   */
  public StandardDateFormatters(InitialRegistrationFactory pFactory) {
    super(pFactory);
  }

  /** @return the name of the default date-time formatter */
  protected String getInitialDefaultDateTimeFormatterName() {
    return "dateTime";
  }

  /** @return the name of the default short date-time formatter */
  protected String getShortInitialDefaultDateTimeFormatterName() {
    return "shortDateTime";
  }

  /** @return the default date-time formatter */
  public DateFormatter getDefaultDateTimeFormatter() {
    return getDateFormatter(getInitialDefaultDateTimeFormatterName());
  }

  /** @return the default short date-time formatter, or null if there is none */
  public DateFormatter getShortDefaultDateTimeFormatter() {
    return getDateFormatter(getShortInitialDefaultDateTimeFormatterName());
  }

  /** @return the "dateTime" formatter */
  public DateFormatter getDateTimeFormatter() {
    return getDateFormatter("dateTime");
  }

  /** @return the "dateTimeWithoutTimeZone" formatter */
  public DateFormatter getDateTimeWithoutTimeZoneFormatter() {
    return getDateFormatter("dateTimeWithoutTimeZone");
  }

  /** @return the "dateTimeWithoutMillis" formatter */
  public DateFormatter getDateTimeWithoutMillisFormatter() {
    return getDateFormatter("dateTimeWithoutMillis");
  }

  /** @return the "dateTimeWithoutMillisOrTimeZone" formatter */
  public DateFormatter getDateTimeWithoutMillisOrTimeZoneFormatter() {
    return getDateFormatter("dateTimeWithoutMillisOrTimeZone");
  }

  /** @return the "dateOnly" formatter */
  public DateFormatter getDateOnlyFormatter() {
    return getDateFormatter("dateOnly");
  }
}
