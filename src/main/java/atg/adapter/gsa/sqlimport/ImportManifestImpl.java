package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.repository.CompositeKey;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.service.idgen.IdMarker;
import atg.service.idgen.Util;
import atg.versionmanager.Workspace;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of ImportManifest.
 * 
 */
public class ImportManifestImpl implements ImportManifest {

  /**
   * Version identifier of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportManifestImpl.java#4 $$Change: 1179550 $";


  private final String mDefaultRepositoryPath;
  private Workspace mWorkspace;
  /**
   * There is one IdMarker per IdGenerator. Item descriptors that share a generator therefore mark
   * into the same marker, and commitNewIds commits them together.
   */
  Map mIdMarkers = new HashMap(89);

  /**
   * Construct an import manifest implementation.
   * 
   * @param pDefaultRepositoryPath default repository path
   * @param pWorkspace The VersionRepository workspace associated with this manifest.
   */
  public ImportManifestImpl(String pDefaultRepositoryPath, Workspace pWorkspace) {
    // The workspace can be replaced later through setWorkspace.
    mDefaultRepositoryPath = pDefaultRepositoryPath;
    mWorkspace = pWorkspace;
  }

  /**
   * @see atg.adapter.gsa.sqlimport.ImportManifest#setWorkspace(atg.versionmanager.Workspace)
   */
  @Override
  public void setWorkspace(Workspace pWorkspace) {
    mWorkspace = pWorkspace;
  }
  
  /**
   * @return The workspace for this import manifest
   * @see atg.adapter.gsa.sqlimport.ImportManifest#getWorkspace()
   */
  @Override
  public Workspace getWorkspace() {
    return mWorkspace;
  }


  /**
   * This maps repository path to item descriptor name to a set of IDs. Using a HashSet is what
   * lets add detect duplicates.
   */
  private Map<String, Map<String, Collection<String>>> mInternalMap =
    new HashMap<String, Map<String, Collection<String>>>();
  /**
   * This counts distinct path, descriptor and ID triples only; duplicates are not counted.
   */
  private int mTotalItems = 0;
  /**
   * This caches, per repository, item descriptor name to repository ID to version number. It is
   * filled on first use for the workspace current at that moment, and only flush empties it.
   */
  private Map<VersionRepository, Map<String, Map<String, Integer>>> mCheckedoutVersionedIDsCache =
    new HashMap<VersionRepository, Map<String, Map<String, Integer>>>();

  /**
   * Return the affected repository paths
   * @return the affected repository paths.
   */
  @Override
  public Collection<String> getAffectedRepositories() {
    // This is a live read-only view, so paths added later show up through it.
    return Collections.unmodifiableCollection(mInternalMap.keySet());
  }

  @Override
  public Collection<String> getAffectedItemDescriptors(String pRepositoryPath) {
    if (mInternalMap.keySet().contains(pRepositoryPath)) {
      Map<String, Collection<String>> itemDescriptorsToIds = mInternalMap.get(pRepositoryPath);
      return Collections.unmodifiableCollection(itemDescriptorsToIds.keySet());
    }
    // An unknown path gives an empty set, never null.
    return Collections.EMPTY_SET;
  }

  /**
   * Return the default repository path
   * @return The default repository path for this manifest implementation
   */
  @Override
  public String getDefaultRepositoryPath() {
    return mDefaultRepositoryPath;
  }

  @Override
  public Collection<String> getAffectedRepositoryIDs(String pRepositoryPath, String pItemDescriptorName) {
    if (mInternalMap.keySet().contains(pRepositoryPath)) {
      Map<String, Collection<String>> itemDescriptorsToIds = mInternalMap.get(pRepositoryPath);
      Collection<String> ids = itemDescriptorsToIds.get(pItemDescriptorName);
      if (ids == null) {
        // An unknown item descriptor under a known path also gives an empty set.
        return Collections.EMPTY_SET;
      }
      return Collections.unmodifiableCollection(ids);
    }
    return Collections.EMPTY_SET;
  }

