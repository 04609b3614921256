package atg.repository.loader;

import atg.dtm.TransactionDemarcation;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.repository.content.ContentRootPathProvider;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.transaction.TransactionManager;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;

/**
 * A job of a {@link LoaderManagerImpl}: the files to add, update or remove, each with its type
 * mapping (or the type mapper that finds it), loaded in order when a thread of the manager's
 * job queue runs the job. A file that fails is recorded in the job's error list and the job
 * goes on with the next; the job ends COMPLETE, or FAILED if any file failed. Each file is
 * loaded in a transaction of its own when the manager has a transaction manager.
 */
public class LoaderJob implements InternalJob
{
  /**
   * One file of the job and what to do with it.
   */
  static class Entry
  {
    File mFile;
    OperationType mOperation;
    TypeMapping mMapping;
    String mMappingName;
    TypeMapper mMapper;
    boolean mFlashRemove;

    Entry(File pFile, OperationType pOperation, TypeMapping pMapping, String pMappingName,
          TypeMapper pMapper, boolean pFlashRemove) {
      mFile = pFile;
      mOperation = pOperation;
      mMapping = pMapping;
      mMappingName = pMappingName;
      mMapper = pMapper;
      mFlashRemove = pFlashRemove;
    }

    /** Returns the entry's mapping, from the mapper (by name, or by file) if not given. */
    TypeMapping getMapping() throws UnknownTypeMappingException {
      if (mMapping != null)
        return mMapping;
      if (mMapper == null)
        throw new UnknownTypeMappingException(Util.msg("LoaderManager.noTypeMapper"));
      return (mMappingName != null) ? mMapper.getMapping(mMappingName) : mMapper.getMapping(mFile);
    }
  }

  LoaderManagerImpl mManager;
  JobId mId;
  List<Entry> mEntries;
  volatile JobStatus mStatus;
  ErrorList mErrorList;
  InternalResultList mResultList;

  /**
   * Creates a pending job.
   * @param pManager the manager that runs it
   * @param pId its id
   * @param pEntries its files
   * @param pRecordResults whether it records a result for each file loaded
   */
  LoaderJob(LoaderManagerImpl pManager, JobId pId, List<Entry> pEntries, boolean pRecordResults) {
    mManager = pManager;
    mId = pId;
    mEntries = new ArrayList<Entry>(pEntries);
    mErrorList = new ErrorList(this);
    if (pRecordResults)
      mResultList = new ResultListImpl(this, mEntries.size());
    mStatus = JobStatus.PENDING;
  }

  public JobId getID() { return mId; }
  public JobStatus getStatus() { return mStatus; }
  public ErrorList getErrorList() { return mErrorList; }
  public InternalResultList getResultList() { return mResultList; }

  /**
   * Sets the status and tells the manager's job listeners.
   */
  public void refreshStatus(JobStatus pStatus) {
    mStatus = pStatus;
    mManager.fireJobEvent(this, pStatus);
  }

  /**
   * Loads the job's files in order.
   */
  public void runJob() throws LoaderException {
    if (mStatus == JobStatus.CANCELLED)
      return;
    refreshStatus(JobStatus.RUNNING);
    for (Entry entry : mEntries) {
      try {
        runEntry(entry);
      }
      catch (Exception e) {
        String cause = (e.getMessage() == null) ? e.toString() : e.getMessage();
        LoaderException error = new LoaderException(Util.msg("LoaderJob.fileFailed",
          entry.mOperation.toString().toLowerCase(), entry.mFile.getPath(), cause), e);
        if (mManager.isLoggingError())
          mManager.logError(error.getMessage());
        mErrorList.add(entry.mFile.getPath(), error);
        mManager.fireItemErrored(this, entry.mFile);
      }
    }
    refreshStatus(mErrorList.getSize() == 0 ? JobStatus.COMPLETE : JobStatus.FAILED);
  }

  /**
   * Loads one file, in a transaction if the manager has a transaction manager.
   */
  void runEntry(Entry pEntry) throws Exception {
    TransactionManager tm = mManager.getTransactionManager();
    if (tm == null) {
      load(pEntry);
      return;
    }
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(tm, TransactionDemarcation.REQUIRED);
    try {
      load(pEntry);
      rollback = false;
    }
    finally {
      td.end(rollback);
    }
  }

