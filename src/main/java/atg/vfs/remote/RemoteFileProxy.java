package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 *  This class is a remote proxy supporting remote access to an atg.vfs.VirtualFile object.
 *
 *
 */
public interface RemoteFileProxy extends Remote {
  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   *  Class version string
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteFileProxy.java#4 $$Change: 1179550 $";


  //-------------------------------------
  // Methods implementing VirtualFile
  //-------------------------------------
  /**
  * Get an input stream for reading the contents of this resource.
  * @return an input stream for reading the contents of this resource.
  */
  public InputStream getInputStream() throws IOException, RemoteException;
  /**
  * Get an output stream for writing the contents of this resource.
  * @return an output stream for writing the contents of this resource.
  */
  public OutputStream getOutputStream() throws IOException, RemoteException;
  /**
  * Get the child resource (file or directory) identified by the given name.
  * @param name name of the file/directory child.
  * @return a file object corresponding desired resource.
  */
  public VirtualFile getChild(String name) throws RemoteException;
  /**
  * Get the child resource (file or directory) identified by the given path.
  * @param pPath relative path to the resource from this resource.
  * @return a file object corresponding to the desired resource.
  */
  public VirtualFile getChild(VirtualPath pPath) throws RemoteException;
  /**
  * @return a describing string for the VirtualFile.
  */
  public String proxyToString() throws RemoteException;

  //-------------------------------------
  // Methods implementing File
  //-------------------------------------
  /**
   * Return the file or last component of the directory portion of this file
   */
  public String getName() throws RemoteException;

    /**
   * Return the absolute path of this file as a VirtualPath
   */
  public VirtualPath getVirtualPath() throws RemoteException;

  /**
   * Return the relative path to this file
   */
  public String getPath() throws RemoteException;

  /**
   * Return the absolute path of this file
   */
  public String getAbsolutePath() throws RemoteException;

  /**
   * Return the canonical path of this file
   */
  public String getCanonicalPath() throws IOException, RemoteException;

  /**
   * Returns the absolute path of the parent of the file
   */
  public String getParent() throws RemoteException;

  /**
   *  Returns the VirtualFile for the parent of the file
   */
  public VirtualFile getParentFile() throws RemoteException;

  /**
   * Return true if entity exists, else false
   */
  public boolean exists() throws RemoteException;

  /**
   * Return true if it can write to the file, else false
   */
  public boolean canWrite() throws RemoteException;

  /**
   * Return true if it can read from the file, else false
   */
  public boolean canRead() throws RemoteException;

  /**
   * Return true if entity is a file, else false
   */
  public boolean isFile() throws RemoteException;

  /**
   * Return true if entity is a directory, else false
   */
  public boolean isDirectory() throws RemoteException;

  /**
   * Return true if path is absolute, else false
   */
  public boolean isAbsolute() throws RemoteException;

  /**
   * Return last modified date
   */
  public long lastModified() throws RemoteException;

    /**
     * Set last modified date
     */
    public void setLastModified(long pTime) throws IOException, RemoteException;
    
  /**
   * Return length
   */
  public long length() throws RemoteException;

  /**
   * Make directory
   */
  public boolean mkdir() throws RemoteException;

    /**
     * Move file to a new location -- denoted by "dest" -- and returning
     * true iff the move was successful.
     */
    public boolean renameTo(VirtualFile dest) throws RemoteException;

  /**
   * Make this file's directory (and any parent directories), if it doesn't
   * already exist
   */
  public boolean mkdirs() throws RemoteException;

  /**
   * Get a list of files
   */
  public java.lang.String[] list() throws RemoteException;

  /**
   * Get a list of files matching pFilter
   */
  public java.lang.String[] list(VirtualFilenameFilter pFilter) throws RemoteException;
  
  /**
   * Get a list of file paths by FileType
   */
  public java.lang.String[] list(String pFileType) throws RemoteException;
  
  /**
   * Delete file
   */
  public boolean delete() throws RemoteException;

  /**
   * Return an external representation of the file, appropriate for the
   * implementation.
   */
  public String toExternalForm() throws RemoteException;

  /**
   * Returns true iff there is another file in its parent directory that more
   * or less matches this one except in case of one or more components
   * in the file path or file name.
   */
  public boolean hasDifferentCase() throws RemoteException;

  /**
   * Return the file system in which this file resides.
   */
  public VirtualFileSystem getFileSystem() throws RemoteException;
  
  /**
   * Only IOException is declared. RMI accepts this because RemoteException is a subclass of
   * IOException.
   */
  public long getChecksum()
    throws IOException;

  /**
   * Declares IOException rather than RemoteException; RemoteFile still catches RemoteException
   * here and maps it to 0.
   */
  public int getVersion()
    throws IOException;
  
  /**
   * The returned value is marshalled back to the caller, so it must be serializable or remote to
   * cross the connection.
   */
  public Object getMetadataValue (String pKey)
    throws IOException;
  
  /**
   * pValue is marshalled to the server by value; later changes to the caller's object do not reach
   * the stored metadata.
   */
  public void setMetadataValue (String pKey, Object pValue)
    throws IOException;
  
  /**
   * The map and its values are copied to the server when called; later changes to the caller's map
   * have no effect there.
   */
  public void setAllMetadata (Map<String, Object> pMetadata)
    throws IOException;
}
