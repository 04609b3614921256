package atg.repository.content;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * An item descriptor of content items or folders, naming the properties that hold their
 * content, name, path, folder, length and modification time.
 */
public interface ContentPropertyItemDescriptor extends RepositoryItemDescriptor
{
  public RepositoryPropertyDescriptor getContentProperty();
  public RepositoryPropertyDescriptor getContentNameProperty();
  public RepositoryPropertyDescriptor getContentPathProperty();
  public RepositoryPropertyDescriptor getFolderIdProperty();
  public RepositoryPropertyDescriptor getContentLengthProperty();
  public RepositoryPropertyDescriptor getLastModifiedProperty();

  /** Returns true if an item's id is its path. */
  public boolean isIdEqualsPath();
}
