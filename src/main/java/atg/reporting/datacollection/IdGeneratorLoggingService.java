package atg.reporting.datacollection;

import atg.core.util.ResourceUtils;
import atg.nucleus.ServiceException;
import atg.service.datacollection.GenericDataListenerService;
import atg.service.dynamo.LangLicense;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;

import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Data listener service that generates
 * {@link atg.reporting.datacollection.LogEntry} IDs with an IdGenerator.
 *
 */

public class IdGeneratorLoggingService 
extends GenericDataListenerService
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/IdGeneratorLoggingService.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Members

  Vector mReservedIds = null;

  //-------------------------------------
  // Localized strings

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

  //-------------------------------------
  // property: idSource

  ReportingIdSource mIdSource;        
  public void setIdSource (ReportingIdSource pIdSource) {
    mIdSource = pIdSource;
  }
  public ReportingIdSource getIdSource () {
    return mIdSource;
  }

  //---------------------------------------------------------------------------
  // property: IdBurnFactor

  int mIdBurnFactor = 100;
  public void setIdBurnFactor (int pIdBurnFactor) {
    mIdBurnFactor = pIdBurnFactor;
  }
  public int getIdBurnFactor () {
    return mIdBurnFactor;
  }

  //---------------------------------------------------------------------------
  // property: idSpace
  // our id space

  String mIdSpace;
  public void setIdSpace (String pIdSpace) {
    mIdSpace = pIdSpace;
  }
  public String getIdSpace () {
    return mIdSpace;
  }

  IdGenerator mIdGenerator;
  public void setIdGenerator (IdGenerator pIdGenerator) {
    mIdGenerator = pIdGenerator;
  }
  public IdGenerator getIdGenerator () {
    return mIdGenerator;
  }

  //-------------------------------------
  // Lifecycle Methods

  /**
   * Starts this component.
   * @exception ServiceException if something prevents this component from
   * starting
   */
  @Override
  public void doStartService ()
    throws ServiceException
  {
    // Startup only reports whether logging is on. In neither case does it call the superclass
    // doStartService.
    if (! isEnableLogging()) {
      if (isLoggingInfo ())
        logInfo (ResourceUtils.getMsgResource
                 ("loggingDisabled", MY_RESOURCE_NAME, sResourceBundle));
      return;
    }

    if (isLoggingInfo ())
      logInfo (ResourceUtils.getMsgResource
               ("loggingEnabled", MY_RESOURCE_NAME, sResourceBundle));
  }

  //-------------------------------------
  // Processing Methods

  /**
   * Gets the next identifier from the configured IdGenerator, using
   * the IdSpace if one is set.
   * @return the next ID number
   */
  protected synchronized Long nextId () 
    throws LoggingException 
  {           
    // Synchronized, so concurrent callers draw ids one at a time. With an idSpace set, ids come
    // from that space; otherwise from the generator's default. The generator must be set.
    // IdGeneratorException is wrapped so callers handle a single exception type.
    try {
      String idSpace = getIdSpace();
      if (idSpace == null) {
        return new Long(getIdGenerator().generateLongId());
      }
      else {
        return new Long(getIdGenerator().generateLongId(getIdSpace()));
      }
    } catch (IdGeneratorException ige) {
      throw new LoggingException (ige);
    } 
  }
}
