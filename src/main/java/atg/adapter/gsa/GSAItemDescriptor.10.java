package atg.adapter.gsa;
import atg.adapter.gsa.query.Builder;
import atg.adapter.gsa.query.Clause;
import atg.adapter.gsa.query.PropertyExpression;
import atg.adapter.gsa.query.SqlPassthroughQuery;
import atg.core.jdbc.ResultSetGetter;
import atg.core.util.SoftUnsynchronizedHashtable;
import atg.repository.ItemDescriptorImpl;
import atg.repository.Query;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemDescriptorContainer;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryRollbackException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.dynamic.DynamicRepositoryItemDescriptor;
import atg.service.jdbc.SQLTransactionRollbackException;
import atg.service.perfmonitor.PerformanceMonitor;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import javax.transaction.Transaction;

@SuppressWarnings({"deprecation", "rawtypes", "unused"})
public class GSAItemDescriptor extends ItemDescriptorImpl implements Serializable, Constants, RepositoryItemDescriptorContainer, Comparable<Object>, ContentPropertyItemDescriptor, DynamicRepositoryItemDescriptor {

	
	/**
	 * Returns a collection of lazy loaded items for the given ids, putting each of them into the item cache.
	 **/
	public Collection<GSAItem> createLazyLoadedItems(Collection<GSAId> pIds, Transaction pTransaction) {
		List<GSAItem> answer = new ArrayList<GSAItem>(pIds.size());
		Iterator<GSAId> iter = pIds.iterator();
		while (iter.hasNext()) {
			GSAId id = iter.next();
			GSAItem item = null;
			// The id's own descriptor, when set, creates the item.
			if (id.getGSAItemDescriptor() != null)
				item = id.getGSAItemDescriptor().createItem(id, false, pTransaction);
			else
				item = createItem(id, false, pTransaction);
			// The cache may hand back an instance it already holds; that instance is returned.
			item = putItemInCache(id.toString(), item, null, null);
			answer.add(item);		
		}
		return answer;
	}
	
	public boolean isItemLazyLoading() {
		return(isItemLazyLoading(true));		
	}

	// the strategy set for the next call wins, then the thread's strategy, then the descriptor's, then the repository's
	public boolean isItemLazyLoading(boolean pClearNext) {
		String apiLoad = LoadingStrategyContext.getAndClearNextLoadStrategy();
		// When pClearNext is false the next-call strategy is put back so the following call still
		// sees it; "default" is not put back.
		if (! pClearNext && apiLoad != null && !apiLoad.equals("default")) {
			LoadingStrategyContext.setNextLoadStrategy(apiLoad);
		}
		if (apiLoad == null || apiLoad.equals("default")) {
			apiLoad = LoadingStrategyContext.getLoadStrategy();
		}
		if (apiLoad.equals("lazy")) {
			return true;
		} else if (apiLoad.equals("eager")) {
			return false;
		}
		String loadAttr = getLoadingStrategy();
		if (loadAttr != null && loadAttr.equals("lazy")) {
			return true;
		} else if (loadAttr != null && loadAttr.equals("eager")) {
			return false;
		}
		return getGSARepository().getLazyLoadItems();
	}
	
	/**
	 * This method returns Boolean.TRUE if the named property for this item descriptor is normally lazy loaded, Boolean.FALSE if it is loaded eagerly, or null if it is not known. 
	 **/	
	public Boolean isPropertyLazyLoading(String pPropertyName) {
		GSAPropertyDescriptor propdesc = getGSAPropertyDescriptor(pPropertyName);
		if (propdesc == null) {
			return Boolean.FALSE;
		}
		RepositoryItemDescriptor desc = null;
		if (propdesc.getComponentItemDescriptor() != null) desc = propdesc.getComponentItemDescriptor();
		else if (propdesc.getPropertyItemDescriptor() != null) desc = propdesc.getPropertyItemDescriptor();
		// Properties that reference no item descriptor are never lazy.
		if (desc == null) return Boolean.FALSE;
	
		// The next-call strategy is always consumed here.
		String apiLoad = LoadingStrategyContext.getAndClearNextLoadStrategy();
		if (apiLoad == null || apiLoad.equals("default")) {
			apiLoad = LoadingStrategyContext.getLoadStrategy();
		}
		if (apiLoad.equals("lazy")) {
			return Boolean.TRUE;
		} else if (apiLoad.equals("eager")) {
			return Boolean.FALSE;
		}
	
		String propLoadAttr = propdesc.getLoadingStrategy();
		if (propLoadAttr != null && propLoadAttr.equals("lazy")) {
			return Boolean.TRUE;
		} else if (propLoadAttr != null && propLoadAttr.equals("eager")) {
			return Boolean.FALSE;
		}
		// Null means the property sets no strategy; the descriptor and repository settings are not
		// consulted.
		return null;
	}
	
