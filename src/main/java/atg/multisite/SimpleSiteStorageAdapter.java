package atg.multisite;

import atg.beans.DynamicBeanDescriptor;
import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicPropertyDescriptor;
import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A minimal implementation of SiteStorageAdapter. Every site is presented as a transient instance of the item
 * descriptor "siteConfiguration", and only the property "id" has a value.
 * 
 * This implementation can be used as an example for classes which implement SiteStorageAdapter.
 */

public class SimpleSiteStorageAdapter extends GenericService implements SiteStorageAdapter {

  
  // ---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/multisite/SimpleSiteStorageAdapter.java#4 $$Change: 1179550 $";
  

  /////////////////////////////////////////////////////////////////////////////
  // 
  // Section: Member Variables
  //
  /////////////////////////////////////////////////////////////////////////////
  
  RepositoryItemDescriptor mSimpleSiteDescriptor;
  
  
  /////////////////////////////////////////////////////////////////////////////
  // 
  // Section: Constructor
  //
  /////////////////////////////////////////////////////////////////////////////
  
  /**
   * We construct the RepositoryItemDescriptor object that will be returned by SimpleSite.getItemDescriptor()
   */
  
  public SimpleSiteStorageAdapter() {
    // One descriptor is built per adapter and shared by every SimpleSite it hands out.
    mSimpleSiteDescriptor = new SimpleSiteDescriptor();
    
  }  // constructor
  
  
  /////////////////////////////////////////////////////////////////////////////
  // 
  // Section: Site Retrieval API
  //
  /////////////////////////////////////////////////////////////////////////////
  
  /**
   * Returns a new transient SimpleSite with the given id. The ID type is a String.
   */
  
  public Site getSite(String pSiteId) throws SiteContextException {
    // Each call builds a new SimpleSite, so two calls with the same id return distinct objects.
    // SiteContextImpl.equals compares sites by id, so contexts built from them still compare
    // equal.
    SimpleSite site = new SimpleSite();
    site.setId(pSiteId);

    return site;
    
  }  // getSite()
  
  
  /**
   * Always returns an empty set.
   */

  public Set<Site> getSites(Set<String> pSiteIds) throws SiteContextException {
    // The requested ids are ignored, and the returned set is immutable.
    return Collections.emptySet();
    
  }  // getSites()
  
  
  /**
   * Not supported; always returns null.
   */
  
  public Site[] getSitesByType(String pType) throws SiteContextException {
    return null;
    
  }  // getSitesByType()
  
  
  /**
   * Not supported; always returns null.
   */
  
  public Site[] getAllSites() throws SiteContextException {
    return null;
    
  }  // getAllSites()
  
  

  /////////////////////////////////////////////////////////////////////////////
  // 
  // Section: Site
  //
  /////////////////////////////////////////////////////////////////////////////
  
  /**
   * This is the object returned by getSite().
   */
  
  public class SimpleSite implements Site {
    
    private String mId;
    
    
    public SimpleSite() {
      
    }  // constructor
    

    public void setId(String pId) {
      mId = pId;
      
    }  // setId()
    
    
    /**
     * Gets the unique identifier of the item in the repository.
     * 
     * @return a unique identifier, or null if no id is available
     */
    
    public String getId() {
      return mId;
      
    }  // getId()
    
    
    /**
     * Returns the property value if the property exists, null otherwise. SimpleSite supports the "id" property, and
     * nothing else.
     */
    
    public Object getPropertyValue(String pPropertyName) {
      // pPropertyName must not be null. Only "id" has a value here. "name" is declared in the
      // descriptor but still returns null.
      if (pPropertyName.equals("id")) {
        return getId();
      } else {
        return null;
      }

    }  // getPropertyValue()
    
    
    /**
     * Returns the descriptor for this object
     */
    
    public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
      // This reads the enclosing adapter's field, so every site from one adapter reports the same
      // descriptor instance.
      if (mSimpleSiteDescriptor != null) {
        return mSimpleSiteDescriptor;
      } else {
        return null;
      }
    }  // getItemDescriptor()
    
    
    /**
     * Gets the id of the item. This is the same as getId().
     * 
     * @return a unique identifier, or null if no id is available
     */
    
    public String getRepositoryId() {
      return getId();
      
    }  // getRepositoryId()
    
    
    /**
     * Gets the name of the item. A SimpleSite has no name, so this method returns null.
     * @return null
     */
    
    public String getItemDisplayName() {
      return null;
      
    }  // getItemDisplayName()
    
    
    /**
     * Gets the repository that contains this item. There is no repository for a SimpleSite, so this method returns
     * null.
     * 
     * @return the repository that contains this item.
     */
    
    public Repository getRepository() {
      return null;
      
    }  // getRepository()
    
    
    /**
     * Returns true if this repository item represents a transient item.
     * @return true if a transient item
     */
    
