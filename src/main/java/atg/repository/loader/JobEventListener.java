package atg.repository.loader;

/**
 * Listens to the life of loader jobs.
 */
public interface JobEventListener extends java.util.EventListener {

  /** A job was created and queued. */
  public void jobCreated(JobEvent pEvent);

  /** A job started running. */
  public void jobStarted(JobEvent pEvent);

  /** A job was cancelled. */
  public void jobCancelled(JobEvent pEvent);

  /** A job completed (or failed). */
  public void jobCompleted(JobEvent pEvent);

  /** A job was suspended. */
  public void jobSuspended(JobEvent pEvent);
}
