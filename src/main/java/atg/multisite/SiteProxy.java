package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.Collections;

/**
 * A proxy for a site that is identified by its ID. Every call looks the site
 * up through the site storage adapter and delegates to it; if the site
 * cannot be found, default values are returned.
 */
public class SiteProxy implements Site {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteProxy.java#3 $$Change: 1174377 $";
  //-------------------------------------
  // property id,  the id of the site
  //-------------------------------------
  protected String mId;
  //-------------------------------------
  // property adapter
  //-------------------------------------
  protected transient RepositorySiteStorageAdapter mAdapter;

  /**
   * Creates a new SiteProxy.
   * 
   * @param pId The ID of the site to proxy.
   * @param pAdapter The site adapter to use to load the site.
   */
  public SiteProxy(String pId, RepositorySiteStorageAdapter pAdapter) {
    mId = pId;
    mAdapter = pAdapter;
  }
  
  //-------------------------------------
  /**
   * Gets the ID of the site to proxy.
   * 
   * @return The site ID.
   */
  //-------------------------------------
  public String getId() {
    return mId;
  }

  //-------------------------------------
  /**
   * Returns the Site represented by this proxy, loaded through the adapter.
   * 
   * @return The Site represented by this proxy, or null if there is no
   *    adapter or ID, or the site could not be loaded.
   */
  //-------------------------------------
  protected Site getSite() {
    // Nothing is cached. Each call loads the site through the adapter again.
    if (mAdapter==null || mId==null) return null;
    Site oSite = null;
    try {
      oSite = mAdapter.getSiteViaProxy(mId);
    } catch (SiteContextException e) {
      // Load failures are logged and swallowed, so callers see the null result and the accessors
      // fall back to their defaults.
      mAdapter.logError(e);
    }
    return oSite;
  }

  //-------------------------------------
  // method getItemDescriptor
  //-------------------------------------
  /**
   * Gets the item descriptor of this proxied site.
   * 
   * @return The item descriptor of this proxied site.
   * 
   * @throws RepositoryException When the item descriptor cannot be retrieved.
   */
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException
  {
    // getSite() runs twice here, so two lookups are made and the value comes from the second one.
    if (getSite() == null)
      return null;
    else
      return getSite().getItemDescriptor();
  }

  //-------------------------------------
  // method getPropertyValue
  //-------------------------------------
  /**
   * Returns the value for the property with the specified name.
   * 
   * @param pPropertyName Name of the property to retrieve.
   * 
   * @return value for the property, or null if the site cannot be loaded.
   */
  public Object getPropertyValue(String pPropertyName)
  {
    if (getSite() == null)
      return null;
    else
      return getSite().getPropertyValue(pPropertyName);
  }

  //-------------------------------------
  // method getRepository
  //-------------------------------------
  /**
   * Returns the Repository which loaded this currently proxied site.
   * 
   * @return The Repository which loaded this proxied site.
   */
  public Repository getRepository()
  {
    if (getSite() == null)
      return null;
    else
      return getSite().getRepository();
  }

  //-------------------------------------
  // method getRepositoryId
  //-------------------------------------
  /**
   * Gets the repository ID of the item that this is a proxy of.
   * 
   * @return The repository ID of the item that this is a proxy of, or null
   *    if the site cannot be loaded.
   */
  public String getRepositoryId()
  {
    if (getSite() == null)
      return null;
    else
      return getSite().getRepositoryId();
  }

  //-------------------------------------
  // method isTransient
  //-------------------------------------
  /**
   * Returns whether the referred-to site is transient.
   * 
   * @return Whether the proxied site is transient; true if the site cannot
   *    be loaded.
   */
  public boolean isTransient()
  {
    // A site that cannot be loaded is reported as transient.
    if (getSite() == null)
      return true;
    else
      return getSite().isTransient();
  }

  //-------------------------------------
  // method getItemDisplayName
  //-------------------------------------
  /**
   * Returns the item display name for the currently proxied site item.
   * 
   * @return The item display name for the proxied site item.
   */
  public String getItemDisplayName()
  {
    if (getSite() == null)
      return null;
    else
      return getSite().getItemDisplayName();
  }

  /**
   * Returns the context memberships of the proxied site.
   * 
   * @return The context memberships, or an empty list if the site cannot be
   *    loaded.
   */
  @SuppressWarnings("unchecked")
  public Collection<String> getContextMemberships() throws RepositoryException {
    // The empty list is immutable, so callers must not add to it.
    if (getSite()==null) return Collections.EMPTY_LIST;
    return getSite().getContextMemberships();
  }

  /**
   * Serialization support.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
    // mAdapter is transient and not written. Its Nucleus path is recorded instead, so the adapter
    // can be found again when the object is read.
    if (mAdapter!=null && mAdapter instanceof GenericService)
      mAdapterLocation = mAdapter.getAbsoluteName();
    out.defaultWriteObject();
  }

  /**
   * Serialization support.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Without a recorded path or a global Nucleus, mAdapter stays null after reading, and every
    // accessor then returns its default.
    if (mAdapterLocation!=null) {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if (nuc!=null) {
        RepositorySiteStorageAdapter adapter = 
          (RepositorySiteStorageAdapter)nuc.resolveName(mAdapterLocation, null, true);
        mAdapter = adapter;
      }
    }
  }

  /**
   * This field is not transient, so it is written by defaultWriteObject. It is set only in
   * writeObject.
   */
  private String mAdapterLocation;


}
