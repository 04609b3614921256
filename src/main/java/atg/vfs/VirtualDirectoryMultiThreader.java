package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;

import java.text.MessageFormat;

/**
 * An extension to the core "handleDirectory" method to allow
 * multiple threads to do the work of a directory listing so 
 * it can perform faster. The VirtualDirectoryMultiThreader uses
 * a DirectoryHandler to do the bulk of its work. Typically
 * the DirectoryHandler is a VirtualFileSystem, but it can be 
 * any extension/implementation of that class, or any other
 * object that implements the method "void
 * handleDirectory(VirtualFile pDirectory)".
 *
 */

public class VirtualDirectoryMultiThreader {


    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualDirectoryMultiThreader.java#3 $$Change: 1174377 $";

        // these variables are accessed during the normal operation
  String[] mDirQueue = new String[1000];   // initial size; grows as needed
  /**
   * Circular buffer: mHead is the next write slot, mTail the next read slot, mQueueSize the count.
   * Changed only under this object's monitor.
   */
  int mQueueSize = 0;
  int mHead = 0;
  int mTail = 0;
  ThreadGroup mThreadGroup;
  Thread[] mThreads;
  /**
   * Entry i is true while worker i handles a directory it took from the queue. The work is
   * finished only when all entries are false and the queue is empty.
   */
  boolean[] mThreadEngaged;
  /**
   * Set by any worker on failure. It makes isFinished true, which ends every loop early.
   */
  boolean mErrorRegistered = false;
  Throwable mError = null;
  ApplicationLogging mLogger = null;
   DirectoryHandler mHandler = null;
  VirtualFileSystem mVFS = null;
  String mOperationName = null;

  /**
   * Static, so thread names are unique across all instances; mCounterLock guards it.
   */
  static int mThreadIdCounter = 0;
  static Object mCounterLock = new Object();


  /**
   * Callback invoked for each directory found
   */
   public interface DirectoryHandler {
       /**
        * Called once for each existing directory, the root included, and possibly from several
        * threads at once.
        */
       public void handleDirectory (VirtualFile vf) throws VirtualFileSystemException;
   }

  //-------------------------------------
  /**
   * Handle the given VirtualFile directory using a given number of threads.
   * The handling process will occur asynchronously, and when any of
   * the threads encounter an exception, it will be threaded back out
   * to the caller.
   *
   * @param pOperationName is the name of the operation being performed
   * @param pVFS is the VirtualFileSystem to use
   * @param pDirectory is the VirtualFile to handle
   * @param pHandler is the DirectoryHandler object to use
   * @param pNumThreads is the number of threads to distribute the work among
   * @param pLogger is the ApplicationLogging to write information to
   */
  public void handleDirectoryMultiThreaded (String pOperationName,
                             VirtualFileSystem pVFS,
                             VirtualFile pDirectory,
                             DirectoryHandler pHandler,
                             int pNumThreads,
                             ApplicationLogging pLogger)
    throws VirtualFileSystemException {
    // initialize; then start threads;
    // then call method to grab children; return client
    // when children are all gathered
    
    mLogger = pLogger;
    mHandler = pHandler;
    mVFS = pVFS;
    mOperationName = pOperationName;

    // Resets the queue for this run; the engaged flags are reallocated just below.
    initialize ();

    mThreadGroup = new ThreadGroup (pOperationName + "-threadgroup");
    mThreads = new Thread[pNumThreads];
    mThreadEngaged = new boolean[pNumThreads];
    for (int i = 0; i < mThreadEngaged.length; i++) mThreadEngaged[i] = false;

    //-------------------------------------
    // now populate the queue
    put (pDirectory.getAbsolutePath());
    
    //-------------------------------------
    // scramble up some threads
    for (int i = 0; i < mThreads.length; i++) {
      // The root is queued before any worker starts, so no worker can find an empty queue with
      // nobody engaged and quit before the work begins.
      mThreads[i] = new DirThread (mThreadGroup, getNextThreadName (pOperationName), this, i);
      mThreads[i].start();
    }
    
    //-------------------------------------
    // spin until the work is done
    while (! isFinished ()) {
      // Polls every 100 ms and ignores interrupts, so this returns only when the work ends or an
      // error is registered.
      try { Thread.sleep(100); } catch (InterruptedException exc) {}
    }
    
    //-------------------------------------
    // once there are no directories being processed and there
    // are none left in the queue, expire the threads that created them
    // (they are blocking) and return
    for (int i = 0; i < mThreads.length; i++) {
        // Workers normally exit when get returns null. Any still alive are stopped, and run
        // swallows the resulting ThreadDeath.
        if (mThreads[i].isAlive()) {
            mThreads[i].stop();  // shame about the implications of using 'stop', but...
        }
    }
    
    //-------------------------------------
    // if anything bad happened, it will look (to the outside world) like
    // one single problem during the given operation
    if (mErrorRegistered) {
      // All worker failures surface as one exception naming the operation. The cause is whichever
      // throwable was stored last.
      Object[] args = {mOperationName};
      String message = MessageFormat.format 
        (VFSConstants.getStringResource("MULTI_THREADER_ERROR_DURING_OPERATION"), args);
      if (mError != null) {
        throw new VirtualFileSystemException (message, mError);
      }
      else {
        throw new VirtualFileSystemException (message);
      }
    }
  }

