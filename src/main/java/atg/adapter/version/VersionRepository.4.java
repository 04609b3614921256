package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.event.GSAEventServer;
import atg.core.jdbc.JDBCUtils;
import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.repository.RepositoryException;
import atg.service.idgen.SQLIdGenerator;
import atg.versionmanager.Branch;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A GSARepository that builds and wraps a second GSARepository in doStartService. Each overridden
 * setter applies the value to this repository first and then to the wrapped one, so settings made
 * after start reach both.
 */
public class VersionRepository extends GSARepository implements
		RepositoryVersionContainer {
	/**
	 * Raw list, set back to null in doStopService.
	 */
	List mDeployableTypeNames;

	/**
	 * Sets the lazy-load properties threshold. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLazyLoadPropertiesThreshold
	 */
	public void setLazyLoadPropertiesThreshold(int pLazyLoadPropertiesThreshold) {
		super.setLazyLoadPropertiesThreshold(pLazyLoadPropertiesThreshold);
		// The wrapped repository is null until doStartService creates it, and stays null when
		// start is deferred. Settings made before then reach only this repository; doStartService
		// carries them across through copyFromOtherRepository.
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLazyLoadPropertiesThreshold(pLazyLoadPropertiesThreshold);
		}
	}

	/**
	 * Sets the flag specifying whether to prohibit duplicates in collections. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pProhibitCollectionDuplicates
	 */
	public void setProhibitCollectionDuplicates(
			boolean pProhibitCollectionDuplicates) {
		super.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setProhibitCollectionDuplicates(pProhibitCollectionDuplicates);
		}
	}

	/**
	 * Sets the lazy batch-load timeout. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLazyBatchLoadTimeout
	 */
	public void setLazyBatchLoadTimeout(long pLazyBatchLoadTimeout) {
		super.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLazyBatchLoadTimeout(pLazyBatchLoadTimeout);
		}
	}

	/**
	 * Sets the local transaction mode initialization flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLocalTransactionModeInitialization
	 */
	public void setLocalTransactionModeInitialization(
			boolean pLocalTransactionModeInitialization) {
		super.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLocalTransactionModeInitialization(pLocalTransactionModeInitialization);
		}
	}

	/**
	 * Sets the auto-commit mode initialization flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pAutoCommitInitialization
	 */
	public void setAutoCommitInitialization(
			boolean pAutoCommitInitialization) {
		super.setAutoCommitInitialization(pAutoCommitInitialization);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setAutoCommitInitialization(pAutoCommitInitialization);
		}
	}

	/**
	 * Sets the flag to automatically update subscribers. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pAutoUpdateSubscribers
	 */
	public void setAutoUpdateSubscribers(
			boolean pAutoUpdateSubscribers) {
		super.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setAutoUpdateSubscribers(pAutoUpdateSubscribers);
		}
	}

	/**
	 * Sets the table-checking flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pCheckTables
	 */
	public void setCheckTables(
			boolean pCheckTables) {
		super.setCheckTables(pCheckTables);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setCheckTables(pCheckTables);
		}
	}

	
	/**
	 * Sets the flag to escape wildcard characters in queries. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pEscapeWildcards
	 */
	public void setEscapeWildcards(
			boolean pEscapeWildcards) {
		super.setEscapeWildcards(pEscapeWildcards);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setEscapeWildcards(pEscapeWildcards);
		}
	}
	
	
	
	/**
	 * Sets the event server. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pEventServer
	 */
	public void setEventServer(GSAEventServer pEventServer) {
		super.setEventServer(pEventServer);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setEventServer(pEventServer);
		}
	}
	
	/**
	 * Sets the locale sensitive sorting. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLocaleSensitiveSorting
	 */
	public void setLocaleSensitiveSorting(boolean pLocaleSensitiveSorting) {
		super.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLocaleSensitiveSorting(pLocaleSensitiveSorting);
		}
	}
	
	/**
	 * Sets the lock timeout threshold. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLockTimeout
	 */
	public void setLockTimeout(
			long pLockTimeout) {
		super.setLockTimeout(pLockTimeout);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLockTimeout(pLockTimeout);
		}
	}
	
	/**
	 * Sets the metadata schema pattern. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pMetaDataSchemaPattern
	 */
	public void setMetaDataSchemaPattern(
			String pMetaDataSchemaPattern) {
		super.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setMetaDataSchemaPattern(pMetaDataSchemaPattern);
		}
	}
	
	
	
	
	
	
	
	/**
	 * Sets the metadata catalog name. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pMetaDataCatalogName
	 */
	public void setMetaDataCatalogName(
			String pMetaDataCatalogName) {
		super.setMetaDataCatalogName(pMetaDataCatalogName);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setMetaDataCatalogName(pMetaDataCatalogName);
		}
	}
	
	
	/**
	 * Sets the outer-join support. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pOuterJoinSupport
	 */
	public void setOuterJoinSupport(
			String pOuterJoinSupport) {
		super.setOuterJoinSupport(pOuterJoinSupport);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setOuterJoinSupport(pOuterJoinSupport);
		}
	}
	
	/**
	 * Sets the path separator. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pPathSeparator
	 */
	public void setPathSeparator(
			String pPathSeparator) {
		super.setPathSeparator(pPathSeparator);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setPathSeparator(pPathSeparator);
		}
	}
	
	/**
	 * Sets the safe SQL types. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSafeSQLTypes
	 */
	public void setSafeSQLTypes(
			String[] pSafeSQLTypes) {
		super.setSafeSQLTypes(pSafeSQLTypes);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSafeSQLTypes(pSafeSQLTypes);
		}
	}
	
	/**
	 * Sets the SQL lower function. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSQLLowerFunction
	 */
	public void setSQLLowerFunction(
			String pSQLLowerFunction) {
		super.setSQLLowerFunction(pSQLLowerFunction);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSQLLowerFunction(pSQLLowerFunction);
		}
	}
	
	/**
	 * Sets the set-auto-commit flag. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSetAutoCommit
	 */
	public void setSetAutoCommit(
			boolean pSetAutoCommit) {
		super.setSetAutoCommit(pSetAutoCommit);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSetAutoCommit(pSetAutoCommit);
		}
	}
	
	
	/**
	 * Sets the flag to skip null properties. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pSkipNullProperties
	 */
	public void setSkipNullProperties(
			boolean pSkipNullProperties) {
		super.setSkipNullProperties(pSkipNullProperties);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSkipNullProperties(pSkipNullProperties);
		}
	}
	
	/**
	 * Sets the flag to allow null property values. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pAllowNullValues
	 */
	public void setAllowNullValues(
			boolean pAllowNullValues) {
		super.setAllowNullValues(pAllowNullValues);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setAllowNullValues(pAllowNullValues);
		}
	}
	
	
	/**
	 * Sets the flag whether or not to store transient items. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pStoreTransientItems
	 */
	public void setStoreTransientItems(
			boolean pStoreTransientItems) {
		super.setStoreTransientItems(pStoreTransientItems);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setStoreTransientItems(pStoreTransientItems);
		}
	}
	
	/**
	 * Sets the flag specifying whether to use database queries. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseDatabaseQueries
	 */
	public void setUseDatabaseQueries(
			boolean pUseDatabaseQueries) {
		super.setUseDatabaseQueries(pUseDatabaseQueries);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseDatabaseQueries(pUseDatabaseQueries);
		}
	}
	
	
	/**
	 * Sets the flag to use JDBC setObject(). Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetObject
	 */
	public void setUseSetObject(
			boolean pUseSetObject) {
		super.setUseSetObject(pUseSetObject);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetObject(pUseSetObject);
		}
	}
	
	/**
	 * Sets the flag to use JDBC setBinaryStream(). Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetBinaryStream
	 */
	public void setUseSetBinaryStream(
			boolean pUseSetBinaryStream) {
		super.setUseSetBinaryStream(pUseSetBinaryStream);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetBinaryStream(pUseSetBinaryStream);
		}
	}
	
	
	/**
	 * Sets the flag to use JDBC setAsciiStream(). Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetAsciiStream
	 */
	public void setUseSetAsciiStream(
			boolean pUseSetAsciiStream) {
		super.setUseSetAsciiStream(pUseSetAsciiStream);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetAsciiStream(pUseSetAsciiStream);
		}
	}
	
	/**
	 * Sets the flag to use Unicode stream. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseSetUnicodeStream
	 */
	public void setUseSetUnicodeStream(
			boolean pUseSetUnicodeStream) {
		super.setUseSetUnicodeStream(pUseSetUnicodeStream);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseSetUnicodeStream(pUseSetUnicodeStream);
		}
	}
	
	/**
	 * Sets the flag for handling ranges in memory. Calls into parent setter, and, 
	 * in addition, calls into setter of wrapped repository.
	 * 
	 * @param pHandleRangesInMemory
	 */
	public void setHandleRangesInMemory(boolean pHandleRangesInMemory) {
		super.setHandleRangesInMemory(pHandleRangesInMemory);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setHandleRangesInMemory(pHandleRangesInMemory);
		}
	}
	
	/**
	 * Sets the flag to simulate text search queries. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pWildcards
	 */
	public void setSimulateTextSearchQueries(boolean pWildcards) {
		super.setSimulateTextSearchQueries(pWildcards);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSimulateTextSearchQueries(pWildcards);
		}
	}
	
	/**
	 * Sets the simulated text-search match operator. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pOperation
	 */
	public void setSimulateTextSearchQueriesMatchingOperation(int pOperation) {
		super.setSimulateTextSearchQueriesMatchingOperation(pOperation);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setSimulateTextSearchQueriesMatchingOperation(pOperation);
		}
	}
	
	/**
	 * Sets the wildcard escape character. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pWildcardEscapeCharacter
	 */
	public void setWildcardEscapeCharacter(char pWildcardEscapeCharacter) {
		super.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setWildcardEscapeCharacter(pWildcardEscapeCharacter);
		}
	}
	
	/**
	 * Sets the flag for using transactions for cached reads. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pUseTransactionsForCachedReads
	 */
	public void setUseTransactionsForCachedReads(
			boolean pUseTransactionsForCachedReads) {
		super.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setUseTransactionsForCachedReads(pUseTransactionsForCachedReads);
		}
	}
	
	/**
	 * Sets the maximum length of table name. Calls into
	 * parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLength
	 */
	public void setMaxTableNameLength(int pLength) {
		super.setMaxTableNameLength(pLength);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setMaxTableNameLength(pLength);
		}
	}

	/**
	 * Creates the internal wrapped repository. Calls into super class's start
	 * service behavior.
	 */
	public void doStartService() {
		// Deferred start: only the flag is recorded, and no wrapped repository, id generator or
		// name binding is created on this pass.
		if( isStartBeforeSwitchingDataSource()) {
			mWaitFor_START_SERVICE_Event=true;
			return;
		}
		GSARepository container = new GSARepository();

		// The wrapped repository is attached before the copy. From here on, every overridden
		// setter called on this repository also reaches the container, so
		// setStoreTransientItems(true) below lands on the container twice.
		setWrappedRepository(container);
		container.copyFromOtherRepository(this);
		// The container is bound under the derived name; for a repository named "Catalog" that is
		// "Catalog-ver".
		String name = getRepositoryName() + "-ver";
		container.setRepositoryName(name);
		container.setExposedRepository(this);
		// Schema info cache updates are turned off on both repositories, not only on the
		// container.
		container.setUpdateSchemaInfoCache(false);
		setUpdateSchemaInfoCache(false);
		container.setStoreTransientItems(true);
		setStoreTransientItems(true);
		if (getNameContext() != null) {
			getNameContext().putElement(name, container);
		}
		if (getNucleus() != null) {
			container.setNucleus(getNucleus());
		}
		container.updateInvalidationAbsoluteName();

		// The container gets its own SQLIdGenerator. Its transaction manager, data source and XML
		// tools factory come from this repository's generator when that is an SQLIdGenerator,
		// otherwise from this repository itself.
		SQLIdGenerator idGen = new SQLIdGenerator();
		if (getIdGenerator() instanceof SQLIdGenerator) {
			SQLIdGenerator tmp = (SQLIdGenerator) getIdGenerator();
			idGen.setTransactionManager(tmp.getTransactionManager());
			idGen.setDataSource(tmp.getDataSource());
			idGen.setXMLToolsFactory(tmp.getXMLToolsFactory());
		} else {
			idGen.setTransactionManager(getTransactionManager());
			idGen.setDataSource(getDataSource());
			idGen.setXMLToolsFactory(getXMLToolsFactory());
		}
		ServiceEvent ev = new ServiceEvent(this, idGen, getNucleus(), null);
		try {
			// A start failure is only logged. The unstarted generator is still handed to the
			// container below.
			idGen.startService(ev);
		} catch (ServiceException exc) {
			if (isLoggingError()) {
				logError("Failed to start SQL IdGenerator: " + exc);
			}
		}
		container.setIdGenerator(idGen);
		container.setParsedFirstPass(true);
		container.setDisableRepositoryGroupsCache(isDisableRepositoryGroupsCache());
		// The parent start runs only after the container has been fully configured. The group
		// container and group properties are read after it, so the container receives the values
		// as they stand once the parent has started.
		super.doStartService();
		container.setGroupContainer(getGroupContainer());
		container.setGroupProperties(getGroupProperties());
		container.setUseSetAsciiStream(isUseSetAsciiStream());
		// The putter is cleared and then read back; the getter's result is discarded, so this call
		// is made only for its effect.
		container.setPreparedStatementPutter(null);
		container.getPreparedStatementPutter();
		// called only for its side effects; the result is not used
		getAbsoluteName();
		// Runs last, after both repositories are configured and the parent has started.
		setMetaColumns();
	}
	
	/**
	 * This method stops the service for this component. Here we simply call
	 * into the super class, stop the service for the internal, wrapped
	 * repository that has been created, and clear the cached deployable
	 * type names.
	 */
	public void doStopService() {
		super.doStopService();
		// Unlike the setters, this does not check for a wrapped repository, so it expects
		// doStartService to have created one.
		getWrappedRepository().doStopService();
		mDeployableTypeNames = null;
	}

	/**
	 * Sets the logging-for-information flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingInfo(boolean pLogging) {
		super.setLoggingInfo(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingInfo(pLogging);
		}
	}
	/**
	 * Sets the logging-for-warning flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingWarning(boolean pLogging) {
		super.setLoggingWarning(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingWarning(pLogging);
		}
	}
	
	/**
	 * Sets the logging-for-error flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingError(boolean pLogging) {
		super.setLoggingError(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingError(pLogging);
		}
	}
	
	/**
	 * Sets the logging-for-debug flag. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pLogging
	 */
	public void setLoggingDebug(boolean pLogging) {
		super.setLoggingDebug(pLogging);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setLoggingDebug(pLogging);
		}
	}
	
	/**
	 * Sets the debug level. 
	 * Calls into parent setter, and, in addition, calls into setter of wrapped repository.
	 * 
	 * @param pDebugLevel
	 */
	public void setDebugLevel(int pDebugLevel) {
		super.setDebugLevel(pDebugLevel);
		GSARepository rep = getWrappedRepository();
		if (rep != null) {
			rep.setDebugLevel(pDebugLevel);
		}
	}

	/**
	 * Checks-in a workspace to its parent.
	 * 
	 * @param ws
	 *            The workspace being checked in
	 * 
	 * @throws RepositoryException
	 */
	public void checkIn(Workspace ws) throws RepositoryException {
    // The full asset version count chooses between the optimized and non-optimized check-in in the
    // overload below.
    int assetVersionCount=ws.getAllAssetVersionsCount();
    checkIn (ws,assetVersionCount);
  }

	/**
	 * Checks-in a workspace to its parent.
	 * 
	 * @param ws
	 *            The workspace being checked in
	 * 
	 * @throws RepositoryException
	 */
	public void checkIn(Workspace ws, int workspaceAssetVersionsCount) throws RepositoryException {

		// Below the optimization threshold, and on Solid or MySQL, the non-optimized checkin is used.
    if (workspaceAssetVersionsCount >=0 && workspaceAssetVersionsCount < getVersionManager().getWorkspaceOptimizationThresholdAssetCount() || JDBCUtils.isSolid(this.getDatabaseName()) || JDBCUtils.isMySQL(this.getDatabaseName())) {
		// Because && binds tighter than ||, Solid and MySQL always take this path whatever the
		// count. On other databases a negative count skips the threshold test, so it never lands
		// here.
		checkInInternal(ws);
	}
	else {
		// Reached on databases other than Solid and MySQL when the count is at or above the
		// threshold, or negative. With a threshold of 500, both 500 and -1 come here and 499 does
		// not.
		checkInInternalOptimized(ws);
	}
		
		// The parent branch is fetched only after the check-in work has run. A VersionException is
		// rethrown as a RepositoryException.
		Branch b;
		try {
			b = ws.getParentBranch();
		} catch (VersionException ex) {
			throw new RepositoryException(ex);
		}
		// On the first descriptor whose head count check fails, the caches of that descriptor and
		// of its wrapped descriptor are invalidated, each in its own distributed cache mode, and
		// the check-in fails. Descriptors later in the array are not checked.
		if (getAssertBranchHeadCount()) {
			for (int i = 0; i < getVersionDescriptors().length; i++) {
				VersionItemDescriptor vid = getVersionDescriptors()[i];
				if (vid.assertBranchHeadCount(b.getID(), ws.getID()) == false) {
					vid.invalidateCaches(vid.isDistributedCacheMode());
					vid.getWrappedDescriptor().invalidateCaches(
							vid.getWrappedDescriptor().isDistributedCacheMode());
					throw new RepositoryException(formatMsg(
							"checkinDuplicateHeadVersions", getAbsoluteName(),
							vid.getItemDescriptorName(), b.getID()));
				}
			}
		}
		// Iterate over item descriptors
		for (int i = 0; i < getVersionDescriptors().length; i++) {

			// For every property checkout dependency, each listed item is refreshed in the
			// workspace it is keyed under.
			VersionItemDescriptor vid = getVersionDescriptors()[i];
			// Get PropertyCheckoutDependencies
			Collection pcds = vid.getPropertyCheckoutDependencies();
			Iterator pcdIter = pcds.iterator();
			while (pcdIter.hasNext()) {
				PropertyCheckoutDependency pcd = (PropertyCheckoutDependency) pcdIter
						.next();
				// Non-head versions keyed by workspace id, refreshed below.
				Map multiNonHeads = vid.getBidirectionalAuxiliaryOrMultiNonHeads(
						pcd);
				Set workspaceIds = multiNonHeads.keySet();
				Iterator wrkspIt = workspaceIds.iterator();
				while (wrkspIt.hasNext()) {
					String wrkspId = (String) wrkspIt.next();
					// Each map value must be a Collection whose elements are GSAId, or the casts
					// here and below throw, and the outer catch handles that.
					Iterator idIter = ((Collection) (multiNonHeads
							.get(wrkspId))).iterator();
					Workspace workspaceByID = null;
					try {
						// The lookup sits inside the outer try, so a failed lookup is handled by
						// the outer catch with workspaceByID still null in the message.
						workspaceByID = getVersionManager()
								.getWorkspaceByID(wrkspId);
						while (idIter.hasNext()) {
							GSAId id = (GSAId) idIter.next();
							// A failed refresh is logged and the loop moves on to the next id. It
							// stops only when the transaction is marked for rollback.
							try{
								refresh(id.toString(), vid
									.getItemDescriptorName(), workspaceByID);
							}
							catch(Exception e){
								if (isLoggingWarning()) {
								    logWarning("Update of head versions for bidirectional property " + pcd
                                        + " during checkin for table \"" + pcd.getOwnedProperty().getTable()
                                        + "\" on item-descriptor \"" + vid.getItemDescriptorName()
                                        + "\" for asset id " + id + " in workspace " + workspaceByID
                                        + " failed due to:",e);
								}
								if(currentTransactionMarkedForRollback()){
									// The rethrow is caught by the outer catch below, which logs
									// the failure a second time. That catch wraps it in a
									// RepositoryException only when the transaction is still
									// marked for rollback.
									throw e;
								}
							}
						}
					} catch (Exception e1) {
						if (isLoggingWarning()) {
							logWarning("Update of head versions for bidirectional property " + pcd
		                            + " during checkin for table \"" + pcd.getOwnedProperty().getTable()
		                            + "\" on item-descriptor \"" + vid.getItemDescriptorName()
		                            + "\" for "
		                            + "workspace " + workspaceByID + " failed due to:", e1);
						}
						// Otherwise the failure is swallowed and the loop continues with the next
						// workspace.
						if(currentTransactionMarkedForRollback()){
							throw new RepositoryException(e1);
						}
					}
				}
			}
		}
	}

}
