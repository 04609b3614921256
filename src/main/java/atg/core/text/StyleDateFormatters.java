package atg.core.text;

/**
 * Date formatters named by style: "fullDateTime", "shortDate", "mediumTime" and so on.
 */
public class StyleDateFormatters extends DateFormatters
{
  /** Which parts of a date a style formatter shows. */
  public enum DateTimeKind {
    /** the date only */
    DATE,
    /** the time of day only */
    TIME,
    /** date and time */
    DATETIME
  }

  /**
   * @param pFactory makes the formatters
   */
  public StyleDateFormatters(InitialRegistrationFactory pFactory) {
    super(pFactory);
  }
}
