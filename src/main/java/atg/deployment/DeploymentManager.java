package atg.deployment;

import atg.deployment.messaging.DeploymentMessage;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.transaction.TransactionManager;

//--------------------------------------------------------------------------------------------------
/**
 * Deploys the items of source repositories into destination repositories. deploy stores a
 * deployment, its deployment data and one marker an item in the deployment repository (the
 * das_deploy_* tables), then runs the Deployment in its own thread. The listeners hear of its
 * end, and a DeploymentMessage carries its status.
 */
//--------------------------------------------------------------------------------------------------
public class DeploymentManager
  extends GenericService
{
  //-------------------------------------
  // properties
  //-------------------------------------

  Repository mDeploymentRepository;

  /** Returns the repository of the deployments, their data, markers and failures. */
  public Repository getDeploymentRepository() { return mDeploymentRepository; }
  public void setDeploymentRepository(Repository pDeploymentRepository) {
    mDeploymentRepository = pDeploymentRepository;
  }

  TransactionManager mTransactionManager;

  /** Returns the transaction manager of the deployment and the destination repositories. */
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  VersionManager mVersionManager;

  /** Returns the version manager whose development lines markers may name, or null. */
  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pVersionManager) { mVersionManager = pVersionManager; }

  int mThreadBatchSize = DeploymentWorkerThread.DEFAULT_THREAD_BATCH_SIZE;

  /** Returns the number of markers a worker thread fetches at a time. */
  public int getThreadBatchSize() { return mThreadBatchSize; }
  public void setThreadBatchSize(int pThreadBatchSize) { mThreadBatchSize = pThreadBatchSize; }

  boolean mUseEagerLoadingStrategyForSourceItemPropertyValue = false;

  /** Returns true when source property values are read with the eager loading strategy. */
  public boolean isUseEagerLoadingStrategyForSourceItemPropertyValue() {
    return mUseEagerLoadingStrategyForSourceItemPropertyValue;
  }
  public void setUseEagerLoadingStrategyForSourceItemPropertyValue(boolean pValue) {
    mUseEagerLoadingStrategyForSourceItemPropertyValue = pValue;
  }

  boolean mSendDeploymentMessages = false;

  /** Returns true when the status of each ended deployment is sent as a DeploymentMessage. */
  public boolean isSendDeploymentMessages() { return mSendDeploymentMessages; }
  public void setSendDeploymentMessages(boolean pSendDeploymentMessages) {
    mSendDeploymentMessages = pSendDeploymentMessages;
  }

  boolean mLoggingItemDebug = false;
  /** Returns true when the items a deployment deploys are logged. */
  public boolean isLoggingItemDebug() { return mLoggingItemDebug; }
  public void setLoggingItemDebug(boolean pLogging) { mLoggingItemDebug = pLogging; }

  boolean mLoggingPropertyDebug = false;
  /** Returns true when the properties a deployment copies are logged. */
  public boolean isLoggingPropertyDebug() { return mLoggingPropertyDebug; }
  public void setLoggingPropertyDebug(boolean pLogging) { mLoggingPropertyDebug = pLogging; }

  boolean mLoggingThreadDebug = false;
  /** Returns true when the work of the deployment threads is logged. */
  public boolean isLoggingThreadDebug() { return mLoggingThreadDebug; }
  public void setLoggingThreadDebug(boolean pLogging) { mLoggingThreadDebug = pLogging; }

  //-------------------------------------
  // listeners
  //-------------------------------------

  List mListeners = new ArrayList();

  /** Adds a listener told of the end of each deployment. */
  public synchronized void addDeploymentListener(DeploymentListener pListener) {
    if (!mListeners.contains(pListener))
      mListeners.add(pListener);
  }

  /** Removes a listener. */
  public synchronized void removeDeploymentListener(DeploymentListener pListener) {
    mListeners.remove(pListener);
  }

  /**
   * Tells the listeners of an event of a deployment: COMPLETE, FAILURE, CANCELLED or
   * DELETE_ALL_COMPLETE of Deployment.
   */
  public void notifyDeploymentListeners(String pDeploymentId, String pStatus)
  {
    DeploymentListener[] listeners;
    synchronized (this) {
      listeners = (DeploymentListener[]) mListeners.toArray(new DeploymentListener[mListeners.size()]);
    }
    String message = "Deployment " + pDeploymentId + ": " + pStatus;
    for (int i = 0; i < listeners.length; i++) {
      if (Deployment.COMPLETE.equals(pStatus))
        listeners[i].deploymentCompleted(message);
      else if (Deployment.FAILURE.equals(pStatus))
        listeners[i].deploymentFailed(message);
      else if (Deployment.CANCELLED.equals(pStatus))
        listeners[i].deploymentCancelled(message);
      else if (Deployment.DELETE_ALL_COMPLETE.equals(pStatus))
        listeners[i].deleteAllComplete(message);
    }
  }

  //-------------------------------------
  // deployments
  //-------------------------------------

  Map mDeployments = new HashMap();

  /**
   * Returns the deployment of the id that this manager started, or null.
   */
  public synchronized Deployment getDeployment(String pDeploymentId)
  {
    return (Deployment) mDeployments.get(pDeploymentId);
  }

  /**
   * Stores a deployment of the given data and starts it. A repository deployment data deploys
   * its source repository into its destination; the option DeploymentOptions.FULL_DEPLOYMENT
   * empties the destinations first.
   * @param pData the deployment data, with their markers
   * @param pOptions the options, or null
   * @return the id of the deployment
   * @throws DistributedDeploymentException if the deployment cannot be stored
   */
  public String deploy(DeploymentData[] pData, DeploymentOptions pOptions)
    throws DistributedDeploymentException
  {
    DeploymentOptions options = pOptions == null ? new DeploymentOptions() : pOptions;
    Map mappings = new HashMap();
    for (int i = 0; i < pData.length; i++) {
      if (pData[i] instanceof RepositoryDeploymentData) {
        RepositoryDeploymentData rd = (RepositoryDeploymentData) pData[i];
        mappings.put(((GenericService) rd.getSourceRepository()).getAbsoluteName(),
                     ((GenericService) rd.getDestinationRepository()).getAbsoluteName());
      }
    }
    options.setRepositoryMappings(mappings);

    MutableRepository rep = (MutableRepository) getDeploymentRepository();
    MutableRepositoryItem deploymentItem;
    Deployment deployment;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      MutableRepositoryItem item = rep.createItem("deployment");
      item.setPropertyValue("status", Deployment.QUEUED);
      item.setPropertyValue("threadBatchSize", Integer.valueOf(getThreadBatchSize()));
      item.setPropertyValue("deploymentOptions", new HashMap(options.getOptions()));
      item.setPropertyValue("repositoryMappings", new HashMap(options.getRepositoryMappings()));
      String id = rep.addItem(item).getRepositoryId();
      deploymentItem = rep.getItemForUpdate(id, "deployment");

      long index = 0;
      for (int i = 0; i < pData.length; i++) {
        MutableRepositoryItem data = rep.createItem("deploymentData");
        data.setPropertyValue("deployment", deploymentItem);
        data = rep.getItemForUpdate(rep.addItem(data).getRepositoryId(), "deploymentData");
        pData[i].persist(rep, data);

        Collection markers = pData[i].getNextSetOfMarkers(0, pData[i].getMarkerCount());
        for (Iterator it = markers.iterator(); it.hasNext(); ) {
          Marker marker = (Marker) it.next();
          String type = marker instanceof RepositoryDeploymentData.RepositoryMarker
            ? Marker.TYPE_REPOSITORY : Marker.TYPE_FILE;
          MutableRepositoryItem m = rep.createItem(type);
          m.setPropertyValue("markerType", Integer.valueOf(Marker.TYPE_REPOSITORY.equals(type) ? 0 : 1));
          m.setPropertyValue("deployment", deploymentItem);
          m.setPropertyValue("deploymentData", data);
          m.setPropertyValue("status", Marker.PENDING);
          m.setPropertyValue("index", Long.valueOf(index));
          marker.setIndex(index++);
          RepositoryItem added = rep.addItem(m);
          marker.persist(rep, rep.getItemForUpdate(added.getRepositoryId(), type));
        }
      }
      deployment = new Deployment(this, deploymentItem);
      rollback = false;
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
    catch (TransactionDemarcationException e) {
      throw new DistributedDeploymentException(e);
    }
    finally {
      try {
        td.end(rollback);
      }
      catch (TransactionDemarcationException e) {
        throw new DistributedDeploymentException(e);
      }
    }

    synchronized (this) {
      mDeployments.put(deployment.getDeploymentId(), deployment);
    }
    if (isLoggingInfo())
      logInfo("Starting deployment " + deployment.getDeploymentId());
    deployment.start();
    return deployment.getDeploymentId();
  }

  /**
   * Called by a deployment when it ends: tells the listeners and sends its status.
   */
  void deploymentEnded(Deployment pDeployment, String pStatus)
  {
    if (isLoggingInfo())
      logInfo("Deployment " + pDeployment.getDeploymentId() + " ended: " + pStatus);
    notifyDeploymentListeners(pDeployment.getDeploymentId(), pStatus);
    if (isSendDeploymentMessages()) {
      try {
        DeploymentMessage.sendMessage(pDeployment.getDeploymentId(), pStatus);
      }
      catch (Exception e) {
        if (isLoggingError())
          logError("Cannot send the status of deployment " + pDeployment.getDeploymentId(), e);
      }
    }
  }
}
