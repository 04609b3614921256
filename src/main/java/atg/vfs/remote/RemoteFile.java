package atg.vfs.remote;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileDescriptor;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFilenameFilter;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * This class is {@link atg.vfs.VirtualFile} wrapper class for {@link atg.vfs.VirtualFile}
 * instances to use VFS via RMI. This class holds an {@link atg.vfs.remote.RemoteFileProxy}
 * instance to redirect all calls to the wrapped {@link atg.vfs.VirtualFile} instance.
 *
 */
public class RemoteFile implements VirtualFile, Serializable {
	//-------------------------------------
	// constants
	//-------------------------------------
	/**
	 * Class version string
	 */
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/remote/RemoteFile.java#4 $$Change: 1179550 $";

	/**
	 * Serial version UID
	 */
	static final long serialVersionUID = -2970948989848594224l;

	//-------------------------------------
	// member variables
	//-------------------------------------
	private RemoteFileProxy mProxy;
	
	//-------------------------------------
	/**
	 * Creates a remote proxy for pFile.
	 */
	public RemoteFile (VirtualFile pFile) {
		// The wrapped file is not kept as a field; every call goes through mProxy, so a serialized
		// copy of this object reaches the file only through the proxy.
		try {
			mProxy = new RemoteFileProxyImpl(pFile);				
		}
		catch (RemoteException re){
			throw new IllegalStateException("could not create remote file proxy", re);
		}
	}

	//-------------------------------------
	// Methods implementing VirtualFile
	//-------------------------------------
	/**
	 * Get an input stream for reading the contents of this resource.
	 * @return an input stream for reading the contents of this resource.
	 */
	public InputStream getInputStream() throws IOException{
		// No catch here: RemoteException is a subclass of IOException, so a failed remote call
		// reaches the caller as the declared IOException.
		return mProxy.getInputStream();
	}

	/**
	 * Get an output stream for writing the contents of this resource.
	 * @return an output stream for writing the contents of this resource.
	 */
	public OutputStream getOutputStream() throws IOException{
		return mProxy.getOutputStream();
	}

	/**
	 * Get the child resource (file or directory) identified by the given name.
	 * @param pName name of the file/directory child.
	 * @return a file object corresponding desired resource.
	 */
	public VirtualFile getChild(String pName){
		try {
			// The proxy always wraps its result in a new RemoteFile, so null here comes only from
			// a failed remote call.
			return mProxy.getChild(pName);
		}
		catch (RemoteException re){
		  return null;
		}
	}

	/**
	 * Get the child resource (file or directory) identified by the given path.
	 * @param pPath relative path to the resource from this resource.
	 * @return a file object corresponding to the desired resource.
	 */
	public VirtualFile getChild(VirtualPath pPath){
		try {
			return mProxy.getChild(pPath);
		}
		catch (RemoteException re){
			return null;
		}
	}
	/**
	 * @return a describing string for the VirtualFile.  A common implementation is
	 * to return the path returned by getPath().
	 */
	public String toString () {
		try {
			// Calling toString on a remote stub describes the stub, not the remote object, so the
			// text is fetched through a separate remote method.
			return mProxy.proxyToString();
		}
		catch (RemoteException re) {
			return null;
		}
	}
	//-------------------------------------
	// Methods implementing File
	//-------------------------------------

	/**
	 * Return the file or last component of the directory portion of this file
	 */
	public String getName() {
		try {
			return mProxy.getName();
		}
		catch (RemoteException re){
			return null;
		}
	}

	/**
	 * Return the absolute path of this file as a VirtualPath
	 *   This path should be Absolute.
	 */
	public VirtualPath getVirtualPath() {
		try {
			return mProxy.getVirtualPath();
		}
		catch (RemoteException re) {
			return null;
		}
	}

	/**
	 * Return the relative path to this file
	 */
	public String getPath() {
		try {
			return mProxy.getPath();
		}
		catch (RemoteException re){
			return null;
		}
	}

	/**
	 * Return the absolute path of this file
	 */
	public String getAbsolutePath() {
		try {
			return mProxy.getAbsolutePath();
		}
		catch (RemoteException re){
			return null;
		}
	}

	/**
	 * Return the canonical path of this file
	 */
	public String getCanonicalPath() throws IOException {
		// A RemoteException passes through as an IOException, unlike the methods above that return
		// null.
		return mProxy.getCanonicalPath();
	}

	/**
	 * Returns the absolute path of the parent of the file
	 */
	public String getParent() {
		try {
			return mProxy.getParent();
		}
		catch (RemoteException re){
			return null;
		}
	}

	/**
	 *  Returns the VirtualFile for the parent of the file.  If the
	 *  file instance represents the "root" of the filesystem this function
	 *  should return <b>null</b> instead of a VirtualFile representing a
	 *  non-existent resource.
	 */
	public VirtualFile getParentFile(){
		try {
			return mProxy.getParentFile();
		}
		catch (RemoteException re) {
			return null;
		}
	}

