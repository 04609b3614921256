package atg.adapter.version;

import atg.adapter.gsa.GSAContentItem;
import atg.adapter.gsa.GSAFolder;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.core.util.ResourceUtils;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryUtils;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * The raw collections and thread-locals used throughout would otherwise raise unchecked warnings.
 */
@SuppressWarnings("unchecked")
public class VersionRepository extends GSARepository
        implements RepositoryVersionContainer {

    //---------------------------------------- Resources -------------------------------------------
    static ResourceBundle sResources = ResourceBundle.getBundle("atg.adapter.version.VersionRepositoryResources", LangLicense.getLicensedDefault());

    //---------------------------------------- Member vars -----------------------------------------
    /*
     * Flag which indicates that deleted versions should be ignored.
     */
    static ThreadLocal sFilterDeleted = new ThreadLocal () {
        // Every thread starts with deleted versions filtered out; merge turns this off only around
        // the clone.
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";

        protected synchronized Object initialValue() {
            return Boolean.TRUE;
        }
    };
    // Thread-specific flag, set during merge() calls.
    static ThreadLocal sMergeInProgress = new ThreadLocal () {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";
        // Every thread starts outside a merge.
        protected synchronized Object initialValue() {
            return Boolean.FALSE;
        }
    };
    // Properties to leave out when a version is cloned on checkout during merge()
    static ThreadLocal sIgnorePropertiesOnCheckoutClone = new ThreadLocal () {
        public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/adapter/version/VersionRepository.java#4 $$Change: 1179550 $";
        // Every thread starts with no checkout exclusions; merge sets them only during a phase 0
        // checkout.
        protected synchronized Object initialValue() {
            return null;
        }
    };
    /**
     * Lazily filled by getDeployableTypeNames and never cleared in this class.
     */
    List mDeployableTypeNames;


    //---------------------------------------- Public Methods --------------------------------------

@Override
    public void merge(RepositoryVersionItem pVersionItem, Workspace pWorkspace, int pPhase) throws RepositoryException {
        if (pVersionItem == null)
            throw new RepositoryException(formatMsg("mergeNullSourceVersion", (Object[])null));
        String vhid = pVersionItem.getRepositoryId();
        String type = pVersionItem.getItemDescriptor().getItemDescriptorName();
        RepositoryItemDescriptor descObj = pVersionItem.getItemDescriptor();
        // Secured descriptors wrap the real one, so they are unwrapped before the cast. A
        // descriptor that is not a version descriptor fails the cast.
        if (GenericSecuredRepositoryItemDescriptor.class.isAssignableFrom(descObj.getClass()))
            descObj = ((GenericSecuredRepositoryItemDescriptor)descObj).getRawItemDescriptor();
        VersionItemDescriptor desc = (VersionItemDescriptor)descObj;
        GSAId historyId = desc.stringToRawId(vhid);

        DevelopmentLine sourceContextLine;
        Branch targetBranch;
        try {
            Branch sourceBranch = pVersionItem.getWorkspace().getParentBranch();
            sourceContextLine = sourceBranch;
            targetBranch = pWorkspace.getParentBranch();
            // Source and target must be on different branches.
            if (sourceBranch.equals(targetBranch)) // Cannot copy/merge between same branches
                throw new RepositoryException(formatMsg("mergeSameBranch", sourceBranch.getName()));
            // An open source workspace is used as the read context, so its uncommitted changes are
            // what gets merged.
            if (!pVersionItem.getWorkspace().isCheckedIn())
                sourceContextLine = pVersionItem.getWorkspace();
        } catch (VersionException e) {throw new RepositoryException(e);}
        if (isLoggingDebug())
            logDebug(formatMsg("mergeToWorkspace", type, vhid, pWorkspace.getName(), targetBranch.getName()));

        // Generate list of properties that will not be merged.
        Map toExclude = new HashMap();
        Collection coll = desc.getPropertyCheckoutDependencies();
        Collection checkoutDependentPropNames = new HashSet();
        Set propNames = new HashSet(1);
		// Phase 0 excludes the version property and every non-required checkout-dependent
		// property. Any phase other than 0 or 1 leaves the exclusion set empty, so every property
		// is cloned.
		if (pPhase == 0) {
	        for (Iterator iter = coll.iterator(); iter.hasNext();) {
	            PropertyCheckoutDependency cd = (PropertyCheckoutDependency)iter.next();
	            GSAPropertyDescriptor prop = cd.getOwnedProperty();
	            if (!prop.isRequired())
	                checkoutDependentPropNames.add(prop.getName());
	        }

	        // Exclude the version property as well
	        RepositoryPropertyDescriptor vp = desc.getVersionProperty();
	        if (vp != null)
	            propNames.add(vp.getName());
	        propNames.addAll(checkoutDependentPropNames);
		} else if (pPhase == 1) {
			Collection checkoutDependentWritablePropNames = new HashSet();
	
			for (Iterator iter = coll.iterator(); iter.hasNext();) {
				PropertyCheckoutDependency cd = (PropertyCheckoutDependency)iter.next();
				GSAPropertyDescriptor prop = cd.getOwnedProperty();
				if (prop.isWritable() && !prop.isRequired())
					checkoutDependentWritablePropNames.add(prop.getName());
			}
	
			// When there is nothing to clone in phase 1, merge returns before any transaction,
			// lock or write.
			if (checkoutDependentWritablePropNames.isEmpty())
				return;
			String[] allPropertyNames = desc.getPropertyNames();
			if (allPropertyNames == null)
				return;
			// Phase 1 inverts the exclusion list: every property except the writable, non-required
			// checkout-dependent ones is excluded, so only those are cloned. Example: properties
			// {a, b, c, d} with only c writable and dependent gives an exclusion set of {a, b, d}.
			Collection list = new ArrayList(Arrays.asList(allPropertyNames));
			list.removeAll(checkoutDependentWritablePropNames);
			propNames.addAll(list);
		}
        // cloneItem looks up exclusions by item type, so the set is keyed by this version's
        // descriptor name.
        toExclude.put(type, propNames);

        // Transact the whole op
        TransactionDemarcation td = new TransactionDemarcation();
        boolean success = false;
        // The previous value is restored in the finally block, so a merge nested inside another
        // merge does not clear the outer flag.
        Object previousMergeInProgress = sMergeInProgress.get();
        try {
            td.begin(getTransactionManager(), 3);
            sMergeInProgress.set(Boolean.TRUE);

            // Get any existing version in the target workspace.
            GSAItem targetVersion = desc.getVersionItem(historyId, false, pWorkspace, true, false);
            Integer predecessor = null;
            if (targetVersion == null) {  // No predecessor in this branch, just make one
                // Acquire the checkout lock, retrying while another checkout is pending
                boolean checkedOut = false;
                // Loops until the lock is granted. Only ConcurrentCheckoutException causes another
                // attempt; any other exception leaves merge and rolls the transaction back.
                while (!checkedOut) {
                    try {
                        this.requestCheckOutLock(vhid, type);
                        checkedOut = true;
                    } catch (ConcurrentCheckoutException e) {checkedOut = false;}
                }

                // Creating a new version
                int ver = desc.getNextVersionId(historyId);
                // The new item id is built from the history id and the next free version number
                // for that history.
                String newId = desc.getVersionId(vhid, ver);
                targetVersion = (GSAItem)getWrappedRepository().createItem(newId, type);
                predecessor = pVersionItem.getVersion();
            } else {    // Already have a version in the target
            	if (pPhase == 0) {
					if (isVersionEditable(targetVersion))
						targetVersion.removePropertyValueFromCache((RepositoryPropertyDescriptor)desc.getWrappedDescriptor().getPropertyDescriptor(getVersionEditableColumnName()));
            	}
                if (!isVersionEditable(targetVersion)) {
                    // Check out a working version, retrying while another checkout is pending
                    boolean checkedOut = false;
                    while (!checkedOut) {
                        try {
                        	if (pPhase == 0)
                        		sIgnorePropertiesOnCheckoutClone.set(toExclude);
                            targetVersion = desc.getVersionItem(historyId, true, pWorkspace, true, false);
                            checkedOut = true;
                        } catch (ConcurrentCheckoutException e) {checkedOut = false;}
                        finally {
                        	if (pPhase == 0)
                        		sIgnorePropertiesOnCheckoutClone.set(null);
                        }
                    }
                }
                if (targetVersion == null) {
                	throw new RepositoryException(formatMsg("mergeNullTargetVersion", targetBranch.getName()));
                }
                // An existing target keeps its own predecessor. A newly created version takes the
                // source version's number as its predecessor.
                predecessor = (Integer)targetVersion.getPropertyValue(getPredecessorColumnName());
            }

            // Merge data with Clone
            targetVersion.setUpdateReferencesFlag(false); // Suspend reference updates during the clone
            GSAItem sourceVersion = ((RepositoryVersionItemImpl)pVersionItem).getVersionItem();
            try {
                // Reads during the clone resolve against the source line, while
                // getCurrentMutableDevelopmentLine reports the target workspace. Both are undone
                // in the finally block whether or not the clone succeeds.
                WorkingContext.pushDevelopmentLine(sourceContextLine);
                mCurrentMutableDevelopmentLine.set(pWorkspace);
                // The caller's filter value is saved and restored rather than reset to TRUE, so
                // nested calls keep their own setting.
                Object previousFilterDeleted = sFilterDeleted.get();
                try {
                    sFilterDeleted.set(Boolean.FALSE);  // Include deleted versions while cloning
                    // Cloning onto the target's id overwrites the target's values with the
                    // source's, except for the excluded properties and the control fields set
                    // below.
                    targetVersion = (GSAItem)RepositoryUtils.cloneItem(sourceVersion, false, null, toExclude, (MutableRepository)targetVersion.getRepository(), targetVersion.getRepositoryId());
                } finally {
                    sFilterDeleted.set(previousFilterDeleted);
                }
                // The deleted state is copied from the source, so merging a deletion yields a
                // deleted working version.
                Boolean isDeleted = isVersionDeleted(sourceVersion) ? Boolean.TRUE : Boolean.FALSE;

                // Update some control fields - other fields ARE cloned
                targetVersion.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
                targetVersion.setPropertyValue(getBranchColumnName(), targetBranch.getID());
                // The merged result is always left as an editable working version that is not a
                // branch head, whatever state the source was in.
                targetVersion.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
                targetVersion.setPropertyValue(getVersionEditableColumnName(), Boolean.TRUE);
                targetVersion.setPropertyValue(getVersionDeletedColumnName(), isDeleted);
                targetVersion.setPropertyValue(getPredecessorColumnName(), predecessor);
                // A transient item was created above and has not been stored yet, so it must be
                // added; an existing checked-out version is updated instead.
                if (targetVersion.isTransient()) {
                    try {
                        getWrappedRepository().addItem(targetVersion);
                    } catch(RepositoryException re){
                        Throwable se = re.getSourceException();
                        // Any form of SQLException is treated as a key violation
                        // caused by a concurrent checkout.
                        if(se instanceof SQLException){
                            if ( isLoggingError() ) {
                                logError(se);
                            }
                            // This is thrown out of merge itself, not retried; because success is
                            // still false, the transaction rolls back.
                            throw new ConcurrentCheckoutException(formatMsg("checkoutInProcess", vhid, type),se);
                        }
                        // Otherwise,re-throw the error
                        throw re;
                    }
                    // The new version becomes the workspace's line head only after the add has
                    // succeeded.
                    desc.addCurrentLineHead(pWorkspace, vhid, targetVersion);
                } else
                    getWrappedRepository().updateItem(targetVersion);
            } finally {
                WorkingContext.popDevelopmentLine();
                mCurrentMutableDevelopmentLine.set(null);
            }
            targetVersion.setUpdateReferencesFlag(true);

            // Success - commit
            success = true;
        } catch(TransactionDemarcationException e){
            if (isLoggingError())
                logError(e);
            // Only demarcation failures are wrapped here; a RepositoryException raised inside the
            // transaction propagates unchanged after rollback.
            throw new RepositoryException(e);
        } finally {
            try {
                // The flag is restored before the transaction ends, so nothing that runs while the
                // transaction completes sees this merge as still in progress.
                sMergeInProgress.set(previousMergeInProgress);
                // Passing true rolls back. That happens on any exception, including runtime ones,
                // because success is set only after all writes.
                td.end(!success);
            } catch(TransactionDemarcationException e) {
                if (isLoggingError())
                    logError(e);
            }
        }
    } // end-method: merge()


    /**
     * Return the names of all version item types in this version repository
     * @return the names of all version item types in this version repository
     */
@Override
    public List getVersionTypeNames() {
        String[] names = this.getItemDescriptorNames();
        if (names == null)
            return new ArrayList(0);
        List descriptors = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++) {
            RepositoryItemDescriptor desc = null;
            try {
                desc = this.getItemDescriptor(names[i]);
            } catch (RepositoryException re) {
                if (isLoggingError())
                    logError(re);
            }
            // A descriptor whose lookup failed is logged and left out.
            if (desc instanceof VersionItemDescriptor)
                descriptors.add(names[i]);
        }
        return descriptors;
    }


    /**
     * Return the names of all NON-version item types in this version repository
     * @return the names of all NON-version item types in this version repository
     */
    public List getNonVersionTypeNames() {
        String[] names = this.getItemDescriptorNames();
        if (names == null)
            return new ArrayList(0);
        List descriptors = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++) {
            RepositoryItemDescriptor desc = null;
            try {
                desc = this.getItemDescriptor(names[i]);
            } catch (RepositoryException re) {
                if (isLoggingError())
                    logError(re);
            }
            // A descriptor whose lookup failed stays null, and null is not a
            // VersionItemDescriptor, so that name is listed as a non-version type.
            if (!(desc instanceof VersionItemDescriptor))
                descriptors.add(names[i]);
        }
        return descriptors;
    }


    /**
     * Generate the SQL and return it in String form.
     */
