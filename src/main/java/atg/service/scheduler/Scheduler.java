package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs ScheduledJobs at the times their Schedules give, in its own thread or
 * in pooled threads.
 */
public class Scheduler extends GenericService implements Runnable {

  /** A day in milliseconds */
  static final long DAY = 24 * 60 * 60 * 1000L;

  /** The jobs, by id */
  final Map<Integer, ScheduledJob> mJobs = new ConcurrentHashMap<>();

  /** The next id */
  final AtomicInteger mNextId = new AtomicInteger(1);

  /** The timer thread */
  Thread mThread;

  /** Threads of the jobs that do not run in the timer thread */
  ExecutorService mPool;

  /** Threads kept for REUSED_THREAD jobs */
  final Map<Integer, ExecutorService> mReusedThreads = new ConcurrentHashMap<>();

  /** The lock the timer thread waits on */
  final Object mLock = new Object();

  volatile boolean mStopping;

  @Override
  public void doStartService() throws ServiceException {
    mStopping = false;
    mPool = Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "Scheduler job");
      t.setDaemon(true);
      return t;
    });
    mThread = new Thread(this, "Scheduler " + getAbsoluteName());
    mThread.setDaemon(true);
    mThread.start();
  }

  @Override
  public void doStopService() throws ServiceException {
    mStopping = true;
    synchronized (mLock) {
      mLock.notifyAll();
    }
    if (mThread != null && mThread != Thread.currentThread()) {
      try {
        mThread.join(5000);
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
      }
    }
    mThread = null;
    if (mPool != null) mPool.shutdown();
    for (ExecutorService e : mReusedThreads.values()) e.shutdown();
    mReusedThreads.clear();
  }

  /**
   * Registers a job.
   * @param pJob the job
   * @return the id of the job, for removeScheduledJob
   */
  public int addScheduledJob(ScheduledJob pJob) {
    int id = mNextId.getAndIncrement();
    pJob.mJobId = id;
    Schedule schedule = pJob.getSchedule();
    long now = System.currentTimeMillis();
    long next = schedule.getNextJobTime(schedule.mustKnowFirstTime() ? now : 0L);
    // A repeating schedule that takes 0 for a run long past first runs at the earliest of its
    // times after now: the last run is moved back from now a day at a time while that still
    // gives a time after now.
    if (next < now && schedule.isRepeating()) {
      next = schedule.getNextJobTime(now);
      for (long last = now - DAY, t; last > 0 && (t = schedule.getNextJobTime(last)) > now; last -= DAY)
        next = Math.min(next, t);
    }
    pJob.mNextJobTime = next;
    mJobs.put(id, pJob);
    if (isLoggingDebug()) logDebug("Added job " + pJob + ", next run at " + new java.util.Date(pJob.mNextJobTime));
    synchronized (mLock) {
      mLock.notifyAll();
    }
    return id;
  }

  /**
   * Removes a job.
   * @param pJobId the id addScheduledJob returned
   */
  public void removeScheduledJob(int pJobId) {
    ScheduledJob job = mJobs.remove(pJobId);
    ExecutorService e = mReusedThreads.remove(pJobId);
    if (e != null) e.shutdown();
    if (job != null && isLoggingDebug()) logDebug("Removed job " + job);
  }

  /** @return the jobs registered now */
  public List<ScheduledJob> getScheduledJobs() {
    return new ArrayList<>(mJobs.values());
  }

  /**
   * @param pJobId a job id
   * @return the job, or null
   */
  public ScheduledJob getScheduledJob(int pJobId) {
    return mJobs.get(pJobId);
  }

  /**
   * The timer loop: runs the due jobs and sleeps until the next one.
   */
  public void run() {
    while (!mStopping) {
      long now = System.currentTimeMillis();
      long next = Long.MAX_VALUE;
      for (ScheduledJob job : mJobs.values()) {
        if (job.mNextJobTime <= now) {
          runJob(job);
          if (job.getSchedule().isRepeating()) {
            long scheduled = job.mNextJobTime;
            job.mNextJobTime = job.getSchedule().getNextJobTime(scheduled);
            if (job.mNextJobTime <= scheduled) job.mNextJobTime = scheduled + 1;
          }
          else {
            mJobs.remove(job.mJobId);
            ExecutorService e = mReusedThreads.remove(job.mJobId);
            if (e != null) e.shutdown();
            continue;
          }
        }
        next = Math.min(next, job.mNextJobTime);
      }
      synchronized (mLock) {
        long wait = next == Long.MAX_VALUE ? 1000 : next - System.currentTimeMillis();
        if (wait > 0 && !mStopping) {
          try {
            mLock.wait(Math.min(wait, 1000));
          }
          catch (InterruptedException exc) {
            return;
          }
        }
      }
    }
  }

  void runJob(final ScheduledJob pJob) {
    Runnable task = () -> {
      pJob.mRunning = true;
      try {
        pJob.mLastJobTime = System.currentTimeMillis();
        synchronized (pJob) {
          pJob.mRunCount++;
        }
        pJob.getSchedulable().performScheduledTask(this, pJob);
      }
      catch (RuntimeException | Error exc) {
        if (isLoggingError()) logError("Error running scheduled job " + pJob, exc);
      }
      finally {
        pJob.mRunning = false;
      }
    };
    switch (pJob.getThreadMethod()) {
      case ScheduledJob.SCHEDULER_THREAD:
        task.run();
        break;
      case ScheduledJob.REUSED_THREAD:
        mReusedThreads.computeIfAbsent(pJob.mJobId, k -> Executors.newSingleThreadExecutor(r -> {
          Thread t = new Thread(r, "Scheduler job " + pJob.getJobName());
          t.setDaemon(true);
          return t;
        })).execute(task);
        break;
      case ScheduledJob.SEPARATE_THREAD_NO_OVERLAP:
        if (pJob.mRunning) return;
        pJob.mRunning = true;
        mPool.execute(task);
        break;
      default:
        mPool.execute(task);
    }
  }
}
