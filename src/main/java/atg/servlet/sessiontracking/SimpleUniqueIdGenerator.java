package atg.servlet.sessiontracking;

import atg.nucleus.GenericService;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates ids that are unique within this JVM and hard to guess: 8 random bytes followed by
 * 8 bytes of a counter seeded from the clock.
 */
public class SimpleUniqueIdGenerator extends GenericService
{
  static final SecureRandom sRandom = new SecureRandom();
  final AtomicLong mCounter = new AtomicLong(System.currentTimeMillis() << 16);

  /**
   * Returns a new id.
   * @return 16 bytes
   */
  public byte[] generateId() {
    byte[] id = new byte[16];
    byte[] random = new byte[8];
    sRandom.nextBytes(random);
    System.arraycopy(random, 0, id, 0, 8);
    long count = mCounter.incrementAndGet();
    for (int i = 15; i >= 8; i--) {
      id[i] = (byte) count;
      count >>>= 8;
    }
    return id;
  }

  /**
   * Returns a new id as a string of URL-safe characters.
   */
  public String generateString() {
    return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(generateId());
  }
}
