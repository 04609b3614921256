package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.GSATransaction;
import atg.adapter.gsa.Table;
import atg.adapter.version.VersionItemDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.versionmanager.WorkingContext;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.transaction.Transaction;

/**
 * Implementation of IndependentImportUnit interface for updating an item's properties in the DB
 */
public class UpdateItemSQL implements IndependentImportUnit {  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/UpdateItemSQL.java#4 $$Change: 1179550 $";

  protected final ParsedRepositoryItem mParsedItem;
  private final GSAId mGSAId;
  
  /**
   * Creates an UpdateItemSQL with an item and a GSAId.
   * @param pParsedItem  the parsed item whose properties are updated.
   * @param pGSAId       the repository ID of the item.
   */
  public UpdateItemSQL (ParsedRepositoryItem pParsedItem, GSAId pGSAId) {
    mParsedItem = pParsedItem;
    mGSAId = pGSAId;
  }

  
  GSAItemDescriptor getItemDescriptor() throws ImportException {
    try {
      return (GSAItemDescriptor)mParsedItem.getRepository().getItemDescriptor(mParsedItem.getItemDescriptorName());
    } catch (RepositoryException ex) {
      throw new ImportException(ex);
    } 
  }

  /**
   * For a VersionItemDescriptor this returns the wrapped descriptor. Tables, connections and
   * property lookups use this one, while getItemDescriptor returns the descriptor as registered.
   */
  GSAItemDescriptor getWrappedItemDescriptor() throws ImportException {
    GSAItemDescriptor itemDesc;
    try {
      itemDesc = (GSAItemDescriptor)mParsedItem.getRepository().getItemDescriptor(mParsedItem.getItemDescriptorName());
    } catch (RepositoryException ex) {
      throw new ImportException(ex);
    }
    if(itemDesc instanceof VersionItemDescriptor) {
      return ((VersionItemDescriptor)itemDesc).getWrappedDescriptor();
    }
    return itemDesc;
  }

  protected GSARepository getRepository() {
    return (GSARepository) mParsedItem.getRepository();
  }

  /**
   * Returns the GSAId.
   * @returns the GSAId.
   */
  protected GSAId getRawRepositoryId() throws ImportException {
     return mGSAId;
  } 

