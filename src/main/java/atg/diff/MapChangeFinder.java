package atg.diff;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds the entries of a map that were added, removed or changed.
 */
public class MapChangeFinder extends AbstractChangeFinder
{
  /**
   * The changed entries of a map, by key: an entry's change is a Replacement (old value null
   * for an added entry, new value null for a removed one) or the change of its value.
   */
  public static class MapChange implements Change
  {
    Map<Object, Change> mEntryChanges;
    Map<Object, Boolean> mRemoved;

    public MapChange(Map<Object, Change> pEntryChanges, Map<Object, Boolean> pRemoved) {
      mEntryChanges = pEntryChanges;
      mRemoved = pRemoved;
    }

    public Map<Object, Change> getEntryChanges() { return mEntryChanges; }

    public boolean isEmpty() { return mEntryChanges.isEmpty(); }

    public Object apply(Object pTarget) {
      Map m = (Map) pTarget;
      for (Map.Entry<Object, Change> e : mEntryChanges.entrySet()) {
        if (mRemoved.containsKey(e.getKey()))
          m.remove(e.getKey());
        else
          m.put(e.getKey(), e.getValue().apply(m.get(e.getKey())));
      }
      return m;
    }

    public String toString() {
      return mEntryChanges.toString();
    }
  }

  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    if (!(pSource instanceof Map) || !(pTarget instanceof Map))
      return null;
    Map s = (Map) pSource;
    Map t = (Map) pTarget;
    Map<Object, Change> changes = new LinkedHashMap<Object, Change>();
    Map<Object, Boolean> removed = new LinkedHashMap<Object, Boolean>();
    for (Object k : s.keySet()) {
      if (!t.containsKey(k)) {
        changes.put(k, new Replacement(s.get(k), null));
        removed.put(k, Boolean.TRUE);
      }
      else {
        Change c = pChangeFinder.difference(s.get(k), t.get(k), pChangeFinder);
        if (c != null && !c.isEmpty())
          changes.put(k, c);
      }
    }
    for (Object k : t.keySet())
      if (!s.containsKey(k))
        changes.put(k, new Replacement(null, t.get(k)));
    return new MapChange(changes, removed);
  }
}
