package atg.vfs.file;

import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactory;
import atg.vfs.VirtualFileSystemFactoryManager;

import java.io.File;
import java.util.Properties;

/**
 * Factory for LocalFileSystem objects: it handles "file:" URIs, the rest of
 * the URI being the path of the root folder.
 */
public class LocalFileSystemFactory implements VirtualFileSystemFactory {

  static final String PROVIDER_NAME = "LocalFileSystem";

  static final String URI_PREFIX = "file:";

  static {
    // Registers when the class is loaded, as VFSService expects of a factory it names.
    VirtualFileSystemFactoryManager.getInstance().registerVirtualFileSystemFactory(new LocalFileSystemFactory());
  }

  /** @return the name of this provider */
  public String getProviderName() {
    return PROVIDER_NAME;
  }

  /**
   * @param pURI a URI
   * @return true if the URI is a "file:" URI
   */
  public boolean handlesURI(String pURI) {
    return pURI != null && pURI.startsWith(URI_PREFIX);
  }

  /**
   * Returns a LocalFileSystem rooted at the folder that the URI names.
   * @param pURI the URI
   * @param pConfig not used
   * @return the file system
   * @exception VirtualFileSystemException if the URI is not a "file:" URI
   */
  public VirtualFileSystem getVirtualFileSystem(String pURI, Properties pConfig)
    throws VirtualFileSystemException
  {
    if (!handlesURI(pURI))
      throw new VirtualFileSystemException("Cannot create a file system for " + pURI);
    return new LocalFileSystem(new File(pURI.substring(URI_PREFIX.length())));
  }
}
