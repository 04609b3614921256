package atg.userdirectory;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.rql.RqlStatement;
import atg.security.GenericAccessRight;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A searchable user directory whose principals are the items of a repository (see
 * userDirectory.xml): users, found by primary key, by login or by any of their properties;
 * roles with their access rights, kept in role folders; organizations, each under its parent
 * organization. Users and organizations are assigned roles, and the effective principals of
 * either are itself, its ancestor organizations and the roles assigned to each of them. The
 * root organization and the root role folder are the ones without a parent, and a path names
 * the organizations or role folders below the root, e.g. "/sales/east". The directory only
 * reads the repository: each method that would change it throws a
 * DirectoryModificationException.
 */
public class RepositoryUserDirectory extends GenericService implements UserDirectory, SearchableUserDirectory {

  /** The item descriptor of users. */
  public static final String USER = "user";
  /** The item descriptor of organizations. */
  public static final String ORGANIZATION = "organization";
  /** The item descriptor of roles. */
  public static final String ROLE = "role";
  /** The item descriptor of role folders. */
  public static final String ROLE_FOLDER = "roleFolder";

  private String mUserDirectoryName;
  private Repository mRepository;

  /** Returns the name of the directory. */
  @Override
  public String getUserDirectoryName() { return mUserDirectoryName; }

  /** Sets the name of the directory. */
  public void setUserDirectoryName(String pName) { mUserDirectoryName = pName; }

  /** Returns the repository of the directory's items. */
  public Repository getRepository() { return mRepository; }

  /** Sets the repository of the directory's items. */
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  //-------------------------------------
  // Items

  /** Returns the item of an id in an item descriptor as a directory object, or null. */
  Object find(Object pId, String pDescriptorName) {
    if (pId == null || mRepository == null) return null;
    try {
      return wrap(mRepository.getItem(pId.toString(), pDescriptorName));
    }
    catch (RepositoryException e) {
      if (isLoggingDebug()) logDebug("no " + pDescriptorName + " " + pId + ": " + e);
      return null;
    }
  }

  /** Returns an item as the directory object of its item descriptor, or null for null. */
  Object wrap(Object pItem) {
    if (!(pItem instanceof RepositoryItem)) return null;
    RepositoryItem item = (RepositoryItem) pItem;
    String type;
    try {
      type = item.getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException e) {
      return null;
    }
    if (USER.equals(type)) return new DirectoryUser(this, item);
    if (ORGANIZATION.equals(type)) return new DirectoryOrganization(this, item);
    if (ROLE.equals(type)) return new DirectoryRole(this, item);
    return ROLE_FOLDER.equals(type) ? new DirectoryRoleFolder(this, item) : null;
  }

  /**
   * Returns the directory objects of the items of an item descriptor that an RQL statement
   * selects with the given parameters; none if the query fails.
   */
  List<Object> query(String pDescriptorName, String pRql, Object... pParams) {
    List<Object> result = new ArrayList<>();
    try {
      RepositoryItem[] items = RqlStatement.parseRqlStatement(pRql).executeQuery(mRepository.getView(pDescriptorName), pParams);
      if (items != null) for (RepositoryItem item : items) result.add(wrap(item));
    }
    catch (RepositoryException e) {
      if (isLoggingError()) logError("Could not query the " + pDescriptorName + " items with " + pRql, e);
    }
    return result;
  }

  /**
   * Returns the directory objects that an RQL condition selects, sorted on a property
   * (descending for SORT_DESCENDING, else ascending) and cut to the positions from pBegin up
   * to pEnd.
   */
  List<Object> sorted(String pDescriptorName, String pCondition, String pProperty,
                      int pBegin, int pEnd, int pSortOrder, Object... pParams) {
    return query(pDescriptorName, pCondition + " ORDER BY " + pProperty + (pSortOrder == SORT_DESCENDING ? " SORT DESC" : "")
                 + " RANGE " + pBegin + "+" + Math.max(0, pEnd - pBegin), pParams);
  }

  static Object first(List<Object> pList) {
    return pList.isEmpty() ? null : pList.get(0);
  }

