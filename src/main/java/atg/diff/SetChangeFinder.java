package atg.diff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the elements added to and removed from a set (null counting as the empty set).
 */
public class SetChangeFinder extends AbstractChangeFinder
{
  /**
   * The elements added and removed; applied to a collection it removes the removed ones and
   * adds the added ones.
   */
  public static class SetChange implements Change
  {
    List mAdded;
    List mRemoved;

    public SetChange(List pAdded, List pRemoved) {
      mAdded = pAdded;
      mRemoved = pRemoved;
    }

    public List getAdded() { return mAdded; }
    public List getRemoved() { return mRemoved; }

    public boolean isEmpty() { return mAdded.isEmpty() && mRemoved.isEmpty(); }

    public Object apply(Object pTarget) {
      Collection c = pTarget == null ? new LinkedHashSet() : (Collection) pTarget;
      c.removeAll(mRemoved);
      for (Object o : mAdded)
        if (!c.contains(o))
          c.add(o);
      return c;
    }

    public String toString() {
      return "added " + mAdded + ", removed " + mRemoved;
    }
  }

  /** Returns the key an element is matched by (the element itself). */
  protected Object keyOf(Object pElement) {
    return pElement;
  }

  Map<Object, Object> keyed(Collection pSet) {
    Map<Object, Object> m = new LinkedHashMap<Object, Object>();
    for (Object o : pSet)
      m.put(keyOf(o), o);
    return m;
  }

  /** Returns the set change, or null unless the values are sets (or one is null). */
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    if (!(pSource instanceof Set || pTarget instanceof Set))
      return null;
    if ((pSource != null && !(pSource instanceof Collection)) ||
        (pTarget != null && !(pTarget instanceof Collection)))
      return null;
    Map<Object, Object> s = keyed(pSource == null ? Collections.EMPTY_SET : (Collection) pSource);
    Map<Object, Object> t = keyed(pTarget == null ? Collections.EMPTY_SET : (Collection) pTarget);
    List added = new ArrayList();
    List removed = new ArrayList();
    for (Map.Entry<Object, Object> e : t.entrySet())
      if (!s.containsKey(e.getKey()))
        added.add(e.getValue());
    for (Map.Entry<Object, Object> e : s.entrySet())
      if (!t.containsKey(e.getKey()))
        removed.add(e.getValue());
    return new SetChange(added, removed);
  }
}
