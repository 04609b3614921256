package atg.adapter.gsa.sqlimport;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.CompositeKey;
import atg.versionmanager.Workspace;

import java.util.Collection;
import java.util.Map;

/**
 * 
 * <p>An import manifest represents all or part of an import. It is responsible for parsing a set of created repository items and then
 * determining how to interact with them for each item independently. A manifest may represent all operations 
 * within an import or a subset.</p>
 * <p>An import manifest may be made up of a collection of child manifest objects - however individual item information should
 * only reside in the leaf manifest objects.</p>
 * 
 * 
 */
public interface ImportManifest {

  /**
   * Version identifier of this class.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/adapter/gsa/sqlimport/ImportManifest.java#4 $$Change: 1179550 $";

  /**
   * Returns the paths of all repositories affected by this manifest.
   * 
   * @return The affected repository paths
   */
  public Collection<String> getAffectedRepositories();

  /**
   * Return the set of item descriptors
   * 
   * @param pRepositoryPath The repository path from which the item descriptors are obtained
   * @return The affected item descriptors
   */
  Collection<String> getAffectedItemDescriptors(String pRepositoryPath);

  /**
   * Returns the affected repository ids of the specified repository, grouped by item descriptor.
   * 
   * @param pRepositoryPath The path to query
   * @return A map of item descriptor name to the IDs which identify the affected repository items.
   */
  Map<String, Collection<String>> getAffectedRepositoryIDs(String pRepositoryPath);

  /**
   * Returns the IDs of all repository items for the specified repository path and item descriptor involved in the import.
   * 
   * @param pRepositoryPath The repository path to query for
   * @param pItemDescriptor The item descriptor to query for
   * @return The list of IDs
   */
  Collection<String> getAffectedRepositoryIDs(String pRepositoryPath, String pItemDescriptor);

  /**
   * Returns the default repository path associated with this import manifest
   * @return The default path
   */
  String getDefaultRepositoryPath();

  /**
   * Returns the workspace associated with this import manifest
   * @return The workspace
   */
  Workspace getWorkspace();

  /**
   * Returns the total count of all repository ids found in this manifest.
   * 
   * @return The count of all repository items
   */
  int getTotalOperationCount();

  /**
   * 
   * @param pWorkspace The workspace in which the versioned import operations represented by this
   * manifest should take place.
   */
  void setWorkspace(Workspace pWorkspace);

  /**
   * This method can be called to commit any new ids that have been reserved for newly created items.
   * 
   * @throws ImportException If an error occurs committing the ids.
   */
  void commitNewIds() throws ImportException;

  /**
   * Reserves the specified id, prior to committing an import.
   * 
   * @param pItemDescriptor Item descriptor from which identifier is generated.
   * @param pRepositoryId The identifier.
   * @throws ImportException If an error occurs reserving the specified identifier.
   */
  void reserveId(GSAItemDescriptor pItemDescriptor, CompositeKey pRepositoryId) throws ImportException;

  /**
   * This method returns the ImportUnit for performing the specified operation on the parsed item.
   * @param pParsedItem The ParsedItem
   * @param pOpType The type of operation
   * @return The SQL representing the operation on this repository item
   * @throws ImportException If an exception occurs
   */
  IndependentImportUnit getSQL(ParsedRepositoryItem pParsedItem, OperationType pOpType)
    throws ImportException;

  /**
   * This method is used to flush caches held by the manifest.
   */
  void flush();
}
