package atg.service.datacollection;

import atg.nucleus.ServiceException;

import java.util.LinkedList;

/**
 * A queue between the threads that produce data items and the listeners that store them.
 * addDataItem only enqueues the item; a thread of this service hands the items, in order, to
 * the data listeners. flush hands over what is queued at once, on the calling thread.
 */
public class DataCollectorQueue extends GenericDataListenerService implements DataCollector, Runnable {

  /** Items not yet handed on. */
  private final LinkedList<Object> mQueue = new LinkedList<Object>();

  /** The delivering thread, while running. */
  private Thread mThread;

  private volatile boolean mStopping;

  /** Held while an item is taken and handed on, so items reach the listeners in order. */
  private final Object mDeliveryLock = new Object();

  //-------------------------------------
  // property: queueSize
  /** @return the number of items waiting */
  public int getQueueSize() {
    synchronized (mQueue) {
      return mQueue.size();
    }
  }

  /**
   * Enqueues an item for the listeners. Before the service starts, items wait in the queue.
   * @param pDataItem the item
   */
  @Override
  public void addDataItem(Object pDataItem) {
    synchronized (mQueue) {
      mQueue.addLast(pDataItem);
      mQueue.notifyAll();
    }
  }

  /**
   * Hands every queued item to the listeners on the calling thread.
   */
  @Override
  public void flush() {
    synchronized (mDeliveryLock) {
      Object item;
      while ((item = poll()) != null)
        sendDataItem(item);
    }
  }

  private Object poll() {
    synchronized (mQueue) {
      return mQueue.isEmpty() ? null : mQueue.removeFirst();
    }
  }

  /**
   * Starts the delivering thread.
   */
  @Override
  public void doStartService() throws ServiceException {
    mStopping = false;
    mThread = new Thread(this, "DataCollectorQueue " + getAbsoluteName());
    mThread.setDaemon(true);
    mThread.start();
  }

  /**
   * Stops the delivering thread and hands on what is left.
   */
  @Override
  public void doStopService() throws ServiceException {
    mStopping = true;
    synchronized (mQueue) {
      mQueue.notifyAll();
    }
    if (mThread != null) {
      try {
        mThread.join(5000);
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
      }
      mThread = null;
    }
    flush();
  }

  /**
   * Delivers queued items until the service stops.
   */
  public void run() {
    while (!mStopping) {
      synchronized (mQueue) {
        while (mQueue.isEmpty() && !mStopping) {
          try {
            mQueue.wait();
          }
          catch (InterruptedException exc) {
            return;
          }
        }
        if (mStopping)
          return;
      }
      synchronized (mDeliveryLock) {
        Object item = poll();
        if (item != null)
          sendDataItem(item);
      }
    }
  }
}
