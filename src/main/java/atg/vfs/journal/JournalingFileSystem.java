package atg.vfs.journal;

import atg.vfs.VFSUpdateException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualPath;

import java.io.File;

/**
 * Wraps a virtual file system and records in a Journal each change made
 * through it: files written, deleted and renamed, and folders made.
 */
public class JournalingFileSystem
  implements VirtualFileSystem, VirtualFileSystemWrapper
{
  private final VirtualFileSystem mVfs;
  private final File mJournalDirectory;
  private boolean mJournalFileContent = false;
  private Journal mJournal;

  //-------------------------------------
  /**
   * @param pVfs the file system whose changes are journaled
   * @param pJournalDirectory the folder that holds the journal
   */
  public JournalingFileSystem(VirtualFileSystem pVfs, File pJournalDirectory) {
    mVfs = pVfs;
    mJournalDirectory = pJournalDirectory;
  }

  /**
   * Sets whether the content of each write is saved in the journal too.
   * Takes effect at open().
   */
  public void setJournalFileContent(boolean pJournalFileContent) {
    mJournalFileContent = pJournalFileContent;
  }

  /** Returns whether the content of each write is saved in the journal. */
  public boolean getJournalFileContent() {
    return mJournalFileContent;
  }

  /** Returns the journal, or null before open() and after close(). */
  public Journal getJournal() {
    return mJournal;
  }

  /**
   * Opens the journal; changes are recorded from then on.
   */
  public synchronized void open() throws JournalException {
    if (mJournal == null)
      mJournal = new Journal(mJournalDirectory, mJournalFileContent);
    mJournal.open();
  }

  /**
   * Closes the journal; later changes fail.
   */
  public synchronized void close() throws JournalException {
    if (mJournal != null) {
      mJournal.close();
      mJournal = null;
    }
  }

  /**
   * Records a change, as an IOException for the file's callers.
   */
  void record(String pOperation, String pPath, String pTarget, byte[] pContent)
    throws java.io.IOException
  {
    Journal journal = mJournal;
    if (journal == null)
      throw new java.io.IOException("The journal in " + mJournalDirectory + " is not open");
    try {
      journal.record(pOperation, pPath, pTarget, pContent);
    }
    catch (JournalException exc) {
      throw new java.io.IOException(exc.getMessage(), exc);
    }
  }

  //-------------------------------------
  // VirtualFileSystem
  //-------------------------------------

  public VirtualFileSystemDescriptor getDescriptor() {
    return mVfs.getDescriptor();
  }

  public VirtualFile getFile(String pPath) {
    return new JournalingVirtualFile(this, mVfs.getFile(pPath));
  }

  public VirtualFile getFile(VirtualPath pPath) {
    return new JournalingVirtualFile(this, mVfs.getFile(pPath));
  }

  public String separator() {
    return mVfs.separator();
  }

  public String getVFSName() {
    return mVfs.getVFSName();
  }

  public void handleUpdate() throws VFSUpdateException {
    mVfs.handleUpdate();
  }

  /** Returns the file system whose changes are journaled. */
  public VirtualFileSystem getVirtualFileSystem() {
    return mVfs;
  }

  public String toString() {
    return "journaling " + mVfs;
  }
}
