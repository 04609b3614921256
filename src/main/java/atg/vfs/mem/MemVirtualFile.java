/*
 * Gives one path of a MemFileSystem a file API without holding state of its own: each call looks
 * up the node for that path in the file system's shared map. Reads hand out the stored byte array.
 * Writes collect bytes in memory and store them only when the stream is closed. Creating,
 * deleting, renaming and making folders go through the file system's synchronized methods, and
 * calls that change content invalidate the inherited checksum.
 */
package atg.vfs.mem;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file or folder of a MemFileSystem. It may not exist yet.
 */
public class MemVirtualFile
  extends VirtualFileImpl<MemFileSystem>
{
  //-------------------------------------
  /**
   * Used by MemFileSystem.getFile.
   */
  protected MemVirtualFile(MemFileSystem pFileSystem, VirtualPath pPath) {
    super(pFileSystem, pPath);
  }

  //-------------------------------------
  private MemFileSystem.Node node() {
    // The node is looked up on every call, never kept, so this object sees changes made through
    // any other file object for the same path.
    return mFileSystem.getNode(mVirtualPath);
  }

  /** Reads the file's content. */
  public InputStream getInputStream() throws IOException {
    MemFileSystem.Node node = node();
    if (node == null || node.mDirectory)
      throw new FileNotFoundException(getAbsolutePath());
    return new ByteArrayInputStream(node.mContent);
  }

  /**
   * Returns a stream whose content replaces the file's when it is closed.
   * The parent folder must exist.
   */
  public OutputStream getOutputStream() throws IOException {
    MemFileSystem.Node node = node();
    if (node != null && node.mDirectory)
      throw new IOException(getAbsolutePath() + " is a folder");
    // The parent is checked here to fail early, and putFile checks it again at close, so close
    // still throws if the folder was deleted meanwhile.
    MemFileSystem.Node parent = mFileSystem.getNode(mVirtualPath.getParent());
    if (parent == null || !parent.mDirectory)
      throw new FileNotFoundException(getAbsolutePath());
    return new ByteArrayOutputStream() {
      boolean mClosed;
      public void close() throws IOException {
        // A second close neither stores the content again nor invalidates the checksum again.
        if (!mClosed) {
          mClosed = true;
          // Until close nothing is stored; writing 3 bytes and closing replaces the node with a
          // new file node of length 3 and a fresh modification time.
          mFileSystem.putFile(mVirtualPath, toByteArray());
          invalidateChecksum();
        }
      }
    };
  }

  /** {@inheritDoc} */
  public boolean exists() {
    return node() != null;
  }

  /** {@inheritDoc} */
  public boolean canWrite() {
    return true;
  }

  /** {@inheritDoc} */
  public boolean isDirectory() {
    MemFileSystem.Node node = node();
    return node != null && node.mDirectory;
  }

  /** {@inheritDoc} */
  public long lastModified() {
    MemFileSystem.Node node = node();
    return node == null ? 0 : node.mLastModified;
  }

  /** {@inheritDoc} */
  public void setLastModified(long pTime) throws IOException {
    MemFileSystem.Node node = node();
    if (node == null)
      throw new FileNotFoundException(getAbsolutePath());
    node.mLastModified = pTime;
    updateLastModInChecksumCache(pTime);
  }

  /** {@inheritDoc} */
  public long length() {
    MemFileSystem.Node node = node();
    // Folders and missing paths both report 0.
    return (node == null || node.mDirectory) ? 0 : node.mContent.length;
  }

  /** {@inheritDoc} */
  public String[] list() {
    return isDirectory() ? mFileSystem.list(mVirtualPath) : EMPTY_STRING_ARRAY;
  }

  /** {@inheritDoc} */
  public boolean mkdir() {
    return mFileSystem.makeDirectory(mVirtualPath);
  }

  /** {@inheritDoc} */
  public boolean delete() {
    boolean deleted = mFileSystem.delete(mVirtualPath);
    if (deleted)
      invalidateChecksum();
    return deleted;
  }

  /** Moves this file within its file system. */
  public boolean renameTo(VirtualFile pDestination) {
    // Any destination whose file system is not this very object is refused without a change.
    if (pDestination.getFileSystem() != mFileSystem)
      return false;
    invalidateChecksum();
    return mFileSystem.rename(mVirtualPath, pDestination.getVirtualPath());
  }

  /** {@inheritDoc} */
  public boolean createNewFile() throws IOException {
    // Holding the file system's monitor, the one putFile locks, makes the exists check and the
    // store one step, so only one of two racing callers gets true.
    synchronized (mFileSystem) {
      if (exists())
        return false;
      mFileSystem.putFile(mVirtualPath, new byte[0]);
      return true;
    }
  }

  /** Returns mem:{name}:/{path}. */
  public String toExternalForm() {
    return "mem:" + mFileSystem.getVFSName() + ":" + getAbsolutePath();
  }
}
