package atg.core.util.concurrent;

import java.util.concurrent.TimeUnit;

/**
 * A token bucket that starts full and refills at a fixed rate, up to its maximum size, so bursts
 * of up to that size pass at once. A rate of 0 never refills: tokens come back only by
 * {@link #release}, which suits a pool of resources.
 */
public class BurstTokenBucket implements TokenBucket
{
  final int mRefillRate;
  final long mRefillPeriodNanos;
  final int mMaximumSize;
  final long mTimeoutMillis;
  int mTokens;
  long mLastRefill = System.nanoTime();

  /**
   * @param pRefillRate tokens added per time unit; 0 for none
   * @param pRefillTimeUnit the time unit of the rate
   * @param pMaximumSize the most tokens the bucket holds
   * @param pTimeout how long consume waits, in milliseconds; 0 or less not to wait
   */
  public BurstTokenBucket(int pRefillRate, TimeUnit pRefillTimeUnit, int pMaximumSize,
                          int pTimeout) {
    mRefillRate = pRefillRate;
    mRefillPeriodNanos = pRefillTimeUnit.toNanos(1);
    mMaximumSize = pMaximumSize;
    mTimeoutMillis = pTimeout;
    mTokens = pMaximumSize;
  }

  synchronized void refill() {
    if (mRefillRate <= 0) return;
    long now = System.nanoTime();
    long add = (now - mLastRefill) * mRefillRate / mRefillPeriodNanos;
    if (add > 0) {
      mTokens = (int) Math.min(mMaximumSize, mTokens + add);
      mLastRefill += add * mRefillPeriodNanos / mRefillRate;
    }
  }

  public synchronized boolean consume() throws InterruptedException {
    long deadline = System.currentTimeMillis() + Math.max(0, mTimeoutMillis);
    while (true) {
      refill();
      if (mTokens > 0) {
        mTokens--;
        return true;
      }
      long left = deadline - System.currentTimeMillis();
      if (left <= 0) return false;
      long step = mRefillRate > 0
        ? Math.max(1, TimeUnit.NANOSECONDS.toMillis(mRefillPeriodNanos / mRefillRate)) : left;
      wait(Math.min(left, step));
    }
  }

  public synchronized void release() {
    if (mTokens < mMaximumSize) mTokens++;
    notifyAll();
  }

  public synchronized int getAvailableTokens() {
    refill();
    return mTokens;
  }
}
