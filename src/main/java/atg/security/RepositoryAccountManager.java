package atg.security;

import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Keeps accounts (logins, groups and privileges) as items of a repository, one item
 * descriptor a type, and logs users in against them. An account's attributes are the
 * configured attribute properties of its item, as strings; its groups are the accounts in its
 * groups property. The persona of an account holds the personae of its groups. With an
 * account initializer, the accounts are initialized when the manager starts and has none.
 * As a salt fetcher it hands out the salt of a login account's password.
 */
public class RepositoryAccountManager extends GenericUserAuthority implements AccountManager, LoginUserAuthority, SaltFetcher {

  /** The message logged when an account cannot be read; {0} is its name. */
  public static final String RETRIEVE_ACCOUNT_FAILURE = "Could not retrieve the account {0}: ";

  private Repository mRepository;
  private String mUserAuthorityName;
  private String mLoginDescriptorName = "user";
  private String mGroupDescriptorName = "group";
  private String mPrivilegeDescriptorName = "privilege";
  private String mAccountNameProperty = "name";
  private String mAccountTypeProperty = "type";
  private String mPasswordProperty = "password";
  private String mPasswordHasherProperty = "passwordHasher";
  private String mFirstNameProperty = "firstName";
  private String mLastNameProperty = "lastName";
  private String mDescriptionProperty = "description";
  private String mGroupsProperty = "groups";
  private String mLastPasswordUpdatePropertyName = "lastPasswordUpdate";
  private String mPreviousNPasswordArrayPropertyName = "previousNPasswords";
  private String[] mAttributeProperties;
  private boolean mItemNameIsAccountName = true;
  private PasswordHasher mPasswordHasher;
  private PasswordHasherConfigurer mPasswordHasherConfigurer;
  private AccountInitializer mAccountInitializer;

  //-------------------------------------
  // Properties

  /** Returns the repository of the accounts. */
  public Repository getRepository() { return mRepository; }
  /** Sets the repository of the accounts. */
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  /** Returns the item descriptor of login accounts. */
  public String getLoginDescriptorName() { return mLoginDescriptorName; }
  /** Sets the item descriptor of login accounts. */
  public void setLoginDescriptorName(String pName) { mLoginDescriptorName = pName; }

  /** Returns the item descriptor of group accounts. */
  public String getGroupDescriptorName() { return mGroupDescriptorName; }
  /** Sets the item descriptor of group accounts. */
  public void setGroupDescriptorName(String pName) { mGroupDescriptorName = pName; }

  /** Returns the item descriptor of privilege accounts. */
  public String getPrivilegeDescriptorName() { return mPrivilegeDescriptorName; }
  /** Sets the item descriptor of privilege accounts. */
  public void setPrivilegeDescriptorName(String pName) { mPrivilegeDescriptorName = pName; }

  /** Returns the property that holds the account name. */
  public String getAccountNameProperty() { return mAccountNameProperty; }
  /** Sets the property that holds the account name. */
  public void setAccountNameProperty(String pName) { mAccountNameProperty = pName; }

  /** Returns the name under which the account type is reported in errors. */
  public String getAccountTypeProperty() { return mAccountTypeProperty; }
  /** Sets the name under which the account type is reported in errors. */
  public void setAccountTypeProperty(String pName) { mAccountTypeProperty = pName; }

  /** Returns the property that holds the hashed password. */
  public String getPasswordProperty() { return mPasswordProperty; }
  /** Sets the property that holds the hashed password. */
  public void setPasswordProperty(String pName) { mPasswordProperty = pName; }

  /** Returns the property that holds the path of the password's hasher. */
  public String getPasswordHasherProperty() { return mPasswordHasherProperty; }
  /** Sets the property that holds the path of the password's hasher. */
  public void setPasswordHasherProperty(String pName) { mPasswordHasherProperty = pName; }

  /** Returns the property of the first name. */
  public String getFirstNameProperty() { return mFirstNameProperty; }
  /** Sets the property of the first name. */
  public void setFirstNameProperty(String pName) { mFirstNameProperty = pName; }

  /** Returns the property of the last name. */
  public String getLastNameProperty() { return mLastNameProperty; }
  /** Sets the property of the last name. */
  public void setLastNameProperty(String pName) { mLastNameProperty = pName; }

  /** Returns the property of the description. */
  public String getDescriptionProperty() { return mDescriptionProperty; }
  /** Sets the property of the description. */
  public void setDescriptionProperty(String pName) { mDescriptionProperty = pName; }

