package atg.repository.groups;

import atg.repository.RepositoryItemDescriptor;

/**
 * The group properties of a repository: an item descriptor whose properties are added to the
 * repository's item descriptors as group membership properties.
 */
public class GroupProperties
{
  RepositoryItemDescriptor mItemDescriptor;

  /** Creates the group properties described by an item descriptor. */
  public GroupProperties(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns the number of group properties. */
  public int getNumGroupProperties() {
    return mItemDescriptor == null ? 0 : mItemDescriptor.getPropertyDescriptors().length;
  }

  /** Returns the item descriptor holding the group properties. */
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }
}
