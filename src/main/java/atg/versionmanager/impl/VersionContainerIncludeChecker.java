package atg.versionmanager.impl;

import atg.adapter.version.RepositoryVersionContainer;

/**
 * Decides which version containers take part in an operation over all assets of a development
 * line, such as a replication.
 */
public interface VersionContainerIncludeChecker {

  /**
   * Return true when the given container is included.
   */
  public boolean shouldInclude(RepositoryVersionContainer pContainer);
}
