/*
 * Maps each virtual file operation onto the java.io.File that the owning LocalFileSystem resolves
 * from the path when the file object is made. Deletes, renames and output streams call
 * invalidateChecksum so that a cached checksum of old content is dropped, and setting the time
 * updates the cached last-modified time. Reads go straight to the disk.
 */
package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualPath;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A file of a LocalFileSystem.
 */
public class LocalVirtualFile extends VirtualFileImpl<LocalFileSystem> {

  /** The local file */
  final File mFile;

  /**
   * @param pFileSystem the file system
   * @param pPath the path in it
   */
  protected LocalVirtualFile(LocalFileSystem pFileSystem, VirtualPath pPath) {
    super(pFileSystem, pPath);
    // An empty path resolves to the root folder itself.
    mFile = pFileSystem.getLocalFile(pPath);
  }

  /** @return the local file */
  public File getLocalFile() {
    return mFile;
  }

  public InputStream getInputStream() throws IOException {
    if (mFile.isDirectory()) throw new FileNotFoundException(getAbsolutePath());
    return new FileInputStream(mFile);
  }

  public OutputStream getOutputStream() throws IOException {
    // Invalidated before the stream opens, because opening a FileOutputStream truncates the file
    // at once.
    invalidateChecksum();
    return new FileOutputStream(mFile);
  }

  public boolean exists() {
    return mFile.exists();
  }

  public boolean canWrite() {
    // A file that does not exist yet counts as writable when its parent folder is, so b.txt can be
    // created in a writable /a.
    return mFile.exists() ? mFile.canWrite() : mFile.getAbsoluteFile().getParentFile() != null
      && mFile.getAbsoluteFile().getParentFile().canWrite();
  }

  public boolean isDirectory() {
    return mFile.isDirectory();
  }

  public long lastModified() {
    return mFile.lastModified();
  }

  public void setLastModified(long pTime) throws IOException {
    if (!mFile.setLastModified(pTime)) throw new IOException("cannot set time of " + mFile);
    updateLastModInChecksumCache(pTime);
  }

  public long length() {
    return mFile.isDirectory() ? 0 : mFile.length();
  }

  public String[] list() {
    String[] names = mFile.list();
    // File.list gives null for a non-folder or on an I/O error; both become an empty array. Names
    // are sorted so that callers see a stable order.
    if (names == null) return EMPTY_STRING_ARRAY;
    Arrays.sort(names);
    return names;
  }

  public boolean mkdir() {
    return mFile.mkdir();
  }

  public boolean delete() {
    boolean deleted = mFile.delete();
    // Only a file that really went away loses its cached checksum.
    if (deleted) invalidateChecksum();
    return deleted;
  }

  public boolean renameTo(VirtualFile pDestination) {
    if (!(pDestination instanceof LocalVirtualFile)) return false;
    invalidateChecksum();
    return mFile.renameTo(((LocalVirtualFile) pDestination).mFile);
  }

  public boolean createNewFile() throws IOException {
    return mFile.createNewFile();
  }

  public String toExternalForm() {
    return mFile.toURI().toString();
  }
}
