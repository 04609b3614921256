package atg.core.util;

/**
 * Thrown by a date property editor when a date is given with a two-digit year, whose century is
 * ambiguous; it carries the date the editor worked out anyway.
 */
public class TwoDigitYearException extends IllegalArgumentException
{
  final java.util.Date mCalculatedDate;

  /**
   * @param pMessage the message
   * @param pCalculatedDate the date worked out from the two-digit year
   */
  public TwoDigitYearException(String pMessage, java.util.Date pCalculatedDate) {
    super(pMessage);
    mCalculatedDate = pCalculatedDate;
  }

  /** @return the date worked out from the two-digit year */
  public java.util.Date getCalculatedDate() {
    return mCalculatedDate;
  }
}
