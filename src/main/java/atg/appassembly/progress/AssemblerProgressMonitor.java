package atg.appassembly.progress;

/**
 * Follows the steps of an assembly, and lets a user cancel it.
 */
public interface AssemblerProgressMonitor {

  /**
   * Names the step that starts now.
   * @param pName the step
   */
  public void subTask(String pName);

  /**
   * Counts finished units of work.
   * @param pWork the units finished
   */
  public void worked(int pWork);

  /** @return true if the assembly is to stop */
  public boolean isCanceled();
}
