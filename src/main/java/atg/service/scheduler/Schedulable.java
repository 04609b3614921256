package atg.service.scheduler;

/**
 * A component that the Scheduler calls when one of its jobs is due.
 */
public interface Schedulable {

  /**
   * Runs the job.
   * @param pScheduler the Scheduler
   * @param pJob the job that is due
   */
  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob);
}
