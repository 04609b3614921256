package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.util.Map;

/**
 *  This class is a remote proxy supporting remote access to an atg.vfs.VirtualFile object.
 *
 *
 */
public class RemoteFileProxyImpl
  extends atg.core.net.RegisteringUnicastRemoteObject implements atg.vfs.remote.RemoteFileProxy {
    
  //-------------------------------------
  // constants
  //-------------------------------------
  /**
   *  Class version string
   */
  public static String CLASS_VERSION =
                                   "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteFileProxyImpl.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // member variables
  //-------------------------------------
  private VirtualFile mFile;

  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
     * Creates a proxy for pFile; a null pFile is reported with a stack trace.
     */
  public RemoteFileProxyImpl(VirtualFile pFile) throws RemoteException {
    mFile = pFile;
    // A null file is still stored and the object is still created. The stack trace only records
    // where the null came from; each later call then fails with NullPointerException on the server
    // side.
    if (pFile == null) {
      new Exception("Null pFile").printStackTrace();
    }
  }

  //-------------------------------------
  // Methods implementing VirtualFile
  //-------------------------------------
  /**
     * Get an input stream for reading the contents of this resource.
     * @return an input stream for reading the contents of this resource.
     */
  public InputStream getInputStream() throws IOException, RemoteException {
    // An InputStream cannot be returned by value, so it is wrapped in a remote stream type. The
    // buffer sits between that wrapper and the file's own stream.
    return new atg.rmi.io.RemoteInputStream(new BufferedInputStream(mFile.getInputStream()));
  }

  /**
     * Get an output stream for writing the contents of this resource.
     * @return an output stream for writing the contents of this resource.
     */
  public OutputStream getOutputStream() throws IOException, RemoteException {
    // Bytes written stay in the server-side buffer until it is flushed or closed, so a caller that
    // never closes may leave the file incomplete.
    return new atg.rmi.io.RemoteOutputStream(new BufferedOutputStream(mFile.getOutputStream()));
  }

  /**
     * Get the child resource (file or directory) identified by the given name.
     * @param name name of the file/directory child.
     * @return a file object corresponding desired resource.
     */
  public VirtualFile getChild(String name) throws RemoteException {
    // The child is wrapped in a new RemoteFile, so each call creates a new proxy object rather
    // than sending the server's file object.
    return new RemoteFile(mFile.getChild(name));
  }

  /**
     * Get the child resource (file or directory) identified by the given path.
     * @param pPath relative path to the resource from this resource.
     * @return a file object corresponding to the desired resource.
     */
  public VirtualFile getChild(VirtualPath pPath) throws RemoteException {
    return new RemoteFile(mFile.getChild(pPath));
  }

  /**
     * @return a describing string for the VirtualFile.
     */
  public String proxyToString() throws RemoteException {
    return mFile.toString();
  }

  //-------------------------------------
  // Methods implementing VirtualFile
  //-------------------------------------
  /**
     * Return the file or last component of the directory portion of this file
     */
  public String getName() throws RemoteException {
    return mFile.getName();
  }

    /**
     * Return the absolute path of this file as a VirtualPath
     */
  public VirtualPath getVirtualPath() throws RemoteException {
    return mFile.getVirtualPath();
  }

  /**
     * Return the relative path to this file
     */
  public String getPath() throws RemoteException {
    return mFile.getPath();
  }

  /**
     * Return the absolute path of this file
     */
  public String getAbsolutePath() throws RemoteException {
    return mFile.getAbsolutePath();
  }

  /**
     * Return the canonical path of this file
     */
  public String getCanonicalPath() throws IOException, RemoteException {
    return mFile.getCanonicalPath();
  }

  /**
     * Returns the absolute path of the parent of the file
     */
  public String getParent() throws RemoteException {
    return mFile.getParent();
  }

  /**
     *  Returns the VirtualFile for the parent of the file
     */
  public VirtualFile getParentFile() throws RemoteException {
    // A null parent marks the root. It is passed through unwrapped so RemoteFile.getParentFile can
    // keep returning null for the root.
    VirtualFile vf = mFile.getParentFile();
    if (vf != null) {
      return new RemoteFile(vf);
    }
    else {
      return null;
    }
  }

  /**
     * Return true if entity exists, else false
     */
  public boolean exists() throws RemoteException {
    return mFile.exists();
  }

  /**
     * Return true if it can write to the file, else false
     */
  public boolean canWrite() throws RemoteException {
    return mFile.canWrite();
  }

  /**
     * Return true if it can read from the file, else false
     */
  public boolean canRead() throws RemoteException {
    return mFile.canRead();
  }

  /**
     * Return true if entity is a file, else false
     */
  public boolean isFile() throws RemoteException {
    return mFile.isFile();
  }

  /**
     * Return true if entity is a directory, else false
     */
  public boolean isDirectory() throws RemoteException {
    return mFile.isDirectory();
  }

  /**
     * Return true if path is absolute, else false
     */
  public boolean isAbsolute() throws RemoteException {
    return mFile.isAbsolute();
  }

  /**
     * Return last modified date
     */
  public long lastModified() throws RemoteException {
    return mFile.lastModified();
  }

    /**
     * Set last modified date
     */
  public void setLastModified(long pTime) throws IOException, RemoteException {
    mFile.setLastModified(pTime);
  }
    
  /**
     * Return length
     */
  public long length() throws RemoteException {
    return mFile.length();
  }

  /**
     * Make directory
     */
  public boolean mkdir() throws RemoteException {
    return mFile.mkdir();
  }

    /**
     * Move file to a new location -- denoted by "dest" -- and returning
     * true iff the move was successful.
     */
  public boolean renameTo(VirtualFile dest) throws RemoteException {
    // dest arrives as a deserialized copy of what the caller passed. A RemoteFile argument still
    // refers back through its own proxy.
    return mFile.renameTo(dest);
  }

  /**
     * Make this file's directory (and any parent directories), if it doesn't
     * already exist
     */
  public boolean mkdirs() throws RemoteException {
    return mFile.mkdirs();
  }

  /**
     * Get a list of files
     */
  public java.lang.String[] list() throws RemoteException {
    return mFile.list();
  }

  /**
     * Get a list of files matching pFilter
     */
  public java.lang.String[] list(VirtualFilenameFilter pFilter) throws RemoteException {
    // pFilter is marshalled by value, so it must be serializable, and its accept logic runs in
    // this server process.
    return mFile.list(pFilter);
  }

  /**
     * Get a list of paths, filtered by FileType
     */
  public java.lang.String[] list(String pFileType) throws RemoteException {
    return mFile.list(pFileType);
  }
  
  /**
     * Delete file
     */
  public boolean delete() throws RemoteException {
    return mFile.delete();
  }

  /**
     * Return an external representation of the file, appropriate for the
     * implementation.
     */
  public String toExternalForm() {
    // No RemoteException is declared; an implementation may narrow the interface's throws clause.
    return mFile.toExternalForm();
  }

  /**
     * Returns true iff there is another file in its parent directory that more
     * or less matches this one except in case of one or more components
     * in the file path or file name.
     */
  public boolean hasDifferentCase() {
    return mFile.hasDifferentCase();
  }

  /**
   * @see VirtualFile#getFileSystem()
   */
  public VirtualFileSystem getFileSystem() throws RemoteException {
    // The file system is wrapped in a new RemoteFileSystem on each call, so callers get a proxy,
    // not the server's object.
    return new RemoteFileSystem(mFile.getFileSystem());
  }
  
  /**
   * @see VirtualFile#getChecksum()
   */
  public long getChecksum() throws IOException {
    return mFile.getChecksum();
  }
  
  /**
   * @see VirtualFile#getVersion()
   */
  public int getVersion() throws IOException{
    return mFile.getVersion();
  }
  
  /**
   * @see VirtualFile#getMetadataValue (String) 
   */
  public Object getMetadataValue (String pKey) throws IOException {
    // The value is sent back by copy, so it must be serializable or remote.
    return mFile.getMetadataValue(pKey);
  }
  
  /**
   * @see VirtualFile#setMetadataValue(String, Object)
   */
  public void setMetadataValue (String pKey, Object pValue) throws IOException {
    mFile.setMetadataValue(pKey, pValue);
  }
  
  /**
   * @see VirtualFile#setAllMetadata(java.util.Map)
   */
  public void setAllMetadata (Map<String, Object> pMetadata) throws IOException {
      mFile.setAllMetadata(pMetadata);
  }
  
}
