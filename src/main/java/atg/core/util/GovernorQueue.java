package atg.core.util;

import java.util.ArrayDeque;

/**
 * A first-in first-out queue served by one consumer thread, whose priority it governs: when
 * more than maxNormal elements wait, the consumer runs at the active priority until no more
 * than minActive are left, and then at the normal priority again. {@link #get} waits for an
 * element.
 */
public class GovernorQueue
{
  final Thread mConsumer;
  final int mMinActive;
  final int mMaxNormal;
  final int mNormalPriority;
  final int mActivePriority;
  final ArrayDeque<Object> mElements = new ArrayDeque<>();
  boolean mActive;

  /**
   * @param pConsumer the thread that takes elements
   * @param pMinActive the size at or below which the consumer returns to normal priority
   * @param pMaxNormal the size above which the consumer runs at active priority
   * @param pNormalPriority the consumer's normal priority
   * @param pActivePriority the consumer's priority while the queue is long
   */
  public GovernorQueue(Thread pConsumer, int pMinActive, int pMaxNormal, int pNormalPriority,
                       int pActivePriority) {
    mConsumer = pConsumer;
    mMinActive = pMinActive;
    mMaxNormal = pMaxNormal;
    mNormalPriority = pNormalPriority;
    mActivePriority = pActivePriority;
    if (mConsumer != null) mConsumer.setPriority(pNormalPriority);
  }

  /**
   * Adds an element and wakes the consumer.
   * @param pElement the element (not null)
   */
  public synchronized void put(Object pElement) {
    mElements.addLast(pElement);
    if (!mActive && mElements.size() > mMaxNormal) {
      mActive = true;
      if (mConsumer != null) mConsumer.setPriority(mActivePriority);
    }
    notifyAll();
  }

  /**
   * Removes the oldest element, waiting until there is one.
   * @return the element
   */
  public synchronized Object get() {
    while (mElements.isEmpty()) {
      try {
        wait();
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
        return null;
      }
    }
    Object o = mElements.removeFirst();
    if (mActive && mElements.size() <= mMinActive) {
      mActive = false;
      if (mConsumer != null) mConsumer.setPriority(mNormalPriority);
    }
    return o;
  }

  /** @return the number of waiting elements */
  public synchronized int size() {
    return mElements.size();
  }

  /** @return whether the consumer runs at the active priority */
  public synchronized boolean isActive() {
    return mActive;
  }
}
