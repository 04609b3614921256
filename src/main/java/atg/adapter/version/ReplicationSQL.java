package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.SQLParameter;
import atg.adapter.gsa.SQLStatement;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.Utils;
import atg.core.jdbc.JDBCUtils;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.Branch;
import atg.versionmanager.ReplicationContext;
import atg.versionmanager.ReplicationPhase;
import atg.versionmanager.Snapshot;
import atg.versionmanager.TableNameTranslator;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class ReplicationSQL extends SQLStatement {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/ReplicationSQL.java#5 $$Change: 1181379 $";

	Table mSourceTable;

	/**
	 * VersionReposity instance
	 */
	private final VersionRepository mVersionRepository;

	/**
	 * instance of VersionItemDescriptor (our wrapper)
	 */
	private final VersionItemDescriptor mVersionItemDescriptor;

	private final ReplicationContext mReplicationContext;

	private TableNameTranslator mTableNameTranslator;

	/**
	 * Source Snapshot
	 */
	private Snapshot mFromSnapshot;

	/**
	 * Destination Snapshot
	 */
	private Snapshot mToSnapshot;

	private Collection<Workspace> mWorkspaces = new ArrayList<Workspace>();

	/**
	 * Indicates whether we are in "full" replication mode (see
	 * ReplicationContext#isFull)
	 */
	private boolean mFullReplication;

	/**
	 * True if we execute reverse replication operation for the property
	 */
	private boolean mReverseReplication;

	/**
	 * Branch (=parent branch of toSnapshot)
	 */
	private Branch mBranch;

	@SuppressWarnings("unused")
	private SQLStatement pSQL;

	/**
	 * Replication phase
	 * <br>
	 * @see ReplicationPhase
	 */
	private ReplicationPhase mReplicationPhase;

	/**
	 * getter for sourceTable
	 */
	public Table getSourceTable() {
		return mSourceTable;
	}

	/**
	 * ctor
	 */
	public ReplicationSQL(Table pSourceTable,
			ReplicationContext pReplicationContext, ReplicationPhase pPhase)
			throws RepositoryException {
		// the source table's item descriptor must be wrapped by a versioned one
		if (pSourceTable.getItemDescriptor().getVersionDescriptorWrapper() == null) {
			throw new IllegalArgumentException(
					"pSourceTable needs to be from unversioned GSA serving a versioned repository.");
		}

		this.mReplicationPhase = pPhase;
		this.mReplicationContext = pReplicationContext;
		this.mFromSnapshot = pReplicationContext.getFromSnapshot();
		this.mToSnapshot = pReplicationContext.getToSnapshot();
		// The empty default list is kept when the context returns null, so later isEmpty checks
		// need no null test.
		Collection<Workspace> workspaces = pReplicationContext.getWorkspaces();
		if (workspaces != null) {
			this.mWorkspaces = workspaces;
		}
		if (this.mToSnapshot != null) {
			try {
				// The branch used in every branch filter is the parent branch of the destination
				// snapshot.
				this.mBranch = this.mToSnapshot.getParentBranch();
			} catch (VersionException e) {
				throw new RepositoryException(e);
			}
		}
		this.mFullReplication = pReplicationContext.isFull();
		this.mReverseReplication = pReplicationContext.isReverse();
		this.mSourceTable = pSourceTable;
		this.mVersionItemDescriptor = pSourceTable
				.getItemDescriptor().getVersionDescriptorWrapper();
		this.mVersionRepository = mVersionItemDescriptor
				.getVersionRepository();
		this.mTableNameTranslator = this.mReplicationContext
				.getTableNameTranslator(mVersionRepository);

		this.setItemDescriptor(pSourceTable.getItemDescriptor());
	}

	// . . . . . . . . . supporting SQL generation . . . . . . . . .
	/**
	 * Registers a column value with this statement, adding the property's
	 * columns and a parameter and marking the statement as dirty.
	 *
	 * @param pPropertyDescriptor GSA wrapper of property descriptor of the property whose value is being set
	 * @param pValue value of the property from the item
	 */
	public void addColumnValue(GSAPropertyDescriptor pPropertyDescriptor,
			Object pValue) {
		this.setDirty(true);
		if (pPropertyDescriptor == null) {
			throw new IllegalArgumentException("null property descriptor");
		}
		getColumns().addAll(
				Arrays.asList(pPropertyDescriptor.getColumnNames()));
		SQLParameter p = new SQLParameter(pPropertyDescriptor, pValue);
		((Collection<SQLParameter>) getParameters()).add(p);
	}

	/**
	 * Registers a parameter value at the given index with this statement and
	 * marks the statement as dirty.
	 *
	 * @param pPropertyDescriptor GSA property descriptor of the property whose value is being set
	 * @param pValue value of the property from the item
	 * @param pIndex index of table column
	 */
	public void addColumnValue(GSAPropertyDescriptor pPropertyDescriptor,
			Object pValue, int pIndex) {
		this.setDirty(true);

		if (pPropertyDescriptor == null) {
			throw new IllegalArgumentException("null property descriptor");
		}

		SQLParameter p = new SQLParameter(pPropertyDescriptor, pValue, pIndex);
		((Collection<SQLParameter>) getParameters()).add(p);
	}

	/**
	 * Overrides SQLStatement#generateSQL. Incorporates versioning constraints.
	 * Produces an INSERT or DELETE on the translated destination table whose
	 * rows are selected from the source table.
	 */
	public String generateSQL() {
		Table t = getSourceTable();
		if (t == null) {
			return null;
		}
		String insert;
		try {
			insert = getReplicationSQLOperationPart();
		} catch (RepositoryException e) {
			throw new RuntimeException(e);
		}
		String select = getReplicationSQLSelectPart();
		// Placeholders are bound in the order addColumnValue was called. The operation part adds
		// no parameters, and the select part adds them left to right as it appends each '?'. Any
		// reordering of the appends below must keep the two sequences aligned.
		return insert.toString() + "\n (" + select.toString() + "\n)";
	}

	private String getReplicationSQLSelectPart() {
		String tableName = getSourceTable().getName();

		Table primaryTable = getPrimaryTable();
		String idcolsPri[] = primaryTable.getIdColumnNamesNoVersion();
		String primaryTableName = primaryTable.getName();
		StringBuffer selectPart = new StringBuffer("");

		selectPart.append("SELECT ");
		// DISTINCT is applied only for secondary tables that hold a bidirectional property.
		if(!getSourceTable().isPrimaryTable() && VersionUtils.holdsBidirectionalProperty(getSourceTable())) {
			selectPart.append("DISTINCT ");
		}

		// The delete phase selects only primary-table id columns and never joins the source table.
		// The primary alias is t1 when the source is the primary table, otherwise t2.
		if (this.mReplicationPhase.isDelete()) {
			addTableColumns(getPrimaryTable(), selectPart,
					getSourceTable().isPrimaryTable() ? "t1" : "t2", true);
		} else {
			addTableColumns(getSourceTable(), selectPart, "t1", false);
		}

		selectPart.append("\nFROM\n       ");
		String primaryTableAlias = "t1";

		if (tableName.equals(primaryTableName)) {
			selectPart.append(tableName);
			selectPart.append(" " + primaryTableAlias + " ");
		} else {
			primaryTableAlias = "t2";

			if (!this.mReplicationPhase.isDelete()) {
				selectPart.append(tableName);
				selectPart.append(" t1");
				selectPart.append(",\n       ");
			}
			selectPart.append(primaryTableName);
			selectPart.append(" " + primaryTableAlias + " ");
		}

		// Only reverse, non-delete MSSQL compound-key statements join the destination table as t0.
		// The ON clause pairs source id columns with primary id columns by index.
		if (isMSSQLAndCompoundPrimaryKey() && this.mReverseReplication && !this.mReplicationPhase.isDelete()) {
			// add left outer join as the precondition
			selectPart.append(" LEFT OUTER JOIN ");
			String destinationTableName = this.mTableNameTranslator.translateTableName(getSourceTable().getName());
			selectPart.append(destinationTableName);
			selectPart.append(" t0 ON  ");
			String[] idcolsNonPri = getSourceTable().getIdColumnNamesNoVersion();
			for (int i = 0; i < idcolsPri.length; i++) {
				if (i > 0) selectPart.append("\nAND ");
				selectPart.append("t0.");
				selectPart.append(idcolsNonPri[i]);
				selectPart.append(" = ");
				selectPart.append(" " + primaryTableAlias + ".");
				selectPart.append(idcolsPri[i]);
			}
		}


		selectPart.append("\nWHERE ");

		generateVersioningConstraintSQL(selectPart, primaryTableAlias);

		addTypeConstraints(selectPart, primaryTableAlias);

		// For a secondary table, the deleted-flag and branch filters apply to the primary row t2.
		// Outside the delete phase, t1 is tied to that row by asset version and by each id column.
		if (!tableName.equals(primaryTableName)) {
			selectPart.append("\nAND");

			// The delete phase does not filter on the deleted flag, so deleted versions are
			// selected as well.
			if (!this.mReplicationPhase.isDelete()) {
				selectPart.append(" t2.");
				selectPart.append(this.mVersionRepository
						.getVersionDeletedColumnName());
				selectPart.append(" = ?");

				addColumnValue(mVersionItemDescriptor
						.getVersionDeletedProperty(), Boolean.FALSE);

				selectPart.append("\nAND");
			}
			selectPart.append(" t2.");
			selectPart.append(this.mVersionRepository.getBranchColumnName());
			selectPart.append(" = ? ");

			addColumnValue(mVersionItemDescriptor.getBranchProperty(),
					mBranch.getID());

			if (!this.mReplicationPhase.isDelete()) {
				selectPart.append("\nAND");
				selectPart.append(" t1.");
				selectPart.append(getSourceTable().getAssetVersionColumnName());
				selectPart.append(" = ");
				selectPart.append(" t2.");
				selectPart.append(primaryTable.getAssetVersionColumnName());

				String idcolsNonPri[] = getSourceTable()
						.getIdColumnNamesNoVersion();
				for (int i = 0; i < idcolsPri.length; i++) {
					selectPart.append("\nAND ");
					selectPart.append("t1.");
					selectPart.append(idcolsNonPri[i]);
					selectPart.append(" = ");
					selectPart.append("t2.");
					selectPart.append(idcolsPri[i]);
				}

			}

			// Correlates the EXISTS subquery with the destination row t0 from the DELETE. Only the
			// MSSQL compound-key delete needs this.
			if (isMSSQLAndCompoundPrimaryKey() && this.mReplicationPhase.isDelete()) {
				// correlated subquery
				String[] idcolsNonPri = getSourceTable().getIdColumnNamesNoVersion();
				for (int i = 0; i < idcolsPri.length; i++) {
					selectPart.append("\nAND ");
					selectPart.append("t0.");
					selectPart.append(idcolsNonPri[i]);
					selectPart.append(" = ");
					selectPart.append("t2.");
					selectPart.append(idcolsPri[i]);
				}
			}

		} else {

			selectPart.append("\nAND");
			if (!this.mReplicationPhase.isDelete()) {
				selectPart.append(" t1.");
				selectPart.append(this.mVersionRepository
						.getVersionDeletedColumnName());
				selectPart.append(" = ?");

				addColumnValue(mVersionItemDescriptor
						.getVersionDeletedProperty(), Boolean.FALSE);

				selectPart.append("\nAND");
			}
			selectPart.append(" t1.");
			selectPart.append(this.mVersionRepository.getBranchColumnName());
			selectPart.append(" = ? ");

			addColumnValue(mVersionItemDescriptor.getBranchProperty(),
					mBranch.getID());

			if (isMSSQLAndCompoundPrimaryKey() && this.mReplicationPhase.isDelete()) {
				// correlated subquery
				String[] idcolsNonPri = getSourceTable().getIdColumnNamesNoVersion();
				for (int i = 0; i < idcolsPri.length; i++) {
					selectPart.append("\nAND ");
					selectPart.append("t0.");
					selectPart.append(idcolsNonPri[i]);
					selectPart.append(" = ");
					selectPart.append("t1.");
					selectPart.append(idcolsPri[i]);
				}
			}

		}

		return selectPart.toString();
	}

	private void addTableColumns(Table pTable, StringBuffer pSQL,
			String pAlias, boolean pIdColumnsOnly) {
		Collection metaColumnNames = this.mVersionRepository.META_COLUMNS;
		String[] columnNames = (pIdColumnsOnly) ? pTable
				.getIdColumnNamesNoVersion() : pTable.getColumnNames();
		// Falls back to the id columns when the table reports no column names.
		if (columnNames == null) {
			columnNames = pTable.getIdColumnNamesNoVersion();
		}

		int added = 0;
		for (int i = 0; (columnNames != null) && (i < columnNames.length); i++) {
			// meta columns are skipped
			if (metaColumnNames.contains(columnNames[i].toLowerCase())) {
				continue;
			}
			if (!isColumnWritable(columnNames[i])) {
				continue;
			}
			String alias = (pAlias == null) ? "" : (pAlias + ".");
			// A comma is written only between emitted columns, because skipped columns do not
			// count.
			if (added == 0) {
				pSQL.append("\n       " + alias);
				pSQL.append(columnNames[i].toLowerCase());
			} else {
				pSQL.append(", ");
				pSQL.append("\n       " + alias);
				pSQL.append(columnNames[i].toLowerCase());
			}
			added++;
		}
	}



	/**
	 * Appends constraints on the primary versioned table that select the
	 * current version of each asset for this replication: checkin dates
	 * relative to the snapshots, editable versions in the given workspaces,
	 * the branch and the id columns of the outer table alias.
	 * <p>
	 * In reverse replication outside the delete phase, the id columns are
	 * matched (or an EXISTS is used for MSSQL compound keys) and the outer
	 * version is additionally restricted to the latest version checked in
	 * up to the source snapshot.
	 */
	private void generateVersioningConstraintSQL(StringBuffer pSQLQuery,
			String pOuterTableAlias) {
		Table primaryTable = getPrimaryTable();
		StringBuffer sb = new StringBuffer(256);

		// In reverse non-delete mode, the outer row's id columns are tested against the subquery,
		// which returns ids rather than a version. MSSQL compound keys use EXISTS because a
		// multi-column equality against a subquery is not used there.
		if (this.mReverseReplication && !this.mReplicationPhase.isDelete()) {

			if (isMSSQLAndCompoundPrimaryKey()) {
				sb.append(" EXISTS ");
			} else {
				sb.append(" (\n");
				addTableColumns(primaryTable, sb, pOuterTableAlias, true);
				sb.append(" )\n");
				sb.append(" = ");
			}
		} else {
			sb.append(pOuterTableAlias);
			sb.append(".");
			sb.append(this.mVersionRepository.getAssetVersionColumnName());
			sb.append(" = ");
		}
		sb.append("\n       ( SELECT ");

		if (this.mReverseReplication && !this.mReplicationPhase.isDelete()) {
			// select the id columns instead of max(version)
			addTableColumns(primaryTable, sb, null, true);
		} else {
			sb.append("MAX ( ");
			sb.append(this.mVersionRepository.getAssetVersionColumnName());
			sb.append(" )\n");
		}

		sb.append("         FROM ");
		sb.append(primaryTable.getName());
		sb.append("\n         WHERE\n");
		sb.append("           (\n");

		boolean needOR = false;

		// Full replication takes every version checked in up to the destination snapshot.
		if (this.mFullReplication) {
			sb.append("             (\n");
			sb.append("               ");
			sb.append(this.mVersionRepository.getCheckinDateColumnName());
			sb.append(" <= ?");

			addColumnValue(mVersionItemDescriptor.getCheckinDateProperty(),
					new Timestamp(this.mToSnapshot.getDateCreated()));

			sb.append("\n             )");
			needOR = true;
		} else {
			// Incremental replication takes the half-open window (from, to]. For example, a from
			// snapshot created at 10:00 and a to snapshot at 12:00 select check-ins after 10:00 up
			// to and including 12:00. With no from snapshot, or the same snapshot on both sides,
			// no date condition is added.
			if ((this.mFromSnapshot != null)
					&& !this.mFromSnapshot.equals(this.mToSnapshot)) {
				sb.append("             (\n");
				sb.append("               ");
				sb.append(this.mVersionRepository.getCheckinDateColumnName());
				sb.append(" <= ?");

				addColumnValue(mVersionItemDescriptor.getCheckinDateProperty(),
						new Timestamp(this.mToSnapshot.getDateCreated()));

				sb.append("\n             AND ");

				sb.append("             \n");
				sb.append("               ");
				sb.append(this.mVersionRepository.getCheckinDateColumnName());
				sb.append(" > ?");

				addColumnValue(mVersionItemDescriptor.getCheckinDateProperty(),
						new Timestamp(this.mFromSnapshot.getDateCreated()));
				sb.append("\n             )");
				needOR = true;
			}
		}

		// Editable workspace versions are ORed with the check-in window. When both are absent, the
		// parentheses around them stay empty.
		if (!this.mWorkspaces.isEmpty()) {
			if (needOR) {
				sb.append("\n             OR ");
			}
			sb.append("\n             (\n");
			generateWorkspaceInclusionConstraint(sb, pOuterTableAlias);
			sb.append("\n             )");
		}
		sb.append("\n           )");

		sb.append("\n           AND ");
		sb.append(this.mVersionRepository.getBranchColumnName());
		sb.append(" = ?");

		// mBranch is only set when the context has a to snapshot. A to snapshot is therefore
		// required before any SQL is generated.
		addColumnValue(mVersionItemDescriptor.getBranchProperty(), mBranch
				.getID());

		String[] idcols = primaryTable.getIdColumnNamesNoVersion();
		for (int i = 0; i < idcols.length; i++) {
			sb.append("\n           AND ");
			sb.append(idcols[i]);
			sb.append(" = ");
			sb.append(pOuterTableAlias);
			sb.append('.');
			sb.append(idcols[i]);
		}
		sb.append("\n       )");

		// Also restricts the outer version to the newest one checked in up to the from snapshot.
		// This path dereferences mFromSnapshot, so reverse replication needs a from snapshot.
		if (this.mReverseReplication && !this.mReplicationPhase.isDelete()) {
			// AND <alias>.version = ( SELECT MAX ( version ) FROM ... )

			sb.append("\n           AND ");
			sb.append(pOuterTableAlias);
			sb.append(".");
			sb.append(this.mVersionRepository.getAssetVersionColumnName());
			sb.append(" = ");

			sb.append("\n       ( SELECT ");
			sb.append("MAX ( ");
			sb.append(this.mVersionRepository.getAssetVersionColumnName());
			sb.append(" )\n");

			sb.append("         FROM ");
			sb.append(primaryTable.getName());
			sb.append("\n         WHERE\n");

			sb.append("             \n");
			sb.append("               ");
			sb.append(this.mVersionRepository.getCheckinDateColumnName());
			sb.append(" <= ?");
			addColumnValue(mVersionItemDescriptor.getCheckinDateProperty(),
					new Timestamp(this.mFromSnapshot.getDateCreated()));
			sb.append("\n           AND ");
			sb.append(this.mVersionRepository.getBranchColumnName());
			sb.append(" = ?");

			addColumnValue(mVersionItemDescriptor.getBranchProperty(),
					mBranch.getID());

			String[] primaryIdCols = primaryTable.getIdColumnNamesNoVersion();

			for (int i = 0; i < primaryIdCols.length; i++) {
				sb.append("\n           AND ");
				sb.append(primaryIdCols[i]);
				sb.append(" = ");
				sb.append(pOuterTableAlias);
				sb.append('.');
				sb.append(primaryIdCols[i]);
			}

			sb.append("\n             )");

		}

		pSQLQuery.append(sb.toString());
	}

	private void generateWorkspaceInclusionConstraint(StringBuffer pSQLQuery,
			String pOuterTableAlias) {
		getPrimaryTable();
		StringBuffer sb = new StringBuffer(256);

		// editable versions in any of the given workspaces
		sb.append("               ");
		sb.append(this.mVersionRepository.getVersionEditableColumnName());
		// Only editable versions are taken from the workspaces. One workspace placeholder is added
		// per workspace, in iteration order.
		sb.append(" = ?\n               AND");

		addColumnValue(mVersionItemDescriptor.getVersionEditableProperty(),
				Boolean.TRUE);

		Iterator<Workspace> iterator = this.mWorkspaces
				.iterator();

		int count = 0;
		sb.append(" (\n                 ");

		while (iterator.hasNext()) {
			Workspace workspace = iterator.next();
			if (count++ != 0) {
				sb.append("\n                 OR ");
			}
			sb.append(this.mVersionRepository.getWorkspaceColumnName());
			sb.append(" = ?");
			addColumnValue(mVersionItemDescriptor.getWorkspaceProperty(),
					workspace.getID());
		}
		sb.append("\n               )");

		pSQLQuery.append(sb.toString());
	}

	private String getReplicationSQLOperationPart()
			throws RepositoryException {

		String destinationTableName = this.mTableNameTranslator
				.translateTableName(getSourceTable().getName());

		// A translator that returns no name for this table cannot produce a destination.
		if (destinationTableName == null) {
			throw new RepositoryException(
					"null translated table name ''{0}''. Make sure ReplicationContext has correct TableNameTranslator.");
		}

		// Writing into a table with the same name as the source would make the statement read and
		// write one table. The comparison ignores case.
		if (getSourceTable().getName().equalsIgnoreCase(destinationTableName)) {
			throw new RepositoryException(
					"Source and destination table names are the same. Destination table name should be different from source table name.");
		}

		StringBuffer dmlPart = new StringBuffer("");

		if (this.mReplicationPhase.isDelete()) {

			// mssql compound primary key scenario?
			if (isMSSQLAndCompoundPrimaryKey()) {
				dmlPart.append("DELETE ");
				dmlPart.append(" t0 ");
				dmlPart.append("\nFROM ");
				dmlPart.append(destinationTableName);
				dmlPart.append(" t0 ");
				dmlPart.append("\n WHERE ");
				dmlPart.append(" EXISTS ");

			} else {
				dmlPart.append("DELETE \nFROM ");
				dmlPart.append(destinationTableName);
				dmlPart.append("\n WHERE ");
				dmlPart.append("\n     (");
				// The row-value IN compares these source-table id columns with the primary-table
				// id columns selected in the delete phase. The two lists must have the same count
				// and order.
				addTableColumns(getSourceTable(), dmlPart, null, true);
				dmlPart.append("\n     )");
				dmlPart.append(" IN ");
			}
		} else {
			dmlPart.append("INSERT \nINTO ");
			dmlPart.append(destinationTableName);
			dmlPart.append("\n     (");
			// This list and the select list in getReplicationSQLSelectPart both come from
			// addTableColumns on the source table with the same filters. Because of that, the
			// INSERT columns and the selected values match by position.
			addTableColumns(getSourceTable(), dmlPart, null, false);
			dmlPart.append("\n     )");
		}

		return dmlPart.toString();
	}

	/**
     * Appends to the supplied StringBuffer a constraint restricting the
     * subtype column of the primary table to the deletable subtypes of the
     * root item descriptor. Nothing is appended if there is no subtype
     * property or all types of the hierarchy are included.
     * @param pSQL the current SQL fragment to append the additional
     * clauses to
     * @param pPrimaryTableAlias alias of the primary table in the query
     */
	protected void addTypeConstraints(StringBuffer pSQL,
			String pPrimaryTableAlias) {
		GSAItemDescriptor wrappedDescriptor = mVersionItemDescriptor
				.getWrappedDescriptor();

		GSAItemDescriptor rootItemDescriptor = wrappedDescriptor
				.getRootDescriptor();
		if (rootItemDescriptor == null) {
			rootItemDescriptor = wrappedDescriptor;
		}

		GSAPropertyDescriptor subTypeProperty = rootItemDescriptor
				.getSubTypeProperty();

		if (subTypeProperty == null) {
			return;
		}

		Collection inclusions = Utils.getDeletableSubTypes(rootItemDescriptor);

		// if the inclusion length equals the depth of the hierarchy, we can
		// forgo inclusion the predicates
		if (Utils.getTypeHierarchyLength(rootItemDescriptor) == inclusions
				.size()) {
			return;
		}

		if (!inclusions.isEmpty()) {
			pSQL.append("\nAND (  ");
		}
		Iterator iter = inclusions.iterator();

		// Only the first column of the subtype property is constrained.
		String typeColumnName = subTypeProperty.getColumnNames()[0];
		// i starts at 1 so that the first alternative gets no leading OR.
		for (int i = 1; iter.hasNext(); i++) {
			if (i != 1) {
				pSQL.append("\n    OR ");
			}
			GSAItemDescriptor desc = (GSAItemDescriptor) iter.next();
			Object subTypeValue = desc.getSubTypeValue();
			Object raw = subTypeProperty.realToRaw(subTypeValue);
			// A null raw subtype value is matched with IS NULL, since "= NULL" never matches in
			// SQL.
			if (raw == null) {
				pSQL.append(pPrimaryTableAlias);
				pSQL.append(".");
				pSQL.append(typeColumnName);
				pSQL.append(" IS NULL ");
			} else {
				pSQL.append(pPrimaryTableAlias);
				pSQL.append(".");
				pSQL.append(typeColumnName);
				pSQL.append(" = ?");
				addColumnValue(subTypeProperty, raw);
			}
		}
		if (!inclusions.isEmpty()) {
			pSQL.append("\n   )");
		}
	}

	/**
	 * A column is excluded only when a non-id, non-version property mapped to it is not writable
	 * or not deployable. Id columns are always kept, and so are columns that no property maps to.
	 * Names are compared case-insensitively.
	 */
	boolean isColumnWritable(String pColumnName) {
		GSAPropertyDescriptor[] propertyDescriptors = getSourceTable()
				.getPropertyDescriptors();


		// exception to the rule of not copying non-writable columns:
		// we do copy id columns though they are not writable
		String[] idColumnNames = getSourceTable().getIdColumnNames();
		for (int k = 0; (idColumnNames != null) && (k < idColumnNames.length); k++) {
			if (pColumnName.equalsIgnoreCase(idColumnNames[k])) {
				return true;
			}
		}

		// the version property never causes a column to be skipped
		GSAItemDescriptor itemDescriptor = getSourceTable()
				.getItemDescriptor();
		RepositoryPropertyDescriptor versionProperty = itemDescriptor
				.getVersionProperty();
		String versionPropertyName = null;
		if (versionProperty != null) {
			versionPropertyName = versionProperty.getName();
		}

		for (int i = 0; i < propertyDescriptors.length; i++) {
			GSAPropertyDescriptor prop = propertyDescriptors[i];

			// Id properties are skipped here because id columns were already accepted above.
			if (prop.isIdProperty()) {
				continue;
			}

			if ((versionPropertyName != null)
					&& versionPropertyName.equals(prop.getName())) {
				continue;
			}
			// 1. the property is writable
			boolean writable = prop.isWritable();

			// 2. the property is deployable
			boolean deployable = Utils.isDeployable(prop);
			if (!writable || !deployable) {
				// Find out what columns this property represents
				String[] columnNames = prop.getColumnNames();

				for (int j = 0; (columnNames != null)
						&& (j < columnNames.length); j++) {
					// If we find a match, log debug information and
					// return;
					if (columnNames[j].equalsIgnoreCase(pColumnName)) {

						if (this.mVersionItemDescriptor.isLoggingDebug()
								|| this.mReplicationContext.isLoggingDebug()) {
							this.mVersionItemDescriptor.logReplicationDebug(
									"Property " + prop.getName()
											+ " is marked as writable='"
											+ writable + "' and deployable='"
											+ deployable + "', skipping column '"
											+ pColumnName.toLowerCase() + "'");
						}

						return false;
					}
				}
			}
		}

		// if we get here, we couldn't find any properties which contain
		// a reference to this column, we're good
		return true;
	}

    private Table getPrimaryTable() {
        return getSourceTable().getItemDescriptor().getPrimaryTable();
    }

	private boolean isMSSQL() {
		String databaseName = getRepository().getDatabaseName();
		return JDBCUtils.isMssql(databaseName);
	}

	private boolean isCompoundPrimaryKey() {
		// The key is compound when there is more than one id column, not counting the version
		// column.
		return getPrimaryTable().getIdColumnNamesNoVersion().length > 1;
	}

	private boolean isMSSQLAndCompoundPrimaryKey() {
		return isMSSQL() && isCompoundPrimaryKey();
	}

}
