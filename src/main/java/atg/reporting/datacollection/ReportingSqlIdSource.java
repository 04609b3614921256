package atg.reporting.datacollection;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.sql.SQLException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * ReportingSqlIdSource class extends SqlIdSource to implement
 * ReportingIdSource, generating primary keys for a specific
 * LogEntry table.
 * <p>Properties:</p>
 * <UL>
 * <li>LogEntryTableName - table for which to burn primary keys</li>
 * </UL>
 *
 */

public class ReportingSqlIdSource extends SqlIdSource
implements ReportingIdSource
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/ReportingSqlIdSource.java#3 $$Change: 1174377 $";

  //-------------------------------------------
  // Localized strings

  /**
   * The name of the resource bundle containing String resources
   * for this class.
   */
  static final String MY_RESOURCE_NAME = "atg.reporting.datacollection.Resources";

  /**
   * Loaded once per class in the licensed default locale and shared by all instances.
   */
  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Properties

  //---------------------------------------------------------------------------
  // property: EnableLogging

  /**
   * Turns logging on or off. By default, it is enabled.
   */
  boolean mEnableLogging = true;
  public void setEnableLogging (boolean pEnableLogging) {
    mEnableLogging = pEnableLogging;
  }
  public boolean isEnableLogging () {
    return mEnableLogging;
  }

  //---------------------------------------------------------------------------
  // property: LogEntryTableName

  /**
   * Table name for which to generate primary keys.
   */
  String mLogEntryTableName;
  public void setLogEntryTableName (String pLogEntryTableName) {
    mLogEntryTableName = pLogEntryTableName;
  }
  public String getLogEntryTableName () {
    return mLogEntryTableName;
  }

  //-------------------------------------
  // Methods

  /**
   * Reserve a block of IDs of the specified <code>size</code>.
   * The IDs are assumed to represent a monotonically increasing
   * block of primary keys. This method uses the LogEntryTableName.
   */
  @Override
  public synchronized Vector reserveIds (int pSize)
    throws LoggingException
  {
    // While disabled, every call fails and nothing is reserved.
    if (! isEnableLogging()) {
      throw new LoggingException (ResourceUtils.getMsgResource
                                  ("loggingDisabled", MY_RESOURCE_NAME, sResourceBundle));
    }
    try {
      // The superclass reserves pSize ids for the table and returns the first one. The block is
      // taken as contiguous, e.g. start 500 and size 3 give 500, 501, 502. The method is
      // synchronized, so calls on this instance never interleave.
      long startingId = reserveIds (pSize, getLogEntryTableName());
      // A size of 0 gives an empty Vector.
      Vector v = new Vector (pSize);
      for (int c = 0; c < pSize; c ++) {
        v.addElement (new Long (startingId + c));
      }
      return v;
    }
    catch (SQLException exc) {
      // The SQLException is kept as the root cause of the LoggingException.
      throw new LoggingException ("could not reserve ids", exc);
    }
  }
}
