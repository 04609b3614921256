package atg.adapter.secure;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.QueryOptions;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.RepositoryView;
import atg.repository.RepositoryViewImpl;
import atg.repository.SecuredRepository;
import atg.repository.SecuredRepositoryView;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.PermissionDeniedException;
import atg.security.SecurityConfiguration;
import atg.security.SecurityPolicy;
import atg.security.StandardAccessRights;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * A secured repository that wraps any repository: its item descriptors, views and items are
 * wrappers of the wrapped repository's that refuse what the access control lists deny the
 * thread's user.
 * <p>
 * The lists are set per item type, as maps from the item descriptor name to the string form
 * of an access control list (entries separated by ';', e.g. <code>editors:read;editors:write;
 * $everyone:list</code>): <code>itemDescriptorAccessControlLists</code> secures the item type
 * itself (read, write, create, delete); <code>defaultItemAccessControlLists</code> gives the
 * list of its items that have none of their own, and <code>accessControlListProperties</code>
 * names the item property that holds an item's own list; <code>propertyAccessControlLists</code>
 * secures single properties (keys <code>type.property</code>). A type named in none of them is
 * not secured; one with only a type list is checked on the type; one with item lists is
 * checked on each item too. Access is decided by the policy of the security configuration.
 */
public class GenericSecuredRepository extends GenericService implements SecuredRepository
{
  static final ResourceBundle sResources = ResourceBundle.getBundle("atg.adapter.secure.Resources");

  /** The rights of a secured item. */
  static final AccessRight[] ITEM_RIGHTS = {
    StandardAccessRights.LIST, StandardAccessRights.READ, StandardAccessRights.WRITE,
    StandardAccessRights.DELETE, StandardAccessRights.READ_ACL, StandardAccessRights.WRITE_ACL
  };
  static final Map ITEM_RIGHTS_MAP = new HashMap(11);
  static {
    for (AccessRight r : ITEM_RIGHTS)
      ITEM_RIGHTS_MAP.put(r.getName(), r);
  }

  //-------------------------------------
  // property: repository
  /** The wrapped repository. */
  protected Repository mRepository;

  /** Sets the wrapped repository. */
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  /** Returns the wrapped repository. */
  public Repository getRepository() { return mRepository; }

  //-------------------------------------
  // property: repositoryName
  String mRepositoryName;

  /** Sets the name of this repository. */
  public void setRepositoryName(String pRepositoryName) { mRepositoryName = pRepositoryName; }

  /** Returns the name of this repository: as set, else the wrapped repository's. */
  public String getRepositoryName() {
    if (mRepositoryName == null && mRepository != null)
      return mRepository.getRepositoryName();
    return mRepositoryName;
  }

  //-------------------------------------
  // property: securityConfiguration
  SecurityConfiguration mSecurityConfiguration;

  /** Sets the security configuration (user authority and policy) access is checked with. */
  public void setSecurityConfiguration(SecurityConfiguration pSecurityConfiguration) {
    mSecurityConfiguration = pSecurityConfiguration;
  }

  /** Returns the security configuration. */
  public SecurityConfiguration getSecurityConfiguration() { return mSecurityConfiguration; }

  /** Returns the policy of the security configuration, or null. */
  public SecurityPolicy getSecurityPolicy() {
    return mSecurityConfiguration == null ? null : mSecurityConfiguration.getSecurityPolicy();
  }

  //-------------------------------------
  // the access control lists
  Map<String, String> mItemDescriptorAccessControlLists = new HashMap<String, String>();
  Map<String, String> mDefaultItemAccessControlLists = new HashMap<String, String>();
  Map<String, String> mAccessControlListProperties = new HashMap<String, String>();
  Map<String, String> mPropertyAccessControlLists = new HashMap<String, String>();

  /** Sets the access control lists of the item types, by item descriptor name. */
  public void setItemDescriptorAccessControlLists(Map<String, String> pMap) { mItemDescriptorAccessControlLists = pMap; }
  public Map<String, String> getItemDescriptorAccessControlLists() { return mItemDescriptorAccessControlLists; }

