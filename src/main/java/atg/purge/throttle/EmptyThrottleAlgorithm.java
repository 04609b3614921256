/*
 * Implements a throttle that never blocks: waitForTask returns immediately, so callers submit
 * tasks with no pacing.
 */
package atg.purge.throttle;

//-------------------------------------------------------------------
/**
 * fire and forget
 * 
 */
public class EmptyThrottleAlgorithm implements ThrottleAlgorithm {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/purge/throttle/EmptyThrottleAlgorithm.java#4 $$Change: 1179550 $";

    @Override
    public void waitForTask() {}
}