  /**
   * Returns the organization or role folder of a path of names, walking down from the root
   * (the item without a parent) through the children of each name.
   */
  Object findByPath(String pDescriptorName, String pParentProperty, String pPath) {
    Object found = first(query(pDescriptorName, pParentProperty + " IS NULL"));
    for (String name : pPath.split("/")) {
      if (found != null && !name.isEmpty())
        found = first(query(pDescriptorName, pParentProperty + " = ?0 AND name = ?1", ((DirectoryItem) found).mItem, name));
    }
    return found;
  }

  static DirectoryModificationException readOnly() {
    return new DirectoryModificationException("The repository user directory does not change its repository");
  }

  //-------------------------------------
  // UserDirectory

  @Override
  public User findUserByPrimaryKey(Object pPrimaryKey) { return (User) find(pPrimaryKey, USER); }

  @Override
  public User findUserByLogin(String pLogin) { return (User) first(query(USER, "login = ?0", pLogin)); }

  @Override
  public Organization findOrganizationByPrimaryKey(Object pPrimaryKey) { return (Organization) find(pPrimaryKey, ORGANIZATION); }

  @Override
  public Role findRoleByPrimaryKey(Object pPrimaryKey) { return (Role) find(pPrimaryKey, ROLE); }

  @Override
  public Organization getRootOrganization() { return getOrganizationByPath("/"); }

  @Override
  public Organization getOrganizationByPath(String pPath) {
    return (Organization) findByPath(ORGANIZATION, "parentOrganization", pPath);
  }

  @Override
  public Collection getRoles() { return query(ROLE, "ALL"); }

  @Override
  public Collection getRolesSortByName(int pBegin, int pEnd, int pSortOrder) {
    return sorted(ROLE, "ALL", "name", pBegin, pEnd, pSortOrder);
  }

  @Override
  public RoleFolder getRootRoleFolder() { return getRoleFolderByPath("/"); }

  @Override
  public Role getRoleByPath(String pPath) {
    int slash = pPath.lastIndexOf('/');
    RoleFolder folder = getRoleFolderByPath(pPath.substring(0, slash + 1));
    return folder == null ? null : folder.getRole(pPath.substring(slash + 1));
  }

  @Override
  public RoleFolder getRoleFolderByPath(String pPath) {
    return (RoleFolder) findByPath(ROLE_FOLDER, "parentFolder", pPath);
  }

  //-------------------------------------
  // SearchableUserDirectory

  /** Returns the users whose property (e.g. login, email, lastName) matches the value. */
  @Override
  public Set findUsersByAttribute(String pAttributeName, String pName, int pMatchType) {
    return findByAttribute(USER, pAttributeName, pName, pMatchType);
  }

  @Override
  public Set findOrganizationsByAttribute(String pAttributeName, String pName, int pMatchType) {
    return findByAttribute(ORGANIZATION, pAttributeName, pName, pMatchType);
  }

  @Override
  public Set findRolesByAttribute(String pAttributeName, String pName, int pMatchType) {
    return findByAttribute(ROLE, pAttributeName, pName, pMatchType);
  }

  Set findByAttribute(String pDescriptorName, String pAttributeName, String pName, int pMatchType) {
    String operator = pMatchType == STARTS_WITH ? " STARTS WITH " : pMatchType == CONTAINS ? " CONTAINS " : " = ";
    return new LinkedHashSet<>(query(pDescriptorName, pAttributeName + operator + "?0", pName));
  }

  //-------------------------------------
  // The directory's objects

  /** An object of the directory over its item; equal to the object of the same item. */
  abstract static class DirectoryItem {
    final RepositoryUserDirectory mDirectory;
    final RepositoryItem mItem;

    DirectoryItem(RepositoryUserDirectory pDirectory, RepositoryItem pItem) {
      mDirectory = pDirectory;
      mItem = pItem;
    }

    String string(String pProperty) {
      Object value = mItem.getPropertyValue(pProperty);
      return value == null ? null : value.toString();
    }

    /** Returns the items of a collection property as directory objects. */
    List<Object> objects(String pProperty) {
      List<Object> result = new ArrayList<>();
      Object value = mItem.getPropertyValue(pProperty);
      if (value instanceof Collection) for (Object o : (Collection) value) result.add(mDirectory.wrap(o));
      return result;
    }

    public String getName() { return string("name"); }

