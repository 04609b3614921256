package atg.core.jdbc;

import java.text.MessageFormat;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * The messages of the core JDBC classes.
 */
public class Resources extends ListResourceBundle
{
  static final Object[][] CONTENTS = {
    { "ERR_COLUMN_OUT_OF_RANGE", "Column index {0} is out of range for the result set" },
    { "ERR_FAILED_GETTING_COLUMN",
      "Failed getting the value of column {0} (java.sql.Types {1}) from the result set" },
  };

  protected Object[][] getContents() {
    return CONTENTS;
  }

  /**
   * Returns a message formatted with its arguments.
   * @param pKey the key
   * @param pArgs the arguments
   * @return the message
   */
  public static String getResource(String pKey, Object... pArgs) {
    String pattern = ResourceBundle.getBundle(Resources.class.getName()).getString(pKey);
    return pArgs.length == 0 ? pattern : MessageFormat.format(pattern, pArgs);
  }
}
