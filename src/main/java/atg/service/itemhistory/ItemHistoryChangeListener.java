package atg.service.itemhistory;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.dtm.AutoCloseTransactionDemarcation;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.DelayedResolver;
import atg.nucleus.GenericService;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.repository.ItemDescriptorImpl;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;
import javax.validation.constraints.NotNull;

/**
 * This is a "meta information proxy" listener class, which listens to all
 * changes that occur in a certain repository items store, and records its
 * changes in so called "history items", i.e. a shadow repository item store.
 * Depending on configuration, repository items are recorded at update only
 * or at update and at creation.
 * 
 * <p>
 * The configuration option "propertiesToCopyMap" describes how the properties
 * should be copied:
 * <ul>
 * <li>key: destination property of the shadow item
 * <li>value: source property of the master item
 * </ul>
 * 
 * 
 * @see PropertiesChangedEvent
 */
public class ItemHistoryChangeListener extends GenericService implements
		PropertiesChangedListener {
	// CLASS VERSION
	// //////////////////////////////////////
	/** A description of the file version */
	public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/itemhistory/ItemHistoryChangeListener.java#1 $";
	
	/**
	 * Listener on the dynamic type item descriptor, which re-runs {@link #setup()}
	 * when it changes.
	 */
	PropertiesChangedListener mDynamicPropertiesChangedListener = new PropertiesChangedListener() {
		// Re-running setup only resolves descriptors that are still null, so a dynamic type change
		// fills in a master or history descriptor that failed to resolve earlier. Descriptors
		// already cached are left as they are.
		@Override
		public void propertiesChanged(PropertiesChangedEvent pEvent) {
			setup();
		} 
	};
	
	/** 
	 * Repository, whose items should be protocolled.
	 */
	private DelayedResolver<Repository> mRepository;

	/** 
	 * Map, describing which master property should be copied into which history property. 
	 */
	private Map<String, String> mPropertiesToCopyMap;

	/** 
	 * True if items in the repository are recorded when inserted. 
	 */
	private boolean mRecordOnInsert;

	/** 
	 * Name of the item descriptor, whoose items should be protocolled.
	 */
	private String mItemDescriptorName;

	/** 
	 * Transaction manager, used when creating or updating a shadow item.
	 */
	private TransactionManager mTransactionManager;

	/** 
	 * Cached item descriptor from repository.
	 */
	private RepositoryItemDescriptor mItemDescriptor;

	/** 
	 * Flag, that this listeners startup is delayed until all references are available. 
	 */
	private boolean mDelayStartup;

	/** 
	 * Repository where the history items are recorded to. 
	 */
	private DelayedResolver<Repository> mHistoryRepository;

	/** 
	 * Name of the item descriptor to which history items are recorded to. 
	 */
	private String mHistoryItemDescriptorName;

	/** 
	 * Cached item descriptor for history items, discovered from the history repository. 
	 */
	private RepositoryItemDescriptor mHistoryItemDescriptor;

	/**
	 * Set the repository, whose items should be protocolled.
	 * 
	 * @param pRepository
	 *            - repository, whose items should be protocolled
	 */
	public void setRepository(DelayedResolver<Repository> pRepository) {
		mRepository = pRepository;
	}

	/**
	 * Return the repository, whose items should be protocolled.
	 * 
	 * @return
	 *            The repository, whose items should be protocolled.
	 */
	@NotNull
	public DelayedResolver<Repository> getRepository() {
		return mRepository;
	}

	/**
	 * Set the property mapping, describing how the master item properties
	 * should be copied into the history item.
	 * 
	 * @param pPropertiesToCopyMap
	 *            - map, describing which master property should be copied over
	 *            into the history property; key contains the history property,
	 *            value refers to a property of the master item
	 */
	public void setPropertiesToCopyMap(Map<String, String> pPropertiesToCopyMap) {
		mPropertiesToCopyMap = pPropertiesToCopyMap;
	}

	/**
	 * Return a map, describing how the master item's properties should be
	 * copied into the history item.
	 * 
	 * @return
	 *            Map, describing which master property should be copied over
	 *            into the history property; key contains the history property,
	 *            value refers to a property of the master item
	 */
	public Map<String, String> getPropertiesToCopyMap() {
		return mPropertiesToCopyMap;
	}

	/**
	 * Determine, if items are also recorded when inserted into the master
	 * repository, in addition to when updated.
	 * 
	 * @param pRecordOnInsert
	 *            - true, if items are recorded on insert
	 */
	public void setRecordOnInsert(boolean pRecordOnInsert) {
		mRecordOnInsert = pRecordOnInsert;
	}

	/**
	 * Return true, if items are also recorded when inserted into the master
	 * repository.
	 * 
	 * @return
	 *            true, if items are also recorded on insertion.
	 */
	public boolean isRecordOnInsert() {
		return mRecordOnInsert;
	}

	/**
	 * Set the name of the item descriptor, whoose items should be protocolled.
	 * 
	 * @param pItemDescriptorName
	 *            - name of the item descriptor, whoose items should be
	 *            protocolled
	 */
	public void setItemDescriptorName(String pItemDescriptorName) {
		mItemDescriptorName = pItemDescriptorName;
	}

	/**
	 * Return the name of the item descriptor, whoose items should be
	 * protocolled.
	 * 
	 * @return
	 *            The name of the item descriptor, whoose items should be
	 *            protocolled
	 */
	@NotNull
	public String getItemDescriptorName() {
		return mItemDescriptorName;
	}

	/**
	 * Set the transaction manager, used when creating or updating a shadow item.
	 * 
	 * @param pTransactionManager
	 *            - the transaction manager
	 */
	public void setTransactionManager(TransactionManager pTransactionManager) {
		mTransactionManager = pTransactionManager;
	}

	/**
	 * Return the transaction manager, used when creating or updating a shadow item.
	 * 
	 * @return
	 *            The transaction manager
	 */
	@NotNull
	public TransactionManager getTransactionManager() {
		return mTransactionManager;
	}

	// //////////////////////////////////////
	// Property: ItemDescriptor
	
	/**
	 * Set the descriptor for the master items to protocol.
	 * 
	 * @param pItemDescriptor
	 *            - item repository for the master items to protocol
	 */
	public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
		mItemDescriptor = pItemDescriptor;
	}

	/**
	 * Return the descriptor for the master items to protocol.
	 * 
	 * @return
	 *            The descriptor for the master items to protocol.
	 */
	public RepositoryItemDescriptor getItemDescriptor() {
		return mItemDescriptor;
	}

	/**
	 * Return true, if this component's startup is delayed until all references
	 * are available.
	 * 
	 * @return
	 *            true, if this component's startup is delayed until all
	 *            references are available
	 */
	public boolean isDelayStartup() {
		return mDelayStartup;
	}

	/**
	 * Determine, if this component's startup should be delayed until all
	 * references are available.
	 * 
	 * @param pDelayStartup
	 *            - true, if this component's startup should be delayed until
	 *            all references are available
	 */
	public void setDelayStartup(boolean pDelayStartup) {
		mDelayStartup = pDelayStartup;
	}

	/**
	 * Set the repository where the history items are recorded to.
	 * 
	 * @param pHistoryRepository
	 *            - Repository, where the history items are recorded to.
	 */
	public void setHistoryRepository(DelayedResolver<Repository> pHistoryRepository) {
		mHistoryRepository = pHistoryRepository;
	}

	/**
	 * Return the repository where the history items are recorded to. Falls back
	 * to the master repository if none is set.
	 * 
	 * @return
	 *            Repository, where the history items are recorded to.
	 */
	public DelayedResolver<Repository> getHistoryRepository() {
		if (mHistoryRepository != null)
			return mHistoryRepository;

		return getRepository();
	}

	/**
	 * Set the name of the item descriptor, to which history items are recorded
	 * to.
	 * 
	 * @param pHistoryItemDescriptorName
	 *            - name of the item descriptor, to which history items are recorded to
	 */
	public void setHistoryItemDescriptorName(String pHistoryItemDescriptorName) {
		mHistoryItemDescriptorName = pHistoryItemDescriptorName;
	}

	/**
	 * Return the name of the item descriptor, to which history items are recorded
	 * to.
	 * 
	 * @return
	 *            Item descriptor, to which history items are recorded to
	 */
	@NotNull
	public String getHistoryItemDescriptorName() {
		return mHistoryItemDescriptorName;
	}

	/**
	 * Set the item descriptor, to which history items are recorded to.
	 * 
	 * @param pHistoryItemDescriptor
	 *            - Item descriptor, to which history items are recorded to
	 */
	public void setHistoryItemDescriptor(
			RepositoryItemDescriptor pHistoryItemDescriptor) {
		mHistoryItemDescriptor = pHistoryItemDescriptor;
	}

	/**
	 * Return the item descriptor, to which history items are recorded to.
	 * 
	 * @return
	 *            Item descriptor, to which history items are recorded to
	 */
	public RepositoryItemDescriptor getHistoryItemDescriptor() {
		return mHistoryItemDescriptor;
	}

	/**
	 * The "properties changed" event indicating, that an updation occurred.
	 * 
	 * @param pEvent
	 *            - the event indicating that an update occurred on a repository item
	 */
	@Override
	public void propertiesChanged(PropertiesChangedEvent pEvent) {
		
		vlogDebug("Invoked propertiesChanged({0})", pEvent);
		
		if (pEvent.getType() == PropertiesChangedEvent.INVALIDATE) {
			vlogDebug("Ignoring cache invalidate change event {0}.", pEvent);
			return;
		}

		// Filtering runs before the item lookup, so ignored events never cost a repository read.
		if (!shouldRecordItem(pEvent)) {
			vlogDebug("Ignoring change event {0}.", pEvent);
			return;
		}

		RepositoryItem item = null;
		try {
			item = pEvent.getItem();
			// Some events carry only the repository id. The item is then read from the master
			// repository under the configured descriptor name.
			if (item == null) {
				Repository repo = getRepository().getComponent();
				item = repo.getItem(pEvent.getRepositoryId(),
						getItemDescriptorName());
			}
		} catch (RepositoryException e) {
			// After a lookup failure, item stays null and the check below logs and drops the
			// event.
			vlogError(e, "Error processing change event", pEvent);
		}

		if (item == null) {
			vlogError(
					"Could not find item {0} of type {1}. Ignoring change event {2}.",
					pEvent.getRepositoryId(), getItemDescriptorName(), pEvent);
			return;
		}

		// Failures while recording are logged, not rethrown, so the code that fired the event
		// never sees an error from history recording.
		try {
			this.handlePropertiesChanged(pEvent, item);
		} catch (RepositoryException e) {
			vlogError(e, "Error handling event {0}", pEvent);
		} catch (Throwable e) {
			// ThreadDeath is rethrown so that stopping the thread is not swallowed by the
			// catch-all.
			if (e instanceof ThreadDeath)
				throw e;
			if (e instanceof InterruptedException)
				throw e;

			vlogError(e, "Error handling event {0}", pEvent);
		}
	}

	/**
	 * Determine, if the given event is marks an update or insertion, which should be recorded
	 * 
	 * @param pEvent
	 *            Type of updation, to be analyzed
	 */
	protected boolean shouldRecordItem(PropertiesChangedEvent pEvent) {
		// Any other event type is never recorded.
		int type = pEvent.getType();
		// an update is always recorded; an insert if configured
		if (PropertiesChangedEvent.UPDATE != type) {
			if (!(isRecordOnInsert() && PropertiesChangedEvent.INSERT == type))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Helper, handling the properties changed in a recording operation.
	 * 
	 * @param pEvent
	 *            Event, to be handled, which may be configured to be ignored, or to indicate a change in the master item, which should be recorded.
	 * @param pItem
	 *            Current master item, from which the history item is created from.
	 * @exception RepositoryException if an error occurs inside the data store or a transaction could not be started
	 */
	protected void handlePropertiesChanged(PropertiesChangedEvent pEvent,
			RepositoryItem pItem) throws RepositoryException {

		// The history repository must be a MutableRepository. A ClassCastException here is caught
		// by the Throwable handler in propertiesChanged and only logged.
		MutableRepository repoHist = (MutableRepository) getHistoryRepository()
				.getComponent();
		// Requires setup() to have resolved the history item descriptor before any event is
		// handled.
		String strHistItemDescName = getHistoryItemDescriptor()
				.getItemDescriptorName();
		// The history item reuses the master item's repository id, so there is one history item
		// per master item. Each recorded change overwrites its copied properties rather than
		// adding a new entry.
		String strId = pItem.getRepositoryId();

		boolean bAdded = false;

		// The try-with-resources closes the demarcation on every path. Success is marked only once
		// all property copies and the add or update have completed without an exception.
		try (AutoCloseTransactionDemarcation td = new AutoCloseTransactionDemarcation(
				getTransactionManager(), TransactionDemarcation.REQUIRES_NEW)) {

			// A null result means no history item exists yet for this id, which is always the case
			// on the first recorded change of a master item.
			MutableRepositoryItem itemHist = repoHist.getItemForUpdate(strId,
					strHistItemDescName);

			if (itemHist == null) {

				// The new item is only held here; it is persisted by addItem below, after its
				// properties are set.
				itemHist = repoHist.createItem(strId, strHistItemDescName);
				bAdded = true;
			}

			// Every mapped property is copied, including null source values. An empty map still
			// creates or updates the history item, just with no copied values.
			for (Map.Entry<String, String> entryPropName : getPropertiesToCopyMap()
					.entrySet()) {

				Object objValue = pItem.getPropertyValue(entryPropName
						.getValue());

				itemHist.setPropertyValue(entryPropName.getKey(), objValue);
			}

			// Items created in this call must go through addItem, and existing ones through
			// updateItem; swapping the two fails for the respective case.
			if (bAdded)
				repoHist.addItem(itemHist);
			else
				repoHist.updateItem(itemHist);

			td.setSuccess(true);

		} catch (TransactionDemarcationException e) {
			throw new RepositoryException("Exception while processing " + pEvent, e);
		}

		// Logged after the transaction block, so the message only appears when that block finished
		// without throwing.
		if (bAdded)
			vlogDebug("Added history item {0}", strId);
		else
			vlogDebug("Updated history item {0}", strId);
	}

	/**
	 * Discover the repository and item descriptor for the master items, and for
	 * the history items. This is either done during the startup of this
	 * component, or when all components are available, if
	 * {@link #setDelayStartup(boolean)} is set to true.
	 */
	public synchronized void setup() {

		Repository repo = null;
		RepositoryItemDescriptor itemDesc = null;

		// Each half only resolves a descriptor that is still null, so repeated calls from startup,
		// the post-startup action and the dynamic type listener do not look descriptors up again.
		// A cached master descriptor only has its listener registration extended to new subtypes.
		// Synchronized because these callers can run on different threads.
		repo = getRepository().getComponent();
		if (null == repo) {
			vlogError("Failed to resolve {0.path}", getRepository());
		} else if (getItemDescriptor() == null) {
			try {
				itemDesc = repo.getItemDescriptor(getItemDescriptorName());
				// Stored even when null, so a later setup() call tries the lookup again.
				this.setItemDescriptor(itemDesc);

				if (itemDesc == null) {
					vlogError("Failed to find item descriptor {0}",
							getItemDescriptorName());
				} else {
					// Registered as listener only once the master descriptor was actually found.
					addOrRemoveAsPropertiesChangedListener(true);
				}
			} catch (RepositoryException e) {
				if (this.isLoggingError()) {
					logError(e);
				}
			}
		} else {
			try {
				// Descriptors already listened to are skipped, so only subtypes added since are
				// registered.
				addOrRemoveAsPropertiesChangedListener(true);
			} catch (RepositoryException e) {
				if (this.isLoggingError()) {
					logError(e);
				}
			}
		}
		// Falls back to the master repository when no history repository is configured.
		Repository repoHist = getHistoryRepository().getComponent();
		if (null == repoHist) {
			vlogError("Failed to resolve {0.path}", getHistoryRepository());
		} else if (getHistoryItemDescriptor() == null) {
			try {
				itemDesc = repoHist
						.getItemDescriptor((getHistoryItemDescriptorName()));
				this.setHistoryItemDescriptor(itemDesc);

				if (itemDesc == null) {
					vlogError("Failed to find history item descriptor {0}",
							getHistoryItemDescriptorName());
				}

			} catch (RepositoryException e) {
				if (this.isLoggingError()) {
					logError(e);
				}
			}
		}
	}

	protected synchronized void addOrRemoveAsPropertiesChangedListener(boolean pAdd)
			throws RepositoryException {

		Repository repo = getRepository().getComponent();
		RepositoryItemDescriptor itemDesc = getItemDescriptor();
		if (itemDesc == null) {
			vlogError("No item descriptor, cannot add or remove as properties change listener.");
		}

		// Registers on every descriptor collected from itemDesc, not only on itemDesc itself. Each
		// one must be an ItemDescriptorImpl for the cast below.
		List<RepositoryItemDescriptor> itemDescs = new ArrayList<>();
		RepositoryUtils.addItemDescriptors(itemDesc, itemDescs);
		for (RepositoryItemDescriptor itemDescCur : itemDescs) {
			ItemDescriptorImpl itemDescImpl = (ItemDescriptorImpl) itemDescCur;
			if (pAdd) {
				// Prevents a second registration when setup() runs again, which would record every
				// change twice.
				if (!containsListener(itemDescImpl.getPropertiesChangedListeners(), this)) {
					itemDescImpl.addPropertiesChangedListener(this);
					vlogDebug("Added self as change listener to {0}", itemDescImpl);
				} else {
					vlogDebug("Already added as change listener to {0}", itemDescImpl);
				}
			} else {

				itemDescImpl.removePropertiesChangedListener(this);
				vlogDebug("Removed self as change listener to {0}", itemDescImpl);
			}

		}
	}

	protected synchronized void addOrRemoveDynamicPropertyListener(boolean pAdd) {

		// The same listener instance is used for add and remove, so removal finds it by identity.
		PropertiesChangedListener listener = mDynamicPropertiesChangedListener;

		RepositoryItemDescriptor itemDescSource = getItemDescriptor();
		if (itemDescSource == null) {
			// Does nothing when setup() could not resolve the master descriptor.
			return;
		}
		Repository repo = itemDescSource.getRepository();

		// Only GSA repositories expose a dynamic type descriptor. Other repositories get no
		// dynamic listener, so setup() is never re-run for them.
		if (repo instanceof GSARepository) {
			GSARepository repoGSA = (GSARepository) repo;
			GSAItemDescriptor itemDesc = repoGSA
					.getDynamicTypeItemDescriptor();

			if (itemDesc != null) {
				if (pAdd) {
					if (!containsListener(itemDesc.getPropertiesChangedListeners(), listener)) {
						itemDesc.addPropertiesChangedListener(listener);

						vlogDebug("Added dynamic type change listener to {0}",
								itemDesc);
					}
				} else {

					itemDesc.removePropertiesChangedListener(listener);

					vlogDebug(
							"Removed dynamic type change listener from {0}",
							itemDesc);
				}
			}
		}
	}

	/**
	 * Compares by identity, not equals, matching how the listeners are added and removed.
	 */
	private boolean containsListener(List<PropertiesChangedListener> pListeners,
			PropertiesChangedListener pListener) {
		if (pListeners == null) {
			return false;
		}
		for (PropertiesChangedListener listenerCur : pListeners) {
			if (pListener == listenerCur) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Discover the repository and item descriptor for the master items, and for
	 * the history items. This is either done during the startup of this
	 * component, or when all components are available, if the startup is
	 * delayed.
	 * 
	 * @see atg.nucleus.GenericService#doStartService()
	 * 
	 * @exception ServiceException if the service could not be started.
	 */
	@Override
	public void doStartService() throws ServiceException {
		super.doStartService();

		// With delayed startup, resolution waits for the post-startup action, when the referenced
		// repositories are available.
		if (!isDelayStartup()) {
			setup();
			// Must follow setup(), because the dynamic listener is only added once the master
			// descriptor is set.
			addOrRemoveDynamicPropertyListener(true);
		} else {
			getNucleus().addPostStartupAction(
					new PostStartupAction() {

						@Override
						public void performAction() {
							setup();
							addOrRemoveDynamicPropertyListener(true);
						}
					});
		}
	}
	
	/**
	 * Remove the listeners from the item descriptors.
	 * 
	 * @see atg.nucleus.GenericService#doStopService().
	 * 
	 * @exception ServiceException Thrown if the service has a problem while stopping.
	 */
	@Override
	public void doStopService() throws ServiceException {
		super.doStopService();
		
		RepositoryItemDescriptor itemDesc = getItemDescriptor();
		// Nothing was registered if setup() never resolved an ItemDescriptorImpl, so removal is
		// skipped then.
		if (itemDesc instanceof ItemDescriptorImpl) {
			try {
				addOrRemoveAsPropertiesChangedListener(false);
			} catch (RepositoryException e) {
				if (this.isLoggingError()) {
					logError(e);
				}
			}
			
			addOrRemoveDynamicPropertyListener(false);
		}
	}
	
	
	}
