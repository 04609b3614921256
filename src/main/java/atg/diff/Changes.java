package atg.diff;

/**
 * Shared changes.
 */
public class Changes
{
  /** The change between equal values: applying it leaves the value as it is. */
  public static final Change EMPTY_CHANGE = new Change() {
    public boolean isEmpty() { return true; }
    public Object apply(Object pTarget) { return pTarget; }
    public String toString() { return "no change"; }
  };
}
