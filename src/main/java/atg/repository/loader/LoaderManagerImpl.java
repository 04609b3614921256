package atg.repository.loader;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A {@link LoaderManager} that runs its jobs on a {@link JobQueue} of
 * <code>numberOfThreads</code> threads, started with the component. A request gives the files
 * and, for each, its type mapping, or a {@link TypeMapper} (by default
 * <code>typeMapper</code>) that finds the mapping of each file; the job loads them in order
 * into the repositories of their mappings (see {@link LoaderJob}). Jobs are kept, with their
 * status and errors, until deleted. The number of versions of a request is not used: the
 * items loaded have one version. The option properties of a request are not used.
 * <p>
 * A manifest lists the files of one job, in the order they are loaded:
 * <pre>
 * &lt;manifest&gt;
 *   &lt;add&gt;people/ann.properties&lt;/add&gt;
 *   &lt;update type-mapping="person"&gt;people/bob.txt&lt;/update&gt;
 *   &lt;remove&gt;/data/people/old.properties&lt;/remove&gt;
 * &lt;/manifest&gt;
 * </pre>
 * Each add, update or remove element holds a file's path (relative to the manifest's folder,
 * or absolute); its optional <code>type-mapping</code> attribute names the file's mapping in the
 * type mapper, which otherwise finds it from the file.
 * <p>
 * Listeners: <code>jobEventListeners</code> hear of each job's creation, start, completion and
 * cancellation; <code>loaderEventListeners</code> of each item added, updated or removed, and
 * <code>loaderErrorEventListeners</code> of each file that failed.
 */
public class LoaderManagerImpl extends GenericService implements LoaderManager
{
  /** The manifest's root element. */
  public static final String MANIFEST = "manifest";
  /** The attribute naming an entry's type mapping. */
  public static final String TYPE_MAPPING = "type-mapping";

  boolean mRecordResultsForJob;
  TypeMapper mTypeMapper;
  int mNumberOfThreads = 1;
  TransactionManager mTransactionManager;
  JobEventListener[] mJobEventListeners;
  LoaderEventListener[] mLoaderEventListeners;
  LoaderErrorEventListener[] mLoaderErrorEventListeners;

  JobQueue mJobQueue;
  final Map<JobId, LoaderJob> mJobs = new LinkedHashMap<JobId, LoaderJob>();
  long mLastJobNumber;

  public void setRecordResultsForJob(boolean pRecord) { mRecordResultsForJob = pRecord; }
  public boolean isRecordResultsForJob() { return mRecordResultsForJob; }

  /** Sets the type mapper of requests that give none. */
  public void setTypeMapper(TypeMapper pTypeMapper) { mTypeMapper = pTypeMapper; }
  /** Returns the type mapper of requests that give none. */
  public TypeMapper getTypeMapper() { return mTypeMapper; }

  /** Sets the number of threads that run jobs (read at start). */
  public void setNumberOfThreads(int pNumberOfThreads) { mNumberOfThreads = pNumberOfThreads; }
  /** Returns the number of threads that run jobs. */
  public int getNumberOfThreads() { return mNumberOfThreads; }

  /** Sets the transaction manager; each file is then loaded in a transaction. */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** Returns the transaction manager, or null. */
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  public void setJobEventListeners(JobEventListener[] pListeners) { mJobEventListeners = pListeners; }
  public JobEventListener[] getJobEventListeners() { return mJobEventListeners; }

  public void setLoaderEventListeners(LoaderEventListener[] pListeners) { mLoaderEventListeners = pListeners; }
  public LoaderEventListener[] getLoaderEventListeners() { return mLoaderEventListeners; }

  public void setLoaderErrorEventListeners(LoaderErrorEventListener[] pListeners) { mLoaderErrorEventListeners = pListeners; }
  public LoaderErrorEventListener[] getLoaderErrorEventListeners() { return mLoaderErrorEventListeners; }

  //-------------------------------------
  // life cycle

  /** Starts the job queue's threads. */
  public void doStartService() throws ServiceException {
    mJobQueue = new JobQueue(mNumberOfThreads, this);
  }

  /** Waits for the queued jobs and stops the threads. */
  public void doStopService() throws ServiceException {
    try {
      if (mJobQueue != null)
        mJobQueue.shutdown();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new ServiceException(e);
    }
    mJobQueue = null;
  }

  //-------------------------------------
  // requests

  public JobId add(File pAddFileNames[], TypeMapping pTypes[], int pNumberOfVersions) throws LoaderException {
    return submit(entries(pAddFileNames, pTypes, OperationType.ADD, false));
  }

