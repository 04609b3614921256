package atg.impression.tracking;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 *
 * An implementation of the Impression class, which  
 * represents a single Impression for one item 
 * selected by the customers profile.
 * 
 * Note that there are currently some restrictions
 * on the use of this due to the JMS/serialization
 * constraints.  In particular, it is possible to
 * set the object and properties of this class in
 * such a way that <code>NotSerializableException</code>
 * errors are thrown. 
 *  
 * 
 */

public class RepositoryItemImpression extends Impression {

  //-------------------------------------
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/impression/tracking/RepositoryItemImpression.java#3 $$Change: 1174377 $";

  //-------------------------------------
  public RepositoryItemImpression(long pId) {
    // This constructor leaves the item, repository, type and id unset. They must be set before
    // getObject is called.
    super(pId);
  }

  /**
   * Throws RepositoryException when reading the item's descriptor fails. pItem must not be null.
   */
  public RepositoryItemImpression(long pId, RepositoryItem pItem)
    throws RepositoryException
  {
    super(pId);
    setRepositoryItem(pItem);
    
  }
  
  
  //-------------------------------------
  /**
   * property: itemId
   */
  String mItemId;

  /**
   * get the itemId of the item that was inserted into the impression slot.
   */
  public String getItemId() {
    return mItemId;
  }

  /**
   * set the itemId of the item that was inserted into the impression slot.
   */
  public void setItemId(String pItemId) {
    mItemId = pItemId;
  }

  //-------------------------------------
  /**
   * property: itemType
   */
  String mItemType;

  /**
   * get the item descriptor name of the item - ie, "product"
   */
  public String getItemType() {
    return mItemType;
  }

  /**
   * set the item type of the item that was inserted into the impression slot.
   */
  public void setItemType(String pItemType) {
    mItemType = pItemType;
  }

  //-------------------------------------
  /**
   * property: repository
   */
  Repository mRepository;

  /**
   * get the repository component used to store content targeting items 
   */
  public Repository getRepository() {
    return mRepository;
  }

  /**
   * set the repository component used to store content targeting items 
   */
  public void setRepository(Repository pRepository) {
    mRepository = pRepository;
  }

  //-------------------------------------
  /**
   * Retrieve the repository item, looking it up by its
   * itemId and itemType if it is not cached locally.
   * 
   */
  RepositoryItem mItem = null;
  /**
   * When true, setRepositoryItem keeps only the repository, type and id. The item is then fetched
   * on first use, which keeps this object serializable.
   */
  boolean mUseLazyLoad = false;
  
  public RepositoryItem getRepositoryItem() throws RepositoryException {

    if (mItem == null) {
      // Needs repository, itemId and itemType to be set. A null result is not cached, so each call
      // repeats the lookup.
      mItem = getRepository().getItem(getItemId(),
          getItemType());
    }

    return mItem;
  }

  /**
   * set the repository item. If the useLazyLoad property is false, then 
   * the item is cached locally.  Otherwise, it will be retrieved from the
   * safe itemId , type combination. This allows the object to be serializable.
   * 
   */
  public void setRepositoryItem(RepositoryItem pItem) 
    throws RepositoryException {

    if (!mUseLazyLoad) {
      mItem = pItem;
    }

    // pItem must not be null.
    setRepository(pItem.getRepository());

    // Stores the item descriptor name, such as "product", which the lazy lookup needs.
    setItemType(pItem.getItemDescriptor().getItemDescriptorName());

    setItemId(pItem.getRepositoryId());

  }

  
  @Override
  public Object getObject() throws Exception {
    // This is the object that SimpleImpressionHistoryStore.isMatch compares with equals.
    return getRepositoryItem();
  }
  
  
}
