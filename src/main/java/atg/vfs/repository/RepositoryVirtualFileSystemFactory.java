package atg.vfs.repository;

import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.content.ContentRepository;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactory;
import atg.vfs.VirtualFileSystemFactoryManager;

import java.util.Properties;

/**
 * Factory for RepositoryVirtualFileSystemImpl objects: it handles
 * "repository:" URIs, the rest of the URI being the Nucleus path of the
 * content repository. The properties rootFolderPath, itemDescriptorNames
 * (separated by ":"), mutableItemDescriptorName and
 * mutableFolderDescriptorName configure the file system.
 */
public class RepositoryVirtualFileSystemFactory implements VirtualFileSystemFactory {

  static final String PROVIDER_NAME = "RepositoryVirtualFileSystem";

  static final String URI_PREFIX = "repository:";

  static {
    // Registers when the class is loaded, as VFSService expects of a factory it names.
    VirtualFileSystemFactoryManager.getInstance().registerVirtualFileSystemFactory(new RepositoryVirtualFileSystemFactory());
  }

  /** @return the name of this provider */
  public String getProviderName() {
    return PROVIDER_NAME;
  }

  /**
   * @param pURI a URI
   * @return true if the URI is a "repository:" URI
   */
  public boolean handlesURI(String pURI) {
    return pURI != null && pURI.startsWith(URI_PREFIX);
  }

  /**
   * Returns a file system over the content repository that the URI names,
   * in the running Nucleus.
   * @param pURI the URI
   * @param pConfig the file system's properties, or null
   * @return the file system
   * @exception VirtualFileSystemException if the URI is not a "repository:"
   * URI or names no content repository
   */
  public VirtualFileSystem getVirtualFileSystem(String pURI, Properties pConfig)
    throws VirtualFileSystemException
  {
    if (!handlesURI(pURI))
      throw new VirtualFileSystemException("Cannot create a file system for " + pURI);
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object repository = (nucleus == null) ? null : nucleus.resolveName(pURI.substring(URI_PREFIX.length()));
    if (!(repository instanceof ContentRepository))
      throw new VirtualFileSystemException("No content repository for " + pURI);
    Properties config = (pConfig == null) ? new Properties() : pConfig;
    return new RepositoryVirtualFileSystemImpl(
      (ContentRepository)repository,
      (repository instanceof ApplicationLogging) ? (ApplicationLogging)repository : null,
      pURI,
      config.getProperty("rootFolderPath"),
      StringUtils.splitStringAtString(config.getProperty("itemDescriptorNames"), VirtualFileSystemFactoryManager.DELIMITER),
      config.getProperty("mutableItemDescriptorName"),
      config.getProperty("mutableFolderDescriptorName"));
  }
}
