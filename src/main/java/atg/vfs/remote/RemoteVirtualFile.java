package atg.vfs.remote;

import atg.rmi.io.RemoteInputStream;
import atg.rmi.io.RemoteOutputStream;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileDescriptor;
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
* Driver class for remote file system interface
*
*/
public class RemoteVirtualFile
implements VirtualFile
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteVirtualFile.java#4 $$Change: 1179550 $";

  /**
   * A handle to the actual wrapped VirtualFile
   */
  private VirtualFile  mFile;

  private RemoteVirtualFileSystemClient mFileSystem;

  /**
   * Contructor.
   * @param pFile an actual file to be wrapped as "remote"
   */
  public RemoteVirtualFile(VirtualFile pFile,
                           RemoteVirtualFileSystemClient pFileSystem)
  {
    mFile       = pFile;
    mFileSystem = pFileSystem;
    
    if( pFile == null ){
      new Exception( "Null pFile" ).printStackTrace();
    }
  }

  /**
   * Gets an input stream for the file which transfers data to the receiving
   * machines.
   * @return RemoteInputStream
   * @throws IOException
   * @throws RemoteException
   */
  @Override
    public InputStream getInputStream() throws IOException, RemoteException
  {
    return new RemoteInputStream(new BufferedInputStream(mFile.getInputStream()));
  }

  /**
   * Gets an output stream for the file which transfers data from the sending
   * machines.
   * @return RemoteOutputStream
   * @throws IOException
   * @throws RemoteException
   */
  @Override
  public OutputStream getOutputStream() throws IOException, RemoteException
  {
    return new RemoteOutputStream(new BufferedOutputStream(mFile.getOutputStream()));
  }

  /**
   * Gets an child file with the name specified relative to this file.
   * @param pName name of the file
   * @return the child file
   */
  @Override
  public VirtualFile getChild(String pName)
  {
    VirtualFile newFile = mFileSystem.getFile( this.getVirtualPath().append(pName) );
    return newFile;
  }

  /**
   * Gets an child file with the name specified relative to this file.
   * @param pPath path name of the child file
   * @return the child file
   */
  @Override
  public VirtualFile getChild(VirtualPath pPath)
  {
    VirtualFile vf = mFile.getChild( pPath );
    if( vf != null )
      return new RemoteVirtualFile(vf, mFileSystem);

    return null;
  }

  public String proxyToString()
  {
    return mFile.toString();
  }
  
  /**
   * Gets the name of the file without path information.
   * @return the name of the file without path information
   */
  @Override
  public String getName()
  {
    return mFile.getName();
  }

  /**
   * Gets the path of the file.
   * @return the path of the file
   */
  @Override
  public VirtualPath getVirtualPath()
  {
    return mFile.getVirtualPath();
  }

  /**
   * Returns the pathname string of this file system object.
   * @return a <code>String</code> representing the path to this file
   */
  @Override
  public String getPath() 
  {
    return mFile.getPath();
  }

  /**
   * Returns the absolute path of this file.
   * @return a <code>String</code> representing the absolute path of this file
   */
  @Override
  public String getAbsolutePath()
  {
    return mFile.getAbsolutePath();
  }
  
  /**
   * Returns the canonical path of this file.
   * @return the canonical path of this file
   * @throws IOException if there is a problem getting the file path
   */
  @Override
  public String getCanonicalPath() throws IOException, RemoteException
  {
    return mFile.getCanonicalPath();
  }

  /**
   * Gets the parent name of this file.
   * @return the parent name
   */
  @Override
  public String getParent()
  {
    return mFile.getParent();
  }

  /**
   * Gets the parent path of this file.
   * @return the parent path
   */
  @Override
  public VirtualFile getParentFile()
  {
    VirtualFile vf = mFile.getParentFile();
    if( vf != null )
      return new RemoteVirtualFile(vf, mFileSystem);

    return null;
  }

  /**
   * Tests whether the file exists.
   * @return true when the file exists, false otherwise
   */
  @Override
  public boolean exists()
  {
    return mFile.exists();
  }

  /**
   * Tests whether the file can be written.
   * @return true when the file can be written, false otherwise
   */
  @Override
  public boolean canWrite()
  {
    return mFile.canWrite();
  }

  /**
   * Tests whether the file can be read.
   * @return true when the file can be read, false otherwise
   */
  @Override
  public boolean canRead()
  {
    return mFile.canRead();
  }

  /**
   * Tests whether the file is a file (no directory, no pipe, e.t.c.).
   * @return true when the file is a regular file
   */
  @Override
  public boolean isFile()
  {
    return mFile.isFile();
  }

  /**
   * Tests whether the file is a directory.
   * @return true when the file is a directory
   */
  @Override
  public boolean isDirectory()
  {
    return mFile.isDirectory();
  }

  /**
   * Gets the VirtualFileDescriptor for this VirtualFile.
   * @return the VirtualFileDescriptor for this file
   */
  @Override
  public VirtualFileDescriptor getFileDescriptor()
  {
    return mFile.getFileDescriptor();
  }

  /**
   * Creating a new file is not supported.
   * @return false - not supported
   */
  @Override
  public boolean createNewFile() throws IOException
  {
    return false;
  }

  /**
   * Returns true when the name is absolute.
   * @return true when the name is absolute
   * @see VirtualFile#getVirtualPath
   */
  @Override
  public boolean isAbsolute()
  {
    return mFile.isAbsolute();
  }

  /**
   * Gets the time stamp of the last modification of the file.
   * @return the time stamp of the last modification of the file
   * @see #getLastModified
   */
  @Override
  public long lastModified()
  {
    return mFile.lastModified();
  }

  /**
   * Gets the time stamp of the last modification of the file.
   * @return the time stamp of the last modification of the file
   * @see #lastModified
   */
  @Override
  public long getLastModified()
  {
    return mFile.getLastModified();
  }

  /**
   * Sets the last modified time.
   * @param pTime modification time in milliseconds
   * @throws IOException
   * @throws RemoteException
   */
  @Override
  public void setLastModified(long pTime)
    throws IOException, RemoteException
  {
    mFile.setLastModified(pTime);
  }

  /**
   * Gets the size of the file.
   * @return the size of the file
   * @see #getLength
   */
  @Override
  public long length()
  {
    return mFile.length();
  }

  /**
   * Gets the size of the file.
   * @return the size of the file
   * @see #length
   */
  @Override
  public long getLength()
  {
    return mFile.getLength();
  }

  /**
   * Makes a new directory with this path for the name.
   * @return true when the directory was sucessfully created, false otherwise
   */
  @Override
  public boolean mkdir()
  {
    return mFile.mkdir();
  }

  /**
   * Renames this file with the name of another file.
   * @param pDest new name of this file
   * @return true when the renaming succeeded, false otherwise
   */
  @Override
  public boolean renameTo(VirtualFile pDest)
  {
    return mFile.renameTo(pDest);
  }

  /**
   * Creates a new directory with the name of this file, including any
   * missing parent directories.
   * @return the result of the wrapped file's mkdirs
   */
  @Override
  public boolean mkdirs()
  {
    return mFile.mkdirs();
  }

  /**
   * Gets the list names of contained files (directory listing).
   * @see #list
   * @return an array of file names or null, if this is not a directory
   */
  @Override
  public String[] getList()
  {
    return mFile.getList();
  }

  /**
   * Gets the list names of contained files (directory listing).
   * @return an array of the names of contained files or null,
   *         if this is not a directory
   */
  @Override
  public String[] list()
  {
    return mFile.list();
  }

  /**
   * Gets the list names of contained files (directory listing).
   * @param pFilter another VirtualFilenameFilter to filter the result files
   * @return an array of the names of contained files or null,
   *         if this is not a directory
   */
  @Override
  public String[] list(VirtualFilenameFilter pFilter)
  {
    return mFile.list( pFilter );
  }

  /**
   * Gets the list names of contained files (directory listing).
   * @param pFileType filter the result files by this type
   * @return an array of the names of contained files or null,
   *         if this is not a directory
   */
  @Override
  public String[] list(String pFileType)
  {
    return mFile.list( pFileType );
  }

  /**
   * Deletes the file.
   * @return true when the file was sucessfully deleted
   */
  @Override
  public boolean delete()
  {
    return mFile.delete();
  }

  /**
   * Gets the external file path or URL string of this online file.
   * @return a String representing the URL of the online file
   */
  @Override
  public String toExternalForm()
  {
    return mFile.toExternalForm();
  }

