package atg.purge.throttle;

//-------------------------------------------------------------------
/**
 * Interface for throttle algorithm factory
 * 
 */
public interface ThrottleAlgorithmFactory {
    /**
     * Both implementations here return a new algorithm on every call, so each caller gets its own
     * throttle state.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/throttle/ThrottleAlgorithmFactory.java#4 $$Change: 1179550 $";

    //-------------------------------------
    // THrottle interface
    //-------------------------------------
    /**
     * Create an instance of a throttle algorithm
     */
    public ThrottleAlgorithm getThrottleAlgorithmInstance();
}
