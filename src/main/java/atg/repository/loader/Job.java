package atg.repository.loader;

/**
 * A loader job as its clients see it: its id, its status, the errors it met and the
 * results of the files it processed.
 */
public interface Job {

  /** Returns the job's id. */
  public JobId getID();

  /** Returns the job's current status. */
  public JobStatus getStatus();

  /** Returns the errors the job met, or null. */
  public ErrorList getErrorList();

  /** Returns the results of the files the job processed, or null if not recorded. */
  public InternalResultList getResultList();
}
