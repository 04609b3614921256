package atg.adapter.gsa;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.CompositeKey;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

/**
 * <p/>
 * This class represents a specialized GSARepository that behaves like
 * a standard GSA repository except that an item under a transient repository
 * exist only in memory only during the lifetime its repository. The items
 * created in a transient repository need not be persisted.
 */

public class TransientRepository extends GSARepository {
  public static final String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/TransientRepository.java#2 $$Change: 1180345 $";

  /**
   * Constructor.
   */
  public TransientRepository() {
  }

  /**
   * <p/>
   * A transient repository has no item descriptor for dynamic types.
   * 
   * @return null
   */
  public GSAItemDescriptor getDynamicTypeItemDescriptor() {
    // Callers receive null and must handle it.
    return (null);
  }

  /**
   * <p/>
   * A transient repository has no item descriptor for dynamic properties.
   * 
   * @return null
   */
  public GSAItemDescriptor getDynamicPropertyItemDescriptor() {
    return (null);
  }

  /**
   * <p/>
   * Creates and returns a new MutableRepositoryItem of the specified type.
   * 
   * @param descriptorName the name of the item descriptor as defined in the repository definition
   *        file.
   */
  public MutableRepositoryItem createItem(String descriptorName) throws RepositoryException {
    GSAItem item = (GSAItem) super.createItem(descriptorName);
    if (item != null) {
      // Each item from either createItem overload has its update-references flag cleared before it
      // is returned.
      item.setUpdateReferencesFlag(false);
    }
    return (item);
  }

  /**
   * <p/>
   * Creates a new repository item with the appropriate type and id and returns it.
   * 
   * @param pId the id of the item.
   * @param pDescriptorName the name of the item descriptor.
   * @return the new item
   * @throws RepositoryException RepositoryException
   */
  public MutableRepositoryItem createItem(CompositeKey pId, String pDescriptorName) throws RepositoryException {
    GSAItem item = (GSAItem) super.createItem(pId, pDescriptorName);
    if (item != null) {
      item.setUpdateReferencesFlag(false);
    }
    return (item);
  }

  /**
   * <p/>
   * This method adds a new item of the given type to the Repository and flags the
   * transaction state of the added item as transient.
   * 
   * @param pItem the item to add to the Repository
   */
  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {

    // make sure the item is flagged as a transient item in the item descriptor.
    RepositoryItem item = super.addItem(pItem);
    if (item != null) {
      // The argument true is passed in the call for the item's transaction state. A null state
      // leaves the item unchanged.
      ItemTransactionState state = ((GSAItem) item).getItemTransactionState(true);
      if (state != null) {
        // Only sets the flag when it is not already set.
        if (!state.isTransient()) {
          state.setTransient(true);
        }
      }
    }
    return (item);
  }

  /**
   * <p/>
   * This method starts the repository without a data source, table references or caching.
   */
  public void doStartService() {
    // clear the data source; the item descriptors' references to
    // tables are cleared below.
    setDataSource(null);

    try {
      // A failure reading the XML definitions is logged, not rethrown, so startup goes on with
      // whatever descriptors exist.
      readXMLFiles();
    }
    catch (Exception e) {
      if (isLoggingError()) {
        logError(e);
      }
    }

    // lift out all references to item descriptor tables and
    // disable all caches
    try {
      // Runs after the XML is read, because the descriptors and their tables only exist then.
      String[] itemDescriptorNames = getItemDescriptorNames();
      for (String itemDescriptorName : itemDescriptorNames) {
        GSAItemDescriptor itemDesc = (GSAItemDescriptor) getItemDescriptor(itemDescriptorName);
        itemDesc.removeTableInvalidationListeners();
        itemDesc.setPrimaryTable(null);
        // An empty array rather than null, so code looping over mTables sees no tables.
        itemDesc.mTables = new Table[0];
        // Caching is reduced to simple mode and the item and query caches are disabled.
        itemDesc.setCacheMode("simple");
        itemDesc.disableItemCache();
        itemDesc.disableQueryCache();

        // clear the table of each property.

        DynamicPropertyDescriptor[] dpds = itemDesc.getPropertyDescriptors();
        // Property descriptors that are not GSAPropertyDescriptor are left untouched.
        for (DynamicPropertyDescriptor dpd : dpds) {
          if (dpd instanceof GSAPropertyDescriptor) {
            GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) dpd;
            Table t = gpd.getTable();
            if (t != null) {
              gpd.setTable(null);
            }
          }
        }
      }
    }
    catch (RepositoryException e) {
      if (isLoggingError()) {
        logError(e);
      }
    }
  }
}
