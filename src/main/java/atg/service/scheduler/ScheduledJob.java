package atg.service.scheduler;

/**
 * A job registered with the Scheduler: what to call, when, and in which thread.
 */
public class ScheduledJob {

  /** The job runs in the Scheduler's own thread */
  public static final int SCHEDULER_THREAD = 0;

  /** The job runs in a thread of its own each time */
  public static final int SEPARATE_THREAD = 1;

  /** The job runs in a thread kept for it and reused */
  public static final int REUSED_THREAD = 2;

  /** The job runs in a separate thread and a run is skipped while the last one is still running */
  public static final int SEPARATE_THREAD_NO_OVERLAP = 3;

  final String mJobName;
  final String mJobDescription;
  final String mSourceName;
  Schedule mSchedule;
  final Schedulable mSchedulable;
  final int mThreadMethod;
  volatile int mJobId = -1;
  volatile long mNextJobTime;
  volatile long mLastJobTime;
  volatile boolean mRunning;
  volatile int mRunCount;

  /**
   * @param pJobName the name of the job
   * @param pJobDescription its description
   * @param pSourceName the name of the component that registers it
   * @param pSchedule when it runs
   * @param pSchedulable what it calls
   * @param pThreadMethod SCHEDULER_THREAD, SEPARATE_THREAD, REUSED_THREAD or SEPARATE_THREAD_NO_OVERLAP
   */
  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
                      Schedulable pSchedulable, int pThreadMethod) {
    mJobName = pJobName;
    mJobDescription = pJobDescription;
    mSourceName = pSourceName;
    mSchedule = pSchedule;
    mSchedulable = pSchedulable;
    mThreadMethod = pThreadMethod;
  }

  /**
   * @param pJobName the name of the job
   * @param pJobDescription its description
   * @param pSourceName the name of the component that registers it
   * @param pSchedule when it runs
   * @param pSchedulable what it calls
   * @param pSeparateThread true to run it in a thread of its own, false in the Scheduler's thread
   */
  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
                      Schedulable pSchedulable, boolean pSeparateThread) {
    this(pJobName, pJobDescription, pSourceName, pSchedule, pSchedulable,
         pSeparateThread ? SEPARATE_THREAD : SCHEDULER_THREAD);
  }

  /** @return the name of the job */
  public String getJobName() { return mJobName; }

  /** @return the description of the job */
  public String getJobDescription() { return mJobDescription; }

  /** @return the name of the component that registered the job */
  public String getSourceName() { return mSourceName; }

  /** @return when the job runs */
  public Schedule getSchedule() { return mSchedule; }

  /** @param pSchedule when the job runs */
  public void setSchedule(Schedule pSchedule) { mSchedule = pSchedule; }

  /** @return what the job calls */
  public Schedulable getSchedulable() { return mSchedulable; }

  /** @return the thread method */
  public int getThreadMethod() { return mThreadMethod; }

  /** @return the id the Scheduler gave the job, or -1 */
  public int getJobId() { return mJobId; }

  /** @return the time of the next run */
  public long getNextJobTime() { return mNextJobTime; }

  /** @return the time of the last run, or 0 */
  public long getLastJobTime() { return mLastJobTime; }

  /** @return how many times the job has run */
  public int getRunCount() { return mRunCount; }

  @Override
  public String toString() {
    return "ScheduledJob[" + mJobId + " " + mJobName + " from " + mSourceName + ": " + mSchedule + "]";
  }
}