  /**
   * Get a formulaic String name for threads
   */
  String getNextThreadName (String pOperationName) {
    synchronized (mCounterLock) {
      // Post-increment, so names run "op-0", "op-1" and so on across all calls.
      return  pOperationName + "-" + mThreadIdCounter++;
    }
  }
    
  /**
   * Initialize internal data structures
   */
  synchronized void initialize () {
    mDirQueue = new String[1000];   // initial size; grows as needed
    mQueueSize = 0;
    mHead = 0;
    mTail = 0;
  }

  /**
   * Add a directory path to the queue
   */
  synchronized void put (String pValue) {
    // expand size of queue if necessary
    if (mQueueSize+1 >= mDirQueue.length) {
      // Grows when only one slot is free, doubling 1000 to 2000. Live elements are copied to start
      // at index 0 in queue order.
      String[] newQueue = new String[mDirQueue.length*2];
      // mHead >= mTail means the live run is contiguous. Otherwise it wraps: with length 1000,
      // tail 998 and head 997, 2 slots are copied, then 997.
      if (mHead >= mTail) {
        System.arraycopy(mDirQueue, mTail, newQueue, 0, mHead-mTail);
      } else {
        System.arraycopy(mDirQueue, mTail, newQueue, 0, mDirQueue.length-mTail);
        System.arraycopy(mDirQueue, 0, newQueue, mDirQueue.length-mTail, mHead);
      }
      // After the copy the elements occupy 0 to mQueueSize-1, so the next write goes right after
      // them.
      mHead = mQueueSize;
      mTail = 0;
      mDirQueue = newQueue;
    }
    mDirQueue[mHead] = pValue;
    // Wraps to slot 0 past the end of the array.
    mHead = (mHead + 1) % mDirQueue.length;
    mQueueSize++;
    // Waiters are woken only while the queue is small. Workers also wake on their own every 100
    // ms, so no directory is stranded.
    if (mQueueSize < 5) notifyAll();  // initial burst, or queue running dry
  }

  /**
   * Return topmost queue element
   */
  String get (int pThreadNum) {
    // Marked idle before blocking, so isFinished can see every thread idle once the work is done.
    mThreadEngaged[pThreadNum] = false;  // this thread is idle while waiting
    synchronized (this) {
      while (mQueueSize == 0) {   
        // queue is at head, so wait until there is another
        if (isFinished()) return null;
        // A timed wait, so a thread notices completion or an error even without a notify.
        try { wait (100); } catch (InterruptedException exc) {}
      }

        // An error registered meanwhile ends this worker even though directories remain.
        if (isFinished()) return null;
        String value = mDirQueue[mTail];
        mTail = (mTail + 1) % mDirQueue.length;
        mQueueSize--;
        // Marked engaged under the same lock that removed the item, so isFinished never sees an
        // empty queue and all threads idle while this directory is pending.
        mThreadEngaged[pThreadNum] = true;
  
        // notify all waiting threads if queue is running low
        if (mQueueSize < 5) notifyAll(); 
        return value;
    }
  }

