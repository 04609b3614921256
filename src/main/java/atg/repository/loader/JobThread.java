package atg.repository.loader;

import atg.nucleus.logging.ApplicationLogging;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Job Thread
 * Class for threads used by the JobQueue.  This class waits
 * for jobs to be added on to the JobQueue and executes them as they
 * appear.
 */
public class JobThread extends Thread {

    //-------------------------------------
    /** Class version string **/
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/JobThread.java#3 $$Change: 1174377 $";
    //-------------------------------------

    static final String MY_RESOURCE_NAME = "atg.repository.loader.Resources";
    static ResourceBundle sResourceBundle = ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());
    static String THREAD_NAME = sResourceBundle.getString("JobThread.jobThreadName");
    
    JobQueue mParentQueue;
    InternalJob mJob;
    JobCallbacks mJobCallbacks;
    LoaderExceptionHandler mLoaderExceptionHandler;
    ApplicationLogging mLogger;
    boolean mContinue;

    //---------------------------------------------------------------
    /**
    * Basic Constructor
    * @param pParentQueue    The queue from which the job will be
    *                       retrieved.
    */
    public JobThread(JobQueue pParentQueue, int pThreadNumber, ApplicationLogging pLogger) {
        // The thread name is the bundle's name with the index appended; index 3 gives that name
        // followed by "3".
        super(THREAD_NAME + pThreadNumber);

        mContinue = true;
	mParentQueue = pParentQueue;
	mLogger = pLogger;
    }  // end of Constructor


    //------------------------------------------------------------------------
    /**
    * Job behavior in Thread
    * The Job Queue instantiates and starts the thread. This
    * is the execution method for the Thread; it takes requests
    * off the queue and runs them until told to stop.
    */
    public void run() {

	JobQueue.Request request = null;

	while(mContinue) {
          try {

            // Held while reading and removing from the queue, so no two workers ever take the same
            // request.
            mParentQueue.mFlag.get();

            // Get a request
            while (request == null && mContinue) {
              // On an empty Vector, elementAt(0) throws ArrayIndexOutOfBoundsException, which is
              // treated as "nothing queued".
              try {
                // Attempt to de-queue request (at top)
                request =
                  (JobQueue.Request)mParentQueue.mQueue.elementAt(0);
                mParentQueue.mQueue.removeElementAt(0);
              } catch (ArrayIndexOutOfBoundsException aiobe) {
                request = null;
              } catch (ClassCastException cce) {
                System.err.println("Unexpected data");
                request = null;
              }

              if (request == null) {
                // if request is null, the queue was empty
                // so, wait for it to become available, instead 
                    try {
                        //The wait is performed on the mParentQueue
                        mParentQueue.mConditionAvailable.conditionWait();
                    } catch (InterruptedException ie) {
                        //run() cannot throw, so an interrupt ends the thread.
                        return;
                    }
                } //end if (request == null)
            } //end while request == null
          } //end try
	  finally
	  {
            mParentQueue.mFlag.free();
          }

          // mContinue is false here only after waitForAll(true) has cleared it and woken this
          // thread.
          if (!mContinue) {
            return;
          }

          // Runs outside the flag, so other workers can dequeue and run jobs meanwhile. A
          // LoaderException is logged and the count is still updated below.
          try {
            request.target.runJob();
          } catch (LoaderException le) {
            if (mLogger.isLoggingError()) {
              mLogger.logError(this.toString() + ": caught LoaderException:", le);
            }
          } catch (RuntimeException re) {
            if (mLogger.isLoggingError()) {
              mLogger.logError(this.toString() + ": caught RuntimeException:", re);
            }
          }

          try {
            mParentQueue.mFlag.get();

            // Decremented only after the job ends, so waitForAll also covers running jobs. Waiters
            // are signalled only when the count reaches zero.
            --mParentQueue.mNumJobsInQueue;
            if (mParentQueue.mNumJobsInQueue == 0) {
              mParentQueue.mConditionEmpty.conditionSignal();
            }
          }
          finally
          {
            mParentQueue.mFlag.free();
          }



          // If caller is waiting for us, notify them.
          if (request.lock != null)
            synchronized (request.lock) { request.lock.notify(); }


              // Prepare to handle next request
	      request = null;


	} //end while mContinue

    }  // end of run()

}  // end of class JobThread