	/**
	 * Return true if entity exists, else false
	 */
	public boolean exists(){
		try {
			// A failed remote call also yields false, so callers cannot tell an unreachable file
			// from a missing one.
			return mProxy.exists();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Return true if it can write to the file, else false
	 */
	public boolean canWrite(){
		try {
			return mProxy.canWrite();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Return true if it can read from the file, else false
	 */
	public boolean canRead(){
		try {
			return mProxy.canRead();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Return true if entity is a file, else false
	 */
	public boolean isFile(){
		try {
			return mProxy.isFile();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Return true if entity is a directory, else false
	 */
	public boolean isDirectory(){
		try {
			return mProxy.isDirectory();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Return true if path is absolute, else false
	 */
	public boolean isAbsolute(){
		try {
			return mProxy.isAbsolute();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Return last modified date
	 */
	public long lastModified(){
		try {
			// A failed call yields 0, the same value as a file with no timestamp.
			return mProxy.lastModified();
		}
		catch (RemoteException re){
			return 0L;
		}
	}

	/**
	 * Set last modified date
	 */
	public void setLastModified(long pTime) throws IOException{
		// A RemoteException passes through as the declared IOException.
		mProxy.setLastModified(pTime);
	}

	/**
	 * Return length
	 */
	public long length(){
		try {
			// A failed call yields 0, the same value as an empty file.
			return mProxy.length();
		}
		catch (RemoteException re){
			return 0;
		}
	}

	/**
	 * Make directory
	 */
	public boolean mkdir(){
		try {
			return mProxy.mkdir();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Rename the file to pDest
	 */
	public boolean renameTo(VirtualFile pDest){
		try {
			return mProxy.renameTo(pDest);
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
   * Make this file's directory (and any parent directories), if it doesn't
   * already exist
   */
	public boolean mkdirs(){
		try {
			return mProxy.mkdirs();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Return a list of files
	 */
	public String[] list(){
		try {
			return mProxy.list();
		}
		catch (RemoteException re){
			return null;
		}
	}
	/**
	 * Get a list of files matching pFilter
	 */
	public String[] list(VirtualFilenameFilter pFilter) {
		try {
			return mProxy.list(pFilter);
		}
		catch (RemoteException re){
			return null;
		}
	}

	public String[] list(String fileType)
	{
		try {
			return mProxy.list(fileType);
		}
			catch (RemoteException re){
				return null;
			}
	}

	/**
	 * Delete this file
	 */
	public boolean delete(){
		try {
			// A failed call yields false, the same value as a refused delete.
			return mProxy.delete();
	 	}
	 	catch (RemoteException re){
	 		return false;
	 	}
	}

	/**
   * Return an external representation of the file, appropriate for the
   * implementation.
   */
	public String toExternalForm() {
		try {
			return mProxy.toExternalForm();
		}
		catch (RemoteException re){
			return null;
	 	}
	}

	/**
   * Returns true iff there is another file in its parent directory that more
   * or less matches this one except in case of one or more components
   * in the file path or file name.
   */
	public boolean hasDifferentCase() {
		try {
			return mProxy.hasDifferentCase();
		}
		catch (RemoteException re){
			return false;
		}
	}

	/**
	 * Always returns null for remote files.
	 */
	public String getVFSName() {
		// Answered locally, with no remote call.
		return null;
	}
	public boolean createNewFile()
		throws IOException {
			// Always false, with no remote call, so no file is ever created through this wrapper.
			return false;
		}
	public VirtualFileDescriptor getFileDescriptor() {
		// Always null, with no remote call.
		return null;
	}
	public VirtualFileSystem getFileSystem() {
		try {
			// The proxy wraps the file system in a new RemoteFileSystem, so the result reaches the
			// file system through another proxy.
			return mProxy.getFileSystem();
		}
		catch (RemoteException re){
			return null;
		}
	}
	public long getChecksum()
		throws IOException {
			try {
				// IOException is declared, yet a RemoteException is caught here and mapped to 0;
				// only other IOExceptions reach the caller.
				return mProxy.getChecksum();
			}
			catch (RemoteException re){
				return 0;
			}
	}
	public int getVersion()
		throws IOException {
			try {
				// A RemoteException is mapped to 0; only other IOExceptions reach the caller.
				return mProxy.getVersion();
			}
			catch (RemoteException re) {
				return 0;
			}
	}
	public Object getMetadataValue (String pKey)
		throws IOException {
			try {
				// A RemoteException is mapped to null, the same value as an absent key.
				return mProxy.getMetadataValue (pKey);
			}
			catch (RemoteException re){
				return null;
			}
	}
	
	public void setMetadataValue(String pKey,Object pValue)
		throws IOException {
			try {
				// A RemoteException reaches the caller as the declared IOException.
				mProxy.setMetadataValue (pKey, pValue);
			}
			catch(RemoteException re){
				throw re;
			}
	}
	
	public void setAllMetadata (Map<String, Object> pMetadata)
		throws IOException {
			try {
				// As above: a RemoteException reaches the caller as an IOException.
				mProxy.setAllMetadata (pMetadata);
			}
			catch(RemoteException re){
				throw re;
			}
	}
	
	public void copyFrom (VirtualFile pFile)
    	throws IOException
	{
    	// Always throws, whatever pFile is.
    	throw new IOException("virtual file optimized copy not available for RemoteFile implementations");
	}
	
	//-------------------------------------
	// deprecated methods required by VirtualFile implementations
	//-------------------------------------
	public long getLength() {
		// The deprecated forms reuse the current methods, including their fallback values on
		// failure.
		return length();
	}
	public long getLastModified() {
		return lastModified();
	}
	public String [] getList() {
		return list();
	}
}
