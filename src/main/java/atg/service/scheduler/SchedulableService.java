package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

/**
 * A GenericService that registers itself with its Scheduler on start, with
 * its configured Schedule, and removes its job on stop.
 */
public abstract class SchedulableService extends GenericService implements Schedulable {

  Scheduler mScheduler;
  Schedule mSchedule;
  String mJobName;
  String mJobDescription;
  int mThreadMethod = ScheduledJob.SCHEDULER_THREAD;
  int mJobId = -1;

  /** @param pScheduler the Scheduler that runs the job */
  public void setScheduler(Scheduler pScheduler) { mScheduler = pScheduler; }
  /** @return the Scheduler that runs the job */
  public Scheduler getScheduler() { return mScheduler; }
  /** @param pSchedule when the job runs */
  public void setSchedule(Schedule pSchedule) { mSchedule = pSchedule; }
  /** @return when the job runs */
  public Schedule getSchedule() { return mSchedule; }
  /** @param pJobName the name of the job */
  public void setJobName(String pJobName) { mJobName = pJobName; }
  /** @return the name of the job, by default the component's name */
  public String getJobName() { return mJobName != null ? mJobName : getAbsoluteName(); }
  /** @param pJobDescription the description of the job */
  public void setJobDescription(String pJobDescription) { mJobDescription = pJobDescription; }
  /** @return the description of the job */
  public String getJobDescription() { return mJobDescription; }
  /** @param pThreadMethod the thread method of the job, see ScheduledJob */
  public void setThreadMethod(int pThreadMethod) { mThreadMethod = pThreadMethod; }
  /** @return the thread method of the job */
  public int getThreadMethod() { return mThreadMethod; }
  /** @return the id of the job, or -1 while none is registered */
  public int getJobId() { return mJobId; }

  /**
   * Registers the job, if the Scheduler and the Schedule are set.
   */
  @Override
  public void doStartService() throws ServiceException {
    if (mScheduler == null || mSchedule == null) {
      if (isLoggingWarning()) logWarning("No scheduler or schedule set; the job is not scheduled");
      return;
    }
    mJobId = mScheduler.addScheduledJob(new ScheduledJob(getJobName(), getJobDescription(), getAbsoluteName(),
                                                          mSchedule, this, mThreadMethod));
  }

  /**
   * Removes the job.
   */
  @Override
  public void doStopService() throws ServiceException {
    if (mScheduler != null && mJobId != -1) mScheduler.removeScheduledJob(mJobId);
    mJobId = -1;
  }
}
