package atg.vfs;

import java.util.Properties;

/**
 * Implementers of this interface will be able to create virtual file systems
 * for a given URI.
 */
public interface VirtualFileSystemFactory {
  /**
   * The manager asks factories in registration order, and the first whose handlesURI returns true
   * builds the file system, so handlesURI should only accept URIs its factory can build.
   */
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemFactory.java#3 $$Change: 1174377 $";

  /**
   * Return the name of the factory object
   */
  public String getProviderName();

  /**
   * Return <code>true</code> if this factory implements a specified URI
   */
  public boolean handlesURI(String pURI);

  /**
   * Create a virtual file system for the specified URI.
   * @param pURI the URI of the file system to be created.
   * @param pConfig the properties used to initialise the created file system.
   */
  public VirtualFileSystem getVirtualFileSystem(String pURI,
                                                Properties pConfig)
       throws VirtualFileSystemException;

}
