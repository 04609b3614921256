package atg.vfs;

import atg.core.io.ConcatenatingInputStream;
import atg.core.io.FileUtils;
import atg.core.io.InputStreamOpener;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.file.SelectiveDeleteFileSystem;
import atg.vfs.owner.OwnerCache;
import atg.vfs.owner.OwnerContext;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Common utilities on files and directories
 */
public class VirtualFileUtils
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileUtils.java#4 $$Change: 1179550 $";

  private static final int BUFFER_SIZE=4096;

  /**
   * Shared path used as the root of a file system by syncVFS and deleteOldEmptyFolders.
   */
  public final static VirtualPath ROOT_PATH = new VirtualPath(new String[0],0,0);
  

  /**
   * Read this virtual file's contents into a byte array
   */
  public static byte[] readBytes(VirtualFile f)
    throws IOException
  {
    InputStream fin = f.getInputStream();
    try {
      // The length is only an initial capacity hint. Zero or negative falls back to 128, and the
      // buffer grows as needed.
      int size = (int)f.length();
      if (size<=0)
	// "unknown" or empty
	size = 128;
      ByteArrayOutputStream bout = new ByteArrayOutputStream(size);
      byte[] buf = new byte[BUFFER_SIZE];
      int len;
      // Reads until end of stream (-1), so the result does not depend on the reported length being
      // accurate.
      while ((len = fin.read(buf))>=0)
	bout.write(buf, 0, len);
      return bout.toByteArray();
    }
    finally {
      fin.close();
    }
  }


  /**
   * Write byte array contents to a virtual file
   */
  public static void writeBytes(VirtualFile f, byte[] contents)
    throws IOException
  {
    OutputStream out = null;
    try {
      out = f.getOutputStream();
      out.write(contents);
    }
    finally {
      if (out!=null)
	out.close();
    }
  }


  /**
   * Read this virtual file's contents into a char array
   */
  public static char[] readChars(VirtualFile f, String pEncoding)
    throws IOException
  {
    InputStream fin = f.getInputStream();
    try {
      Reader reader;
      // A null encoding uses the platform default charset. Closing fin is enough, since the reader
      // only wraps it.
      if (pEncoding==null)
	// default
	reader = new InputStreamReader(fin);
      else
	reader = new InputStreamReader(fin, pEncoding);

      int size = (int)f.length();
      if (size<=0)
	// "unknown" or empty
	size = 128;
      CharArrayWriter cout = new CharArrayWriter(size);
      char[] buf = new char[BUFFER_SIZE];
      int len;
      while ((len = reader.read(buf))>=0)
	cout.write(buf, 0, len);
      return cout.toCharArray();
    }
    finally {
      fin.close();
    }
  }


  /**
   * Write character array contents to a virtual file
   */
  public static void writeChars(VirtualFile f, String pEncoding, char[] contents)
    throws IOException
  {
    OutputStream out = null;
    try {
      out = f.getOutputStream();
      Writer writer;
      // A null encoding uses the platform default charset.
      if (pEncoding==null)
	// default
	writer = new OutputStreamWriter(out);
      else
	writer = new OutputStreamWriter(out, pEncoding);

      writer.write(contents);
      // Closing the writer flushes the encoder's buffered characters into out. Closing only out
      // would drop them.
      writer.close();
    }
    finally {
      if (out!=null)
	out.close();
    }
  }


  /**
   * Copy a virtual file.  The stream copy is done using a buffer
   * size of ~10K.
   */
  public static void copyFile(VirtualFile source, VirtualFile dest) throws IOException
  {
    InputStream fin = source.getInputStream();
    try {
      OutputStream out = dest.getOutputStream();
      try {
	byte[] buf = new byte[10000];
	int len;
	while ((len = fin.read(buf))>=0)
	  out.write(buf, 0, len);
      }
      finally {
	out.close();
      }
    }
    finally {
      fin.close();
    }
  }


  /**
   * Copies one directory to another, overwriting any files of the same name therein.
   */
  public static void copyDirectory(VirtualFile sourceDir, VirtualFile destDir)
    throws IOException
  {
    VirtualPath sourcePath =
      sourceDir.getVirtualPath();

    // find returns each directory before its contents, so mkdir (not mkdirs) always has an
    // existing parent.
    Enumeration<VirtualFile> e = find(sourceDir);
    while (e.hasMoreElements()) {
      VirtualFile source = e.nextElement();

      VirtualPath relativePath =
	source.getVirtualPath().getPathRelativeTo(sourcePath);

      VirtualFile dest = destDir.getChild(relativePath);

      if (source.isDirectory()) {
	if (!dest.isDirectory()) {
	  boolean ok = dest.mkdir();
	  if (!ok)
	    throw new IOException("Unable to make destination directory: "+dest.getPath());
	}
      }
      else
	copyFile(source, dest);
    }
  }


  /**
   * Copy a virtual file, reporting progress to the listener.  The stream copy is done using a buffer
   * size of 4K.
   * @return false if the listener stopped the copy
   */
  public static boolean copyFile(VirtualFile source, VirtualFile dest, FileCopyStatusListener pListener)
    throws IOException
  {
    pListener.copyingFile(source);
    long total = source.length();
    long transferred = 0;
    boolean ok = true;
    BufferedInputStream fin = new BufferedInputStream(source.getInputStream(), BUFFER_SIZE);
    try {
      BufferedOutputStream out = new BufferedOutputStream(dest.getOutputStream(), BUFFER_SIZE);
      try {
	byte[] buf = new byte[BUFFER_SIZE];
	int len;
	// The listener is asked before each chunk is written, with the byte count from before that
	// chunk. If it returns false, the current chunk is still written and then the loop ends. Both
	// streams are closed either way.
	while (ok && (len = fin.read(buf))>=0) {
	  ok = pListener.transferred(transferred, total);
	  out.write(buf, 0, len);
	  transferred = transferred + (long)len;
	}
      }
      finally {
	out.close();
      }
    }
    finally {
      fin.close();
    }
    // One last report with the final count, so the listener sees the end state even when the copy
    // was stopped.
    pListener.transferred(transferred, total);
    return ok;
  }


  /**
   * Copies one directory to another, overwriting any files of the same name therein.
   */
  public static void copyDirectory(VirtualFile sourceDir, VirtualFile destDir, FileCopyStatusListener pStatusListener)
    throws IOException
  {
    copyDirectory(sourceDir, destDir, pStatusListener, null, true);
  }


  /**
   * Copies one directory to another, overwriting any files of the same name therein.
   */
  public static void copyDirectory(VirtualFile sourceDir, VirtualFile destDir, FileCopyStatusListener pStatusListener,
				   VirtualFilenameFilter pFilter)
    throws IOException
  {
    copyDirectory(sourceDir, destDir, pStatusListener, pFilter, true);
  }


  /**
   * Copies one directory to another, overwriting any files of the same name therein.
   * @param pCreateAllDirs if this argument is false, source directories are not created
   * individually; instead each file's destination directory is created before its copy.
   */
  public static void copyDirectory(VirtualFile sourceDir, VirtualFile destDir, FileCopyStatusListener pStatusListener,
				   VirtualFilenameFilter pFilter, boolean pCreateAllDirs)
    throws IOException
  {
    VirtualPath sourcePath =
      sourceDir.getVirtualPath();

    boolean ok = true;
    Enumeration<VirtualFile> e = find(sourceDir, pFilter);
    // A listener that stops a file copy also ends the whole directory copy, without an exception.
    while (ok && e.hasMoreElements()) {
      VirtualFile source = e.nextElement();

      VirtualPath relativePath =
	source.getVirtualPath().getPathRelativeTo(sourcePath);

      VirtualFile dest = destDir.getChild(relativePath);

      if (source.isDirectory()) {
	// With pCreateAllDirs false, directories are not made one by one here.
	if (pCreateAllDirs && !dest.isDirectory()) {
	  boolean createDirOk = dest.mkdir();
	  if (!createDirOk)
	    throw new IOException("Unable to make destination directory: "+dest.getPath());
	}
      }
      else {
	if (!pCreateAllDirs)
	  dest.getParentFile().mkdirs();
	ok = copyFile(source, dest, pStatusListener);
      }
    }
  }


  /**
   * Deletes  all files and subdirectories under directory.
   * Returns true on success, false if one of the files could not be deleted.
   */
  public static boolean deleteAll(VirtualFile file)
  {
    return deleteAll(file, null);
  }

  /**
   * Deletes all files and subdirectories under directory if the current owner has permission to delete those files.
   * A file is skipped if its filesystem is a SelectiveDeleteFileSystem that reports it as not deleteable,
   * or if the owner cache records an owner for it other than the current owner.
   * Returns true on success, false if one of the files could not be deleted.
   */
  public static boolean deleteAll(VirtualFile file, OwnerCache cache) {

    if(file.exists()) {
      boolean success = true;
      if (file.isDirectory()) {
        String[] children = file.list();
        for (int i=0; i<children.length; i++) {
          // The non-short-circuit & lets every child be tried even after an earlier failure.
          // Children go first because a directory must be empty before it can be deleted.
          success = success & deleteAll(file.getChild(children[i]), cache);
        }
      }

      boolean deleteable = true;
      // Checks whether the file system is a SelectiveDeleteFileSystem. It may veto single paths.
      if( SelectiveDeleteFileSystem.class.isAssignableFrom( file.getFileSystem().getClass() ) &&
          !((SelectiveDeleteFileSystem)file.getFileSystem()).isFileDeleteable( file.getAbsolutePath() )) {
        deleteable = false;
      }

      // Owner rule: a path with no recorded owner may be deleted. A recorded owner must equal the
      // current owner id; if the current id is null, the path is kept. A skipped file does not set
      // success to false, but its parent directory's delete then fails.
      if( deleteable && cache != null ) {
        String currentOwner = cache.getOwner( file.getAbsolutePath() );
        if( currentOwner != null && !currentOwner.equals( OwnerContext.getOwnerId() )) {
          deleteable = false;
        }
      }

      if( deleteable ) {
        success = success & file.delete();
      }
      return success;
    } else {
      return true;
    }
  }
  
  
  /**
   * This is really an internal class.  It is the Enumeration implementation which is returned from the
   * find(VirtualFile) method below.
   */
  private static class FindEnumeration implements Enumeration<VirtualFile> {
    
    VirtualFile parent;
    VirtualFilenameFilter filter;
    String[] children = null;
    int index = -1;
    FindEnumeration childEnumeration = null;
    
    /**
     * Creates a new instance of FindEnumeration 
     */
    FindEnumeration(VirtualFile pParent, VirtualFilenameFilter pFilter) {
    
      parent = pParent;
      filter = pFilter;
      if (parent.isDirectory()) {
        // children stays null for a non-directory or a missing file, so the enumeration yields
        // only the file itself.
        children = (filter != null) ? parent.list(filter) : parent.list();
      }
    }
    
    /**
     * Returns true if there are more elements in this enumeration.
     */
    public boolean hasMoreElements() {
      // The enumeration is unfinished until the parent has been returned (index still -1), and
      // after that only while a child enumeration is open. nextChild never leaves an exhausted
      // child in place, because every child enumeration yields at least its own root.
      return (index < 0) || (childEnumeration != null);
    }

    /**
     * Returns the next element in this enumeration, which is a VirtualFile.
     */
    public VirtualFile nextElement() {
      // Pre-order walk. For a directory a holding file b and directory c, where c holds d, the
      // order is a, a/b, a/c, a/c/d. The starting file is always returned even if the filter would
      // reject it. A directory the filter rejects is never listed, so nothing under it is visited.
      if (index < 0) {
        //first call, next is the parent
        nextChild();
        return parent;
      } else if (childEnumeration != null) {
        VirtualFile element = childEnumeration.nextElement();

        if (!childEnumeration.hasMoreElements()) { 
          //finished with this child
          nextChild();
        }
        return element;
        
      } else {
        throw new NoSuchElementException();
      }
    }
    
    
    private void nextChild() {
      index++;
      if (children != null && index < children.length) {
        childEnumeration = new FindEnumeration( parent.getChild(children[index]), filter);
      } else {
        childEnumeration = null;
      }
    }
    
  }

  /**
   * Returns an enumeration of files contained within this file.  The enumerated files are in a depth-first order.
   * If this VirtualFile is not a directory or does not exist, the enumeration contains exactly this VirtualFile.
   * If this VirtualFile is a directory (which exists) then all files contained in the top-level of this directory
   * are returned, and the enumerated files under each sub-directory are also returned in depth-first order.
   */
  public static Enumeration<VirtualFile> find(VirtualFile file, VirtualFilenameFilter filter) {
    return new FindEnumeration(file, filter);  
  }
  
  /**
   * Returns an enumeration of files contained within this file.  The enumerated files are in a depth-first order.
   * If this VirtualFile is not a directory or does not exist, the enumeration contains exactly this VirtualFile.
   * If this VirtualFile is a directory (which exists) then all files contained in the top-level of this directory
   * are returned, and the enumerated files under each sub-directory are also returned in depth-first order.
   */
  public static Enumeration<VirtualFile> find(VirtualFile file) {
    return new FindEnumeration(file, null);  
  }
  
  /**
   * These data members are used in the implementation of deleteDirInBackgroundThread.
   */
  private static int sDeletionThreadCounter = 0;
  private static ThreadGroup sDeletionThreadGroup = new ThreadGroup("VFS Background Deletion");
  private static Object sDeletionLock = new Object();
  
  /**
   * Runnable implementation for deleting a directory in a background thread.
   */
  private static class BackgroundDeletionThread implements Runnable {
  File mDirectory = null;
  long mDelay = 0;
  ApplicationLogging mLogger = null;
  
  private BackgroundDeletionThread(File pDir, long pDelay, ApplicationLogging pLogger) {
    mDirectory = pDir;
    mDelay = pDelay;
    mLogger = pLogger;
  }
  
  public void run() {
    try {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("Starting background deletion thread for directory "+mDirectory.getAbsolutePath());
      }
      
      if (mDelay > 0) {
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("Background deletion thread for directory "
                           +mDirectory.getAbsolutePath()
                           +", delaying for "+mDelay
                           +" milliseconds");
        }
        try {
          // An interrupt ends the delay early, and deletion starts at once.
          Thread.sleep(mDelay);
        }
        catch (InterruptedException exc) {
          // ignore
        }
      }

      File[] children = mDirectory.listFiles();

      for (int i = 0; i < children.length; i++) {
        // Only the children are deleted; mDirectory itself remains.
        FileUtils.deleteDir(children[i].getAbsolutePath());
      }

      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("Completed background deletion thread for directory "
                         +mDirectory.getAbsolutePath());
      }
    }
    catch (Throwable t) {
      // ThreadDeath is swallowed without logging. Every other failure is logged, and the thread
      // then ends.
      if (!(t instanceof ThreadDeath)) {
        if (mLogger.isLoggingError()) {
          mLogger.logError(t);
        }
      }
    }
  }
  }

