package atg.repository;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An ordered list of sort directives, the first one the primary key.
 */
public class SortDirectives
{
  List<SortDirective> mDirectives = new ArrayList<SortDirective>();
  Collator mCollator;

  /** Creates an empty sort order. */
  public SortDirectives() {
  }

  /** Creates a sort order from the given directives. */
  public SortDirectives(SortDirective... pDirectives) {
    if (pDirectives != null)
      for (SortDirective d : pDirectives)
        addDirective(d);
  }

  /** Appends a directive. */
  public void addDirective(SortDirective pDirective) {
    mDirectives.add(pDirective);
  }

  /** Returns the number of directives. */
  public int getNumDirectives() {
    return mDirectives.size();
  }

  /** Returns the nth directive. */
  public SortDirective getDirective(int pIndex) {
    return mDirectives.get(pIndex);
  }

  /** Returns the directives in order. */
  public SortDirective[] getDirectives() {
    return mDirectives.toArray(new SortDirective[mDirectives.size()]);
  }

  /** Returns the collator used to compare strings, or null for their natural order. */
  public Collator getCollator() { return mCollator; }
  public void setCollator(Collator pCollator) { mCollator = pCollator; }

  /**
   * Returns a comparator of repository items by these directives: nulls first, strings by
   * the collator (or case-insensitively where asked), other values by their natural order.
   */
  public Comparator<RepositoryItem> getComparator() {
    return new Comparator<RepositoryItem>() {
      @SuppressWarnings("unchecked")
      public int compare(RepositoryItem pA, RepositoryItem pB) {
        for (SortDirective d : mDirectives) {
          Object a = pA.getPropertyValue(d.getSortProperty());
          Object b = pB.getPropertyValue(d.getSortProperty());
          int c;
          if (a == b) c = 0;
          else if (a == null) c = -1;
          else if (b == null) c = 1;
          else if (a instanceof String && b instanceof String) {
            if (mCollator != null) c = mCollator.compare(a, b);
            else if (!d.isSortCaseSensitive()) c = ((String) a).compareToIgnoreCase((String) b);
            else c = ((String) a).compareTo((String) b);
          }
          else if (a instanceof Comparable) c = ((Comparable) a).compareTo(b);
          else c = a.toString().compareTo(b.toString());
          if (d.getDirection() == SortDirective.DIR_DESCENDING) c = -c;
          if (c != 0) return c;
        }
        return 0;
      }
    };
  }

  public String toString() {
    return mDirectives.toString();
  }
}
