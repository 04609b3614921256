package atg.service.idgen;

/**
 * Helpers for id generators.
 */
public class Util {

  /**
   * Creates an IdMarker for a generator.
   * @param pIdGenerator the generator
   * @return a new marker
   */
  public static IdMarker createIdMarker(IdGenerator pIdGenerator) {
    return new IdMarker(pIdGenerator);
  }

  /**
   * Returns the value of the last run of digits in an id, or -1 if it has none.
   * @param pId an id such as "prod10042" or "10042"
   */
  static long numericPart(String pId) {
    if (pId == null)
      return -1;
    int end = pId.length();
    while (end > 0 && !Character.isDigit(pId.charAt(end - 1)))
      end--;
    int start = end;
    while (start > 0 && Character.isDigit(pId.charAt(start - 1)))
      start--;
    if (start == end || end - start > 18)
      return -1;
    return Long.parseLong(pId.substring(start, end));
  }
}
