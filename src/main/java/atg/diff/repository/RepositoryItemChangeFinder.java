package atg.diff.repository;

import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.CompositeChangeFinder;
import atg.diff.MapChangeFinder;
import atg.diff.PropertyChangeFinder;
import atg.diff.SequenceChangeFinder;
import atg.diff.SetChangeFinder;

/**
 * Finds the property changes between two repository items. The values of their properties are
 * compared with the finder createNonRepositoryFinder gives, in which items referred to are
 * compared by identity, not property by property.
 */
public class RepositoryItemChangeFinder extends CompositeChangeFinder
{
  static ChangeFinder[] DEFAULT_FINDERS = {
    new MapChangeFinder(), new SetChangeFinder(), new SequenceChangeFinder(),
    new PropertyChangeFinder() };

  static ChangeFinder[] NON_REPOSITORY_ITEM_FINDERS = {
    new ItemReplacementFinder(), new MapChangeFinder(), new SetChangeFinder(),
    new SequenceChangeFinder(), new PropertyChangeFinder() };

  CompositeChangeFinder mNonRepositoryFinder;

  /** Creates the finder with the default finders. */
  public RepositoryItemChangeFinder() {
    this(DEFAULT_FINDERS);
  }

  /** Creates the finder with the given finders for the items themselves. */
  public RepositoryItemChangeFinder(ChangeFinder[] pFinders) {
    super(pFinders);
  }

  /** Returns the finder of the changes of the items' property values. */
  protected CompositeChangeFinder createNonRepositoryFinder() {
    return new CompositeChangeFinder(NON_REPOSITORY_ITEM_FINDERS);
  }

  synchronized CompositeChangeFinder getNonRepositoryFinder() {
    if (mNonRepositoryFinder == null)
      mNonRepositoryFinder = createNonRepositoryFinder();
    return mNonRepositoryFinder;
  }

  /** Returns the changes from the source item to the target item. */
  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    return super.difference(pSource, pTarget, getNonRepositoryFinder());
  }
}