  @Override
  public Map<String, Collection<String>> getAffectedRepositoryIDs(String pRepositoryPath) {
    if (mInternalMap.keySet().contains(pRepositoryPath)) {
      Map<String, Collection<String>> itemDescriptorsToIds = mInternalMap.get(pRepositoryPath);
      // The outer map is copied, so descriptors added later are not visible. The inner sets are
      // wrapped, not copied, so new IDs under existing descriptors are visible.
      return makeImmutable(itemDescriptorsToIds);
    }
    return Collections.EMPTY_MAP;
  }

  /**
   * Add the repository Id to the repository manifest.
   * 
   * @param repositoryPath the repository path
   * @param itemDescriptorName the item descriptor name
   * @param id the id of the repository item
   * @return true if the repositoryId has already been added
   */
  protected boolean add(String repositoryPath, String itemDescriptorName, String id) {

    // Example: adding ("/a", "p", "1") twice returns false and then true, and the total stays at
    // 1. A newly created set can never hold a duplicate.
    Map<String, Collection<String>> itemDescToIdsMap = mInternalMap.get(repositoryPath);

    boolean duplicate = false;

    if (itemDescToIdsMap == null) {
      Map<String, Collection<String>> itemDescToIdsMapNew = new HashMap<String, Collection<String>>();
      Collection<String> Ids = new HashSet<String>();
      Ids.add(id);
      itemDescToIdsMapNew.put(itemDescriptorName, Ids);
      mInternalMap.put(repositoryPath, itemDescToIdsMapNew);
    } else if (itemDescToIdsMap != null) {
      Collection<String> idCollection = itemDescToIdsMap.get(itemDescriptorName);
      if (idCollection == null) {
        idCollection = new HashSet<String>();
        idCollection.add(id);
        itemDescToIdsMap.put(itemDescriptorName, idCollection);
      } else {
        duplicate = !idCollection.add(id);
      }
    }
    if (!duplicate) {
      mTotalItems++;
    }
    return duplicate;
  }


  /**
   * This method returns the ImportUnit for performing the specified operation on the parsed item.
   * @param pParsedItem The ParsedItem
   * @param pOpType The type of operation
   * @return IndependentImportUnit the SQL that represents the import operation on this repositoryItem.
   * @throws ImportException If an error occurs
   */
  @Override
  public IndependentImportUnit getSQL(ParsedRepositoryItem pParsedItem, OperationType pOpType)
    throws ImportException {
    IndependentImportUnit SQL = null;
    // Whether the item is checked out in the manifest workspace decides which SQL is built. An
    // operation type not listed below leaves the result null.
    boolean checkedOut = isCheckedOut(pParsedItem);
    
    switch (pOpType) {
      case ADD:
        // An add for an item that already exists in the workspace becomes an update of the
        // checked-out version.
        if (checkedOut) {
          // If the item is checked out then we will do the update
          SQL = new UpdateItemSQL(pParsedItem, getCheckedOutVersionId(pParsedItem));
        } else {
          // create an add sql object
          SQL = new AddItemSQL(pParsedItem, getWorkspace());
        }
        break;
      case UPDATE:
        if (checkedOut) {
          SQL = new UpdateItemSQL(pParsedItem, getCheckedOutVersionId(pParsedItem));
        } else {
          // Update and remove require an existing checked-out item; otherwise the import fails
          // with an ImportException.
          throw new ImportException("Repository item specified under update-item tag does not exists. " + pParsedItem.toString());
        }
        break;
      case REMOVE:
        if (isCheckedOut(pParsedItem)) {
          
          SQL = new RemoveItemSQL(pParsedItem, getCheckedOutVersionId(pParsedItem), getWorkspace());
        } else {
          throw new ImportException("Repository item specified under remove-item tag does not exists. " + pParsedItem.toString());
        }
        break; 
    }
    

    return SQL;
  }

