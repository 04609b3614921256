package atg.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Which items are visible in a set of membership contexts: an item is visible when it belongs
 * to one of the contexts, or belongs to no context at all (it is shared).
 */
public class ContextFilteringRules
{
  Set<String> mContextIds = new LinkedHashSet<String>();

  /** Creates the rules of the contexts. */
  public ContextFilteringRules(Collection<MembershipContext> pContexts) {
    for (MembershipContext c : pContexts)
      mContextIds.add(c.getContextId());
  }

  /** Returns the ids of the contexts whose items are visible. */
  public Set<String> getContextIds() {
    return mContextIds;
  }

  /** Returns true if the item is visible in the contexts. */
  public boolean isVisible(RepositoryItem pItem) throws RepositoryException {
    Collection<String> m = pItem.getContextMemberships();
    if (m == null || m.isEmpty())
      return true;
    for (String id : m)
      if (mContextIds.contains(id))
        return true;
    return false;
  }

  /** Returns the visible items, in order. */
  public RepositoryItem[] filter(RepositoryItem[] pItems) throws RepositoryException {
    List<RepositoryItem> l = new ArrayList<RepositoryItem>(pItems.length);
    for (RepositoryItem i : pItems)
      if (isVisible(i))
        l.add(i);
    return l.toArray(new RepositoryItem[l.size()]);
  }
}
