package atg.reporting.datacollection;

import java.util.Vector;

/**
 * ReportingIdSource interface. An ReportingIdSource is an
 * instance that provides sequential blocks of primary keys
 * ("Ids") for LogEntry objects.
 *
 */

public interface ReportingIdSource {

  //-------------------------------------
  // class version string

  static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/ReportingIdSource.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Methods

  /**
   * Reserve a block of IDs of the specified <code>size</code>.
   * The IDs are assumed to represent a monotonically increasing
   * block of primary keys.
   */
  Vector reserveIds (int pSize)
    throws LoggingException;
}
