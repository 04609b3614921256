package atg.adapter.version;
import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Utils;
import atg.diff.Change;
import atg.diff.SetChangeFinder;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryUtils;
import atg.versionmanager.Branch;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class VersionRepository
  extends GSARepository
  implements RepositoryVersionContainer
{
  @Override
  public void revertToWorkspace(Workspace pWorkspaceToRevertTo, Workspace pTarget)
    throws RepositoryException
  {
    //Check arguments
    if (pWorkspaceToRevertTo == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }
    if (pTarget == null) {
      throw new IllegalArgumentException(formatMsg("nullWorkspace", null));
    }
    if (!(pWorkspaceToRevertTo.isCheckedIn())) {
      throw new IllegalArgumentException(formatMsg("workspaceToRevertToOpen", pWorkspaceToRevertTo.getName()));
    }
    if (isLoggingDebug()) {
      logDebug(formatMsg("opimizedRevert", pWorkspaceToRevertTo.getName()));
    }
    
    //Hold descriptors that have no versions in the workspace to revert to.
    HashSet emptyVIDs = new HashSet();
    
    //Open a transaction
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      // Everything below runs in one transaction. success is set only after the last batch event,
      // so any earlier exception makes end(!success) roll the whole revert back.
      td.begin(getTransactionManager(), 3);
            
      //Tables already handled by the descriptors.
      Collection tablesHandled = new HashSet();
      VersionItemDescriptor[] descriptors = getVersionDescriptors();
          
      //First pass
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
              
        //If not in workspace don't revert it.
        Collection gsaIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
        if (gsaIDs.isEmpty()) {
          emptyVIDs.add(vid);
          continue;
        }
              
        //Do the revert work at the table level.
        tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 1, tablesHandled);
      }          
      
      //Second pass
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 2, tablesHandled);
        }
      }
      
      //Third pass
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        if (!emptyVIDs.contains(vid)) {
          tablesHandled = vid.revertToWorkspace(pWorkspaceToRevertTo, pTarget, 3, tablesHandled);
        }
      }            
      
      //Invalidate all caches
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        // Only root descriptors are invalidated here; their sub-types are handled through
        // getSubTypeDescriptors below.
        if ((vid.getParentItemDescriptor() == null) && (!emptyVIDs.contains(vid))) {
          vid.invalidateLineData(pWorkspaceToRevertTo.getParentBranch());    
          vid.invalidateLineData(pWorkspaceToRevertTo);
          
          GSAItemDescriptor wrapped = vid.getWrappedDescriptor();
          // The flag passed to invalidateCaches follows each descriptor's own distributed cache
          // mode.
          if (wrapped.isDistributedCacheMode()) {
            wrapped.invalidateCaches(true);
          } else {
            wrapped.invalidateCaches(false);
          }
          
          //Also invalidate the caches of the sub-types.
          GSAItemDescriptor[] subTypeDescs =  wrapped.getSubTypeDescriptors();
          // A descriptor without sub-types may return null, which ends the loop at once.
          for (int j = 0; ((subTypeDescs != null) && (j < subTypeDescs.length)); j++) {
            GSAItemDescriptor subDesc = subTypeDescs[j];
            if (subDesc.isDistributedCacheMode()) {
              subDesc.invalidateCaches(true);
            } else {
              subDesc.invalidateCaches(false);
            }
          }
        }
      }//end for i < descriptors.length
   
      //Send one big batch.
      for (int i = 0; i < descriptors.length; i++) {
        VersionItemDescriptor vid = descriptors[i];
        // One batch event is sent per root descriptor that has listeners. The IDs are read again
        // after the revert so the event reflects the new state.
        if (!emptyVIDs.contains(vid) && (vid.getVersionBatchEventListeners()!= null) && (vid.getParentItemDescriptor() == null)) {
          Collection sourceGSAIDs = vid.getWorkspaceVersionIDs(pWorkspaceToRevertTo, !pWorkspaceToRevertTo.isCheckedIn(), false);
          Collection targetGSAIDs = vid.getWorkspaceVersionIDs(pTarget, !pTarget.isCheckedIn(), false);
          vid.sendVersionBatchEvent(sourceGSAIDs, targetGSAIDs, pWorkspaceToRevertTo, pTarget, 3);
        }
      }//end for i < descriptors.length  
      
      success = true;
    } 
    catch (VersionException ve) {
      String msg = formatMsg("revertToWorkspaceFailed", pWorkspaceToRevertTo.getName());
      if (isLoggingError()) {
        logError(msg, ve);
      }
      throw new RepositoryException(msg, ve);
    }
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new RepositoryException(e);                
    }
    finally{
      try {
        td.end(!success);
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }
  }

  
  
  //---------------------------------------------------------------------------
  // method: resolve()
  /** Replace the working version for the given version ID with a new working
   * version based on the head of the parent branch. <p>
   **/
  @Override
  public RepositoryWorkingVersionItem resolve(String pVHID, String pType, 
                                              Workspace pWorkspace)
    throws RepositoryException
  {
    return resolveRefresh(pVHID, pType, pWorkspace, false);
  }
  
  //---------------------------------------------------------------------------
  // method: refresh()
  /** Replace the working version for the given version ID with a new copy
   * of itself, keeping its deleted flag and predecessor. <p>
   **/
  public RepositoryWorkingVersionItem refresh(String pVHID, String pType, 
                                              Workspace pWorkspace)
    throws RepositoryException
  {
    return resolveRefresh(pVHID, pType, pWorkspace, true);
  }
  
  //---------------------------------------------------------------------------
  // method: resolveRefresh()
  /** Implementation of resolve and refresh.<P>
   */
  RepositoryWorkingVersionItem 
    resolveRefresh(String pVHID, String pType, Workspace pWorkspace, 
                   boolean pRefresh)
    throws RepositoryException
  {
    if (isLoggingDebug()) {
      if (pRefresh) {
        logDebug(formatMsg("refresh", pType, pVHID, pWorkspace.getName()));
      } else {
        logDebug(formatMsg("resolve", pType, pVHID, pWorkspace.getName()));
      }
    }      
    if (pVHID == null) {
      // ERR_NULL_ID = Null history id
      throw new RepositoryException(format("ERR_NULL_ID"));
    }

    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null) {
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }

    TransactionDemarcation td = new TransactionDemarcation();
    // errorThrown records that an Error escaped, so the finally block can make a refresh end the
    // transaction the same way a resolve does.
    boolean success = false, errorThrown = false;
    try {
      td.begin(getTransactionManager(), 3);
      
      // Get the current checked-out or locked version of this item.
      // This will throw an exception if it's checked out or locked
      // in a workspace other than the current one.
      requestCheckOutLock(pVHID, pType);
      
      GSAId historyId = desc.stringToRawId(pVHID);
      
      GSAItem ood = 
        (GSAItem)desc.getVersionItem(historyId, false, pWorkspace, false, false);
      
      // There must be an editable working version in this workspace to replace.
      if ((ood == null) || (!isVersionEditable(ood))) {
        if (pRefresh) {
          throw new RepositoryException(formatMsg("refreshNoWorkingVersion", pType, pVHID));
        } else {
          throw new RepositoryException(formatMsg("resolveNoWorkingVersion", pType, pVHID));
        }
      }
      
      // Get the head of branch version of this item,
      // falling back to the base descriptor if not found.
      Branch parentBranch;
      try {
        parentBranch = pWorkspace.getParentBranch();
      } catch (VersionException e) {
        throw new RepositoryException(e); 
      }
      GSAItem hob =
        (GSAItem)desc.getVersionItem(historyId, false, parentBranch, false, false);
      if (hob == null) {
        // Falling back also replaces desc, so the version number, events, line head and returned
        // item all use the base descriptor from here on.
        desc = (VersionItemDescriptor)desc.getBaseDescriptor();
        hob = 
          (GSAItem)desc.getVersionItem(historyId, false, parentBranch, false, false);
      }
      
      if (hob == null) {
        if (pRefresh) {
          throw new RepositoryException(formatMsg("refreshNoHOB", pType, pVHID));
        } else {
          throw new RepositoryException(formatMsg("resolveNoHOB", pType, pVHID));
        }
      }
      
      // These head values are read before the new working version is written, and they drive the
      // predecessor and the event chosen below.
      Integer hobVersion = (Integer)hob.getPropertyValue(getAssetVersionColumnName());
      Boolean hobDeleted = (Boolean)hob.getPropertyValue(getVersionDeletedColumnName());
      
      // Create the new working item
      int ver = desc.getNextVersionId(historyId);
      String newId = desc.getVersionId(pVHID, ver);
      GSAItem added = null, working = null;
      Boolean workingDeleted = false;
      try {
        // copy the old working item
        WorkingContext.pushDevelopmentLine(pWorkspace);
        
        
        // The merge needs the old working version, so it is computed before that version is
        // removed below. Its values override the cloned ones.
        Map propertyValues =         
          getMergedReadonlyBidirectionalProperties(hob, ood, pWorkspace);
       
        desc.getPropertyCheckoutDependencies();      
        
        working = (GSAItem)RepositoryUtils.cloneItem(ood, false, null, null, newId);
        for (Iterator it = propertyValues.keySet().iterator(); it.hasNext();) {
          GSAPropertyDescriptor prop = (GSAPropertyDescriptor)it.next();
          Object value = propertyValues.get(prop);          
          //apply the merged readonly bidirectional value
          working.setPropertyValue(prop.getName(),value);
        }
        
        workingDeleted = (Boolean)ood.getPropertyValue(getVersionDeletedColumnName());
        working.setPropertyValue(getWorkspaceColumnName(), pWorkspace.getID());
        working.setPropertyValue(getBranchColumnName(), parentBranch.getID());
        working.setPropertyValue(getIsBranchHeadColumnName(), Boolean.FALSE);
        working.setPropertyValue(getVersionEditableColumnName(), Boolean.TRUE);
        
        //A refresh keeps the deleted flag and predecessor of the old working version
        if (!pRefresh) {
          working.setPropertyValue(getVersionDeletedColumnName(), Boolean.FALSE);
          working.setPropertyValue(getPredecessorColumnName(), hobVersion);
        } else {
          working.setPropertyValue(getVersionDeletedColumnName(), workingDeleted);
          working.setPropertyValue(getPredecessorColumnName(), ood.getPropertyValue(getPredecessorColumnName()));
        }
        
        if (pRefresh) {            
          // The flag is restored in finally so the item is never left with reference updating
          // switched off, even if addItem throws.
          boolean oldupdateReferencesFlag = working.getUpdateReferencesFlag();
          try {
          	working.setUpdateReferencesFlag(false);
            added = (GSAItem)getWrappedRepository().addItem(working);
          }finally{
          	working.setUpdateReferencesFlag(oldupdateReferencesFlag);          	
          }
        } else {
          added = (GSAItem)getWrappedRepository().addItem(working);
        }
      } finally {
        // Every push of a development line is popped in finally so the thread's line stack stays
        // balanced when a step throws.
        WorkingContext.popDevelopmentLine();
      }
      
      // Remove the old version item.
      GSAId versionId = (GSAId)ood.getRawRepositoryId();
      desc.getWrappedDescriptor().removeItem(versionId, false);
     
      //Send events.
      
      if (!pRefresh) {
        CurrentVersionItem branchVer = null;
        GSAItem branchVersionItem = null;
        // A deleted head has no branch item to look up. branchVersionItem then stays null, and it
        // is used only in the change event, which a deleted head never reaches.
        if (!hobDeleted) {
          try {
            WorkingContext.pushDevelopmentLine(parentBranch);
            branchVer = (CurrentVersionItem) getItem(historyId,
                desc.getItemDescriptorName());
            branchVersionItem = branchVer.getVersionItem();
          } finally {
            WorkingContext.popDevelopmentLine();
          }
        }
        
        // Head deleted and working live sends event 2; head live and working deleted sends event
        // 1; both live sends event 0 with the branch version as the old item. When both are
        // deleted, no event is sent.
        if (hobDeleted && !workingDeleted) {
          //Insert
          RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added, desc, pWorkspace);
          desc.sendPropertiesChangedEvent(wv, 2, null); 
        } else if (!hobDeleted && workingDeleted) {
          RepositoryWorkingVersionItem wv = createRepositoryWorkingVersionItem(pVHID, added, desc, pWorkspace);
          desc.sendPropertiesChangedEvent(wv, 1, null);
        } else if (!hobDeleted || !workingDeleted) {
          // both versions are not deleted so issue a change event
          CurrentVersionItem workspaceVer = null;
          try {
            WorkingContext.pushDevelopmentLine(pWorkspace);
            workspaceVer = (CurrentVersionItem) getItem(historyId, pType);
          } finally {
            WorkingContext.popDevelopmentLine();
          }
          
          workspaceVer.setOldItem(branchVersionItem);
          workspaceVer.setUseCreationContext(true);
          desc.sendPropertiesChangedEvent(workspaceVer, 0, null);
        }
                
        // Resolve wrote the new version as not deleted. A working version that was deleted gets
        // its flag back here, after the events above were sent.
        if (workingDeleted) {
          // Restore the deleted flag on the new version.
          try {
            WorkingContext.pushDevelopmentLine(pWorkspace);
            added.setPropertyValue(getVersionDeletedColumnName(), workingDeleted);
            getWrappedRepository().updateItem(added);
          } finally {
            WorkingContext.popDevelopmentLine();
          }
        }
      }//!pRefresh
      
      // Add to line heads
      desc.addCurrentLineHead(pWorkspace, pVHID, working);

      //success is false if exception or TransactionDemarcationException
      success = true;
     
      return createRepositoryWorkingVersionItem(pVHID, working, desc, pWorkspace);
    } 
    catch (TransactionDemarcationException e) {
      if (isLoggingError()) {
        logError(e);
      }
      throw new RepositoryException(e);   
    }
    catch (Error e) {
      errorThrown = true;
      if(isLoggingError()){
        logError(e);
      }
      throw e;
    }
    finally {
      try {
        //a refresh ends without forcing a rollback unless an Error was thrown
        if (pRefresh && !errorThrown) {
          td.end();
        } else {
          td.end(!success);
        }
      } catch (TransactionDemarcationException e) {
        if (isLoggingError()) {
          logError(e);
        }
      }
    }    
    
  }
  
   /**
   * Retrieves the merged values of readonly bidirectional properties. 
   * If there are changes to the readonly bidirectional properties in the checked in version using pCheckedInVersion, and 
   * the working version provided using pWorkingVersion contains a reference from itself to the readonly bidirectional property 
   * item, then those changes must be applied to the current working version 
   * (that is, the version in the workspace given by pWorkspace).
   * @param pCheckedInVersion the source for changes to bidirectional properties
   * @param pWorkingVersion the working version of an item that this version informs of merged values.
   * @param pWorkspace this required for context. It should refer to the workspace owning pWorkingVersion 
   * @return the values of bidirectional readonly properties that pWorkingVersion should replace def'l values with before
   * writing into db on refresh.
   * */
  private Map getMergedReadonlyBidirectionalProperties(GSAItem pCheckedInVersion, GSAItem pWorkingVersion, Workspace pWorkspace)
    throws RepositoryException {
    // Three-way merge with the working version's predecessor as the common base for both sides. A1
    // is set to B1, so head changes are measured from the same version the working copy started
    // from.
    GSAItem B1 = getPredecessorVersionItem(pWorkingVersion);
    GSAItem B2 = pWorkingVersion;
    GSAItem A1 = B1; //assumption 
    GSAItem A2 = pCheckedInVersion;//current head.
    
    if (!(A1 != null && B1 != null)){
      
      if (isLoggingDebug()) logDebug("Bidirectional property management." + A1 == null
          ? "Pred version of checked in verison is null." : "Pred version of working verison is null.");
      // Without a predecessor there is no base to diff against, so nothing is merged and the
      // caller keeps the cloned values unchanged.
      return Collections.EMPTY_MAP;
    }
    
    VersionItemDescriptor desc = getVersionDescriptor(pWorkingVersion.getItemDescriptor().getItemDescriptorName());     
    Collection coll = desc.getPropertyCheckoutDependencies();    
    Map properytToNewValueMap = new HashMap();//new values for the readonly properties.

    if (coll.isEmpty()) {
      if (isLoggingDebug())
        logDebug("Bidirectional property management. No bidirectional properties to manage.");
    } else {

      for (Iterator iter = coll.iterator(); iter.hasNext();) {
        PropertyCheckoutDependency cd = (PropertyCheckoutDependency) iter.next();

        GSAPropertyDescriptor prop = cd.getOwnedProperty();
        // Only read-only reference properties that are still internally writable are merged;
        // writable properties already travel with the working copy.
        if (prop.isWritable() || !prop.isInternallyWritable()  || Utils.getReferenceItemDescriptor(prop) == null) {
          //not interested in the setting of  non-readonly or non bidrectional reference properties.
          continue;
        }
        // Properties of any other data type are skipped with a warning and keep the working
        // version's value.
        if (prop.getDataTypes()[0] != 15) {
          if (isLoggingWarning())
            // if the property is not a set, then we warn-skip.
            logWarning("Bidirectional property management on. "
                + "Not a SET. Leaving it unchanged. This type='"
                + prop.getPropertyType() + "' Other type='"
                + cd.getReciprocalProperty().getPropertyType() + "'");
          continue;//advance to the next dependency

        }
        
        //DIFF
        Change changesA = new SetChangeFinder().difference(
            A1.getPropertyValue(prop.getName()), A2.getPropertyValue(prop.getName()));
        Object targetPropertyValue ;
        //PICK property 
        WorkingContext.pushDevelopmentLine(pWorkspace);
        try{
          // The value is read under the workspace line and copied into a new set, so applying
          // changes does not touch the collection held by the working item.
          targetPropertyValue = new HashSet((Collection) B2.getPropertyValue(prop.getName()));//get then the working version.
        }finally{
          WorkingContext.popDevelopmentLine();
        }
        if (isLoggingDebug())
          logDebug("Bidirectional property management. Property value BEFORE: " + targetPropertyValue );        
        
        //compute change to preserve (the change of the working version
        //against its predecessor)
        Change changesB= new SetChangeFinder().difference(
            B1.getPropertyValue(prop.getName()), targetPropertyValue);
        
        //apply change
        if (changesA !=null) changesA.apply(targetPropertyValue); 
        if (changesB !=null) changesB.apply(targetPropertyValue); 
          
        // Every merged property gets an entry here, even when neither change is present.
        properytToNewValueMap.put(prop, targetPropertyValue);
        if (isLoggingDebug()) {
          logDebug("Bidirectional property management. Applied changesA: "
              + changesA + ", and changesB: " + changesB);
          logDebug("Bidirectional property management. Property value AFTER:"
              + targetPropertyValue);
        } 
      }
    }   
    return  properytToNewValueMap;    
  }
  
  /**
   * Utility that gets the predecessor version of a version item.
   * @param pVersionItem a version item.
   * @return null if it had no predecessor version otherwise it retrieves the predecessor version item. 
   * */
  GSAItem getPredecessorVersionItem(GSAItem pVersionItem) throws RepositoryException{
    String propname = getPredecessorColumnName();
    Object tmp = pVersionItem.getPropertyValue(propname);
    // The predecessor column holds a version number of the same history. No value means the item
    // has no predecessor.
    if (tmp==null) return null;
    VersionItemDescriptor desc = getVersionDescriptor(pVersionItem.getItemDescriptor().getItemDescriptorName());
    int ver = ((Integer)tmp).intValue();
    String VHID = desc.convertVersionIdToHistoryId(pVersionItem.getRawRepositoryId()).toString();
    return desc.getVersionItem(VHID, ver);
  }
  
  
  //---------------------------------------------------------------------------
  // method: getVersionItem()
  /** Return the version item with ID pVHID and type pType in development line 
   * pLine, or null if there is no version item matching those criteria.
   *
   * @throws IllegalArgumentException if pLine is null.
   *
   */
  @Override
  public RepositoryVersionItem 
    getVersionItem(String pVHID, String pType, DevelopmentLine pLine) 
    throws RepositoryException
  {
    if (pLine == null) {
      throw new IllegalArgumentException(formatMsg("nullLine", null));
    }

    if (isLoggingDebug()) {
      logDebug(formatMsg("getVersionItem", pType, pVHID, pLine.getName()));
    }
    if (pVHID == null) {
      throw new IllegalArgumentException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null) {
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }
    GSAId historyId = (GSAId)desc.stringToRawId(pVHID);
    
    // Only a workspace lookup recurses; branches and snapshots are searched without recursion.
    boolean recurse = pLine instanceof Workspace;
    GSAItem version = 
      (GSAItem)desc.getVersionItem(historyId, false, pLine, recurse, false);
    // For dynamic types, a miss walks up the parent descriptors until a version is found or the
    // chain ends. When the chain runs out, desc becomes null but version is also null, so null is
    // returned.
    if ((version == null) && (isItemDescriptorDynamic(desc.getItemDescriptorName()))) {
      VersionItemDescriptor parentDesc = (VersionItemDescriptor)desc.getParentDescriptor();
      do {
        version = 
          (GSAItem)parentDesc.getVersionItem(historyId, false, pLine, recurse, false);
      } while ((version == null) && ((parentDesc = (VersionItemDescriptor)parentDesc.getParentDescriptor()) != null));      
      desc = parentDesc;
    }

    if (version == null) 
      return null;
    // In a workspace, an editable version comes back as a working version item; anything else
    // comes back as a plain version item.
    if (pLine instanceof Workspace) {
      Boolean editable = (Boolean)version.getPropertyValue(getVersionEditableColumnName());
      if (editable.booleanValue())
        return createRepositoryWorkingVersionItem(pVHID, version, desc, (Workspace) pLine);
    }
    
    return createRepositoryVersionItem(pVHID, version, desc, pLine);
  }



  //---------------------------------------------------------------------------
  // method: getVersionItem()
  /** Return the version with Version ID pVHID and type pType and version
   * number pVersionNumber, or null if there is no version matching those
   * criteria.
   *
   */
  @Override
  public RepositoryVersionItem
    getVersionItem(String pVHID, String pType, int pVersionNumber) 
    throws RepositoryException
  {

    // logging code

    String verString = Integer.toString(pVersionNumber);

    if (isLoggingDebug()) {
      logDebug(formatMsg("getVersionItemVer", pType, pVHID, verString));
    }
    if (pVHID == null) {
      // ERR_NULL_ID = Null history id
      throw new RepositoryException(format("ERR_NULL_ID"));
    }
    VersionItemDescriptor desc = getVersionDescriptor(pType);
    if (desc == null) {
      throw new IllegalArgumentException(formatMsg("typeNotVersioned", pType));
    }
    GSAItem version = 
      (GSAItem)desc.getVersionItem(pVHID, pVersionNumber);
    if ((version == null) && (isItemDescriptorDynamic(desc.getItemDescriptorName()))) {
      VersionItemDescriptor parentDesc = (VersionItemDescriptor)desc.getParentDescriptor();
      do {
        version = 
          (GSAItem)parentDesc.getVersionItem(pVHID, pVersionNumber);
      } while ((version == null) && ((parentDesc = (VersionItemDescriptor)parentDesc.getParentDescriptor()) != null));      
      desc = parentDesc;
    }
    if (version == null)
      return null;
    
    // Asking for a fixed version number while on a snapshot only logs a warning; the version is
    // still returned.
    if ((getCurrentDevelopmentLine() instanceof Snapshot) && (isLoggingWarning())) {
    	String msg = formatMsg("errorSpecificVersionQueriedOnSnapshot", getCurrentDevelopmentLine().getURI(), pType, pVHID);
        logWarning(msg);        
    }
    
    Boolean editable = (Boolean)version.getPropertyValue(getVersionEditableColumnName());
    // An editable version is tied to the workspace recorded on it, and any other version to its
    // recorded branch.
    if (editable.booleanValue()) {
      String wsID = (String)version.getPropertyValue(getWorkspaceColumnName());
      Workspace ws;
      try {
        ws = getVersionManager().getWorkspaceByID(wsID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryWorkingVersionItem(pVHID, version, desc, ws);
    }
    else {
      String brID = (String)version.getPropertyValue(getBranchColumnName());
      Branch br;
      try {
        br = getVersionManager().getBranchByID(brID);
      } catch (VersionException exp) {
        throw new RepositoryException(exp);
      }
      return createRepositoryVersionItem(pVHID, version, desc, br);
    }
  }
  //---------------------------------------------------------------------------
  // method: getWorkingVersionItem()
  /** Return the working version item with ID pVHID and type pType in
   * development line pWorkspace, or null if there is no version item matching
   * those criteria.
   *
   */
  @Override
  public RepositoryWorkingVersionItem
    getWorkingVersionItem(String pVHID, String pType, Workspace pWorkspace) 
    throws RepositoryException
  {
    if (pVHID == null) {
      // ERR_NULL_ID = Null history id
      throw new RepositoryException(format("ERR_NULL_ID"));
    }
    if (isLoggingDebug()) {
      logDebug(formatMsg("getWorkingVersionItem", 
			 pType, pVHID, pWorkspace.getName()));
    }

    VersionItemDescriptor desc = getVersionDescriptor(pType);
    // Unlike the other lookups, an unversioned type gives null here instead of an exception.
    if (desc == null) {
      return null;
    }
    GSAId historyId = desc.stringToRawId(pVHID);
    GSAItem version = desc.getVersionItem(historyId, false, pWorkspace, false, false);

    if (version == null) {
      return null;
    } else {
      RepositoryWorkingVersionItem item = 
        createRepositoryWorkingVersionItem(pVHID, version, desc, pWorkspace);
      return item;
    }
  }

  
}
