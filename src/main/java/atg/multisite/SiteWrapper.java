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
 * Site wrapper class that delegates to the
 * Site object provided by the SiteContextManager. Declared as non-final 
 * to allow custom Site wrapper implementations if necessary.
 *
 */
public class SiteWrapper implements Site
{
  //---------------------------------------------------------------------------
  // Class Variables
  //---------------------------------------------------------------------------

  /**
   *The class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SiteWrapper.java#3 $$Change: 1174377 $";
  
  //---------------------------------------------------------------------------
  // data members
  //---------------------------------------------------------------------------
  
  //-------------------------------------
  // property: SiteRepositoryLocation
  //-------------------------------------
  protected String mSiteRepositoryLocation;

  //-------------------------------------
  // property: SiteRepository
  //-------------------------------------
  private transient Repository mSiteRepository;

  //-------------------------------------
  /**
   * Sets property SiteRepository.
   **/
  public void setSiteRepository(Repository pSiteRepository)
  {
    mSiteRepository = pSiteRepository;
  }
  
  //-------------------------------------
  /**
   * Returns property SiteRepository.
   **/  
  public Repository getSiteRepository() 
  {
    return mSiteRepository;
  }

  //-------------------------------------
  // property: SiteConfigurationItemType
  //-------------------------------------
  private String mSiteConfigurationItemType;

  //-------------------------------------
  /**
   * Sets property SiteConfigurationItemType.
   * 
   * @param pSiteConfigurationItemType a <code>String</code> value
   */
  public void setSiteConfigurationItemType(String pSiteConfigurationItemType)
  {
    mSiteConfigurationItemType = pSiteConfigurationItemType;
  }
  
  //-------------------------------------
  /**
   * Returns property SiteConfigurationItemType.
   * 
   * @return a <code>String</code> value
   */
  public String getSiteConfigurationItemType() 
  {
    return mSiteConfigurationItemType;
  }

  //---------------------------------------------------------------------------
  // methods
  //---------------------------------------------------------------------------  

  //---------------------------------------------------------------------------
  // method: getWrappedSite
  //---------------------------------------------------------------------------
  /**
   * @return the current site from the SiteContextManager;
   * returns null if there is no current site 
   */
  protected Site getWrappedSite()
  {
    // Resolved on every call, not cached. Each method reflects whatever site SiteContextManager
    // reports as current at that moment, so one wrapper instance can serve any site context.
    return SiteContextManager.getCurrentSite();
  }

  //---------------------------------------------------------------------------
  // method: isNull
  //---------------------------------------------------------------------------
  /**
   * Returns true if there is no wrapped Site.
   **/
  public boolean isNull()
  {
    // No current site means every delegating method below returns its empty answer instead of
    // calling through.
    if(getWrappedSite() == null)
      return true;
    else
      return false;
  }

  //---------------------------------------------------------------------------
  // method: getId
  //---------------------------------------------------------------------------
  /**
   * Returns null if there is no wrapped Site.
   * @return the String representation of the Site id, or null if there is no wrapped site.
   **/
  public String getId()
  {
    if (getWrappedSite() == null)
    {
      return null;
    }
    return getWrappedSite().getId();
  }

  //---------------------------------------------------------------------------
  // method: getRepositoryId
  //---------------------------------------------------------------------------
  /**
   * Returns null if there is no wrapped Site.
   * @return the String representation of the Site repository id, or 
   * null if there is no wrapped site.
   **/
  public String getRepositoryId()
  {
    if (getWrappedSite() == null)
    {
      return null;
    }
    return getWrappedSite().getRepositoryId();
  }

  //---------------------------------------------------------------------------
  // method: getItemDisplayName
  //---------------------------------------------------------------------------
  /**
   * Returns null if there is no wrapped Site.
   *
   * @return the String representation of the Site item display name, or 
   * null if there is no wrapped site.
   **/
  public String getItemDisplayName()
  {
    if (getWrappedSite() == null)
    {
      return null;
    }
    return getWrappedSite().getItemDisplayName();
  }

  //---------------------------------------------------------------------------
  // method: getPropertyValue
  //---------------------------------------------------------------------------
  /**
   * Returns null if there is no wrapped Site or the property name is null.
   *
   * @return the Object that is the value of the requested 
   * Site property, or null if there is no wrapped site.
   **/
  public Object getPropertyValue(String pPropertyName)
  {
    // A null property name returns null without reaching the wrapped site.
    if ((getWrappedSite() == null) || (pPropertyName == null))
    {
      return null;
    }
    return getWrappedSite().getPropertyValue(pPropertyName); 
  }

  //---------------------------------------------------------------------------
  // method: getRepository
  //---------------------------------------------------------------------------
  /**
   * @return the site repository configured on this wrapper.
   **/
  public Repository getRepository()
  {
    // The repository comes from this wrapper's own configuration, not from the wrapped site. It
    // stays the same whichever site is current.
    return getSiteRepository();
  }

  //---------------------------------------------------------------------------
  // method: getItemDescriptor
  //---------------------------------------------------------------------------
  /**
   * Returns null if there is no repository.
   * @return the descriptor of the site configuration item type, or null if there is 
   * no repository.
   **/  
  public RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException
  {
    if (getRepository() == null)
    {
      return null;
    }
    // The descriptor is looked up by the configured item type, not taken from the wrapped site. An
    // unset item type is passed through as null.
    return getRepository().getItemDescriptor(getSiteConfigurationItemType());
  }

  //---------------------------------------------------------------------------
  // method: isTransient
  //---------------------------------------------------------------------------
  /**
   * Indicates whether the item is a transient.
   * If this item wraps a null site object then isTransient will return true, 
   * otherwise the wrapped object's isTransient value is returned.
   * 
   * @return whether this item is a transient
   */
  public boolean isTransient()
  {
    if (getWrappedSite() == null)
    {
      // With no current site the wrapper reports itself as transient.
      return true;
    }
    return getWrappedSite().isTransient();
  }

  //---------------------------------------------------------------------------
  // method: getContextMemberships
  //---------------------------------------------------------------------------
  /*
   * Returns the context memberships for this site item.
   *
   * @return IDs of any contexts of which this item is a member.
   * @throws RepositoryException if an exception occurs while reading the item.
   */
  public Collection<String> getContextMemberships() throws RepositoryException
  {
    if (getWrappedSite() == null)
    {
      // An empty list, not null, so callers can iterate without a null check.
      return Collections.EMPTY_LIST;
    }
    return getWrappedSite().getContextMemberships();
  }
  //---------------------------------------------------------------------------
  // method: writeObject
  //---------------------------------------------------------------------------
  /**
   * Serialization support to always store the repository location and not the
   * repository itself.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    // The repository field is transient, so only its Nucleus absolute name is written. If the
    // repository is not a GenericService, the location keeps whatever value it already held.
    if(getSiteRepository() != null &&
        getSiteRepository() instanceof GenericService)
    {
      this.mSiteRepositoryLocation =
        ((GenericService)getSiteRepository()).getAbsoluteName();
    }
    out.defaultWriteObject();
  } //writeObject
  /**
   * Serialization support to always store the repository location and resolve
   * the repository on read.
   */
  private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
    // When no location was written or there is no global Nucleus, the repository stays null after
    // deserialization.
    if(this.mSiteRepositoryLocation != null)
    {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if(nuc != null)
      {
        Repository siteRepository =
          (Repository)nuc.resolveName(this.mSiteRepositoryLocation, null, true);
        setSiteRepository(siteRepository);
      }
    }
  } //readObject

} //SiteWrapper
