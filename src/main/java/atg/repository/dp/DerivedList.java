package atg.repository.dp;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list value of a derived property, recognised as such by bean filters.
 */
public class DerivedList extends ArrayList
{
  /** Creates an empty list. */
  public DerivedList() {
  }

  /** Creates a list of the collection's values. */
  public DerivedList(Collection pValues) {
    super(pValues);
  }
}