  public JobId add(File pAddFileNames[], TypeMapping pTypes[], Properties pProperties) throws LoaderException {
    return submit(entries(pAddFileNames, pTypes, OperationType.ADD, false));
  }

  public JobId add(File pAddFileNames[], TypeMapper pTypeMapper, int pNumberOfVersions) throws LoaderException {
    return submit(entries(pAddFileNames, pTypeMapper, OperationType.ADD, false));
  }

  public JobId add(File pAddFileNames[], TypeMapper pTypeMapper, Properties pProperties) throws LoaderException {
    return submit(entries(pAddFileNames, pTypeMapper, OperationType.ADD, false));
  }

  public JobId update(File pUpdateFileNames[], TypeMapping pTypes[], int pNumberOfVersions) throws LoaderException {
    return submit(entries(pUpdateFileNames, pTypes, OperationType.UPDATE, false));
  }

  public JobId update(File pUpdateFileNames[], TypeMapping pTypes[], Properties pProperties) throws LoaderException {
    return submit(entries(pUpdateFileNames, pTypes, OperationType.UPDATE, false));
  }

  public JobId update(File pUpdateFileNames[], TypeMapper pTypeMapper, int pNumberOfVersions) throws LoaderException {
    return submit(entries(pUpdateFileNames, pTypeMapper, OperationType.UPDATE, false));
  }

  public JobId update(File pUpdateFileNames[], TypeMapper pTypeMapper, Properties pProperties) throws LoaderException {
    return submit(entries(pUpdateFileNames, pTypeMapper, OperationType.UPDATE, false));
  }

  public JobId remove(File pRemoveFileNames[], TypeMapping pTypes[], int pNumberOfVersions) throws LoaderException {
    return submit(entries(pRemoveFileNames, pTypes, OperationType.REMOVE, false));
  }

  public JobId remove(File pRemoveFileNames[], TypeMapper pTypeMapper, int pNumOfVersions) throws LoaderException {
    return submit(entries(pRemoveFileNames, pTypeMapper, OperationType.REMOVE, false));
  }

  public JobId remove(File pRemoveFileNames[], TypeMapping pTypes[], Properties pProperties) throws LoaderException {
    return submit(entries(pRemoveFileNames, pTypes, OperationType.REMOVE, false));
  }

  public JobId remove(File pRemoveFileNames[], TypeMapper pTypeMapper, Properties pProperties) throws LoaderException {
    return submit(entries(pRemoveFileNames, pTypeMapper, OperationType.REMOVE, false));
  }

  /**
   * Removes the items of the files; with pUseFlashRemove, a file whose item is not found is
   * passed over instead of failing.
   */
  public JobId remove(File pRemoveFileNames[], TypeMapper pTypeMapper, Properties pProperties,
                      boolean pUseFlashRemove) throws LoaderException {
    return submit(entries(pRemoveFileNames, pTypeMapper, OperationType.REMOVE, pUseFlashRemove));
  }

  public JobId processManifest(File pManifestFile, Properties pProperties) throws LoaderException {
    return processManifest(pManifestFile, getTypeMapper(), pProperties);
  }

