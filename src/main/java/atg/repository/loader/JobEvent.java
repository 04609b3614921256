package atg.repository.loader;

/**
 * Tells a {@link JobEventListener} that a job changed: created, started, cancelled,
 * completed or suspended.
 */
public class JobEvent extends java.util.EventObject {

  private static final long serialVersionUID = 1L;

  private final transient Job mJob;
  private final JobStatus mStatus;

  /**
   * Creates the event.
   * @param pSource the loader manager firing it
   * @param pJob the job
   * @param pStatus the job's status when fired
   */
  public JobEvent(Object pSource, Job pJob, JobStatus pStatus) {
    super(pSource);
    mJob = pJob;
    mStatus = pStatus;
  }

  /** Returns the job. */
  public Job getJob() { return mJob; }

  /** Returns the job's id, or null. */
  public JobId getJobId() { return mJob == null ? null : mJob.getID(); }

  /** Returns the job's status when the event was fired. */
  public JobStatus getStatus() { return mStatus; }

  @Override
  public String toString() {
    return "JobEvent(" + getJobId() + ", " + (mStatus == null ? null : mStatus.getStatus()) + ")";
  }
}
