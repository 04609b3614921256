package atg.repository;

/**
 * A repository that has a display name for users.
 */
public interface DisplayableRepository
{
  /**
   * Returns the name shown for this repository.
   */
  public String getRepositoryDisplayName();
}
