package atg.diff.versioned;

import atg.diff.ChangeFinder;
import atg.diff.CompositeChangeFinder;
import atg.diff.MapChangeFinder;
import atg.diff.SequenceChangeFinder;
import atg.diff.SetChangeFinder;
import atg.diff.repository.ItemReplacementFinder;
import atg.diff.repository.RepositoryItemChangeFinder;

/**
 * This is the finder Diff.getDifferences uses when none is given. It uses the plain set and
 * sequence finders together with VersionedPropertyChangeFinder.
 */
public class VersionedRepositoryItemChangeFinder 
  extends RepositoryItemChangeFinder
{
	/**
	 * Revision
	 */
	public static String CLASS_VERSION = 
	  "$Id: //product/DAS/version/11.2/Java/atg/diff/versioned/" + 
	  "VersionedRepositoryItemChangeFinder.java#3 $$Change: 1174377 $";
	/**
	 * Default child ChangeFinders for VersionedRepositoryItems
	 */
	static ChangeFinder[] VERSIONED_DEFAULT_FINDERS =
	  {new ByteArrayReplacementFinder(),
	   new MapChangeFinder(),
	   new SetChangeFinder(),
	   new SequenceChangeFinder(),
     new VersionedPropertyChangeFinder()};
  
	/**
	 * Used when createNonRepositoryFinder is called
	 */
	static ChangeFinder[] VERSIONED_NON_REPOSITORY_ITEM_FINDERS =
	        {new ItemReplacementFinder(),
		     new ByteArrayReplacementFinder(),
		     new MapChangeFinder(),
		     new SetChangeFinder(),
		     new SequenceChangeFinder(),
	         new VersionedPropertyChangeFinder()};

	/**
     * Create a new VersionedRepositoryItemChangeFinder
     */
    public VersionedRepositoryItemChangeFinder() {
      // The child finders come from a static array shared by every instance.
      super(VERSIONED_DEFAULT_FINDERS);
    }
    
    /**
     * @return A CompositeChangeFinder loaded with the default non-repository
     *  ChangeFinders for VersionedRepositoryItems. Composed of {@link ItemReplacementFinder},
     *  {@link ByteArrayReplacementFinder}, {@link MapChangeFinder},
     *  {@link SetChangeFinder}, {@link SequenceChangeFinder}, 
     *  and {@link VersionedPropertyChangeFinder}
     */    
    protected CompositeChangeFinder createNonRepositoryFinder() {
    	// The same children as the default list, with ItemReplacementFinder placed first.
    	return new CompositeChangeFinder(VERSIONED_NON_REPOSITORY_ITEM_FINDERS);
    }
    
}
