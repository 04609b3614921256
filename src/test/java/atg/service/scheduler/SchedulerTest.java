/*
 * Starts Nucleus with the scheduler test layer and the Scheduler as initial service. It then
 * resolves counting components whose schedules come from .properties files and checks their runs,
 * their next job times, lock-guarded singleton runs and a one-time job on a reused thread. It also
 * checks how the parser turns schedule strings into Schedule objects. Runs happen on scheduler
 * threads, so the tests poll with waitFor and assert lower bounds rather than exact counts.
 */
package atg.service.scheduler;

import static org.junit.jupiter.api.Assertions.*;

import atg.nucleus.Nucleus;
import atg.nucleus.PropertyValueParseException;
import atg.nucleus.ServiceException;
import atg.service.lockmanager.ClientLockManager;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Schedulable components run on the schedules their .properties give.
 */
public class SchedulerTest {

  static Nucleus sNucleus;

  @BeforeAll
  static void start() throws ServiceException {
    sNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + "src/test/resources/start/scheduler",
      "-initialService", "/atg/dynamo/service/Scheduler"});
  }

  @AfterAll
  static void stop() throws ServiceException {
    sNucleus.stopService();
  }

  /**
   * Checks up to 100 times, 50 ms apart, so about 5 s at most, and returns early once the
   * condition holds. It never throws on timeout; the assert that follows reports the failure.
   */
  static void waitFor(java.util.function.BooleanSupplier pCondition) throws InterruptedException {
    for (int i = 0; i < 100 && !pCondition.getAsBoolean(); i++) Thread.sleep(50);
  }

  @Test
  void periodicAndCalendarSchedulesFromProperties() throws Exception {
    CountingService periodic = (CountingService) sNucleus.resolveName("/test/Periodic");
    assertTrue(periodic.getSchedule() instanceof PeriodicSchedule);
    // The test asks for at least three runs because the period keeps firing while the count is
    // read.
    waitFor(() -> periodic.getRuns() >= 3);
    assertTrue(periodic.getRuns() >= 3, "runs: " + periodic.getRuns());

    CountingService calendar = (CountingService) sNucleus.resolveName("/test/Calendar");
    Schedule schedule = calendar.getSchedule();
    assertTrue(schedule instanceof CalendarSchedule);
    long now = System.currentTimeMillis();
    long next = schedule.getNextJobTime(now);
    // Every-minute calendar timing is required: next must be strictly after now, at most 60 s
    // ahead, and on a whole minute of epoch time. For example, now=125000 gives 180000.
    assertTrue(next > now && next <= now + 60000 && next % 60000 == 0, "next minute: " + next);

    // After stopService the count may still rise by one for a run already under way, hence the
    // runs + 1 bound.
    periodic.stopService();
    int runs = periodic.getRuns();
    Thread.sleep(200);
    assertTrue(periodic.getRuns() <= runs + 1, "the job is removed when its service stops");
  }

  @Test
  void monthlyScheduleFirstRunsOnItsNextDayAfterNow() throws Exception {
    // now is taken before the component is resolved, so the next run is checked against a time no
    // later than when its job was set up.
    long now = System.currentTimeMillis();
    CountingService monthly = (CountingService) sNucleus.resolveName("/test/Monthly");
    assertTrue(monthly.getSchedule() instanceof PeriodicMonthSchedule);
    Thread.sleep(300);
    assertEquals(0, monthly.getRuns(), "no runs for the months since 1970");
    Calendar next = Calendar.getInstance();
    // The next time comes from the Scheduler's own job record, looked up by the component's job
    // id.
    next.setTimeInMillis(monthly.getScheduler().getScheduledJob(monthly.getJobId()).getNextJobTime());
    assertEquals(15, next.get(Calendar.DATE));
    Calendar limit = Calendar.getInstance();
    limit.setTimeInMillis(now);
    limit.add(Calendar.MONTH, 1);
    // The next run must fall after now and no more than one calendar month ahead. For example, now
    // on March 20 allows April 15 and nothing later.
    assertTrue(next.getTimeInMillis() > now && !next.after(limit), "the next 15th: " + next.getTime());
  }

  @Test
  void singletonJobSkipsRunsWhileTheLockIsHeldElsewhere() throws Exception {
    ClientLockManager locks = (ClientLockManager) sNucleus.resolveName("/test/LockManager");
    String owner = "another server";
    // The write lock is taken under a different owner before the singleton is resolved, so its
    // runs find the lock held from the start.
    locks.acquireWriteLock("singletonTestLock", owner);
    SingletonCountingService singleton = (SingletonCountingService) sNucleus.resolveName("/test/Singleton");
    Thread.sleep(300);
    // doScheduledTask is not reached while the lock is held by another owner.
    assertEquals(0, singleton.getRuns());
    locks.releaseWriteLock("singletonTestLock", owner);
    // After release the singleton can take the lock itself, and two runs show it goes on firing on
    // its schedule.
    waitFor(() -> singleton.getRuns() >= 2);
    assertTrue(singleton.getRuns() >= 2);
  }

  @Test
  void oneTimeJobInAReusedThreadReleasesTheThread() throws Exception {
    Scheduler scheduler = (Scheduler) sNucleus.resolveName("/atg/dynamo/service/Scheduler");
    java.util.concurrent.atomic.AtomicInteger runs = new java.util.concurrent.atomic.AtomicInteger();
    // RelativeSchedule(0) runs once right away, and REUSED_THREAD gives the job a thread recorded
    // in mReusedThreads under its id.
    int id = scheduler.addScheduledJob(new ScheduledJob("once", "runs once", "test", new RelativeSchedule(0),
                                                        (s, j) -> runs.incrementAndGet(), ScheduledJob.REUSED_THREAD));
    // The test waits for both the single run and the removal of the id's entry, since the entry
    // can outlive the run briefly.
    waitFor(() -> runs.get() == 1 && !scheduler.mReusedThreads.containsKey(id));
    assertEquals(1, runs.get());
    assertFalse(scheduler.mReusedThreads.containsKey(id), "the job's thread is shut down once it has run");
  }

  @Test
  void scheduleStrings() throws Exception {
    SchedulePropertyValueParser parser = SchedulePropertyValueParser.getInstance();
    PeriodicSchedule p = (PeriodicSchedule) parser.parsePropertyValue("every 2 minutes in 5 seconds without catch up",
                                                                     Schedule.class, Locale.ENGLISH);
    // "every 2 minutes" gives a 120000 ms period and "in 5 seconds" a 5000 ms initial delay.
    assertEquals(120000, p.getPeriod());
    assertEquals(5000, p.getInitialDelay());
    assertFalse(p.isCatchUp());
    long missedLong = System.currentTimeMillis() - 10 * 120000;
    // Without catch up, a next time asked from ten periods in the past lands at or after now
    // instead of on a missed period.
    assertTrue(p.getNextJobTime(missedLong) >= System.currentTimeMillis(), "missed runs are skipped");

    RelativeSchedule r = (RelativeSchedule) parser.parsePropertyValue("in 30 sec", Schedule.class, Locale.ENGLISH);
    assertFalse(r.isRepeating());
    // The relative schedule adds 30 s to the time given: 1000000 + 30000 = 1030000.
    assertEquals(1030000, r.getNextJobTime(1000000));

    // The asserts read the third field 2-6 as weekdays Monday to Friday, since Calendar's Monday
    // is 2, and the last two fields as hour 9 and minute 30.
    CalendarSchedule c = (CalendarSchedule) parser.parsePropertyValue("calendar * * 2-6 * 9 30", Schedule.class, Locale.ENGLISH);
    Calendar next = Calendar.getInstance();
    next.setTimeInMillis(c.getNextJobTime(System.currentTimeMillis()));
    assertEquals(9, next.get(Calendar.HOUR_OF_DAY));
    assertEquals(30, next.get(Calendar.MINUTE));
    int day = next.get(Calendar.DAY_OF_WEEK);
    assertTrue(day >= Calendar.MONDAY && day <= Calendar.FRIDAY);

    assertThrows(PropertyValueParseException.class, () -> parser.parsePropertyValue("every 5 parsecs", Schedule.class, Locale.ENGLISH));
    // A weekday field of 9 is out of range and fails to parse, as does the unknown unit "parsecs"
    // above.
    assertThrows(PropertyValueParseException.class, () -> parser.parsePropertyValue("calendar * * 9 * 9 30", Schedule.class, Locale.ENGLISH));
    CountingService bad = (CountingService) sNucleus.resolveName("/test/BadSchedule");
    // The component still resolves when its schedule string does not parse.
    assertNull(bad.getSchedule(), "a schedule that does not parse is not set");
  }
}
