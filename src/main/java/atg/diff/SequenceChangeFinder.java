package atg.diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Finds the change between two sequences (lists or arrays): the empty change when they hold
 * matching elements in the same order, else the replacement of the sequence.
 */
public class SequenceChangeFinder extends AbstractChangeFinder
{
  /** Returns the key an element is matched by (the element itself). */
  protected Object keyOf(Object pElement) {
    return pElement;
  }

  static List asList(Object pValue) {
    if (pValue instanceof List)
      return (List) pValue;
    if (pValue instanceof Object[])
      return Arrays.asList((Object[]) pValue);
    return null;
  }

  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    List s = asList(pSource);
    List t = asList(pTarget);
    if (s == null || t == null)
      return null;
    if (s.size() == t.size()) {
      boolean same = true;
      for (int i = 0; same && i < s.size(); i++) {
        Object a = keyOf(s.get(i));
        Object b = keyOf(t.get(i));
        same = a == null ? b == null : a.equals(b);
      }
      if (same)
        return Changes.EMPTY_CHANGE;
    }
    return new Replacement(pSource, pTarget instanceof List ? new ArrayList(t) : pTarget);
  }
}
