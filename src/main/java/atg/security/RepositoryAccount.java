package atg.security;

import atg.repository.RepositoryItem;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An account kept as a repository item by a {@link RepositoryAccountManager}. It reads its
 * attributes and groups from the item each time, so it always shows the stored state.
 */
public class RepositoryAccount implements I18nAccount {

  /** The manager of the account. */
  protected RepositoryAccountManager mManager;
  /** The repository id of the account's item. */
  protected String mItemId;
  /** The account name. */
  protected String mAccountName;
  /** The account type. */
  protected int mType;

  /** Creates an account whose fields the subclass sets. */
  protected RepositoryAccount() {
  }

  /** Creates the account of an item. */
  public RepositoryAccount(RepositoryAccountManager pManager, RepositoryItem pItem, int pType) {
    mManager = pManager;
    mItemId = pItem.getRepositoryId();
    mAccountName = (String) pItem.getPropertyValue(pManager.getAccountNameProperty());
    mType = pType;
  }

  @Override
  public AccountManager getAccountManager() { return mManager; }

  @Override
  public String getAccountName() { return mAccountName; }

  @Override
  public int getAccountType() { return mType; }

  private RepositoryItem item() {
    return mManager.getAccountItem(mAccountName);
  }

  @Override
  public String getAttribute(String pAttribute) {
    return getAttributes().get(pAttribute);
  }

  @Override
  public Map<String, String> getAttributes() {
    RepositoryItem item = item();
    return item == null ? Collections.<String, String>emptyMap() : mManager.attributesOf(item);
  }

  @Override
  public void setAttribute(String pAttribute, String pValue) throws InvalidAttributeException {
    mManager.setAttributeFor(mAccountName, pAttribute, pValue);
  }

  @Override
  public void setAttributes(Map pAttributes) throws InvalidAttributeException {
    if (pAttributes == null) return;
    for (Object o : pAttributes.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      setAttribute((String) e.getKey(), e.getValue() == null ? null : e.getValue().toString());
    }
  }

  /** Returns the display name of an attribute: its property name in words. */
  @Override
  public String getDisplayNameForAttribute(String pAttribute) {
    if (pAttribute == null || !mManager.isAttribute(pAttribute)) return null;
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < pAttribute.length(); i++) {
      char c = pAttribute.charAt(i);
      if (i == 0) sb.append(Character.toUpperCase(c));
      else if (Character.isUpperCase(c)) sb.append(' ').append(Character.toLowerCase(c));
      else sb.append(c);
    }
    return sb.toString();
  }

  @Override
  public Iterator listGroups() {
    return mManager.listGroupsFor(mAccountName);
  }

  private List<String> groupNames() {
    List<String> names = new ArrayList<>();
    for (Iterator i = listGroups(); i.hasNext();) names.add((String) i.next());
    return names;
  }

  @Override
  public void addGroup(String pGroup) throws NoSuchAccountException, PermissionDeniedException {
    List<String> names = groupNames();
    if (!names.contains(pGroup)) names.add(pGroup);
    mManager.setGroupsFor(mAccountName, names);
  }

  @Override
  public void setGroups(String[] pGroups) throws NoSuchAccountException, PermissionDeniedException {
    mManager.setGroupsFor(mAccountName, pGroups == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(pGroups)));
  }

  @Override
  public void removeGroup(String pGroup) throws NoSuchAccountException, PermissionDeniedException {
    List<String> names = groupNames();
    if (!names.remove(pGroup)) throw new NoSuchAccountException(pGroup);
    mManager.setGroupsFor(mAccountName, names);
  }

  @Override
  public Iterator listMembers() {
    return mManager.listMembersOf(mAccountName);
  }

  /** Returns the persona of the account; it holds the personae of the account's groups. */
  public Persona getPersona() {
    return new AccountPersona(mAccountName, mManager);
  }

  @Override
  public String toString() {
    return mAccountName;
  }

  /**
   * The persona of an account, holding the personae of the groups the account is in (read
   * from the repository when asked).
   */
  static class AccountPersona extends GenericPersona {

    AccountPersona(String pName, RepositoryAccountManager pManager) {
      super(pName, pManager);
    }

    @Override
    public Persona[] getSubPersonae() {
      RepositoryAccountManager manager = (RepositoryAccountManager) getUserAuthority();
      List<Persona> result = new ArrayList<>();
      if (manager != null) {
        for (Iterator i = manager.listGroupsFor(getName()); i.hasNext();)
          result.add(new AccountPersona((String) i.next(), manager));
      }
      Collections.addAll(result, super.getSubPersonae());
      return result.toArray(new Persona[result.size()]);
    }

    @Override
    public boolean hasPersona(Persona pPersona) {
      return hasPersona(pPersona, new ArrayList<String>());
    }

    private boolean hasPersona(Persona pPersona, List<String> pVisited) {
      if (super.hasPersona(pPersona)) return true;
      pVisited.add(getName());
      for (Persona sub : getSubPersonae()) {
        if (sub instanceof AccountPersona) {
          if (pVisited.contains(sub.getName())) continue;
          if (((AccountPersona) sub).hasPersona(pPersona, pVisited)) return true;
        }
      }
      return false;
    }

    /** The rights of an account are the privilege accounts it is in, directly or not. */
    @Override
    public java.util.Collection getAccessRights() {
      java.util.Set<Object> rights = new java.util.LinkedHashSet<>(super.getAccessRights());
      collectPrivileges(rights, new ArrayList<String>());
      return rights;
    }

    private void collectPrivileges(java.util.Set<Object> pRights, List<String> pVisited) {
      pVisited.add(getName());
      RepositoryAccountManager manager = (RepositoryAccountManager) getUserAuthority();
      for (Persona sub : getSubPersonae()) {
        if (!(sub instanceof AccountPersona) || pVisited.contains(sub.getName())) continue;
        Account account = manager.getAccount(sub.getName());
        if (account != null && account.getAccountType() == AccountTypes.PRIVILEGE_ACCOUNT)
          pRights.add(new GenericAccessRight(sub.getName()));
        ((AccountPersona) sub).collectPrivileges(pRights, pVisited);
      }
    }
  }
}
