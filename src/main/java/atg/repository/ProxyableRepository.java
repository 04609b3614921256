package atg.repository;

/**
 * A repository that can be exposed to its clients through another repository that wraps it.
 */
public interface ProxyableRepository
{
  /**
   * Returns the repository that clients see, this repository or its proxy.
   */
  public Repository getExposedRepository();

  /**
   * Sets the repository that clients see.
   */
  public void setExposedRepository(Repository pExposedRepository);
}
