package atg.appassembly.progress;

/**
 * The progress monitor of the assembler: it keeps the current step, counts the work done, and
 * is cancelled through {@link #setCanceled}.
 */
public class AssemblerProgressMonitorImpl implements AssemblerProgressMonitor {

  /** The monitor of the assembler */
  static final AssemblerProgressMonitorImpl sMonitor = new AssemblerProgressMonitorImpl();

  int mWorked;
  volatile String mSubTask;
  volatile boolean mCanceled;

  /** @return the monitor of the assembler */
  public static AssemblerProgressMonitor getMonitor() {
    return sMonitor;
  }

  @Override
  public void subTask(String pName) {
    mSubTask = pName;
  }

  /** @return the current step, or null */
  public String getSubTask() {
    return mSubTask;
  }

  @Override
  public synchronized void worked(int pWork) {
    mWorked += pWork;
  }

  /** @return the units of work finished so far */
  public synchronized int getWorked() {
    return mWorked;
  }

  @Override
  public boolean isCanceled() {
    return mCanceled;
  }

  /**
   * Cancels, or stops cancelling, the assembly.
   * @param pCanceled true to cancel
   */
  public void setCanceled(boolean pCanceled) {
    mCanceled = pCanceled;
  }
}
