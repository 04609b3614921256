package atg.repository.loader;

/**
 * Calls a {@link JobThread} makes around each job it runs.
 */
public interface JobCallbacks {

  /** The thread is about to run the job. */
  public void jobStarting(InternalJob pJob);

  /** The thread has run the job (whether it succeeded or not). */
  public void jobFinished(InternalJob pJob);
}
