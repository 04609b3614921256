/*
 * Supplies a throttle that never waits, creating a new EmptyThrottleAlgorithm on each call; the
 * returned object keeps no state.
 */
package atg.purge.throttle;

//-------------------------------------------------------------------
/**
 * fire and forget
 * 
 */
public class EmptyThrottleAlgorithmFactory implements ThrottleAlgorithmFactory {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/throttle/EmptyThrottleAlgorithmFactory.java#4 $$Change: 1179550 $";

    @Override
    public ThrottleAlgorithm getThrottleAlgorithmInstance() {
        return new EmptyThrottleAlgorithm();
    }
}