  /** Returns the property that holds the groups of an account. */
  public String getGroupsProperty() { return mGroupsProperty; }
  /** Sets the property that holds the groups of an account. */
  public void setGroupsProperty(String pName) { mGroupsProperty = pName; }

  /** Returns the property that holds the date of the last password change. */
  public String getLastPasswordUpdatePropertyName() { return mLastPasswordUpdatePropertyName; }
  /** Sets the property that holds the date of the last password change. */
  public void setLastPasswordUpdatePropertyName(String pName) { mLastPasswordUpdatePropertyName = pName; }

  /** Returns the property that holds the previous hashed passwords. */
  public String getPreviousNPasswordArrayPropertyName() { return mPreviousNPasswordArrayPropertyName; }
  /** Sets the property that holds the previous hashed passwords. */
  public void setPreviousNPasswordArrayPropertyName(String pName) { mPreviousNPasswordArrayPropertyName = pName; }

  /**
   * Returns the properties that are the attributes of an account; by default the first and
   * last name, description, password and password hasher properties.
   */
  public String[] getAttributeProperties() {
    if (mAttributeProperties != null) return mAttributeProperties;
    return new String[] { mFirstNameProperty, mLastNameProperty, mDescriptionProperty,
                          mPasswordProperty, mPasswordHasherProperty };
  }
  /** Sets the properties that are the attributes of an account. */
  public void setAttributeProperties(String[] pNames) { mAttributeProperties = pNames; }

  /** Returns true if the repository id of an account item is the account name. */
  public boolean getItemNameIsAccountName() { return mItemNameIsAccountName; }
  /** Sets whether the repository id of an account item is the account name. */
  public void setItemNameIsAccountName(boolean pValue) { mItemNameIsAccountName = pValue; }

  @Override
  public PasswordHasher getPasswordHasher() {
    if (mPasswordHasher == null && mPasswordHasherConfigurer != null) return mPasswordHasherConfigurer.getPasswordHasher();
    return mPasswordHasher;
  }
  /** Sets the hasher that new passwords are hashed with. */
  public void setPasswordHasher(PasswordHasher pHasher) { mPasswordHasher = pHasher; }

  @Override
  public PasswordHasherConfigurer getPasswordHasherConfigurer() { return mPasswordHasherConfigurer; }
  /** Sets the configurer of the hashers. */
  public void setPasswordHasherConfigurer(PasswordHasherConfigurer pConfigurer) { mPasswordHasherConfigurer = pConfigurer; }

  /**
   * Returns the hasher of passwords that name no hasher of their own: the configurer's
   * alternate hasher, or else the manager's hasher.
   */
  public PasswordHasher getAlternateUserPasswordHasher() {
    if (mPasswordHasherConfigurer != null && mPasswordHasherConfigurer.getAlternateUserPasswordHasher() != null)
      return mPasswordHasherConfigurer.getAlternateUserPasswordHasher();
    return getPasswordHasher();
  }

  /** Returns the initializer run at start when there are no accounts, or null. */
  public AccountInitializer getAccountInitializer() { return mAccountInitializer; }
  /** Sets the initializer run at start when there are no accounts. */
  public void setAccountInitializer(AccountInitializer pInitializer) { mAccountInitializer = pInitializer; }

  @Override
  public String getDescriptionAttribute() { return mDescriptionProperty; }
  @Override
  public String getFirstNameAttribute() { return mFirstNameProperty; }
  @Override
  public String getLastNameAttribute() { return mLastNameProperty; }
  @Override
  public String getPasswordAttribute() { return mPasswordProperty; }
  @Override
  public String getPasswordHasherAttribute() { return mPasswordHasherProperty; }

  //-------------------------------------
  // Start

  /** Registers the authority and, if there are no accounts yet, runs the initializer. */
  @Override
  public void doStartService() throws ServiceException {
    SerializedUserAuthority.register(this);
    if (mAccountInitializer != null) {
      try {
        if (!listAccounts(ANY_ACCOUNT).hasNext()) mAccountInitializer.initializeAccounts(this);
      }
      catch (TooManyAccountsException e) {
        throw new ServiceException(e);
      }
    }
  }

  //-------------------------------------
  // Types and items

  /** Returns the item descriptor of an account type, or null for an unknown type. */
  public String getDescriptorName(int pType) {
    if (pType == LOGIN_ACCOUNT) return mLoginDescriptorName;
    if (pType == GROUP_ACCOUNT) return mGroupDescriptorName;
    if (pType == PRIVILEGE_ACCOUNT) return mPrivilegeDescriptorName;
    return null;
  }