    @Override
    public boolean equals(Object pOther) {
      return pOther != null && pOther.getClass() == getClass() && mDirectory == ((DirectoryItem) pOther).mDirectory
        && mItem.getRepositoryId().equals(((DirectoryItem) pOther).mItem.getRepositoryId());
    }

    @Override
    public int hashCode() { return mItem.getRepositoryId().hashCode(); }

    @Override
    public String toString() { return getName(); }
  }

  /**
   * A principal of the directory. Its members are the users and organizations that the RQL
   * condition of {@link #memberCondition} selects with its item: the children of an
   * organization, the assignees of a role.
   */
  abstract static class ItemPrincipal extends DirectoryItem implements DirectoryPrincipal {

    ItemPrincipal(RepositoryUserDirectory pDirectory, RepositoryItem pItem) { super(pDirectory, pItem); }

    /** Returns the condition that selects the direct members, or null for none. */
    String memberCondition() { return null; }

    /** Returns the direct members of an item descriptor. */
    List<Object> direct(String pDescriptorName) {
      return memberCondition() == null ? new ArrayList<>() : mDirectory.query(pDescriptorName, memberCondition(), mItem);
    }

    Collection sortedMembers(String pDescriptorName, String pProperty, int pBegin, int pEnd, int pSortOrder) {
      if (memberCondition() == null) return Collections.emptyList();
      return mDirectory.sorted(pDescriptorName, memberCondition(), pProperty, pBegin, pEnd, pSortOrder, mItem);
    }

    @Override
    public String getDescription() { return string("description"); }

    @Override
    public Object getPrimaryKey() { return mItem.getRepositoryId(); }

    @Override
    public UserDirectory getUserDirectory() { return mDirectory; }

    @Override
    public Collection getEffectivePrincipals() { return Collections.singletonList(this); }

    @Override
    public Collection getMembers() { return Collections.emptyList(); }

