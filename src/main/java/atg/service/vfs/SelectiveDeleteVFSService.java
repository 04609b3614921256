package atg.service.vfs;

import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.file.SelectiveDeleteFileSystem;

import java.util.HashSet;
import java.util.Set;

/**
 *  A local VFS based on LocalFileSystem that uses
 *  SelectiveDeleteFileSystem in place of LocalFileSystem.
 *  <P>
 *  The configured file extensions and file paths are handed to the
 *  SelectiveDeleteFileSystem, which protects matching files from deletion.
 * @see atg.vfs.file.SelectiveDeleteFileSystem
 * @see atg.vfs.file.LocalFileSystem
 */
public class SelectiveDeleteVFSService 
    extends LocalVFSService 
    implements VirtualFileSystem, VirtualFileSystemWrapper {

  //-----------------------------------------
  // Class Version Identifiers.
  //-----------------------------------------

  /**
   *  Version string with date, time, filename, and revision number.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/service/vfs/SelectiveDeleteVFSService.java#3 $$Change: 1174377 $";

  /**
   *  List of file extensions to be preserved.
   * 
   *  <P> This should be a list of Strings, each entry being of the form...
   *  <PRE>
   *    "jsp"
   *  </PRE>
   */
  private String[] mFileExtensions = null;

  /**
   *  Returns the list of settable file extensions to be prevented from deleteing.
   *  @return an array of String
   */
  public String[] getFileExtensions() { return mFileExtensions; }

  /**
   *  Service property "fileExtensions"
   *  
   *  Sets the list of files extensions that should be protected.
   *  If a file name matches one of these extensions, the SelectiveDeleteFileSystem
   *  will not delete it.
   *  
   *  @param pSettableExtensions  The array of file extensions to be protected.
   */
  public void setFileExtensions(String[] pSettableExtensions) {
    // The array is kept as given, not copied, so later changes to it are seen by the next
    // createVFS call.
    mFileExtensions = pSettableExtensions;
  }

  /**
   *  List of file paths to be preserved.
   * 
   *  <P> This should be a list of Strings, each entry being of the form...
   *  <PRE>
   *      "/mytemp/myjunk"
   *  </PRE>
   */
  private String[] mFilePaths = null;
  /**
   *  Gets the array of String Petterns which resolve to files to be prevented from deleteing.
   *  @return an array of String
   */
  public String[] getFilePaths() { return mFilePaths; }

  /**
   *  Service property "filePaths"
   *  
   *  Sets the list of files paths that should be protected.
   *  If a file name matches one of these patterns, then
   *  the SelectiveDeleteFileSystem will not delete any matching file. 
   *  
   *  @param pFilePaths  The array of file paths to be protected.
   */
  public void setFilePaths(String[] pFilePaths) {
    mFilePaths = pFilePaths;
  }


  /**
   *  Creates a SelectiveDeleteFileSystem for the local directory,
   *  configured with the protected extensions and paths.
   */
  protected LocalFileSystem createVFS() {
    // The filesystem is rooted at getLocalDirectory(). The protected extensions and paths are
    // copied into it only here, as they stand when this method runs.
    SelectiveDeleteFileSystem vfs = new SelectiveDeleteFileSystem (getLocalDirectory ());
    // A HashSet drops duplicates, so listing "jsp" twice protects it once.
    Set extensions = new HashSet();
    String[] strExts = getFileExtensions();
    // When no extensions are configured, setFileExtensions is never called and the filesystem
    // keeps its own default.
    if (strExts != null) {
      for (int i=0; i < strExts.length; i++) 
        extensions.add (strExts[i]);
      vfs.setFileExtensions (extensions);
    }
    Set filePaths = new HashSet ();
    String[] paths = getFilePaths();
    // When no paths are configured, setFilePaths is never called, the same as for extensions.
    if (paths != null) {
      for (int i=0; i < paths.length; i++) 
        filePaths.add (paths[i]);
      vfs.setFilePaths (filePaths);
    }
    return vfs;
  }

}
