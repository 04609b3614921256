package atg.deployment.repository;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.LoadingStrategyContext;
import atg.adapter.gsa.Utils;
import atg.adapter.gsa.invalidator.GSAInvalidator;
import atg.adapter.secure.GenericSecuredRepository;
import atg.repository.RepositoryUtils;
import atg.adapter.version.VersionUtils;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.net.URLUtils;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.deployment.Deployment;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.DeploymentWorkerThread;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.repository.custom.CustomDeployProcessor;
import atg.diff.PropertyChangeList;
import atg.diff.versioned.Diff;
import atg.diff.versioned.MultiRepositoryChangeFinder;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.ConcurrentUpdateException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import javax.transaction.SystemException;

/*
 * Worker thread that processes repository item markers of a deployment.
 * 
 * <p>During the add-update phase, items are created or updated in the
 * destination repositories and their non-reference properties are copied;
 * required references are set to dummy items.  During the reference update
 * phase, the single and multi-valued reference properties are copied.
 * During the delete phase, items are removed from the destination repositories.
 *
 */
public class RepositoryWorkerThread
  extends DeploymentWorkerThread
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/deployment/repository/RepositoryWorkerThread.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  private Map mSourceRepositories = new HashMap(11);
  /**
   * Destination repositories by path. As with the source map above, only successful resolutions
   * are stored.
   */
  private Map mDestRepositories = new HashMap(11);

  /**
   * Property lists per phase: source repository absolute name, then item descriptor name, then
   * PropertyDescriptorInfo.
   */
  private Map mAddUpdatePropertyDescriptorInfos = new HashMap(11);
  private Map mReferenceUpdatePropertyDescriptorInfos = new HashMap(11);
  /**
   * Source items preloaded for the current marker set, keyed "absoluteName:descName:itemId".
   */
  private Map mBatchItems = new HashMap();

  /**
   * Used only when the "validate" option compares source and destination items.
   */
  MultiRepositoryChangeFinder mChangeFinder = new MultiRepositoryChangeFinder();

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a worker thread for processing item markers for the given
   * deployment in the given phase.
   * @param pPhase the phase this worker thread is going to process: add-update, reference-update, or delete
   * @param pDeployment the deployment this worker thread is working for
   * @param pThreadGroup the thread group to add this thread to
   **/
  public RepositoryWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup)
  {
    super(pPhase, pDeployment, pThreadGroup);
  }

  /**
   * Constructs a worker thread for processing item markers for the given
   * deployment in the given phase.
   * @param pPhase the phase this worker thread is going to process: add-update, reference-update, or delete
   * @param pDeployment the deployment this worker thread is working for
   * @param pThreadBatch the thread batch this worker thread is responsible for processing
   * @param pThreadGroup the thread group to add this thread to
   **/
  public RepositoryWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch, ThreadGroup pThreadGroup)
  {
    super(pPhase, pDeployment, pThreadBatch, pThreadGroup);
  }

  //-------------------------------------
  // public methods
  //-------------------------------------

  protected boolean getSetInitiatedStatus()
  {
    return false;
  }

  protected int getMarkerType()
  {
    return 0;
  }

  //---------------------------------------------------------
  /**
   * Implements the required processing of an item marker for
   * the add-update phase.
   * @param pMarkerItem the marker item to process
   * @param pOptions the deployment options
   * @throws atg.deployment.DistributedDeploymentException if the marker
   * processing causes an error
   * 
   **/
  protected void processMarkerForAddUpdatePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    // Declared outside the try block so the error message in the catch can name the item even when
    // a later step fails.
    String itemDescriptorName = null;
    String itemId = null;

    try {
      PerformanceMonitor.startOperation("Process marker for add-update phase", Thread.currentThread().getName());
      Deployment dep = getDeployment();

      itemDescriptorName = (String)pMarkerItem.getPropertyValue("itemDescriptorName");
      itemId = (String)pMarkerItem.getPropertyValue("itemId");
      String sourceDevlineID = (String)pMarkerItem.getPropertyValue("forwardSourceDevelopmentLineID");String action =
        (String)pMarkerItem.getPropertyValue("action");
      if (isLoggingItemDebug()) {
        if(sourceDevlineID != null)
          logDebug("Processing repository item " +
                   itemDescriptorName + ":" + itemId + " for deployment " + dep.getDeploymentId() + " in Add-Update Phase, action is " + action + " Deploying from development line: " + sourceDevlineID);
        else
          logDebug("Processing repository item " +
                   itemDescriptorName + ":" + itemId + " for deployment " + dep.getDeploymentId() + " in Add-Update Phase, action is " + action);
      }

      // Only markers of type "repositoryMarker" are handled. Delete markers fail here on purpose
      // and are handled in the delete phase.
      if (pMarkerItem.getItemDescriptor().getItemDescriptorName().equals("repositoryMarker")) {
        // if the marker is for a repository item
        if (action.equals("Delete")) {
          // if the marker is for a deletion, ignore it for now
          // it will be handled in the delete phase
          PerformanceMonitor.cancelOperation("Process marker for add-update phase", Thread.currentThread().getName());
          throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerIsForDeleteOperation"));
        } else {
          // get the deployment data item from the marker
          RepositoryItem deploymentData = (RepositoryItem)pMarkerItem.getPropertyValue("deploymentData");

          // get the repository names
          String sourcePath = (String)deploymentData.getPropertyValue("source");
          String destPath = (String)deploymentData.getPropertyValue("destination");
          
          Repository sourceRep = getSourceRepository(sourcePath);
          if (sourceRep == null) {
          	// throw error if we could not obtain repository instance
          	PerformanceMonitor.cancelOperation("Process marker for add-update phase", Thread.currentThread().getName());
        	Object[] msgArgs = { sourcePath, 
                                 itemDescriptorName,
                                 itemId };
            String msg = ResourceUtils.getMsgResource(
              "RepositoryWorkerThread.RepositoryCannotBeFoundAndItem",
              "atg.deployment.repository.RepositoryDeploymentResources",
              RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
            throw new DistributedDeploymentException(msg);
          }		
          
          MutableRepository destRep = getDestinationRepository(destPath);
          if (destRep == null) {
          	// throw error if we could not obtain repository instance
          	PerformanceMonitor.cancelOperation("Process marker for add-update phase", Thread.currentThread().getName());
        	Object[] msgArgs = { destPath, 
                                 itemDescriptorName,
                                 itemId };
            String msg = ResourceUtils.getMsgResource(
              "RepositoryWorkerThread.RepositoryCannotBeFoundAndItem",
              "atg.deployment.repository.RepositoryDeploymentResources",
              RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
            throw new DistributedDeploymentException(msg);
          }		
      	
          deployItem(Deployment.ADD_UPDATE_PHASE, sourceRep, destRep, itemDescriptorName, itemId, sourceDevlineID, action, pOptions);
          PerformanceMonitor.endOperation("Process marker for add-update phase", Thread.currentThread().getName());
        }
      } else {
        // if the marker is not for a repository item, throw an exception
        PerformanceMonitor.cancelOperation("Process marker for add-update phase", Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerDoesNotReferencesRepositoryItem"));
      } // end if-else
    } catch (Throwable t) {
      // Anything other than a DistributedDeploymentException is wrapped, with the descriptor name,
      // item id and cause message in the text.
      PerformanceMonitor.cancelOperation("Process marker for add-update phase", Thread.currentThread().getName());
      if (t instanceof DistributedDeploymentException) {
        throw (DistributedDeploymentException)t;
      }

      Object[] msgArgs = { itemDescriptorName, itemId, t.getMessage() };
      String msg = ResourceUtils.getMsgResource(
        "RepositoryWorkerThread.ExceptionWhileDeployingItem",
        "atg.deployment.repository.RepositoryDeploymentResources",
        RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
      throw new DistributedDeploymentException(msg, t);
    }
  } // end method processMarkerForAddUpdatePhase

  //---------------------------------------------------------
  /**
   * Implements the required processing of an item marker for
   * the reference update phase.
   * @param pMarkerItem the marker item to process
   * @param pOptions the deployment options
   * @throws atg.deployment.DistributedDeploymentException if the marker
   * processing causes an error
   * 
   **/
  protected void processMarkerForReferenceUpdatePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    PerformanceMonitor.startOperation("Process marker for reference update phase", Thread.currentThread().getName());
    Deployment dep = getDeployment();

    String itemDescriptorName = (String)pMarkerItem.getPropertyValue("itemDescriptorName");
    String itemId = (String)pMarkerItem.getPropertyValue("itemId");String sourceDevlineID = (String)pMarkerItem.getPropertyValue("forwardSourceDevelopmentLineID");
    String action = (String)pMarkerItem.getPropertyValue("action");;

    if (isLoggingItemDebug())
      {
      if(sourceDevlineID != null)
        logDebug("Processing repository item " +
                 itemDescriptorName + ":" + itemId + " for deployment " + dep.getDeploymentId() + " in Reference Update Phase, action is " + action + " Deploying from development line: " + sourceDevlineID);
      else
        logDebug("Processing repository item " +
                 itemDescriptorName + ":" + itemId + " for deployment " + dep.getDeploymentId() + " in Reference Update Phase, action is " + action);
    }

    // A RepositoryException from reading the marker's descriptor is ignored, and processing
    // continues with the deployment data.
    try {
      if (pMarkerItem.getItemDescriptor().getItemDescriptorName().equals("repositoryMarker")) {
        // if the marker is for a repository item
        if (action.equals("Delete")) {
          // if the marker is for a deletion, ignore it for now
          // it will be handled in the delete phase
          PerformanceMonitor.cancelOperation("Process marker for reference update phase", Thread.currentThread().getName());
          throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerIsForDeleteOperation"));
        }
      } else {
        // if the marker is not for a repository item, throw an exception
        PerformanceMonitor.cancelOperation("Process marker for reference update phase", Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.MarkerDoesNotReferencesRepositoryItem"));
      } // end if-else
    } catch (RepositoryException e) {
    	// should not arrive here
    } // end try-catch
      
    // get the deployment data item from the marker
    RepositoryItem deploymentData = (RepositoryItem)pMarkerItem.getPropertyValue("deploymentData");

    // get the repository names
    String sourcePath = (String)deploymentData.getPropertyValue("source");
    String destPath = (String)deploymentData.getPropertyValue("destination");
      
    Repository sourceRep = getSourceRepository(sourcePath);
    if (sourceRep == null) {
      // throw error if we could not obtain repository instance
      PerformanceMonitor.cancelOperation("Process marker for reference update phase", Thread.currentThread().getName());
      Object[] msgArgs = { sourcePath, 
                               itemDescriptorName,
                               itemId };
          String msg = ResourceUtils.getMsgResource(
            "RepositoryWorkerThread.RepositoryCannotBeFoundAndItem",
            "atg.deployment.repository.RepositoryDeploymentResources",
            RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
          throw new DistributedDeploymentException(msg);
        }		
      
        MutableRepository destRep = getDestinationRepository(destPath);
        if (destRep == null) {
          // throw error if we could not obtain repository instance
          PerformanceMonitor.cancelOperation("Process marker for reference update phase", Thread.currentThread().getName());
      Object[] msgArgs = { destPath, 
                               itemDescriptorName,
                               itemId };
          String msg = ResourceUtils.getMsgResource(
            "RepositoryWorkerThread.RepositoryCannotBeFoundAndItem",
            "atg.deployment.repository.RepositoryDeploymentResources",
            RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
          throw new DistributedDeploymentException(msg);
        }		
      	
        // Every throwable from deployItem ends the performance operation and is rethrown as a
        // DistributedDeploymentException.
        try {
    	      deployItem(Deployment.REFERENCE_UPDATE_PHASE, sourceRep, destRep, itemDescriptorName, itemId, sourceDevlineID, action, pOptions);
          PerformanceMonitor.endOperation("Process marker for reference update phase", Thread.currentThread().getName());
        } catch (Throwable t) {
          PerformanceMonitor.cancelOperation("Process marker for reference update phase", Thread.currentThread().getName());
          if (t instanceof DistributedDeploymentException) {
            throw (DistributedDeploymentException)t;
          }
          throw new DistributedDeploymentException(t);
        }
  } // end method processMarkerForReferenceUpdatePhase

  //---------------------------------------------------------
  /**
   * Implements the required processing of an item marker for
   * the delete phase.
   * @param pMarkerItem the marker item to process
   * @param pOptions the deployment options
   * @throws atg.deployment.DistributedDeploymentException if the marker
   * processing causes an error
   * 
   **/
  protected boolean processMarkerForDeletePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    PerformanceMonitor.startOperation("Process marker for delete phase", Thread.currentThread().getName());
    Deployment dep = getDeployment();
    
    String itemDescriptorName = (String)pMarkerItem.getPropertyValue("itemDescriptorName");
    String itemId = (String)pMarkerItem.getPropertyValue("itemId");
    String action = (String)pMarkerItem.getPropertyValue("action");

    if (isLoggingItemDebug())
      logDebug("Processing repository item " + itemDescriptorName + ":" + itemId + " for deployment " + dep.getDeploymentId() + " in Delete Phase, action is " + action);

    // Here the rule is reversed: only Delete markers are processed, and add or update markers
    // fail.
    try {
      if (pMarkerItem.getItemDescriptor().getItemDescriptorName().equals("repositoryMarker")) {
        // if the marker is for a repository item
        if (action.equals("Delete")) {
          // if the marker is for a deletion, process it now
        } else {
          // if the marker is a for an add/update item, ignore it for now
          // it should have been handled in the add-update phase
          PerformanceMonitor.cancelOperation("Process marker for delete phase", Thread.currentThread().getName());
          throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.69"));
        }
      } else {
        // if the marker is not for a repository item, throw an exception
        PerformanceMonitor.cancelOperation("Process marker for delete phase", Thread.currentThread().getName());
        throw new DistributedDeploymentException(RepositoryDeploymentResources.getString("RepositoryWorkerThread.67"));
      } // end if-else
    } catch (RepositoryException e) {
    	// should never arrive here
    } // end try-catch

    // get the deployment data item from the marker
    RepositoryItem deploymentData = (RepositoryItem)pMarkerItem.getPropertyValue("deploymentData");

    // get the destination repository name
    String destPath = (String)deploymentData.getPropertyValue("destination");
    
    // get destination repository instance
    MutableRepository destRep = getDestinationRepository(destPath);
    if (destRep == null) {
      // throw error if we could not obtain repository instance
      PerformanceMonitor.cancelOperation("Process marker for delete phase", Thread.currentThread().getName());
      Object[] msgArgs = { destPath, 
                               itemDescriptorName,
                               itemId };
      String msg = ResourceUtils.getMsgResource(
        "RepositoryWorkerThread.73",
        "atg.deployment.repository.RepositoryDeploymentResources",
        RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
      throw new DistributedDeploymentException(msg);
    }		

    try {
      // delete the item
      // Get the item that should be deleted
      RepositoryItem item = destRep.getItem(itemId, itemDescriptorName);
      if (item != null) {
        // remove refs to the item before deleting it
        RepositoryUtils.removeReferencesToItem(item);
        // References to the item were cleared just above, so the removal is not blocked by items
        // that still point to it.
        destRep.removeItem(itemId, itemDescriptorName);
      } else {
        // An item that is already gone is only logged as a warning, and the marker counts as
        // processed.
        if (getDeploymentManager().isLoggingWarning()) {
          Object[] msgArgs = { itemDescriptorName,
          						 itemId };
          String msg = ResourceUtils.getMsgResource(
            "RepositoryWorkerThread.174",
            "atg.deployment.repository.RepositoryDeploymentResources",
            RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
          getDeploymentManager().logWarning(msg);
        } // end if
      } // end if-else
	} catch (RepositoryException e) {
	  // If there was an error deleting (it is probably due to deleting
	  // one item that has a forign reference to another), then ignore
	  // it and depend on deleting again at a later quiet time.
	  if (isLoggingThreadDebug()) {
	    logDebug("Got error removing item likely due to foreign reference. Will be removed on next iteration." + e);
	  }
	  // Returning false leaves the marker unprocessed so that the delete can be retried in a later
	  // pass. No exception is raised.
	  return false;
    } catch (Throwable t) {
      PerformanceMonitor.cancelOperation("Process marker for delete phase", Thread.currentThread().getName());
      if (t instanceof DistributedDeploymentException) {
        throw (DistributedDeploymentException)t;
      }
      throw new DistributedDeploymentException(t);
    } // end try-catch
    
    PerformanceMonitor.endOperation("Process marker for delete phase", Thread.currentThread().getName());
    return true;
  } // end method processMarkerForDeletePhase

  /**
   * This validate that deployable attribute is the same on source and target
   * @throws RepositoryException
   * @throws TransactionDemarcationException
   */
  protected void validateSourceAndTargetDeployableAttribute() throws RepositoryException, TransactionDemarcationException {
  	// Only descriptors defined in the target repository are checked. Descriptors missing from the
  	// source are skipped.
  	Map mappings = getDeployment().getDeploymentOptions().getRepositoryMappings();
  	Set sources = getDeployment().getSourceRepositories();
  	Iterator iter = sources.iterator();
  	boolean foundProblem = false;
  	List badItemsList = new ArrayList();
  	
  	while (iter.hasNext()) {
  		String source = (String)iter.next();
  		String target = (String)mappings.get(source);
  		Repository sourceRep = (Repository)Nucleus.getGlobalNucleus().resolveName(source);
  		Repository targetRep = (Repository)Nucleus.getGlobalNucleus().resolveName(target);
  		// Source repositories without a resolvable target are skipped, not reported.
  		if (targetRep == null) {
  			continue;
  		}
  		
  		String[] descNames = targetRep.getItemDescriptorNames();
  		if (descNames == null) {
  			continue;
  		}
  		
  		for (int i=0; i<descNames.length; i++) {
  			RepositoryItemDescriptor sourceItemDesc = sourceRep.getItemDescriptor(descNames[i]);
  			RepositoryItemDescriptor targerItemDesc = targetRep.getItemDescriptor(descNames[i]);
  			if (sourceItemDesc != null) {
	  			if (VersionUtils.itemDeployable(sourceItemDesc) != VersionUtils.itemDeployable(targerItemDesc))  {
					foundProblem = true;
					badItemsList.add("source repository=" + source + " target repository=" + target + " item descriptor=" + descNames[i]);
	  			}
  			}
		}
  	}
  	
  	// All mismatches are collected before throwing, so one exception lists every offending
  	// repository and descriptor pair.
  	if (foundProblem) {
  		throw new RepositoryException("Not all deployable attributes for source and target repositories match. " + listToString(badItemsList));
  	}
  }
  
  /**
   * Every entry is prefixed with a newline, so the text appended to the exception message starts
   * on a new line. An empty list gives an empty string.
   */
  private String listToString(List pList) {
  	Iterator iter = pList.iterator();
  	StringBuffer sb = new StringBuffer();
  	
  	while (iter.hasNext()) {
  		sb.append("\n" + (String)iter.next());
  	}
  	return sb.toString();
  }
  
  //---------------------------------------------------------
  /**
   * Performs the required processing before the beginning of
   * the deployment if necessary.  
   * @param pOptions the deployment options
   **/
  protected void preDeploymentPhase(DeploymentOptions pOptions)
  {
    Deployment deployment = getDeployment();
    Throwable throwable = null;

  	if (isLoggingThreadDebug()) 
      logDebug("Processing pre-deployment phase for repositories");


    try {
      Object fullDep = pOptions.getOption("Full Deployment");
      // The full-deployment option only needs to be present, whatever its value. Validation runs
      // before every destination item is deleted, so a deployable mismatch stops the wipe.
      if (deployment.isAlive() && (fullDep != null) && (deployment.getResumeType() != Deployment.RESUME_TYPE_RESUME)) {
        validateSourceAndTargetDeployableAttribute();
        prepareFullDeployment(pOptions);
      }

      // Caches are disabled for every deployment, not only full ones. runCleanup turns them back
      // on.
      disableDestinationRepositoryCaches();
      if (deployment.isAlive()) {
        // The dummy items for required references must exist before the add-update phase copies
        // any properties.
        deployment.setReferenceGenerator(ReferenceItemGenerator.generateDummyItems(deployment));
      }
    } catch (RepositoryException e) {
      throwable = e;
    } catch (SystemException e) {
      throwable = e;
    } catch (TransactionDemarcationException e) {
      throwable = e;
    } finally {
      // Errors are not rethrown. They mark the deployment as failing and are recorded as a system
      // error.
      if (throwable != null) {
        if (deployment.isLoggingError()) {
          deployment.logError(throwable);
        } // end if
        deployment.getDeploymentItem().setPropertyValue("status", Deployment.FAILURE_RUNNING);
        deployment.addSystemError(RepositoryDeploymentResources.getString(
          "RepositoryWorkerThread.ErrorDuringPredeployment"), throwable, null);
      } // end if
    } // end try-catch-finally
  } // end method preDeploymentPhase

  //---------------------------------------------------------
  /**
    * Performs the phase in which we make sure that all destinations have
   * recognized the new mappings, and any caches or other in-memory
   * state have been updated.
   * @param pOptions the deployment options
   **/
  protected void destinationSyncPhase(DeploymentOptions pOptions)
  {
    Deployment deployment = getDeployment();
    Throwable throwable = null;

    if (isLoggingThreadDebug()) 
      logDebug("Processing destination sync phase for repositories");

    try {
   	  // remove all the dummy items that were added for matching the 'required' properties.
   	  getDeployment().getReferenceGenerator().deleteDummyReferenceItems(getDeployment().getDeploymentId(), getDeploymentManager());
   	        				
      // Dummy items are removed before the remote caches are invalidated, so the invalidation
      // happens after the removal.
      invalidateRemoteRepositoryCaches(pOptions);
    } catch (RepositoryException e) {
      throwable = e;
    } catch (ConnectException e) {
      throwable = e;
    } catch (MalformedURLException e) {
      throwable = e;
    } catch (NotBoundException e) {
      throwable = e;
    } catch (RemoteException e) {
      throwable = e;
    } finally {
      // As in preDeploymentPhase, failures only set the failure status and record a system error.
      if (throwable != null) {
        if (deployment.isLoggingError()) {
          deployment.logError(throwable);
        } // end if
        deployment.getDeploymentItem().setPropertyValue("status", Deployment.FAILURE_RUNNING);
        deployment.addSystemError(RepositoryDeploymentResources.getString(
          "RepositoryWorkerThread.ErrorDuringDestSyncPhase"), throwable, null);
      } // end if
    } // end try-catch-finally
  } // end method destinationSyncPhase

  //---------------------------------------------------------
  /**
   * Perform any necessary clean-up steps at the end of deployment.  If
   * the clean-up steps could interfere with a recovery, the clean-up
   * steps to be performed should be included in the epilogue-cleanup
   * phase.
   * @param pOptions the deployment options
   * @throws atg.deployment.DistributedDeploymentException if the marker
   * processing causes an error
   **/
  public void runCleanup(DeploymentOptions pOptions) throws DistributedDeploymentException
  {
    Deployment deployment = getDeployment();
    Throwable throwable = null;
    
    if (isLoggingThreadDebug())
      logDebug("Processing deployment cleanup for repositories");

    try {
      // Undoes disableDestinationRepositoryCaches from the pre-deployment phase.
      reenableDestinationRepositoryCaches();
    } catch (RepositoryException e) {
      throwable = e;
    } finally {
      if (throwable != null) {
        if (deployment.isLoggingError()) {
          deployment.logError(throwable);
        } // end if
        deployment.getDeploymentItem().setPropertyValue("status", Deployment.FAILURE_RUNNING);
        deployment.addSystemError(RepositoryDeploymentResources.getString(
          "RepositoryWorkerThread.ErrorDuringPredeployment"), throwable, null);
      } // end if
    } // end try-catch-finally
  } // end method runCleanup

  //---------------------------------------------------------
  /**
   * Perform full deployment-specific steps.  Remove all items in all
   * destination repositories.
   * @param pOptions the deployment options
   * @throws atg.repository.RepositoryException if there is a problem
   * deleting the items from the destination repositories.
   * @throws javax.transaction.SystemException if there is a problem
   * removing the items the transaction manager.
   * @throws atg.dtm.TransactionDemarcationException if there is a problem
   * ending the current transaction.
   **/
  private void prepareFullDeployment(DeploymentOptions pOptions)
    throws RepositoryException, SystemException, TransactionDemarcationException
  {
    if (getDeployment().isLoggingDebug()) 
      logDebug("Deployment is marked as a full deployment. Removing all data in destinations.");

    // Find all the deployment data items in the deployment
    RqlStatement statement = RqlStatement.parseRqlStatement("deployment = ?0", true);
    RepositoryItem[] depDatas =
      statement.executeQuery(
        getDeploymentManager().getDeploymentRepository().getView("deploymentData"),
        new String[] { getDeployment().getDeploymentId() });

    if (depDatas != null) {
      List destReps = new ArrayList(depDatas.length);

      // Build up a list of the destination repositories
      for (int i = 0; i < depDatas.length; i++) {
        String ddType = (String)depDatas[i].getPropertyValue("type");
        // Only deployment data of type "Repository" contributes destinations. Each resolved
        // repository is listed once, however many data rows map to it.
        if (ddType.equals("Repository")) {
          // we have to resolve the name, since it is a path
          String dest = (String)depDatas[i].getPropertyValue("destination");
          Object repository = getDeploymentManager().resolveName(dest);

          // add the repository to the list
          if (!destReps.contains(repository)) {
            destReps.add(repository);
          } // end if
        } // end if
      } // end for

      if (destReps.size() > 0) {

        // All destination repositories are emptied within one transaction demarcation.
        TransactionDemarcation td = new TransactionDemarcation();
        try {
          // start a tranaction for the delete
          td.begin(getDeploymentManager().getTransactionManager(), TransactionDemarcation.REQUIRED);

          // delete all repository items from the destination repositories
          Utils.deleteAllItems(destReps);
        } finally {
  	      // end the transaction
          try {
            // The transaction is ended even when the delete fails. A failure to end it is only
            // logged.
            td.end();
          } catch (TransactionDemarcationException exc) {
            if (getDeploymentManager().isLoggingError()) {
              getDeploymentManager().logError(exc);
            } // end if
          } // end try-catch
        } // end try-finally

        // Listeners are told about the completed delete only when deleteAllItems returned without
        // an exception.
        getDeploymentManager().notifyDeploymentListeners(getDeployment().getDeploymentId(),
                                                         Deployment.DELETE_ALL_COMPLETE);

      } // end if
    } // end if
  } // end method prepareFullDeployment

  //---------------------------------------------------------
  /**
   * Disables caches for the destination repositories.  Should later be reenabled
   * using the <code>reenableDestinationRepositoryCaches</code> method.
   * @throw atg.repository.RepositoryException if an error occurs
   **/
  private void disableDestinationRepositoryCaches()
    throws RepositoryException
  {
    DeploymentManager dm = getDeploymentManager();

    Set reps = getDeployment().getDestinationRepositories();
    if (reps != null) {
      Iterator iter = reps.iterator();
      while (iter.hasNext()) {
        GSARepository rep = (GSARepository)dm.resolveName((String)iter.next());

        String[] descNames = rep.getItemDescriptorNames();
        // Every item descriptor of every destination repository is affected. Each destination path
        // must resolve to a GSARepository.
        for (int i=0; i<descNames.length; i++) {
          GSAItemDescriptor desc = (GSAItemDescriptor)rep.getItemDescriptor(descNames[i]);
          desc.disableItemCache();
        } // end for
      } // end while
    } // end if
  } // end method disableDestinationRepositoryCaches

  //---------------------------------------------------------
  /**
   * Reenables caches for the destination repositories that were disabled using
   * the <code>disableDestinationRepositoryCaches</code> method.
   * @throw atg.repository.RepositoryException if an error occurs
   **/
  private void reenableDestinationRepositoryCaches()
    throws RepositoryException
  {
    // Mirrors disableDestinationRepositoryCaches over the same set of repositories.
    DeploymentManager dm = getDeploymentManager();

    Set reps = getDeployment().getDestinationRepositories();
    if (reps != null) {
      Iterator iter = reps.iterator();
      while (iter.hasNext()) {
        GSARepository rep = (GSARepository)dm.resolveName((String)iter.next());

        String[] descNames = rep.getItemDescriptorNames();
        for (int i=0; i<descNames.length; i++) {
          GSAItemDescriptor desc = (GSAItemDescriptor)rep.getItemDescriptor(descNames[i]);
          desc.reenableItemCache();
        } // end for
      } // end while
    } // end if
  } // end method reenableDestinationRepositoryCaches

  //---------------------------------------------------------
  /**
   * Invalidates the remote caches of the source repositories using rmi
   * and the GSAInvalidatorService.
   */
   private void invalidateRemoteRepositoryCaches(DeploymentOptions pOptions)
  	throws RepositoryException, NotBoundException, ConnectException, MalformedURLException, RemoteException
  {
  	String host = pOptions.getOption("Remote RMI Service Host");
  	// Without a host no remote invalidation is done, and the method returns quietly.
  	if(StringUtils.isBlank(host)) {
  	  return;
  	}

  	String port = pOptions.getOption("Remote RMI Service Port");
  	if(StringUtils.isBlank(port)) {
  	  // specified port not valid so use default
  	  port = "8860";
  	}

  	// For port 8860 the URI ends in ":8860/atg/dynamo/service/GSAInvalidatorService", after the
  	// address derived from the host.
  	String serviceURI = "rmi://" + URLUtils.getAddressForUrl(host) + ":" + port + "/atg/dynamo/service/GSAInvalidatorService";
  	
  	GSAInvalidator invalidator = (GSAInvalidator)Naming.lookup(serviceURI);
  	Set reps = getDeployment().getSourceRepositories();
  	Iterator iter = reps.iterator();
  	while (iter.hasNext()) {
  		// Each source repository is invalidated as a whole, since no descriptor or item id is
  		// given.
  		invalidator.invalidate((String)iter.next(), null, null);
  	}
  }

  //---------------------------------------------------------
  /**
   * Clears the preloaded source items before the next set of markers is fetched.
   * @see #getNextSetOfMarkers
   * @see #deployItem
   **/
  protected void preGetNextSetOfMarkers()
  {
  	// Preloaded items belong to one set of markers and must not be reused for the next.
  	mBatchItems.clear();
  }

  //---------------------------------------------------------
  /**
   * Pre-loads source (item marker) items that correspond to item markers for a thread
   * batch.
   * @param pMarkers the thread batch item markers
   * @see #getNextSetOfMarkers
   * @see #deployItem
   **/
  protected void postGetNextSetOfMarkers(MutableRepositoryItem[] pMarkers)
  	throws DistributedDeploymentException
  {
  	// A null or empty set leaves mBatchItems empty, so source items are then loaded one at a time.
  	if ((pMarkers == null) || (pMarkers.length == 0)) {
  	  return;
  	}

	PerformanceMonitor.startOperation("Post get next set of Markers", Thread.currentThread().getName());

  	DeploymentManager dm = getDeploymentManager();
  	GSARepository gsaRep = (GSARepository)dm.getDeploymentRepository();
  	DataSource ds = gsaRep.getDataSource();
  	Connection c = null;
  	PreparedStatement stmt = null;
  	ResultSet rs = null;

  	Map reps = null;
  	Map itemDescs = null;
  	List list = null;
  	
  	// The lowest and highest marker index are taken from the first and last array element, so
  	// pMarkers is expected in ascending "index" order. All three queries below select markers
  	// within this inclusive range.
  	long lowMarkerIndex = ((Long)pMarkers[0].getPropertyValue("index")).longValue();
  	long highMarkerIndex = ((Long)pMarkers[pMarkers.length-1].getPropertyValue("index")).longValue();
  	
  	try {
  	  c = ds.getConnection();
  	  // Finds each distinct deployment data row that the markers in this index range point to,
  	  // along with its source repository path.
  	  stmt = c.prepareStatement("SELECT DISTINCT d.deploy_data_id, d.source " +
  	    						"FROM das_deploy_data d, das_deploy_mark m " +
  	    						"WHERE d.deploy_data_id=m.deployment_data " +
  	    						  "AND d.deployment=? " +
  	    						  "AND m.index_number>=? " +
  	    						  "AND m.index_number<=?");
  	  stmt.setString(1, getDeployment().getDeploymentId());
  	  stmt.setLong(2, lowMarkerIndex);
  	  stmt.setLong(3, highMarkerIndex);
  	  rs = stmt.executeQuery();

  	  reps = new HashMap(11);
  	  while (rs.next()) {
  	    // The map goes from deployment data id to the resolved source repository. A path that does
  	    // not resolve is stored as null, and the cast in the loop below then yields a null
  	    // repository.
  	    reps.put(rs.getObject(1), dm.resolveName(rs.getString(2)));
  	  }

  	  // close ResultSet
  	  if (rs != null) {
  	  	rs.close();
  	  	rs = null;
	  } // end if

  	  itemDescs = new HashMap(11);
  	  Iterator iter = reps.keySet().iterator();
  	  while (iter.hasNext()) {
  	  	Object ddId = iter.next();
  	    // For each deployment data row, collects the distinct item descriptor names of the
  	    // repository markers in the index range.
  	    stmt.close();
  	    stmt = c.prepareStatement("SELECT DISTINCT r.item_desc_name " +
  	    						"FROM das_rep_mark r, das_deploy_mark d " +
  	    						"WHERE d.deployment_data=? " +
  	    						  "AND r.rep_marker_id=d.marker_id " +
					  	    	  "AND d.index_number>=? " +
	    						  "AND d.index_number<=?");
  	    stmt.setObject(1, ddId);
  	  	stmt.setLong(2, lowMarkerIndex);
  	  	stmt.setLong(3, highMarkerIndex);
  	    rs = stmt.executeQuery();

  	    while (rs.next()) {
			list = (List)itemDescs.get(ddId);
			if (list == null) {
			  list = new ArrayList(20);
			  itemDescs.put(ddId, list);
			}
  	        list.add(rs.getString(1));
  	    }

  	    // close ResultSet
  	    if (rs != null) {
  	  	  rs.close();
  	      rs = null;
	    } // end if
	  } // end while

	  iter = itemDescs.keySet().iterator();
      while (iter.hasNext()) {
  	    String ddId = (String)iter.next();
  	    Repository r = (Repository)reps.get(ddId);
		List descNameList = (List)itemDescs.get(ddId);
		Iterator descIter = descNameList.iterator();
		while (descIter.hasNext()) {
  	      String descName = (String)descIter.next();
		  RepositoryView rv = null;
		  QueryBuilder qb = null;
		  Query q = null;
		  RepositoryItem[] items = null;

  	      // Per deployment data and descriptor, fetches the distinct item ids together with the
  	      // development line each marker deploys from.
  	      stmt.close();
  	      stmt = c.prepareStatement("SELECT DISTINCT r.item_id, d.f_src_devline_id FROM das_rep_mark r, das_deploy_mark d " +
  	    						"WHERE d.deployment_data=? " +
  	    						  "AND r.rep_marker_id=d.marker_id " +
  	    						  "AND r.item_desc_name=? " +
					  	    	  "AND d.index_number>=? " +
	    						  "AND d.index_number<=? ");
		  stmt.setString(1, ddId);
		  stmt.setString(2, descName);
  	      stmt.setLong(3, lowMarkerIndex);
  	      stmt.setLong(4, highMarkerIndex);
		  rs = stmt.executeQuery();

		  // Group the item ids by development line id
		  String devlineNullIndicator = "NULL";
		  // Ids are grouped by development line so that each group can be queried under its own
		  // devline. LinkedHashMap keeps the groups in the order the rows were first seen.
		  Map devlineToIDsMap = new LinkedHashMap();
		  while (rs.next()) {
		  	String id = rs.getString(1);
		  	String devlineID = rs.getString(2);
		  	// Markers without a forward source development line are grouped under this placeholder
		  	// key and queried without pushing any devline.
		  	if(devlineID == null) {
		  	  devlineID = devlineNullIndicator;
		  	}

			List idColl = (List)devlineToIDsMap.get(devlineID);
			if(idColl == null){
			  // no list exists for the current devline yet. Create one
			  idColl = new ArrayList();
			}
		    idColl.add(id);

			// The put is needed because a newly created list is not stored yet; for an existing
			// list it replaces the entry with the same instance.
			devlineToIDsMap.put(devlineID, idColl);
		  }

  	      // close ResultSet
  	      if (rs != null) {
  	  	    rs.close();
  	        rs = null;
		  } // end if

	  	  rv = r.getView(descName);
		  if (rv == null) {
			throw new DistributedDeploymentException(MessageFormat.format(
			  RepositoryDeploymentResources.getString("RepositoryWorkerThread.ErrorIncorrectDatasource"),
			  descName, ((GenericService)r).getAbsoluteName()));
		  }
  	      qb = rv.getQueryBuilder();

		  // Process sets of devline IDs and item IDs
		  Iterator iterator = devlineToIDsMap.keySet().iterator();
		  while(iterator.hasNext()){
		    DevelopmentLine currentLine = null;
	  	    int startIndex = 0;
	  	    int endIndex = 0;

			String devlineID = (String)iterator.next();
		    List itemIds = (List)devlineToIDsMap.get(devlineID);
		    // Item ids are queried in slices of at most 250 per devline group. For 620 ids the
		    // slices are [0,250), [250,500) and [500,620). The next slice is [620,620), which is
		    // empty and ends the loop. An empty group gives an empty first slice, so no query runs
		    // for it.
		    endIndex = startIndex + Math.min(250, itemIds.size());
		    List queryIds = itemIds.subList(startIndex, endIndex);

			if(!devlineID.equals(devlineNullIndicator)) {
			  // Look for the correct development line so we can push it later
			  // Get the devline
			  Deployment dep = getDeployment();
              VersionManager vm =
                          dep.getDeploymentManager().
                          getVersionManager();

              if (vm == null) {
                if (isLoggingWarning()) {
                  logWarning("An item marker specified a development line id but a version manager is not configured with the deployment manager." +
                             "Development line ID: " +
                             devlineID);
                }
                continue;
              }

		      try {
 				currentLine = vm.getLineByID(devlineID);
			  }
              catch (VersionException e) {
                if (isLoggingWarning()) {
                  logWarning("An item marker specified a development line which could not be read successfully. This can cause error during deployment of individual assets. Development line ID: " +
                             devlineID);
                }

				// When the devline cannot be read, the whole group is skipped. Those items are not
				// preloaded, and getSourceItem later loads them one by one.
				continue;
              }
			}

		    while(!queryIds.isEmpty()) {
			  // Set the dev line in the working context so that
			  // the appropriate items get queried
			  try {
			    // The devline is pushed only for the query, and popped in the finally block even
			    // when the query throws, so the working context stack stays balanced across slices
			    // and groups.
			    if (currentLine != null) {
				  WorkingContext.pushDevelopmentLine(currentLine);
				}
				// The array is sized to the slice length, which equals queryIds.size(), so toArray
				// fills it exactly.
				q = qb.createIdMatchingQuery((String[])queryIds.toArray(new String[endIndex - startIndex]));
				items = rv.executeQuery(q);

				if (items != null) {
				  for (int i = 0; i < items.length; i++) {
  	    		    if (items[i] != null) {
  	    			  // The key is the repository's absolute name, the descriptor name and the
  	    			  // item id joined by ':'. It must match the key built in getSourceItem, or
  	    			  // preloaded items are never hit.
  	    			  mBatchItems.put(
  	    				((GenericService)r).getAbsoluteName() + ":" + descName + ":" + items[i].getRepositoryId(),
  	    				items[i]);
			        } else {
					  // if a null item is found, something went wrong. Perhaps the item was deleted.
  	    			  if(isLoggingWarning()){
  	    			    logWarning("A null item was found when populating mBatchItems cache map: " +
  	    						   descName + ":" + queryIds.get(i) + " in repository " + 
  	    						   ((GenericService)r).getAbsoluteName());
  	    			  } 
  	    			} // end if-else
				  } // end for
				} // end if
			  }
			  finally {
				if (currentLine != null) {
				  WorkingContext.popDevelopmentLine();
				}
			  }
			  // The next slice starts where the last one ended. Its end is capped at the list
			  // size, so subList never goes out of range and the final slice comes out empty.
			  startIndex = endIndex;
  	          endIndex = Math.min(endIndex + 250, itemIds.size());

			  // Get the next subset of 250 item ids with the current devline id
			  queryIds = itemIds.subList(startIndex, endIndex);
			}
		  }
	  	  items = null;
		} // end while
      } // end while

  	  if (isLoggingThreadDebug())
  	    logDebug("Preloaded " + mBatchItems.size() + " items");
  	} catch (RepositoryException e) {
  	  // Failed on populating list, so clear the list.  An attempt will be
  	  // made to find items individually later.
	  PerformanceMonitor.cancelOperation("Post get next set of Markers", Thread.currentThread().getName());

  	  // Any failure discards everything preloaded so far. getSourceItem treats an empty map as
  	  // "load individually", so a partial preload is never used.
  	  mBatchItems.clear();
  	  if (isLoggingThreadDebug())
  	    logDebug("Got exception when preloading source items. Will load source items individually. " +
  	    		            "Preloaded " + mBatchItems.size() + " items out of " +
  				    ((Integer)getDeployment().getDeploymentItem().getPropertyValue("threadBatchSize")).toString() +
  				    " before exception occurred. " + e.getMessage());
	} catch (SQLException e) {
  	  // Failed on populating list, so clear the list.  An attempt will be
  	  // made to find items individually later.
  	  PerformanceMonitor.cancelOperation("Post get next set of Markers", Thread.currentThread().getName());

  	  mBatchItems.clear();
  	  if (isLoggingThreadDebug())
  	    logDebug("Got exception when preloading source items. Will load source items individually. " +
  	    		            "Preloaded " + mBatchItems.size() + " items out of " +
  				    ((Integer)getDeployment().getDeploymentItem().getPropertyValue("threadBatchSize")).toString() +
  				    " before exception occurred. " + e.getMessage());
	} finally {
  	  try {
  	    if (rs != null) {
  	  	  rs.close();
  	    }
  	  } catch (SQLException e) {
  	    rs = null;
  	  }
  	  try {
  	    if (stmt != null) {
  	      stmt.close();
  	    }
  	  } catch (SQLException e) {
  	    stmt = null;
  	  }
  	  try {
  	    if (c != null) {
  	      c.close();
  	    }
  	  } catch (SQLException e) {
  	    c = null;
  	  }
  	  PerformanceMonitor.endOperation("Post get next set of Markers", Thread.currentThread().getName());
  	}
  }

  /**
   * Returns the source item, from the preloaded items if present, otherwise
   * from the source repository.
   */
  private RepositoryItem getSourceItem(Repository pRep, String pItemDescName, String pItemId) throws RepositoryException, DistributedDeploymentException {
  	// An empty map means no preload happened or it failed. In that case every item is read
  	// directly from the source repository.
  	if (mBatchItems.isEmpty() == false) {
  		// The key format must match the one used when filling mBatchItems in
  		// postGetNextSetOfMarkers.
  		RepositoryItem item = (RepositoryItem)mBatchItems.get(((GenericService)pRep).getAbsoluteName() + ":" + pItemDescName + ":" + pItemId);
  		if (item != null) {
  			// item found in preloaded source items
  	    	if (isLoggingItemDebug()) {
  	    	  logDebug("Source item found in preloaded set of items (mBatchItems): " + item);
  	    	}
  	    	return item;
  		}
	}

	// source item not found in preloaded source items
  	if (isLoggingItemDebug()) {
      logDebug("Source item NOT found in preloaded set of items (mBatchItems): " + pRep.getRepositoryName() + ":" + pItemDescName + ":" + pItemId);
    }

    RepositoryItem item = pRep.getItem(pItemId, pItemDescName);

    if (item == null) {
      // With dynamic types, the item may be stored under an ancestor descriptor of the one named
      // in the marker. In that case the lookup retries against each parent in turn.
      if ((pRep instanceof GSARepository) &&
        ((GSARepository)pRep).getDynamicTypesEnabled() &&
        (((GSARepository)pRep).isItemDescriptorDynamic(pItemDescName))) {
      	// item subtype not matching required deployed expected subtype but cast is possible

  	    GSAItemDescriptor desc = (GSAItemDescriptor)pRep.getItemDescriptor(pItemDescName);
  	    // look the item up through the parent descriptors
  	    desc = desc.getParentDescriptor();
  	    // The search starts at the immediate parent and walks up until an item is found or the
  	    // root descriptor has been tried. The result is null if no ancestor has the id.
  	    do {
        	item = pRep.getItem(pItemId, desc.getItemDescriptorName());
		}  while ((item == null) && ((desc = desc.getParentDescriptor()) != null));
		return item;
  	  }
    }

    return item;
  }
  
  //---------------------------------------------------------
  /**
   * Deploys an item to the destination repository from the source repository
   * for the given phase.  In the add-update phase the destination item is
   * created if it does not exist; with the deployment option
   * <code>strictRepositoryOperations</code> set to <code>true</code> an
   * update fails if the destination item does not exist.  If an existing
   * destination item has a different item descriptor than
   * <code>pItemDescName</code>, the destination's item descriptor is used
   * and the <code>copyTypeProperty</code> option is set so the subtype
   * property is copied as well.  The properties are copied depending on the phase:
   *  .) in the add/update phase, all properties except reference properties
   *     are copied, and <code>required</code> reference properties are set
   *     to dummy items.
   *  .) in the reference update phase, all single and multi-valued reference
   *     properties are copied.
   * The values of reference properties are retrieved from the destination
   * repository and not the source repository, so that only references that
   * exist in the destination repository are set.  Missing references are
   * logged as warnings.
   * @param pPhase the deployment phase
   * @param pSourceRep the source repository
   * @param pDestRep the destination repository
   * @param pItemDescName the name of the item descriptor
   * @param pItemId the id of the item
   * @param pSourceDevelopmentLineID the id of the development line to deploy from, or null
   * @param pAction the action (Add, Update, Delete)
   * @param pOptions the deployment options
   * @throws atg.repository.RepositoryException if an error occurs deploying the item
   **/
  protected void deployItem(
    String pPhase,
    Repository pSourceRep, MutableRepository pDestRep,
    String pItemDescName, String pItemId, String pSourceDevelopmentLineID, String pAction, DeploymentOptions pOptions)
    throws RepositoryException, DistributedDeploymentException
  {
    // Records whether a devline was pushed, so the finally block pops exactly once and only when a
    // push happened.
    boolean linePushed = false;

    try 
    {
      // Push the dev line if necessary
      if(pSourceDevelopmentLineID != null)
      {
        DevelopmentLine line = getNonNullDevline(pSourceDevelopmentLineID);
        WorkingContext.pushDevelopmentLine(line);
        linePushed = true;
      }

      // Reads go to the repository wrapped by a secured repository. The preload key and error
      // messages below then use the wrapped repository's absolute name.
      if (pSourceRep instanceof GenericSecuredRepository) {
      	// if the source repositor is a secured repository, we will use 
      	// the underlying repository.	
      	pSourceRep = ((GenericSecuredRepository)pSourceRep).getRepository();
      }

      RepositoryItem sourceItem = getSourceItem(pSourceRep, pItemDescName, pItemId);
      if (sourceItem == null) {
      	Object[] msgArgs = { pItemDescName,
          				     pItemId,
          				     ((GenericService)pSourceRep).getAbsoluteName() };
        String msg = ResourceUtils.getMsgResource(
         "RepositoryWorkerThread.66",
         "atg.deployment.repository.RepositoryDeploymentResources",
         RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
        throw new DistributedDeploymentException(msg);
      }

      RepositoryItemDescriptor sourceItemDesc = sourceItem.getItemDescriptor();
      // Items whose source descriptor is not deployable are skipped silently. The marker still
      // counts as processed.
      if (!VersionUtils.itemDeployable(sourceItemDesc)) {
        if (isLoggingItemDebug()) {
          logDebug("Item descriptor " + pItemDescName + " in the " + ((GenericService)pSourceRep).getAbsoluteName() +
            " repository is marked as non-deployable. Skipping deployment of this item with id " + pItemId);
        }
        return;
      }

      MutableRepositoryItem destItem = null;

      // copy the deployment options so options can be added for this item
      DeploymentOptions options = new DeploymentOptions();
      if (pOptions != null) {
        options.setRepositoryMappings(pOptions.getRepositoryMappings());
        for (Object key : pOptions.getOptions().keySet()) {
          options.addOption((String)key, (String)pOptions.getOptions().get(key));
        }
      }

      // Only the exact string "true" makes operations strict. Any other value, or no option, means
      // non-strict.
      String strictString = options.getOption("strictRepositoryOperations");
      boolean strict = ((strictString != null) && (strictString.equals("true")));

      boolean shouldCreateItem = false;

      // In the add-update phase, Update creates a missing destination item unless strict. Add
      // looks for an existing item only when not strict, and when strict creates the item without
      // a lookup.
      if (Deployment.ADD_UPDATE_PHASE.equals(pPhase)) {
        if ("Update".equals(pAction)) {
          // since this is an update, then the item was deployed in the past, but if
          // it doesn't exist in the destination anymore, treat it like an add unless strict
          destItem = getDestinationItem(pDestRep, pItemId, pItemDescName);

          if (destItem != null) {
            // check if types match, and if not change source type to dest type
            if (!destItem.getItemDescriptor().getItemDescriptorName().equals(pItemDescName)) {
              // An existing destination item of another type keeps its type. The descriptor name
              // is switched to the destination's, and the subtype property is copied as well.
              pItemDescName = destItem.getItemDescriptor().getItemDescriptorName();
              options.addOption("copyTypeProperty", "true");
            } // end if
          } else {
            // if strict, then an item needs to exist in destination repository
            if (strict) {
      	  	  Object[] msgArgs = { sourceItem.getRepositoryId(),
       	  						   ((GenericService)pDestRep).getAbsoluteName() };
      	  	  String msg = ResourceUtils.getMsgResource(
                "RepositoryWorkerThread.65",
                "atg.deployment.repository.RepositoryDeploymentResources",
                RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
              throw new DistributedDeploymentException(msg);
      	    } // end-if 
      	    // Reached only when not strict: an update whose destination item has disappeared is
      	    // handled like an add.
      	    shouldCreateItem = true;
          }
        } else if ("Add".equals(pAction)) {
          // do we want to override the item, if it already exists and isn't the same type?
          if (!strict) {
            // get the item and check if types match, and if not change source type to dest type
            destItem = getDestinationItem(pDestRep, pItemId, pItemDescName);
            if (destItem != null) {
              if (!destItem.getItemDescriptor().getItemDescriptorName().equals(pItemDescName)) {
                pItemDescName = destItem.getItemDescriptor().getItemDescriptorName();
                options.addOption("copyTypeProperty", "true");
              } // end if
            } else {
              // No item with this id exists in the destination, so a new one is created.
              shouldCreateItem = true;
            } // end if-else
          } else {
            // strict: the item is created without looking it up in the destination
            shouldCreateItem = true;
          } // end if-else
        } // end if-else

        if (shouldCreateItem) {
          if (isLoggingItemDebug()) {
            logDebug("Creating item " + pItemDescName + ":" + pItemId + " in destination repository " + ((GenericService)pDestRep).getAbsoluteName());
          }
          // createItem yields a transient item. It is added to the repository only after its
          // properties have been copied below.
          destItem = pDestRep.createItem(pItemId, pItemDescName);
        } // end-if
      } else {
          // if the destination item exists and is a different type,
          // then change to the type of the destination item
          destItem = getDestinationItem(pDestRep, pItemId, pItemDescName);
          // Outside the add-update phase nothing is created. A destination item that does not
          // exist fails below with an error.
          if (destItem != null) {
              // check if types match, and if not change source type to dest type
              if (!destItem.getItemDescriptor().getItemDescriptorName().equals(pItemDescName)) {
                  pItemDescName = destItem.getItemDescriptor().getItemDescriptorName();
                  options.addOption("copyTypeProperty", "true");
              } // end if
          }
      } // end if-else
      

      // see which properties to copy
      PropertyDescriptorInfo pdi = getPropertyDescriptorInfo(pPhase, pSourceRep, pDestRep, pItemDescName, options);

      // check that source item is actually present
      if (sourceItem == null) {
        Object[] msgArgs = { pItemDescName, pItemId };
        String msg = ResourceUtils.getMsgResource(
          "RepositoryWorkerThread.64",
          "atg.deployment.repository.RepositoryDeploymentResources",
          RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
        throw new DistributedDeploymentException(msg);
      } // end if

      // check that destination item is actually present
      if (destItem == null) {
        Object[] msgArgs = { pItemDescName, pItemId };
        String msg = ResourceUtils.getMsgResource(
          "RepositoryWorkerThread.149",
          "atg.deployment.repository.RepositoryDeploymentResources",
          RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
        throw new DistributedDeploymentException(msg);
      } // end if

      // The devline was already resolved and pushed above. Resolving it again only supplies the
      // value passed to copyRepositoryItemProperties.
      DevelopmentLine sourceDevline = pSourceDevelopmentLineID == null ?
        null :
        getNonNullDevline(pSourceDevelopmentLineID);

      // copy the properties from the source item to the dest item
      copyRepositoryItemProperties(sourceItem, destItem, pdi.getDestinationPropertyDescriptors(),
        pdi.getRequiredPropertyDescriptors(), sourceDevline);

      // add or update the destination item
      if (destItem.isTransient() && (pPhase.equals(Deployment.ADD_UPDATE_PHASE))) {
      	// add item
        if (isLoggingItemDebug()) {
          logDebug("Adding item " + pItemDescName + ":" + pItemId + " to destination repository " + ((GenericService)pDestRep).getAbsoluteName());
        }
        // Only a transient item in the add-update phase is added. Every other case, including
        // every reference update, goes through updateItem.
        pDestRep.addItem(destItem);
      } else {
      	// We must set the destination item's update references flag
		// to false during item update operation in repositories that
		// support flagging, most notably, GSA repositories.
        boolean oldUpdateReferencesFlag = true;
        // The previous flag value is saved so that the finally block restores it whether or not
        // the update succeeds.
        if (destItem instanceof GSAItem) {
          oldUpdateReferencesFlag = ((GSAItem)destItem).getUpdateReferencesFlag();
        } // end if 

        try {
          if (destItem instanceof GSAItem) {
            ((GSAItem)destItem).setUpdateReferencesFlag(false);
          } // end if 
          // update item
          pDestRep.updateItem(destItem);
        } catch (ConcurrentUpdateException e) {
          Deployment dep = getDeployment();
          if (dep.isLoggingError()) {
            Object[] msgArgs = { destItem.getRepositoryId() };
            String msg = ResourceUtils.getMsgResource(
              "RepositoryWorkerThread.ConcurrentUpdateExceptionWhileUpdatingItem",
              "atg.deployment.repository.RepositoryDeploymentResources",
              RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
            dep.logError(msg, e);
          }            
          // The concurrent update is logged with the item id and then rethrown, so the marker
          // fails.
          throw e;
        } finally {
          // Restores the update-references flag even when updateItem throws.
          if (destItem instanceof GSAItem) {
            ((GSAItem)destItem).setUpdateReferencesFlag(oldUpdateReferencesFlag);
          } // end if 
        } // end try-catch-finally
      }

      // Validation runs only in the reference update phase, because only then have all properties,
      // references included, been copied. options is never null at this point.
      if (Deployment.REFERENCE_UPDATE_PHASE.equals(pPhase) && (options != null)) {
        String validate = options.getOption("validate");
        if ((validate != null) && (validate.equals("true"))) {
          // we are validating the deployment
          PropertyChangeList diffs = Diff.getDifferences(mChangeFinder, sourceItem, destItem);
          // Any difference between source and destination after copying fails the marker, and the
          // differences appear in the message.
          if ((diffs != null) && (diffs.isEmpty() == false)) {
            // if differences were found
            Object[] msgArgs = { diffs };
            String msg = ResourceUtils.getMsgResource(
              "RepositoryWorkerThread.156",
              "atg.deployment.repository.RepositoryDeploymentResources",
              RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
            throw new DistributedDeploymentException(msg);
          } // end if
        } // end if
      } // end if
    }
    finally
    {
      if (linePushed)
      {
        WorkingContext.popDevelopmentLine();
      } // end if
    } // end try-finally
  } // end method deployItem

  //---------------------------------------------------------
  /**
   * Copies all property values for a source item to a destination mutable item.
   * @param pSrcItem the source item to copy property values from
   * @param pDestItem the destination item to copy property values to
   * @param pDestPropDescs the destination property descriptors of properties to copy
   * @param pReqDestPropDescs the required destination property descriptors
   * @param pDeployedDevline the development line used as working context when deploying pSrcItem
   * @throws atg.repository.RepositoryException if an error occurs copying the item
   **/
  private void copyRepositoryItemProperties(
    RepositoryItem pSrcItem, MutableRepositoryItem pDestItem,
    Collection pDestPropDescs, Collection pReqDestPropDescs, DevelopmentLine pDeployedDevline)
    throws RepositoryException
  {
    if (isLoggingItemDebug())
      logDebug("Copying properties for item " + pSrcItem.getItemDescriptor().getItemDescriptorName()
               + ":" + pSrcItem.getRepositoryId());

    Object value = null;

    // The subtype property is non-null only for GSA descriptors. It is used below to turn an enum
    // value into its stored code.
    RepositoryPropertyDescriptor subTypeProperty = null;
    RepositoryItemDescriptor destDesc = pDestItem.getItemDescriptor();
    if (destDesc instanceof GSAItemDescriptor) {
      subTypeProperty = ((GSAItemDescriptor)destDesc).getSubTypeProperty();
    } // end if 

    // First, copy all required properties to dummy items because properties cannot be null
    Iterator iter = pReqDestPropDescs.iterator();
    // Required references are set to dummy items before anything else, because a required property
    // cannot stay null when the item is added. The reference update phase later overwrites them
    // with the real items.
    while (iter.hasNext()) {
      RepositoryPropertyDescriptor destPropDesc = (RepositoryPropertyDescriptor)iter.next();
      String name = destPropDesc.getName();

      if (destPropDesc.getPropertyType() == RepositoryItem.class) {
        // Property is reference so set value to item with minimal data
        RepositoryItemDescriptor referencedItemDesc = destPropDesc.getPropertyItemDescriptor();

        // The dummy item comes from the deployment's reference generator, for the repository and
        // descriptor the property points to.
        value =
            getDummyReferenceItem((MutableRepository)referencedItemDesc.getRepository(), referencedItemDesc
                .getItemDescriptorName(), (GSAPropertyDescriptor)destPropDesc);

        if (isLoggingPropertyDebug()) {
          logDebug("Setting required property to dummy item: " + name + " value: "
                   + ((value == null) ? "null" : value.toString()));
        } // end if
        pDestItem.setPropertyValue(name, value);
      } // end if
    } // end while

    iter = pDestPropDescs.iterator();
    while (iter.hasNext()) {
      RepositoryPropertyDescriptor destPropDesc = (RepositoryPropertyDescriptor)iter.next();
      String name = destPropDesc.getName();

      if (destPropDesc.isMultiValued()) {
        if (destPropDesc.getComponentPropertyType() == RepositoryItem.class) {
          // copy all multi-valued references
          value = copyMultivaluedReferenceProperty(pSrcItem, pDestItem, name, destPropDesc);
          // An array result is passed as RepositoryItem[], so the destination receives an array
          // rather than a plain Object.
          if ((value != null) && value.getClass().isArray()) {
            pDestItem.setPropertyValue(name, (RepositoryItem[])value);
          } else {
            pDestItem.setPropertyValue(name, value);
          } // end if-else
        } else {
          // copy the simple multi-valued property
          copyMultivaluedPrimitiveProperty(pSrcItem, pDestItem, name);
        } // end if-else
      } else {
        // Single-valued references are never copied from the source item directly. The item with
        // the same id is looked up in the destination repository, and a reference that has not
        // been deployed there becomes null.
        if (destPropDesc.getPropertyType() == RepositoryItem.class) {
          // get the item
          RepositoryItem refItem = (RepositoryItem)getSourceItemPropertyValue(pSrcItem, destPropDesc.getName());
          // if not null, look up the matching item in the destination repository
          if (refItem == null) {
            value = null;
          } else {
            // The lookup uses the repository of the destination property's item descriptor, which
            // may differ from the destination item's own repository.
            Repository destRep = destPropDesc.getPropertyItemDescriptor().getRepository();
            value =
                destRep.getItem(refItem.getRepositoryId(), destPropDesc.getPropertyItemDescriptor()
                    .getItemDescriptorName());
          } // end if-else

          // if the required property is not set and doesn't point to anything, then error
          if (value == null) {
            // A required reference that cannot be resolved is only logged as an error. The null
            // value is still set below.
            if (destPropDesc.isRequired()) {
              if (getDeploymentManager().isLoggingError()) {
                Object[] msgArgs = { destPropDesc.getName(),
                                     pDestItem.getItemDescriptor().getItemDescriptorName(),
                                     pSrcItem.getRepositoryId(),
                                     destPropDesc.getPropertyItemDescriptor().getItemDescriptorName(),
                                     pDestItem.getRepositoryId() };
                String msg = ResourceUtils.getMsgResource(
                  "RepositoryWorkerThread.165",
                  "atg.deployment.repository.RepositoryDeploymentResources",
                  RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
                getDeploymentManager().logError(msg);
              } // end if
            } // end if
          } // end if
        } else {
          // Non-reference single values are copied as they are.
          value = getSourceItemPropertyValue(pSrcItem, name);
          // When the source enum stores values rather than codes, the subtype value is converted
          // to its code before being written to the destination.
          if (destPropDesc.equals(subTypeProperty)) {
            DynamicPropertyDescriptor srcPropDesc = pSrcItem.getItemDescriptor().getPropertyDescriptor(name);
            if ((srcPropDesc != null) && (srcPropDesc instanceof EnumPropertyDescriptor) &&
              (!((EnumPropertyDescriptor)srcPropDesc).getUseCodeForValue())) {
              value = ((EnumPropertyDescriptor)srcPropDesc).convertValueToCode(value);
            } // end if
          } // end if
        } // end if-else

        if (isLoggingPropertyDebug())
          logDebug("Copying property: " + name + " value: " + ((value == null) ? "null" : value.toString()));

        pDestItem.setPropertyValue(name, value);
      } // end if-else
    } // end while
  } // end method copyRepositoryItemProperties

  //---------------------------------------------------------
  // Gets a source property value, using the eager loading strategy if the deployment manager is configured for it
  private Object getSourceItemPropertyValue(RepositoryItem pSrcItem, String name) 
  {
	  Object value;
	  // The eager loading strategy is pushed only when configured, and popped in finally, so the
	  // loading strategy stack stays balanced even if reading the value throws.
	  try {
		  if (getDeploymentManager().isUseEagerLoadingStrategyForSourceItemPropertyValue())
			  LoadingStrategyContext.pushLoadStrategy("eager");
		  value = pSrcItem.getPropertyValue(name);
	  } finally {
		  if (getDeploymentManager().isUseEagerLoadingStrategyForSourceItemPropertyValue())
			  LoadingStrategyContext.popLoadStrategy();
	  }
	  return value;
  }
  //---------------------------------------------------------
  /**
   * Copies a multi-valued primitive value from a source item to a destination
   * item (i.e. all items in the list are not repository items).  If a null value
   * from the source is encountered, this is ignored as other methods will
   * handle any required properties and simply copying it over may create
   * properties that don't physically exist.
   * @param pSrcItem the source item to copy from
   * @param pDestItem the destination item to copy to
   * @param pPropertyName the name of the property to copy
   * @throws atg.repository.RepositoryException if an error occurs creating the
   * copied list
   **/
  private void copyMultivaluedPrimitiveProperty(RepositoryItem pSrcItem, MutableRepositoryItem pDestItem, String pPropertyName)
    throws RepositoryException
  {
    Object srcValue = getSourceItemPropertyValue(pSrcItem, pPropertyName);
    // A null source value leaves the destination property untouched. Required properties are
    // handled by the caller.
    if (srcValue == null)
      return;

    // Lists, maps and sets are copied into new collections, so the destination never shares the
    // source's instance. Map and set copies do not keep the source's iteration order.
    if (srcValue instanceof List) {
      List srcList = (List)srcValue;
      List destValue = new ArrayList(srcList.size());
      destValue.addAll(srcList);
      pDestItem.setPropertyValue(pPropertyName, destValue);
    } else if (srcValue instanceof Map) {
      Map srcMap = (Map)srcValue;
      Map destValue = new HashMap();
      destValue.putAll(srcMap);
      pDestItem.setPropertyValue(pPropertyName, destValue);
    } else if (srcValue instanceof Set) {
      Set srcSet = (Set)srcValue;
      Set destValue = new HashSet();
      destValue.addAll(srcSet);
      pDestItem.setPropertyValue(pPropertyName, destValue);
    } else if (srcValue.getClass().isArray()) {
      // Array values are cast to Object[], so an array of primitive component type cannot be
      // handled here.
      Object[] srcArray = (Object[])srcValue;
      Object[] destValue = (Object[])pDestItem.getPropertyValue(pPropertyName);

      // if the destination array already exists, and we are overwriting an array that for
      // some reason doesn't match in size, then we need to create a new array to hold the
      // data
      if ((destValue == null) || (destValue.length != srcArray.length)) {
        // create an empty array of the correct type, using a new instance will not havew the same component type
        RepositoryPropertyDescriptor pDesc = (RepositoryPropertyDescriptor)pDestItem.getItemDescriptor().getPropertyDescriptor(pPropertyName);
        // A destination array of the same length is reused and overwritten in place. Otherwise a
        // new array is created whose runtime type matches the property's component type.
        Class componentType = pDesc.getComponentPropertyType();
	    if (componentType == String.class) {
	      destValue = new String[srcArray.length];
	    } else if (componentType == Integer.class) {
	      destValue = new Integer[srcArray.length];
	    } else if (componentType == Long.class) {
	      destValue = new Long[srcArray.length];
	    } else if (componentType == Short.class) {
	      destValue = new Short[srcArray.length];
	    } else if (componentType == Character.class) {
	      destValue = new Character[srcArray.length];
	    } else if (componentType == Byte.class) {
	      destValue = new Byte[srcArray.length];
	    } else if (componentType == Boolean.class) {
	      destValue = new Boolean[srcArray.length];
	    } else if (componentType == Double.class) {
	      destValue = new Double[srcArray.length];
	    } else if (componentType == Float.class) {
	      destValue = new Float[srcArray.length];
	    } else if (componentType == Timestamp.class) {
	      destValue = new Timestamp[srcArray.length];
	    } else if (componentType == Date.class) {
	      destValue = new Date[srcArray.length];
	    } else if (componentType == java.util.Date.class) {
	      destValue = new java.util.Date[srcArray.length];
	    } else {
	      // it's something other than the primitives above.  could be a user type or enum.
	      destValue = new Object[srcArray.length];
	    } // end if-else
      } // end if

      // The copy requires each source element to fit the destination array's component type.
      System.arraycopy(srcArray, 0, destValue, 0, srcArray.length);
      pDestItem.setPropertyValue(pPropertyName, destValue);
    } // end if-else
  } // end method copyMultivaluedPrimitiveProperty

  //---------------------------------------------------------
  /**
   * Copies a multi-valued reference value from a source item to a destination
   * item (i.e. all items in the list are repository items).  If a null value
   * from the source is encountered, this is ignored as other methods will
   * handle any required properties and simply copying it over may create
   * properties that don't physically exist.  If an item does not exist in the
   * destination repository that matches the source item in my component list,
   * then a warning is logged, and unless the deployment is strict this element
   * is omitted from the destination list.
   * @param pSrcItem the source item to copy from
   * @param pDestItem the destination item to copy to
   * @param pPropertyName the name of the property to copy
   * @param pDestPropDesc the repository property from the destination repository
   * @throws atg.repository.RepositoryException if the repository ids don't match up
   **/
  private Object copyMultivaluedReferenceProperty(
    RepositoryItem pSrcItem, MutableRepositoryItem pDestItem, String pPropertyName, RepositoryPropertyDescriptor pDestPropDesc)
    throws RepositoryException
  {
    Deployment deployment = getDeployment();
    // Strictness is read from the deployment's own options, not from the per-item copy built in
    // deployItem. Only the exact string "true" counts.
    String strictString = deployment.getDeploymentOptions().getOption("strictRepositoryOperations");
    boolean strict = ((strictString != null) && (strictString.equals("true")));

    Object srcValue = getSourceItemPropertyValue(pSrcItem, pPropertyName);
    if (srcValue == null)
      return null;

    Object value = null;

    String componentItemDescName = pDestPropDesc.getComponentItemDescriptor().getItemDescriptorName();
    MutableRepository destRep = (MutableRepository)pDestPropDesc.getComponentItemDescriptor().getRepository();
    
    if (srcValue instanceof List) {
      List list = (List)srcValue;
      value = new ArrayList(list.size());
      List listValue = (List)value;

      Iterator iter = list.iterator();
      while (iter.hasNext()) {
        RepositoryItem item = (RepositoryItem)iter.next();

        // First, check to be sure we have the item in the new repository
        RepositoryItem element = destRep.getItem(item.getRepositoryId(), componentItemDescName);

        // A referenced item missing from the destination is always logged. When not strict, the
        // element is dropped. When strict, a null element is kept in its place. For a source list
        // [a, b, c] where b was never deployed: non-strict gives [a', c'] and strict gives [a',
        // null, c'].
        if ((item != null) && (element == null)) {
          logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());
          if (!strict) {
      	    continue;
          } // end if 
      	} // end if 
      	
        if (isLoggingPropertyDebug()) {
          logDebug(
            "Copying element in list property " + pPropertyName + " with id " +
              item.getRepositoryId() + " and item type " + componentItemDescName + " from source item " +
              pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" +
              pSrcItem.getRepositoryId() + " to destination item " +
              pDestItem.getItemDescriptor().getItemDescriptorName() + ":" + pDestItem.getRepositoryId());
        } // end if

        // element is the destination repository's item with the same id, so the copied collection
        // never points into the source repository.
        listValue.add(element);
      } // end while
    } else if (srcValue instanceof Map) {
      boolean customDeployProcessorCalculated = false;

      Map map = (Map)srcValue;
      value = new HashMap();
      Map mapValue = (Map)value;

      // look to see if any custom processing exists
      Object customDeployProcessorString =
        pSrcItem.getItemDescriptor().getPropertyDescriptor(pPropertyName).getValue("customDeployProcessor");
      // The source property may name a CustomDeployProcessor class in its "customDeployProcessor"
      // attribute. A fresh instance is created with its no-argument constructor on every call.
      if (customDeployProcessorString != null) {
        try {
          Class clazz = Class.forName((String)customDeployProcessorString);
          // If loading or instantiating the class fails, only a warning is logged and the default
          // element-by-element copy below runs instead.
          CustomDeployProcessor customDeployProcessor = (CustomDeployProcessor)clazz.newInstance();
          value =
              customDeployProcessor.processValue(pSrcItem, pDestItem, pPropertyName, pDestPropDesc,
                  (Map)srcValue);
          customDeployProcessorCalculated = true;
        } catch (ClassNotFoundException e) {
          if (isLoggingWarning()) {
            logWarning("Attempt to process with custom deployment failed with ClassNotFoundException:"
                + customDeployProcessorString);
          } // end if
        } catch (InstantiationException e) {
          if (isLoggingWarning()) {
            logWarning("Attempt to process with custom deployment failed with InstantiationException:"
                + customDeployProcessorString);
          } // end if
        } catch (IllegalAccessException e) {
          if (isLoggingWarning()) {
            logWarning("Attempt to process with custom deployment failed with IllegalAccessException:"
                + customDeployProcessorString);
          } // end if
        } // try-catch
      } // if

      // if the processor did not handle the deployment, then do the default processing
      if (!customDeployProcessorCalculated) {
        Iterator iter = map.keySet().iterator();
        while (iter.hasNext()) {
          Object key = iter.next();

          RepositoryItem item = (RepositoryItem)map.get(key);
          // First, check to be sure we have the item in the new repository
          RepositoryItem element = destRep.getItem(item.getRepositoryId(), componentItemDescName);

          if ((item != null) && (element == null)) {
            logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());
            if (!strict) {
              continue;
            } // end if 
          } // end if 

          if (isLoggingPropertyDebug()) {
            logDebug("Copying element in map property " + pPropertyName + " with key " + key +
                     " and with id " + item.getRepositoryId() + " and item type " + componentItemDescName + " from source item " +
                     pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" +
                     pSrcItem.getRepositoryId() + " to destination item " +
                     pDestItem.getItemDescriptor().getItemDescriptorName() + ":" + pDestItem.getRepositoryId());
          } // end if
          mapValue.put(key, element);
        } // end while
      } // end if
    } else if (srcValue instanceof Set) {
      Set set = (Set)srcValue;
      value = new HashSet(set.size());
      Set setValue = (Set)value;

      Iterator iter = set.iterator();
      while (iter.hasNext()) {
        RepositoryItem item = (RepositoryItem)iter.next();

        // First, check to be sure we have the item in the new repository
        RepositoryItem element = destRep.getItem(item.getRepositoryId(), componentItemDescName);

        if ((item != null) && (element == null)) {
          logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());
          if (!strict) {
      	    continue;
          } // end if 
      	} // end if 

        if (isLoggingPropertyDebug()) {
          logDebug(
            "Copying element in set property " + pPropertyName + " with id " +
              item.getRepositoryId() + " and item type " + componentItemDescName + " from source item " +
              pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" +
              pSrcItem.getRepositoryId() + " to destination item " +
              pDestItem.getItemDescriptor().getItemDescriptorName() + ":" + pDestItem.getRepositoryId());
        } // end if

        setValue.add(element);
      } // end while
    } else if (srcValue.getClass().isArray()) {
      // Elements are collected into a list first, because skipped elements make the result shorter
      // than the source array.
      RepositoryItem[] array = (RepositoryItem[])srcValue;
      // we have to build up a valid list of elements first, because the destination array only needs to have elements for each item found in the destination repository
      List valueList = new ArrayList(array.length);
      for (int i = 0; i < array.length; i++) {
        RepositoryItem item = array[i];

        // First, check to be sure we have the item in the new repository
        RepositoryItem element = destRep.getItem(item.getRepositoryId(), componentItemDescName);

        if ((item != null) && (element == null)) {
          logReferenceWarning(item.getRepositoryId(), pPropertyName, pDestItem.getRepositoryId());
          if (!strict) {
            continue;
          } // end if
        } // end if

        if (isLoggingPropertyDebug()) {
          logDebug(
            "Copying element in array property " + pPropertyName + " with id " +
              item.getRepositoryId() + " and item type " + componentItemDescName + " from source item " +
              pSrcItem.getItemDescriptor().getItemDescriptorName() + ":" +
              pSrcItem.getRepositoryId() + " to destination item " +
              pDestItem.getItemDescriptor().getItemDescriptorName() + ":" + pDestItem.getRepositoryId());
        } // end if

        valueList.add(element);
      } // end for
      
      // The result is always a RepositoryItem[], which the caller detects with isArray() and
      // passes through as an array.
      value = (RepositoryItem[])valueList.toArray(new RepositoryItem[valueList.size()]);
      
    } // end if-else

    return value;
  } // end method copyMultivaluedReferenceProperty
  
  /**
   * Resolves a development line id or fails. A missing version manager, an unknown id and a
   * VersionException all become a DistributedDeploymentException. A null id is rejected with
   * IllegalArgumentException.
   */
  private DevelopmentLine getNonNullDevline(String pSourceDevelopmentLineID) throws DistributedDeploymentException
  {
    if(pSourceDevelopmentLineID != null)
    {
      Deployment dep = getDeployment();
      VersionManager vm =
                  dep.getDeploymentManager().
                  getVersionManager();

      if (vm == null)
      {
        throw new DistributedDeploymentException("An item marker specified a development line id but a version manager is not configured with the deployment manager." +
                                                 "Development line ID: " + pSourceDevelopmentLineID);
      } // end if

      try {
        DevelopmentLine currentLine = vm.getLineByID(pSourceDevelopmentLineID);

        if(currentLine == null) {
          throw new DistributedDeploymentException("An item marker specified a development line ID but a development line for that ID was not found." +
                                                   "Development line ID: " + pSourceDevelopmentLineID);
        } // end if

        return currentLine;
      }
      catch (VersionException e) {
        throw new DistributedDeploymentException(e);
      }
    } // end if
    else
    {
      throw new IllegalArgumentException("pSourceDevelopmentLineID cannot be null.");
    } // end if-else
  } // end method getNonNullDevline


  /**
   * Logs a warning that the reference to
   * pReferencedId could not be found when
   * copying property pPropertyName for
   * item pReferencingId.
   * 
   * @param pReferencedId
   * @param pPropertyName
   * @param pReferencingId
   */
  private void logReferenceWarning(String pReferencedId, String pPropertyName, String pReferencingId) {
    // The message arguments are, in order: the referenced id, the property name and the
    // referencing item's id.
    String format = RepositoryDeploymentResources.getString("RepositoryWorkerThread.MissingTargetItemInDeployedList");
    Object[] args = new Object[] { pReferencedId, pPropertyName, pReferencingId};
    String warning = MessageFormat.format(format, args);
    
    Deployment deployment = getDeployment();
    if (deployment.isLoggingWarning()) {
      deployment.logWarning(warning);
    } // end if
  }

  //---------------------------------------------------------
  /**
   * Gather all property descriptors for the source item descriptor that should
   * be deployed to the destination repository item.
   **/
  private PropertyDescriptorInfo getPropertyDescriptorInfo(String pPhase, Repository pSourceRep, Repository pDestRep, String pItemDescriptorName, DeploymentOptions pOptions)
    throws RepositoryException
  {
    // The cache is per phase, keyed first by the source repository's absolute name and then by
    // item descriptor name. Each phase selects a different set of properties.
    Map itemDescNameMap = null;

    if (pPhase.equals(Deployment.ADD_UPDATE_PHASE))
      itemDescNameMap = (Map)mAddUpdatePropertyDescriptorInfos.get(((GenericService)pSourceRep).getAbsoluteName());
    else
      itemDescNameMap = (Map)mReferenceUpdatePropertyDescriptorInfos.get(((GenericService)pSourceRep).getAbsoluteName());

    // Both descriptors must exist before the cache is consulted, so a missing descriptor fails
    // every time rather than only on the first item.
    RepositoryItemDescriptor srcDesc = pSourceRep.getItemDescriptor(pItemDescriptorName);
    if (srcDesc == null) {
      Object[] msgArgs = { pItemDescriptorName };
      String msg = ResourceUtils.getMsgResource(
        "RepositoryWorkerThread.170",
        "atg.deployment.repository.RepositoryDeploymentResources",
        RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
      throw new RepositoryException(msg);
    } // end if 

    RepositoryItemDescriptor destDesc = pDestRep.getItemDescriptor(pItemDescriptorName);
    if (destDesc == null) {
      Object[] msgArgs = { pItemDescriptorName };
      String msg = ResourceUtils.getMsgResource(
        "RepositoryWorkerThread.172",
        "atg.deployment.repository.RepositoryDeploymentResources",
        RepositoryDeploymentResources.RESOURCE_BUNDLE, msgArgs);
      throw new RepositoryException(msg);
    } // end if 

    if (itemDescNameMap != null) {
      PropertyDescriptorInfo info = (PropertyDescriptorInfo)itemDescNameMap.get(pItemDescriptorName);
      if (info != null) {
        String copyOption = pOptions.getOption("copyTypeProperty");
        boolean copyTypeProperty = ((copyOption != null) && (copyOption.equalsIgnoreCase("true")));

        if (copyTypeProperty && (destDesc instanceof GSAItemDescriptor)) {
          // check if we have the subtype property already registered
          GSAItemDescriptor gsaDestDesc = (GSAItemDescriptor)destDesc;

          // The subtype property is added to the cached collection itself. Later items of this
          // descriptor handled by this thread in the same phase therefore copy it as well, even
          // without copyTypeProperty.
          if (!info.getDestinationPropertyDescriptors().contains(
            ((GSAItemDescriptor)destDesc).getSubTypeProperty())) {
            // if we don't and if we are supposed to be copying dynamic type, then add it to the collection
            info.getDestinationPropertyDescriptors().add(((GSAItemDescriptor)destDesc).getSubTypeProperty());
          } // end if
        } // end if 

        return info;
      } // end if
    } // end if

    // On a cache miss the property lists are built once and stored. The copyTypeProperty option of
    // the item that triggered the build decides whether the subtype property is included.
    PropertyDescriptorInfo info = gatherPropertyDescriptors(pPhase, srcDesc, destDesc, pOptions);

    if (itemDescNameMap == null) {
      itemDescNameMap = new HashMap(11);
      if (pPhase.equals(Deployment.ADD_UPDATE_PHASE))
        mAddUpdatePropertyDescriptorInfos.put(((GenericService)pSourceRep).getAbsoluteName(), itemDescNameMap);
      else
        mReferenceUpdatePropertyDescriptorInfos.put(((GenericService)pSourceRep).getAbsoluteName(), itemDescNameMap);
    } // end if

    itemDescNameMap.put(pItemDescriptorName, info);
    return info;
  } // end method getPropertyDescriptorInfo

  //---------------------------------------------------------
  private PropertyDescriptorInfo gatherPropertyDescriptors(String pPhase, RepositoryItemDescriptor srcDesc, RepositoryItemDescriptor destDesc, DeploymentOptions pOptions)
  {
    DynamicPropertyDescriptor[] allPropDescs = destDesc.getPropertyDescriptors();
    Collection destPropDescs = new ArrayList(allPropDescs.length);
    Collection reqDestPropDescs = new ArrayList(allPropDescs.length);

    for (int i = 0; i < allPropDescs.length; i++) {
      String name = allPropDescs[i].getName();

      // Properties of the destination descriptor that the source descriptor lacks are skipped for
      // all items of this descriptor.
      DynamicPropertyDescriptor srcPropDesc = srcDesc.getPropertyDescriptor(name);
      // if the source and destination are the same type, this shouldn't be null!!!
      if (srcPropDesc == null) {
        if (isLoggingPropertyDebug()) {
          logDebug("Property " + name + " does not exist in source descriptor, skipping copy for all items");
        }
      } else {
        // The "deployable" attribute may be a Boolean or a String. Only a value equal to "false",
        // ignoring case, excludes the property. A missing attribute means deployable.
        Object deployable = srcPropDesc.getValue("deployable");
        String deploy = null;
        if (deployable instanceof Boolean)
          deploy = ((Boolean)deployable).booleanValue() ? "true" : "false";
        else
          deploy = (String)deployable;

        // Derived and non-persistent properties are skipped unless the destination descriptor is a
        // DeployableProperty. Properties that are not writable or not readable are always skipped.
        if ((deploy != null) && (deploy.equalsIgnoreCase("false"))) {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + " is marked as not deployable, skipping for all items");
        } else if (((RepositoryPropertyDescriptor)allPropDescs[i]).isDerived() && (!(allPropDescs[i] instanceof DeployableProperty))) {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + " is derived, skipping copy for all items");
        } else if (!((RepositoryPropertyDescriptor)allPropDescs[i]).isPersistent() && (!(allPropDescs[i] instanceof DeployableProperty))) {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + " is not persistent, skipping copy for all items");
        } else if (!allPropDescs[i].isWritable()) {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + " is not writable, skipping copy for all items");
        } else if (!allPropDescs[i].isReadable()) {
          if (isLoggingPropertyDebug())
            logDebug("Property " + name + " is not readable, skipping copy for all items");
        } else {
          // The id and version properties are never copied. The subtype property is copied only
          // when copyTypeProperty is "true", ignoring case.
          if (destDesc instanceof GSAItemDescriptor) {
            GSAItemDescriptor gsaDestDesc = (GSAItemDescriptor)destDesc;
            if (gsaDestDesc.getIdProperty() == allPropDescs[i]) {
              if (isLoggingPropertyDebug())
                logDebug("Property " + name + " is the id property, skipping copy for all items");
              continue;
            } else if (gsaDestDesc.getVersionProperty() == allPropDescs[i]) {
              if (isLoggingPropertyDebug())
                logDebug("Property " + name + " is a version property, skipping copy for all items");
              continue;
            } else if (gsaDestDesc.getSubTypeProperty() == allPropDescs[i]) {
              String copyOption = pOptions.getOption("copyTypeProperty");
              boolean copyTypeProperty = ((copyOption != null) && (copyOption.equalsIgnoreCase("true")));

              if (!copyTypeProperty) {
                if (isLoggingPropertyDebug())
                  logDebug("Property " + name + " is a subtype property, skipping copy for all items");
                continue;
              } // end if
            } // end if
          } // end if 

          // In the add-update phase, required single-valued references go to the required list to
          // receive dummy items. All other single and multi-valued references are left for the
          // reference update phase.
          if (pPhase.equals(Deployment.ADD_UPDATE_PHASE)) {
            // A required reference is not placed in destPropDescs during this pass, so
            // copyRepositoryItemProperties only ever sets it to a dummy item here.
            if (((RepositoryPropertyDescriptor)allPropDescs[i]).isRequired() && (allPropDescs[i].getPropertyType() == RepositoryItem.class)) {
              if (isLoggingPropertyDebug()) {
                logDebug("Property " + name + " is required");
              }
              reqDestPropDescs.add(allPropDescs[i]);
              continue;
            } else if (allPropDescs[i].getPropertyType() == RepositoryItem.class) {
              if (isLoggingPropertyDebug()) {
                logDebug("Property " + name + " is a reference, skipping copy in first pass");
              }
              continue;
            } else if (allPropDescs[i].isMultiValued() && (allPropDescs[i].getComponentPropertyType() == RepositoryItem.class)) {
              if (isLoggingPropertyDebug()) {
                logDebug("Property " + name + " is multivalued reference, skipping copy in first pass");
              }
              continue;
            }
          } else if (pPhase.equals(Deployment.REFERENCE_UPDATE_PHASE)) {
            // The reference update phase keeps only single-valued references and multi-valued
            // references. Everything else was already copied in the add-update phase.
            if (allPropDescs[i].isMultiValued()) {
              if (allPropDescs[i].getComponentPropertyType() != RepositoryItem.class) {
                if (isLoggingPropertyDebug()) {
                  logDebug("Property " + name + " is multivalued primitive, skipping copy in second pass");
                }
                continue;
              } // end if
            } else if (allPropDescs[i].getPropertyType() != RepositoryItem.class) {
              if (isLoggingPropertyDebug()) {
                logDebug("Property " + name + " is not a reference, skipping copy in second pass");
              }
              continue;
            } // end if-else
          } // end if-else

          destPropDescs.add(allPropDescs[i]);
        } // end if-else
      } // end if-else
    } // end for

    return new PropertyDescriptorInfo(destPropDescs, reqDestPropDescs);
  } // end method gatherPropertyDescriptors

  //---------------------------------------------------------
  protected RepositoryItem getDummyReferenceItem(MutableRepository pRep, String pItemDescName,
                                                 GSAPropertyDescriptor pPropDesc)
    throws RepositoryException
  {
    // Dummy items are shared through the deployment's reference generator and removed again in
    // destinationSyncPhase.
    return getDeployment().getReferenceGenerator().findDummyReferenceItem(pRep,
                                                                          pItemDescName,
                                                                          getDeployment(),
                                                                          pPropDesc);
  } // end method getDummyReferenceItem

  /**
   * Resolved repositories are cached by path. A path that does not resolve is not cached and is
   * resolved again on the next call.
   */
  private Repository getSourceRepository(String pSourcePath) 
  {
    Repository sourceRep = (Repository)mSourceRepositories.get(pSourcePath);
    if (sourceRep != null)
      return sourceRep;

    sourceRep = (Repository)getDeploymentManager().resolveName(pSourcePath);
    if (sourceRep != null) {
      mSourceRepositories.put(pSourcePath, sourceRep);
      return sourceRep;
    }
    
    return null;
  }

  /**
   * Same caching as getSourceRepository, for destination paths.
   */
  private MutableRepository getDestinationRepository(String pDestPath) 
  {
    MutableRepository destRep = (MutableRepository)mDestRepositories.get(pDestPath);
    if (destRep != null)
      return destRep;

    destRep = (MutableRepository)getDeploymentManager().resolveName(pDestPath);
    if (destRep != null) {
      mDestRepositories.put(pDestPath, destRep);
      return destRep;
    }

    return null;
  }

  /**
   * Returns the destination item, looking it up through the parent item
   * descriptors if it is not found with the given dynamic item descriptor.
   * @param pRepository
   * @param pItemId
   * @param pItemDescName
   * @return the destination item, or null if not found
   * @throws RepositoryException
   */
  private MutableRepositoryItem getDestinationItem(MutableRepository pRepository, String pItemId, String pItemDescName)
  	throws RepositoryException {
    // First tries the descriptor named in the marker. A dynamic GSA descriptor then falls back to
    // its ancestors.
    MutableRepositoryItem item = (MutableRepositoryItem)pRepository.getItem(pItemId, pItemDescName);

    if (item == null) {
      if ((pRepository instanceof GSARepository) &&
        (((GSARepository)pRepository).isItemDescriptorDynamic(pItemDescName))) {
        // item subtype not matching required deployed expected subtype but cast is possible
  	    GSAItemDescriptor itemDesc = (GSAItemDescriptor)pRepository.getItemDescriptor(pItemDescName);
  	    // The parent is fetched before each lookup, so the given descriptor is not queried twice
  	    // and the loop stops at the root with a null item.
  	    while ((item == null) && ((itemDesc = itemDesc.getParentDescriptor()) != null)) {
        	item = (MutableRepositoryItem)pRepository.getItem(pItemId, itemDesc.getItemDescriptorName());
		}
      } // end if
    } // end if
    return item;
  } // end method getDestinationItem

} // end class RepositoryWorkerThread