/**
 * Starts a background thread which deletes the contents of a directory.
 * The directory itself is kept; each of its children is deleted.
 *
 * @param delay is the amount of time to delay before beginning deletion
 * @param threadPriorityDelta is added to the priority of the current thread to use for deletion.
 */
public static void deleteDirInBackgroundThread(long delay, int threadPriorityDelta, ApplicationLogging logger, String threadName,
                                               File directory) {

  // The counter is read and incremented under the lock, so every deletion thread gets a distinct
  // name suffix.
  synchronized (sDeletionLock) {
    int counter = sDeletionThreadCounter;
    sDeletionThreadCounter++;

    BackgroundDeletionThread runnable =
      new BackgroundDeletionThread(directory, delay, logger);

    Thread deletionThread = new Thread(sDeletionThreadGroup,
                                       runnable,
                                       threadName+"-"+counter);

    // The new priority is applied only if it lies within the valid thread priority range.
    // Otherwise the thread keeps the priority it was created with.
    if (threadPriorityDelta!=0) {
      int newpriority =
        Thread.currentThread().getPriority()+threadPriorityDelta;

      if (newpriority>=Thread.MIN_PRIORITY && newpriority<=Thread.MAX_PRIORITY)
	deletionThread.setPriority(newpriority);
    }
    deletionThread.start();
  }
}


  public static void syncVFS(VirtualFileSystem pFromVFS,
                             VirtualFileSystem pToVFS,
                             int pNumThreads,
                             boolean pChecksumVerify,
                             boolean pPreserveTimestamps,
                             String pOperationName,
                             ApplicationLogging pLogger) throws VirtualFileSystemException {

    // Syncs whole file systems from the root with deletion of extra destination entries enabled.
    syncVFS(pFromVFS,
            null,
            pToVFS,
            null,
            pNumThreads,
            pChecksumVerify,
            pPreserveTimestamps,
            false,
            pOperationName,
            pLogger);
  }

  public static void syncVFS(VirtualFileSystem pFromVFS,
                             VirtualPath pFromDir,
                             VirtualFileSystem pToVFS,
                             VirtualPath pToDir,
                             int pNumThreads,
                             boolean pChecksumVerify,
                             boolean pPreserveTimestamps,
                             boolean pNoDelete,
                             String pOperationName,
                             ApplicationLogging pLogger) throws VirtualFileSystemException {

    VirtualPath rootPath;
    // A null source directory means the root of the source file system.
    if (pFromDir!=null)
      rootPath = pFromDir;
    else
      rootPath = ROOT_PATH;
    
    VirtualFile root =
      pFromVFS.getFile(rootPath);

    VirtualDirectoryMultiThreader threader = new VirtualDirectoryMultiThreader();
    threader.handleDirectoryMultiThreaded(pOperationName,
                                          pFromVFS,
                                          root,
                                          new SyncHandler(pToVFS,
                                                          pFromDir,
                                                          pToDir,
                                                          pLogger,
                                                          pChecksumVerify,
                                                          pPreserveTimestamps,
                                                          pNoDelete),
                                          pNumThreads,
                                          pLogger);
  }
  
  /**
   * This class is used to handle a syncVFS operation.  See VirtualFileUtils.syncVFS(...)
   * for a description of the semantics of this method.
   */
  private static class SyncHandler implements VirtualDirectoryMultiThreader.DirectoryHandler {
    VirtualFileSystem mToVFS = null;
    ApplicationLogging mLogger = null;
    boolean mChecksumVerify = true;
    boolean mPreserveTimestamps = false;
    boolean mNoDelete = false;
    
    VirtualPath mFromBaseDir = null;
    VirtualPath mToBaseDir = null;
    
    private SyncHandler(VirtualFileSystem pToVFS, VirtualPath pFromBaseDir,
                        VirtualPath pToBaseDir,
                        ApplicationLogging pLogger, boolean pChecksumVerify,
                        boolean pPreserveTimestamps, boolean pNoDelete) {
      mToVFS = pToVFS;
      mFromBaseDir = pFromBaseDir;
      mToBaseDir = pToBaseDir;
      mLogger = pLogger;
      mChecksumVerify = pChecksumVerify;
      mPreserveTimestamps = pPreserveTimestamps;
      mNoDelete = pNoDelete;
    }
    
    public void handleDirectory(VirtualFile pDirectory) throws VirtualFileSystemException {
      VirtualFile fromDir = pDirectory;
      if(fromDir == null || !fromDir.exists()) {
        return;
      }

      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("VirtualFileUtils.SyncHandler: starting directory "
                         +fromDir.getAbsolutePath());
      }

      VirtualPath path = fromDir.getVirtualPath();
      
      // Maps the source directory to the destination. For example, from-base /a, directory /a/b/c
      // and to-base /x give b/c and then /x/b/c. A directory outside the from-base is an error.
      if (mFromBaseDir!=null) {
        VirtualPath newPath = path.getPathRelativeTo(mFromBaseDir);
        if (newPath!=null)
          path = newPath;
        else
	  throw new VirtualFileSystemException("VirtualFileUtils.syncVFS: received a path "+path
					       +" which was not a sub-directory of the base path "
					       +mFromBaseDir);
      }
      if (mToBaseDir!=null)
	// place the relative path under the destination base directory
	path = mToBaseDir.clone().append(path);
      
      VirtualFile toDir =
	mToVFS.getFile(path);

      boolean newFolder = false;
      
      if (!toDir.exists()) {
        if (mLogger.isLoggingDebug()) {
          mLogger.logDebug("VirtualFileUtils.SyncHandler: creating folder "+path);
        }

        toDir.mkdirs();
        newFolder = true;
      }
      
      // Records every source name, directories included, so the delete pass below keeps
      // destination subdirectories that still exist in the source.
      Map<String, Boolean> names = new HashMap<String, Boolean>();  //names of objects in fromDir
      String[] children = fromDir.list();

      for (int i = 0; i< children.length; i++) {
        names.put(children[i], Boolean.TRUE);
        VirtualFile child = fromDir.getChild(children[i]);
        // Only files are copied here. Entries that are not files only get their names recorded.
        if (child != null && child.isFile()) {
          try {
            VirtualFile toChild = toDir.getChild(children[i]);
	    
	    boolean copy = false;
	    boolean readLiveSize = false;
	    long liveSize = 0;
	    boolean readLiveChecksum = false;
	    long liveChecksum = 0;
	    
	    // Without checksum verification every file is copied. With it, a file is copied only if it
	    // is missing at the destination, differs in size, or differs in checksum, tested in that
	    // order so checksums are computed only when the sizes match.
	    if (!mChecksumVerify) {
	      copy = true;
	    }
	    else if (!toChild.exists()) {
	      if (mLogger.isLoggingDebug())
		mLogger.logDebug("VirtualFileUtils.SyncHandler: deciding to copy due " +
				 "to nonexistent file "+toChild.getAbsolutePath());

	      copy = true;
	    }
	    else {
	      liveSize = child.getLength();
	      readLiveSize = true;
	      if (toChild.getLength()!=liveSize) {
		if (mLogger.isLoggingDebug())
		  mLogger.logDebug("VirtualFileUtils.SyncHandler: deciding to copy due " +
				   "to size mismatch for file "+toChild.getAbsolutePath()+
				   " live size is "+liveSize+
				   ", staging size is "+toChild.getLength());
		copy = true;
	      }
	      else {
		liveChecksum = child.getChecksum();
		readLiveChecksum = true;
		if (liveChecksum!=toChild.getChecksum()) {
		  if (mLogger.isLoggingDebug())
		    mLogger.logDebug("VirtualFileUtils.SyncHandler: deciding to copy due " +
				     "to checksum mismatch for file "+toChild.getAbsolutePath()+
				     " live checksum is "+liveChecksum+
				     ", staging checksum is "+toChild.getChecksum());
		  copy = true;
		}
	      }
	    }

	    // The size and checksum read for the decision are reused in the check after the copy, so
	    // the source is not read twice. Any mismatch throws and ends this directory.
	    if (copy) {
              if (mLogger.isLoggingDebug()) {
                mLogger.logDebug("VirtualFileUtils.SyncHandler: creating or updating file "
                                 +child.getAbsolutePath());
              }
              copyFile(child, toChild);

	      // If timestamps are not preserved, a freshly written copy older than its source counts
	      // as a failed copy.
	      if (mPreserveTimestamps)
		toChild.setLastModified(child.getLastModified());
	      else if (child.getLastModified()>toChild.getLastModified())
		error("SYNC_FAILED_TO_COPY_FILE", child.getAbsolutePath());

	      // Verify copy worked correctly
	      if (readLiveSize) {
		if (liveSize!=toChild.getLength())
		  error("SYNC_FAILED_TO_COPY_FILE", child.getAbsolutePath());
	      }
	      else {
		if (child.getLength()!=toChild.getLength())
		  error("SYNC_FAILED_TO_COPY_FILE", child.getAbsolutePath());
	      }
	      if (readLiveChecksum) {
		if (liveChecksum!=toChild.getChecksum())
		  error("SYNC_FAILED_TO_COPY_FILE", child.getAbsolutePath());
	      }
	      else {
		if (child.getChecksum()!=toChild.getChecksum())
		  error("SYNC_FAILED_TO_COPY_FILE", child.getAbsolutePath());
	      }
	    }
          }
          catch (IOException exc) {
            error("SYNC_IOEXC_ON_COPY", child.getAbsolutePath(), exc);
          }
        }
      }

      // remove any files/directories in toDir that aren't in fromDir
      if (!newFolder && !mNoDelete) {
	String[] toChildren = toDir.list();
      	for (int i = 0; i < toChildren.length; i++) {
	  if (names.get(toChildren[i]) == null) {
	    VirtualFile toDelete = toDir.getChild(toChildren[i]);
	    if (mLogger.isLoggingDebug()) {
	      mLogger.logDebug("VirtualFileUtils.SyncHandler: deleting folder or file "
			     + toDelete.getAbsolutePath());
	    }
	    boolean success = deleteAll(toDelete);
            if (!success) {
              error("SYNC_FAILED_TO_DELETE_FILE", toDelete.getAbsolutePath());
            }
	  }
	}
      }

      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("VirtualFileUtils.SyncHandler: ending directory "
                         +fromDir.getAbsolutePath());
      }
    }
  }
  

  /**
   * Deletes a VirtualFile or Directory. If the input is a directory, then it is deleted along with all files and subdirectory files
   * it contains.
   * @param pFile  The file or directory to delete.
   */
  public static boolean deleteDirectory(VirtualFile pFile) {
    if (pFile == null) {
      return true;
    }
      
    boolean bSuccess = true;

    // If the input is a directory, loop though all its children and delete them.
    // If a child is a subdirectory then recurse.
    if (pFile.isDirectory()) {
      String[] filenames = pFile.list();
      if (filenames != null) {
        // A failure is recorded and the loop continues. Entries that are neither file nor
        // directory are not touched, which makes the final delete of pFile fail.
        for (int ii = 0; ii < filenames.length; ii++) {
          VirtualFile file = pFile.getChild(filenames[ii]);
          if (file.isFile()) {
            if (!file.delete()) {
              bSuccess = false;
            }
          } else if (file.isDirectory()) {
            if (!deleteDirectory(file)) {
              bSuccess = false;
            }
          }
        }
      }
    }

    // Now delete the directory
    if (!pFile.delete()) {
      bSuccess = false;
    }

    return bSuccess;
  }
  
  /**
   * Create a <em>sequential</em> InputStream from a series of files.
   * @param pCheckFileExistence A FileNotFoundException will be thrown if this is true
   * and one of the files doesn't exist.
   */
  public static InputStream getCombinedInputStream(boolean pCheckFileExistence,
                                                   VirtualFile... pFiles) 
    throws IOException {

    InputStreamOpener[] openers = new InputStreamOpener[pFiles.length];
    
    for (int i = 0; i < pFiles.length; i++) {
      VirtualFile vfCur = pFiles[i];
      
      // With the check on, a missing file fails the call before the combined stream is built. Both
      // branches create the same opener.
      if (pCheckFileExistence) {
        if (!vfCur.exists()) {
          throw new FileNotFoundException(vfCur.getPath());
        }
        openers[i] = new VirtualFileInputStreamOpener(vfCur);
      }
      else {
        openers[i] = new VirtualFileInputStreamOpener(vfCur);
      }
    }

    return new ConcatenatingInputStream(openers);
  }
  
  public static InputStreamOpener getCombinedInputStreamOpener(URI pURI,
                                                               VirtualFile... pFiles) 
    throws IOException {

    InputStreamOpener[] openers = new InputStreamOpener[pFiles.length];
    
    for (int i = 0; i < pFiles.length; i++) {
      VirtualFile vfCur = pFiles[i];
      openers[i] = new VirtualFileInputStreamOpener(vfCur);
    }

    return new InputStreamOpener.ConcatenatingInputStreamOpener(openers, pURI);
  }

  public static InputStream getCombinedInputStreamFromFiles(URI pURI,
                                                            Collection<VirtualFile> pFiles,
                                                            boolean pCheckFileExistence) 
    throws IOException {

    return getCombinedInputStream(pCheckFileExistence, 
                                  pFiles.toArray(new VirtualFile[0]));
  }
  
  public static class VirtualFileInputStreamOpener implements InputStreamOpener {
    final VirtualFile mFile;
    
    public VirtualFileInputStreamOpener(VirtualFile pFile) {
      mFile = pFile;
    }
    
    /**
     * Opens an InputStream.
     * @return A newly created InputStream
     */
    public InputStream openInputStream() throws IOException {
      return mFile.getInputStream();
    }
    
    /**
     * @return The total size of the streams returned by openInputStream.
     */
    public long getSize() {
      // Reports the file's length, the size of the stream openInputStream returns.
      return mFile.length();
    }
    
    /**
     * @return The URI representing the source of the input stream, or null
     * if the file's external form is not a valid URI.
     */
    public URI getSourceURI() {
      // Any failure in building the URI, such as malformed syntax, yields null.
      try {
        return new URI(mFile.toExternalForm());
      } catch (Exception e) {
        return null;
      }
    }
  }
  
  public static void deleteOldEmptyFolders(VirtualFileSystem pVFS, long pAge, VirtualFile pBaseFolder, ApplicationLogging pLogger) {
    
    if (pLogger.isLoggingDebug())
      pLogger.logDebug("starting old empty folder deletion for folder "+(pBaseFolder==null?"root":pBaseFolder.getAbsolutePath()));     
    
    VirtualFile dir = pBaseFolder; 
    boolean isRoot = false;
    if (dir == null) {
      VirtualPath rootPath = VirtualFileUtils.ROOT_PATH;
      dir = pVFS.getFile(rootPath);
      isRoot=true;

      if (pLogger.isLoggingDebug())
        pLogger.logDebug("got root folder");     
    }          
  
    if (dir.isDirectory())  {
      // Read before the recursion. Deleting empty subfolders below can change this folder's
      // modification time, and the age test must use the time from before this pass. For example,
      // pAge 86400000 requires the folder to be untouched for a day.
      long lastModified = dir.lastModified();

      if (pLogger.isLoggingDebug())
        pLogger.logDebug("checking children for folder "+dir.getAbsolutePath());     

      String[] children = dir.list();
  
      for (int i = 0; i < children.length; i++)
      {
        VirtualFile sub = dir.getChild(children[i]);
        
        if (sub != null && sub.isDirectory())
          deleteOldEmptyFolders(pVFS, pAge, sub, pLogger);
      }
  
      if (pLogger.isLoggingDebug())
        pLogger.logDebug("checking folder delete for folder "+dir.getAbsolutePath()+", last modified is "+dir.lastModified());     

      // The root is never deleted, even when it is empty and old. A folder that cannot be deleted
      // is only logged as a warning and the walk goes on.
      if (!isRoot 
          && (dir.list()==null || dir.list().length==0)
          && lastModified < System.currentTimeMillis() - pAge) 
      {
        if (pLogger.isLoggingDebug())
          pLogger.logDebug("deleting empty folder "+dir.getAbsolutePath());     

        boolean deleted = dir.delete();

        if (!deleted) {
          Object[] args = new Object[] {
            dir.getAbsolutePath(),
            pVFS.getVFSName()
          };
          
          if (pLogger.isLoggingWarning())
            pLogger.logWarning(MessageFormat.format(
                                            VFSConstants.getStringResource("FAILED_DELETE_OLD_DIR"), args));          
        }
      }
    }
  }

   public static boolean deleteAllBeforeDate(VirtualFile pFile, long pPurgeDate, OwnerCache pOwnerCache) {

        if(pFile.exists()) {
            boolean success = true;
            boolean result = true;

            if (pFile.isDirectory()) {
                String[] children = pFile.list();
                for (int i=0; i<children.length; i++) {
                    success = success & deleteAllBeforeDate(pFile.getChild(children[i]), pPurgeDate, pOwnerCache);
                }
            }
            else if (pFile.getLastModified() < pPurgeDate)
            {
                boolean deleteable = true;
                if( SelectiveDeleteFileSystem.class.isAssignableFrom( pFile.getFileSystem().getClass() ) &&
                    !((SelectiveDeleteFileSystem)pFile.getFileSystem()).isFileDeleteable( pFile.getAbsolutePath() )) {
                    deleteable = false;
                }

                if( deleteable ) {
                    OwnerCache ownerCache = pOwnerCache;

                    if( ownerCache != null ) {
                        String currentOwner = ownerCache.getOwner( pFile.getAbsolutePath() );
                        // The owner id is tested for null explicitly, with the same result as in
                        // deleteAll: a file with a recorded owner is kept unless the current owner
                        // matches.
                        if(currentOwner != null &&
                           (   OwnerContext.getOwnerId() == null ||
                               !currentOwner.equals( OwnerContext.getOwnerId() ))) {
                            deleteable = false;
                        }
                    }
                }

                if( deleteable ) {
                    result = pFile.delete();   
                }
                success = success & result;

            }
            
            return success;
        } else {
            return true;
        }
    }

  //-------------------------------------
  /**
   * Although the name of this method is error(...) it doesn't throw
   * a postError statement, it simply formats and throws the exception
   */
  public static void error(String pKey)
       throws VirtualFileSystemException
  {
    // Every error overload always throws; none returns normally. The key names a string resource
    // whose {0} and {1} are filled from the arguments.
    throw new VirtualFileSystemException(VFSConstants.getStringResource(pKey));
  }
   
  //-------------------------------------
   /**
  * Although the name of this method is error(...) it doesn't throw
  * a postError statement, it simply formats and throws the exception
  */
  public static void error(String pKey, Object pArg1)
       throws VirtualFileSystemException
  {
    Object[] args = { pArg1 };
    String message =
      MessageFormat.format(VFSConstants.getStringResource(pKey),
                           args);
    throw new VirtualFileSystemException(message);
  }
   
   //-------------------------------------
  /**
  * Although the name of this method is error(...) it doesn't throw
  * a postError statement, it simply formats and throws the exception
  */
  public static void error(String pKey, Object pArg1, Object pArg2)
       throws VirtualFileSystemException
  {
    Object[] args = { pArg1, pArg2 };
    String message =
      MessageFormat.format(VFSConstants.getStringResource(pKey),
                           args);
    throw new VirtualFileSystemException(message);
  }
   
   //-------------------------------------
  /**
  * Although the name of this method is error(...) it doesn't throw
  * a postError statement, it simply formats and throws the exception
  */
  public static void error(String pKey, Throwable pExc)
       throws VirtualFileSystemException
  {
    throw new VirtualFileSystemException(VFSConstants.getStringResource(pKey), pExc);
  }
   
  //-------------------------------------
  /**
  * Although the name of this method is error(...) it doesn't throw
  * a postError statement, it simply formats and throws the exception
  */
  public static void error(String pKey, Object pArg1, Throwable pExc)
       throws VirtualFileSystemException
  {
    Object[] args = { pArg1 };
    String message =
      MessageFormat.format(VFSConstants.getStringResource(pKey),
                           args);
    throw new VirtualFileSystemException(message, pExc);
  }
   
   //-------------------------------------
  /**
  * Although the name of this method is error(...) it doesn't throw
  * a postError statement, it simply formats and throws the exception
  */
  public static void error(String pKey, Object pArg1, Object pArg2, Throwable pExc)
       throws VirtualFileSystemException
  {
    Object[] args = { pArg1, pArg2 };
    String message =
      MessageFormat.format(VFSConstants.getStringResource(pKey),
                           args);
    throw new VirtualFileSystemException(message, pExc);
  }

}
