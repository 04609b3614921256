package atg.adapter.gsa;

import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.xml.TemplateParser;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.CompositeKey;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryOptions;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryViewImpl;
import atg.repository.SortDirectives;
import atg.repository.dp.TranslationContext;
import atg.repository.query.QueryBuilderImpl;
import atg.repository.query.QueryImpl;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
    // the operations of the definition files (add-item ...) run once the tables are cleared below
    setLoadOperationElementsArgs(new ArrayList<Object[]>());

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
    // disable the query caches
    try {
      // Runs after the XML is read, because the descriptors and their tables only exist then.
      String[] itemDescriptorNames = getItemDescriptorNames();
      for (String itemDescriptorName : itemDescriptorNames) {
        GSAItemDescriptor itemDesc = (GSAItemDescriptor) getItemDescriptor(itemDescriptorName);
        itemDesc.removeTableInvalidationListeners();
        itemDesc.setPrimaryTable(null);
        // An empty array rather than null, so code looping over mTables sees no tables.
        itemDesc.mTables = new Table[0];
        // Caching is reduced to simple mode and the query cache is disabled; the item cache is
        // where the items live, so it keeps them all.
        itemDesc.setCacheMode("simple");
        itemDesc.setItemCacheSize(Integer.MAX_VALUE);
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

    // the tables are ready: run the operations of the definition files
    List<Object[]> operations = getLoadOperationElementsArgs();
    setLoadOperationElementsArgs(null);
    for (Object[] opsArgs : operations) {
      try {
        TemplateParser.loadOperationElements(opsArgs);
      }
      catch (RepositoryException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
  }

  /**
   * <p/>
   * Answers a query from the items held in memory: the query is rebuilt as one that tests
   * items, and each item of the item descriptor's type is tested.
   *
   * @param pItemDescriptor the item descriptor queried
   * @param pClause the query
   * @param pStartingIndex the index of the first item returned
   * @param pEndingIndex the index after the last item returned, -1 for all
   * @param pSortDirectives the order of the items, or null
   * @param pParameterValues the values of the query's parameters, or null
   * @return the items that match, or null if none does
   * @throws RepositoryException if the query cannot be tested in memory
   */
  GSAItem[] executeQuery(GSAItemDescriptor pItemDescriptor, Clause pClause, int pStartingIndex, int pEndingIndex,
                         SortDirectives pSortDirectives, Object[] pParameterValues) throws RepositoryException {
    Object query = pClause.rebuild(new TranslationContext(new QueryBuilderImpl(pItemDescriptor), pParameterValues));
    if (!(query instanceof QueryImpl))
      throw new RepositoryException("The query " + pClause + " cannot be answered from the items in memory");
    List<RepositoryItem> matches = new ArrayList<RepositoryItem>();
    for (GSAItem item : pItemDescriptor.getItemCache().getAllItems().values()) {
      if (!item.isRemoved() && pItemDescriptor.areInstances(item.getGSAItemDescriptor()) && ((QueryImpl) query).doTest(item))
        matches.add(item);
    }
    RepositoryItem[] items = RepositoryViewImpl.applyQueryOptions(matches,
      new QueryOptions(pStartingIndex, pEndingIndex, pSortDirectives, null));
    return (items == null) ? null : Arrays.copyOf(items, items.length, GSAItem[].class);
  }
}
