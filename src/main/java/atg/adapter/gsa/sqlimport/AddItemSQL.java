/*
 * Inserts one parsed repository item straight into its SQL tables. First execute fills in derived
 * values: the subtype, version, last-modified and, in a versioned repository, the workspace and
 * branch columns. It then groups the remaining values by table, checks required properties, and
 * inserts the primary row and then the auxiliary rows on one connection from the wrapped
 * descriptor's transaction. Two dynamic-type descriptors go instead through the repository's
 * createItem and addItem. The asset version that execute sets is read by getRawRepositoryId, so
 * the raw id must be built after that step.
 */
package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.GSATransaction;
import atg.adapter.gsa.Table;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 *  This import unit represents adding a new repository item to the SQL
 *  tables.
 */
public class AddItemSQL
  implements IndependentImportUnit
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/AddItemSQL.java#4 $$Change: 1179550 $";

  /**
   * The parsed item supplies the values and is also written to, as derived properties are added to
   * it.
   */
  private final ParsedRepositoryItem mParsedItem;
  private Workspace mWorkspace = null;
  /**
   * Stays 1 unless execute replaces it with the next version id in a versioned repository.
   */
  private int mAssetVersion = 1;
  
  public AddItemSQL(ParsedRepositoryItem pParsedItem, Workspace pWorkspace)
  {
    mParsedItem = pParsedItem;
    mWorkspace = pWorkspace;
  }
  
  GSAItemDescriptor getItemDescriptor()
    throws ImportException
  {
    try {
      return (GSAItemDescriptor)mParsedItem
        .getRepository()
        .getItemDescriptor(mParsedItem.getItemDescriptorName());
    } catch (RepositoryException e) {
      throw new ImportException(e);
    }
  }

  /**
   * A versioned descriptor is unwrapped to the descriptor it wraps, which supplies the tables,
   * connections and columns. Other descriptors are returned unchanged.
   */
  GSAItemDescriptor getWrappedItemDescriptor()
    throws ImportException
  {
    GSAItemDescriptor itemDesc;
    try {
      itemDesc = (GSAItemDescriptor)mParsedItem
        .getRepository()
        .getItemDescriptor(mParsedItem.getItemDescriptorName());
    } catch (RepositoryException e) {
      throw new ImportException(e);
    }

    if(itemDesc instanceof VersionItemDescriptor) {
      itemDesc = ((VersionItemDescriptor)itemDesc).getWrappedDescriptor();
    }
    return itemDesc;
  }
   
  GSARepository getRepository()
  {
    return (GSARepository)mParsedItem.getRepository();
  }

  GSAId getRawRepositoryId()
    throws ImportException
  {
    // For repository id abc, separator ":" and asset version 1 this parses abc:1.
    return getWrappedItemDescriptor()
      .stringToRawId(mParsedItem.getRepositoryId()
        + getWrappedItemDescriptor().getIdSeparator() + mAssetVersion);
  }
  
  /**
   * The execute method actually adds the repository item described by 
   * <code>parsedItem</code> to the JDBC repository. JDBC specific items 
   * (e.g. workspace, branch, version) are set as appropriate within the method.
   * All non identity properties are inserted.
   * @return <code>1</code>
   */  
  public int execute()
    throws ImportException
  {
    // check for implicitly add subtype property.
    if(getItemDescriptor().getSubTypeValue() != null) {
      // Sets the subtype value explicitly, so the discriminator is written even when the import
      // data leaves it out.
      mParsedItem.setPropertyValue(
        getItemDescriptor().getSubTypeProperty().getName(), 
        getItemDescriptor().getSubTypeValue());
    }
   
    if(isLoggingDebug()) {
      logDebug(Thread.currentThread().getName() +": Adding new item: " + mParsedItem);
    }
    // The SQL path clears this in its finally block after the inserts.
    ImportStatus.setCurrentlyImportedItem(mParsedItem);

    if ( (mParsedItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_type")) ||
         (mParsedItem.getItemDescriptor().getItemDescriptorName().equals("das_gsa_dynamic_prop")) ) {
      // use the repository APIs to add these items
      if(isLoggingDebug())
        logDebug(Thread.currentThread().getName() +": Using Repository APIs to add item: " + mParsedItem);
      return addUsingRepositoryAPIs();
    }

    List missingProps = null;
    // The list exists only when enforcement is on; otherwise it stays null, and each check below
    // tests for null before adding.
    if(getRepository().isEnforceRequiredProperties()) {
      missingProps= new ArrayList(3);
    }

    // A newly added row starts at version 1.
    RepositoryPropertyDescriptor vp = getWrappedItemDescriptor().getVersionProperty();
    if (vp != null)
      mParsedItem.setPropertyValue(vp.getName(), new Integer(1));

    GSAPropertyDescriptor lmp = getWrappedItemDescriptor().getLastModifiedUpdateProperty();
    // The column's first data type picks the class: TIMESTAMP gets a Timestamp of the current
    // time, and any other type gets a java.sql.Date.
    if (lmp != null)
        mParsedItem.setPropertyValue(lmp.getName(),
                                     (lmp.getDataTypes()[0] ==
                                      GSAPropertyDescriptor.TIMESTAMP) ?
                                     (Object)(new Timestamp(System.currentTimeMillis())) :
                                     (Object)(new Date(System.currentTimeMillis())));
    // In a versioned repository, the new row is tagged with the workspace and its parent branch,
    // the next asset version (1 unless another branch holds versions of the id), not branch head,
    // editable and not deleted.
    if(getRepository() instanceof VersionRepository) {
      VersionRepository versionRepository = (VersionRepository)getRepository();
      VersionItemDescriptor versionDesc = (VersionItemDescriptor)getItemDescriptor();
      try {
        // Uses the next version id for the plain id, so a second branch that imports the same id
        // gets version 2 instead of reusing 1.
        mAssetVersion = versionDesc.getNextVersionId(versionDesc.stringToRawId(mParsedItem.getRepositoryId()));
      } catch (RepositoryException e) {
        throw new ImportException(e);
      }
      mParsedItem.setPropertyValue(versionRepository.getWorkspaceColumnName(),
                                   mWorkspace.getID());
      mParsedItem.setPropertyValue(versionRepository.getAssetVersionColumnName(),
                                   new Integer(mAssetVersion));
      try {
        mParsedItem.setPropertyValue(versionRepository.getBranchColumnName(),
                                     mWorkspace.getParentBranch().getID());
      } catch (VersionException e) {
        throw new ImportException(e);
      }
      mParsedItem.setPropertyValue(versionRepository.getIsBranchHeadColumnName(),
                                   Boolean.FALSE);
      mParsedItem.setPropertyValue(versionRepository.getVersionEditableColumnName(),
                                   Boolean.TRUE);
      mParsedItem.setPropertyValue(versionRepository.getVersionDeletedColumnName(),
                                   Boolean.FALSE);
    }

    // Maps each table to a map from property descriptor to value. A TreeMap without a comparator
    // needs comparable keys, and its ordering fixes the table order of the inserts below.
    Map map = new TreeMap();
    DynamicPropertyDescriptor[] pds = getWrappedItemDescriptor().getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      if (!(pds[i] instanceof GSAPropertyDescriptor))
        continue;

      GSAPropertyDescriptor pd = (GSAPropertyDescriptor)pds[i];

      // we skip this since we will handle it.
      if (pd.isIdProperty())
        continue;

      // Properties with no table or a read-only table are never inserted.
      Table t = pd.getTable();
      if (t == null || t.isReadOnly())
        continue;

      String propName = pd.getName();
      Object propValue = mParsedItem.getPropertyValue(propName);

      // is this an indexed property?
      if (pd.getIdPartIndices() != null) {
        // For id-part properties, a missing value or an explicit null is left out of the insert
        // maps entirely.
        if (propValue == null || propValue == GSAItem.NULL_OBJECT)
          continue;
      }

      // determine if a default value needs to be applied
      if (propValue == null) {
        // A missing value falls back to the descriptor's default. If there is none, the property
        // is left out of the insert, and it is recorded as missing when required and enforcement
        // is on.
        propValue = pd.getUnmodifiableDefaultValue();
        if (propValue == null) {
          // if property is required check that it is not null
          if (pd.isRequired() && missingProps != null) {
            missingProps.add(propName);
          }
          continue;
        }
      }
      else if (propValue == GSAItem.NULL_OBJECT) {
        // NULL_OBJECT marks an explicit null. It is kept in the map as null so the column is
        // written as null, but it still counts as missing for a required property.
        propValue = null;
        // if property is required check that it is not null
        if (pd.isRequired() && missingProps != null) {
          missingProps.add(propName);
        }
      }
      Map m = (Map)map.get(t);
      if (m == null)
        map.put(t, m = new TreeMap());
      m.put(pd, propValue);
    }

    // missingProps cannot be null here, because the same flag created it. Missing a and b reports
    // [a, b] with the descriptor name and id.
    if(getRepository().isEnforceRequiredProperties() &&
        missingProps.size() > 0) {
          Object args[] = {
            missingProps.toString(),
            getWrappedItemDescriptor().getItemDescriptorName(),
            mParsedItem.getRepositoryId()
          };
          String msg = ResourceUtil.getMessage("ERR_ADD_MISSING_PROPERTIES",
              args);
          throw new ImportException(msg);
    }
        
    // Built only after mAssetVersion is final: id abc with next version 2 parses abc:2.
    GSAId id = getRawRepositoryId();

    Connection c = null;          
    GSATransaction tr = getGSATransaction();  
    try {
      // The parsed item's workspace is pushed as the development line and popped in the finally
      // block.
      WorkingContext.pushDevelopmentLine(mParsedItem.getWorkspace());
      Table pri = getPrimaryTable();        
      // With no primary table, no rows are written and execute still returns 1.
      if (pri != null) {
        c = getConnection(tr);
        // The primary row goes in first and its entry is then removed, so the map holds only
        // auxiliary tables.
        pri.insert(id, (Map)map.get(pri), c);
        map.remove(pri);

        // Check if all the aux tables do not have property values specified.
        // If so, the aux tables need not be inserted into since we have already
        // inserted the props into the parent table.
        // In other words: if all property values of child tables are null, and
        // if any property value of inherited table is not null, do not insert
        // child table items.
        boolean canSkipAuxiliaryTable = true;
        Iterator iter = map.entrySet().iterator();
        while ( iter.hasNext() ) {
          Map.Entry entry = (Map.Entry)iter.next();
          Table t = (Table)entry.getKey();
          Map values = (Map)entry.getValue();
          // Skipping is ruled out only when the primary table is inherited and some non-inherited
          // table holds a non-null value.
          if ( pri.isInherited() && !t.isInherited() && 
               !isAllPropertyValuesNull(values) ) {
            canSkipAuxiliaryTable = false;
          }
        }

        iter = map.entrySet().iterator();
        while ( iter.hasNext() ) {
          Map.Entry entry = (Map.Entry)iter.next();
          Table t = (Table)entry.getKey();
          Map values = (Map)entry.getValue();
          if(values != null && values.size() > 0) {
            // && binds tighter than ||, so a table gets a row if it holds any non-null value, or
            // if it is non-inherited and skipping is ruled out. Take an inherited primary table
            // where non-inherited table X holds a value. An all-null non-inherited table Y still
            // gets a row, but an all-null inherited table is skipped.
            if ( !canSkipAuxiliaryTable && !t.isInherited() || 
                 !isAllPropertyValuesNull(values) ) {
              if(isLoggingDebug())
                logDebug(Thread.currentThread().getName() +": insert table: " + t.getName()
                  + " value: " + values);
              t.insert(id, values, c);
            } else {
              if(isLoggingDebug())
                logDebug(Thread.currentThread().getName() +": insert table: "
                  + t.getName() + " skipping - no values.");
            }
          }
        }
      }
    } catch (SQLTransactionRollbackException rbe) {
      throw new ImportException(rbe);
    } catch (java.sql.SQLException sqle) {
      throw new ImportException(sqle);
    } finally {
      // Runs after both success and failure. The connection may still be null here when there was
      // no primary table.
      ImportStatus.setCurrentlyImportedItem(null);
      close(tr, c);
      WorkingContext.popDevelopmentLine();
    }

    return 1;
  }

  private int addUsingRepositoryAPIs()
    throws ImportException
  {
    MutableRepositoryItem ri;
    try {
      // This path pushes mWorkspace, not the parsed item's own workspace.
      WorkingContext.pushDevelopmentLine(mWorkspace);
      ri = mParsedItem.getRepository()
         .createItem(mParsedItem.getRepositoryId(),
                     mParsedItem.getItemDescriptorName());
     
      Map propertyValues = mParsedItem.getPropertyValues();
      Iterator iterator = propertyValues.keySet().iterator();
      while (iterator.hasNext()) {
        String propName = (String) iterator.next();
        // Names that the descriptor does not know are not copied onto the new item.
        if (getItemDescriptor().getPropertyDescriptor(propName) != null) {
          Object propValue = propertyValues.get(propName);
          ri.setPropertyValue(propName, propValue);
        }
      }
      
      // addItem stores the item through the repository itself instead of through direct table
      // inserts.
      getRepository().addItem(ri);
    } catch (RepositoryException ex) {
      throw new ImportException(ex);
    } finally {
      WorkingContext.popDevelopmentLine();
    }
    
    // the count of added items
    return 1;
  }


  private void close(GSATransaction pTr, Connection pConnection)
    throws ImportException
  {
    // Closing goes through the wrapped descriptor, the same one that supplied the transaction and
    // connection.
    getWrappedItemDescriptor().close(pTr, pConnection);
  }

  private void logDebug(String pMsg)
    throws ImportException
  {
    // Logging goes through the unwrapped descriptor, not the wrapped one.
    getItemDescriptor().logDebug(pMsg);
  }

  private boolean isLoggingDebug()
    throws ImportException
  {
    return getItemDescriptor().isLoggingDebug();
  }

  private boolean isAllPropertyValuesNull( Map pValues ) 
    throws ImportException
  {
    return getWrappedItemDescriptor().isAllPropertyValuesNull( pValues );
  }
  
  private Connection getConnection(GSATransaction pTr)
    throws ImportException
  {
    try {
      // Connection failures surface to callers as ImportException.
      return getWrappedItemDescriptor().getConnection(pTr);
    } catch(SQLException e) {
      throw new ImportException(e);
    }
  }

  private GSATransaction getGSATransaction()
    throws ImportException
  {
    return getWrappedItemDescriptor().getGSATransaction();
  }

  private Table getPrimaryTable()
    throws ImportException
  {
    return getWrappedItemDescriptor().getPrimaryTable();
  }
        
}
