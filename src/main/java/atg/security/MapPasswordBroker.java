package atg.security;

import atg.core.util.ResourceUtils;
import atg.nucleus.PropertyValueParseException;
import atg.nucleus.ServiceException;
import atg.service.scheduler.SchedulableService;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.SchedulePropertyValueParser;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class MapPasswordBroker extends SchedulableService implements AliasedPasswordBroker {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/MapPasswordBroker.java#3 $$Change: 1174377 $";

  static final String BUNDLE_NAME = "atg.security.PasswordBrokerResources";
  static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

  /** ********************* Broker-related stuff ********************* */

  // The Job information
  static final String JOB_NAME = "Map-Broker";
  static final String SCHEDULER_PATH = "/atg/dynamo/service/Scheduler";
  static final String SCHEDULE_STRING = "every 1 minute in 1 minute";

  /** ***************** Implementation Stuff **************** */
  private Map<String, String> mPasswordsTable = null; // our table for storage

  public void setPasswordsTable(Map<String, String> pPasswordsTable) {
    this.mPasswordsTable = pPasswordsTable;
  }

  Map<String, String> getPasswordsTable() {
    return mPasswordsTable;
  }

  /**
   * Logs the insecurity warning, configures the scheduler, job name and schedule, then starts the service.
   * 
   * @exception ServiceException
   *              failed to start the service
   */
  @Override
  public void doStartService() throws ServiceException {
    // Log warning if necessary
    warn();

    // Set any scheduler attributes needed
    setScheduler((atg.service.scheduler.Scheduler) resolveName(SCHEDULER_PATH));
    setJobName(JOB_NAME);

    // Convert the schedule string into a schedule object
    SchedulePropertyValueParser scheduleParser = SchedulePropertyValueParser.getInstance();
    try {
      Schedule s = (Schedule) scheduleParser.parsePropertyValue(SCHEDULE_STRING, Schedule.class, Locale.ENGLISH);
      setSchedule(s);
    } catch (PropertyValueParseException exc) {
      throw new ServiceException(exc);
    }
    super.doStartService();
  }

  /**
   * Pointless method, required to override abstract superclass method. We have no useful
   * scheduled tasks, but wish to carry on running.
   * 
   * @param pScheduler
   *          the scheduler calling us
   * @param pJob
   *          the job we were scheduled to run
   */
  @Override
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
  }

  /**
   * Stores the password corresponding to the specified alias, deleting any current password
   * corresponding to this alias.
   * 
   * @param pAlias
   *          The key used to label this password.
   * @param pPassword
   *          The password at the moment specified by pAlias
   * @return true if the password was successfully stored.
   * @exception PasswordBrokerException
   *              thrown if there is a problem setting the password
   */
  @Override
  public boolean setPassword(String pAlias, String pPassword) throws PasswordBrokerException {
    synchronized (this) {
      if (mPasswordsTable == null) mPasswordsTable = new HashMap<String, String>();
      mPasswordsTable.put(pAlias, pPassword);
    }
    return true;
  }

  /**
   * Retrieves the password corresponding to the specified alias.
   * 
   * @param pAlias
   *          a String which is the key for the password
   * @return the password corresponding to the specified alias
   * @exception PasswordBrokerException
   *              thrown if there is a problem getting the password
   */
  @Override
  public String getPassword(String pAlias) throws PasswordBrokerException {
    synchronized (this) {
      if (mPasswordsTable == null) return null;
      return mPasswordsTable.get(pAlias);
    }
  }

  /**
   * Logs a warning that this broker does not store passwords securely.
   */
  private void warn() {
    if (isLoggingWarning()) {
      logWarning(ResourceUtils.getMsgResource("propertiesPasswordBroker.notSecure", BUNDLE_NAME, BUNDLE));
    }
  }

}