  /**
   * Determines if the specified repository item is checked out
   * 
   * @param pParsedItem The repository item
   * @return true if the specified repository item is checked out in the manifest workspace
   */
  private boolean isCheckedOut(ParsedRepositoryItem pParsedItem) throws ImportException {
    boolean checkedOut;
    MutableRepository repository = pParsedItem.getRepository();
    String itemDescName = pParsedItem.getItemDescriptorName();
    String repositoryId = pParsedItem.getRepositoryId();

    // Only version repositories are accepted. Any other repository raises
    // UnsupportedOperationException, not ImportException.
    if (repository instanceof VersionRepository) {
      VersionRepository versionRepository = (VersionRepository) repository;

      Map versionIDsInLine = getAndCacheCheckedOutIDs(versionRepository);

      Map IDs = getCheckedOutIDsInHierarchy(
        (VersionRepository) repository,
        itemDescName,
        versionIDsInLine,
        repositoryId);

      // The item counts as checked out when its ID appears under any branch descriptor of its
      // type.
      if (IDs != null && IDs.keySet().contains(repositoryId)) {
        checkedOut = true;
      } else {
        checkedOut = false;
      }
    } else {
      throw new java.lang.UnsupportedOperationException(
        "Only VersionRepository instances are supported. Found '"
          + repository.getClass()
          + "'");
    }

    return checkedOut;
  }

  /**
   * returns the checkedout versionId associated with the repository item.
   * @param pParsedItem The ParsedItem
   * @return GSAId
   * @throws ImportException If an error occurs
   */
  private GSAId getCheckedOutVersionId(ParsedRepositoryItem pParsedItem) throws ImportException {
    MutableRepository repository = pParsedItem.getRepository();
    String itemDescName = pParsedItem.getItemDescriptorName();
    String repositoryId = pParsedItem.getRepositoryId();

    if (repository instanceof VersionRepository) {
      Map versionIDsInLine = getAndCacheCheckedOutIDs((VersionRepository) repository);
      Map IDs = getCheckedOutIDsInHierarchy(
        (VersionRepository) repository,
        itemDescName,
        versionIDsInLine,
        repositoryId);
      // Callers reach this only after isCheckedOut returned true, so the ID is present in the map.
      Integer ver = (Integer) IDs.get(repositoryId);
      VersionItemDescriptor verDesc;
      try {
        verDesc = (VersionItemDescriptor) ((VersionRepository) repository).getItemDescriptor(itemDescName);
      } catch (RepositoryException e) {
        throw new ImportException(e);
      }
      // The version ID is built from the repository ID and version number, then converted into the
      // raw ID of the wrapped descriptor.
      return verDesc.getWrappedDescriptor().stringToRawId(
        verDesc.getVersionId(repositoryId, ver));
    } else {
      throw new java.lang.UnsupportedOperationException("Only version repositories are supported by this operation.");
    }
  }

  /**
   * Gets the IDs of all checked out versioned repository items represented
   * in the specified 'line'.
   *
   * @param pVersionRepository a VersionRepository
   * @param pVersionItemDescriptorName the name of a versioned type
   * @param pVersionIDsInLine Map of IDs of all checked out versioned repository items represented
   * in the specified 'line'.  MUST call {@link Utils#separateHistoryIDAndVersionNumber(Map)}
   * on the result of {@link VersionRepository#getVersionIDsInLine(Workspace, boolean)}
   * before passing it to this method
   * @param pRepositoryID repositoryID
   * @return the IDs of all checked out versioned repository items represented
   * in the specified 'line'
   * @throws ImportException If an error occurs
   */
  Map getCheckedOutIDsInHierarchy(
    VersionRepository pVersionRepository,
    String pVersionItemDescriptorName,
    Map pVersionIDsInLine,
    String pRepositoryID) throws ImportException {
    VersionItemDescriptor versionDescriptor;
    try {
      versionDescriptor = pVersionRepository.getVersionDescriptor(pVersionItemDescriptorName);
    } catch (RepositoryException e) {
      throw new ImportException(e);
    }
    if (versionDescriptor != null) {
      // Branch descriptors are searched in order, and the first whose map contains the ID wins.
      // The method never returns null.
      VersionItemDescriptor[] branchDescriptors = Utils.getBranchDescriptors(versionDescriptor);
      for (int i = 0; i < branchDescriptors.length; i++) {
        Map IDs =
          (Map) pVersionIDsInLine.get(branchDescriptors[i].getItemDescriptorName());
        if (IDs != null && IDs.keySet().contains(pRepositoryID)) {
          return IDs;
        }
      }
    }
    return Collections.EMPTY_MAP;
  }

