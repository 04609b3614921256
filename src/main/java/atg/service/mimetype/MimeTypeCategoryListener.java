package atg.service.mimetype;

import atg.adapter.secure.GenericSecuredRepository;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.servlet.MimeCategoryTyper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps a mime-category property in step with a url property on repository items. It listens for
 * property changes on one item descriptor and on its subtypes.
 */
public class MimeTypeCategoryListener
  extends GenericService
  implements PropertiesChangedListener
{

  //-------------------------------------
  /** Class version string **/
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/mimetype/MimeTypeCategoryListener.java#2 $$Change: 1174377 $";


  //-------------------------------------
  // Property: itemDescriptorName
  // The name of the item that this component will listen to ...
  //-------------------------------------      
  private String mItemDescriptorName = null;
  /**
   * @param pItemDescriptorName the item descriptor that contains the url 
   * property that will be used to determine the category.
   */
  public void setItemDescriptorName(String pItemDescriptorName) {
    mItemDescriptorName = pItemDescriptorName;
  }

  /**
   * @return the name of the item to listen for property changed
   * events for
   */
  public String getItemDescriptorName() {
    return mItemDescriptorName;
  }

  //-------------------------------------
  // Property: urlPropertyName
  // The name of the url property on which to listen for changes...
  //-------------------------------------      
  private String mUrlPropertyName = "url";
  /**
   * @param pUrlPropertyName the name of the property on which we
   * listen for changes
   */
  public void setUrlPropertyName(String pUrlPropertyName) {
    mUrlPropertyName = pUrlPropertyName;
  }

  /**
   * @return the name of the property on which changes will affect
   * the category assigned to the mime type. The default value
   * is "url".
   */
  public String getUrlPropertyName() {
    return mUrlPropertyName;
  }

  //-------------------------------------
  // Property: mimeTypeCategoryPropertyName
  // The name of the mimeTypeCategory property that this component will update ...
  //-------------------------------------      
  private String mMimeTypeCategoryPropertyName = null;
  /**
   * @param pMimeTypeCategoryPropertyName The name of the property 
   * that will contain the category string ...
   */
  public void setMimeTypeCategoryPropertyName(String pMimeTypeCategoryPropertyName) {
    mMimeTypeCategoryPropertyName = pMimeTypeCategoryPropertyName;
  }

  /**
   * @return The name of the property that will contain the category string
   * for this item changed listener ...
   */
  public String getMimeTypeCategoryPropertyName() {
    return mMimeTypeCategoryPropertyName;
  }
  
  //-------------------------------------
  // Property: repository
  // The repository that contains the itemdescriptor on to
  // which we are going to add the property changed listener.
  //-------------------------------------
  private Repository mRepository;
  /**
   * @param pRepository The repository 
   */
  public void setRepository(Repository pRepository) {
  	mRepository = pRepository;
  }
  /**
   * @return the repository
   */
  public Repository getRepository() {
  	return mRepository;
  }
  
//-------------------------------------
// Property: mimeCategoryTyper
//-------------------------------------
  MimeCategoryTyper mMimeCategoryTyper;
  /**
   * @param pMimeCategoryTyper the component that 
   * figures out the mimetype category given the url.
   */
  public void setMimeCategoryTyper(MimeCategoryTyper pMimeCategoryTyper) {
    mMimeCategoryTyper = pMimeCategoryTyper;
  }

  /**
   * @return the component that figures out the mimetype
   * category given the url.
   */
  public MimeCategoryTyper getMimeCategoryTyper() {
    return mMimeCategoryTyper;
  }

  //-------------------------------------
  //---------- PUBLIC METHODS -----------
  //-------------------------------------  

	/**
	 * Adds itself as a property listener to the
	 * item descriptor configured for the
	 * <b>mItemDescriptorName</b> property.
	 * 
	 */
  public void doStartService() throws ServiceException {
    try {
      // A repository failure here is logged, not rethrown. The service still starts, but without
      // listening.
      addPropertiesChangedListener();
    }
    catch (RepositoryException re) {
      logError(re);
    }
  }
  
  public void doStopService() throws ServiceException {
    try {
      // Failures are logged, and stopping continues.
      removePropertiesChangedListener();
    }
    catch (RepositoryException re) {
      logError(re);
    }
  }

  //-------------------------------------
  /**
   * Implements the <code>PropertiesChangedListener</code> interface.  It is invoked
   * when a repository item is modified ...  This method
   * will do the following: <br/>
   * - determine the mime category of the url using the <code>MimeCategoryTyper</code> <br/> 
   * - update the <code>RepositoryItem</code> with the new category if it changed <br/>
   * Note: This listener is typically added to an item descriptor in 
   * order to set the mime category of an asset ...
   * 
   * @param pEvent The <code>PropertiesChangedEvent</code>
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent) {

    // Null events are ignored rather than treated as an error.
    if (pEvent == null) return;
    int eventType = pEvent.getType();
    //-------------------------------------
    // an INSERT is always handled; an UPDATE only
    // when the url is one of the changed properties ...
    //-------------------------------------
    if (eventType == PropertiesChangedEvent.INSERT ||
        (eventType == PropertiesChangedEvent.UPDATE &&
        propertiesChangedMapContainsProperty(pEvent.getProperties(),getUrlPropertyName()))) {
      RepositoryChangedItem item = pEvent.getItem();
      // An event without an item has nothing to update.
      if (item == null) return;  
      //-------------------------------------
      // GET THE URL PROPERTY VALUE 
      //-------------------------------------   
      Object obj = item.getPropertyValue(getUrlPropertyName());  
      //-------------------------------------
      // DETERMINE AND SET THE MIME TYPE CATEGORY
      //-------------------------------------
      Object newValue = getMimeCategoryTyper().getMimeTypeCategory((String)obj);
      // The item is written only when the category differs. A null previous value counts as
      // different.
      Object prevValue = item.getPropertyValue(getMimeTypeCategoryPropertyName());
      if (!newValue.equals(prevValue)) {
        try { 
          // The item's repository is cast to MutableRepository. A RepositoryException from the
          // update is logged, and the event is otherwise dropped.
          item.setPropertyValue(getMimeTypeCategoryPropertyName(),newValue);
          ((MutableRepository)item.getRepository()).updateItem(item);
        } 
        catch (RepositoryException re) {logError(re);}
      }
    }
  }

  
  //-------------------------------------
  //---------- PROTECTED METHODS --------
  //-------------------------------------  
  /**
   * Adds itself as a listener to the item descriptor.
   *
   * @exception throws RepositoryException If there is a
   * problem obtaining the repository item descriptor
   * configured.
   **/
  protected void addPropertiesChangedListener() throws RepositoryException {
    //-------------------------------------
    // if no repository defined then do nothing ...
    //-------------------------------------
    Repository repository = getRepository();
    if (repository == null) {
      // With no repository configured, no listener is added. This is not an error.
      return;
    }
    //-------------------------------------
    // handle repositories that are wrapped by a secured
    // repository wrapper ...
    //-------------------------------------      
    if (repository instanceof GenericSecuredRepository) {
      // The listener attaches to the wrapped repository's item descriptor. The cast to
      // ItemDescriptorImpl below depends on getting that descriptor.
      repository = ((GenericSecuredRepository)repository).
        getRepository();
    }
    //-------------------------------------
    // get the repository item descriptor 
    // configured ...
    //-------------------------------------      
    ItemDescriptorImpl itemDescriptor = (ItemDescriptorImpl)
      repository.getItemDescriptor(getItemDescriptorName());
    //-------------------------------------      
    // add ourselves as a property changed listener ...
    //-------------------------------------      
    itemDescriptor.addPropertiesChangedListener(this);
    //-------------------------------------      
    // if this item has children make sure to add ... 
    //-------------------------------------      
    if (itemDescriptor instanceof RepositoryItemDescriptorContainer) {
    	// Subtypes have descriptors of their own. Registering on each one lets changes to subtype
    	// items reach this listener. Subtypes that are not ItemDescriptorImpl are skipped.
    	Collection<RepositoryItemDescriptor> subDescriptors = 
    		RepositoryUtils.getAllSubtypeItemDescriptors((RepositoryItemDescriptorContainer)itemDescriptor);
    	if (subDescriptors != null) {
    		for (RepositoryItemDescriptor subDesc : subDescriptors) {
    			if (subDesc instanceof ItemDescriptorImpl) {
    				((ItemDescriptorImpl)subDesc).addPropertiesChangedListener(this);
    			}
    		}
    	}
    }
  }


  //-------------------------------------
  /**
   * Removes this object as a PropertyChangedListener.
   * 
   * @exception RepositoryException Thrown if there is a problem
   * obtaining the repository item descriptor.
   **/
  protected void removePropertiesChangedListener() throws RepositoryException {
    //-------------------------------------
    // if no repository defined then do nothing ...
    //-------------------------------------
    Repository repository = getRepository();
    if (repository == null) {
      // Mirrors addPropertiesChangedListener(): no repository means nothing to remove.
      return;
    }
    //-------------------------------------
    // handle repositories that are wrapped by a secured
    // repository wrapper ...
    //-------------------------------------      
    if (repository instanceof GenericSecuredRepository) {
      // Unwraps in the same way as on add, so removal targets the same descriptor.
      repository = ((GenericSecuredRepository)repository).
        getRepository();
    }
    //-------------------------------------
    // get the repository item descriptor 
    // configured ...
    //-------------------------------------      
    ItemDescriptorImpl itemDescriptor = (ItemDescriptorImpl)
      repository.getItemDescriptor(getItemDescriptorName());
    //-------------------------------------      
    // remove ourselves as a property changed listener ...
    //-------------------------------------      
    itemDescriptor.removePropertiesChangedListener(this);
    if (itemDescriptor instanceof RepositoryItemDescriptorContainer) {
    	Collection<RepositoryItemDescriptor> subDescriptors = 
    		RepositoryUtils.getAllSubtypeItemDescriptors((RepositoryItemDescriptorContainer)itemDescriptor);
    	if (subDescriptors != null) {
    		for (RepositoryItemDescriptor subDesc : subDescriptors) {
    			if (subDesc instanceof ItemDescriptorImpl) {
    				((ItemDescriptorImpl)subDesc).removePropertiesChangedListener(this);
    			}
    		}
    	}
    }
  }
    

  //-------------------------------------
  /** 
   * @param pPropertiesChangedMap the map from a property changed event
   * @param pPropName the name of the property to check for a
   * corresponding value in the map
   * @return true if the property defined by pPropName exists
   * in the passed in properties changed map.  Note: this test
   * is done by comparing the getName() of the RepositoryPropertyDescriptor
   * ...
   */
  protected boolean propertiesChangedMapContainsProperty(Map pPropertiesChangedMap,String pPropName) {
    // A null map or a null name never matches.
    if (pPropertiesChangedMap == null || pPropName == null) return false;
    Iterator keys = pPropertiesChangedMap.keySet().iterator();
    RepositoryPropertyDescriptor propDesc;
    while (keys.hasNext()) {
      propDesc = (RepositoryPropertyDescriptor)keys.next();
      // Keys are cast to RepositoryPropertyDescriptor and matched by name, so any descriptor with
      // the url property's name counts.
      if (propDesc.getName().equals(pPropName)) {
        return true;
      }
    }
    return false;
  }

}
