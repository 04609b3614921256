/*
 * Represents one throttle permit that matures a given number of seconds after construction, timed
 * on System.nanoTime so wall-clock changes don't shift it; DelayQueue orders permits by trigger
 * and releases one once getDelay is zero or below.
 */
package atg.purge.throttle;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

//-------------------------------------------------------------------
/**
 * Delayed task
 * 
 */
public class TaskDelayed implements Delayed {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/throttle/TaskDelayed.java#4 $$Change: 1179550 $";

    Long mTrigger;
    
    //-------------------------------------
    /**
     * Constructor
     */
    public TaskDelayed(long pSeconds) {
        // For example, pSeconds 5 sets the trigger 5,000,000,000 ns past now.
        mTrigger = System.nanoTime() + TimeUnit.NANOSECONDS.convert(pSeconds, TimeUnit.SECONDS);
    }

    //-------------------------------------
    /**
     * return the remaining delay associated
     */
    public long getDelay(TimeUnit pUnit) {
        long n = mTrigger - System.nanoTime();
        return pUnit.convert(n,TimeUnit.NANOSECONDS);
    }

    //-------------------------------------
    /**
     * compareTo 
     */
    public int compareTo(Delayed pDelayed) {
        return mTrigger.compareTo(((TaskDelayed)pDelayed).mTrigger);
    }

}
