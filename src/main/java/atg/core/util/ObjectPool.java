package atg.core.util;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

/**
 * A pool of objects that are handed out one user at a time. Subclasses create the objects; the
 * pool makes new ones while it has fewer than its maximum size, and otherwise waits for one to
 * come back. The minimum number are created when the pool is constructed.
 * @param <T> the type of the pooled objects
 */
public abstract class ObjectPool<T>
{
  final int mMinimumSize;
  final int mMaximumSize;
  /** Every pooled object, with whether it is busy. */
  final IdentityHashMap<T, Boolean> mObjects = new IdentityHashMap<>();
  /** The idle objects, the most recently returned last. */
  final List<T> mIdle = new ArrayList<>();
  int mCreating;

  /**
   * Constructs a pool.
   * @param pMinimumSize the number of objects made up front
   * @param pMaximumSize the most objects the pool holds; 0 or less for no limit
   */
  public ObjectPool(int pMinimumSize, int pMaximumSize) {
    mMinimumSize = pMinimumSize;
    mMaximumSize = pMaximumSize;
    for (int i = 0; i < pMinimumSize; i++) {
      try {
        T o = createPooledObject();
        synchronized (this) {
          mObjects.put(o, Boolean.FALSE);
          mIdle.add(o);
        }
      }
      catch (ObjectPoolException exc) {
        break;
      }
    }
  }

  /**
   * Creates a new object for the pool.
   * @return the object
   * @throws ObjectPoolException if it cannot be created
   */
  protected abstract T createPooledObject() throws ObjectPoolException;

  /**
   * Releases an object that leaves the pool for good (see {@link #destroyAll}).
   * @param pObject the object
   */
  protected abstract void destroyPooledObject(T pObject);

  /**
   * Hands out an idle object, marking it busy: the most recently returned one, else a new one
   * if the pool is below its maximum size, else the first one that comes back.
   * @return the object
   * @throws ObjectPoolException if creating fails or the wait is interrupted
   */
  public T getNonBusyObject() throws ObjectPoolException {
    synchronized (this) {
      while (mIdle.isEmpty() &&
             mMaximumSize > 0 && mObjects.size() + mCreating >= mMaximumSize) {
        try {
          wait();
        }
        catch (InterruptedException exc) {
          Thread.currentThread().interrupt();
          throw new ObjectPoolException(exc);
        }
      }
      if (!mIdle.isEmpty()) {
        T o = mIdle.remove(mIdle.size() - 1);
        mObjects.put(o, Boolean.TRUE);
        return o;
      }
      mCreating++;
    }
    T o = null;
    try {
      o = createPooledObject();
      return o;
    }
    finally {
      synchronized (this) {
        mCreating--;
        if (o != null) mObjects.put(o, Boolean.TRUE);
        notifyAll();
      }
    }
  }

  /**
   * Marks a pooled object busy or idle; an object that becomes idle can be handed out again.
   * @param pObject the object
   * @param pBusy true for busy
   */
  public synchronized void setBusy(T pObject, boolean pBusy) {
    Boolean was = mObjects.get(pObject);
    if (was == null || was.booleanValue() == pBusy) return;
    mObjects.put(pObject, pBusy);
    if (pBusy) mIdle.remove(pObject);
    else {
      mIdle.add(pObject);
      notifyAll();
    }
  }

  /**
   * Takes an object out of the pool without destroying it, making room for a new one.
   * @param pObject the object
   * @throws ObjectPoolException if it is not in the pool
   */
  public synchronized void remove(T pObject) throws ObjectPoolException {
    if (mObjects.remove(pObject) == null)
      throw new ObjectPoolException("Object not in the pool: " + pObject);
    mIdle.remove(pObject);
    notifyAll();
  }

  /**
   * Takes every object out of the pool and destroys it.
   */
  public void destroyAll() {
    List<T> all;
    synchronized (this) {
      all = new ArrayList<>(mObjects.keySet());
      mObjects.clear();
      mIdle.clear();
      notifyAll();
    }
    for (T o : all) destroyPooledObject(o);
  }

  /**
   * @return the number of objects handed out
   */
  public synchronized int numBusy() {
    return mObjects.size() - mIdle.size();
  }

  /**
   * @return the number of idle objects
   */
  public synchronized int numNonBusy() {
    return mIdle.size();
  }
}