/**
 * Determine whether different Upper/Lower cases are accepted
 * @return boolean false if multiple case files cannot coexist
 */
  @Override
  public boolean hasDifferentCase()
  {
    return mFile.hasDifferentCase();
  }

  /**
   * Returns the VirtualFileSystem for this file
   **/
  @Override
  public VirtualFileSystem getFileSystem()
  {
    return mFileSystem;
  }

  /**
   * Returns the checksum of the data stored in this VirtualFile.
   *
   * @return a long describing this VirtualFile's data
   **/
  @Override
  public long getChecksum() throws IOException
  {
    return mFile.getChecksum();
  }

  /**
   * Gets the nucleus component name for this virtual file system.
   */
  @Override
  public String getVFSName()
  {
    return mFile.getVFSName();
  }

  /**
   * Gets the version number of the contents of this VirtualFile.
   */
  @Override
  public int getVersion() throws IOException
  {
    return mFile.getVersion();
  }

  /**
   * Gets one specific metadata value for this file.
   *
   * @param pKey An arbitrary key/name for the piece of metadata
   */
  @Override
  public Object getMetadataValue(String pKey)
    throws IOException
  {
    return mFile.getMetadataValue(pKey);
  }

  /**
   * Sets a single metadata value for this file.
   *
   * @param pKey An arbitrary key/name for the piece of metadata.
   *
   * @param pValue The value to be stored
   */
  @Override
  public void setMetadataValue(String pKey, Object pValue)
    throws IOException
  {
    mFile.setMetadataValue(pKey, pValue);
  }

  /**
   * Sets all of this file's metadata to the values contained in the 
   * specified map.
   *
   * @param pMetadata A map will contain all of the metadata
   * key/value pairs to be stored
   */
  @Override
  public void setAllMetadata(Map<String, Object> pMetadata)
    throws IOException
  {
    mFile.setAllMetadata(pMetadata);
  }

  @Override
  public void copyFrom(VirtualFile pFile)
  throws IOException
  {
    mFile.copyFrom( pFile );
  }


}  // End of RemoteVirtualFile class
