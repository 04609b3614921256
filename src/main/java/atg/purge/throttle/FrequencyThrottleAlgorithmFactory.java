package atg.purge.throttle;

//-------------------------------------------------------------------------
/**
 * Factory to create Frequency THrottle Algorithm
 */
public class FrequencyThrottleAlgorithmFactory implements ThrottleAlgorithmFactory {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/throttle/FrequencyThrottleAlgorithmFactory.java#4 $$Change: 1179550 $";

    //-------------------------------------
    int mNumberTasks;
    long mSeconds;

    //-------------------------------------
    // Properties
    //-------------------------------------
    /**
     * Gets the numberTasks property (int) value. 
     */
    public int getNumberTasks() { return mNumberTasks; }

    /**
     * Sets the numberTasks property (int) value. 
     * @param pNumberTasks The numberTasks to set.
     * @beaninfo description: number of tasks to be processed within pSeconds
     */
    public void setNumberTasks (int pNumberTasks) { mNumberTasks = pNumberTasks;}

    //-------------------------------------
    /**
     * Gets the seconds property (long) value. 
     */
    public long getSeconds() { return mSeconds; }

    /**
     * Sets the seconds property (long) value. 
     * @param pSeconds The seconds to set.
     * @beaninfo description: jobs executed every pSeconds
     */
    public void setSeconds (long pSeconds) { mSeconds = pSeconds;}

    //-------------------------------------
    /**
     * Factory for the job 
     */
    public ThrottleAlgorithm getThrottleAlgorithmInstance() {
        // Each call builds a new algorithm with its own queue, so separate instances throttle
        // independently of one another. Property changes affect only instances created afterwards.
        // numberTasks must be positive, or waitForTask never returns.
        return new FrequencyThrottleAlgorithm(mNumberTasks, mSeconds);
    }

}