  /**
   * @return true if an error was registered, or if no threads are
   *              currently processing AND the queue is empty.
   */
  synchronized boolean isFinished () {
    if (mErrorRegistered) return true; // bailing out early here
    if (mQueueSize > 0) return false;
    for (int i = 0; i < mThreadEngaged.length; i++) {
      if (mThreadEngaged[i]) return false;
    }
    return true;
  }
  
  /**
   * Worker loop: take directories from the queue, queue their
   * subdirectories and invoke the handler on each one.
   */
  void run (int pThreadNum) {
    try {
      while (true) {
        //-------------------------------------
        // get the next one/next directory; if none, exit
        String dirStr = get (pThreadNum);
        if (dirStr == null) {
          if (mLogger.isLoggingDebug()) mLogger.logDebug("VirtualDirectoryMultiThreader: thread exiting for operation due to null dir return (which is normal operation)");
          return;
        }
        if (mLogger.isLoggingDebug()) mLogger.logDebug("VirtualDirectoryMultiThreader: operating on directory " + dirStr);
  
        //-------------------------------------
        // get the VirtualFile of the directory
        VirtualFile dir = mVFS.getFile (dirStr);
  
        //-------------------------------------
        // if it exists, list its children and invoke the handler for it
        if (dir.exists() && dir.isDirectory()) {
          //-------------------------------------
          // add each child directory to the queue
          String[] childNames = dir.list ();
          // Children are queued before the handler runs, so other threads can start on
          // subdirectories while this one is handled.
          for (int i = 0; i < childNames.length; i++) {
            VirtualFile child = dir.getChild (childNames[i]);
            // Only directories are queued, so the handler never sees a plain file.
            if (child != null && child.exists() && child.isDirectory()) {
              put (child.getAbsolutePath());
            }
          }
  
          //-------------------------------------
          // invoke the handler on this directory
          if (mLogger.isLoggingDebug()) mLogger.logDebug("VirtualDirectoryMultiThreader: calling handler for directory " + dirStr);
          mHandler.handleDirectory (dir);
        }
        else {
          if (mLogger.isLoggingDebug()) mLogger.logDebug("VirtualDirectoryMultiThreader: skipping non-existent directory " + dirStr);
        }
    
      }
    }
    catch (Throwable t) {
        // ThreadDeath comes from stop() in handleDirectoryMultiThreaded and is not treated as an
        // error.
        if (t instanceof ThreadDeath) {
            // ThreadDeath is how we will exit these guys, normally
        } else {
            // Any other Throwable, including an Error, ends this worker and signals the others and
            // the caller through isFinished.
            synchronized (this) {
              mError = t;
              mErrorRegistered = true;
            }
            if (mLogger.isLoggingError()) {
                Object[] args = {mOperationName};
                mLogger.logError (MessageFormat.format (VFSConstants.getStringResource
                                                        ("MULTI_THREADER_ERROR_DURING_OPERATION"), args), t);
            }
        }
    }
  }

  /**
   * Inner-class to do the threading
   */
  class DirThread extends Thread {
    VirtualDirectoryMultiThreader mThreader;
    int mThreadNum;
    
    public DirThread (ThreadGroup pThreadGroup,
                          String pName,
                          VirtualDirectoryMultiThreader pThreader,
                          int pThreadNum) {
      super (pThreadGroup, pName);
      mThreader = pThreader;
      mThreadNum = pThreadNum;
    }
    
    @Override
    public void run () {
      // Passes its index so the worker updates only its own engaged flag.
      mThreader.run (mThreadNum);
    }
  }
}