	/**
	 * Loads the items for the given list of GSAId objects into pItems, keyed by id string. Items are loaded in batches.
	 */
	protected void getPersistentItems(List<GSAId> pIds, Map<String, GSAItem> pItems, boolean pCacheResults)
			throws RepositoryException {
		getPersistentItems(pIds, pItems, null, pCacheResults);
	}

	protected void getPersistentItems(List<GSAId> pIds, Map<String, GSAItem> pItems,
			Connection pConnection, boolean pCacheResults) throws RepositoryException {
		if (isLoggingDebug()) {
			logDebug("getPersistentItems(" + getItemDescriptorName() + ":" + pIds + ")");
		}
		Table t = getPrimaryTable();
		if (t == null) // we found no primary table name so this type has no persistent fields
			return;
		Builder builder = getBuilder();
		Connection c = null;
		SQLQuery sq = null;
		ResultSet results = null;
		GSATransaction tr = getGSATransaction();
		ArrayList<Object> itemReferences = null;
		ItemTransactionState state = null;
		try {
			PerformanceMonitor.startOperation("GSA getPersistentItems()", getItemDescriptorName());
			c = pConnection != null ? pConnection : getConnection(tr);
	
			GSAPropertyDescriptor props[] = getDefaultProperties();
			int numProps = (props == null) ? 0 : props.length;
			// In disabled cache mode no property columns are selected, only ids and the version.
			if (isDisabledCacheMode()) {
				numProps = 0;
			}
			int numIds = pIds.size();
	
			int batchSize = getLoadItemBatchSize();
			int numBatches = 1;
			if (batchSize > 0) {
				// The +1 can yield a trailing empty batch, e.g. 10 ids with batch size 5 gives 3
				// batches, the third being subList(10, 10); the count check below skips it.
				numBatches = (numIds / batchSize) + 1;
			}
			// Any locality other than "local" counts as external; items are copied to the external
			// cache only after all their properties are set.
			boolean externalCaching = !getCacheLocality().equals("local");
			for (int i = 0; i < numBatches; i++) {
				int startingIndex = i * batchSize;
				int endingIndex = startingIndex + batchSize;
				// without a batch size all ids go into the single batch
				if (endingIndex > numIds || batchSize <= 0)
					endingIndex = numIds;
				List<GSAId> batch = pIds.subList(startingIndex, endingIndex);
	
				int count;
				if (!((count = batch.size()) == 0)) {
					List<GSAId> toquery = new ArrayList<GSAId>(batch.size());
					for (int a = 0; a < batch.size(); a++) {
						GSAId tmp = batch.get(a);
						// Null and incomplete ids are left out of the query.
						if (tmp != null && !Utils.isIncompleteId(tmp)) {
							toquery.add(tmp);
						}
					}
					GSAId ids[] = new GSAId[toquery.size()];
					toquery.toArray(ids);
					Clause queryClause = (Clause) builder.createIdMatchingQuery(ids);
					Clause fq = getFilterQuery();
					// The filter is never combined with a passthrough query.
					if (fq != null && !(queryClause instanceof SqlPassthroughQuery)) {
						Query pieces[] = new Query[2];
						pieces[0] = queryClause;
						pieces[1] = fq;
						queryClause = (Clause) builder.createAndQuery(pieces);
					}
					sq = new SQLQuery(this, queryClause);
					GSAPropertyDescriptor vp = (GSAPropertyDescriptor) getVersionProperty();
					if (vp != null) {
						sq.addProperty(new PropertyExpression(builder, vp));
					}
					int numRefProps = 0;
					ArrayList<ArrayList<Object>> refIdLists = null;
					ArrayList<GSAPropertyDescriptor> refProps = null;
					ArrayList<GSAPropertyDescriptor> multiTableProperties = null;
					for (int j = 0; j < numProps; j++) {
						GSAPropertyDescriptor prop = props[j];
						if (prop.isCacheable() && prop.getTable() != null && !prop.getTable().isMultiTable()) {
							if (prop != getIdProperty() && prop != vp) {
								if (prop.getIdPartIndices() == null) { // not part of a compound key
									if (prop.getPropertyItemDescriptor() != null) {
										if (refProps == null)
											refProps = new ArrayList<GSAPropertyDescriptor>(numProps);
										refProps.add(prop);
									}
									sq.addProperty(new PropertyExpression(builder, prop));
								}
							}
						} else if (prop.getTable() != null && prop.getTable().isMultiTable()) {
							if (multiTableProperties == null) {
								multiTableProperties = new ArrayList<GSAPropertyDescriptor>();
							}
							multiTableProperties.add(prop);
						}
					}
					results = sq.executeQuery(c);
	
					if (refProps != null) {
						numRefProps = refProps.size();
						itemReferences = new ArrayList<Object>(count);
						refIdLists = new ArrayList<ArrayList<Object>>(numProps);
						
						for (int m = 0; m < numRefProps; m++) {
							refIdLists.add(new ArrayList(count));
						}
					}
	
					int colNum, idColCnt = t.getIdColumnCount();
					while (results.next()) {
						colNum = 1;
						Object[] idvals = new Object[idColCnt];
						while (colNum <= idColCnt) {
							idvals[colNum - 1] = getIdGetters()[colNum - 1].getObject(results, colNum++);
						}
						GSAId id = generateGSAId(idvals);
	
						GSAItem item = pItems.get(id);
						// A new item is created when none is known or, when caching, its existence
						// is ambiguous.
						if (item == null || (pCacheResults && item.mAmbiguousExistence)) {
							item = createItem(id, false, tr.getTransaction());
						}
	
						boolean locked = false;
						boolean keepOwnership = false;
						// Transaction state is only used when fewer ids than the repository's
						// cutoff are loaded; otherwise values go straight into the current
						// properties.
						if (numIds < getGSARepository().getQueryTransactionCacheCutoffSize()) {
							state = item.getItemTransactionStateUnchecked(false, tr.getTransaction(), false);
						}
						ArrayList<GSAItem> giveUpLockOwnershipList = new ArrayList<GSAItem>();
						try {
							if (state != null && isLockedCacheMode()) {
								locked = state.acquireReadLock();
							}
							if (isDistributedHybridCacheMode() && pCacheResults) {
								sendLoadIntoCacheEvent(id.toString());
							}
							if (vp != null) {
								// get version
								ResultSetGetter verGetter = ResultSetGetter.getGetter(Integer.class);
								Integer version = (Integer) verGetter.getObject(results, colNum++);
								if (state == null) {
									putCurrentProperty(item, vp, version);
								} else {
									// A null version is stored as 0 in the state.
									if (version == null)
										state.mVersion = 0;
									else
										state.mVersion = version.intValue();
									item.setPropertyValueInCache(state, vp, version);
								}
							}
	
							if (refProps != null) {
								if (itemReferences != null) {
	
									if (state == null) {
										itemReferences.add(item);
									} else {
										itemReferences.add(state);
									}
								}
							}
	
							int k = 0;
							// This loop must skip exactly the properties the query-building loop
							// above skipped, in the same order, because columns are read by
							// position: id columns first, then the version, then one or more
							// columns per added property. Any change to one condition set must be
							// made in both loops.
							for (int j = 0; j < numProps; j++) {
								GSAPropertyDescriptor prop = props[j];
								if (prop.isCacheable()) {
	
									if (prop.getTable() != null && !prop.getTable().isMultiTable()) {
										if (prop != getIdProperty() && prop != vp) {
											if (prop.getIdPartIndices() == null) { // not part of a compound key
												ResultSetGetter[] getters = prop.getResultSetGetters();
												RepositoryItemDescriptor desc = prop.getPropertyItemDescriptor();
												if (desc != null) {
													Object value;
													// A reference to a GSA item may span several
													// columns; other references read one column.
													if (desc instanceof GSAItemDescriptor) { // reference id may span several columns
														Object[] vals = new Object[getters.length];
														for (int a = 0; a < getters.length; a++) {
															vals[a] = getters[a].getObject(results, colNum++);
														}
	
														value = ((GSAItemDescriptor) desc).generateGSAId(vals);
													} else
														value = getters[0].getObject(results, colNum++);
													// Every row appends one value to each list, so
													// refIdLists.get(k).get(j) belongs to the item or
													// state at itemReferences.get(j); the two must stay
													// in step row for row.
													refIdLists.get(k++).add(value);
	
												} else { // got a raw value not a reference
													Object value = getters[0].getObject(results, colNum++);
													if (state == null) {
	
														putCurrentProperty(item, prop, prop.rawToReal(value));
													} else {
														item.setPropertyValueInCache(state, prop, prop.rawToReal(value));
													}
												}
											}
										}
									}
								}
							}
							// Set only after all columns of the row were read; if reading fails,
							// the read lock is released without keeping ownership.
							keepOwnership = true;
	
							GSAItemDescriptor testDesc = updateItemType(item);
	
							if (pCacheResults) {
								// don't disturb what is in cache if already loaded
								item = putItemInCache(id.toString(), item, state, tr.getTransaction(), giveUpLockOwnershipList);
							}
							// only hand back items that are instances of this descriptor
							if (testDesc == null || areInstances(testDesc)) {
								// updateItemType may reveal another type; items that are not
								// instances of this descriptor stay cached but are not returned.
								pItems.put(id.toString(), item);
							}
						} finally {
							// Lock ownership collected while caching is given up before the read
							// lock is released.
							if (!giveUpLockOwnershipList.isEmpty()) {
								getItemCache().giveUpLockOwnership(giveUpLockOwnershipList);
							}
							if (state != null && locked) {
								state.releaseReadLock(keepOwnership);
							}
						}
					}
					try {
						results.close();
					} catch (SQLException exc) {
						if (isLoggingDebug()) {
							logDebug("Error closing result set: " + exc);
						}
					}
					results = null;
					Set itemsNeedingCacheUpdates = (externalCaching) ? new HashSet(pItems.size() * 2) : null;
					if (refProps != null) {
						for (int j = 0; j < numRefProps; j++) {
							RepositoryItemDescriptor refType = ((RepositoryPropertyDescriptor) refProps.get(j))
									.getPropertyItemDescriptor();
	
							if (refType instanceof GSAItemDescriptor) {
								GSAId[] idarray = (GSAId[]) (GSAId[]) refIdLists.get(j).toArray(new GSAId[0]);
								try {
									idarray = addAndFilterByCurrentAccessList(idarray);
									((GSARepository) refType.getRepository()).getItems(idarray, refType
											.getItemDescriptorName());
								} finally {
									// Popped in finally so the per-thread stack stays balanced
									// when getItems throws.
									popCurrentAccessList();
								}
	
							}
	
						}
						for (int j = 0; j < itemReferences.size(); j++) {
							Object ref = itemReferences.get(j);
							GSAItem item = null;
							state = null;
							if (ref instanceof ItemTransactionState) {
								state = (ItemTransactionState) ref;
								item = state.mItem;
	
							} else {
								item = (GSAItem) ref;
							}
							boolean locked = false;
							try {
								if (state != null && isLockedCacheMode()) {
									locked = state.acquireReadLock();
								}
								for (int k = 0; k < numRefProps; k++) {
									GSAPropertyDescriptor prop = refProps.get(k);
									if (state != null) {
	
										item.setPropertyValueInCache(state, prop, prop.rawToReal(refIdLists.get(k).get(j)));
									} else {
	
										putCurrentProperty(item, prop, prop.rawToReal(refIdLists.get(k).get(j)));
									}
	
								}
							} finally {
								if (state != null && locked) {
									state.releaseReadLock();
								}
							}
							if (externalCaching) {
								itemsNeedingCacheUpdates.add(item);
							}
						}
	
					}
	
					if (multiTableProperties != null && pItems != null && !pItems.isEmpty()) {
						Set idSet = pItems.keySet();
						for (Object id : idSet) {
							state = null;
							boolean locked = false;
							GSAItem item = pItems.get(id);
							if (item == null) {
								continue;
							}
							state = item.getItemTransactionStateUnchecked(false, tr.getTransaction(), false);
							try {
								if (state != null && isLockedCacheMode()) {
									locked = state.acquireReadLock();
								}
								try {
									// Loading multi-table properties is forced lazy so it does not
									// eagerly load further items; popped in finally.
									LoadingStrategyContext.pushLoadStrategy("lazy");
									// TreeMap without comparator, so Table and
									// GSAPropertyDescriptor must be Comparable. Groups properties
									// by table so each table is loaded once per item.
									Map tables = new TreeMap();
									for (GSAPropertyDescriptor p : multiTableProperties) {
										Table multiTable = p.getTable();
										if (isLoggingDebug()) {
											debug("load multi table: " + p.getName(), 6);
										}
										Map m = (Map) tables.get(multiTable);
										if (m == null) {
											m = new TreeMap();
											tables.put(multiTable, m);
										}
										m.put(p, null);
									}
									Iterator iter = tables.entrySet().iterator();
									while (iter.hasNext()) {
										Map.Entry entry = (Map.Entry) iter.next();
										Table multiTable = (Table) entry.getKey();
										Map properties = (Map) entry.getValue();
										// The property values are read back from this map
										// afterwards.
										int rows = multiTable.loadProperties(item, properties, c, true);
										if (rows == 0) { // no rows: set the properties to their defaults
											item.setDefaultPropertiesInCache(state, properties.keySet());
										} else {
											Iterator ii = properties.entrySet().iterator();
											while (ii.hasNext()) {
												Map.Entry e = (Map.Entry) ii.next();
												GSAPropertyDescriptor p = (GSAPropertyDescriptor) e.getKey();
												if (state == null) {
													putCurrentProperty(item, p, e.getValue());
												} else {
													item.setPropertyValueInCache(state, p, e.getValue());
												}
											}
										}
									}
								} finally {
									LoadingStrategyContext.popLoadStrategy();
								}
							} finally {
								if (state != null && locked) {
									state.releaseReadLock();
								}
							}
							if (externalCaching && itemsNeedingCacheUpdates != null) {
								itemsNeedingCacheUpdates.add(item);
							}
						}
					}
	
					// Only the query is closed; the connection is reused by the next batch.
					close(sq); // close the query, we still need the connection;
					if (externalCaching && itemsNeedingCacheUpdates != null) {
						Iterator updateIter = itemsNeedingCacheUpdates.iterator();
						while (updateIter.hasNext()) {
							GSAItem item = (GSAItem) updateIter.next();
							item.copyCurrentPropertiesToExternalCache();
						}
	
					}
				}
			}
	
		} catch (SQLTransactionRollbackException rbe) {
			throw new RepositoryRollbackException(rbe);
		} catch (SQLException sqle) {
			throw new RepositoryException(sqle);
		} finally {
			// The connection and transaction are closed only when this method obtained them; a
			// caller's connection stays open.
			if (pConnection == null)
				close(results, sq, c, tr);
			else
				close(results, sq, null);
			PerformanceMonitor.endOperation("GSA getPersistentItems()", getItemDescriptorName(), getRepositoryImpl());
		}
	}
	
