package atg.repository;

/**
 * The default secure logging formatter: replaces each character of the value's string form by
 * '*'. A format that is a number n leaves the last n characters visible (e.g. "4" for the last
 * digits of a card number), as long as at least as many characters are masked.
 */
public class StringSecureLoggingFormatter implements SecureLoggingFormatter
{
  static final long serialVersionUID = 1L;

  String mSecureLoggingFormat;

  public void setSecureLoggingFormat(String pSecureLoggingFormat) {
    mSecureLoggingFormat = pSecureLoggingFormat;
  }

  public String getSecureLoggingFormat() {
    return mSecureLoggingFormat;
  }

  /** Returns the masked string form of the value; never null. */
  public String getSecureLoggingString(Object pValue) {
    if (pValue == null)
      return "null";
    String s = pValue.toString();
    int visible = 0;
    if (mSecureLoggingFormat != null) {
      try {
        visible = Integer.parseInt(mSecureLoggingFormat.trim());
      }
      catch (NumberFormatException e) {
        visible = 0;
      }
    }
    if (visible < 0 || visible * 2 > s.length())
      visible = 0;
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length() - visible; i++)
      sb.append('*');
    sb.append(s, s.length() - visible, s.length());
    return sb.toString();
  }
}
