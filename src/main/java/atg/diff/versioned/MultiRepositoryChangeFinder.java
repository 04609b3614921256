package atg.diff.versioned;

import atg.diff.ChangeFinder;
import atg.diff.CompositeChangeFinder;
import atg.diff.MapChangeFinder;
import atg.diff.MultiRepositorySequenceChangeFinder;
import atg.diff.MultiRepositorySetChangeFinder;
import atg.diff.repository.ItemReplacementFinder;
import atg.diff.repository.RepositoryItemChangeFinder;

/**
 * Mirrors VersionedRepositoryItemChangeFinder, but uses the multi-repository set, sequence and
 * property finders. This means last-modified properties, dates that default to now and
 * non-deployable properties are left out of the diff.
 */
public class MultiRepositoryChangeFinder extends RepositoryItemChangeFinder {
  /**
   * Revision
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/diff/versioned/" +
    "MultiRepositoryChangeFinder.java#3 $$Change: 1174377 $";
  /**
   * Default child ChangeFinders for MultiRepositoryItemUpdates
   */
  static ChangeFinder[] MULTI_REPOSITORY_DEFAULT_FINDERS =
    {new ByteArrayReplacementFinder(),
     new MapChangeFinder(),
     new MultiRepositorySetChangeFinder(),
     new MultiRepositorySequenceChangeFinder(),
     new MultiRepositoryVersionedPropertyChangeFinder()};
  
  /**
   * Used when {@link #createNonRepositoryFinder()} is called
   */
  static ChangeFinder[] VERSIONED_NON_REPOSITORY_ITEM_FINDERS =
    {new ItemReplacementFinder(),
     new ByteArrayReplacementFinder(),
     new MapChangeFinder(),
     new MultiRepositorySetChangeFinder(),
     new MultiRepositorySequenceChangeFinder(),
     new MultiRepositoryVersionedPropertyChangeFinder()};

  /**
   * Create a new MultiRepositoryChangeFinder
   */
  public MultiRepositoryChangeFinder() {
    // The child finders come from a static array, so every instance shares the same finder
    // objects.
    super(MULTI_REPOSITORY_DEFAULT_FINDERS);
  }

  /**
   * @return A CompositeChangeFinder loaded with the default
   *         non-repository ChangeFinders for 
   *         MultiRepositoryItemUpdates.Composed of {@link ItemReplacementFinder},
   *         {@link ByteArrayReplacementFinder}, {@link MapChangeFinder},
   *         {@link MultiRepositorySetChangeFinder},  
   *         {@link MultiRepositorySequenceChangeFinder},
   *         and {@link MultiRepositoryVersionedPropertyChangeFinder}
   */    
  protected CompositeChangeFinder createNonRepositoryFinder() {
    // This list differs from the default list only by the leading ItemReplacementFinder, and it is
    // also shared by all instances.
    return new CompositeChangeFinder(VERSIONED_NON_REPOSITORY_ITEM_FINDERS);
  }  
}
