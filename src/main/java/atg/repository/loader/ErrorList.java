package atg.repository.loader;

import java.util.ArrayList;
import java.util.List;

/**
 * The {@link Error}s a job met, in order.
 */
public class ErrorList implements java.io.Serializable {

  private static final long serialVersionUID = 1L;

  private final transient Job mJob;
  private final ArrayList mElements = new ArrayList();

  /**
   * Creates the list of a job.
   * @param pJob the job, or null
   */
  public ErrorList(Job pJob) { mJob = pJob; }

  /** Returns the job the errors belong to, or null. */
  public Job getJob() { return mJob; }

  /** Returns the errors (an ArrayList). */
  public synchronized List getElements() { return mElements; }

  /** Returns the number of errors. */
  public synchronized int getSize() { return mElements.size(); }

  /** Adds an error. */
  @SuppressWarnings("unchecked")
  public synchronized void add(Error pError) {
    if (pError != null)
      mElements.add(pError);
  }

  /** Adds the error met on a file. */
  public void add(String pSourcePath, Exception pException) {
    add(new Error(pSourcePath, pException));
  }

  @Override
  public synchronized String toString() { return mElements.toString(); }
}
