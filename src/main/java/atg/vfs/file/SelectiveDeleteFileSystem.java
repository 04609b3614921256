package atg.vfs.file;

import java.io.File;
import java.util.Collections;
import java.util.Set;

/**
 * A LocalFileSystem whose purges leave some files alone: those whose
 * extension is in the file extensions, and those under one of the file paths.
 */
public class SelectiveDeleteFileSystem extends LocalFileSystem {

  /** Extensions, without the dot, of files that are not deleted */
  Set mFileExtensions = Collections.EMPTY_SET;

  /** Paths of files and folders that are not deleted */
  Set mFilePaths = Collections.EMPTY_SET;

  /**
   * @param pRoot the root folder
   */
  public SelectiveDeleteFileSystem(File pRoot) {
    super(pRoot);
  }

  /** @param pFileExtensions extensions, without the dot, of files that are not deleted */
  public void setFileExtensions(Set pFileExtensions) {
    mFileExtensions = pFileExtensions == null ? Collections.EMPTY_SET : pFileExtensions;
  }

  /** @return extensions of files that are not deleted */
  public Set getFileExtensions() {
    return mFileExtensions;
  }

  /** @param pFilePaths paths of files and folders that are not deleted */
  public void setFilePaths(Set pFilePaths) {
    mFilePaths = pFilePaths == null ? Collections.EMPTY_SET : pFilePaths;
  }

  /** @return paths of files and folders that are not deleted */
  public Set getFilePaths() {
    return mFilePaths;
  }

  /**
   * Tells whether a purge may delete a file.
   * @param pPath the absolute path of the file in this file system, such as "/a/b.jsp"
   * @return false if its extension or one of its enclosing paths is protected
   */
  public boolean isFileDeleteable(String pPath) {
    if (pPath == null) return true;
    String path = pPath.replace('\\', '/');
    int dot = path.lastIndexOf('.');
    if (dot > path.lastIndexOf('/') && mFileExtensions.contains(path.substring(dot + 1))) return false;
    for (Object o : mFilePaths) {
      String p = ((String) o).replace('\\', '/');
      if (!p.startsWith("/")) p = "/" + p;
      if (p.endsWith("/") && p.length() > 1) p = p.substring(0, p.length() - 1);
      String abs = path.startsWith("/") ? path : "/" + path;
      if (abs.equals(p) || abs.startsWith(p + "/")) return false;
    }
    return true;
  }
}
