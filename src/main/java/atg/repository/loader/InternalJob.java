package atg.repository.loader;

/**
 * The loader manager's side of a job: what the job queue's threads run and cancel.
 */
public interface InternalJob extends Job {

  /**
   * Runs the job in the calling thread.
   * @exception LoaderException if the job fails
   */
  public void runJob() throws LoaderException;

  /**
   * Sets the job's status (and tells its listeners).
   * @param pStatus the new status
   */
  public void refreshStatus(JobStatus pStatus);
}
