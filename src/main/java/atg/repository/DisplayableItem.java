package atg.repository;

/**
 * An object that can be shown to a user under a display name.
 */
public interface DisplayableItem
{
  /**
   * Returns the name shown for this item.
   */
  public String getItemDisplayName();
}