  /** Returns the account type of an item descriptor, or -1. */
  public int getAccountType(String pDescriptorName) {
    if (pDescriptorName == null) return -1;
    if (pDescriptorName.equals(mLoginDescriptorName)) return LOGIN_ACCOUNT;
    if (pDescriptorName.equals(mGroupDescriptorName)) return GROUP_ACCOUNT;
    if (pDescriptorName.equals(mPrivilegeDescriptorName)) return PRIVILEGE_ACCOUNT;
    return -1;
  }

  private String[] descriptorsOf(int pType) {
    if (pType == ANY_ACCOUNT) return new String[] { mLoginDescriptorName, mGroupDescriptorName, mPrivilegeDescriptorName };
    List<String> names = new ArrayList<>();
    for (int t : new int[] { LOGIN_ACCOUNT, GROUP_ACCOUNT, PRIVILEGE_ACCOUNT }) {
      if ((pType & t) != 0) names.add(getDescriptorName(t));
    }
    return names.toArray(new String[names.size()]);
  }

  /** Returns the item of the named account in the given item descriptor, or null. */
  public RepositoryItem getAccountItem(String pAccountName, String pDescriptorName) {
    if (pAccountName == null || pDescriptorName == null || mRepository == null) return null;
    try {
      if (mItemNameIsAccountName) return mRepository.getItem(pAccountName, pDescriptorName);
      RepositoryView view = mRepository.getView(pDescriptorName);
      QueryBuilder builder = view.getQueryBuilder();
      Query query = builder.createComparisonQuery(builder.createPropertyQueryExpression(mAccountNameProperty),
                                                  builder.createConstantQueryExpression(pAccountName),
                                                  QueryBuilder.EQUALS);
      RepositoryItem[] results = view.executeQuery(query);
      return (results != null && results.length > 0) ? results[0] : null;
    }
    catch (RepositoryException e) {
      if (isLoggingDebug()) logDebug(java.text.MessageFormat.format(RETRIEVE_ACCOUNT_FAILURE, pAccountName) + e);
      return null;
    }
  }

  /** Returns the item of the named account of any type, or null. */
  public RepositoryItem getAccountItem(String pAccountName) {
    for (String desc : descriptorsOf(ANY_ACCOUNT)) {
      RepositoryItem item = getAccountItem(pAccountName, desc);
      if (item != null) return item;
    }
    return null;
  }

  /** Returns the account of an item. */
  protected Account createAccountObject(RepositoryItem pItem) throws RepositoryException {
    return new RepositoryAccount(this, pItem, getAccountType(pItem.getItemDescriptor().getItemDescriptorName()));
  }

  //-------------------------------------
  // AccountManager

