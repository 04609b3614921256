package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The thread, shared by the repositories, that expires load batch selectors whose timeout has
 * passed. It ends when it has no selector left; GSARepository starts a new one when it
 * registers the next selector (isFinished).
 */
public class LoadBatchExpirationThread extends Thread {

  /** The selectors being watched. */
  protected List<LoadBatchSelector> mSelectors = new ArrayList<LoadBatchSelector>();

  /** The repositories that log for this thread. */
  protected List<GSARepository> mLoggers = new ArrayList<GSARepository>();

  /** True once the thread has ended its work. */
  protected boolean mFinished;

  /** Creates the thread, a daemon. */
  public LoadBatchExpirationThread() {
    super("LoadBatchExpirationThread");
    setDaemon(true);
  }

  /** Adds a repository that logs for this thread. */
  public synchronized void addLogger(GSARepository pRepository) {
    if (!mLoggers.contains(pRepository))
      mLoggers.add(pRepository);
  }

  /** Returns true once the thread has ended its work and takes no more selectors. */
  public synchronized boolean isFinished() {
    return mFinished;
  }

  /** Adds a selector to expire at its expiration time. */
  public synchronized void addLoadBatchSelector(LoadBatchSelector pSelector) {
    if (mFinished)
      throw new IllegalStateException("load batch expiration thread has finished");
    mSelectors.add(pSelector);
    notifyAll();
  }

  /** The milliseconds the thread waits for a selector before it ends. */
  static final long IDLE_MILLIS = 1000L;

  @Override
  public void run() {
    try {
      synchronized (this) {
        boolean idle = false;
        while (true) {
          long now = System.currentTimeMillis();
          long next = Long.MAX_VALUE;
          for (Iterator<LoadBatchSelector> i = mSelectors.iterator(); i.hasNext();) {
            LoadBatchSelector s = i.next();
            if (s.isDone() || s.getExpirationTime() <= now) {
              s.expire();
              i.remove();
            }
            else
              next = Math.min(next, s.getExpirationTime());
          }
          if (mSelectors.isEmpty()) {
            // a selector is usually added right after the start: wait for it once
            if (idle) {
              mFinished = true;
              return;
            }
            idle = true;
            wait(IDLE_MILLIS);
            continue;
          }
          idle = false;
          wait(Math.max(1, next - now));
        }
      }
    }
    catch (InterruptedException e) {
      synchronized (this) {
        mFinished = true;
        for (GSARepository r : mLoggers)
          if (r.isLoggingDebug())
            r.logDebug("load batch expiration thread interrupted: " + e);
      }
    }
  }
}
