package atg.vfs.journal;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file of a JournalingFileSystem: it acts on the wrapped file system's
 * file and records each change in the journal.
 */
public class JournalingVirtualFile
  extends VirtualFileImpl<JournalingFileSystem>
{
  private final VirtualFile mFile;

  /**
   * @param pFileSystem the journaling file system
   * @param pFile the wrapped file system's file
   */
  protected JournalingVirtualFile(JournalingFileSystem pFileSystem, VirtualFile pFile) {
    super(pFileSystem, pFile.getVirtualPath());
    mFile = pFile;
  }

  public InputStream getInputStream() throws IOException {
    return mFile.getInputStream();
  }

  /**
   * The write is recorded when the stream is closed, with its content if
   * the journal saves content.
   */
  public OutputStream getOutputStream() throws IOException {
    final boolean saveContent = mFileSystem.getJournalFileContent();
    final ByteArrayOutputStream copy = saveContent ? new ByteArrayOutputStream() : null;
    return new FilterOutputStream(mFile.getOutputStream()) {
      boolean mClosed;
      public void write(int b) throws IOException {
        out.write(b);
        if (copy != null)
          copy.write(b);
      }
      public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        if (copy != null)
          copy.write(b, off, len);
      }
      public void close() throws IOException {
        if (mClosed)
          return;
        mClosed = true;
        super.close();
        mFileSystem.record(Journal.WRITE, getAbsolutePath(), null,
                           copy != null ? copy.toByteArray() : null);
      }
    };
  }

  public boolean exists() { return mFile.exists(); }

  public boolean canWrite() { return mFile.canWrite(); }

  public boolean canRead() { return mFile.canRead(); }

  public boolean isDirectory() { return mFile.isDirectory(); }

  public long lastModified() { return mFile.lastModified(); }

  public void setLastModified(long pTime) throws IOException { mFile.setLastModified(pTime); }

  public long length() { return mFile.length(); }

  public String[] list() { return mFile.list(); }

  public String toExternalForm() { return mFile.toExternalForm(); }

  public long getChecksum() throws IOException { return mFile.getChecksum(); }

  public int getVersion() throws IOException { return mFile.getVersion(); }

  public Object getMetadataValue(String pKey) throws IOException { return mFile.getMetadataValue(pKey); }

  public void setMetadataValue(String pKey, Object pValue) throws IOException {
    mFile.setMetadataValue(pKey, pValue);
  }

  /** Records the folder when it is made. */
  public boolean mkdir() {
    return recorded(mFile.mkdir(), Journal.MKDIR, null);
  }

  /** Records the file when it is deleted. */
  public boolean delete() {
    return recorded(mFile.delete(), Journal.DELETE, null);
  }

  /** Records the file when it is renamed. */
  public boolean renameTo(VirtualFile pDestination) {
    VirtualFile dest = pDestination instanceof JournalingVirtualFile ?
      ((JournalingVirtualFile)pDestination).mFile : pDestination;
    return recorded(mFile.renameTo(dest), Journal.RENAME, pDestination.getAbsolutePath());
  }

  /** Records the file when it is created. */
  public boolean createNewFile() throws IOException {
    boolean created = mFile.createNewFile();
    if (created)
      mFileSystem.record(Journal.WRITE, getAbsolutePath(), null, new byte[0]);
    return created;
  }

  /**
   * Records a change that took place; a change the journal cannot record
   * counts as failed.
   */
  private boolean recorded(boolean pDone, String pOperation, String pTarget) {
    if (!pDone)
      return false;
    try {
      mFileSystem.record(pOperation, getAbsolutePath(), pTarget, null);
      return true;
    }
    catch (IOException exc) {
      return false;
    }
  }
}
