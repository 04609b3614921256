package atg.diff;

import atg.diff.repository.ItemReplacementFinder;

/**
 * A SetChangeFinder for sets of repository items from different repositories: items match
 * when their item descriptor names and ids do.
 */
public class MultiRepositorySetChangeFinder extends SetChangeFinder
{
  protected Object keyOf(Object pElement) {
    return ItemReplacementFinder.itemKey(pElement);
  }
}