  /** Sets the access control lists of the items that have none of their own, by item descriptor name. */
  public void setDefaultItemAccessControlLists(Map<String, String> pMap) { mDefaultItemAccessControlLists = pMap; }
  public Map<String, String> getDefaultItemAccessControlLists() { return mDefaultItemAccessControlLists; }

  /** Sets the names of the item properties that hold the items' own access control lists. */
  public void setAccessControlListProperties(Map<String, String> pMap) { mAccessControlListProperties = pMap; }
  public Map<String, String> getAccessControlListProperties() { return mAccessControlListProperties; }

  /** Sets the access control lists of single properties, keyed by <code>type.property</code>. */
  public void setPropertyAccessControlLists(Map<String, String> pMap) { mPropertyAccessControlLists = pMap; }
  public Map<String, String> getPropertyAccessControlLists() { return mPropertyAccessControlLists; }

  /** The secured item descriptors, by name */
  Map<String, GenericSecuredRepositoryItemDescriptor> mItemDescriptors =
    new HashMap<String, GenericSecuredRepositoryItemDescriptor>();
  /** The secured views, by name */
  Map<String, RepositoryView> mViews = new HashMap<String, RepositoryView>();

  //-------------------------------------
  /**
   * Throws if the wrapped repository cannot be secured by this class.
   */
  protected void checkForInvalidRepository() throws ServiceException {
    if (mRepository == null)
      throw new ServiceException(getResourceString("noRepository"));
  }

  /**
   * Checks the wrapped repository and builds the secured item descriptors from the
   * configured access control lists.
   */
  public void doStartService() throws ServiceException {
    checkForInvalidRepository();
    mItemDescriptors.clear();
    mViews.clear();
    try {
      for (String name : mRepository.getItemDescriptorNames())
        mItemDescriptors.put(name, createItemDescriptor(mRepository.getItemDescriptor(name)));
    }
    catch (RepositoryException e) {
      throw new ServiceException(e);
    }
  }

  /** Builds the secured descriptor of a raw one, with its lists and security mode. */
  GenericSecuredRepositoryItemDescriptor createItemDescriptor(RepositoryItemDescriptor pRaw)
    throws ServiceException {
    GenericSecuredRepositoryItemDescriptor desc = new GenericSecuredRepositoryItemDescriptor(this, pRaw);
    String name = pRaw.getItemDescriptorName();
    AccessControlList typeAcl = parseAcl(name, get(mItemDescriptorAccessControlLists, name));
    AccessControlList itemAcl = parseAcl(name, get(mDefaultItemAccessControlLists, name));
    String aclProperty = get(mAccessControlListProperties, name);
    desc.unsecuredSetAccessControlList(typeAcl);
    desc.setDefaultAccessControlList(itemAcl);
    desc.setACLProperty(aclProperty);
    if (itemAcl != null || aclProperty != null)
      desc.setSecurityMode(SecurityMode.SECURED_DATA);
    else if (typeAcl != null)
      desc.setSecurityMode(SecurityMode.SECURED_TYPE);
    else
      desc.setSecurityMode(SecurityMode.UNSECURED);
    desc.initializePropertyDescriptors();
    for (SecuredRepositoryPropertyDescriptor prop : desc.getSecuredRepositoryPropertyDescriptors()) {
      String key = name + "." + prop.getPropertyName();
      AccessControlList propAcl = parseAcl(key, get(mPropertyAccessControlLists, key));
      if (propAcl != null) {
        prop.setSecured(true);
        prop.setSecurityMode(SecurityMode.SECURED_DATA);
        prop.setDefaultAccessControlList(propAcl);
        prop.unsecuredSetAccessControlList(propAcl);
      }
    }
    return desc;
  }

  static String get(Map<String, String> pMap, String pKey) {
    return pMap == null ? null : pMap.get(pKey);
  }

  AccessControlList parseAcl(String pFor, String pAcl) throws ServiceException {
    if (pAcl == null)
      return null;
    try {
      AccessControlList acl = AccessControlList.parse(pAcl, mSecurityConfiguration, false);
      if (acl == null)
        throw new ServiceException(MessageFormat.format(getResourceString("badAccessControlList"), pFor, pAcl));
      return acl;
    }
    catch (atg.security.SecurityException e) {
      throw new ServiceException(MessageFormat.format(getResourceString("badAccessControlList"), pFor, pAcl), e);
    }
  }

