package atg.vfs;

import java.io.File;
import java.io.IOException;

/**
 *
 * VirtualFileOpener is a class for managing different kinds of 
 * "opener" classes that take a java.io.File and re-interpret it
 * as a VirtualFile in a suitable VirtualFileSystem.
 * 
 * Overriding openVirtualFileFromFile() is probably not enough;
 * if you are opening nonexistend files (for create) then
 * it may not be obvious how to handle jarfile:// URLs or anything
 * other than java.io.File.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileOpener.java#3 $$Change: 1174377 $
 */

public interface VirtualFileOpener {

  //----------------------------------------
  /** Class version string */
  
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileOpener.java#3 $$Change: 1174377 $";

  /**
   * Open a virtual file from a given file on a local file system
   * @param pFile file
   * @return virtual file corresponding to a given file
   * @exception IOException if we don't know how to interpret the file
   */
  public VirtualFile openVirtualFileFromFile(File pFile) throws IOException;

}