  /**
   * Gets the repository ids of all checked out items and their versions for
   * each item descriptor. IDs are modified to remove the history id
   *
   * @param pRepository The VersionRepository
   * @return the repository ids of all checked out items and their versions for each item
   * descriptor
   */
  private Map<String, Map<String, Integer>> getAndCacheCheckedOutIDs(VersionRepository pRepository)
    throws ImportException {

    // The version IDs in line are fetched once per repository and reused until flush.
    Map<String, Map<String, Integer>> cachedIDs = mCheckedoutVersionedIDsCache.get(pRepository);

    if (cachedIDs == null) {

      Map<String, Map<String, Integer>> versionIDsInLine;
      try {
        // The history ID and version number are split here, as getCheckedOutIDsInHierarchy
        // requires.
        versionIDsInLine =
          Utils.separateHistoryIDAndVersionNumber(pRepository.getVersionIDsInLine(mWorkspace, false));
      } catch (RepositoryException e) {
        throw new ImportException(e);
      }

      mCheckedoutVersionedIDsCache.put(pRepository, versionIDsInLine);
    }

    // Return a read-only view of the cached IDs.
    return Collections.unmodifiableMap(mCheckedoutVersionedIDsCache.get(pRepository));

  }
  
  /**
   * Marks the specified id as reserved and in use prior to committing an import.
   * @param pItemDescriptor Item descriptor from which identifier is generated.
   * @param pRepositoryId The identifier.
   * @throws ImportException If the id does not match the id spaces of the item descriptor.
   */
  public void reserveId(GSAItemDescriptor pItemDescriptor, CompositeKey pRepositoryId) 
    throws ImportException 
  {

    // Grab the id generator from the repository.
    GSARepository rep = pItemDescriptor.getGSARepository();
    IdGenerator idGen = rep.getIdGenerator();

    // If there is already an IdMarker for this generator, use it.  Otherwise, create one.
    IdMarker idMarker = (IdMarker) mIdMarkers.get(idGen);
    if (idMarker == null) {
      idMarker = Util.createIdMarker(idGen);
      mIdMarkers.put(idGen, idMarker);
    }

    // Get id space names from the ItemDescriptor
    String[] idSpaceNames = pItemDescriptor.getIdSpaceNames();

    // Mark each value of the composite key.
    Object[] id = pRepositoryId.getValues();
    // The composite key must have exactly one value per ID space. For example, a two-part key
    // needs two ID space names. On a mismatch nothing is marked.
    if(id.length != idSpaceNames.length) {
      String descName = pItemDescriptor.getItemDescriptorName();
      Object[] args = { descName, pRepositoryId };
      throw new ImportException("Id space mismatch.");
    }
    for(int i = 0; i < id.length; i++) {
      // IDs are only marked here; they are committed by commitNewIds.
      idMarker.markId(idSpaceNames[i], id[i].toString());
    }

  }
  /**
   * This method can be called to commit any new ids that have been reserved for newly created items.
   * @throws ImportException If an error occurs committing the ids.
   */
  public void commitNewIds() throws ImportException {

    // The first failing marker stops the loop. Markers before it stay committed, and the ones
    // after it are not committed.
    Iterator i = mIdMarkers.values().iterator();
    while (i.hasNext()) {
      IdMarker marker = (IdMarker) i.next();
      try {
        marker.commitChanges();
      } catch (IdGeneratorException e) {
        throw new ImportException(e);
      }
    }
  }
  private Map<String, Collection<String>> makeImmutable(Map<String, Collection<String>> pItemDescriptorsToIds) {

    Map<String, Collection<String>> newMap = new HashMap<String, Collection<String>>();

    Set<String> keySet = pItemDescriptorsToIds.keySet();
    for (Iterator<String> iter = keySet.iterator(); iter.hasNext();) {
      String key = iter.next();
      Collection<String> coll = pItemDescriptorsToIds.get(key);
      newMap.put(key, Collections.unmodifiableCollection(coll));
    }
    return Collections.<String, Collection<String>> unmodifiableMap(newMap);
  }

  /**
   * Returns the total count of all repository ids found in this manifest.
   * @return the total number of operations represented by this manifest.
   */
  @Override
  public int getTotalOperationCount() {
    return mTotalItems;
  }

  /**
   * This method is used to flush caches held by the manifest.
   * 
   */
  @Override
  public void flush() {
    // Only the checked-out cache is cleared; affected IDs, the item total and ID markers are kept.
    this.mCheckedoutVersionedIDsCache.clear();
  }

}