    @Override
    public Collection getOrganizationMembersSortOnName(int pBegin, int pEnd, int pSortOrder) {
      return sortedMembers(ORGANIZATION, "name", pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getUserMembersSortOnLogin(int pBegin, int pEnd, int pSortOrder) {
      return sortedMembers(USER, "login", pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getUserMembersSortOnFirstName(int pBegin, int pEnd, int pSortOrder) {
      return sortedMembers(USER, "firstName", pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getUserMembersSortOnLastName(int pBegin, int pEnd, int pSortOrder) {
      return sortedMembers(USER, "lastName", pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getUserMembersSortOnEmailAddress(int pBegin, int pEnd, int pSortOrder) {
      return sortedMembers(USER, "email", pBegin, pEnd, pSortOrder);
    }

    /** Returns true if the principal is a member, or a member of an organization that is one. */
    @Override
    public boolean hasMember(Principal pPrincipal) {
      for (Object member : getMembers()) {
        if (member.equals(pPrincipal) || (member instanceof Organization && ((Organization) member).hasMember(pPrincipal)))
          return true;
      }
      return false;
    }

    /** The directory keeps no relative roles. */
    @Override
    public List getRelativeRoles() { return Collections.emptyList(); }

    @Override
    public RelativeRole getRelativeRole(String pFunctionName) { return null; }

    @Override
    public RelativeRole createRelativeRole(String pFunctionName) throws DirectoryModificationException {
      throw readOnly();
    }

    @Override
    public Collection getAccessRights() { return Collections.emptyList(); }
  }

  /** A user or an organization: it has a parent organization and assigned roles. */
  abstract static class DirectoryEntity extends ItemPrincipal implements OrganizationalEntity {

    DirectoryEntity(RepositoryUserDirectory pDirectory, RepositoryItem pItem) { super(pDirectory, pItem); }

    @Override
    public Organization getParentOrganization() {
      return (Organization) mDirectory.wrap(mItem.getPropertyValue("parentOrganization"));
    }

    /** Returns the parent organization, its parent and so on up to the root organization. */
    @Override
    public List getAncestorOrganizations() {
      List<Object> ancestors = new ArrayList<>();
      for (Organization o = getParentOrganization(); o != null && !ancestors.contains(o); o = o.getParentOrganization())
        ancestors.add(o);
      return ancestors;
    }

    /** Returns the entity, its ancestor organizations and the roles assigned to each. */
    @Override
    public Collection getEffectivePrincipals() {
      Set<Object> principals = new LinkedHashSet<>();
      principals.add(this);
      principals.addAll(getAssignedRoles());
      for (Object o : getAncestorOrganizations()) {
        principals.add(o);
        principals.addAll(((Organization) o).getAssignedRoles());
      }
      return principals;
    }

    @Override
    public Collection getAssignedRoles() { return objects("roles"); }

    @Override
    public boolean hasAssignedRole(Role pRole) { return getAssignedRoles().contains(pRole); }

    @Override
    public boolean assignRole(Role pRole) throws DirectoryModificationException { throw readOnly(); }

    @Override
    public boolean removeRole(Role pRole) throws DirectoryModificationException { throw readOnly(); }
  }

  /** A user: its name is its login. */
  static class DirectoryUser extends DirectoryEntity implements User {

    DirectoryUser(RepositoryUserDirectory pDirectory, RepositoryItem pItem) { super(pDirectory, pItem); }

    @Override
    public String getName() { return getLogin(); }

    /** Returns the first and last name. */
    @Override
    public String getDescription() {
      return getFirstName() == null ? getLastName() : getLastName() == null ? getFirstName() : getFirstName() + " " + getLastName();
    }

    @Override
    public String getLogin() { return string("login"); }

    @Override
    public String getPassword() { return string("password"); }

    @Override
    public String getFirstName() { return string("firstName"); }

    @Override
    public String getLastName() { return string("lastName"); }

    @Override
    public String getEmailAddress() { return string("email"); }

    /** A user of this directory is in its parent organization only. */
    @Override
    public Collection getSecondaryOrganizations() { return Collections.emptyList(); }
  }

  /** An organization: its children are the users and organizations whose parent it is. */
  static class DirectoryOrganization extends DirectoryEntity implements Organization {

    DirectoryOrganization(RepositoryUserDirectory pDirectory, RepositoryItem pItem) { super(pDirectory, pItem); }

    @Override
    String memberCondition() { return "parentOrganization = ?0"; }

    /** Returns the child users and the members of the child organizations. */
    @Override
    public Collection getMembers() {
      List<Object> members = direct(USER);
      for (Object o : direct(ORGANIZATION)) members.addAll(((Organization) o).getMembers());
      return members;
    }

    @Override
    public Collection getChildren() {
      List<Object> children = direct(ORGANIZATION);
      children.addAll(direct(USER));
      return children;
    }

    @Override
    public Collection getChildOrganizations() { return direct(ORGANIZATION); }

    @Override
    public Collection getChildOrganizationsSortOnName(int pBegin, int pEnd, int pSortOrder) {
      return getOrganizationMembersSortOnName(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getChildUsers() { return direct(USER); }

    @Override
    public Collection getChildUsersSortOnLogin(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnLogin(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getChildUsersSortOnFirstName(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnFirstName(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getChildUsersSortOnLastName(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnLastName(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getChildUsersSortOnEmailAddress(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnEmailAddress(pBegin, pEnd, pSortOrder);
    }

    @Override
    public boolean hasChild(OrganizationalEntity pChild) { return equals(pChild.getParentOrganization()); }

    @Override
    public boolean addChild(OrganizationalEntity pChild) throws DirectoryModificationException { throw readOnly(); }

    @Override
    public boolean removeChild(OrganizationalEntity pChild) throws DirectoryModificationException { throw readOnly(); }
  }

  /** A role: its assignees are the users and organizations that it is assigned to. */
  static class DirectoryRole extends ItemPrincipal implements Role {

    DirectoryRole(RepositoryUserDirectory pDirectory, RepositoryItem pItem) { super(pDirectory, pItem); }

    @Override
    String memberCondition() { return "roles INCLUDES ?0"; }

    /** Returns the access rights named by the role's accessRights. */
    @Override
    public Collection getAccessRights() {
      List<Object> rights = new ArrayList<>();
      Object names = mItem.getPropertyValue("accessRights");
      if (names instanceof Collection) for (Object name : (Collection) names) rights.add(new GenericAccessRight(name.toString()));
      return rights;
    }

    @Override
    public boolean isAssignable() { return true; }

    @Override
    public RoleFolder getParentFolder() { return (RoleFolder) mDirectory.wrap(mItem.getPropertyValue("parentFolder")); }

    @Override
    public Collection getAssignees() {
      List<Object> assignees = direct(USER);
      assignees.addAll(direct(ORGANIZATION));
      return assignees;
    }

    @Override
    public Collection getMembers() { return getAssignees(); }

    @Override
    public Collection getAssigneeOrganizations() { return direct(ORGANIZATION); }

    @Override
    public Collection getAssigneeOrganizationsSortOnName(int pBegin, int pEnd, int pSortOrder) {
      return getOrganizationMembersSortOnName(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getAssigneeUsersSortOnLogin(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnLogin(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getAssigneeUsersSortOnFirstName(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnFirstName(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getAssigneeUsersSortOnLastName(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnLastName(pBegin, pEnd, pSortOrder);
    }

    @Override
    public Collection getAssigneeUsersSortOnEmailAddress(int pBegin, int pEnd, int pSortOrder) {
      return getUserMembersSortOnEmailAddress(pBegin, pEnd, pSortOrder);
    }

    /** Returns the users assigned the role and the members of the organizations assigned it. */
    @Override
    public Collection getAssigneeUsers() {
      Set<Object> users = new LinkedHashSet<>(direct(USER));
      for (Object o : direct(ORGANIZATION)) users.addAll(((Organization) o).getMembers());
      return users;
    }

    @Override
    public boolean isAssignedTo(OrganizationalEntity pEntity) {
      if (pEntity.hasAssignedRole(this)) return true;
      for (Object o : pEntity.getAncestorOrganizations())
        if (((Organization) o).hasAssignedRole(this)) return true;
      return false;
    }

    /** The directory keeps no relative roles, so no role is a template. */
    @Override
    public Collection getTemplateRoles() { return Collections.emptyList(); }

    @Override
    public void remove() throws DirectoryModificationException { throw readOnly(); }
  }

  /** A role folder: it holds the roles and folders whose parent folder it is. */
  static class DirectoryRoleFolder extends DirectoryItem implements RoleFolder {

    DirectoryRoleFolder(RepositoryUserDirectory pDirectory, RepositoryItem pItem) { super(pDirectory, pItem); }

    @Override
    public Collection getRoles() { return mDirectory.query(ROLE, "parentFolder = ?0", mItem); }

    @Override
    public Collection getRolesSortOnName(int pBegin, int pEnd, int pSortOrder) {
      return mDirectory.sorted(ROLE, "parentFolder = ?0", "name", pBegin, pEnd, pSortOrder, mItem);
    }

    @Override
    public void setName(String pName) throws DirectoryModificationException { throw readOnly(); }

    /** Returns "/" for the root folder, else the names of the folders below the root. */
    @Override
    public String getPathName() {
      RoleFolder parent = getParentFolder();
      if (parent == null) return "/";
      String path = parent.getPathName();
      return (path.endsWith("/") ? path : path + "/") + getName();
    }

    @Override
    public void setParentFolder(RoleFolder pParentFolder) throws DirectoryModificationException { throw readOnly(); }

    @Override
    public Collection getRoleFolders() { return mDirectory.query(ROLE_FOLDER, "parentFolder = ?0", mItem); }

    @Override
    public Role getRole(String pName) { return (Role) first(mDirectory.query(ROLE, "parentFolder = ?0 AND name = ?1", mItem, pName)); }

    @Override
    public Role createGlobalRole(String pName) throws DirectoryModificationException { throw readOnly(); }

    @Override
    public RoleFolder getRoleFolder(String pName) {
      return (RoleFolder) first(mDirectory.query(ROLE_FOLDER, "parentFolder = ?0 AND name = ?1", mItem, pName));
    }

    @Override
    public RoleFolder createRoleFolder(String pName) throws DirectoryModificationException { throw readOnly(); }

    @Override
    public RoleFolder getParentFolder() { return (RoleFolder) mDirectory.wrap(mItem.getPropertyValue("parentFolder")); }

    @Override
    public void remove() throws DirectoryModificationException { throw readOnly(); }
  }
}
