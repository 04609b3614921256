package atg.adapter.secure;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.UnsyncCaseInsensitiveHashtable;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.SecuredRepositoryItemDescriptor;
import atg.repository.SecuredRepositoryView;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecurityContext;
import atg.security.StandardAccessRights;
import atg.security.UnsupportedFeatureSecurityException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SecuredRepositoryItemDescriptor implementation.
 *
 * This class wraps an existing implementation of RepositoryItemDescriptor.
 * Child item descriptors are returned from the wrapped descriptor unsecured.
 */
public class GenericSecuredRepositoryItemDescriptor extends SecuredRepositoryObjectDescriptor 
implements
  SecuredRepositoryItemDescriptor,
  RepositoryItemDescriptorContainer
{
  private static final long serialVersionUID = -883521956017074395L;
  /** Version header */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/GenericSecuredRepositoryItemDescriptor.java#4 $$Change: 1179550 $";

  /** Security access rights */
  static public final AccessRight[] ITEM_DESCRIPTOR_RIGHTS = {
    StandardAccessRights.READ,
    StandardAccessRights.WRITE,
    StandardAccessRights.CREATE,
    StandardAccessRights.DELETE
  };
  /** Security access rights, keyed by name */
  static public final Map ITEM_DESCRIPTOR_RIGHTS_MAP = new HashMap(11);
  static {
    // Fills the lookup of the four item-descriptor rights by their own names. SecurityContext
    // receives both the array and this map, so a right must appear in both.
    for (int i = 0; i < ITEM_DESCRIPTOR_RIGHTS.length; i++)
      ITEM_DESCRIPTOR_RIGHTS_MAP.put(
        ITEM_DESCRIPTOR_RIGHTS[i].getName(),
        ITEM_DESCRIPTOR_RIGHTS[i]);
  }

  /**
   * Transient fields are skipped by default serialization. After deserialization they are null
   * unless something outside this class restores them. The case-insensitive property table below
   * is not transient.
   */
  private transient GenericSecuredRepository mRepository;
  private transient SecuredRepositoryView mView;

  /** property descriptors, keyed by name */
  private UnsyncCaseInsensitiveHashtable mPropertyDescriptorsByName = new UnsyncCaseInsensitiveHashtable(11);

  /** property security descriptors, keyed by name */
  private transient HashMap mPropertySecurityDescriptorsByName = new HashMap(16);

  /** Cached array of the property security descriptors */
  private transient SecuredRepositoryPropertyDescriptor[] mPropertySecurityDescriptors;

  /** Thin constructor. The property descriptors are initialized later by initializePropertyDescriptors. */
  public GenericSecuredRepositoryItemDescriptor(
    GenericSecuredRepository pRepository, RepositoryItemDescriptor pDescriptor)
  { super(pDescriptor);
    // The repository has to be assigned before the security context is built, because its security
    // configuration is read from mRepository.
    mRepository = pRepository;
    setSecurityContext(
      new SecurityContext(
        mRepository.getSecurityConfiguration(),
        ITEM_DESCRIPTOR_RIGHTS,
        ITEM_DESCRIPTOR_RIGHTS_MAP,
        this));
    // Every raw property gets a wrapper and a security descriptor under the same name, keeping
    // both maps' key sets aligned. The wrappers are not initialized here;
    // initializePropertyDescriptors does that later. The cached security array stays null until
    // first requested.
    DynamicPropertyDescriptor[] v = pDescriptor.getPropertyDescriptors();
    String name;
    for (int i = 0; i < v.length; i++) {
      name = v[i].getName();
      mPropertyDescriptorsByName.put(
        name,
        new WrappedRepositoryPropertyDescriptor
            (this, (RepositoryPropertyDescriptor) v[i]));
      // This map is a plain HashMap, so lookups here are case-sensitive, unlike
      // mPropertyDescriptorsByName.
      mPropertySecurityDescriptorsByName.put(
          name,
          new SecuredRepositoryPropertyDescriptor(this,name));
    }
  }


  /** Adds a dynamically registered property. */
  synchronized public void addDynamicProperty(RepositoryPropertyDescriptor pPropertyDescriptor)
  { String name = pPropertyDescriptor.getName();
    WrappedRepositoryPropertyDescriptor wrappedPropertyDesc =
      new WrappedRepositoryPropertyDescriptor(this,pPropertyDescriptor);

    // Unlike constructor-time properties, a dynamic property is initialized at once, since the
    // bulk initialization may already have run.
    wrappedPropertyDesc.initialize();
    mPropertyDescriptorsByName.put(name,wrappedPropertyDesc);
    mPropertySecurityDescriptorsByName.put(name,new SecuredRepositoryPropertyDescriptor(this,name));
    // Rebuilding under this lock means callers of getSecuredRepositoryPropertyDescriptors see the
    // new property without another lazy build.
    rebuildSecuredRepositoryPropertyDescriptorsArray();
  }


  /** Removes a dynamically registered property. */
  synchronized public void removeDynamicProperty(String pPropertyDescriptorName)
  { mPropertyDescriptorsByName.remove(pPropertyDescriptorName);
    mPropertySecurityDescriptorsByName.remove(pPropertyDescriptorName);
    // The cached array would otherwise still return the removed property.
    rebuildSecuredRepositoryPropertyDescriptorsArray();
  }


  public SecuredRepositoryPropertyDescriptor getSecuredRepositoryPropertyDescriptor(String pName) {
    // A name that differs only in case, or is unknown, yields null. The ACL and access methods
    // below treat null as "not a repository property".
    return (SecuredRepositoryPropertyDescriptor)mPropertySecurityDescriptorsByName.get(pName);
  }


  public SecuredRepositoryPropertyDescriptor[] getSecuredRepositoryPropertyDescriptors()
  {
    // The null check and rebuild hold the same lock as add, remove and hide, so the array is never
    // built while those maps change.
    synchronized(this)
    {
      if(mPropertySecurityDescriptors == null)
        rebuildSecuredRepositoryPropertyDescriptorsArray();
    }
    return mPropertySecurityDescriptors;
  }

  /** Builds the SecuredRepositoryPropertyDescriptors based on the property security descriptor*/
  protected void rebuildSecuredRepositoryPropertyDescriptorsArray()
  {
    // This method does not lock on its own; every caller shown holds the lock on this. Array order
    // follows HashMap iteration, not declaration order.
    Iterator descIter = mPropertySecurityDescriptorsByName.values().iterator();
    SecuredRepositoryPropertyDescriptor[] descriptors = new SecuredRepositoryPropertyDescriptor[mPropertySecurityDescriptorsByName.size()];
    int i = 0;
    while (descIter.hasNext())
    {
      descriptors[i] = (SecuredRepositoryPropertyDescriptor)descIter.next();
      i++;
    }
    // The field is assigned only after the array is fully filled, so readers never see a partly
    // filled array.
    mPropertySecurityDescriptors = descriptors;
  }


  /** Removes the given property from this descriptor. */
  synchronized void hideProperty(String pPropertyName)
  { mPropertyDescriptorsByName.remove(pPropertyName);
    mPropertySecurityDescriptorsByName.remove(pPropertyName);
    // The array is cleared here rather than rebuilt; the next
    // getSecuredRepositoryPropertyDescriptors call rebuilds it.
    mPropertySecurityDescriptors = null;
  }


  /** Initializes all property descriptors. */
  void initializePropertyDescriptors()
  { Enumeration elements = mPropertyDescriptorsByName.elements();
    while (elements.hasMoreElements())
      ((WrappedRepositoryPropertyDescriptor) elements.nextElement()).initialize();
  }


  /**
   * Returns true if given object is a RepositoryItemDescriptor, with equal
   * Repository and item-descriptor name.
   */
  public boolean equals(Object pObj) {
    // Two descriptors are equal when they hold the same repository instance (identity, not equals)
    // and the same descriptor name. With a null repository, only the same object is equal. This
    // agrees with hashCode.
    if (pObj instanceof RepositoryItemDescriptor) {
      RepositoryItemDescriptor rid = (RepositoryItemDescriptor) pObj;
      if (this == rid)
        return true;
      Repository repo = getRepository();
      if (repo != null && repo == rid.getRepository()) {
        if (!getItemDescriptorName().equals(rid.getItemDescriptorName()))
          return false;
        return true;
      }
    }
    return false;
  }


  /** Returns given sub-descriptor of this descriptor. */
  public RepositoryItemDescriptor getItemDescriptor(String pName)
    throws RepositoryException
  { RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    // Sub-descriptors come back raw, with no security wrapper. If the raw descriptor is not a
    // container, the result is null.
    if (rawDescriptor instanceof RepositoryItemDescriptorContainer)
      return ((RepositoryItemDescriptorContainer) rawDescriptor).getItemDescriptor(pName);
    return null;
  }


  /** Returns list of unsecured child item-descriptor names. */
  public String[] getItemDescriptorNames() {
    RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    if (rawDescriptor instanceof RepositoryItemDescriptorContainer)
      return ((RepositoryItemDescriptorContainer) rawDescriptor).getItemDescriptorNames();
    return null;
  }


  /** Returns secured parent item descriptor for this item-descriptor. */
  public RepositoryItemDescriptor getParentItemDescriptor() {
    RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    if (rawDescriptor instanceof RepositoryItemDescriptorContainer) {
      RepositoryItemDescriptor parentDesc =
        ((RepositoryItemDescriptorContainer) rawDescriptor).getParentItemDescriptor();
      if (parentDesc == null)
        return null;
      try {
        // The parent is looked up by name in the secured repository, so the caller gets the
        // secured descriptor. A failed lookup yields null rather than an exception.
        return mRepository.getItemDescriptor(parentDesc.getItemDescriptorName());
      }
      catch (RepositoryException e) {
        return null;
      }
    }
    return null;
  }


  /** Returns JavaBeans descriptor for this item-descriptor. */
  public DynamicBeanDescriptor getBeanDescriptor() {
    return getRawItemDescriptor().getBeanDescriptor();
  }


  /** Returns descriptors for all repository item properties. */
  public DynamicPropertyDescriptor[] getPropertyDescriptors() {
    // These are the wrapped descriptors, in table order.
    DynamicPropertyDescriptor[] v = new DynamicPropertyDescriptor[mPropertyDescriptorsByName.size()];
    int i = 0;
    Enumeration elements = mPropertyDescriptorsByName.elements();
    while (elements.hasMoreElements())
      v[i++] = (DynamicPropertyDescriptor) elements.nextElement();
    return v;
  }


  /** Returns true if this item-descriptor has given property. */
  public boolean hasProperty(String pPropertyName) {
    return mPropertyDescriptorsByName.get(pPropertyName) != null;
  }


  /** Returns names of all repository item properties. */
  public String[] getPropertyNames() {
    String[] v = new String[mPropertyDescriptorsByName.size()];
    int i = 0;
    Enumeration keys = mPropertyDescriptorsByName.keys();
    while (keys.hasMoreElements())
      v[i++] = (String) keys.nextElement();
    return v;
  }


  /** Returns descriptors for the given repository-item property name. */
  public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
    // A null name returns null without reaching the table.
    if (pPropertyName == null)
      return null;
    return (DynamicPropertyDescriptor) mPropertyDescriptorsByName.get(pPropertyName);
  }


  /** Returns true if the given object is an item of this item-descriptor. */
  public boolean isInstance(Object pObj) {
    if (pObj instanceof RepositoryItem)
    {
      RepositoryItem item = (RepositoryItem) pObj;

      // Secured items are unwrapped.
      if (pObj instanceof GenericSecuredRepositoryItem) {
        // The raw descriptor only recognizes raw items, so a secured item is tested through the
        // item it wraps.
        item = ((GenericSecuredRepositoryItem) pObj).mItem;
      }
      return getRawItemDescriptor().isInstance(item);
    }
    return false;
  }


  /** Compares the raw descriptors of this and the given secured descriptor. */
  public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
    // A raw descriptor is never an instance match, even if it is the one this object wraps.
    if (!(pDynamicBeanInfo instanceof GenericSecuredRepositoryItemDescriptor))
      return false;

    GenericSecuredRepositoryItemDescriptor descriptor = (GenericSecuredRepositoryItemDescriptor) pDynamicBeanInfo;

    return getRawItemDescriptor().areInstances(descriptor.getRawItemDescriptor());
  }


  /** Returns the repository of which this is a descriptor. */
  public Repository getRepository() {
    return mRepository;
  }


  /**
   * Returns item-descriptor name for the this descriptor.
   */
  public String getItemDescriptorName() {
    return getRawItemDescriptor().getItemDescriptorName();
  }


  /** Returns view in which this item-descriptor can be accessed. */
  public RepositoryView getRepositoryView() {
    // The view is cached once found. If the lookup throws, the field stays null and the next call
    // tries again.
    if (mView == null) {
      try {
        mView = (SecuredRepositoryView) mRepository.getView(
            (getRawItemDescriptor().getRepositoryView()).getViewName());
      }
      catch (RepositoryException e) {
      }
    }
    return mView;
  }


  /**
   * These three methods change only the raw descriptor. The wrapper and security maps are not
   * updated here.
   */
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
    getRawItemDescriptor().addPropertyDescriptor(pPropertyDescriptor);
  }


  public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
    getRawItemDescriptor().updatePropertyDescriptor(pPropertyDescriptor);
  }


  public void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
    getRawItemDescriptor().removePropertyDescriptor(pPropertyName);
  }


  /** Returns null if this property is not a Repository property. */
  public AccessControlList getPropertyAccessControlList(String pPropertyName)
      throws atg.security.SecurityException
  { SecuredRepositoryPropertyDescriptor propertyDescriptor = getSecuredRepositoryPropertyDescriptor(pPropertyName);
    // An unknown property yields a null ACL, where the setter below throws.
    if (propertyDescriptor == null)
      return null;
    return propertyDescriptor.unsecuredGetAccessControlList();
  }


  /** Throws security exception if this property is not a Repository property. */
  public void setPropertyAccessControlList(String pPropertyName, AccessControlList pNewAcl)
      throws atg.security.SecurityException
  { SecuredRepositoryPropertyDescriptor propertyDescriptor = getSecuredRepositoryPropertyDescriptor(pPropertyName);
    if (propertyDescriptor == null)
      throw new UnsupportedFeatureSecurityException("setPropertyAccessControlList: " + pPropertyName);
    // Only a read-only ACL is stored. A mutable one is copied first, so the caller's object stays
    // editable and later edits to it do not reach the stored ACL.
    if (!pNewAcl.isReadOnly()) {
      pNewAcl = new AccessControlList(pNewAcl);
      pNewAcl.setReadOnly(true);
    }
    propertyDescriptor.unsecuredSetAccessControlList(pNewAcl);
  }


  /** Throws security exception if this property is not a Repository property. */
  public AccessRight[] getPropertyAccessRights(String pPropertyName)
      throws atg.security.SecurityException
  { SecuredRepositoryPropertyDescriptor propertyDescriptor = getSecuredRepositoryPropertyDescriptor(pPropertyName);
    if (propertyDescriptor == null)
      throw new UnsupportedFeatureSecurityException("getPropertyAccessRights: " + pPropertyName);
    return propertyDescriptor.getSecurityContext().getAccessRights();
  }


  /** Returns true if this property is not a Repository property. */
  public boolean hasPropertyAccess(String pPropertyName, AccessRight pRight)
      throws atg.security.SecurityException
  { SecuredRepositoryPropertyDescriptor propertyDescriptor = getSecuredRepositoryPropertyDescriptor(pPropertyName);
    // An unknown property grants every right, whereas the ACL setter and getPropertyAccessRights
    // throw for the same name.
    if (propertyDescriptor == null)
      return true;
    return propertyDescriptor.hasAccess(pRight);
  }


  /**
   * Returns true if this item-descriptor is part of a persistence scheme in
   * which its items have composite keys.
   */
  public boolean hasCompositeKey() {
    return getRawItemDescriptor().hasCompositeKey();
  }


  /**
   * Encodes key components into composite key (identifier).
   */
  public String encodeCompositeKey(String[] pIdValues)
      throws
        RepositoryException
  { return getRawItemDescriptor().encodeCompositeKey(pIdValues);
  }


  /** Returns the display name property of a GSA descriptor, otherwise null. */
  public String getItemDisplayNameProperty() {
    RepositoryItemDescriptor rawDescriptor = getRawItemDescriptor();
    // Only GSA descriptors carry this; all others give null.
    if (rawDescriptor instanceof GSAItemDescriptor)
      return ((GSAItemDescriptor) rawDescriptor).getItemDisplayNameProperty();
    return null;
  }


  /**
   * Returns the hash-code for this descriptor:
   * <CODE>repository.hashcode() ^ getItemDescriptorName().hashCode()</CODE>,
   * skipping null parts.
   */
  public int hashCode() {
    Repository repo = getRepository();
    String name = getItemDescriptorName();
    // A null part contributes 0. For example, a repository hash of 5 and a name hash of 3 give 5 ^
    // 3 = 6.
    int hashCode = 0;
    if (repo != null)
      hashCode = repo.hashCode();
    if (name != null)
      hashCode ^= name.hashCode();
    return hashCode;
  }

  /**
   * Gets the property that contains the context membership information.
   * @return context membership repository property
   */
  public RepositoryPropertyDescriptor getContextMembershipProperty(){
    RepositoryPropertyDescriptor contextMembershipProperty = getRawItemDescriptor().getContextMembershipProperty();
    if(contextMembershipProperty == null)
      return null;
    // This maps the raw property to its wrapper by name. It returns null if that name was hidden
    // or removed here.
    return (RepositoryPropertyDescriptor)mPropertyDescriptorsByName.get(contextMembershipProperty.getName());
  }
  /**
   * Returns true if context membership is configured
   */
  public boolean isContextMembershipEnabled(){
    return getContextMembershipProperty() != null;
  }

  /**
   * The display name may be one of any number of (defined) properties.
   * @return display name property
   */
  public RepositoryPropertyDescriptor getDisplayNameProperty()
  {
    RepositoryPropertyDescriptor displayNameProp = getRawItemDescriptor().getDisplayNameProperty();
    if(displayNameProp == null)
      return null;
    // Resolved through the wrapper table, so a hidden property yields null.
    return (RepositoryPropertyDescriptor)(getPropertyDescriptor(displayNameProp.getName()));
  }

}
