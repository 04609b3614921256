/*
 * Holds logging settings as plain bean properties, each kept in a package-private field with a
 * getter and setter that store and return the value without checks or side effects. Logging starts
 * enabled and the ID burn factor starts at 100. The two thresholds start at 0, the timestamp file
 * name flag at false, and every object-valued property at null until set. No property depends on
 * another and no order of calls is required, so a getter returns whatever was last assigned.
 */
package atg.reporting.datacollection;

import atg.reporting.tools.JDBCConnectionSource;
import atg.service.idgen.IdGenerator;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.Scheduler;

import java.io.File;

import javax.sql.DataSource;
import javax.transaction.TransactionManager;

/**
 * LoggingConfiguration is a simple Java Bean holding logging
 * configuration settings.
 *
 */
public class LoggingConfiguration 
{
  //-------------------------------------
  // class version string

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/reporting/datacollection/LoggingConfiguration.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // Properties

  //---------------------------------------------------------------------------
  // property: EnableLogging

  /**
   * Turns logging on or off. By default, it is enabled.
   */
  boolean mEnableLogging = true;
  /**
   * Any value is accepted, and turning logging off here changes no other property in this bean.
   */
  public void setEnableLogging (boolean pEnableLogging) {
    mEnableLogging = pEnableLogging;
  }
  public boolean isEnableLogging () {
    return mEnableLogging;
  }

  //-------------------------------------
  // property: IdBurnFactor

  int mIdBurnFactor = 100;
  /**
   * Stored as given with no range check, so zero or a negative number stays as set. Until set, it
   * reads 100.
   */
  public void setIdBurnFactor (int pIdBurnFactor) {
    mIdBurnFactor = pIdBurnFactor;
  }
  public int getIdBurnFactor () {
    return mIdBurnFactor;
  }

  //-------------------------------------
  // property: scheduler

  /**
   * Field: scheduler
   */
  Scheduler mScheduler;
  /**
   * Keeps the reference itself, not a copy, so changes made to the Scheduler object elsewhere show
   * through getScheduler.
   */
  public void setScheduler (Scheduler pScheduler) {
    mScheduler = pScheduler;
  }
  public Scheduler getScheduler () {
    return mScheduler;
  }

  //-------------------------------------
  // property: SQLFlushSchedule

  Schedule mSQLFlushSchedule;
  /**
   * The SQL flush, summarization flush and log file rotation schedules are three independent
   * fields. Setting one leaves the others null if they were never set.
   */
  public void setSQLFlushSchedule (Schedule pSQLFlushSchedule) {
    mSQLFlushSchedule = pSQLFlushSchedule;
  }
  public Schedule getSQLFlushSchedule () {
    return mSQLFlushSchedule;
  }

  //-------------------------------------
  // property: summarizationFlushSchedule

  Schedule mSummarizationFlushSchedule;
  public void setSummarizationFlushSchedule (Schedule pSummarizationFlushSchedule) {
    mSummarizationFlushSchedule = pSummarizationFlushSchedule;
  }
  public Schedule getSummarizationFlushSchedule () {
    return mSummarizationFlushSchedule;
  }

  //-------------------------------------
  // property: LogFileRotationSchedule

  Schedule mLogFileRotationSchedule;
  public void setLogFileRotationSchedule (Schedule pLogFileRotationSchedule) {
    mLogFileRotationSchedule = pLogFileRotationSchedule;
  }
  public Schedule getLogFileRotationSchedule () {
    return mLogFileRotationSchedule;
  }

  //-------------------------------------
  // property: dataItemThreshold

  int mDataItemThreshold;
  /**
   * Until set, this reads 0. No check ties it to the summarization threshold below or to any
   * range.
   */
  public void setDataItemThreshold (int pDataItemThreshold) {
    mDataItemThreshold = pDataItemThreshold;
  }
  public int getDataItemThreshold () {
    return mDataItemThreshold;
  }

  //-------------------------------------
  // property: summarizationThreshold

  int mSummarizationThreshold;
  public void setSummarizationThreshold (int pSummarizationThreshold) {
    mSummarizationThreshold = pSummarizationThreshold;
  }
  public int getSummarizationThreshold () {
    return mSummarizationThreshold;
  }

  //-------------------------------------
  // property: dataLogFileDir

  File mDataLogFileDir;
  /**
   * The directory is held as a File reference, and nothing here checks that it exists or can be
   * written.
   */
  public void setDataLogFileDir (File pDataLogFileDir) {
    mDataLogFileDir = pDataLogFileDir;
  }
  public File getDataLogFileDir () {
    return mDataLogFileDir;
  }

  //-------------------------------------
  // property: connection source

  JDBCConnectionSource mConnectionSource;
  public void setConnectionSource (JDBCConnectionSource pConnectionSource) {
    mConnectionSource = pConnectionSource;
  }
  public JDBCConnectionSource getConnectionSource() {
    return mConnectionSource;
  }

  //---------------------------------------------------------------------------
  // property: LogFileExtension

  String mLogFileExtension = null;
  /**
   * Stored exactly as given, so a leading dot or the lack of one is kept. Until set, it reads
   * null.
   */
  public void setLogFileExtension (String pLogFileExtension) {
    mLogFileExtension = pLogFileExtension;
  }
  public String getLogFileExtension () {
    return mLogFileExtension;
  }

  //-------------------------------------
  // property: TimestampLogFileName

  boolean mTimestampLogFileName = false;
  /**
   * Defaults to false. This flag and the date format below are stored separately, and neither
   * setter checks the other.
   */
  public void setTimestampLogFileName(boolean pTimestampLogFileName) {
    mTimestampLogFileName = pTimestampLogFileName;
  }
  public boolean isTimestampLogFileName() {
    return mTimestampLogFileName;
  }

  //---------------------------------------------------------------------------
  // property: TimestampDateFormat
  // timestamp date format

  String mTimestampDateFormat = null;
  /**
   * The pattern string is not parsed here, so an invalid pattern is kept as given and is not
   * reported at set time.
   */
  public void setTimestampDateFormat(String pTimestampDateFormat) {
    mTimestampDateFormat = pTimestampDateFormat;
  }
  public String getTimestampDateFormat() {
    return mTimestampDateFormat;
  }

  //-------------------------------------
  // property: DataSource

  /**
   * The DataSource component.
   *
   */
  DataSource mDataSource;
  /**
   * The DataSource, TransactionManager and IdGenerator are each held as a reference and read back
   * as null until set.
   */
  public void setDataSource(DataSource pDataSource) {
    mDataSource = pDataSource;
  }
  public DataSource getDataSource() {
    return mDataSource;
  }

  //---------------------------------------------------------------------------
  // property: TransactionManager

  TransactionManager mTransactionManager;
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //---------------------------------------------------------------------------
  // property: IdGenerator

  /**
   * The ID generator.
   */
  IdGenerator mIdGenerator;
  public void setIdGenerator (IdGenerator pIdGenerator) {
    mIdGenerator = pIdGenerator;
  }
  public IdGenerator getIdGenerator () {
    return mIdGenerator;
  }
}
