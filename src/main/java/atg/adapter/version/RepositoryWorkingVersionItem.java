package atg.adapter.version;

import atg.repository.MutableRepositoryItem;

/**
 * A version of a repository asset that is checked out into a workspace and may be changed.
 */
public interface RepositoryWorkingVersionItem extends RepositoryVersionItem, MutableRepositoryItem {
}