  /** Returns the message of the given key of this package's resources. */
  protected String getResourceString(String pKey) {
    return sResources.getString(pKey);
  }

  //-------------------------------------
  // Access checks

  /** Returns the secured descriptor of the given name, or throws. */
  GenericSecuredRepositoryItemDescriptor getSecuredItemDescriptor(String pName) throws RepositoryException {
    GenericSecuredRepositoryItemDescriptor desc = (pName == null) ? null : mItemDescriptors.get(pName);
    if (desc == null)
      throw new RepositoryException(MessageFormat.format(getResourceString("noItemDescriptor"), pName));
    return desc;
  }

  /** Returns true if the thread's user has the right on the item type. */
  public boolean hasAccess(String pDescriptorName, AccessRight pRight) throws RepositoryException {
    try {
      return getSecuredItemDescriptor(pDescriptorName).hasAccess(pRight);
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    }
  }

  /** Throws a RepositorySecurityException if the thread's user lacks the right on the item type. */
  public void checkAccess(String pDescriptorName, AccessRight pRight) throws RepositoryException {
    if (!hasAccess(pDescriptorName, pRight))
      throw new RepositorySecurityException(new PermissionDeniedException(MessageFormat.format(
        getResourceString("insufficientPrivledges"), pRight.getName(), pDescriptorName)));
  }

  /** Throws a RepositorySecurityException if the thread's user lacks the right on the item. */
  protected void checkAccess(GenericSecuredRepositoryItem pItem, AccessRight pRight) throws RepositoryException {
    try {
      if (!pItem.hasAccess(pRight))
        throw new PermissionDeniedException(MessageFormat.format(
          getResourceString("insufficientItemPrivledges"), pRight.getName(), pItem.getRepositoryId()));
    }
    catch (atg.security.SecurityException e) {
      throw new RepositorySecurityException(e);
    }
  }

  //-------------------------------------
  // Wrapping