	// per-thread stack of the id lists whose referenced items are being loaded
	transient ThreadLocal<Stack<List<GSAId>>> mCurrentAccessIds = new ThreadLocal<Stack<List<GSAId>>>();

	// Pushes pIds onto this thread's stack and returns them minus ids an outer call is already
	// loading. Every call must be matched by popCurrentAccessList, even on failure.
	synchronized GSAId[] addAndFilterByCurrentAccessList(GSAId[] pIds) {
		Stack<List<GSAId>> ids = mCurrentAccessIds.get();
		if (ids == null) {
			ids = new Stack<List<GSAId>>();
			mCurrentAccessIds.set(ids);
		}
		List<GSAId> currentIds = Arrays.asList(pIds);
		ids.add(currentIds);
		List<GSAId> filterIds = new ArrayList<GSAId>(currentIds);

		// Only lists pushed by outer, still unfinished calls on this thread are collected; the
		// newest list is not. Example: stack [[A,B]] and pIds [B,C] returns [C].
		Iterator<List<GSAId>> iter = ids.iterator(); // remove any ids that appear in the lists other than the newest one,
														// so that loading references does not recurse into
														// properties of properties ad nauseum.
		List<GSAId> current = null, next = iter.next();
		Set<GSAId> allIds = new HashSet<GSAId>();
		while (next != null) {
			current = next;
			if (iter.hasNext())
				next = iter.next();
			else
				next = null;
			if (next != null) { // means current is not the last one
				allIds.addAll(current);
			}
		}
	
		for (int i = filterIds.size() - 1; i >= 0; i--) {
			if (allIds.contains(filterIds.get(i))) {
				filterIds.remove(i);
			}
		}
		return filterIds.toArray(new GSAId[filterIds.size()]);

	}