  @Override
  public Account getAccount(String pAccountName) {
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null) return null;
    try {
      return createAccountObject(item);
    }
    catch (RepositoryException e) {
      if (isLoggingError()) logError(java.text.MessageFormat.format(RETRIEVE_ACCOUNT_FAILURE, pAccountName), e);
      return null;
    }
  }

  /** Returns the names of the accounts of the given type (all with ANY_ACCOUNT), sorted by type. */
  @Override
  public Iterator listAccounts(int pAccountType) throws TooManyAccountsException {
    return listMatchingAccounts(null, pAccountType);
  }

  /**
   * Returns the names of the accounts of the given type whose names match the pattern, a
   * regular expression (all with a null pattern).
   */
  @Override
  public Iterator listMatchingAccounts(String pPattern, int pAccountType) throws TooManyAccountsException {
    Pattern pattern = pPattern == null ? null : Pattern.compile(pPattern);
    List<String> names = new ArrayList<>();
    for (RepositoryItem item : allItems(pAccountType)) {
      String name = (String) item.getPropertyValue(mAccountNameProperty);
      if (name != null && (pattern == null || pattern.matcher(name).matches())) names.add(name);
    }
    return names.iterator();
  }

  private List<RepositoryItem> allItems(int pAccountType) {
    List<RepositoryItem> items = new ArrayList<>();
    if (mRepository == null) return items;
    for (String desc : descriptorsOf(pAccountType)) {
      try {
        RepositoryView view = mRepository.getView(desc);
        RepositoryItem[] results = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
        if (results != null) for (RepositoryItem r : results) items.add(r);
      }
      catch (RepositoryException e) {
        if (isLoggingError()) logError("Could not list the accounts of " + desc, e);
        throw new IllegalStateException("Could not list the accounts of " + desc, e);
      }
    }
    return items;
  }

  @Override
  public Account createAccount(String pAccountName, int pAccountType, Map pAttributes)
    throws AccountExistsException, InvalidAttributeException, PermissionDeniedException
  {
    String desc = getDescriptorName(pAccountType);
    if (desc == null) throw new InvalidAttributeException(mAccountTypeProperty);
    if (getAccountItem(pAccountName) != null) throw new AccountExistsException(pAccountName);
    try {
      MutableRepository repository = (MutableRepository) mRepository;
      MutableRepositoryItem item = repository.createItem(mItemNameIsAccountName ? pAccountName : null, desc);
      item.setPropertyValue(mAccountNameProperty, pAccountName);
      if (pAttributes != null) {
        for (Object o : pAttributes.entrySet()) {
          Map.Entry e = (Map.Entry) o;
          String name = (String) e.getKey();
          if (!isAttribute(name)) throw new InvalidAttributeException(name);
          if (e.getValue() != null) item.setPropertyValue(name, e.getValue());
        }
      }
      RepositoryItem added = repository.addItem(item);
      if (isLoggingDebug()) logDebug("created account " + pAccountName + " of type " + pAccountType);
      return createAccountObject(added);
    }
    catch (RepositoryException e) {
      throw new PermissionDeniedException(pAccountName + ": " + e.getMessage());
    }
  }

  @Override
  public void removeAccount(String pAccountName) throws NoSuchAccountException, PermissionDeniedException {
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null) throw new NoSuchAccountException(pAccountName);
    try {
      MutableRepository repository = (MutableRepository) mRepository;
      for (RepositoryItem other : allItems(ANY_ACCOUNT)) {
        Collection groups = groupsOf(other);
        if (groups.contains(item)) {
          MutableRepositoryItem m = repository.getItemForUpdate(other.getRepositoryId(),
                                                                other.getItemDescriptor().getItemDescriptorName());
          List<Object> rest = new ArrayList<>(groups);
          rest.remove(item);
          setGroupsValue(m, rest);
          repository.updateItem(m);
        }
      }
      repository.removeItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
    }
    catch (RepositoryException e) {
      throw new PermissionDeniedException(pAccountName + ": " + e.getMessage());
    }
  }

  boolean isAttribute(String pName) {
    for (String a : getAttributeProperties()) {
      if (a.equals(pName)) return true;
    }
    return false;
  }

  //-------------------------------------
  // Groups

  Collection groupsOf(RepositoryItem pItem) {
    Object value = pItem.getPropertyValue(mGroupsProperty);
    if (value instanceof Collection) return (Collection) value;
    if (value instanceof Object[]) return java.util.Arrays.asList((Object[]) value);
    return new ArrayList<>();
  }

  void setGroupsValue(MutableRepositoryItem pItem, List<Object> pGroups) {
    Object current = pItem.getPropertyValue(mGroupsProperty);
    if (current instanceof java.util.Set) pItem.setPropertyValue(mGroupsProperty, new java.util.LinkedHashSet<>(pGroups));
    else pItem.setPropertyValue(mGroupsProperty, pGroups);
  }

  /** Returns the names of the groups (and privileges) the named account is in. */
  public Iterator listGroupsFor(String pAccountName) {
    List<String> names = new ArrayList<>();
    RepositoryItem item = getAccountItem(pAccountName);
    if (item != null) {
      for (Object g : groupsOf(item)) {
        if (g instanceof RepositoryItem) names.add((String) ((RepositoryItem) g).getPropertyValue(mAccountNameProperty));
      }
    }
    return names.iterator();
  }

  /** Returns the names of the accounts that are in the named group. */
  public Iterator listMembersOf(String pGroupName) {
    List<String> names = new ArrayList<>();
    RepositoryItem group = getAccountItem(pGroupName);
    if (group != null) {
      for (RepositoryItem item : allItems(ANY_ACCOUNT)) {
        if (groupsOf(item).contains(group)) names.add((String) item.getPropertyValue(mAccountNameProperty));
      }
    }
    return names.iterator();
  }

  /** Replaces the groups of the named account. */
  void setGroupsFor(String pAccountName, List<String> pGroupNames) throws NoSuchAccountException, PermissionDeniedException {
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null) throw new NoSuchAccountException(pAccountName);
    List<Object> groups = new ArrayList<>();
    for (String name : pGroupNames) {
      RepositoryItem g = getAccountItem(name);
      if (g == null) throw new NoSuchAccountException(name);
      if (!groups.contains(g)) groups.add(g);
    }
    try {
      MutableRepository repository = (MutableRepository) mRepository;
      MutableRepositoryItem m = repository.getItemForUpdate(item.getRepositoryId(),
                                                            item.getItemDescriptor().getItemDescriptorName());
      setGroupsValue(m, groups);
      repository.updateItem(m);
    }
    catch (RepositoryException e) {
      throw new PermissionDeniedException(pAccountName + ": " + e.getMessage());
    }
  }

  /** Sets an attribute property of the named account. */
  void setAttributeFor(String pAccountName, String pAttribute, String pValue) throws InvalidAttributeException {
    if (!isAttribute(pAttribute)) throw new InvalidAttributeException(pAttribute);
    RepositoryItem item = getAccountItem(pAccountName);
    if (item == null) throw new InvalidAttributeException(pAttribute);
    try {
      MutableRepository repository = (MutableRepository) mRepository;
      MutableRepositoryItem m = repository.getItemForUpdate(item.getRepositoryId(),
                                                            item.getItemDescriptor().getItemDescriptorName());
      m.setPropertyValue(pAttribute, pValue);
      repository.updateItem(m);
    }
    catch (RepositoryException e) {
      throw new InvalidAttributeException(pAttribute);
    }
  }

  /**
   * Returns the attributes of an item, as strings keyed by attribute property; an attribute
   * with no value maps to null.
   */
  Map<String, String> attributesOf(RepositoryItem pItem) {
    Map<String, String> map = new LinkedHashMap<>();
    for (String name : getAttributeProperties()) {
      Object v = pItem.getPropertyValue(name);
      map.put(name, v == null ? null : v.toString());
    }
    return map;
  }

  //-------------------------------------
  // UserAuthority

  @Override
  public String getUserAuthorityName() {
    return mUserAuthorityName == null ? getAbsoluteName() : mUserAuthorityName;
  }
  /** Sets the name of the authority. */
  public void setUserAuthorityName(String pName) { mUserAuthorityName = pName; }

  @Override
  public void userDestroyed(User pUser) {
  }

  /** Returns the persona of the named account, or null. */
  @Override
  public Persona getPersona(Object pKey) {
    if (pKey == null) return null;
    Account account = getAccount(pKey.toString());
    return (account instanceof RepositoryAccount) ? ((RepositoryAccount) account).getPersona() : null;
  }

  /**
   * Logs in a login account: the password, hashed for login, must match the stored password
   * under the hasher that the account names (or the alternate hasher).
   */
  @Override
  public boolean login(User pUser, String pLogin, String pPassword, Object pHashKey) {
    RepositoryItem item = getAccountItem(pLogin, mLoginDescriptorName);
    boolean ok = false;
    if (item != null && pPassword != null) {
      Object stored = item.getPropertyValue(mPasswordProperty);
      PasswordHasher hasher = getHasherOf(item);
      if (stored != null && hasher != null) {
        if (hasher instanceof PasswordHasher2)
          ok = ((PasswordHasher2) hasher).checkPassword(pLogin, pPassword, stored.toString(), pHashKey);
        else ok = hasher.checkPassword(pPassword, stored.toString(), pHashKey);
      }
    }
    if (ok) {
      Persona persona = getPersona(pLogin);
      if (pUser != null) pUser.addPersona(persona);
      fireAuthenticationSucceeded(getAbsoluteName(), pLogin);
    }
    else {
      fireAuthenticationFailed(getAbsoluteName(), pLogin);
    }
    if (isLoggingDebug()) logDebug("login of " + pLogin + (ok ? " succeeded" : " failed"));
    return ok;
  }

  /**
   * Returns the salt that the password of a login account is hashed with: the login itself
   * when the account's hasher is a PasswordHasher2 (which salts with the login), else null, as
   * for an unknown login.
   */
  @Override
  public byte[] getSalt(String pLogin) {
    RepositoryItem item = getAccountItem(pLogin, mLoginDescriptorName);
    return (item != null && getHasherOf(item) instanceof PasswordHasher2) ? pLogin.getBytes() : null;
  }

  /** Returns the login hasher of the password of an account item. */
  PasswordHasher getHasherOf(RepositoryItem pItem) {
    Object path = pItem.getPropertyValue(mPasswordHasherProperty);
    if (path != null && Nucleus.getGlobalNucleus() != null) {
      Object hasher = Nucleus.getGlobalNucleus().resolveName(path.toString());
      if (hasher instanceof PasswordHasher) return ((PasswordHasher) hasher).getLoginPasswordHasher();
    }
    PasswordHasher hasher = getAlternateUserPasswordHasher();
    return hasher == null ? null : hasher.getLoginPasswordHasher();
  }
}
