package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.GSATransaction;
import atg.adapter.gsa.Table;
import atg.adapter.version.PropertyCheckoutDependency;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.core.jdbc.JDBCUtils;
import atg.core.jdbc.PreparedStatementPutter;
import atg.nucleus.GenericService;
import atg.repository.RepositoryException;
import atg.repository.RepositoryRollbackException;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.beans.FeatureDescriptor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 *
 *  This class encapsulates the SQL used  for the batch versionCheckout of several items in one database hit.
 *
 * <p> It works by executing an SQL with as many IDs as one can fit within the Database limits for a single SQL.
 * The rows are cloned from the head rows of the target branch into the target workspace.
 * <p> For MultiTables and Auxiliary tables, the asset version columns of the cloned rows are updated to
 * the asset versions of the corresponding primary table rows.
 *
 */
public class BatchCheckoutSQL
  implements IndependentImportUnit
{

  /**
   * Prefixing each line with the thread name keeps log lines from different threads apart.
   */
  private String getDebugPrefix()
  {
    return Thread.currentThread().getName();
  }

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/BatchCheckoutSQL.java#4 $$Change: 1179550 $";

  private static final int PHASE_ONE = 1;
  private static final int PHASE_TWO = 2;
  private static final int PHASE_THREE = 3;

  /**
   * Handler for this descriptor.
   */
  private final VersionItemDescriptor mVersionDescriptor;

  /**
   * Workspace into which the items are checked out
   */
  private Workspace mTargetWorkspace;
  private Collection mVGSAIDs = null;

  /**
   * Version history ids of the items to check out
   */
  private Collection<String> mVHIDS;
  boolean mBidirectionalTablesOnly = false;

  public BatchCheckoutSQL(Collection<String> pVHIDs, VersionItemDescriptor pVersionDescriptor,
          Workspace pTargetWorkspace, boolean pBidirectionalTablesOnly)
  {
    // The size is checked before duplicates are removed, so a collection with repeats can be
    // rejected even if its distinct ids would fit. A null collection fails here with
    // NullPointerException.
    if(pVHIDs.size() > getMaxIDCountAllowed(pVersionDescriptor)){
      throw new IllegalArgumentException("Too many IDs. Maximum is " + getMaxIDCountAllowed(pVersionDescriptor));
    }
    if (pTargetWorkspace == null) {
      throw new IllegalArgumentException(
          "pTargetWorkspace can not be null");
    }
    mTargetWorkspace = pTargetWorkspace;
    mBidirectionalTablesOnly = pBidirectionalTablesOnly;

     // LinkedHashSet drops duplicate ids and keeps insertion order. addIDsINConstraints emits one
     // placeholder group per element of this set, and setIDsINConstraintValues binds by iterating
     // the same set. Both therefore see the same count and order.
     mVGSAIDs  = new LinkedHashSet<GSAId>(pVHIDs.size());

    // now convert ids to gsa_id
    for(Iterator<String> iterator = pVHIDs.iterator(); iterator.hasNext();) {
      String vhid = iterator.next();
      GSAId historyId = pVersionDescriptor.stringToRawId(vhid);
      mVGSAIDs.add(historyId);
    }
    // Holds the caller's collection as given, duplicates included; this is what the check-out
    // locks are requested for. The size limit above is also checked against this collection,
    // before duplicates are removed.
    mVHIDS = pVHIDs;
    mVersionDescriptor = pVersionDescriptor;
    // MySQL is rejected after the fields are set, so no statement is ever built for it.
    if (JDBCUtils.isMySQL(getWrappedDescriptor().getGSARepository().getDatabaseName())) {
       throw new IllegalArgumentException("Sorry MySQL database is not supported.");
    }
  }


  @Override
  public int execute()
    throws ImportException
  {
    // Table names already cloned, shared by all descriptors and phases. A table shared by a parent
    // and child descriptor is therefore copied only once; a second copy would duplicate its rows.
    Collection tablesHandled = new HashSet();

    // FYI: We only want to report the updates on the first table, not any of
    // the secondary table or vdb updates that are performed.
    int updated = 0;
    // Check-out locks for all version history ids are requested before any SQL runs. A
    // RepositoryException from locking or from any phase leaves execute() as ImportException.
    try {
      // Lock all the resources.
      getVersionRepository().requestCheckOutLocks(mVHIDS, mVersionDescriptor.getItemDescriptorName());

      VersionItemDescriptor[] descriptors = Utils.getBranchDescriptors(
          mVersionDescriptor);

      /*
       * Update/insert the primary tables row.
       */

      // The first set of SQL is to update the first table which is
      // commonly the primary table. That is the table which may
      // contain the versioning columns.

      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];

        int count = this.execute(vid, mTargetWorkspace, PHASE_ONE,
            tablesHandled);
        // Only the descriptor without a parent sets the reported count, so rows added for subtype
        // tables are not counted.
        if (vid.getParentDescriptor() == null) {
          updated = count;
        }
      }

      /*
       * Update/insert the auxiliary/multi property tables with the
       * data for the current property.
       */

      for (int i = 0; i < descriptors.length; i++) {
        // Phase two must run after phase one has finished for every descriptor. Auxiliary and
        // multi rows take their asset version from the primary table's editable workspace rows,
        // and phase one is what creates those rows.
        VersionItemDescriptor vid = descriptors[i];
        this.execute(vid, mTargetWorkspace, PHASE_TWO, tablesHandled);
      }

      /*
       * Update the corresponding checked in counterpart of the property
       * being updated.
       */

      for (int i = 0; i < descriptors.length; i++) {
        // Phase three runs on the reciprocal descriptors of the property checkout dependencies,
        // not on the descriptors being checked out.
        VersionItemDescriptor vid = descriptors[i];
        Collection dependencies = vid.getPropertyCheckoutDependencies();

        for (Iterator iter = dependencies.iterator(); iter.hasNext(); ) {
          PropertyCheckoutDependency cd = (PropertyCheckoutDependency) iter.
              next();

          // Runs for every dependency even when mBidirectionalTablesOnly is false, in which case
          // phase three skips every table.
          VersionItemDescriptor otherSide = cd.
              getReciprocalItemDescriptor();

          this.execute(otherSide, mTargetWorkspace, PHASE_THREE,
              tablesHandled);

        }
      }

    }
    catch (RepositoryException e) {
      throw new ImportException(e);
    }
    return updated;
  }



  /**
   * Runs one phase for one descriptor. The returned count is nonzero only in phase one when the
   * primary table is cloned. An unknown phase throws IllegalArgumentException.
   */
  int execute(VersionItemDescriptor pVid, Workspace pTargetWorkspace,
                    int pPhase, Collection pTablesHandled)
    throws RepositoryException
  {
    int updated = 0;
    try {
      String targetWSID = pTargetWorkspace.getID();
      String targetBRID = pTargetWorkspace.getParentBranch().getID();
      GSAItemDescriptor descriptor = pVid.getWrappedDescriptor();
      Table primaryTable = descriptor.getPrimaryTable();
      String debugMethodName = "BatchCheckoutSQL.execute()";

      // IllegalArgumentException is unchecked, so it is not turned into ImportException by
      // execute().
      if(primaryTable == null)
        throw new IllegalArgumentException("No primary table defined for item descriptor " + this.toString());

      if (isLoggingDebug()) {
        logDebug(debugMethodName + ":" + " item descriptor: " + getItemDescriptorName() + " Phase: " + pPhase);
      }

      // This branch only logs. The phase-one test below is what skips a read-only primary table.
      if(primaryTable.isReadOnly() ) {
        if (isLoggingDebug())
            logDebug(debugMethodName + ":" + " Primary table not writtable skipping updates for this item descriptor: " +  getItemDescriptorName()+ " Phase: " + pPhase);
      }

      Table tables[] = descriptor.getTables();

      // Now loop over all the tables corresponding to this item descriptor and issue
      // SQLs for updating/inserting the correct data.

      switch (pPhase) {
        case PHASE_ONE:

          if (isLoggingDebug()) {
            logDebug(debugMethodName + ":" + " primary table:" + primaryTable.getName() + " inherited: " + primaryTable.isInherited() + " readonly: " + primaryTable.isReadOnly() + " handled previously: " + pTablesHandled.contains(primaryTable.getName()));
          }

          /*
           * If the primary table of this item descriptor is:
           *    (a) Not "readonly" and
           *    (b) Not "Inherited" and
           *    (c) Not common with an previously handled item descriptor and
           *    (d) Not restricted to bidirectional tables only
           * then process it.
           */

          if(primaryTable.isInherited() || primaryTable.isReadOnly() || (pTablesHandled.contains(primaryTable.getName())) || mBidirectionalTablesOnly)
          {
            if (isLoggingDebug()) {
              logDebug(debugMethodName + ": SKIPPING SQLs for primary table " + primaryTable.getName());
            }
          }
          else
          {
            if(isLoggingDebug())
              logDebug(debugMethodName + ": Issuing SQLs for primary table " + primaryTable.getName());

            // Cloning, predecessor and asset version updates run as three separate statements.
            // Each one commits its connection through close(tr, c) before the next starts.
            updated = this.replicatePrimaryTableRows(targetWSID, targetBRID);
            // Recorded only after the clone succeeds. If an exception occurs, the name is not
            // added.
            pTablesHandled.add(primaryTable.getName());

          }

          break;

        case PHASE_TWO:

          if( tables == null || tables.length == 0)
          {
            if (isLoggingDebug()) {
              logDebug(debugMethodName + ": no table to handle in phase 2.");
            }
            break;
          }

          // Non-auxiliary, non-multi tables are skipped here; the primary table belongs to phase
          // one. Bidirectional tables are processed only when mBidirectionalTablesOnly is set, and
          // all others only when it is not.
          for (int j = 0; j < tables.length; j++) {
            Table table = tables[j];

            if (isLoggingDebug()) {
              logDebug(debugMethodName + ": " + (table.isAuxiliaryTable() ? "auxiliary" : "") + (table.isMultiTable() ? "multi" : "") + " table :" + table.getName() + " inherited: " + table.isInherited() + " readonly: " + table.isReadOnly() + " handled previously: " + pTablesHandled.contains(table.getName()));
            }

             // Process bidirectional tables when  mBidirectionalTablesOnly is true and non-bidirectional tables when mBidirectionalTablesOnly is false.
             boolean skip = (mBidirectionalTablesOnly && !VersionUtils.holdsBidirectionalProperty(table)) || (!mBidirectionalTablesOnly && VersionUtils.holdsBidirectionalProperty(table));

            // Issue SQLs for auxiliary table ONLY if it is not "inherited" and was not already handled for previous item descriptors
            // auxiliary tables may hold data for more than one descriptors.

            if(skip || (!table.isAuxiliaryTable() && !table.isMultiTable())  || table.isInherited() || (pTablesHandled.contains(table.getName())))
            {
              if (isLoggingDebug()) {
                logDebug(debugMethodName + ": SKIPPING SQLs for table " + table.getName());
              }
            }
            else
            {
              if(isLoggingDebug())
                logDebug(debugMethodName + ": Issuing SQLs for auxiliary/multi table " + table.getName());

              // The same name check as phase one prevents an auxiliary table shared by several
              // descriptors from being cloned twice.
              this.replicateAuxiliaryOrMultiTable(primaryTable, table, targetWSID, targetBRID);
              pTablesHandled.add(table.getName());
            }
          }
          break;

         case PHASE_THREE:
          if( tables == null || tables.length == 0)
          {
            if (isLoggingDebug()) {
                logDebug(debugMethodName + ": no table to handle in phase 3.");
            }
            break;
          }

          for (int j = 0; j < tables.length; j++) {
            Table table = tables[j];

            if (isLoggingDebug()) {
              logDebug(debugMethodName + ": " + (table.isAuxiliaryTable() ? "auxiliary" : "") + (table.isMultiTable() ? "multi" : "") + " table :" + table.getName() + " inherited: " + table.isInherited() + " readonly: " + table.isReadOnly() + " handled previously: " + pTablesHandled.contains(table.getName()));
            }

            // We want to update the corresponding check in counterparts of the checked out bidirectional props only.
            if (!mBidirectionalTablesOnly || (!table.isAuxiliaryTable() && !table.isMultiTable()) || table.isInherited() ) {
              if (isLoggingDebug()) {
                logDebug(debugMethodName + ": SKIPPING SQLs for table " + table.getName());
              }
            }
            else {
              // Unlike phases one and two, phase three does not test pTablesHandled. A table
              // cloned in phase two is still updated here.
              this.updateNonPrimaryPostReplication(primaryTable, table, targetWSID, targetBRID);
              pTablesHandled.add(table.getName());
            }
          }
          break;

        default:
          throw new IllegalArgumentException("No such merge phase :" + pPhase);
      }
    }
    catch (VersionException e) {
      throw new RepositoryException(e);
    }
    return updated;
  }

  private VersionRepository getVersionRepository()
  {
    return mVersionDescriptor.getVersionRepository();
  }

  private void logDebug(String pString)
  {
    mVersionDescriptor.logDebug(getDebugPrefix() + " :  " + pString);
  }

  private String getItemDescriptorName()
  {
    return mVersionDescriptor.getItemDescriptorName();
  }

  private boolean isLoggingDebug()
  {
    return mVersionDescriptor.isLoggingDebug();
  }

  private GSAItemDescriptor getWrappedDescriptor()
  {
    return mVersionDescriptor.getWrappedDescriptor();
  }

  int replicatePrimaryTableRows(String pTargetWSID, String pTargetBRID)
    throws
              RepositoryRollbackException,
              RepositoryException, VersionException
  {
  // First do the initial clone of the rows of this item descriptor

  int updated = doInitialPrimaryTableClone(pTargetWSID, pTargetBRID);

  // Now Update the Predecessor Column with the Predecessor Ids

  doUpdatePrimaryTablePredVersions(pTargetWSID, pTargetBRID);

  // Now Update the assetversion column

  doUpdatePrimaryTableAssetVersions(pTargetWSID, pTargetBRID);
  return updated;
  }

  /**
   * Perform an initial clone of all the rows of the item descriptor identified by this class
   * corresponding to the IDs into the target branch and workspace. It is the responsibility
   * of the caller to ensure that these rows do not exist already in target versionSpace
   *
   * The rows are cloned from the head rows of the target branch. The assetversion, predVersion
   * and workspaceid columns are populated with their initial values.
   *
   * @return The number of rows inserted.
   */
  int doInitialPrimaryTableClone(
     String pTargetWSID,
     String pTargetBRID)
    throws
        RepositoryRollbackException,
        RepositoryException
  {
    if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.doInitialPrimaryTableClone(" +  getItemDescriptorName() + ")");

    GSAItemDescriptor wrapped = getWrappedDescriptor();
    Connection c = null;
    PreparedStatement ps = null;
    GSARepository rep = wrapped.getGSARepository();
    String sql = getMergePrimaryTableInsertSQL(pTargetWSID, pTargetBRID);

    if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.doInitialPrimaryTableClone(): SQL "  + sql);

    GSATransaction tr = getGSATransaction();
    int updated = 0;

    try {
      c = getConnection(tr);
      ps = c.prepareStatement(sql);
      PreparedStatementPutter putter = rep.getPreparedStatementPutter();

      Table primaryTable = getWrappedDescriptor().getPrimaryTable();
      String[] columnNames = primaryTable.getColumnNames();


      // declare these values for the SQL.

      int idx = 1;
      String databaseName = getWrappedDescriptor().getGSARepository().getDatabaseName();
      boolean isDB2 = JDBCUtils.isDB2(databaseName);

      // On DB2 the version values are inlined into the SQL, so this loop binds nothing there.
      // Elsewhere each matching column gets one placeholder, in table column order. This order
      // must match the order getMergePrimaryTableInsertSQL appends " ? " for the same columns.
      for(int  j =0 ; !isDB2 && j < columnNames.length; j++) {

        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getWorkspaceColumnName())) {
          putter.setObject(ps, idx++, pTargetWSID, getWorkspaceProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + getWorkspaceProperty().getName() + "} " + pTargetWSID + " (java.lang.String)");
          continue;
        }
        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getBranchColumnName())) {
          putter.setObject(ps, idx++, pTargetBRID, getBranchProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + getBranchProperty().getName() + "} " + pTargetBRID + " (java.lang.String)");
          continue;
        }
        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getVersionEditableColumnName())) {
          putter.setObject(ps, idx++, Boolean.TRUE, getVersionEditableProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + getVersionEditableProperty().getName() + "} " + Boolean.TRUE + " (java.lang.Boolean)");
          continue;
        }
        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getIsBranchHeadColumnName())) {
          putter.setObject(ps, idx++, Boolean.FALSE, getBranchHeadProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + getBranchHeadProperty().getName() + "} " + Boolean.FALSE + " (java.lang.Boolean)");
          continue;
        }
        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getAssetVersionColumnName())) {
          // Marker values: -1 for the asset version and predecessor, -2 for the second asset
          // version. The later UPDATEs find freshly cloned rows by these values. The real values
          // are filled in by doUpdatePrimaryTablePredVersions and
          // doUpdatePrimaryTableAssetVersions.
          putter.setObject(ps, idx++, -1, getAssetVersionProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + getAssetVersionProperty().getName() + "} " + -1 + " (java.lang.Integer)");
          continue;
        }

        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getSecondAssetVersionColumnName())) {
          putter.setObject(ps, idx++, -2, getAssetVersionProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + getAssetVersionProperty().getName() + "} " + -2 + " (java.lang.Integer)");
          continue;
        }

        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getPredecessorColumnName()))
        {
          putter.setObject(ps, idx++, -1, getPredecessorProperty().getJDBCTypes()[0] );

          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + getPredecessorProperty().getName() + "} " + -1 + " (java.lang.String)");
          continue;

        }

        // The versionDeleted column is explicitly set to false.

        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getVersionDeletedColumnName()))
        {
          putter.setObject(ps, idx++, Boolean.FALSE, getVersionDeletedProperty().getJDBCTypes()[0]);

          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " +
                getVersionDeletedProperty().getName() + "} " +
                Boolean.FALSE + " (java.lang.String)");
          continue;

        }
      }

      // now set values for ids
      idx = setIDsINConstraintValues(ps, putter, idx);

      // Restrict the clone to the head rows of the target branch.
      putter.setObject(ps, idx++, pTargetBRID, getBranchProperty().getJDBCTypes()[0] );
      // The branch id, then the head flag, bound in the order the WHERE clause places them after
      // the IN list. The auxiliary clone puts these two in the reverse order.
      if(isLoggingDebug())
        logDebug("p[" + (idx-1) + "]" + " = {pd: " + getBranchProperty().getName() + "} " + pTargetBRID + " (java.lang.String)");

      putter.setObject(ps, idx++, Boolean.TRUE, getBranchHeadProperty().getJDBCTypes()[0]);
      if(isLoggingDebug())
        logDebug("p[" + (idx-1) + "]" + " = {pd: " + getBranchHeadProperty().getName() + "} " + Boolean.TRUE + " (java.lang.Boolean)");


      long before = System.currentTimeMillis();

      // All parameters set, Now do the INSERT

      updated = ps.executeUpdate();

      if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.doInitialPrimaryTableClone ( " +  getItemDescriptorName() + " ): Updated " + updated + " rows in " + (System.currentTimeMillis()-before) + " milliseconds");

    } catch(SQLTransactionRollbackException rbe)
    {
      // The rollback exception is caught before SQLException, so a rollback failure surfaces as
      // RepositoryRollbackException rather than as the generic RepositoryException.
      throw new RepositoryRollbackException(rbe);

    } catch(SQLException sqle){

      if (isLoggingError())
        logError("SQL Statement Failed: " + sql);

      throw new RepositoryException(sqle);
    }
    finally
    {
      // The nested finally releases the transaction connection even when closing the statement
      // throws.
      try {
         close(ps);
      }
      finally {
         close(tr, c);
      }
    }
    return updated;
  }

  private void close(GSATransaction pTr, Connection pC) {
    mVersionDescriptor.close(pTr, pC);
  }


  private void close(PreparedStatement pPs) {
    mVersionDescriptor.close(pPs);
  }


  private void logError(String pString) {
    mVersionDescriptor.logError(getDebugPrefix() + " :  " + pString);
  }

  private boolean isLoggingError() {
     return mVersionDescriptor.isLoggingError();
  }

  private GSAPropertyDescriptor getPredecessorProperty()
  {
    return mVersionDescriptor.getPredecessorProperty();
  }

  private GSAPropertyDescriptor getAssetVersionProperty()
  {
    return mVersionDescriptor.getAssetVersionProperty();
  }

  private GSAPropertyDescriptor getBranchHeadProperty()
  {
    return mVersionDescriptor.getBranchHeadProperty();
  }

  private GSAPropertyDescriptor getVersionEditableProperty()
  {
    return mVersionDescriptor.getVersionEditableProperty();
  }

  private GSAPropertyDescriptor getVersionDeletedProperty()
  {
    return mVersionDescriptor.getVersionDeletedProperty();
  }

  private GSAPropertyDescriptor getWorkspaceProperty()
  {
    return mVersionDescriptor.getWorkspaceProperty();
  }

  private GSAPropertyDescriptor getHistoryIdProperty()
  {
    return mVersionDescriptor.getHistoryIdProperty();
  }

  private GSAPropertyDescriptor getBranchProperty()
  {
    return mVersionDescriptor.getBranchProperty();
  }

  private Connection getConnection(GSATransaction pTr) throws SQLException {
    return mVersionDescriptor.getConnection(pTr);
  }

  private GSATransaction getGSATransaction() {
    return mVersionDescriptor.getGSATransaction();
  }


  /**
    *
    * This method constructs and returns an <em>INSERT</em> statement which is
    * used to insert a row in the primary table for this item type.
    *
    * @param pTargetWSID the workspace id of the new rows (inlined for DB2).
    * @param pTargetBRID the branch id of the new rows (inlined for DB2).
    *
    * <p><b>NOTE:</b> Except on DB2, values for these columns must be provided by the caller:
    * <em>workspaceId, branchId, versionEditable, isHead,
    * assetVersion, secondAssetVersion, predecessor and versionDeleted</em>,
    * in the order of the columns in the table.
    *
    * @return The SQL to issue. This method never returns <code>null</code>, it
    * may throw an <code>IllegalArgumentException</code> if there is a
    * problem.
    */
   String getMergePrimaryTableInsertSQL(String pTargetWSID, String pTargetBRID)
   {

     Table primaryTable = getWrappedDescriptor().getPrimaryTable();
     String columnNames[] = primaryTable.getColumnNames();
     String tableName = primaryTable.getName();

     // The plan is to build up an SQL statement something similar to this:
     //
     // INSERT INTO cl_myitem (id,
     //                        workspaceId,
     //                        branchId,
     //                        predecessorId,
     //                        versionDeleted,
     //                        name )
     //                        SELECT t1.id,
     //                               ?,
     //                               ?,
     //                               ?,
     //                               ?,
     //                               t1.name
     //                          FROM cl_myitem t1
     //                          WHERE id IN (?, ?)
     //                          AND branchid = ?
     //                          AND ishead = ?
     //

     StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
     StringBuffer nestedSelectSQL = new StringBuffer("\n    SELECT ");
     String databaseName = getWrappedDescriptor().getGSARepository().getDatabaseName();
     boolean isDB2 = JDBCUtils.isDB2(databaseName);


     insertSQL.append(tableName+"\n    ");
     insertSQL.append("(");


     // An empty column list would produce invalid SQL, so the method fails early instead.
     if( columnNames == null || columnNames.length == 0)
       throw new IllegalArgumentException("No columns found for table : " +
           primaryTable.getName() + " used in repository :" +
           getGSARepository().getAbsoluteName());
     int countOfColsInInsert = 0;
     // The checkin date column is left out of both the column list and the select, so it gets no
     // value from the source row.
     for(int j = 0; j < columnNames.length; j++)
     {

       // Do not insert the checkin date column.
       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getCheckinDateColumnName()))
       {
         if ( j == 0) countOfColsInInsert =0;
         continue;
       }

       // The separator depends on how many columns were actually emitted, not on j. A skipped
       // first column therefore leaves no leading comma.
       if(countOfColsInInsert++ != 0)  {
         insertSQL.append(", ");
         nestedSelectSQL.append(", ");
       }

       insertSQL.append(columnNames[j]);

       // So far we are building the columns for the insert.
       // version columns such as wsid can be directly added to
       // the nested select. Other columns can be selected from
       // the original table.
       // On DB2 the version column values are inlined as literals.

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getWorkspaceColumnName()))
       {
         // On DB2 the workspace and branch ids are written into the SQL text in quotes, so the
         // caller binds nothing for them.
         if (isDB2)
             nestedSelectSQL.append("'" + pTargetWSID + "'");
         else
             nestedSelectSQL.append(" ? ");

         continue;
       }

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getBranchColumnName()))
       {
         if (isDB2)
            nestedSelectSQL.append("'"+pTargetBRID+"'");
         else
            nestedSelectSQL.append(" ? ");
         continue;
       }

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getVersionEditableColumnName()))
       {
         if (isDB2)
           nestedSelectSQL.append(" 1 ");
         else
           nestedSelectSQL.append(" ? ");
         continue;
       }

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getIsBranchHeadColumnName()))
       {
         if (isDB2)
           nestedSelectSQL.append(" 0 ");
         else
           nestedSelectSQL.append(" ? ");
         continue;
       }

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getAssetVersionColumnName()))
       {
         if (isDB2)
           nestedSelectSQL.append(" -1 ");
         else
           nestedSelectSQL.append(" ? ");
         continue;
       }

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getSecondAssetVersionColumnName()))
       {
         if (isDB2)
           nestedSelectSQL.append(" -2 ");
         else
           nestedSelectSQL.append(" ? ");
         continue;
       }

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getPredecessorColumnName()))
       {
          if (isDB2)
             nestedSelectSQL.append(" -1 ");
          else
              nestedSelectSQL.append(" ? ");
         continue;
       }

       if(columnNames[j].equalsIgnoreCase(getVersionRepository().getVersionDeletedColumnName()))
       {
         if (isDB2)
           nestedSelectSQL.append(" 0 ");
         else
           nestedSelectSQL.append(" ? ");

         continue;
       }

       // it wasn't one of our workspace magic columns so select it out of
       // the source table.

       nestedSelectSQL.append("t1.");
       nestedSelectSQL.append(columnNames[j]);

     }  // row loop

     insertSQL.append(")");
     nestedSelectSQL.append("\n      FROM " + tableName + " t1");
     // The ids, the branch and the head flag follow in this order; doInitialPrimaryTableClone
     // binds them in the same order.
     nestedSelectSQL.append("\n      WHERE ");
     // The new resources are picked from the head rows of the target branch
     addIDsINConstraints(nestedSelectSQL, "t1");
     nestedSelectSQL.append("\n        AND ");
     nestedSelectSQL.append("t1." + getVersionRepository().getBranchColumnName());
     nestedSelectSQL.append(" = ? ");
     nestedSelectSQL.append("\n        AND ");
     nestedSelectSQL.append("t1." + getVersionRepository().getIsBranchHeadColumnName());
     nestedSelectSQL.append(" = ? ");

     return insertSQL.append(nestedSelectSQL).toString();
   }
   /**
    * Appends an IN constraint on the history id columns for all ids of this batch.
    *
    * @param pSQL the SQL being built
    * @param pTableAlias if null then no alias is used
    */
   private void addIDsINConstraints(StringBuffer pSQL, String pTableAlias) {
     String databaseName = getWrappedDescriptor().getGSARepository().getDatabaseName();
     boolean isOracle = JDBCUtils.isOracle(databaseName);


     String[] idcols = getHistoryIdProperty().getColumnNames();
     // Oracle compares multi-column keys as tuples, as in "(t1.a, t1.b) IN ( ( ? , ? ), ( ? , ? )
     // )". Other databases cast each column to VARCHAR(255) and join the columns with '|', then
     // compare against placeholders built the same way. Both forms use one placeholder per column
     // per id.
     if(idcols.length > 1 && isOracle) {
        pSQL.append("(");
     }
     for(int i = 0; i < idcols.length; i++)
     {

       if(i > 0)
       {
         if(isOracle || idcols.length == 1) {
           pSQL.append(", ");
         } else {
           pSQL.append(" + \'|\' + ");
          }
       }

       StringBuffer colName = new StringBuffer();
       if(pTableAlias != null){
         colName.append(pTableAlias +  ".");
       }
       colName.append(idcols[i]);
       // The cast is applied only when the key has more than one column and the database is not
       // Oracle. A single id column is compared as is.
       if(!isOracle && idcols.length != 1) {
         pSQL.append("CAST( " + colName + " AS VARCHAR(255))");
       } else {
         pSQL.append(colName);
         }
     }
     if(idcols.length > 1 && isOracle) {
        pSQL.append(")");
     }
     pSQL.append(" IN (");
     // One placeholder group per id, in the iteration order of mVGSAIDs. With two ids and one id
     // column this gives "IN ( ? , ? )".
     for(int i = 0; i < mVGSAIDs.size(); i++) {

       if(i > 0) {
           pSQL.append(" ,");
       }
       if(idcols.length > 1 && isOracle)
       {
        pSQL.append(" ( ");

       }

       for(int j = 0; j < idcols.length; j++) {

         if (j > 0) {
           if(isOracle || idcols.length == 1) {
              pSQL.append(", ");
           } else {
            pSQL.append(" + \'|\' + ");
           }
         }
         if(!isOracle && idcols.length !=1) {
            pSQL.append("CAST( ? AS VARCHAR(255))");
         } else {
          pSQL.append(" ? ");
         }
       }
       if(idcols.length > 1 && isOracle) {
          pSQL.append(" )");
       }
     }
     pSQL.append(")");

   }

   /**
    * Binds every id in this batch, one value per id column, and returns the next free parameter
    * index. The number of values bound per id comes from the primary table's non-version id
    * columns, while addIDsINConstraints emits one placeholder per history id column. The two
    * counts must be equal or the parameter indexes shift.
    */
   private int setIDsINConstraintValues( PreparedStatement ps, PreparedStatementPutter putter, int idx) throws SQLException {
     Table primaryTable = getWrappedDescriptor().getPrimaryTable();
     Iterator iterator = mVGSAIDs.iterator();
     // These are the primary table's id columns without the version column. Each GSAId must have
     // at least this many values.
     String[] primaryIdCols = primaryTable.getIdColumnNamesNoVersion();
     while(iterator.hasNext()) {
        GSAId id = (GSAId) iterator.next();

        GSAPropertyDescriptor idprop = getHistoryIdProperty();
        for(int i = 0; i < primaryIdCols.length; i++){
          putter.setObject(ps, idx++, id.getValues()[i], idprop.getJDBCTypes()[i]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " + idprop.getName() + "} " + id.getValues()[i] + " (java.lang.String)");
        }

     }

     return idx;
   }

  private GenericService getGSARepository()
  {
    return mVersionDescriptor.getGSARepository();
  }


  /**
   *
   * This method issues the UPDATE statement which is
   * used to update the predecessorId column in the primary table.
   * <pre>
   *
   * UPDATE cl_image t1 set t1.predecesorid =
   *   (Select t2.assetverion from cl_images t2 where t2.id = ? and t2.bartid = ? and t2.ishead=1)
   *   WHERE id in (?,?,?)
   *      AND bartid = ?
   *      AND workspaceid  = ?
   *      AND predecessorId = -1
   * </pre>
   */
  void doUpdatePrimaryTablePredVersions(
        String pTargetWSID,
       String pTargetBRID)
    throws
       RepositoryRollbackException,
       RepositoryException, VersionException
   {

    if (isLoggingDebug())
      logDebug("BatchCheckoutSQL.doUpdatePrimaryTablePredVersions(" + getItemDescriptorName() + ")");

    GSAItemDescriptor wrapped = getWrappedDescriptor();
    Connection c = null;
    PreparedStatement ps = null;
    GSARepository rep = wrapped.getGSARepository();
    Branch targetBranch = getVersionRepository().getVersionManager().getBranchByID(pTargetBRID);
    // getBranchByID can throw VersionException. execute(VersionItemDescriptor, ...) converts it to
    // RepositoryException.
    String sql = getMergePrimaryTableUpatePVSQL(targetBranch);

    if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.doUpdatePrimaryTablePredVersions() SQL:"  + sql);

    GSATransaction tr = getGSATransaction();

    try
    {
      c = getConnection(tr);
      ps = c.prepareStatement(sql);

      PreparedStatementPutter putter = rep.getPreparedStatementPutter();

      // declare these values for the SQL.

      int idx = 1;


      // Update the BartId, IsHead and targetSourceWSID

      putter.setObject(ps, idx++, pTargetBRID, getBranchProperty().getJDBCTypes()[0]);
      // The first three parameters follow the subquery in order: the branch id, the head flag,
      // then the workspace id.
      putter.setObject(ps, idx++, Boolean.TRUE, getBranchHeadProperty().getJDBCTypes()[0]  );
      putter.setObject(ps, idx++, pTargetWSID, getWorkspaceProperty().getJDBCTypes()[0] );

      // the statement looks only at the target branch's heads: no values for its parent branches
      idx = setIDsINConstraintValues(ps, putter, idx);
      // Binds the id list a second time. The statement has two IN lists: one inside the subquery
      // and one in the outer WHERE. Each needs its own copy of every id, in the same order.
      idx = setIDsINConstraintValues(ps, putter, idx);

      // Outer WHERE, after the second id list: the workspace id, the branch id, then the
      // predecessor marker -1.
      putter.setObject(ps, idx++, pTargetWSID, getWorkspaceProperty().getJDBCTypes()[0] );
      putter.setObject(ps, idx++, pTargetBRID, getBranchProperty().getJDBCTypes()[0] );

      putter.setObject(ps, idx++, -1, getPredecessorProperty().getJDBCTypes()[0] );


      long before = System.currentTimeMillis();
      int updated = ps.executeUpdate();

      if(isLoggingDebug())
        logDebug("BatchCheckoutSQL.doUpdatePrimaryTablePredVersions ( " +  getItemDescriptorName() + ", " + getPrimaryTable().getName() + " ): Updated " +
          updated + " rows in " + (System.currentTimeMillis()-before) + " milliseconds");

    }
    catch(SQLTransactionRollbackException rbe)
    {
      throw new RepositoryRollbackException(rbe);

    }
    catch(SQLException sqle)
  {
       if (isLoggingError())
        logError("SQL Statement Failed: " + sql);

      throw new RepositoryException(sqle);
    }
    finally
    {
       try{
          close(ps);
       }
       finally {
          close(tr , c);
       }

    }

  }

  private FeatureDescriptor getPrimaryTable() {
    return mVersionDescriptor.getPrimaryTable();
  }

  /**
   *
   * This method constructs and returns an UPDATE statement which is
   * used to further update the predecessorColumn in the fresh clone. The
   * predecessor is set to the maximum asset version of the head row of
   * the branch.
   */
  String getMergePrimaryTableUpatePVSQL(Branch pBranch) throws VersionException
  {
    Table primaryTable = getWrappedDescriptor().getPrimaryTable();
    String[] idcols = getHistoryIdProperty().getColumnNames();
    String tableName = primaryTable.getName();

     // The plan is to build up an SQL statement something similar to this:
     //
     //      UPDATE cl_products t1
     //        SET predecessorId =
     //          (SELECT MAX(assetVersion)
     //           FROM cl_products t2
     //           WHERE t2.branchId = ?
     //           AND t2.isHead = ?
     //           AND t1.workspaceId = ?
     //           AND t1.predecessorId = -1
     //           AND t1.id = t2.id
     //           AND t1.id IN (?, ?))
     //        WHERE id IN (?, ?)
     //             AND workspaceId = ?
     //             AND branchId = ?
     //             AND predecessorId = ?
     //


     String databaseName = getWrappedDescriptor().getGSARepository().getDatabaseName();
     StringBuffer sql = new StringBuffer("UPDATE ");
     sql.append(tableName);
     // Sybase and SQL Server do not take the alias here. For them the alias t1 is declared in a
     // FROM clause after the SET expression, so the correlated subquery can still refer to t1.
     if(!JDBCUtils.isSybase(databaseName) && ! JDBCUtils.isMssql(databaseName))
        sql.append(" t1 ");

     sql.append("\n  SET ");
     sql.append(getVersionRepository().getPredecessorColumnName());
     sql.append(" = ");
     sql.append("\n    (");
     // Select out the maximum Asset Version
     sql.append(" SELECT ");
     // The aggregate turns the subquery into the single value SET needs. Only head rows of the
     // branch are searched. The cloned row is inserted with isHead false, so it never counts as
     // its own predecessor.
     sql.append( getVersionRepository().getSQLMaxFunction());
     sql.append(" ( ");
     sql.append(getVersionRepository().getAssetVersionColumnName());
     sql.append(" )");
     sql.append("\n      FROM ");
     sql.append(tableName);
     sql.append(" t2 ");
     sql.append("\n      WHERE");

     // Find the predecessor row whose bartId is the same as the current
     // bartId and the head is true

     sql.append(" t2.");
     sql.append(getVersionRepository().getBranchColumnName());
     sql.append(" = ");
     sql.append(" ? ");
     sql.append("\n        AND ");
     sql.append(" t2.");
     sql.append(getVersionRepository().getIsBranchHeadColumnName());
     sql.append(" = ");
     sql.append(" ? ");
     sql.append("\n        AND ");

     // Now pick out the rows in this workspace that have not already
     // set their predecessor.

     sql.append("t1.");
     sql.append(getVersionRepository().getWorkspaceColumnName());
     sql.append(" = ");
     sql.append(" ? ");
     sql.append("\n        AND ");
     sql.append("t1.");
     sql.append(getVersionRepository().getPredecessorColumnName());
     sql.append(" = ");
     // The -1 is inlined here but bound as a parameter in the outer WHERE. Both must stay equal to
     // the predecessor marker written by the initial clone.
     sql.append(" -1 ");
     sql.append("\n        AND ");

     // Match up the id columns of both rows

     for(int i = 0; i < idcols.length; i++) {
       if(i > 0)
         sql.append("\n        AND ");

       sql.append("t1.");
       sql.append(idcols[i]);
       sql.append(" = ");
       sql.append("t2.");
       sql.append(idcols[i]);
     }
     sql.append("\n    AND ");
     addIDsINConstraints(sql, "t1");


     sql.append(" ) ");

    // Sybase and SQL Server take the alias in a FROM clause
    if(JDBCUtils.isSybase(databaseName) || JDBCUtils.isMssql(databaseName)) {
        sql.append("\n    FROM ");
        sql.append(tableName);
        sql.append(" t1 ");

    }

     // The outer WHERE uses unaliased column names, so it reads the same on every database whether
     // or not t1 was declared after UPDATE.
     sql.append("\n  WHERE ");
     addIDsINConstraints(sql, null);
     sql.append("\n    AND ");
     sql.append(getVersionRepository().getWorkspaceColumnName());
     sql.append(" = ");
     sql.append(" ? ");
     sql.append("\n    AND ");
     sql.append(getVersionRepository().getBranchColumnName());
     sql.append(" = ");
     sql.append(" ? ");

     sql.append("\n    AND ");
     sql.append(getVersionRepository().getPredecessorColumnName());
     sql.append(" = ");
     sql.append(" ? ");

     return sql.toString();
   }

    /**
   *
   * This method issues the <em>UPDATE</em> statement which is
   * used to update the <em>assetVersion</em> column of the freshly cloned rows
   * (those with assetVersion -1 in the target workspace and branch). Their
   * assetVersion is set to the maximum assetVersion of the item plus one.
   */
  void doUpdatePrimaryTableAssetVersions(
        String pTargetWSID,
       String pTargetBRID)
    throws
       RepositoryRollbackException,
       RepositoryException
   {
    if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.doUpdatePrimaryTableAssetVersions(" + getItemDescriptorName() + ")");

    GSAItemDescriptor wrapped = getWrappedDescriptor();
    Connection c = null;
    PreparedStatement ps = null;
    Table primaryTable = getWrappedDescriptor().getPrimaryTable();
    GSARepository rep = wrapped.getGSARepository();
    String sql = getMergePrimaryTableUpateAVSQL();

    if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.doUpdatePrimaryTableAssetVersions() SQL:"  + sql);

    GSATransaction tr = getGSATransaction();

    try
    {
      c = getConnection(tr);
      ps = c.prepareStatement(sql);

      PreparedStatementPutter putter = rep.getPreparedStatementPutter();

      // declare these values for the SQL.

      int idx = 1;

      // Parameter order is the workspace id of the subquery, both id lists, then the asset version
      // marker, workspace id and branch id of the outer WHERE.
      putter.setObject(ps, idx++, pTargetWSID, getWorkspaceProperty().getJDBCTypes()[0] );

       idx = setIDsINConstraintValues( ps, putter, idx);
       // Second copy of the ids, for the outer WHERE. The subquery and the outer clause each carry
       // a full IN list. The factor of two in getMaxIDCountAllowed comes from this.
       idx = setIDsINConstraintValues( ps, putter, idx);

      //  Assetversion of current row = -1
      putter.setObject(ps, idx++, -1, getAssetVersionProperty().getJDBCTypes()[0] );

      // these values should match the values used to do the initial cloning
      putter.setObject(ps, idx++, pTargetWSID, getWorkspaceProperty().getJDBCTypes()[0] );
      putter.setObject(ps, idx++, pTargetBRID, getBranchProperty().getJDBCTypes()[0] );



      long before = System.currentTimeMillis();
      int updated = ps.executeUpdate();

      if(isLoggingDebug())
        logDebug("BatchCheckoutSQL.doUpdatePrimaryTableAssetVersions ( " +  getItemDescriptorName() + ", " + getPrimaryTable().getName() + " ): Updated " +
          updated + " rows in " + (System.currentTimeMillis()-before) + " milliseconds");

    }
    catch(SQLTransactionRollbackException rbe)
    {
      throw new RepositoryRollbackException(rbe);

    }
    catch(SQLException sqle)
    {
       if (isLoggingError())
        logError("SQL Statement Failed: " + sql);

      throw new RepositoryException(sqle);
    }
    finally
    {
      try{
        close(ps);
      }
      finally{
        close(tr, c);
      }

    }
  }

   String getMergePrimaryTableUpateAVSQL()
   {
     Table primaryTable = getWrappedDescriptor().getPrimaryTable();
     String[] idcols = getHistoryIdProperty().getColumnNames();
     String tableName = primaryTable.getName();

      // The plan is to build up an SQL statement something similar to this:
      //
      //
      // UPDATE cl_image t1 SET assetVersion =
      //      (SELECT max(assetVersion)+1
      //        FROM cl_image t2 WHERE t1.assetVersion = -1
      //        AND t1.workspaceId  = ?
      //        AND t1.id = t2.id
      //        AND t1.id IN (?, ?))
      //        WHERE id IN (?, ?)
      //        AND assetVersion = ?
      //        AND workspaceId  = ?
      //        AND branchId = ?
      //

      StringBuffer sql = new StringBuffer("UPDATE ");

      String databaseName = getWrappedDescriptor().getGSARepository().getDatabaseName();
      sql.append( tableName);
      if(!JDBCUtils.isSybase(databaseName) && ! JDBCUtils.isMssql(databaseName))
        sql.append(" t1 ");
      sql.append("\n  SET ");
      sql.append(getVersionRepository().getAssetVersionColumnName());
      sql.append(" = ");
      sql.append("\n    (");
      sql.append(" SELECT ");
      sql.append(getVersionRepository().getSQLMaxFunction());
      sql.append(" ( ");
      sql.append(getVersionRepository().getAssetVersionColumnName());
      // The clone gets the item's highest asset version plus one, taken over every row of the id
      // in any branch or workspace. For example, existing versions 1 to 5 give the clone 6. The
      // clone's own -1 never raises the maximum while a head row exists.
      sql.append(" ) + 1");
      sql.append("\n    FROM ");
      sql.append(tableName);
      sql.append(" t2 ");

      sql.append("\n    WHERE ");

      // Find rows with assetVersion equal to -1
      sql.append( "t1.");
      sql.append( getVersionRepository().getAssetVersionColumnName());
      // Only rows still holding the -1 marker from the initial clone are renumbered. Rows already
      // numbered are left alone.
      sql.append( " = -1 ");
      sql.append( "\n     AND ");

      sql.append( "t1.");
      sql.append( getVersionRepository().getWorkspaceColumnName());
      sql.append( " = ");
      sql.append(" ? ");
      sql.append( "\n    AND ");

      // Match up the id columns of both rows

      for(int i = 0; i < idcols.length; i++) {
        if(i > 0)
        sql.append("\n    AND ");

        sql.append("t1.");
        sql.append(idcols[i]);
        sql.append(" = ");
        sql.append("t2.");
        sql.append(idcols[i]);
      }
     sql.append("\n    AND ");
     addIDsINConstraints(sql, "t1");

     sql.append(" ) ");

     // Sybase and SQL Server take the alias in a FROM clause
     if(JDBCUtils.isSybase(databaseName) || JDBCUtils.isMssql(databaseName)) {
      sql.append( "\n  FROM ");
      sql.append( tableName);
      sql.append( " t1 ");
     }

      sql.append( "\n  WHERE ");
      addIDsINConstraints(sql,  null);
      sql.append( "\n    AND ");
      sql.append( getVersionRepository().getAssetVersionColumnName());
      sql.append( " = ? ");

      sql.append( "\n    AND ");
      sql.append( getVersionRepository().getWorkspaceColumnName());
      sql.append( " = ");
      sql.append( " ? ");
      sql.append( "\n    AND ");
      sql.append( getVersionRepository().getBranchColumnName());
      sql.append( " = ");
      sql.append( " ? ");

      return sql.toString();
  }


   /**
    *
    * This method handles issuing the SQL needed to replicate data from an
    * auxiliary or multi table. The rows are cloned first and then their
    * assetVersion column is updated to the asset version of the matching
    * primary table row.
    *
    *
    * @throws RepositoryRollbackException in case the SQL (or rather the
    * underlying database) deems this Transactionneeses to be rolled back due
    * to concurrency problems.
    *
    * @throws RepositoryException in case the SQL (or rather the underlying
    * database) fails.
    */
   protected void replicateAuxiliaryOrMultiTable(
       Table pPrimaryTable,
       Table pAuxilliaryOrMultiTable,
       String pTargetWSID,
       String pTargetBRID)
     throws
         RepositoryRollbackException,
         RepositoryException, VersionException
   {
     // The rows must be inserted before the update, because the update changes only rows still
     // holding the -1 or -2 markers.
     doInitialAuxiliaryOrMultiTableClone(pPrimaryTable, pAuxilliaryOrMultiTable, pTargetWSID,
         pTargetBRID);
     // Passing FALSE widens the lookup to the editable rows of the target workspace. The cloned
     // auxiliary/multi rows therefore get the asset version of the primary clone made in phase one
     // (maximum + 1), not the head version they were copied from.
     updateAuxiliaryOrMutliAssetVersionColumn(pPrimaryTable, pAuxilliaryOrMultiTable, pTargetWSID, pTargetBRID, pAuxilliaryOrMultiTable.getAssetVersionColumnName(), Boolean.FALSE);
   }

    /**
    *
    * This method issues the first SQL to clone values
    * from the auxiliary/multi table for the head rows of the target branch.
    *
    * <p>The asset version columns of the new rows are filled
    * with -1 (and -2 for the second asset version column).
    *
    * @throws RepositoryRollbackException In the event that the database has
    * deemed this SQL to have failed. See
    * <code>SQLTransactionRollbackException</code> for more details.
    *
    * @throws RepositoryException In the event that the SQL has failed for some
    * other reason.
    */
   void doInitialAuxiliaryOrMultiTableClone(
       Table pPrimaryTable,
       Table pAuxilliaryOrMultiTable,
       String pTargetWSID,
       String pTargetBRID) throws
             RepositoryRollbackException,
             RepositoryException
   {
     if(isLoggingDebug())
       logDebug("BatchCheckoutSQL.doInitialAuxiliaryOrMultiTableClone(" + getItemDescriptorName() + ", " + pAuxilliaryOrMultiTable.getName() +  ")");

     GSAItemDescriptor wrapped = getWrappedDescriptor();
     Connection c = null;
     PreparedStatement ps = null;
     GSARepository rep = wrapped.getGSARepository();
     String sql = getAuxiliaryOrMultiTableInsertSQL(pPrimaryTable, pAuxilliaryOrMultiTable);

     if(isLoggingDebug())
       logDebug("BatchCheckoutSQL.doInitialAuxiliaryOrMultiTableClone() SQL:"  + sql);

     GSATransaction tr = getGSATransaction();

    try
    {
      c = getConnection(tr);
      ps = c.prepareStatement(sql);

      PreparedStatementPutter putter = rep.getPreparedStatementPutter();
      String databaseName =  getWrappedDescriptor().getGSARepository().getDatabaseName();
      boolean isDB2 = JDBCUtils.isDB2(databaseName);

      int idx = 1;
      String[] columnNames  = pAuxilliaryOrMultiTable.getColumnNames();
      // The same fallback as getAuxiliaryOrMultiTableInsertSQL. Without it, the columns looped
      // over here would not match the placeholders in the SQL.
      if( columnNames == null || columnNames.length == 0)
      {
        // Fall back to the id columns when the table has no other columns.
        columnNames = pAuxilliaryOrMultiTable.getIdColumnNames();

      }
      // Only the two asset version columns are placeholders; every other column is selected from
      // t2. On DB2 both are inlined, so nothing is bound here.
      for(int  j =0 ; !isDB2 && j < columnNames.length; j++) {
        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getAssetVersionColumnName())) {
          putter.setObject(ps, idx++, -1, getAssetVersionProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " +
                     getAssetVersionProperty().getName() + "} " +
                     -1 + " (java.lang.Integer)");
          continue;
        }

        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getSecondAssetVersionColumnName())) {
          putter.setObject(ps, idx++, -2, getAssetVersionProperty().getJDBCTypes()[0]);
          if(isLoggingDebug())
            logDebug("p[" + (idx-1) + "]" + " = {pd: " +
                     getAssetVersionProperty().getName() + "} " +
                     -2 + " (java.lang.Integer)");
          continue;
        }
  }
        // now set values for ids
      idx = setIDsINConstraintValues(ps, putter, idx);

      // Restrict the clone to the head rows of the target branch.
      putter.setObject(ps, idx++, Boolean.TRUE, getBranchHeadProperty().getJDBCTypes()[0]);
      if(isLoggingDebug())
        logDebug("p[" + (idx-1) + "]" + " = {pd: " + getBranchHeadProperty().getName() + "} " + Boolean.TRUE + " (java.lang.Boolean)");

      // The head flag is bound before the branch id because the auxiliary insert SQL compares
      // t1.isHead first and t1.branchId second.
      putter.setObject(ps, idx++, pTargetBRID, getBranchProperty().getJDBCTypes()[0]);
      if(isLoggingDebug())
        logDebug("p[" + (idx-1) + "]" + " = {pd: " + getBranchProperty().getName() + "} " + pTargetBRID + " (java.lang.String)");


      long before = System.currentTimeMillis();
      // now execute
      int updated = ps.executeUpdate();

      if(isLoggingDebug())
      logDebug(
      	"BatchCheckoutSQL.doInitialAuxiliaryOrMultiTableClone ( " + getItemDescriptorName()+", " +
        pPrimaryTable.getName() + ", " + pAuxilliaryOrMultiTable.getName() + ")"
        +": Updated " + updated +
        " rows in " + (System.currentTimeMillis()-before) + " milliseconds");

    }
    catch(SQLTransactionRollbackException rbe)
    {
      throw new RepositoryRollbackException(rbe);
    }
    catch(SQLException sqle)
    {
       if (isLoggingError())
       		logError("SQL Statement Failed: " + sql);

      throw new RepositoryException(sqle);
    }
    finally
    {
      try{
        close(ps);
      }
      finally{
         close(tr,c);
      }

    }
   }


   String getAuxiliaryOrMultiTableInsertSQL(Table pPrimaryTable, Table pAuxilliaryOrMultiTable)
   {
     /*
      * The plan is to build up an SQL statement something similar to this:
      *----------------------------------------------------------------
      * INSERT INTO cl_prod_aux
      * (id,
      *   title,
      *   asset_version)
      *    SELECT t2.id, t2.title, ?
      *    FROM cl_prod t1, cl_prod_aux t2
      *    WHERE t1.id IN (?, ?)
      *    AND t1.ishead = ?
      *    AND t1.bartid = ?
      *    AND t1.id = t2.id
      *----------------------------------------------------------------
      */

     String primaryTableName = pPrimaryTable.getName();
     String[] columnNames = pAuxilliaryOrMultiTable.getColumnNames();
     // These columns are paired by position with the auxiliary/multi id columns in the join below.
     // The primary table must have at least as many of them.
     String[] primaryIdCols =  pPrimaryTable.getIdColumnNames();
    String[] auxiliaryOrMultiTableIdCols = pAuxilliaryOrMultiTable.getIdColumnNames();
     String tableName = pAuxilliaryOrMultiTable.getName();
     String databaseName = getWrappedDescriptor().getGSARepository().getDatabaseName();
     boolean isDB2 = JDBCUtils.isDB2(databaseName);


     StringBuffer insertSQL = new StringBuffer("INSERT INTO ");
     StringBuffer nestedSelectSQL = new StringBuffer("\n SELECT ");
     // If this is a bidirectional multitable then the multitable contains data from two descriptors
     // If the same row gets cloned twice for the two diferent items, then we will end up with duplicates
     // rows in the new table for the ID. Thats why we want to select out distinct items.

      if (pAuxilliaryOrMultiTable.isMultiTable() && VersionUtils.holdsBidirectionalProperty(pAuxilliaryOrMultiTable)) {
        // DISTINCT applies only to multi tables holding a bidirectional property; other tables
        // keep every joined row.
        nestedSelectSQL = new StringBuffer("\n SELECT DISTINCT ");
      }

     insertSQL.append(tableName+" \n");
     insertSQL.append("(");


     int i = 0;

     // With no columns, the id columns alone are copied. doInitialAuxiliaryOrMultiTableClone uses
     // the same fallback, so its bindings stay in line with this SQL.
     if( columnNames == null || columnNames.length == 0)
     {
       if(isLoggingWarning())
         logWarning("No columns found for table : " + tableName +
                    " used in repository :" + getGSARepository().getAbsoluteName());
       columnNames = auxiliaryOrMultiTableIdCols;
     }


     for(int j = 0; j < columnNames.length; j++)
     {

       if(j != 0)  {
         insertSQL.append(", ");
         nestedSelectSQL.append(", ");
       }

       insertSQL.append(columnNames[j]);

       // So far we are building the columns for the insert.
       // On DB2 the asset version values are inlined as literals.

        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getAssetVersionColumnName()))
        {
          if (isDB2) {
            nestedSelectSQL.append(" -1 ");
          } else {
            nestedSelectSQL.append(" ? ");
          }
          continue;
        }

        if(columnNames[j].equalsIgnoreCase(getVersionRepository().getSecondAssetVersionColumnName()))
        {
          if (isDB2){
            nestedSelectSQL.append(" -2 ");
          } else {
            nestedSelectSQL.append(" ? ");
          }
         continue;
        }


        // it wasn't one of our magic columns, just select it normally


        nestedSelectSQL.append("t2." + columnNames[j]);

     }  // row loop

     insertSQL.append(")");
    // Joining the primary table (t1) restricts the copy to auxiliary rows whose item has a head
    // row on the target branch. The ids in the batch are also filtered on t1.
    nestedSelectSQL.append("\n    FROM " + primaryTableName + " t1, " +
                           tableName + " t2 ");

     Table otherSidePrimary = null;
     Table otherSideMulti = null;


     nestedSelectSQL.append("\n    WHERE ");
     // Now pick out the head branch of  the item.

    addIDsINConstraints(nestedSelectSQL,  "t1");
     nestedSelectSQL.append("\n    AND ");
     nestedSelectSQL.append("t1." + getVersionRepository().getIsBranchHeadColumnName());
     nestedSelectSQL.append(" = ? ");

     nestedSelectSQL.append("\n      AND ");
     nestedSelectSQL.append("t1."+getVersionRepository().getBranchColumnName());
     nestedSelectSQL.append(" = ? ");
     nestedSelectSQL.append("\n      AND ");

    // Now make sure that the primary and second table ids match up
    for(i = 0; i < primaryIdCols.length; i++)
     {

       // t1 uses the primary id columns and t2 uses the auxiliary/multi id columns at the same
       // position.
       if(i > 0) {
           nestedSelectSQL.append("\n      AND ");
       }

       nestedSelectSQL.append("t1.");
       nestedSelectSQL.append(primaryIdCols[i]);
       nestedSelectSQL.append(" = ");
       nestedSelectSQL.append("t2.");
       nestedSelectSQL.append(auxiliaryOrMultiTableIdCols[i]);

     }

       return insertSQL.append(nestedSelectSQL).toString();
   }


  private void logWarning(String pString) {
    mVersionDescriptor.logWarning(getDebugPrefix() + " :  " + pString);
  }


  private boolean isLoggingWarning() {
    return mVersionDescriptor.isLoggingWarning();
  }



  /**
    * This table is either an Auxilliary table or a MultiTable. Its asset version
    * column is updated to the head asset versions of the primary table.
    *
    * @param pPrimaryTable
    * @param pAuxilliaryOrMultiTable
    * @param pTargetWSID
    * @param pTargetBRID
    * @throws RepositoryException
    * @throws RepositoryRollbackException
    */
   void updateNonPrimaryPostReplication(
       Table pPrimaryTable,
       Table pAuxilliaryOrMultiTable,
           String pTargetWSID,
           String pTargetBRID
       )
     throws
         RepositoryRollbackException,
         RepositoryException,   VersionException
   {

    // Passing TRUE limits the lookup to head rows of the target branch. Rows of the reciprocal
    // side are therefore set to head asset versions, not to a workspace clone's version.
    updateAuxiliaryOrMutliAssetVersionColumn(pPrimaryTable, pAuxilliaryOrMultiTable, pTargetWSID, pTargetBRID, pAuxilliaryOrMultiTable.getAssetVersionColumnName(), Boolean.TRUE);

  }

