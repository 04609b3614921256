package atg.diff.versioned;

import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.PropertyChangeList;
import atg.repository.RepositoryItem;

/**
 * This class provides an easy interface for calling the various 
 * Dynamo difference methods. In general, use the methods provided 
 * in this class rather than directly calling difference on the 
 * supplied difference finders.
 */
public class Diff {
  /**
   * Revision
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/diff/versioned/Diff.java#3 $$Change: 1174377 $";

  /**
   * This method diffs two objects based on the ChangeFinder supplied in 
   * the first argument. 
   *
   * @param pFinder The ChangeFinder used to diff the objects
   * @param pItem1 First item to difference
   * @param pItem2 Second item to difference
   *
   * @return The list of changes between the two items
   */
  public static PropertyChangeList getDifferences(ChangeFinder pFinder,
                                                  RepositoryItem pItem1,
                                                  RepositoryItem pItem2) 
  {
    PropertyChangeList differences = null;
    Change changes = pFinder.difference(pItem1,pItem2);
    // Any other result, including null, leaves the return value null, so callers must handle null
    // as well as an empty list.
    if (changes instanceof PropertyChangeList) {
      differences = (PropertyChangeList) changes;
    }
    return differences;
  }

  /**
   * This method diffs two RepositoryItems using a 
   * VersionedRepositoryItemChangeFinder.
   * @param pItem1 First item to difference
   * @param pItem2 Second item to difference
   *
   * @return The list of differences between the two items
   */  
  public static PropertyChangeList getDifferences(RepositoryItem pItem1,
                                                  RepositoryItem pItem2) 
  {
    // A new finder is built on every call; pass one to the other overload to reuse it across many
    // comparisons.
    ChangeFinder finder = new VersionedRepositoryItemChangeFinder();
    return getDifferences(finder,pItem1,pItem2);
  }

}
