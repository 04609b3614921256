package atg.deployment;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.SortDirective;
import atg.repository.SortDirectives;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//--------------------------------------------------------------------------------------------------
/**
 * A thread that runs one phase of a deployment. In the add-update, reference update and delete
 * phases it takes the deployment's markers of its type (getMarkerType: 0 for repository markers,
 * 1 for file markers) that wait for the phase, a set of threadBatchSize at a time in index order,
 * and processes each in its own transaction: a processed marker moves on to the next status, a
 * marker that throws is marked failed and its failure recorded. The other phases call the
 * subclass's hooks.
 */
//--------------------------------------------------------------------------------------------------
public abstract class DeploymentWorkerThread
  extends Thread
{
  /** The size of a set of markers when the deployment item does not say. */
  public static final int DEFAULT_THREAD_BATCH_SIZE = 1000;

  String mPhase;
  Deployment mDeployment;
  RepositoryItem mThreadBatch;

  //-------------------------------------
  /**
   * Creates the worker of a phase of a deployment.
   * @param pPhase the phase, one of the Deployment phases
   * @param pDeployment the deployment
   * @param pThreadGroup the thread group of the thread
   */
  public DeploymentWorkerThread(String pPhase, Deployment pDeployment, ThreadGroup pThreadGroup)
  {
    this(pPhase, pDeployment, null, pThreadGroup);
  }

  /**
   * Creates the worker of a phase of a deployment for a thread batch.
   * @param pPhase the phase, one of the Deployment phases
   * @param pDeployment the deployment
   * @param pThreadBatch the thread batch item, or null
   * @param pThreadGroup the thread group of the thread
   */
  public DeploymentWorkerThread(String pPhase, Deployment pDeployment, RepositoryItem pThreadBatch,
                                ThreadGroup pThreadGroup)
  {
    super(pThreadGroup, pDeployment.getName() + " " + pPhase);
    mPhase = pPhase;
    mDeployment = pDeployment;
    mThreadBatch = pThreadBatch;
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  /** Returns the phase this thread runs. */
  public String getPhase() { return mPhase; }

  /** Returns the deployment this thread works for. */
  public Deployment getDeployment() { return mDeployment; }

  /** Returns the manager of the deployment. */
  public DeploymentManager getDeploymentManager() { return mDeployment.getDeploymentManager(); }

  /** Returns the thread batch item given to the constructor, or null. */
  public RepositoryItem getThreadBatch() { return mThreadBatch; }

  //-------------------------------------
  // logging, through the manager
  //-------------------------------------

  /** True when the manager logs the items it deploys. */
  public boolean isLoggingItemDebug() { return getDeploymentManager().isLoggingItemDebug(); }
  /** True when the manager logs the properties it copies. */
  public boolean isLoggingPropertyDebug() { return getDeploymentManager().isLoggingPropertyDebug(); }
  /** True when the manager logs the work of its threads. */
  public boolean isLoggingThreadDebug() { return getDeploymentManager().isLoggingThreadDebug(); }
  public boolean isLoggingWarning() { return getDeploymentManager().isLoggingWarning(); }
  public void logDebug(String pMessage) { getDeploymentManager().logDebug(pMessage); }
  public void logWarning(String pMessage) { getDeploymentManager().logWarning(pMessage); }

  //-------------------------------------
  // what the subclasses do
  //-------------------------------------

  /** Returns true when markers get the Initiated status before they are processed. */
  protected abstract boolean getSetInitiatedStatus();

  /** Returns 0 for repository markers, 1 for file markers. */
  protected abstract int getMarkerType();

  protected abstract void processMarkerForAddUpdatePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException;

  protected abstract void processMarkerForReferenceUpdatePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException;

  /**
   * Processes a marker of the delete phase.
   * @return false when the item cannot be removed yet and the marker is to be tried again
   */
  protected abstract boolean processMarkerForDeletePhase(RepositoryItem pMarkerItem, DeploymentOptions pOptions)
    throws DistributedDeploymentException;

  /** Runs before the first marker of the deployment. */
  protected void preDeploymentPhase(DeploymentOptions pOptions) {}

  /** Runs after the last marker, to bring the destinations up to date. */
  protected void destinationSyncPhase(DeploymentOptions pOptions) {}

  /** Runs at the end of the deployment. */
  public void runCleanup(DeploymentOptions pOptions) throws DistributedDeploymentException {}

  /** Runs before each set of markers is fetched. */
  protected void preGetNextSetOfMarkers() {}

  /** Runs after each set of markers is fetched, before they are processed. */
  protected void postGetNextSetOfMarkers(MutableRepositoryItem[] pMarkers)
    throws DistributedDeploymentException {}

  //-------------------------------------
  // running
  //-------------------------------------

  /**
   * Runs the phase. An error that stops the phase marks the deployment failing.
   */
  public void run()
  {
    DeploymentOptions options = mDeployment.getDeploymentOptions();
    try {
      if (Deployment.ADD_UPDATE_PHASE.equals(mPhase) || Deployment.REFERENCE_UPDATE_PHASE.equals(mPhase)
          || Deployment.DELETE_PHASE.equals(mPhase))
        processMarkers(options);
      else {
        // the other phases run in one transaction
        TransactionDemarcation td = new TransactionDemarcation();
        try {
          td.begin(getDeploymentManager().getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
          if (Deployment.PRE_DEPLOYMENT_PHASE.equals(mPhase))
            preDeploymentPhase(options);
          else if (Deployment.DESTINATION_SYNC_PHASE.equals(mPhase))
            destinationSyncPhase(options);
          else
            runCleanup(options);
        }
        finally {
          td.end();
        }
      }
    }
    catch (Throwable t) {
      if (mDeployment.isLoggingError())
        mDeployment.logError(t);
      mDeployment.addSystemError(t.toString(), t, null);
      try {
        mDeployment.setStatus(Deployment.FAILURE_RUNNING);
      }
      catch (RepositoryException e) {
        if (mDeployment.isLoggingError())
          mDeployment.logError(e);
      }
    }
  }

  /**
   * Processes the markers that wait for this phase, a set at a time. In the delete phase a
   * marker whose item cannot be removed yet is tried again in the next pass, as long as a pass
   * removes some item; the rest then fail.
   */
  void processMarkers(DeploymentOptions pOptions)
    throws RepositoryException, TransactionDemarcationException, DistributedDeploymentException
  {
    String fromStatus;
    String toStatus;
    String[] actions;
    if (Deployment.ADD_UPDATE_PHASE.equals(mPhase)) {
      fromStatus = Marker.PENDING;
      toStatus = Marker.ADD_UPDATE_COMMITTED;
      actions = new String[] { Marker.ADD_STR, Marker.UPDATE_STR };
    }
    else if (Deployment.REFERENCE_UPDATE_PHASE.equals(mPhase)) {
      fromStatus = Marker.ADD_UPDATE_COMMITTED;
      toStatus = Marker.REFERENCES_COMMITTED;
      actions = new String[] { Marker.ADD_STR, Marker.UPDATE_STR };
    }
    else if (Deployment.DELETE_PHASE.equals(mPhase)) {
      fromStatus = Marker.PENDING;
      toStatus = Marker.COMMITTED;
      actions = new String[] { Marker.DELETE_STR };
    }
    else
      throw new DistributedDeploymentException("Unknown deployment phase " + mPhase);

    while (!mDeployment.isCancelled()) {
      // one pass over the waiting markers
      int processed = 0;
      List retry = new ArrayList();
      while (!mDeployment.isCancelled()) {
        MutableRepositoryItem[] markers = fetchNextSetOfMarkers(fromStatus, actions, retry);
        if (markers.length == 0)
          break;
        for (int i = 0; i < markers.length && !mDeployment.isCancelled(); i++) {
          if (processMarker(markers[i], toStatus, pOptions))
            processed++;
          else
            retry.add(markers[i].getRepositoryId());
        }
      }
      if (retry.isEmpty())
        break;
      if (processed == 0) {
        // nothing of this pass could be removed
        failRemaining(fromStatus, actions);
        break;
      }
    }
  }

  /**
   * Fetches the next set of markers and preloads what they need, in one transaction.
   */
  MutableRepositoryItem[] fetchNextSetOfMarkers(String pStatus, String[] pActions, List pSkip)
    throws RepositoryException, TransactionDemarcationException, DistributedDeploymentException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(getDeploymentManager().getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      preGetNextSetOfMarkers();
      MutableRepositoryItem[] markers = getNextSetOfMarkers(pStatus, pActions, pSkip);
      if (markers.length > 0)
        postGetNextSetOfMarkers(markers);
      return markers;
    }
    finally {
      td.end();
    }
  }

  /**
   * Processes one marker in its own transaction and moves it to pToStatus.
   * @return false if the marker is to be tried again
   */
  boolean processMarker(MutableRepositoryItem pMarker, String pToStatus, DeploymentOptions pOptions)
    throws TransactionDemarcationException
  {
    MutableRepository rep = (MutableRepository) getDeploymentManager().getDeploymentRepository();
    String markerType = getMarkerType() == 0 ? Marker.TYPE_REPOSITORY : Marker.TYPE_FILE;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    Throwable failure = null;
    boolean done = true;
    try {
      td.begin(getDeploymentManager().getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      MutableRepositoryItem marker = rep.getItemForUpdate(pMarker.getRepositoryId(), markerType);
      if (getSetInitiatedStatus()) {
        marker.setPropertyValue("status", Marker.INITIATED);
        rep.updateItem(marker);
      }
      if (Deployment.ADD_UPDATE_PHASE.equals(mPhase))
        processMarkerForAddUpdatePhase(marker, pOptions);
      else if (Deployment.REFERENCE_UPDATE_PHASE.equals(mPhase))
        processMarkerForReferenceUpdatePhase(marker, pOptions);
      else
        done = processMarkerForDeletePhase(marker, pOptions);
      if (done) {
        marker.setPropertyValue("status", pToStatus);
        rep.updateItem(marker);
      }
      rollback = !done;
    }
    catch (Throwable t) {
      failure = t;
    }
    finally {
      td.end(rollback);
    }
    if (failure != null) {
      if (getDeploymentManager().isLoggingError())
        getDeploymentManager().logError("Deployment " + mDeployment.getDeploymentId() + ": marker "
                                        + pMarker.getRepositoryId() + " failed", failure);
      setMarkerFailed(pMarker.getRepositoryId(), markerType, failure);
    }
    return done;
  }

  /**
   * Stores the failure status in a marker and records its failure.
   */
  void setMarkerFailed(String pMarkerId, String pMarkerType, Throwable pFailure)
  {
    MutableRepository rep = (MutableRepository) getDeploymentManager().getDeploymentRepository();
    RepositoryItem marker = null;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    try {
      td.begin(getDeploymentManager().getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      MutableRepositoryItem item = rep.getItemForUpdate(pMarkerId, pMarkerType);
      item.setPropertyValue("status", Marker.FAILURE);
      rep.updateItem(item);
      marker = item;
      rollback = false;
    }
    catch (Exception e) {
      if (getDeploymentManager().isLoggingError())
        getDeploymentManager().logError(e);
    }
    finally {
      try {
        td.end(rollback);
      }
      catch (TransactionDemarcationException e) {
        if (getDeploymentManager().isLoggingError())
          getDeploymentManager().logError(e);
      }
    }
    mDeployment.addFailure(new DeploymentFailure(DeploymentFailure.ERROR, marker,
                                                 pFailure.getMessage(), pFailure, new Date(), null));
  }

  /**
   * Marks failed every marker of this phase that is still waiting.
   */
  void failRemaining(String pStatus, String[] pActions)
    throws RepositoryException, TransactionDemarcationException, DistributedDeploymentException
  {
    List tried = new ArrayList();
    MutableRepositoryItem[] markers = fetchNextSetOfMarkers(pStatus, pActions, tried);
    while (markers.length > 0) {
      for (int i = 0; i < markers.length; i++) {
        tried.add(markers[i].getRepositoryId());
        setMarkerFailed(markers[i].getRepositoryId(), markers[i].getItemDescriptor().getItemDescriptorName(),
                        new DistributedDeploymentException("Item " + markers[i].getPropertyValue("itemId")
                                                           + " could not be processed"));
      }
      markers = fetchNextSetOfMarkers(pStatus, pActions, tried);
    }
  }

  /**
   * Returns the next markers of this deployment and this thread's marker type with the status
   * and one of the actions, sorted by index, leaving out those of pSkip.
   */
  protected MutableRepositoryItem[] getNextSetOfMarkers(String pStatus, String[] pActions, List pSkip)
    throws RepositoryException
  {
    MutableRepository rep = (MutableRepository) getDeploymentManager().getDeploymentRepository();
    String type = getMarkerType() == 0 ? Marker.TYPE_REPOSITORY : Marker.TYPE_FILE;
    RepositoryView view = rep.getView(type);
    QueryBuilder qb = view.getQueryBuilder();
    List queries = new ArrayList();
    queries.add(Deployment.equalsQuery(qb, "deployment", mDeployment.getDeploymentId()));
    queries.add(Deployment.equalsQuery(qb, "markerType", Integer.valueOf(getMarkerType())));
    queries.add(Deployment.equalsQuery(qb, "status", pStatus));
    queries.add(Deployment.anyOf(qb, "action", pActions));
    if (!pSkip.isEmpty())
      queries.add(qb.createNotQuery(qb.createIdMatchingQuery((String[]) pSkip.toArray(new String[pSkip.size()]))));
    Query query = qb.createAndQuery((Query[]) queries.toArray(new Query[queries.size()]));

    Integer batch = (Integer) mDeployment.getDeploymentItem().getPropertyValue("threadBatchSize");
    int size = batch == null || batch.intValue() <= 0 ? DEFAULT_THREAD_BATCH_SIZE : batch.intValue();
    RepositoryItem[] items = view.executeQuery(query, 0, size,
                                               new SortDirectives(new SortDirective("index", SortDirective.DIR_ASCENDING)));
    if (items == null)
      return new MutableRepositoryItem[0];
    MutableRepositoryItem[] markers = new MutableRepositoryItem[items.length];
    for (int i = 0; i < items.length; i++)
      markers[i] = rep.getItemForUpdate(items[i].getRepositoryId(), type);
    return markers;
  }
}
