package atg.repository.nucleus;

import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of repository item groups, such as the profile groups whose membership is
 * reported together.
 */
public class RepositoryGroupList
{
  String mId;
  RepositoryItemGroup[] mGroups = new RepositoryItemGroup[0];

  /** Sets the id of the list. */
  public void setId(String pId) { mId = pId; }
  public String getId() { return mId; }

  /** Sets the groups of the list. */
  public void setGroups(RepositoryItemGroup[] pGroups) { mGroups = pGroups; }
  public RepositoryItemGroup[] getGroups() { return mGroups; }

  /** Returns the names of the groups of the list that the item belongs to. */
  public List<String> getGroupNamesOf(RepositoryItem pItem) {
    List<String> l = new ArrayList<String>();
    if (mGroups != null)
      for (RepositoryItemGroup g : mGroups)
        if (g.isGroupMember(pItem))
          l.add(g.getGroupName());
    return l;
  }
}
