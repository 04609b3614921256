package atg.repository;

/**
 * Maps the Nucleus paths of repositories to the paths of the repositories that stand for them
 * elsewhere (for example a staging repository for a production one), and back.
 */
public interface RepositoryMapper
{
  /** Returns the path mapped to the given path, or null if none is. */
  public String getReverseMappedRepositoryPath(String pMappedRepositoryPath);
}
