package atg.deployment;

import atg.deployment.repository.ReferenceItemGenerator;
import atg.deployment.repository.RepositoryWorkerThread;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.rql.RqlStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

//--------------------------------------------------------------------------------------------------
/**
 * One deployment of the DeploymentManager: the thread that takes the items named by the markers
 * of its deployment item through the phases of a deployment, one worker thread a phase:
 * pre-deployment, add-update, reference update, delete, destination sync and cleanup. The
 * deployment, its data, markers and failures are items of the manager's deployment repository.
 */
//--------------------------------------------------------------------------------------------------
public class Deployment
  extends Thread
{
  // phases
  /** The phase before any marker: full deployments empty the destinations here. */
  public static final String PRE_DEPLOYMENT_PHASE = "PreDeployment";
  /** The phase that creates and updates items, without their references. */
  public static final String ADD_UPDATE_PHASE = "AddUpdate";
  /** The phase that copies the references of the added and updated items. */
  public static final String REFERENCE_UPDATE_PHASE = "ReferenceUpdate";
  /** The phase that removes items. */
  public static final String DELETE_PHASE = "Delete";
  /** The phase that brings the destinations' caches up to date. */
  public static final String DESTINATION_SYNC_PHASE = "DestinationSync";
  /** The last phase, which undoes what the pre-deployment phase set up. */
  public static final String CLEANUP_PHASE = "Cleanup";

  // status of the deployment item, and the events told to the listeners
  /** The deployment is created and not started. */
  public static final String QUEUED = "Queued";
  /** The deployment is running. */
  public static final String RUNNING = "Running";
  /** The deployment is running after an error that makes it fail. */
  public static final String FAILURE_RUNNING = "FailureRunning";
  /** The deployment ended with every marker committed. */
  public static final String COMPLETE = "Complete";
  /** The deployment ended with failures. */
  public static final String FAILURE = "Failure";
  /** The deployment was cancelled. */
  public static final String CANCELLED = "Cancelled";
  /** A full deployment removed every item of its destinations. */
  public static final String DELETE_ALL_COMPLETE = "DeleteAllComplete";

  /** Resume type of a deployment started from the beginning. */
  public static final int RESUME_TYPE_NEW = 1;
  /** Resume type of a deployment resumed after a stop: destinations are not emptied again. */
  public static final int RESUME_TYPE_RESUME = 0;

  //-------------------------------------
  // member variables
  //-------------------------------------

  DeploymentManager mDeploymentManager;
  String mDeploymentId;
  MutableRepositoryItem mDeploymentItem;
  DeploymentOptions mDeploymentOptions;
  int mResumeType = RESUME_TYPE_NEW;
  ReferenceItemGenerator mReferenceGenerator;
  Set mSourceRepositories = new LinkedHashSet();
  Set mDestinationRepositories = new LinkedHashSet();
  FailureInfo mFailureInfo = new FailureInfo();
  volatile boolean mCancelled = false;
  volatile String mCurrentPhase = null;
  int mFailureCount = 0;

  //-------------------------------------
  /**
   * Creates the deployment of the given deployment item.
   * @param pManager the manager that runs it
   * @param pDeploymentItem the deployment item, with its options and repository mappings
   * @throws RepositoryException if the deployment data cannot be read
   */
  public Deployment(DeploymentManager pManager, MutableRepositoryItem pDeploymentItem)
    throws RepositoryException
  {
    super("Deployment " + pDeploymentItem.getRepositoryId());
    mDeploymentManager = pManager;
    mDeploymentItem = pDeploymentItem;
    mDeploymentId = pDeploymentItem.getRepositoryId();
    mDeploymentOptions = new DeploymentOptions();
    mDeploymentOptions.load(pDeploymentItem);
    mFailureInfo.setDeploymentRepository(pManager.getDeploymentRepository());

    RepositoryItem[] datas = getDeploymentDataItems(mDeploymentId, pManager);
    for (int i = 0; datas != null && i < datas.length; i++) {
      if ("Repository".equals(datas[i].getPropertyValue("type"))) {
        mSourceRepositories.add(datas[i].getPropertyValue("source"));
        mDestinationRepositories.add(datas[i].getPropertyValue("destination"));
      }
    }
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  /** Returns the id of the deployment item. */
  public String getDeploymentId() { return mDeploymentId; }

  /** Returns the manager that runs this deployment. */
  public DeploymentManager getDeploymentManager() { return mDeploymentManager; }

  /** Returns the deployment item. */
  public MutableRepositoryItem getDeploymentItem() { return mDeploymentItem; }

  /** Returns the options of this deployment. */
  public DeploymentOptions getDeploymentOptions() { return mDeploymentOptions; }

  /** Returns RESUME_TYPE_NEW, or RESUME_TYPE_RESUME for a deployment resumed after a stop. */
  public int getResumeType() { return mResumeType; }
  public void setResumeType(int pResumeType) { mResumeType = pResumeType; }

  /** Returns the generator of the placeholder items for required references. */
  public ReferenceItemGenerator getReferenceGenerator() { return mReferenceGenerator; }
  public void setReferenceGenerator(ReferenceItemGenerator pReferenceGenerator) {
    mReferenceGenerator = pReferenceGenerator;
  }

  /** Returns the Nucleus paths of the source repositories of this deployment. */
  public Set getSourceRepositories() { return mSourceRepositories; }

  /** Returns the Nucleus paths of the destination repositories of this deployment. */
  public Set getDestinationRepositories() { return mDestinationRepositories; }

  /** Returns the phase running now, or null. */
  public String getCurrentPhase() { return mCurrentPhase; }

  /** Returns the number of failures recorded so far. */
  public synchronized int getFailureCount() { return mFailureCount; }

  /** Returns true once cancel was called. */
  public boolean isCancelled() { return mCancelled; }

  /**
   * Asks the deployment to stop after the marker it is processing.
   */
  public void cancel() { mCancelled = true; }

  //-------------------------------------
  // logging, through the manager
  //-------------------------------------

  public boolean isLoggingError() { return mDeploymentManager.isLoggingError(); }
  public boolean isLoggingWarning() { return mDeploymentManager.isLoggingWarning(); }
  public boolean isLoggingDebug() { return mDeploymentManager.isLoggingDebug(); }
  public void logError(String pMessage) { mDeploymentManager.logError(pMessage); }
  public void logError(Throwable pThrowable) { mDeploymentManager.logError(pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { mDeploymentManager.logError(pMessage, pThrowable); }
  public void logWarning(String pMessage) { mDeploymentManager.logWarning(pMessage); }
  public void logDebug(String pMessage) { mDeploymentManager.logDebug(pMessage); }

  //-------------------------------------
  // failures
  //-------------------------------------

  /**
   * Records an error of the deployment itself, or of the given marker, as a failure item.
   * @param pMessage the message
   * @param pCause the cause, or null
   * @param pSubject the marker item that failed, or null
   */
  public void addSystemError(String pMessage, Throwable pCause, RepositoryItem pSubject)
  {
    addFailure(new DeploymentFailure(DeploymentFailure.ERROR, pSubject, pMessage, pCause, new Date(), null));
  }

  /**
   * Records a failure of this deployment in the deployment repository.
   */
  public void addFailure(DeploymentFailure pFailure)
  {
    synchronized (this) {
      mFailureCount++;
    }
    mFailureInfo.addFailure(pFailure, this);
  }

  //-------------------------------------
  // status
  //-------------------------------------

  /**
   * Returns the status stored in the deployment item.
   */
  public String getStatus()
  {
    return (String) mDeploymentItem.getPropertyValue("status");
  }

  /**
   * Stores the status in the deployment item, in its own transaction.
   */
  public void setStatus(String pStatus)
    throws RepositoryException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    try {
      td.begin(mDeploymentManager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
      MutableRepository rep = (MutableRepository) mDeploymentManager.getDeploymentRepository();
      MutableRepositoryItem item = rep.getItemForUpdate(mDeploymentId, "deployment");
      item.setPropertyValue("status", pStatus);
      rep.updateItem(item);
      mDeploymentItem = item;
      rollback = false;
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
    finally {
      try {
        td.end(rollback);
      }
      catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
  }

  //-------------------------------------
  // running
  //-------------------------------------

  /**
   * Runs the phases of the deployment, then stores its final status and tells the manager.
   */
  public void run()
  {
    String status = FAILURE;
    try {
      setStatus(RUNNING);
      String[] phases = { PRE_DEPLOYMENT_PHASE, ADD_UPDATE_PHASE, REFERENCE_UPDATE_PHASE,
                          DELETE_PHASE, DESTINATION_SYNC_PHASE };
      for (int i = 0; i < phases.length && !mCancelled && !isFailing(); i++)
        runPhase(phases[i]);

      // the items of every marker that went through its phases are in place now
      if (!mCancelled)
        commitMarkers();
      runPhase(CLEANUP_PHASE);

      if (mCancelled)
        status = CANCELLED;
      else if (!isFailing() && getFailureCount() == 0)
        status = COMPLETE;
      setStatus(status);
    }
    catch (Throwable t) {
      if (isLoggingError())
        logError(t);
      addSystemError(t.toString(), t, null);
      status = FAILURE;
      try {
        setStatus(FAILURE);
      }
      catch (RepositoryException e) {
        if (isLoggingError())
          logError(e);
      }
    }
    finally {
      mCurrentPhase = null;
      mDeploymentManager.deploymentEnded(this, status);
    }
  }

  /** Returns true when a phase stored the failure status in the deployment item. */
  boolean isFailing()
  {
    return FAILURE_RUNNING.equals(getStatus());
  }

  /**
   * Runs one phase in a worker thread and waits for it.
   */
  void runPhase(String pPhase)
    throws InterruptedException
  {
    if (isLoggingDebug())
      logDebug("Deployment " + mDeploymentId + ": phase " + pPhase);
    mCurrentPhase = pPhase;
    if (mSourceRepositories.isEmpty())
      return;
    ThreadGroup group = new ThreadGroup("Deployment " + mDeploymentId + " " + pPhase);
    group.setDaemon(true);
    DeploymentWorkerThread worker = new RepositoryWorkerThread(pPhase, this, group);
    worker.start();
    worker.join();
  }

  /**
   * Marks committed every marker whose item went through all its phases.
   */
  void commitMarkers()
    throws RepositoryException, TransactionDemarcationException, DistributedDeploymentException
  {
    MutableRepository rep = (MutableRepository) mDeploymentManager.getDeploymentRepository();
    RepositoryItem[] done = getMarkers(mDeploymentId, mDeploymentManager,
                                       new String[] { Marker.REFERENCES_COMMITTED }, false, null);
    for (int i = 0; done != null && i < done.length; i++) {
      TransactionDemarcation td = new TransactionDemarcation();
      boolean rollback = true;
      try {
        td.begin(mDeploymentManager.getTransactionManager(), TransactionDemarcation.REQUIRES_NEW);
        MutableRepositoryItem marker = rep.getItemForUpdate(done[i].getRepositoryId(),
                                                            done[i].getItemDescriptor().getItemDescriptorName());
        marker.setPropertyValue("status", Marker.COMMITTED);
        rep.updateItem(marker);
        rollback = false;
      }
      finally {
        td.end(rollback);
      }
    }
  }

  //-------------------------------------
  // queries of the deployment repository
  //-------------------------------------

  /** Work on the deployment repository that runs in a transaction. */
  interface Work
  {
    Object run() throws RepositoryException;
  }

  /**
   * Runs the work in the caller's transaction, or in a new one that it commits.
   */
  static Object inTransaction(DeploymentManager pManager, Work pWork)
    throws RepositoryException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(pManager.getTransactionManager(), TransactionDemarcation.REQUIRED);
      return pWork.run();
    }
    catch (TransactionDemarcationException e) {
      throw new RepositoryException(e);
    }
    finally {
      try {
        td.end();
      }
      catch (TransactionDemarcationException e) {
        throw new RepositoryException(e);
      }
    }
  }

  /**
   * Returns the deployment data items of a deployment.
   * @param pDeploymentId the id of the deployment
   * @param pManager the manager whose deployment repository holds them
   * @return the items, or null if there are none
   */
  public static RepositoryItem[] getDeploymentDataItems(String pDeploymentId, DeploymentManager pManager)
    throws RepositoryException
  {
    final RqlStatement statement = RqlStatement.parseRqlStatement("deployment = ?0", true);
    return (RepositoryItem[]) inTransaction(pManager, () ->
      statement.executeQuery(pManager.getDeploymentRepository().getView("deploymentData"),
                             new Object[] { pDeploymentId }));
  }

  /**
   * Returns the markers of a deployment with one of the given statuses, sorted by index.
   * @param pDeploymentId the id of the deployment
   * @param pManager the manager whose deployment repository holds them
   * @param pStatuses the statuses
   * @param pExcludeStatuses true to return the markers whose status is none of pStatuses instead
   * @param pDeploymentDataId the id of the deployment data the markers must belong to, or null
   * @return the markers, or null if there are none
   */
  public static RepositoryItem[] getMarkers(String pDeploymentId, DeploymentManager pManager,
                                            String[] pStatuses, boolean pExcludeStatuses,
                                            String pDeploymentDataId)
    throws DistributedDeploymentException
  {
    try {
      RepositoryView view = pManager.getDeploymentRepository().getView("marker");
      QueryBuilder qb = view.getQueryBuilder();
      List queries = new ArrayList();
      queries.add(equalsQuery(qb, "deployment", pDeploymentId));
      Query status = anyOf(qb, "status", pStatuses);
      queries.add(pExcludeStatuses ? qb.createNotQuery(status) : status);
      if (pDeploymentDataId != null)
        queries.add(equalsQuery(qb, "deploymentData", pDeploymentDataId));
      Query query = qb.createAndQuery((Query[]) queries.toArray(new Query[queries.size()]));
      return (RepositoryItem[]) inTransaction(pManager, () ->
        view.executeQuery(query, new atg.repository.SortDirectives(
                            new atg.repository.SortDirective("index", atg.repository.SortDirective.DIR_ASCENDING))));
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
  }

  /**
   * Returns the number of markers of a deployment with one of the given statuses.
   */
  public static int getMarkerCount(String pDeploymentId, DeploymentManager pManager, String[] pStatuses)
    throws DistributedDeploymentException
  {
    return getMarkerCount(pDeploymentId, pManager, pStatuses, null);
  }

  /**
   * Returns the number of markers of a deployment with one of the given statuses and, unless
   * pActions is null, one of the given actions.
   */
  public static int getMarkerCount(String pDeploymentId, DeploymentManager pManager,
                                   String[] pStatuses, String[] pActions)
    throws DistributedDeploymentException
  {
    try {
      RepositoryView view = pManager.getDeploymentRepository().getView("marker");
      QueryBuilder qb = view.getQueryBuilder();
      List queries = new ArrayList();
      queries.add(equalsQuery(qb, "deployment", pDeploymentId));
      queries.add(anyOf(qb, "status", pStatuses));
      if (pActions != null)
        queries.add(anyOf(qb, "action", pActions));
      Query query = qb.createAndQuery((Query[]) queries.toArray(new Query[queries.size()]));
      return ((Integer) inTransaction(pManager, () -> Integer.valueOf(view.executeCountQuery(query)))).intValue();
    }
    catch (RepositoryException e) {
      throw new DistributedDeploymentException(e);
    }
  }

  /** Returns the query "pProperty = pValue". */
  static Query equalsQuery(QueryBuilder pBuilder, String pProperty, Object pValue)
    throws RepositoryException
  {
    return pBuilder.createComparisonQuery(pBuilder.createPropertyQueryExpression(pProperty),
                                          pBuilder.createConstantQueryExpression(pValue),
                                          QueryBuilder.EQUALS);
  }

  /** Returns the query that the property equals one of the values. */
  static Query anyOf(QueryBuilder pBuilder, String pProperty, String[] pValues)
    throws RepositoryException
  {
    Query[] queries = new Query[pValues.length];
    for (int i = 0; i < pValues.length; i++)
      queries[i] = equalsQuery(pBuilder, pProperty, pValues[i]);
    return queries.length == 1 ? queries[0] : pBuilder.createOrQuery(queries);
  }
}
