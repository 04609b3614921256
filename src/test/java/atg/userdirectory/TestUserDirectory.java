package atg.userdirectory;

import atg.security.GenericAccessRight;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A searchable user directory for the tests, built from its properties: users
 * ("login:password:email:role|role") and roles ("name:right|right").
 */
public class TestUserDirectory implements UserDirectory, SearchableUserDirectory {

  private String mName;
  private final Map<String, TestUser> mUsers = new LinkedHashMap<>();
  private final Map<String, TestRole> mRoles = new LinkedHashMap<>();
  private String[] mUserSpecs = new String[0];

  public String getUserDirectoryName() { return mName; }
  public void setUserDirectoryName(String pName) { mName = pName; }

  public void setRoleSpecs(String[] pSpecs) {
    mRoles.clear();
    for (String spec : pSpecs) {
      String[] p = spec.split(":", -1);
      TestRole role = new TestRole(this, p[0]);
      if (p.length > 1) for (String r : p[1].split("\\|")) if (!r.isEmpty()) role.mRights.add(new GenericAccessRight(r));
      mRoles.put(p[0], role);
    }
    setUserSpecs(mUserSpecs);
  }

  public void setUserSpecs(String[] pSpecs) {
    mUserSpecs = pSpecs;
    mUsers.clear();
    for (String spec : pSpecs) {
      String[] p = spec.split(":", -1);
      TestUser user = new TestUser(this, p[0], p[1], p[2]);
      if (p.length > 3) for (String r : p[3].split("\\|")) if (mRoles.containsKey(r)) user.mRoles.add(mRoles.get(r));
      mUsers.put(p[0], user);
    }
  }

  public User findUserByPrimaryKey(Object pKey) {
    for (TestUser u : mUsers.values()) if (u.getPrimaryKey().equals(pKey)) return u;
    return null;
  }
  public User findUserByLogin(String pLogin) { return mUsers.get(pLogin); }
  public Organization findOrganizationByPrimaryKey(Object pKey) { return null; }
  public Role findRoleByPrimaryKey(Object pKey) { return mRoles.get(pKey); }
  public Organization getRootOrganization() { return null; }
  public Organization getOrganizationByPath(String pPath) { return null; }
  public Collection getRoles() { return new ArrayList<>(mRoles.values()); }
  public Collection getRolesSortByName(int pBegin, int pEnd, int pSortOrder) { return getRoles(); }
  public RoleFolder getRootRoleFolder() { return null; }
  public Role getRoleByPath(String pPath) { return mRoles.get(pPath); }
  public RoleFolder getRoleFolderByPath(String pPath) { return null; }

  public Set findUsersByAttribute(String pAttributeName, String pValue, int pMatchType) {
    Set<User> result = new HashSet<>();
    for (TestUser u : mUsers.values()) {
      String v = "email".equals(pAttributeName) ? u.getEmailAddress() : "login".equals(pAttributeName) ? u.getLogin() : null;
      if (v != null && (pMatchType == EXACT_MATCH ? v.equals(pValue)
                        : pMatchType == STARTS_WITH ? v.startsWith(pValue) : v.contains(pValue))) result.add(u);
    }
    return result;
  }
  public Set findOrganizationsByAttribute(String pAttributeName, String pValue, int pMatchType) { return Collections.emptySet(); }
  public Set findRolesByAttribute(String pAttributeName, String pValue, int pMatchType) { return Collections.emptySet(); }

  /** The part of a user and a role that the tests use. */
  abstract static class TestPrincipal implements DirectoryPrincipal {
    final TestUserDirectory mDirectory;
    final String mKey;
    TestPrincipal(TestUserDirectory pDirectory, String pKey) { mDirectory = pDirectory; mKey = pKey; }
    public String getName() { return mKey; }
    public String getDescription() { return mKey; }
    public Object getPrimaryKey() { return mKey; }
    public UserDirectory getUserDirectory() { return mDirectory; }
    public Collection getMembers() { return Collections.emptyList(); }
    public Collection getOrganizationMembersSortOnName(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getUserMembersSortOnLogin(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getUserMembersSortOnFirstName(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getUserMembersSortOnLastName(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getUserMembersSortOnEmailAddress(int b, int e, int s) { return Collections.emptyList(); }
    public boolean hasMember(Principal p) { return false; }
    public List getRelativeRoles() { return Collections.emptyList(); }
    public RelativeRole getRelativeRole(String f) { return null; }
    public RelativeRole createRelativeRole(String f) throws DirectoryModificationException { throw new DirectoryModificationException(f); }
    public String toString() { return mKey; }
  }

  static class TestRole extends TestPrincipal implements Role {
    final List<Object> mRights = new ArrayList<>();
    TestRole(TestUserDirectory pDirectory, String pName) { super(pDirectory, pName); }
    public Collection getEffectivePrincipals() { return Collections.singletonList(this); }
    public Collection getAccessRights() { return mRights; }
    public boolean isAssignable() { return true; }
    public RoleFolder getParentFolder() { return null; }
    public Collection getAssignees() { return Collections.emptyList(); }
    public Collection getAssigneeOrganizations() { return Collections.emptyList(); }
    public Collection getAssigneeOrganizationsSortOnName(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getAssigneeUsersSortOnLogin(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getAssigneeUsersSortOnFirstName(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getAssigneeUsersSortOnLastName(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getAssigneeUsersSortOnEmailAddress(int b, int e, int s) { return Collections.emptyList(); }
    public Collection getAssigneeUsers() { return Collections.emptyList(); }
    public boolean isAssignedTo(OrganizationalEntity p) { return p instanceof TestUser && ((TestUser) p).mRoles.contains(this); }
    public Collection getTemplateRoles() { return Collections.emptyList(); }
    public void remove() { }
  }

  static class TestUser extends TestPrincipal implements User {
    final String mPassword;
    final String mEmail;
    final List<TestRole> mRoles = new ArrayList<>();
    TestUser(TestUserDirectory pDirectory, String pLogin, String pPassword, String pEmail) {
      super(pDirectory, "id-" + pLogin);
      mLogin = pLogin; mPassword = pPassword; mEmail = pEmail;
    }
    final String mLogin;
    public Collection getEffectivePrincipals() { List<Object> l = new ArrayList<>(); l.add(this); l.addAll(mRoles); return l; }
    public Collection getAccessRights() { return Collections.emptyList(); }
    public String getLogin() { return mLogin; }
    public String getPassword() { return mPassword; }
    public String getFirstName() { return mLogin; }
    public String getLastName() { return mLogin; }
    public String getEmailAddress() { return mEmail; }
    public Collection getSecondaryOrganizations() { return Collections.emptyList(); }
    public Organization getParentOrganization() { return null; }
    public List getAncestorOrganizations() { return Collections.emptyList(); }
    public Collection getAssignedRoles() { return new ArrayList<>(mRoles); }
    public boolean hasAssignedRole(Role r) { return mRoles.contains(r); }
    public boolean assignRole(Role r) { return false; }
    public boolean removeRole(Role r) { return false; }
  }
}
