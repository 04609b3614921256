package atg.multisite;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * This class implements a serializable repository item for use by
 * the site context manager to store site configurations
 * in memory. It is not modifiable or addable/removable. It
 * also resolves the repository on deserialization.
 *
 */
public class SnapshotItem 
implements RepositoryItem, Serializable 
{
  //-------------------------------------------------------------------------
  // class members
  //-------------------------------------------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/multisite/SnapshotItem.java#3 $$Change: 1174377 $";

  //-------------------------------------------------------------------------
  // member variables
  //-------------------------------------------------------------------------
  
  //-------------------------------------
  /** the id for this item */
  protected String mId;
  
  //-------------------------------------
  /** the display name for this item */
  protected String mDisplayName;
  
  //-------------------------------------
  /** the property value map for this item */
  protected Map mPropertyMap;
  
  //-------------------------------------
  /** the item descriptor */
  protected RepositoryItemDescriptor mItemDescriptor;
    
  //-------------------------------------
  /** the repository */
  protected transient Repository mRepository;

  //-------------------------------------
  /** the repository location */
  protected String mRepositoryLocation;
  
  //-------------------------------------------------------------------------
  // constructors
  //-------------------------------------------------------------------------
  
  //-------------------------------------
  /** 
   * Construct an item with the supplied data. 
   */
  public SnapshotItem(String pId, 
                      String pDisplayName,                       
                      Map pPropertyMap, 
                      RepositoryItemDescriptor pItemDescriptor,
                      Repository pRepository)
  { 
    // The map is kept by reference, so later changes made by the caller show through
    // getPropertyValue. A null map makes every property read return null.
    mId = pId;
    mDisplayName = pDisplayName;
    mPropertyMap = pPropertyMap;
    mItemDescriptor = pItemDescriptor;
    mRepository = pRepository;
  } 
  
  //-------------------------------------------------------------------------
  // methods
  //-------------------------------------------------------------------------

  //-------------------------------------
  /**
   * Returns the item descriptor for this item.
   *
   * @return an item descriptor 
   */
  public RepositoryItemDescriptor getItemDescriptor() 
    throws RepositoryException
  { 
    // The descriptor is written with the item by default serialization, unlike the transient
    // repository.
    return mItemDescriptor;
  }

  //-------------------------------------
  /**
   * Get the value of a property.
   *
   * @param pPropertyName the property name
   * @return an Object which is the value for the property
   */
  public Object getPropertyValue(String pPropertyName) 
  {
    if(mPropertyMap == null)
      return null;
    else
      return mPropertyMap.get(pPropertyName);
  }

  //-------------------------------------
  /**
   * Returns this item's repository.
   *
   * @return the repository for this item 
   */
  public Repository getRepository() 
  {
    return mRepository; 
  }

  //-------------------------------------
  /**
   * Returns this item's repository-assigned id.
   *
   * @return the repository id 
   */
  public String getRepositoryId() 
  {
    // The id given at construction serves as the repository id.
    return mId;
  }

  //-------------------------------------
  /**
   * Returns whether this item is transient.
   *
   * @return true 
   */
  public boolean isTransient() 
  {
    // Always true, whatever data the snapshot was built from.
    return true; 
  }

  //-------------------------------------
  /**
   * Returns the item display name specified by the
   * itemDisplayName property for the repository item.
   *
   * @return the display name of this item 
   */
  public String getItemDisplayName() 
  {     
    return mDisplayName; 
  }
  
 //--------------------------------------------------------------------------
  /**
   * Returns the context memberships of this item.
   *
   * @return an empty collection
   * @throws RepositoryException if an exception occurs while reading the item
   */
  public Collection<String> getContextMemberships() throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor();
    RepositoryPropertyDescriptor contextMembershipProperty = 
      desc.getContextMembershipProperty();
    if (contextMembershipProperty != null) {
      getPropertyValue(contextMembershipProperty.getName());
    } 
    return Collections.EMPTY_LIST;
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
    // repository is not a GenericService, the location keeps its earlier value.
    if(getRepository() != null &&
        getRepository() instanceof GenericService)
    {
      this.mRepositoryLocation =
        ((GenericService)getRepository()).getAbsoluteName();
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
    // Without a stored location or a global Nucleus, getRepository returns null after
    // deserialization.
    if(this.mRepositoryLocation != null)
    {
      Nucleus nuc = Nucleus.getGlobalNucleus();
      if(nuc != null)
      {
        Repository repository =  
          (Repository)nuc.resolveName(this.mRepositoryLocation, null, true);
        this.mRepository = repository;
      }
    }
  } //readObject
  
} // class SnapshotItem