  /**
   * Does the update denoted by this action object.
   *
   * @return 0 if there were no changes to update, 1 otherwise.
   */
  @Override
  public int  execute()
    throws ImportException
  {
    // A null result is treated as this call owning the transaction, and it is committed in the
    // outer finally.
    Transaction tra = getRepository().ensureTransaction();
    
    // Keep track of whether a versionable property has been updated.
    boolean versionablePropertiesChanged = false;

    try {
      WorkingContext.pushDevelopmentLine(mParsedItem.getWorkspace());
      if (mParsedItem == null) {
	     throw new ImportException("format(ERR_NULL_ITEM)");
      }

      // The item is cleared again in the outer finally, including when an exception is thrown.
      ImportStatus.setCurrentlyImportedItem(mParsedItem);

      if (mParsedItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_type") ||
          mParsedItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop"))
      {
        // dynamic types and properties are updated through the repository API
        // instead of directly in the database.
        if (isLoggingDebug())
           logDebug(Thread.currentThread().getName() + ": Using Repository APIs to update item: " + mParsedItem);
        // These two descriptors skip the direct table writes below.
        return updateUsingRepositoryAPIs();
      }

      // Collect the changes we have to make.
      Map<String, Object> changes = mParsedItem.getPropertyValues();

	    // Returning 0 adds nothing toward the executor's transaction batch count.
	    if (changes == null || changes.size() == 0) {  // no changes passed into the object
          if(getWrappedItemDescriptor().isLoggingDebug())
            getWrappedItemDescriptor().logDebug(mParsedItem + " no changes to update");
          return 0;
      }

      GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getWrappedItemDescriptor().getVersionProperty();

      // Both map levels are TreeMaps, so tables and columns are written in the keys' natural
      // order. This means Table and the property descriptors must be Comparable.
      Map<Table, Map<RepositoryPropertyDescriptor, Object>> tables = new TreeMap<>(); 
      Iterator<Map.Entry<String, Object>> iter = changes.entrySet().iterator();
      while (iter.hasNext()) {
	      java.util.Map.Entry<String, Object>change = iter.next();
    	  Object key = change.getKey();
	      key = getWrappedItemDescriptor().
  	      getPropertyDescriptor( key.toString() );
	      // Properties without a GSA descriptor are not written. A versionable one still marks the
	      // item as changed so that the version column is written.
	      if (!(key instanceof GSAPropertyDescriptor)) {
          //no-op versionable props so we increment version number later
          if(key instanceof RepositoryPropertyDescriptor){
            RepositoryPropertyDescriptor rpd = (RepositoryPropertyDescriptor)key; 
            if(rpd.isVersionable()){
              versionablePropertiesChanged = true;
            }
          }
          continue;
        } 
    	  GSAPropertyDescriptor pd = (GSAPropertyDescriptor)key;
  	    Object value = change.getValue();

        // This rejects a property of the item's own type whose value is the item itself.
        if ((pd.getPropertyItemDescriptor() != null) &&
	        (pd.getPropertyItemDescriptor().isInstance(mParsedItem.getItemDescriptor())) && 
	        mParsedItem.equals(value)) { 
          throw new ImportException(ResourceUtil.getMessage (
	        "ERR_CIRCULAR_REFERENCE", new Object[] {pd.getName(), mParsedItem.toString() }));	     
	      }

	      Table t = pd.getTable();
        //no-op read-only and nontable props, so version number gets incremented
        if(t == null || t.isReadOnly()){
          versionablePropertiesChanged = true;
          continue;
        }
        Map<RepositoryPropertyDescriptor, Object> m = tables.get(t);
        if (m == null) {
          m = new TreeMap<>();
          tables.put(t, m);
        }
        m.put(pd, value);        
      }

      // If there are no writeable columns, there is nothing to do.
      if( (tables.size() > 0) || versionablePropertiesChanged){
        // Get the connection to the underlying JDBC data source
        Connection c = null;
        // This also runs when only skipped properties changed, so the primary table still receives
        // the version and last-modified values.
        try {
	        c = getConnection(getGSATransaction()); 

          // Arrange for the primary table to be executed first.
          Table pri = getPrimaryTable();
          if (pri != null) { 
            Map priVals = (Map)tables.get(pri);
            // The version property is set to 1 both on the parsed item and in the primary table's
            // values. The map is created if the primary table had no other changes.
            if (vp != null) {
              //update version parameter here
              Integer newSeq = new Integer(1);
              mParsedItem.setPropertyValue(vp.getName(), newSeq);
              if (priVals == null) priVals = new TreeMap();
              priVals.put(vp, newSeq);
              if (!tables.containsKey(pri)) {
                tables.put(pri, priVals);
              }
            }               

            // The last-modified property may live on another table. When its table has no entry
            // yet, a new map is made, and priVals is repointed if that table is the primary one.
            GSAPropertyDescriptor lmp = getWrappedItemDescriptor().getLastModifiedUpdateProperty();
            if(lmp!=null && lmp.getTable() != null) {
              Object lmvalue;

              // if the type is TimeStamp then java.sql.Timestamp should be used
              if (lmp.getDataTypes()[0] == GSAPropertyDescriptor.TIMESTAMP) {
                // Timestamp keeps the time of day; java.sql.Date is written for any other type
                // code.
                lmvalue = new Timestamp(System.currentTimeMillis());
              }
              else {
                lmvalue = new Date(System.currentTimeMillis());
              }
              mParsedItem.setPropertyValue(lmp.getName(), lmvalue);
              // get table map of pairs [property -> value]
              Map<RepositoryPropertyDescriptor, Object> lmvals = tables.get(lmp.getTable());
              if (lmvals == null) {
                lmvals = new TreeMap<>();
                tables.put(lmp.getTable(), lmvals);
                if (lmp.getTable().equals(pri)) {
                  priVals = lmvals;
                }
              }
              lmvals.put(lmp, lmvalue);
            }               
            GSAId id = getRawRepositoryId ();
	          // The primary table is updated first and then removed, so the loop below does not
	          // write it twice.
	          pri.update (id, priVals, c);
	          tables.remove (pri);	      
          }

          Iterator<Map.Entry<Table, Map<RepositoryPropertyDescriptor, Object>>> i = tables.entrySet().iterator();
          while (i.hasNext ()) {
	          Map.Entry<Table, Map<RepositoryPropertyDescriptor, Object>> e = i.next();
    	      Table t = e.getKey();
	          Map<RepositoryPropertyDescriptor, Object> updates = e.getValue();
            // The remaining tables are updated in Table order, all on the same connection.
            t.update(getRawRepositoryId(), updates, c);
          }

        } catch (SQLTransactionRollbackException rbe) {
          throw new ImportException(rbe);
        } catch (SQLException sqle) {
          throw new ImportException(sqle);
        } 
        finally {
	        // The connection is closed whether or not the updates succeed.
	        close (getGSATransaction(), c);
        } 
      } 
    } finally {
      // The development line pushed above is popped on every path, including the early returns.
      WorkingContext.popDevelopmentLine();
      ImportStatus.setCurrentlyImportedItem(null);
      if (tra == null)
        getRepository().commitTransaction();
    } 
    
    // 1 is returned whenever changes were present, even if no column was written.
    return 1;
  }


  /**
   * Dynamic types and properties are updated through the repository API. Every known property from
   * the parsed item is set on a writable copy.
   */
  private int updateUsingRepositoryAPIs() throws ImportException
  {
    try {
      WorkingContext.pushDevelopmentLine(mParsedItem.getWorkspace());
      // A) Get the writable form of the item
      MutableRepositoryItem repositoryItem = mParsedItem.getRepository().getItemForUpdate(mParsedItem.getRepositoryId(), mParsedItem.getItemDescriptorName());

      // B) Set the changed property values on the item
      Map<String, Object> propertyValues = mParsedItem.getPropertyValues();
      Iterator<String> iterator = propertyValues.keySet().iterator();
      while (iterator.hasNext())
      {
        String propName = iterator.next();
        // Property names the descriptor does not know are skipped without error.
        if (getItemDescriptor().getPropertyDescriptor(propName) != null)
        {
          // The property name is valid for the item
          // set the new property value
          Object propValue = propertyValues.get(propName);
          repositoryItem.setPropertyValue(propName, propValue);
        }
      }

      // C) Update the repository item
      getRepository().updateItem(repositoryItem);
    }
    catch (RepositoryException ex) {
       throw new ImportException(ex);
    } finally{
      WorkingContext.popDevelopmentLine();      
    }
    return 1;
  }

  private void logDebug(String pMsg) throws ImportException {
    getItemDescriptor().logDebug(pMsg);
  }

  private boolean isLoggingDebug() throws ImportException {
    return getItemDescriptor().isLoggingDebug();
  }

  protected void close(GSATransaction pTr,Connection pConnection) throws ImportException {
    getWrappedItemDescriptor().close(pTr, pConnection);
  }

  protected Connection getConnection(GSATransaction pTr) throws ImportException, SQLException {
    return getWrappedItemDescriptor().getConnection(pTr);
  }

  protected GSATransaction getGSATransaction() throws ImportException {
    return getWrappedItemDescriptor().getGSATransaction();
  }

  protected Table getPrimaryTable() throws ImportException {
    return getWrappedItemDescriptor().getPrimaryTable();
  } 
}
