package atg.service.asset;

import atg.beans.DynamicBeanDescriptor;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.VersionManager;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

/**
 * Helpers of the asset wrappers: the URIs that name an asset of each family (a Nucleus
 * component, a repository item, a virtual file), display names, and the version manager that
 * versioned assets belong to.
 * <p>
 * An asset URI is the family name, a colon and the asset's path:
 * <code>nucleus:/atg/some/Component</code>,
 * <code>RepositoryItem:/atg/some/Repository/descriptor/id</code>,
 * <code>VirtualFile:/atg/some/FileSystem/path/of/file</code>.
 */
public class AssetUtils {

  /** The Nucleus path of the version manager used when none is set. */
  public static final String VERSION_MANAGER_PATH = "/atg/epub/version/VersionManagerService";

  /** The version manager, once set or resolved. */
  private static VersionManager sVersionManager;

  /**
   * Sets the version manager that versioned assets belong to.
   * @param pVersionManager the version manager
   */
  public static void setVersionManager(VersionManager pVersionManager) {
    sVersionManager = pVersionManager;
  }

  /**
   * @return the version manager set, or else the one at {@link #VERSION_MANAGER_PATH} of the
   * running Nucleus
   */
  public static VersionManager getVersionManager() {
    if (sVersionManager == null && Nucleus.getGlobalNucleus() != null)
      sVersionManager =
        (VersionManager) Nucleus.getGlobalNucleus().resolveName(VERSION_MANAGER_PATH);
    return sVersionManager;
  }

  /**
   * The name shown for an item descriptor: the display name of its bean descriptor, or else the
   * descriptor's name.
   * @param pDescriptor the item descriptor
   * @return the display name, or null for a null descriptor
   */
  public static String getRepositoryItemDescriptorDisplayName(RepositoryItemDescriptor pDescriptor) {
    if (pDescriptor == null)
      return null;
    DynamicBeanDescriptor bean = pDescriptor.getBeanDescriptor();
    String name = bean == null ? null : bean.getDisplayName();
    return name == null || name.length() == 0 ? pDescriptor.getItemDescriptorName() : name;
  }

  /**
   * Builds the URI of an asset. The asset is given by exactly one of: a Nucleus path alone; a
   * repository item; a virtual file; a repository path with an item descriptor name and an id; a
   * virtual file system's Nucleus path (in pNucleusPath) with a file path.
   * @param pNucleusPath the path of a component, or of the file system of pFilePath
   * @param pRepositoryItem a repository item
   * @param pVirtualFile a virtual file
   * @param pRepositoryPath the Nucleus path of the repository of an item given by name
   * @param pItemDescriptorName the item descriptor of an item given by name
   * @param pRepositoryId the id of an item given by name
   * @param pFilePath the path of a file within the file system at pNucleusPath
   * @return the asset's URI
   * @throws RepositoryException if the item's descriptor cannot be had
   * @throws AssetResolverException if the arguments name no asset
   */
  public static String createAssetURI(String pNucleusPath, RepositoryItem pRepositoryItem,
                                      VirtualFile pVirtualFile, String pRepositoryPath,
                                      String pItemDescriptorName, String pRepositoryId,
                                      String pFilePath)
    throws RepositoryException, AssetResolverException
  {
    if (pRepositoryItem != null)
      return createURI(RepositoryAssetWrapper.ASSET_FAMILY,
                       getRepositoryPath(pRepositoryItem.getRepository()),
                       pRepositoryItem.getItemDescriptor().getItemDescriptorName(),
                       pRepositoryItem.getRepositoryId());
    if (pVirtualFile != null) {
      VirtualFileSystem vfs = pVirtualFile.getFileSystem();
      String vfsPath = vfs instanceof GenericService
        ? ((GenericService) vfs).getAbsoluteName() : vfs == null ? null : vfs.getVFSName();
      return createURI(VirtualFileAssetWrapper.ASSET_FAMILY, vfsPath, pVirtualFile.getPath());
    }
    if (pRepositoryPath != null && pItemDescriptorName != null && pRepositoryId != null)
      return createURI(RepositoryAssetWrapper.ASSET_FAMILY, pRepositoryPath,
                       pItemDescriptorName, pRepositoryId);
    if (pNucleusPath != null && pFilePath != null)
      return createURI(VirtualFileAssetWrapper.ASSET_FAMILY, pNucleusPath, pFilePath);
    if (pNucleusPath != null)
      return createURI(NucleusAssetWrapper.ASSET_FAMILY, pNucleusPath);
    throw new AssetResolverException("No asset is named to build a URI for");
  }

  /**
   * @return the Nucleus path of a repository that is a component, or else its name
   */
  static String getRepositoryPath(Repository pRepository) {
    if (pRepository instanceof GenericService)
      return ((GenericService) pRepository).getAbsoluteName();
    return pRepository.getRepositoryName();
  }

  /**
   * Joins a family and path segments to a URI, with one "/" between segments.
   */
  static String createURI(String pFamily, String... pSegments) {
    StringBuilder uri = new StringBuilder(pFamily).append(':');
    for (String segment : pSegments) {
      if (segment == null)
        continue;
      if (uri.charAt(uri.length() - 1) != '/' && !segment.startsWith("/"))
        uri.append('/');
      else if (uri.charAt(uri.length() - 1) == '/' && segment.startsWith("/"))
        segment = segment.substring(1);
      uri.append(segment);
    }
    return uri.toString();
  }
}