  /** Returns the read-only secured wrapper of an item, or null for null. */
  GenericSecuredRepositoryItem getSecuredItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null)
      return null;
    return new GenericSecuredRepositoryItem(this, pItem);
  }

  /** Returns the secured wrapper of an item of the wrapped repository. */
  protected RepositoryItem wrapItem(RepositoryItem pItem) throws RepositoryException {
    return getSecuredItem(pItem);
  }

  /** Returns the wrapped item of a secured item; other items as they are. */
  RepositoryItem unwrapItem(RepositoryItem pItem) {
    if (pItem instanceof GenericSecuredRepositoryItem)
      return ((GenericSecuredRepositoryItem) pItem).mItem;
    return pItem;
  }

  /**
   * Wraps a property value for the caller: items become secured items, sets secured sets
   * checked against the property, lists and arrays of items lists of secured items.
   */
  Object wrapValue(Object pValue, SecuredRepositoryProperty pProperty) {
    try {
      if (pValue instanceof RepositoryItem)
        return wrapItem((RepositoryItem) pValue);
      if (pValue instanceof Set && pProperty != null)
        return new SecuredSet(this, pProperty, (Set) pValue);
      if (pValue instanceof RepositoryItem[] || pValue instanceof Collection) {
        Collection in = (pValue instanceof Collection) ? (Collection) pValue
          : java.util.Arrays.asList((RepositoryItem[]) pValue);
        Collection out = (pValue instanceof Set) ? new LinkedHashSet() : new ArrayList();
        for (Object o : in)
          out.add(o instanceof RepositoryItem ? wrapItem((RepositoryItem) o) : o);
        return out;
      }
      return pValue;
    }
    catch (RepositoryException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Unwraps a value handed in: secured items and sets become what they wrap. */
  Object unwrapValue(Object pValue) {
    if (pValue instanceof RepositoryItem)
      return unwrapItem((RepositoryItem) pValue);
    if (pValue instanceof SecuredSet)
      return ((SecuredSet) pValue).getOriginalSet();
    if (pValue instanceof Collection) {
      Collection out = (pValue instanceof Set) ? new LinkedHashSet() : new ArrayList();
      for (Object o : (Collection) pValue)
        out.add(unwrapValue(o));
      return out;
    }
    return pValue;
  }

  //-------------------------------------
  // Repository

  public RepositoryItem getItem(String pId) throws RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  /**
   * Returns the secured item: needs READ on the item type and LIST on the item.
   */
  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    checkAccess(pDescriptorName, StandardAccessRights.READ);
    GenericSecuredRepositoryItem item = (GenericSecuredRepositoryItem) wrapItem(mRepository.getItem(pId, pDescriptorName));
    if (item != null)
      checkAccess(item, StandardAccessRights.LIST);
    return item;
  }

  public RepositoryItem[] getItems(String[] pIds) throws RepositoryException {
    return getItems(pIds, getDefaultViewName());
  }

  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException {
    if (pIds == null)
      return null;
    RepositoryItem[] items = new RepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++)
      items[i] = getItem(pIds[i], pDescriptorName);
    return items;
  }

  public String getDefaultViewName() { return mRepository.getDefaultViewName(); }

  public String[] getViewNames() { return mRepository.getViewNames(); }

  /** Returns the secured view of the wrapped repository's view of that name. */
  public synchronized RepositoryView getView(String pViewName) throws RepositoryException {
    RepositoryView view = mViews.get(pViewName);
    if (view == null) {
      RepositoryView raw = mRepository.getView(pViewName);
      if (raw == null)
        return null;
      view = new SecuredView(raw);
      mViews.put(pViewName, view);
    }
    return view;
  }

  public RepositoryView getView(RepositoryItemDescriptor pItemDescriptor) throws RepositoryException {
    return getView(pItemDescriptor.getItemDescriptorName());
  }

  public String[] getItemDescriptorNames() { return mRepository.getItemDescriptorNames(); }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    return mItemDescriptors.get(pName);
  }

  public RepositoryItemDescriptor getItemDescriptor(RepositoryItemDescriptor pItemDescriptor)
    throws RepositoryException {
    return getItemDescriptor(pItemDescriptor.getItemDescriptorName());
  }

  public String toString() {
    return getClass().getSimpleName() + "(" + getRepositoryName() + ")";
  }

  //-------------------------------------
  /**
   * A view of the wrapped repository's view: queries need READ on the item type and return
   * only the secured items the user may read. Results differ per user, so none are cached.
   */
  class SecuredView extends RepositoryViewImpl implements SecuredRepositoryView
  {
    RepositoryView mRawView;

    SecuredView(RepositoryView pRawView) {
      mRawView = pRawView;
      setViewName(pRawView.getViewName());
      setQueryCacheSize(0);
    }

    public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
      return getSecuredItemDescriptor(mRawView.getItemDescriptor().getItemDescriptorName());
    }

    public QueryBuilder getQueryBuilder() { return mRawView.getQueryBuilder(); }

    public int executeCountQuery(Query pQuery) throws RepositoryException {
      RepositoryItem[] items = executeUncachedQuery(pQuery, null);
      return items == null ? 0 : items.length;
    }

    public RepositoryItem[] executeUncachedQuery(Query pQuery, QueryOptions pOptions)
      throws RepositoryException {
      String type = mRawView.getItemDescriptor().getItemDescriptorName();
      checkAccess(type, StandardAccessRights.READ);
      RepositoryItem[] raw = mRawView.executeQuery(pQuery,
        new QueryOptions(0, END_INDEX_ALL, pOptions == null ? null : pOptions.getSortDirectives(), null));
      if (raw == null)
        return null;
      List<RepositoryItem> visible = new ArrayList<RepositoryItem>(raw.length);
      try {
        for (RepositoryItem r : raw) {
          GenericSecuredRepositoryItem item = (GenericSecuredRepositoryItem) wrapItem(r);
          if (item.hasAccess(StandardAccessRights.READ))
            visible.add(item);
        }
      }
      catch (atg.security.SecurityException e) {
        throw new RepositorySecurityException(e);
      }
      return applyQueryOptions(visible, pOptions == null ? null
        : new QueryOptions(pOptions.getStartingIndex(), pOptions.getEndingIndex(), null, null));
    }
  }
}
