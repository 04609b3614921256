package atg.vfs.mem;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A writable virtual file system held in memory. Its content lasts as long
 * as the object.
 */
public class MemFileSystem
  extends VirtualFileSystemImpl
{
  //-------------------------------------
  /**
   * A file or folder of the file system.
   */
  static class Node {
    final boolean mDirectory;
    volatile byte[] mContent;
    volatile long mLastModified;

    Node(boolean pDirectory, byte[] pContent) {
      mDirectory = pDirectory;
      mContent = pContent;
      mLastModified = System.currentTimeMillis();
    }
  }

  /** The name of this file system. */
  private String mName;

  /** The files and folders, keyed by path ("a/b"); the root is "". */
  final Map<String, Node> mNodes = new ConcurrentHashMap<String, Node>();

  //-------------------------------------
  /**
   * Creates an empty file system of the given name.
   * @param pName the name of the file system
   */
  public MemFileSystem(String pName)
    throws IOException
  {
    mName = pName;
    mNodes.put("", new Node(true, null));
  }

  //-------------------------------------
  /** {@inheritDoc} */
  public VirtualFile getFile(VirtualPath pPath) {
    return new MemVirtualFile(this, pPath);
  }

  /** {@inheritDoc} */
  public String separator() {
    return "/";
  }

  /**
   * Returns the name of this file system.
   */
  protected String getDefaultName() {
    return mName;
  }

  //-------------------------------------
  /**
   * Adds a file with the given content, replacing one already there.
   * @param pPath where the file goes
   * @param pMakeParents whether missing parent folders are created; if false
   * the parent folder must exist
   * @param pContent the content of the file
   * @throws IOException if the parent folder is missing or is a file, or the
   * path names a folder
   */
  public void addFile(VirtualPath pPath, boolean pMakeParents, byte[] pContent)
    throws IOException
  {
    VirtualPath parent = pPath.getParent();
    if (parent != null && pMakeParents)
      makeDirectories(parent);
    putFile(pPath, pContent);
  }

  //-------------------------------------
  /**
   * Stores the content of a file whose parent folder exists.
   */
  synchronized void putFile(VirtualPath pPath, byte[] pContent)
    throws IOException
  {
    if (pPath.size() == 0)
      throw new IOException("the root of " + mName + " is a folder");
    Node parent = getNode(pPath.getParent());
    if (parent == null || !parent.mDirectory)
      throw new IOException("no such folder: /" + pPath.getParent().getPath("/"));
    Node node = getNode(pPath);
    if (node != null && node.mDirectory)
      throw new IOException("/" + pPath.getPath("/") + " is a folder");
    mNodes.put(pPath.getPath("/"), new Node(false, pContent));
  }

  /**
   * Creates the folder and its missing parents.
   * @return false if a file stands in the way
   */
  synchronized boolean makeDirectories(VirtualPath pPath) {
    for (int i = 1; i <= pPath.size(); i++) {
      String path = pPath.getPathPrefix(i, "/");
      Node node = mNodes.get(path);
      if (node == null)
        mNodes.put(path, new Node(true, null));
      else if (!node.mDirectory)
        return false;
    }
    return true;
  }

  /**
   * Creates one folder whose parent exists.
   * @return false if the folder exists or cannot be created
   */
  synchronized boolean makeDirectory(VirtualPath pPath) {
    if (pPath.size() == 0 || getNode(pPath) != null)
      return false;
    Node parent = getNode(pPath.getParent());
    if (parent == null || !parent.mDirectory)
      return false;
    mNodes.put(pPath.getPath("/"), new Node(true, null));
    return true;
  }

  /**
   * Deletes a file or an empty folder; the root is kept.
   */
  synchronized boolean delete(VirtualPath pPath) {
    Node node = getNode(pPath);
    if (node == null || pPath.size() == 0)
      return false;
    if (node.mDirectory && list(pPath).length > 0)
      return false;
    mNodes.remove(pPath.getPath("/"));
    return true;
  }

  /**
   * Moves a file or folder, with what it holds, to a path whose parent
   * folder exists and that is free.
   */
  synchronized boolean rename(VirtualPath pFrom, VirtualPath pTo) {
    if (pFrom.size() == 0 || getNode(pFrom) == null || getNode(pTo) != null ||
        pTo.startsWith(pFrom))
      return false;
    Node parent = getNode(pTo.getParent());
    if (parent == null || !parent.mDirectory)
      return false;
    String from = pFrom.getPath("/");
    String to = pTo.getPath("/");
    for (String path : mNodes.keySet().toArray(new String[0])) {
      if (path.equals(from) || path.startsWith(from + "/"))
        mNodes.put(to + path.substring(from.length()), mNodes.remove(path));
    }
    return true;
  }

  /**
   * Returns the node at the path, or null.
   */
  Node getNode(VirtualPath pPath) {
    return mNodes.get(pPath.getPath("/"));
  }

  /**
   * Returns the names directly under the folder.
   */
  String[] list(VirtualPath pPath) {
    String prefix = pPath.size() == 0 ? "" : pPath.getPath("/") + "/";
    java.util.List<String> names = new java.util.ArrayList<String>();
    for (String path : mNodes.keySet()) {
      if (path.length() > prefix.length() && path.startsWith(prefix) &&
          path.indexOf('/', prefix.length()) < 0)
        names.add(path.substring(prefix.length()));
    }
    java.util.Collections.sort(names);
    return names.toArray(new String[names.size()]);
  }
}
