package atg.diff;

import atg.diff.repository.ItemReplacementFinder;

/**
 * A SequenceChangeFinder for lists of repository items from different repositories: items
 * match when their item descriptor names and ids do.
 */
public class MultiRepositorySequenceChangeFinder extends SequenceChangeFinder
{
  protected Object keyOf(Object pElement) {
    return ItemReplacementFinder.itemKey(pElement);
  }
}
