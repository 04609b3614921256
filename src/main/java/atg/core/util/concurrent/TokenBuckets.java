package atg.core.util.concurrent;

import java.util.concurrent.TimeUnit;

/**
 * Convenience methods for creating TokenBucket instances.
 */
public class TokenBuckets {
	
	/**
	 * Creates a TokenBucket with a fixed nominal refill rate, maximum capacity, and timeout.
	 */
	public static TokenBucket fixedRefillRateBucket(int pMaximumSize, int pRefillRate, TimeUnit pRefillTimeUnit, int pTimeout) {
		// Constructor order is rate, unit, size, timeout, unlike this method's parameter order.
		TokenBucket bucket = new BurstTokenBucket(pRefillRate, pRefillTimeUnit, pMaximumSize, pTimeout);
		return bucket;
	}
	
	/**
	 * Creates a TokenBucket for fixed size resource pools.
	 */
	public static TokenBucket resourcePoolBucket(int pMaximumSize, int pTimeout) {
		// Refill rate is fixed at zero here; only size and timeout come from the caller.
		TokenBucket bucket = new BurstTokenBucket(0, TimeUnit.SECONDS, pMaximumSize, pTimeout);
		return bucket;
	}
}
