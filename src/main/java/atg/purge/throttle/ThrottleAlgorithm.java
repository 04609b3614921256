package atg.purge.throttle;

//-------------------------------------------------------------------
/**
 * Interface for throttle Algorithms
 * 
 */
public interface ThrottleAlgorithm {
    /**
     * Callers invoke waitForTask before each task, and it returns once that task may start.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/throttle/ThrottleAlgorithm.java#4 $$Change: 1179550 $";

    //-------------------------------------
    // THrottle interface
    //-------------------------------------
    /**
     * return when task can be submitted
     */
    public void waitForTask();
}
