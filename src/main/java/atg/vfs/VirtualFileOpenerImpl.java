package atg.vfs;

import atg.vfs.file.LocalFileSystem;
import atg.vfs.zip.ZipFileSystem;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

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
 * @version $Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileOpenerImpl.java#3 $$Change: 1174377 $
 */

public class VirtualFileOpenerImpl 
implements VirtualFileOpener {

  //----------------------------------------
  /** Class version string */
  
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileOpenerImpl.java#3 $$Change: 1174377 $";

  /** For convenience, "root" path */
  final static VirtualPath VP_ROOT = new VirtualPath("/", "/");

  /**
   * When false, no cache is ever created, so every lookup builds a new file system and removeVFS
   * and closeAll do nothing.
   */
  boolean mStoreOpenVFSs;
  protected Hashtable mVFSByPath = null;
  protected Vector mVFSList = null; // want order preserved

  public VirtualFileOpenerImpl (boolean pStoreVFSs)
  {
    mStoreOpenVFSs = pStoreVFSs;
  }

  synchronized void removeVFS (VirtualFileSystem pVirtualFileSystem)
  {
    if(mVFSByPath == null) return;

    if(mVFSList != null) {
      for(int i = 0, len = mVFSList.size(); i < len; i++) {
        // Matches by identity and removes only the first occurrence in the list.
        if(mVFSList.elementAt(i) == pVirtualFileSystem) {
          mVFSList.removeElementAt(i);
          break;
        } 
      }
    }

    // Every key is scanned because one file system is stored under both its absolute and its
    // canonical path.
    for(Enumeration enumKeys = mVFSByPath.keys(); 
        enumKeys.hasMoreElements(); 
        ) {
      Object objKey = enumKeys.nextElement();
      if (mVFSByPath.get(objKey) == pVirtualFileSystem)
        mVFSByPath.remove(objKey);
    }
  }
 
  /**
   * Return the virtual file system for a given file, reusing a cached one
   * unless it is an out-of-date zip file system. Directories get a local
   * file system, plain files a zip file system.
   * @param pFile file
   * @return virtual file system for the file
   */
  public synchronized VirtualFileSystem getVFSFromFile(File pFile)
    throws IOException
  {
    VirtualFileSystem vfsFound;

    if(mVFSByPath != null) {
      vfsFound = (VirtualFileSystem) mVFSByPath.get(pFile.getAbsolutePath());
      if(vfsFound == null) {
        // The cache holds both path forms, so a miss on the absolute path is retried with the
        // canonical one. If canonicalizing fails, a new file system is created instead.
        File pFileCanonical = pFile;
        try {
	  vfsFound = (VirtualFileSystem) 
	    mVFSByPath.get(pFileCanonical.getCanonicalPath());
  	} catch (IOException e) {
	}
      }

      if (vfsFound != null) {

	if (vfsFound instanceof ZipFileSystem) {

	  ZipFileSystem zfsFound = (ZipFileSystem) vfsFound;

	  // An out-of-date zip file system is closed and dropped from the cache, and a new one is
	  // built below.
	  if (zfsFound.isOutOfDate()) {

	    try {
	      closeVirtualFileSystem(vfsFound, true);
	    } catch (IOException e) {
	    }

	    vfsFound = null;
	  }
	}
	
	if (vfsFound != null)
	  return vfsFound;
      }
    }

    // The cache is created lazily, on the first lookup that needs to store a result.
    if(mStoreOpenVFSs && mVFSByPath == null) {
        mVFSByPath = new Hashtable();
        mVFSList = new Vector();
    }

    VirtualFileSystem vfsNew;
    // Anything that is not a plain file gets a LocalFileSystem, including a directory and a path
    // that does not exist.
    if(!pFile.isFile())
      vfsNew = 
        new LocalFileSystem(pFile);
    else
      vfsNew = createZipFileSystem(pFile);

    if(mVFSByPath != null) {

	// The list keeps opening order, and the map may hold two keys for the same file system.
	mVFSList.addElement(vfsNew);
	mVFSByPath.put(pFile.getAbsolutePath(), vfsNew);
	try{
	    mVFSByPath.put(pFile.getCanonicalPath(), vfsNew);
	} catch (IOException e) {
	}
    }

    return vfsNew;
  }

  /**
   * Open a virtual file from a given file on a local file system
   * @param pFile file
   * @see #getVFSFromFile(File) 
   * @return virtual file corresponding to a given file
   */
  public synchronized VirtualFile openVirtualFileFromFile(File pFile)
    throws IOException
  {
    VirtualFileSystem vfsCur = getVFSFromFile(pFile);
    if (vfsCur == null)
      return null;
    // The opened file is the root of the file system.
    return vfsCur.getFile(VP_ROOT);
  }

  public ZipFileSystem createZipFileSystem(File pFile) 
    throws IOException
  {
    ZipFileSystem zfsResult = new ZipFileSystem(pFile, false);
    return zfsResult;
  }
  
  /**
   * Close the file system and flush any cached data.  This method
   * assumes that you are responsible for remembering what File was
   * used to open the VirtualFileSystem in the first place, as well
   * as the fact that you opened it.
   * @param pVFS Virtual FileSystem to close.
   * @param pForget If true then expunge from our memory-cache,
   * although it is still up to you to remember what the File
   * was that this VirtualFileSystem was opened with.
   * <P>Note that closing one of these potentially heavyweight
   * objects isn't always a great situation, unless you are
   * about to delete the file or otherwise clear this object out
   * of memory.  Often it is a smarter decision to attach "listeners"
   * to the VirtualFileSystem in case it closes out of necessity.
   */
  public synchronized void closeVirtualFileSystem(VirtualFileSystem pVFS,
                                         boolean pForget) throws IOException
  {
    // Removal happens before close, so the entry is dropped even if close throws. closeAll relies
    // on this to finish its loop.
    if (pForget)
      removeVFS(pVFS);

    if (pVFS instanceof ZipFileSystem)
      ((ZipFileSystem)pVFS).close();
  }
    
  /**
   * Close all cached file systems and, if pForget is true, clear the
   * current memory-cache of File to VFS associations.
   * <P>Note that closing all these potentially heavyweight objects isn't
   * always a great situation; often it is a sounder decision to attach
   * "Listeners" to the VirtualFileSystem in case it closes out of necessity.
   */
  public synchronized void closeAll(boolean pForget)
  {
    if(mVFSByPath == null) return;

    if (!pForget) {
      // The file systems are closed but stay cached and listed.
      for(int i = 0, len = mVFSList.size(); i < len; i++) {
        try {
          closeVirtualFileSystem((VirtualFileSystem) mVFSList.elementAt(i), false);
        } catch (IOException e) {
        }
      }
    }
    else
      while (mVFSList.size() > 0)
	try {
	  // Each call removes element 0 from the list, so the list shrinks until the loop ends.
	  closeVirtualFileSystem
	    ((VirtualFileSystem) mVFSList.elementAt(0), pForget);
        } catch (IOException e) {
      }
  }
 }