/**
 *
 * Updates the asset version column of the auxiliary or multi table rows whose value is
 * -1 or -2 to the maximum asset version of the matching primary table rows.
 *
 * <pre>
 *    UPDATE  thisTable t1
 *    SET assetVersion =
 *        (SELECT max(assetVersion) FROM primaryTable t2
 *        WHERE ((t2.bartid = targetBranch AND t2.ishead = true)
 *               OR (t2.workspaceid = wsid AND t2.versionEditable = true))
 *        AND (t1.assetversion = -1 OR t1.assetversion = -2)
 *        AND t2.id = t1.id)
 *    WHERE (assetversion = -1 OR assetversion = -2)
 *    </pre>
 *
 *
 * If  pUpdateToHeadVersions is true, then only the head rows of the target branch
 * are considered; otherwise the editable rows of the target workspace are considered too.
 *
 *
 */
  void updateAuxiliaryOrMutliAssetVersionColumn(
      Table pPrimaryTable,
      Table pAuxilliaryOrMultiTable,
      String pTargetWSID,
      String pTargetBRID,
      String pAssetVersionColumnName,
       Boolean pUpdateToHeadVersions)
    throws
        RepositoryRollbackException,
        RepositoryException, VersionException
  {

    if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.updateAuxiliaryOrMutliAssetVersionColumn(" + getItemDescriptorName() + ")");

    GSAItemDescriptor wrapped = getWrappedDescriptor();
    Connection c = null;
    PreparedStatement ps = null;
    GSARepository rep = wrapped.getGSARepository();
    Branch targetBranch = getVersionRepository().getVersionManager().getBranchByID(pTargetBRID);
    String sql = getUpdateAuxiliaryOrMultiAssetVersionColumnSQL(pPrimaryTable, pAuxilliaryOrMultiTable, targetBranch, pAssetVersionColumnName, pUpdateToHeadVersions);

    if(isLoggingDebug())
      logDebug("BatchCheckoutSQL.updateAuxiliaryOrMutliAssetVersionColumn() SQL:"  + sql);

    GSATransaction tr = getGSATransaction();

    try
    {
      c = getConnection(tr);
      ps = c.prepareStatement(sql);

      PreparedStatementPutter putter = rep.getPreparedStatementPutter();

      // declare these values for the SQL.

      int idx = 1;


      // First set the values that are used to limit which branch row is
      // used in the table join. The row is the head row in the target
      // branch
      putter.setObject(ps, idx++, pTargetBRID, getBranchProperty().getJDBCTypes()[0] );
      putter.setObject(ps, idx++, Boolean.TRUE, getBranchHeadProperty().getJDBCTypes()[0] );

      // The two extra parameters are bound only when
      // getUpdateAuxiliaryOrMultiAssetVersionColumnSQL adds the workspace/editable alternative for
      // the same flag. Both checks must stay in step.
      if(!pUpdateToHeadVersions){
      // Also consider the editable rows of the target workspace.

      putter.setObject(ps, idx++, pTargetWSID, getWorkspaceProperty().getJDBCTypes()[0] );
      putter.setObject(ps, idx++, Boolean.TRUE, getVersionEditableProperty().getJDBCTypes()[0] );
      }
      // These bind the outer WHERE. The -1 and -2 inside the subquery are inlined literals.
      putter.setObject(ps, idx++, -1, getAssetVersionProperty().getJDBCTypes()[0] );
      putter.setObject(ps, idx++, -2, getAssetVersionProperty().getJDBCTypes()[0] );

      long before = System.currentTimeMillis();
      int updated = ps.executeUpdate();

      if(isLoggingDebug())
        logDebug("BatchCheckoutSQL.updateAuxiliaryOrMutliAssetVersionColumn ( " + getItemDescriptorName() + " ): Updated " +
          updated + " rows in " + (System.currentTimeMillis()-before) + " milliseconds");

    }
    catch(SQLTransactionRollbackException rbe)
    {
      throw new RepositoryRollbackException(rbe);

    }
    catch(SQLException sqle)
    {
       if (isLoggingError())
        logError("SQL Statement Failed: " + sql);

      throw new RepositoryException(sqle);
    }
    finally
    {
      try{
        close(ps);
      }
      finally{
        close(tr, c);
      }

    }

  }

 String getUpdateAuxiliaryOrMultiAssetVersionColumnSQL(Table pPrimaryTable,
     Table pAuxilliaryOrMultiTable,
     Branch pBranch,
     String pAssetVersionColumnName, Boolean pUpdateToHeadVersions)
   throws VersionException
 {

   Table primaryTable = pPrimaryTable;
   String[] idcols = pPrimaryTable.getIdColumnNamesNoVersion();
   String[] secondTableIdCols = pAuxilliaryOrMultiTable.getIdColumnNamesNoVersion();

   // Ids are joined column by column by position, so unequal counts would leave a primary id
   // column unmatched. The check is skipped when either array is null.
   if(idcols != null && secondTableIdCols != null && idcols.length != secondTableIdCols.length) {
     throw new IllegalArgumentException("Primary Table: " + pPrimaryTable.getName() + " and auxilliary/multi table: " + pAuxilliaryOrMultiTable.getName()+ " do not have equal number of id column names. Check the repository definition." );
   }


   String primaryTableName = primaryTable.getName();
   String secondTableName = pAuxilliaryOrMultiTable.getName();

      // The plan is to build up an SQL statement something similar to this:
      //
      // UPDATE cl_multi t1
      // SET assetVersion  =
      // ( SELECT max(assetVersion)
      //  FROM cl_image t2
      //  WHERE ((t2.bartid = ?
      //  AND t2.ishead = ?)
      //  OR (t2.workspaceId  = ?
      //  AND t2.versionEditable = ?))
      //  AND (t1.assetVersion = -1
      //  OR t1.assetVersion = -2)
      //  AND t2.id = t1.imageId)  // The multi table has a multirole with the image table.
      //  WHERE (assetVersion = ?
      //  OR assetVersion = ?)
      //

      StringBuffer sql = new StringBuffer("UPDATE ");
      String databaseName = getWrappedDescriptor().getGSARepository().getDatabaseName();
      sql.append(secondTableName);
      if(!JDBCUtils.isSybase(databaseName) && ! JDBCUtils.isMssql(databaseName))
          sql.append(" t1 ");
      sql.append("\n    SET ");
      sql.append(pAssetVersionColumnName);
      sql.append(" = ");
      sql.append(" ( ");
      sql.append("\n    SELECT ");
      // Select out the maximum Asset Version
      sql.append(getVersionRepository().getSQLMaxFunction());
      sql.append(" (");
      sql.append( getVersionRepository().getAssetVersionColumnName());
      sql.append( " )");
      sql.append("\n    FROM ");
      sql.append(primaryTableName);
      sql.append(" t2 ");

      sql.append("\n    WHERE ");

      sql.append("\n     ( ");
      sql.append("\n       ( ");
      // Find the  rows whose bartId is the pertinent branch
      // and the head is true

      sql.append( " t2.");
      sql.append(getVersionRepository().getBranchColumnName());
      sql.append( " = ");
      sql.append( " ? ");

      sql.append("\n       AND ");

      sql.append( " t2.");
      sql.append(getVersionRepository().getIsBranchHeadColumnName());
      sql.append( " = ");
      sql.append( " ? ");
      sql.append("\n       ) ");

      // Only when FALSE, the maximum is also taken over editable rows of the target workspace.
      // This lets a workspace clone's new asset version win over the head's.
      if(!pUpdateToHeadVersions){
         // or whose workspaceid equals the supplied workspace and which are editable
         sql.append("\n       OR  ");

         sql.append("\n       ( ");
         sql.append( " t2.");
         sql.append( getVersionRepository().getWorkspaceColumnName());
         sql.append( " = ");
         sql.append( " ? ");
         sql.append("\n       AND ");

         sql.append( " t2.");
         sql.append( getVersionRepository().getVersionEditableColumnName());
         sql.append( " = ");
         sql.append( " ? ");

         sql.append("\n       ) ");

      }
      sql.append("\n     ) ");

      // Only rows of the second table that still carry the placeholder asset versions
      sql.append("\n       AND ");
      // Only rows still holding a marker are changed: -1 from the asset version column or -2 from
      // the second asset version column of the clone.
      sql.append("( t1." );
      sql.append( pAssetVersionColumnName);
      sql.append( " = -1 ");
      sql.append("\n       OR ");
      sql.append( " t1.");
      sql.append( pAssetVersionColumnName);
      sql.append( " = -2 )");

      sql.append("\n       AND ");

      // Now make sure that the primary and second table ids match up
      for(int i = 0; i < idcols.length; i++)
      {

        if(i > 0)
        sql.append("\n       AND ");

        sql.append("t2.");
        sql.append(idcols[i]);
        sql.append(" = ");
        sql.append("t1.");
        sql.append(secondTableIdCols[i]);

      }

    sql.append(" ) ");


     // only SQL server and sybase requires this clause
    if(JDBCUtils.isSybase(databaseName) || JDBCUtils.isMssql(databaseName)) {
         sql.append("\n    FROM ");
         sql.append(secondTableName);
         sql.append(" t1 ");
    }


      // Repeats the marker test outside the subquery. Without it, rows with no markers would also
      // get a subquery result.
      sql.append("\n    WHERE (");
      // This is an extra constraint to help optimize away
      // rows we clearly have no interest in.

      sql.append( pAssetVersionColumnName);
      sql.append( " = ? ");
      sql.append("\n    OR ");
      sql.append( pAssetVersionColumnName);
      sql.append( " = ? )");

      return sql.toString();
 }

 /**
  *
  * @param pVersionDescriptor is the VersionItemDescriptor repesenting the items being checked out
  * @return the maximum number of ids that can be checked out in one batch
  */
 public static int  getMaxIDCountAllowed(VersionItemDescriptor pVersionDescriptor)
   {
      GSAItemDescriptor wrappedDescriptor = pVersionDescriptor.getWrappedDescriptor();
      Table primaryTable = wrappedDescriptor.getPrimaryTable();
      String[] idColumnNamesNoVersion = primaryTable.getIdColumnNamesNoVersion();
      // Every id column takes its own placeholder (outside Oracle a CAST one), so the limit
      // counts every id column.
      int idColCount = idColumnNamesNoVersion.length;
      final int ID_REPEAT_COUNT_PER_SQL = 2; // every  ID is repeated  for the join comparison in the statement.
      // Keep the number of bind parameters of a single statement below this limit.
      final int MAX_PARAMETER_COUNT_PER_SQL = 1000;
      final int OTHER_PARAMETER_COUNT = 10; // add for other extra parameters used in the SQL around  the IDs constraint. provide buffer
      // Integer division runs left to right. A single id column gives (1000 - 10) / 2 / 1 = 495
      // ids per batch. Two id columns give 990 / 2 = 495, then 495 / 2 = 247.
      return (MAX_PARAMETER_COUNT_PER_SQL - OTHER_PARAMETER_COUNT)/ ID_REPEAT_COUNT_PER_SQL/idColCount;
   }

}