	synchronized void popCurrentAccessList() {
		Stack<List<GSAId>> ids = mCurrentAccessIds.get();
		if (ids != null) {
			if (!ids.isEmpty())
				ids.pop();
		}
	}

	GSAItem putItemInCache(String pId, GSAItem pItem, ItemTransactionState pState, Transaction pTr) {
		return putItemInCacheInternal(pId, pItem, pState, pTr, null);
	}

	GSAItem putItemInCacheInternal(String pId, GSAItem pItem, ItemTransactionState pState, Transaction pTr, Boolean pItemInCache) {
		// don't disturb what is in cache if already loaded
		GSAItem item = getItemCache().putOrGetItem(pId, pItem, pItemInCache);

		// The cache held another instance: the state is moved to it and cleared from the discarded
		// one.
		if (pItem != item && pState != null) {
			pState.mItem = item;
			item.putItemTransactionState(pTr, pState);
			pItem.clearItemTransactionStates();
		}
		return item;

	}

	// variant that passes on a list collecting the items whose lock ownership the caller has to give up
	GSAItem putItemInCache(String pId, GSAItem pItem, ItemTransactionState pState, Transaction pTr, List<GSAItem> pGiveUpLockOwnershipList) {
		// don't disturb what is in cache if already loaded
		GSAItem item = getItemCache().putOrGetItem(pId, pItem, pGiveUpLockOwnershipList);

		if (pItem != item && pState != null) {
			pState.mItem = item;
			item.putItemTransactionState(pTr, pState);
			pItem.clearItemTransactionStates();
		}
		return item;
	}

