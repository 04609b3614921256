package atg.server.rmi;

import atg.nucleus.GenericService;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.Schedulable;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import java.rmi.RemoteException;

/**
 * Calls the Test object through RMI.
 */
public class ClientTest extends GenericService implements Schedulable {

  // The atg.server.rmi.ClientTest implements atg.service.scheduler.Schedulable
  // so that it may be notified when the actual periodic job (ie. call the
  // RMI Test method) should be performed.  In order to configure the periodic
  // interval, we use the JavaBeans style 'set' methods - instead of 'void setInterval(int)'
  // we use 'void setPollInterval(long)'.  The 'get' method just provides
  // the corresponding 'get' method but the type may be different, long instead of int.
  // The scheduler is resolved using an ordinary 'void setScheduler(Scheduler)' method.
  // The Test object is specified using the ordinary 'void setTest(Test)' method.
  //
  // An atg.server.rmi.ClientTest component might look something like this:
  //
  //   $class=atg.server.rmi.ClientTest
  //   test=rmi:///atg/server/rmi/TestImpl
  //   scheduler=/atg/dynamo/service/Scheduler
  //
  //   // poll the RMI Test once a minute
  //   pollInterval=60000

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/server/rmi/ClientTest.java#3 $$Change: 1174377 $";

  Scheduler mScheduler;
  /**
   * Sets the Scheduler
   **/
  public void setScheduler(Scheduler pScheduler) {
    mScheduler = pScheduler;
  }
  /** 
   * Returns the Scheduler.
   **/
  public Scheduler getScheduler() {
    return mScheduler;
  }

  long mPollInterval;
  /**
   * Set the poll interval (milliseconds).
   **/
  public void setPollInterval(long pPollInterval) {
    mPollInterval = pPollInterval;
  }
  /**
   * Returns the poll interval.
   **/
  public long getPollInterval() {
    return mPollInterval;
  }

  Test mTest;
  /**
   * Sets the RMI Test.
   **/
  public void setTest(Test pTest) {
    mTest = pTest;
  }
  /** 
   * Returns the RMI Test.
   **/
  public Test getTest() {
    return mTest;
  }

  /**
   * Creates a periodic job which, over RMI, calls the Test, receives 
   * the result and prints the result to System.out (every
   * so often, specified by the poll interval), and registers
   * it with the Scheduler.
   **/
  public void doStartService () {
    // The schedule is built from pollInterval only here, at start-up, so changing the property
    // later has no effect until the service restarts.
    PeriodicSchedule s = new PeriodicSchedule (0L, getPollInterval (), true);
    // Passing this as the Schedulable makes the scheduler call performScheduledTask on every tick
    // of the schedule.
    ScheduledJob job = new ScheduledJob ("call test",
                                         "calls the Test through RMI",
                                         getAbsoluteName (),
                                         s,
                                         this,
                                         false);
    // The scheduler must be configured before start-up; a null scheduler fails here with a
    // NullPointerException.
    getScheduler ().addScheduledJob (job);
  }

  /**
   * Calls the Test and prints the free memory to System.out.
   *
   * @param pScheduler a value of type 'Scheduler'
   * @param pJob a value of type 'ScheduledJob'
   **/
  public void performScheduledTask (Scheduler pScheduler, ScheduledJob pJob) {
    try {
      // Each run makes one remote call. The test property must be set, or this throws a
      // NullPointerException, which the catch below does not handle.
      long freememory = getTest ().getFreeMemory ();
      System.out.println ("freememory = " + freememory);
    }
    catch (RemoteException exc) {
      // A RemoteException is logged and not rethrown, so a failed remote call does not propagate
      // out of the task.
      if (isLoggingError ())
        logError (exc);
    }
  }
}
