package atg.diff.repository;

import atg.diff.AbstractChangeFinder;
import atg.diff.Change;
import atg.diff.ChangeFinder;
import atg.diff.Changes;
import atg.diff.Replacement;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * Compares repository items that are values of other items' properties by identity: the same
 * item descriptor name and id give the empty change, others a replacement. Their properties
 * are not compared.
 */
public class ItemReplacementFinder extends AbstractChangeFinder
{
  /** Returns "descriptor:id" for a repository item, the value itself otherwise. */
  public static Object itemKey(Object pValue) {
    if (!(pValue instanceof RepositoryItem))
      return pValue;
    RepositoryItem item = (RepositoryItem) pValue;
    String desc;
    try {
      desc = item.getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException e) {
      desc = null;
    }
    return desc + ":" + item.getRepositoryId();
  }

  public Change difference(Object pSource, Object pTarget, ChangeFinder pChangeFinder) {
    if (!(pSource instanceof RepositoryItem) && !(pTarget instanceof RepositoryItem))
      return null;
    if (itemKey(pSource) != null && itemKey(pSource).equals(itemKey(pTarget)))
      return Changes.EMPTY_CHANGE;
    return new Replacement(pSource, pTarget);
  }
}
