/*
 * Limits callers to mNumberTasks task starts per mSeconds using a DelayQueue of permits. Each
 * waitForTask takes an expired permit, blocking until one matures, then adds a permit that matures
 * mSeconds later.
 */
package atg.purge.throttle;

import java.util.concurrent.DelayQueue;

//-------------------------------------------------------------------
/**
 * Frequency Throttle algorithm
 * 
 */
public class FrequencyThrottleAlgorithm implements ThrottleAlgorithm {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/throttle/FrequencyThrottleAlgorithm.java#4 $$Change: 1179550 $";

    int mNumberTasks;
    long mSeconds;
    DelayQueue<TaskDelayed> mDelayQueue = new DelayQueue<TaskDelayed>();
    
    //-------------------------------------
    /**
     * Constructor
     */
    public FrequencyThrottleAlgorithm(int pNumberTasks, long pSeconds) {
        mNumberTasks = pNumberTasks;
        mSeconds = pSeconds;
        for(int i = 0; i < mNumberTasks; i++) {
            // Zero-delay permits let the first mNumberTasks calls pass at once; with zero tasks
            // the queue starts empty and every take waits indefinitely.
            mDelayQueue.add(new TaskDelayed(0));
        }
    }

    //-------------------------------------
    /**
     * Force accepting number of tasks per seconds
     */
    public void waitForTask() {
        try {
            mDelayQueue.take();
            mDelayQueue.add(new TaskDelayed(mSeconds));
        } catch(InterruptedException ie) {
            // Restores the interrupt flag; the call returns without a permit and no replacement
            // permit is queued.
            Thread.currentThread().interrupt();
        }
    }
}
