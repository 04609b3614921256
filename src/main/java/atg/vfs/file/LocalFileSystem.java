package atg.vfs.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.File;

/**
 * A VirtualFileSystem over a folder of the local disk: the path "/a/b.txt"
 * is the file a/b.txt under the root folder.
 */
public class LocalFileSystem extends VirtualFileSystemImpl implements java.io.Serializable {

  /** The root folder */
  final File mRoot;

  /**
   * Creates a file system rooted at the folder.
   * @param pRoot the root folder
   */
  public LocalFileSystem(File pRoot) {
    mRoot = pRoot.getAbsoluteFile();
  }

  /** @return the root folder */
  public File getRoot() {
    return mRoot;
  }

  /**
   * Returns the local file of a path of this file system.
   * @param pPath the path
   * @return the file
   */
  public File getLocalFile(VirtualPath pPath) {
    String path = pPath.getPath(File.separator);
    return path.length() == 0 ? mRoot : new File(mRoot, path);
  }

  @Override
  public VirtualFile getFile(VirtualPath pPath) {
    return new LocalVirtualFile(this, pPath);
  }

  @Override
  public String separator() {
    return "/";
  }

  @Override
  protected String getDefaultName() {
    return mRoot.getPath();
  }

  @Override
  public String toString() {
    return getClass().getName() + "[" + mRoot + "]";
  }
}
