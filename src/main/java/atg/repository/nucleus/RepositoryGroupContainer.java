package atg.repository.nucleus;

import atg.repository.groups.GroupProperties;

/**
 * Holds the group properties of the repositories of the program, by repository name.
 */
public interface RepositoryGroupContainer
{
  /** Returns the group properties of the named repository, or null. */
  public GroupProperties getGroupProperties(String pRepositoryName);
}