	public void putCurrentProperty(GSAItem pItem, RepositoryPropertyDescriptor pProperty, Object pValue) {
		// A null value is stored as GSAItem.NULL_OBJECT.
		if (pValue == null) {
			pValue = GSAItem.NULL_OBJECT;
		}
		pItem.setCurrentProperty(pProperty, pValue);
	}

	protected GSAItem getOrWaitForPersistentItem(GSAId pId) throws RepositoryException {
		SoftUnsynchronizedHashtable lockTable = getLoadLockTable();
		LockObj lock;
		boolean doFetch;
		// The first caller for an id registers the lock and loads; later callers wait on it.
		synchronized (lockTable) {
			lock = (LockObj) lockTable.get(pId);
			if (lock == null) {
				doFetch = true;
				lock = new LockObj();
				lockTable.put(pId, lock);
			} else
				doFetch = false;
		}
		GSAItem item;
		if (!doFetch) {
			long startTime = System.currentTimeMillis();
			// Waits up to 8000 ms in total; waking early without a value goes back to waiting
			// until the time is used up, then this thread loads the item itself.
			while (!lock.hasValue) {
				lock.waitForValue(8000L);
				if (System.currentTimeMillis() - startTime >= 8000L) {
					break;
				}
			}

			if (lock.hasValue) {
				item = lock.value;
				if (isLoggingDebug()) {
					logGetItem(pId.toString(), false, item, "returning item retrieved by another transaction");
				}
			} else {
				if (isLoggingWarning()) {
					logWarning("Timed out waiting for another thread to load item: " + pId + " for item descriptor: "
							+ getItemDescriptorName());
				}
				item = getPersistentItem(pId);
			}

		} else {
			try {
				item = getPersistentItem(pId);
				lock.value = item;
			} finally {
				// Set in finally so waiters wake even when the load throws; they then see a null
				// value.
				lock.setHasValue();
				synchronized (lockTable) {
					// Removed after the value is published so later calls start a fresh load.
					lockTable.remove(pId);
				}
			}
		}
		// if it is just deleted then return null, if not we shouldn't have
		// found it!
		if (item != null) {
			// A found item marked as removed is returned as null.
			if (item.isRemovedInternal()) {
				if (isLoggingWarning()) {
					logWarning("getOrWaitForPersistentItem: found item but it is marked as deleted. Returning null for id: " + pId);
				}
				return null;
			}
		}
		return item;
	}

	static class LockObj {
		GSAItem value = null;
		boolean hasValue = false;

		synchronized void setHasValue() {
			hasValue = true;
			notifyAll();
		}

		synchronized void waitForValue(long pTime) {
			// Checked under the monitor so a setHasValue that ran before this wait is not missed.
			if (hasValue)
				return;
			try {
				wait(pTime);
			} catch (InterruptedException exc) {
			}
		}
	}
}
