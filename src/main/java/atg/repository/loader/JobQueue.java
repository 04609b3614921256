package atg.repository.loader;

import atg.core.util.ResourceUtils;
import atg.nucleus.logging.ApplicationLogging;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Job Queue
 * Holds pending jobs and a pool of JobThreads that execute them.
 */
public class JobQueue {

    //-------------------------------------
    /** Class version string **/
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/JobQueue.java#3 $$Change: 1174377 $";
    //-------------------------------------

    static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
    /**
     * Loaded once when the class initializes. If the bundle or the key below is missing, getBundle
     * or getString throws MissingResourceException, class initialization fails, and no JobQueue
     * can be built.
     */
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());
    static String ILLEGAL_MONITOR_STATE_MESSAGE = sResourceBundle.getString
                                        ("JobQueue.Condition.illegalMonitorStateMessage");
    int mNumThreadsInQueue;

    //-------------------------------------
    /**
    * Resource method for getting the total number of threads in the queue.
    */
    public int getNumberOfThreadsInQueue() {
      return mNumThreadsInQueue;
    }  // end of getNumberOfThreadsInQueue()


      //  === Working Resources in Queue    = - - - - - - - - - - - - - - - -


    int mNumJobsInQueue = 0;


    //-------------------------------------
    /**
    * Resource method for getting the total number of jobs in the queue.
    */
    public int getNumberOfJobsInQueue() {
      return mNumJobsInQueue;
    }  // end of getNumberOfJobsInQueue()


  // := Instance Variables  =- - - - - - - - - - - - - - - - - - - - - - - - - 



    Condition mConditionAvailable;
    Condition mConditionEmpty;
    Flag mFlag;



    /**
     * Pending Request objects in arrival order; workers always take index 0. Read and changed only
     * while mFlag is held.
     */
    Vector mQueue;

    JobThread poolThreads[];

    boolean mQueueShutdown = false;

    ApplicationLogging mLogger;


    //-------------------------------------
    /**
    * Basic constructor
    */
    public JobQueue(int pNumThreadsInQueue, ApplicationLogging pLogger) {

        
	mLogger = pLogger;
	mFlag = new Flag();
        // Both conditions share mFlag, the one lock guarding mQueue, mNumJobsInQueue and
        // mQueueShutdown, so waiting on either condition releases that lock.
        mConditionAvailable = new Condition(mFlag);
        mConditionEmpty = new Condition(mFlag);
        mQueue = new Vector();
        // With a thread count of zero no workers start. Jobs then stay queued and waitForAll
        // blocks while any job is counted.
        poolThreads = new JobThread[pNumThreadsInQueue];
        

        if (mLogger.isLoggingDebug())
          mLogger.logDebug("job queue starting " + pNumThreadsInQueue + " thread(s).");

        // Threads start inside the constructor and may take mFlag and wait on mConditionAvailable
        // before it returns. Every field they touch is assigned above this loop.
        for(int i = 0; i < pNumThreadsInQueue; i++) {
            poolThreads[i] = new JobThread(this, i, mLogger);
            poolThreads[i].start();
            if (mLogger.isLoggingDebug())
             mLogger.logDebug("job queue started thread[" + i + "]");
        }
    }





  // := Queue Handling =- - - - - - - - - - - - - - - - - - - - - - - - - - - - 


    //-------------------------------------
    /**
    * Adds a job to the queue without waiting for it to run.
    */
    public void addRequest(InternalJob target) {
	add(target, null);
    }  // end of addRequest()

    //-------------------------------------
    /**
    * Adds a job to the queue and waits until a thread has run it.
    */
    public void addRequestAndWait(InternalJob target) throws InterruptedException {
	// A fresh lock for each call, so the worker's notify reaches only this caller.
	Object lock = new Object();
	// The lock is held from before the request is queued until wait() releases it. The worker must
	// enter the same monitor to notify, so its notify cannot come before this wait and be lost.
	synchronized(lock) {
	    add(target, lock);
	    lock.wait();
	}
    }  // end of addRequestAndWait()

    //-------------------------------------
    /**
    * Queues the request and wakes a waiting thread. A warning is logged
    * if the queue was already shut down.
    */
    private void add(InternalJob target, Object lock) {
        String msg = null;

        try {
            mFlag.get();

            if (mQueueShutdown)
              if (mLogger.isLoggingWarning()) {
                msg = ResourceUtils.getMsgResource("JobQueue.queueIsShutdown",
                                                    MY_RESOURCE_NAME, sResourceBundle);
                mLogger.logWarning(msg);
             }

	    mQueue.addElement(new Request(target, lock));

            // Counts queued plus running jobs. Workers decrement it only after runJob returns,
            // which is what lets waitForAll wait for jobs still in progress.
            mNumJobsInQueue++;

            // Wakes one idle worker. The flag must be held here, or conditionSignal throws
            // IllegalMonitorStateException.
            mConditionAvailable.conditionSignal();
        } finally {
           mFlag.free();
        }
    }  // end of add()


  // := Queue Management -  =- - - - - - - - - - - - - - - - - - - - - - - - - - 


    //-------------------------------------
    /**
    * Waits for all jobs currently in the queue to
    * finish execution.
    * @param pTerminate  if true, at quiescent state,
    *                   threads will be stopped.
    */
    public void waitForAll(boolean pTerminate) throws InterruptedException {
        try {
            // The count is read only under the flag. conditionWait gives the flag up while
            // sleeping and takes it back before the count is checked again.
            mFlag.get();
            while (mNumJobsInQueue != 0) mConditionEmpty.conditionWait();
            
	    if (pTerminate) {
                // Stop these threads
                for (int i=0;i<poolThreads.length;i++) 
                    poolThreads[i].mContinue = false;

                // Wakes every idle worker so each sees mContinue false and returns. This does not
                // wait for the threads to exit.
                mConditionAvailable.conditionNotifyAll();
                mQueueShutdown = true;
            }
        } finally
        {
            mFlag.free();
        }
    }  // end of waitForAll(boolean)

    //-------------------------------------
    /**
    * Waits for all jobs currently in the queue to
    * finish execution.
    */
    public void waitForAll() throws InterruptedException {
        waitForAll(false);
    }  // end of waitForAll()


    //-------------------------------------
    /**
    * Removes every queued request whose job has the given id
    * and marks those jobs as cancelled.
    * Returns true if at least one job was found and cancelled,
    * otherwise false.
    */
    public boolean cancel(JobId pId) throws InterruptedException {
       
        try {
           mFlag.get();
           boolean retval = false;
           int i = 0;
           int numElements = mQueue.size();
           // On a removal, numElements drops and i stays put, because removeElementAt shifts the
           // next request into index i. Example: ids [A,B,A], cancelling A, removes index 0,
           // checks B at index 0, then removes index 1.
           while (i < numElements) {
              Request r = (Request)mQueue.elementAt(i);
              InternalJob job = r.target;
              // Only requests still in the queue are found; a job a worker has already taken is
              // not touched.
              if (pId.equals(job.getID())) {
                 // We have the request; the next one shifts into index i
                    mQueue.removeElementAt(i);
                    numElements--;
                    // a cancelled request is no longer counted, or waitForAll never returns
                    if (--mNumJobsInQueue == 0)
                        mConditionEmpty.conditionSignal();
                    job.refreshStatus(JobStatus.CANCELLED);
                    if (r.lock != null) {
                        synchronized (r.lock) {
                            r.lock.notify();
                        }
                    }
                    retval = true;
                    continue;
                }
              i++;
            }
            return retval;
        }
        finally {
          mFlag.free();

        }
    } // end of cancel(JobId)


    //-------------------------------------
    /**
    * Perform the entire shutdown process for the Queue.
    * @exception InterruptedException If stopping the threads was interrupted.
    */
    public void shutdown() throws InterruptedException {
        if (mLogger.isLoggingDebug())
          mLogger.logDebug("job queue instructed to shutdown");
        // Blocks until every queued and running job has finished, then stops the workers.
        waitForAll(true);
        if (mLogger.isLoggingDebug())
          mLogger.logDebug("job queue shutdown complete");
    }  // end of shutdown()




  // ==== Queue Internal Class =- - - - - - - - - - - - - - - - - - - - - - - 




   class Request {

      InternalJob target;
      Object lock;
      
      Request(InternalJob t, Object l) {
         target = t;
         lock = l;
      }
   } 





  // ==== Internal Classes =- - - - - - - - - - - - - - - - - - - - - - - - - - 



    // -----------------------------------------
    /**
    * Flag
    * A reentrant lock owned by at most one thread at a time.
    */
    public class Flag {
       
        //-------------------------------------
        /** 
        * Owner thread 
        */
        protected Thread mFlagOwner = null;
        
        //-------------------------------------
        /** 
        * Count reflecting current number of 'get()' operations
        * pending on behalf of given thread
        */
        protected int mCount = 0;
        
        
        //-------------------------------------
        // Blocks until the flag can be acquired by the current thread.
        public synchronized void get() {
            // wait() releases this Flag's monitor, so the owner's free() can run and notify.
            while ( !tryGet() ) {
                try {
                    wait();
                } catch ( Exception e ) {
                }
            }
        }
        
        
        // ------------------------------------
        // Acquires the flag if it is free or already owned by the
        // current thread; returns false otherwise.
        public synchronized boolean tryGet() { 
            
            // Reentrant: the owner may call get again, and each hold needs its own free. Example:
            // get, get, free leaves mCount at 1 and the flag still owned.
            if ( mFlagOwner == null ) {
                mFlagOwner = Thread.currentThread();
                mCount = 1;
                return true;
            
            }
                if ( mFlagOwner == Thread.currentThread() ) {
                    mCount++;
                    return true;
                }
                return false;

        }
        
        
        // ------------------------------------
        // Releases one hold of the flag; the last release frees it
        // and wakes a waiting thread.
        public synchronized void free() {
            // A free from a thread that does not own the flag has no effect.
            if ( getOwner() == Thread.currentThread() ) {
                mCount--;
                if ( mCount == 0 ) {
                    mFlagOwner = null;
                    // Wakes one blocked get(). It retries tryGet and may lose to a thread that
                    // arrives first.
                    notify();
                }
            }
        }

        
        // ------------------------------------
        public synchronized Thread getOwner() { 
            return mFlagOwner; 
        }



    } // end of class Flag
    
    
    
    // -----------------------------------------
    /**
    * Condition Variable class
    * <br><br>
    * Encapsulates the functionality of a condition variable,
    * based on wait()/notify().
    */
    public class Condition {
            
        // ------------------------------------
        private Flag mFlag;

        // ------------------------------------
        public Condition() { 
            mFlag = new Flag();
        }
        
        // ------------------------------------
        public Condition(Flag pFlag) { 
            mFlag = pFlag; 
        }
        
        // ------------------------------------
        public void conditionWait() throws InterruptedException {
            conditionTimedWait(mFlag, 0);
        }

        // ------------------------------------
        public void conditionWait(Flag pFlag) throws InterruptedException {
           conditionTimedWait(pFlag, 0);
        }
        
        // ------------------------------------
        public void conditionTimedWait(int pMilliseconds) throws InterruptedException {
            conditionTimedWait(mFlag, pMilliseconds);
        }

        // ------------------------------------
        // Releases the flag entirely, waits on this condition
        // (0 means no timeout), then re-acquires the flag.
        public void conditionTimedWait(Flag pFlag, int pMilliseconds) throws InterruptedException {
            int saved = 0;
            InterruptedException excp = null;

            // Freeing the flag and starting wait() both happen under this condition's monitor. A
            // signaller must own the flag and then enter this monitor, which it can only do once
            // this thread is waiting, so no signal is lost in between.
            synchronized (this) {
                // Free the associated lock completely
                if ( pFlag.getOwner() != Thread.currentThread() )
                    throw new IllegalMonitorStateException("current thread not owner");

                // Drops every nested hold and counts them. With mCount 2, saved ends at 2 and the
                // loop below takes the flag twice to restore it.
                while ( pFlag.getOwner() == Thread.currentThread() ) {
                    saved++;
                    pFlag.free();
                }

                // Now do the wait on myself
                try {
                    // Zero means no timeout, as with Object.wait. A timed wait returns with no
                    // sign of whether it was signalled or timed out.
                    if (pMilliseconds == 0)
                        wait();
                    else
                        wait(pMilliseconds);
                }
                catch (InterruptedException e) {
                    excp = e;
                }
            }

            // Re-acquire the lock using the proper count
            for(; saved > 0;saved--) pFlag.get();

            // The flag is retaken outside this monitor, so an owner that is signalling is not
            // blocked by it. The interrupt is rethrown only once the flag is back, so the caller's
            // finally free() stays balanced.
            if (excp != null) throw excp;
        }


        // ------------------------------------
        public void conditionSignal() { 
            conditionSignal(mFlag); 
        }

        
        // ------------------------------------
        // Wakes one waiting thread; the caller must own the flag.
        public synchronized void conditionSignal(Flag pFlag) {
            // Requiring ownership makes every signal happen under the flag, which the ordering in
            // conditionTimedWait depends on.
            if ( pFlag.getOwner() == Thread.currentThread() ) {
                this.notify();
            }
            else
            {

              throw new IllegalMonitorStateException(ILLEGAL_MONITOR_STATE_MESSAGE);
            }
        }


        // ------------------------------------
        public void conditionNotifyAll() { 
            conditionNotifyAll(mFlag); 
        }
        
        
        // ------------------------------------
        // Wakes all waiting threads; the caller must own the flag.
        public synchronized void conditionNotifyAll(Flag pFlag) { 
            if ( pFlag.getOwner() == Thread.currentThread() ) {
                notifyAll();
            }
            else
            {
              throw new IllegalMonitorStateException(ILLEGAL_MONITOR_STATE_MESSAGE);
            }
        }


    }  // end of Condition



}  // end of class JobQueue