@Override
   public String generateSQL()  throws RepositoryException  {
        return getWrappedRepository().generateSQL();
    }


    //---------------------------------------- RepositoryVersionContainer Interface Methods ----------------------

    /**
     * Return the names of all types that should be deployed in this repository
     * @return all deployable type names
     */
@Override
    public List getDeployableTypeNames() {
        // The list is computed once and then cached. When there are no descriptor names, an empty
        // list is returned without caching, so the next call computes again.
        if (mDeployableTypeNames == null) {
            String[] names = getItemDescriptorNames();
            if (names == null)
                return new ArrayList(0);
            List descriptors = new ArrayList(names.length);
            for (int i = 0; i < names.length; i++) {
                RepositoryItemDescriptor desc = null;
                try {
                    desc = getItemDescriptor(names[i]);
                } catch (RepositoryException re) {
                    if (isLoggingError())
                        logError(re);
                }
                if (Utils.isDeployable(desc))
                    descriptors.add(names[i]);
            }
            mDeployableTypeNames = descriptors;
        }
        return mDeployableTypeNames;
    }


    //---------------------------------------- Package(protected) Methods --------------------------------------

    /**
     * Helper method to instantiate an appropriate version item
     */
    static RepositoryVersionItem createRepositoryVersionItem(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, DevelopmentLine pLine) {
        // With no vhid given, it is read from the history id property. If that value is also null,
        // String.valueOf yields the text "null".
        if (pVHID == null) {
            // We may not have a vhid so compute it
            Object tmpId = pVersion.getPropertyValue(pDescriptor.getHistoryIdProperty());
            pVHID = String.valueOf(tmpId);
        }

        // The first match wins: folder, then content, then the plain version item.
        if (pVersion instanceof GSAFolder)
            return new RepositoryFolderVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
        else if (pVersion instanceof GSAContentItem)
            return new RepositoryContentVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
        else {
            return new RepositoryVersionItemImpl(pVHID, pVersion, pDescriptor, pLine);
        }
    }


    /**
     * Helper method to instantiate an appropriate version item from a raw GSA id
     */
    static RepositoryVersionItem createRepositoryVersionItem(String pRawGSAID, VersionItemDescriptor pDescriptor, DevelopmentLine pLine, boolean pTrueItemDescriptor) {
        // The wrapped descriptor decides the kind of item, because no item instance is available
        // from a raw id.
        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderVersionItemImpl(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentVersionItemImpl(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
            } else {
                return new RepositoryVersionItemImpl(pRawGSAID, pDescriptor, pLine, pTrueItemDescriptor);
            }
        }
    }


    /**
     * Helper method to instantiate an appropriate working version item
     */
    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pVHID, GSAItem pVersion, VersionItemDescriptor pDescriptor, Workspace pWorkspace) {
        if (pVHID == null) {
            // We may not have a vhid so compute it
            Object tmpId = pVersion.getPropertyValue(pDescriptor.getHistoryIdProperty());
            pVHID = String.valueOf(tmpId);
        }

        if (pVersion instanceof GSAFolder)
            return new RepositoryFolderWorkingVersionItemImpl(pVHID, pVersion, pDescriptor, pWorkspace);
        else if (pVersion instanceof GSAContentItem)
            return new RepositoryContentWorkingVersionItemImpl(pVHID, pVersion, pDescriptor, pWorkspace);
        else {
            return new RepositoryWorkingVersionItemImpl(pVHID, pVersion, pDescriptor, pWorkspace);
        }
    }


    /**
     * Helper method to instantiate an appropriate working version item from a raw GSA id
     */
    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pRawGSAID,
        VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor) {

        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
            } else {
                return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor);
            }
        }
    }


    /**
     * Helper method to instantiate an appropriate working version item from a raw GSA id
     */
    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pRawGSAID,
        VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, boolean isAdded, boolean isDeleted) {
        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
            } else {
                return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, isAdded, isDeleted);
            }
        }
    }


    static RepositoryWorkingVersionItem createRepositoryWorkingVersionItem(String pRawGSAID,
    VersionItemDescriptor pDescriptor, Workspace pWorkspace, boolean pTrueItemDescriptor, String pInitialDisplayName) {

        if (pDescriptor.getWrappedDescriptor().isFolder()) {
            return new RepositoryFolderWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
        } else {
            if (pDescriptor.getWrappedDescriptor().isContent()) {
                return new RepositoryContentWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
            } else {
                return new RepositoryWorkingVersionItemImpl(pRawGSAID, pDescriptor, pWorkspace, pTrueItemDescriptor, pInitialDisplayName);
            }
        }
    }

    /**
     * Get the current development line, or the main branch if none is set
     * @return the current development line for the calling application
     */
    public DevelopmentLine getCurrentDevelopmentLine() throws RepositoryException {
        DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
        // Without a line in the working context, reads fall back to the main branch.
        if (line == null)
        	try {
                return getVersionManager().getMainBranch();
            }catch (VersionException ve) {
                throw new RepositoryException(ve);
            }
        return line;
    }


    //-------------------------------------
    ThreadLocal mCurrentMutableDevelopmentLine = new ThreadLocal();

    /**
     * Get the current mutable development line inside a merge operation.
     * @throws RepositoryException
     * @return the current mutable development line
     */
    public DevelopmentLine getCurrentMutableDevelopmentLine() throws RepositoryException {
        // This is non-null only while merge runs on this thread; otherwise it is the ordinary
        // current line.
        if (mCurrentMutableDevelopmentLine.get() == null)
            return getCurrentDevelopmentLine();
        return (DevelopmentLine)mCurrentMutableDevelopmentLine.get();
    }


    //-------------------------------------
    /**
     *  Return the version item descriptor identified by pDescriptorName if and only if
     *  it is in fact a version item.
     *
     *  @param pDescriptorName the name of the requested descriptor
     *  @return  the identified descriptor if it is in fact a version item descriptor; NULL if
     *      the descriptor is not a version item
     *  @exception RepositoryException if an error occurs
     */
    public VersionItemDescriptor getVersionDescriptor (String pDescriptorName) throws RepositoryException {
        RepositoryItemDescriptor descriptor = this.getItemDescriptor(pDescriptorName);
        // A missing or non-version descriptor both yield null, not an exception.
        if (!(descriptor instanceof VersionItemDescriptor))
            return null;
        return (VersionItemDescriptor)descriptor;
    }


    /**
     * Retrieve an array containing all of the version descriptors in this repository
     * @exception RepositoryException if an error occurs
     * @return an array containing all of the version descriptors in this repository
     */
    VersionItemDescriptor[] getVersionDescriptors() throws RepositoryException {
        String[] names = getItemDescriptorNames();
        // An empty array rather than null is returned, so callers can loop over it directly.
        if (names == null)
            return new VersionItemDescriptor[0];
        List descriptors = new ArrayList(names.length);
        for (int i = 0; i < names.length; i++) {
            VersionItemDescriptor vid = getVersionDescriptor(names[i]);
            if (vid != null)
                descriptors.add(vid);
        }
        VersionItemDescriptor[] answer = new VersionItemDescriptor[descriptors.size()];
        return (VersionItemDescriptor[])descriptors.toArray(answer);
    }


    /**
     * Return whether or not the specified item is editable
     * @param pItem the item to check
     * @return whether or not the specified item is editable
     */
    boolean isVersionEditable(GSAItem pItem) {
        boolean editable = false;
        Object tmp = pItem.getPropertyValue(getVersionEditableColumnName());
        // Null or any non-Boolean value counts as not editable.
        if (tmp instanceof Boolean)
            editable = ((Boolean)tmp).booleanValue();
        return editable;
    }


    /**
     * Return whether or not the specified item is deleted
     * @param pItem the item to check
     * @return whether or not the specified item is deleted
     */
    boolean isVersionDeleted(GSAItem pItem) {
        boolean deleted = false;
        Object tmp = pItem.getPropertyValue(getVersionDeletedColumnName());
        // Null or any non-Boolean value counts as not deleted.
        if (tmp instanceof Boolean)
            deleted = ((Boolean)tmp).booleanValue();
        return deleted;
    }


    /**
     * Return a set that filters out any deleted versions, given an initial collection pVersions
     * @param pVersions the initial collection of GSAItems to filter
     */
    Set filterDeletedVersions(Collection pVersions) {
        // Null input gives null, not an empty set. Duplicate items collapse because the result is
        // a set.
        if (pVersions == null)
            return null;
        Set answer = new HashSet(pVersions.size());
        for (Iterator iter = pVersions.iterator(); iter.hasNext();) {
            GSAItem ver = (GSAItem)iter.next();
            if (!isVersionDeleted(ver))
                answer.add(ver);
        }
        return answer;
    }


    /**
     * Each version descriptor drops whatever it holds for the line.
     */
    void invalidateLineData(DevelopmentLine pLine) throws RepositoryException {
        VersionItemDescriptor[] descs = this.getVersionDescriptors();
        for (int i = 0; i < descs.length; i++)
            descs[i].invalidateLineData(pLine);
    }


    //---------------------------------------- Utility Methods -------------------------------------------

    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArgs[]){
        try {
            // A missing key gives a fallback text that names the key instead of throwing.
            String msg = ResourceUtils.getMsgResource(pMsgKey,"atg.adapter.version.VersionRepositoryResources", sResources, pArgs);
            return msg;
        } catch (MissingResourceException mre){
            return "no text, ERR_CODE=" + pMsgKey;
        }
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArgs[], Locale pLocale){
        try {
            // The bundle is looked up on every call for the requested locale. A missing bundle
            // also ends in the fallback text.
            ResourceBundle resources = ResourceBundle.getBundle("atg.adapter.version.VersionRepositoryResources",pLocale);
            String msg = ResourceUtils.getMsgResource(pMsgKey,"atg.adapter.version.VersionRepositoryResources",resources,pArgs);
            return msg;
        } catch (MissingResourceException mre){
            return "no text, ERR_CODE=" + pMsgKey;
        }
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg){
        Object [] args = {pArg};
        return formatMsg(pMsgKey,args);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg, Locale pLocale){
        Object [] args = {pArg};
        return formatMsg(pMsgKey,args,pLocale);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2){
        Object [] args = {pArg1,pArg2};
        return formatMsg(pMsgKey,args);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg1,
                                   Object pArg2, Locale pLocale){
        Object [] args = {pArg1,pArg2};
        return formatMsg(pMsgKey,args,pLocale);
    }


    /**
     * This method formats an internationalized message and supports lots of parameters
     * so that subclasses can access it without knowing the supporting class that holds
     * the resource bundle.
     */
    public static String formatMsg(String pMsgKey, Object pArg1, Object pArg2, Object pArg3){
        Object [] args = {pArg1,pArg2,pArg3};
        return formatMsg(pMsgKey,args);
    }

} // end-class: VersionRepository
