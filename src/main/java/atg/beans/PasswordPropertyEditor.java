/*
 * Shows a password property as one asterisk per character instead of its text. Only
 * getAsDisplayText is changed, so getAsText from the string editor still returns the real value.
 */
package atg.beans;

import atg.nucleus.PropertyEditors;

/**
 *
 * This PropertyEditor implements PropertyDisplay to allow
 * passwords to be represented as *****.
 *
 */
public class PasswordPropertyEditor
  extends PropertyEditors.StringPropertyEditor
  implements PropertyDisplay
{
  //-------------------------------------
  /** Class Version String **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/PasswordPropertyEditor.java#3 $$Change: 1174377 $";

  //---------------------------------------------------------------------------
  // FUNCTIONS / METHODS
  //---------------------------------------------------------------------------

  //---------------------------------------------------------------------------
  /**
   * Inherits javadoc
   */
  public String getAsDisplayText()
  {
    Object value = getValue();
    // A non-String value, null or an empty string gives "". For example, "secret" becomes
    // "******".
    if (value instanceof String && value.toString().length() > 0) {
      String pw = value.toString();
      char[] hiddenPw = new char[pw.length()];
      for (int i = 0; i < pw.length(); i++) {
        hiddenPw[i] = '*';
      }
      return new String(hiddenPw);
    }
    else
      return "";
  }
}