    public boolean isTransient() {
      // Always true, which matches getRepository() returning null.
      return true;
    }

    public Collection<String> getContextMemberships() throws RepositoryException {
      return Collections.emptyList();
    }
    
  }  // SimpleSite
  

  /////////////////////////////////////////////////////////////////////////////
  // 
  // Section: SimpleSiteDescriptor
  //
  /////////////////////////////////////////////////////////////////////////////
  
  public class SimpleSiteDescriptor implements RepositoryItemDescriptor {
    
    /**
     * Keyed by property name. Filled only in the constructor with "id" and "name"; the update, add
     * and remove methods below leave it unchanged.
     */
    private Map<String, DynamicPropertyDescriptor> mPropDescriptors = new HashMap<String, DynamicPropertyDescriptor>();
    
    public SimpleSiteDescriptor() {
      String n = "id";
      DynamicPropertyDescriptor d = new DynamicPropertyDescriptor(n);
      d.setPropertyType(String.class);
      mPropDescriptors.put(n, d);
      
      // "name" is declared so that hasProperty("name") is true, even though SimpleSite never
      // supplies a value for it.
      n = "name";
      d = new DynamicPropertyDescriptor(n);
      d.setPropertyType(String.class);
      mPropDescriptors.put(n, d);
    }  // constructor
    
    
    /**
     * Returns a bean descriptor named "siteConfiguration".
     */
    
    public DynamicBeanDescriptor getBeanDescriptor() {
      // A new bean descriptor is created on each call; its name matches getItemDescriptorName().
      return new DynamicBeanDescriptor("siteConfiguration");
    }  // getBeanDescriptor()
    
    
    /**
     * Returns the descriptors for the properties of this descriptor, in no particular order. 
     */
    
    public DynamicPropertyDescriptor[] getPropertyDescriptors() {
      
      DynamicPropertyDescriptor[] array = null;
      
      Collection<DynamicPropertyDescriptor> values = mPropDescriptors.values();
      // A new array is built on each call, so callers may modify it without touching the map.
      // Order follows HashMap iteration, not insertion.
      array = values.toArray(new DynamicPropertyDescriptor[values.size()]);
          
      return array;
    }  // getPropertyDescriptors()
    
    
    /**
     * Returns true if this descriptor has the named property
     */
    
    public boolean hasProperty(String pPropertyName) {
      if (mPropDescriptors == null) {
        return false;
      }
      return mPropDescriptors.containsKey(pPropertyName);
    }  // hasProperty()
    
    
    /**
     * Returns the names of the properties of this descriptor
     */
    
    public String[] getPropertyNames() {
      if (mPropDescriptors == null) {
        return null;
      }
      
      Set<String> keys = mPropDescriptors.keySet();
      // Like getPropertyDescriptors, this copies into a fresh array whose order is unspecified.
      String[] array = keys.toArray(new String[keys.size()]);
      
      return array;
    }  // getPropertyNames()
    
    
    /**
     * Returns the DynamicPropertyDescriptor for the named property
     */
    
    public DynamicPropertyDescriptor getPropertyDescriptor(String pPropertyName) {
      
      // A null name returns null here rather than being passed to the map.
      if (mPropDescriptors == null || pPropertyName == null) {
        return null;
      }
      
      return mPropDescriptors.get(pPropertyName);
    }  // getPropertyDescriptor()
    
    
    /**
     * Returns the repository of this item descriptor
     */
    
    public Repository getRepository() {
      return null;
    }  // getRepository()
    
    
    /**
     * Returns the name of this item descriptor
     */
    
    public String getItemDescriptorName() {
      return "siteConfiguration";
    }  // getItemDescriptorName()
    
    
    /**
     * Gets the RepositoryView in which item descriptors exist. There is none here, so this returns null.
     * 
     * @return RepositoryView
     */
    
    public RepositoryView getRepositoryView() {
      return null;
    }
    
    
    public void updatePropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
    }
    
    
    public void removePropertyDescriptor(String pPropertyName) throws RepositoryException {
    }
    
    
    public boolean hasCompositeKey() {
      return false;
    }
    
    
    public String encodeCompositeKey(String[] pIdValues) throws RepositoryException {
      return null;
    }
    
    
    /**
     * This returns false for every object, including SimpleSite instances from this adapter.
     */
    public boolean isInstance(Object pObj) {
      return false;
    }


    public boolean areInstances(DynamicBeanInfo pDynamicBeanInfo) {
      return false;
    }


    public void addPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) throws RepositoryException {
      
    }


    public RepositoryPropertyDescriptor getContextMembershipProperty() {
      return null;
    }


    public boolean isContextMembershipEnabled() {
      return false;
    }


    @Override
    public RepositoryPropertyDescriptor getDisplayNameProperty() {
      return null;
    }
    
    
  }  // SimpleSiteDescriptor
  
  
}
