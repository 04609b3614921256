package atg.core.util;

import java.util.ArrayList;

/**
 * A synchronized first-in first-out queue that may hold nulls. {@link #get} waits until an
 * element is there.
 */
public class Queue
{
  final ArrayList<Object> mElements;
  int mHead;

  /**
   * Constructs an empty queue.
   * @param pInitialCapacity the initial capacity; the queue grows as needed
   */
  public Queue(int pInitialCapacity) {
    mElements = new ArrayList<>(pInitialCapacity);
  }

  /**
   * Adds an element at the tail and wakes a waiting reader.
   * @param pElement the element, may be null
   */
  public synchronized void put(Object pElement) {
    mElements.add(pElement);
    notifyAll();
  }

  /**
   * Removes the head element, waiting until there is one.
   * @return the element
   */
  public synchronized Object get() {
    while (size() == 0) {
      try {
        wait();
      }
      catch (InterruptedException exc) {
        Thread.currentThread().interrupt();
        return null;
      }
    }
    Object o = mElements.get(mHead);
    mElements.set(mHead++, null);
    if (mHead == mElements.size()) {
      mElements.clear();
      mHead = 0;
    }
    else if (mHead >= mElements.size() - mHead) {
      mElements.subList(0, mHead).clear();
      mHead = 0;
    }
    return o;
  }

  /**
   * @return the number of elements waiting
   */
  public synchronized int size() {
    return mElements.size() - mHead;
  }
}
