package atg.repository.nucleus;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A registry of the repositories of the program, by repository name. The repositories named by
 * initialRepositories are registered when the service starts; others register themselves or
 * are registered by registerRepository.
 */
public class RepositoryRegistryService extends GenericService
{
  Repository[] mInitialRepositories;
  Map<String, Repository> mRepositories = new LinkedHashMap<String, Repository>();

  /** Sets the repositories registered at start. */
  public void setInitialRepositories(Repository[] pInitialRepositories) {
    mInitialRepositories = pInitialRepositories;
  }

  public Repository[] getInitialRepositories() {
    return mInitialRepositories;
  }

  /** Registers the initial repositories. */
  public void doStartService() throws ServiceException {
    if (mInitialRepositories != null)
      for (Repository r : mInitialRepositories)
        registerRepository(r);
  }

  /**
   * Registers a repository under its name; a repository registered under that name before is
   * replaced.
   */
  public synchronized void registerRepository(Repository pRepository) {
    if (pRepository == null)
      return;
    Repository old = mRepositories.put(pRepository.getRepositoryName(), pRepository);
    if (isLoggingDebug())
      logDebug("registered repository " + pRepository.getRepositoryName() +
               (old != null && old != pRepository ? " (replacing another)" : ""));
  }

  /** Removes a repository from the registry. */
  public synchronized void unregisterRepository(Repository pRepository) {
    if (pRepository != null && mRepositories.get(pRepository.getRepositoryName()) == pRepository)
      mRepositories.remove(pRepository.getRepositoryName());
  }

  /** Returns the repository registered under the name, or null. */
  public synchronized Repository getRepository(String pRepositoryName) {
    return mRepositories.get(pRepositoryName);
  }

  /** Returns the registered repositories, in the order registered. */
  public synchronized Repository[] getRepositories() {
    return mRepositories.values().toArray(new Repository[mRepositories.size()]);
  }

  /** Returns the names of the registered repositories. */
  public synchronized String[] getRepositoryNames() {
    List<String> l = new ArrayList<String>(mRepositories.keySet());
    return l.toArray(new String[l.size()]);
  }
}