  /**
   * Adds, updates or removes the item of one file.
   */
  void load(Entry pEntry) throws Exception {
    File file = pEntry.mFile;
    OperationType op = pEntry.mOperation;
    TypeMapping mapping = pEntry.getMapping();
    MutableRepository repository = mapping.getRepository();
    String descriptor = mapping.getItemDescriptorName();
    UpdatePropertyConfiguration config = mapping.getUpdatePropertyConfiguration();
    String path = contentPath(file, mapping);
    String pathProperty = TypeMappingImpl.hasPathProperty(config) ? mapping.getPathPropertyName() : null;

    String id = null;
    if (config == UpdatePropertyConfiguration.ID_EQUALS_FILE_PATH ||
        config == UpdatePropertyConfiguration.CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP)
      id = path;
    else if (TypeMappingImpl.isContentDefinedId(config) && (op != OperationType.REMOVE || pathProperty == null))
      id = contentId(file);

    MutableRepositoryItem item;
    if (op == OperationType.ADD) {
      if (findItem(repository, descriptor, id, pathProperty, path) != null)
        throw new LoaderException(Util.msg("LoaderJob.itemExists", descriptor, id == null ? path : id));
      if (id == null && mapping.getIdGenerator() != null)
        id = (mapping.getJobIdSpace() == null) ? mapping.getIdGenerator().generateStringId() :
          mapping.getIdGenerator().generateStringId(mapping.getJobIdSpace());
      item = (id == null) ? repository.createItem(descriptor) : repository.createItem(id, descriptor);
      setProperties(item, file, mapping, pathProperty, path);
      repository.addItem(item);
    }
    else {
      if (id == null && pathProperty == null)
        throw new LoaderException(Util.msg("LoaderJob.cannotFindItem", config));
      item = findItem(repository, descriptor, id, pathProperty, path);
      if (item == null) {
        if (pEntry.mFlashRemove)
          return;
        throw new LoaderException(Util.msg("LoaderJob.noItem", descriptor, id == null ? path : id));
      }
      if (op == OperationType.UPDATE) {
        setProperties(item, file, mapping, pathProperty, path);
        repository.updateItem(item);
      }
      else
        repository.removeItem(item.getRepositoryId(), descriptor);
    }
    if (mResultList != null)
      mResultList.add(file.getPath(), item.getRepositoryId(), descriptor, op);
    mManager.fireItemEvent(this, file, op);
  }

  void setProperties(MutableRepositoryItem pItem, File pFile, TypeMapping pMapping,
                     String pPathProperty, String pPath) throws LoaderException {
    if (pPathProperty != null)
      pItem.setPropertyValue(pPathProperty, pPath);
    if (pMapping.getContentHandler() != null)
      pMapping.getContentHandler().setItemProperties(pItem, pFile, pMapping);
  }

  /**
   * Returns the item of the id, or else of the path (in the path property), or null.
   */
  static MutableRepositoryItem findItem(MutableRepository pRepository, String pDescriptor, String pId,
                                        String pPathProperty, String pPath) throws Exception {
    if (pId != null)
      return pRepository.getItemForUpdate(pId, pDescriptor);
    if (pPathProperty == null)
      return null;
    RepositoryView view = pRepository.getView(pDescriptor);
    QueryBuilder qb = view.getQueryBuilder();
    RepositoryItem[] found = view.executeQuery(qb.createComparisonQuery(
      qb.createPropertyQueryExpression(pPathProperty), qb.createConstantQueryExpression(pPath),
      QueryBuilder.EQUALS));
    return (found == null || found.length == 0) ? null :
      pRepository.getItemForUpdate(found[0].getRepositoryId(), pDescriptor);
  }

  /**
   * Returns the file's path under the mapping's content root, starting with '/', or its
   * absolute path if there is no root.
   * @exception NotUnderContentRootPathException if the file is not under the root
   */
  static String contentPath(File pFile, TypeMapping pMapping) throws NotUnderContentRootPathException {
    Path file = pFile.toPath().toAbsolutePath().normalize();
    ContentRootPathProvider provider = pMapping.getContentRootPathProvider();
    String root = (provider == null) ? null : provider.getContentRootPath();
    if (root == null)
      return file.toString().replace(File.separatorChar, '/');
    Path rootPath = new File(root).toPath().toAbsolutePath().normalize();
    if (!file.startsWith(rootPath))
      throw new NotUnderContentRootPathException(Util.msg("LoaderJob.notUnderRoot", pFile.getPath(), root));
    return "/" + rootPath.relativize(file).toString().replace(File.separatorChar, '/');
  }

  /**
   * Returns the text of the file's &lt;repository-update-id&gt; element.
   */
  static String contentId(File pFile) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setExpandEntityReferences(false);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    NodeList ids = factory.newDocumentBuilder().parse(pFile)
      .getElementsByTagName(SimpleContentHandler.REPOSITORY_UPDATE_ID);
    String id = (ids.getLength() == 0) ? null : ids.item(0).getTextContent().trim();
    if (id == null || id.length() == 0)
      throw new LoaderException(Util.msg("LoaderJob.noContentId", pFile.getPath(),
                                         SimpleContentHandler.REPOSITORY_UPDATE_ID));
    return id;
  }

  public String toString() {
    return "LoaderJob(" + mId + ", " + mStatus + ")";
  }
}
