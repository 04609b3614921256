package atg.core.util.concurrent;

/**
 * A bucket of tokens that limits how often, or how many at once, something may be done: a
 * caller takes a token before it acts and waits (up to a timeout) while the bucket is empty.
 */
public interface TokenBucket
{
  /**
   * Takes a token, waiting up to the bucket's timeout for one.
   * @return true if a token was taken, false on timeout
   * @throws InterruptedException if interrupted while waiting
   */
  public boolean consume() throws InterruptedException;

  /** Puts a token back, for a bucket that guards a pool of resources. */
  public void release();

  /** @return the number of tokens in the bucket now */
  public int getAvailableTokens();
}