  /**
   * Queues a job of the manifest's entries (see the class comment for the format).
   * @exception LoaderException if the manifest cannot be read
   */
  public JobId processManifest(File pManifestFile, TypeMapper pTypeMapper, Properties pProperties)
    throws LoaderException
  {
    Element root;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setExpandEntityReferences(false);
      root = factory.newDocumentBuilder().parse(pManifestFile).getDocumentElement();
    }
    catch (Exception e) {
      throw new LoaderException(Util.msg("LoaderManager.badManifest", pManifestFile.getPath(), e.getMessage()), e);
    }
    if (!MANIFEST.equals(root.getNodeName()))
      throw new LoaderException(Util.msg("LoaderManager.badManifestElement", pManifestFile.getPath(), root.getNodeName()));
    File folder = pManifestFile.getAbsoluteFile().getParentFile();
    List<LoaderJob.Entry> entries = new ArrayList<LoaderJob.Entry>();
    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE)
        continue;
      Element e = (Element) n;
      OperationType op;
      if ("add".equals(e.getNodeName()))
        op = OperationType.ADD;
      else if ("update".equals(e.getNodeName()))
        op = OperationType.UPDATE;
      else if ("remove".equals(e.getNodeName()))
        op = OperationType.REMOVE;
      else
        throw new LoaderException(Util.msg("LoaderManager.badManifestElement", pManifestFile.getPath(), e.getNodeName()));
      File file = new File(e.getTextContent().trim());
      if (!file.isAbsolute())
        file = new File(folder, file.getPath());
      String mapping = e.hasAttribute(TYPE_MAPPING) ? e.getAttribute(TYPE_MAPPING) : null;
      entries.add(new LoaderJob.Entry(file, op, null, mapping, pTypeMapper, false));
    }
    return submit(entries);
  }

  List<LoaderJob.Entry> entries(File[] pFiles, TypeMapping[] pTypes, OperationType pOperation,
                                boolean pFlashRemove) throws LoaderException {
    if (pTypes == null || pFiles.length != pTypes.length)
      throw new LoaderException(Util.msg("LoaderManager.typesDoNotMatchFiles"));
    List<LoaderJob.Entry> entries = new ArrayList<LoaderJob.Entry>();
    for (int i = 0; i < pFiles.length; i++)
      entries.add(new LoaderJob.Entry(pFiles[i], pOperation, pTypes[i], null, null, pFlashRemove));
    return entries;
  }

  List<LoaderJob.Entry> entries(File[] pFiles, TypeMapper pTypeMapper, OperationType pOperation,
                                boolean pFlashRemove) {
    List<LoaderJob.Entry> entries = new ArrayList<LoaderJob.Entry>();
    for (File file : pFiles)
      entries.add(new LoaderJob.Entry(file, pOperation, null, null, pTypeMapper, pFlashRemove));
    return entries;
  }

  /**
   * Creates the job of the entries and queues it.
   */
  JobId submit(List<LoaderJob.Entry> pEntries) throws LoaderException {
    JobQueue queue = mJobQueue;
    if (queue == null)
      throw new LoaderException(Util.msg("LoaderManager.notRunning", getAbsoluteName()));
    LoaderJob job;
    synchronized (mJobs) {
      job = new LoaderJob(this, new JobId(String.valueOf(++mLastJobNumber)), pEntries, isRecordResultsForJob());
      mJobs.put(job.getID(), job);
    }
    fireJobEvent(job, JobStatus.PENDING);
    if (isLoggingDebug())
      logDebug("queueing " + job + " of " + pEntries.size() + " file(s)");
    queue.addRequest(job);
    return job.getID();
  }

  //-------------------------------------
  // jobs

  public Job getJob(JobId pJobId) {
    synchronized (mJobs) {
      return mJobs.get(pJobId);
    }
  }

  public Collection getJobs() {
    synchronized (mJobs) {
      return new ArrayList<Job>(mJobs.values());
    }
  }

  public void deleteJobs(JobId pJobIds[]) {
    synchronized (mJobs) {
      for (JobId id : pJobIds)
        mJobs.remove(id);
    }
  }

  /**
   * Cancels a job that no thread has started yet.
   */
  public boolean cancelJob(JobId pJobId) throws LoaderException {
    JobQueue queue = mJobQueue;
    try {
      return queue != null && queue.cancel(pJobId);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new LoaderException(e);
    }
  }

  //-------------------------------------
  // events

  void fireJobEvent(Job pJob, JobStatus pStatus) {
    JobEventListener[] listeners = mJobEventListeners;
    if (listeners == null)
      return;
    JobEvent event = new JobEvent(this, pJob, pStatus);
    for (JobEventListener l : listeners) {
      if (pStatus == JobStatus.PENDING)
        l.jobCreated(event);
      else if (pStatus == JobStatus.RUNNING)
        l.jobStarted(event);
      else if (pStatus == JobStatus.CANCELLED)
        l.jobCancelled(event);
      else
        l.jobCompleted(event);
    }
  }

  void fireItemEvent(Job pJob, File pFile, OperationType pOperation) {
    LoaderEventListener[] listeners = mLoaderEventListeners;
    if (listeners == null)
      return;
    LoaderEvent event = new LoaderEvent(this, pJob.getID(), pFile);
    for (LoaderEventListener l : listeners) {
      if (pOperation == OperationType.ADD)
        l.itemAdded(event);
      else if (pOperation == OperationType.UPDATE)
        l.itemUpdated(event);
      else
        l.itemRemoved(event);
    }
  }

  void fireItemErrored(Job pJob, File pFile) {
    LoaderErrorEventListener[] listeners = mLoaderErrorEventListeners;
    if (listeners == null)
      return;
    LoaderEvent event = new LoaderEvent(this, pJob.getID(), pFile);
    for (LoaderErrorEventListener l : listeners)
      l.itemErrored(event);
  }
}
