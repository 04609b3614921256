package atg.service.idgen;

import java.util.HashMap;
import java.util.Map;

/**
 * Records ids that were assigned from outside an IdGenerator (for example by an import), so that
 * the generator later moves past them: markId remembers the highest numeric id per id space and
 * commitChanges reserves all ids up to it.
 */
public class IdMarker {

  IdGenerator mIdGenerator;
  Map<String, Long> mHighestIds = new HashMap<>();

  /**
   * Creates a marker for a generator.
   * @param pIdGenerator the generator whose id spaces are marked
   */
  public IdMarker(IdGenerator pIdGenerator) {
    mIdGenerator = pIdGenerator;
  }

  /**
   * Marks an id as used in an id space. The digits of a string id (after the id space's prefix
   * and before its suffix) count; ids without digits are not tracked.
   * @param pIdSpace the id space name
   * @param pId the id in use
   */
  public synchronized void markId(String pIdSpace, String pId) {
    long value = Util.numericPart(pId);
    if (value < 0)
      return;
    Long old = mHighestIds.get(pIdSpace);
    if (old == null || old.longValue() < value)
      mHighestIds.put(pIdSpace, Long.valueOf(value));
  }

  /**
   * Reserves in the generator every id up to the highest marked id of each id space.
   * @exception IdGeneratorException if the generator fails
   */
  public synchronized void commitChanges() throws IdGeneratorException {
    for (Map.Entry<String, Long> entry : mHighestIds.entrySet())
      mIdGenerator.reserveIdsUpTo(entry.getKey(), entry.getValue().longValue());
    mHighestIds.clear();
  }
}
