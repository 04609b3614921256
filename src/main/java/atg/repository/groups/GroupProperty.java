package atg.repository.groups;

import atg.repository.RepositoryItemGroup;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * A group membership property: true for the items that belong to its group.
 */
public class GroupProperty extends RepositoryPropertyDescriptor
{
  RepositoryItemGroup mGroup;

  /** Creates the property of the group, named after it. */
  public GroupProperty(RepositoryItemGroup pGroup) {
    super(pGroup.getGroupName(), Boolean.class, pGroup.getGroupName());
    mGroup = pGroup;
    setWritable(false);
    setQueryable(false);
  }

  /** Returns the group. */
  public RepositoryItemGroup getGroup() {
    return mGroup;
  }

  /** Returns whether the item belongs to the group. */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    return Boolean.valueOf(mGroup.isGroupMember(pItem));
  }
}
