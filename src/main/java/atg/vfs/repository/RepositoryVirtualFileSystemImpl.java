package atg.vfs.repository;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.RepositoryException;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystemImpl;
import atg.vfs.VirtualPath;

import java.text.MessageFormat;
import java.util.regex.Pattern;
import javax.transaction.TransactionManager;

/**
 * A virtual file system over a content repository: the folder items under
 * the root folder are its folders, and the content items of the configured
 * item descriptors its files. Files are read and written through
 * RepositoryVirtualFile.
 */
public class RepositoryVirtualFileSystemImpl
  extends VirtualFileSystemImpl
  implements RepositoryVirtualFileSystem
{
  private ContentRepository mContentRepository;
  private String mDefaultName;
  private String mRootFolderPath;
  private String[] mItemDescriptorNames;
  private String mMutableItemDescriptorName;
  private String mMutableFolderDescriptorName;
  private String mChecksumPropertyName = "checksum";
  private String mMetadataPropertyName;
  private String mDataVersionPropertyName;
  private boolean mMakeDirectoriesOnCreate = false;
  private boolean mOptimizedDelete = true;
  private TransactionManager mTransactionManager;
  private String mAllowedPathsRegularExpression;
  private Pattern mAllowedPathsPattern;

  //-----------------------------------
  /**
   * @param pContentRepository the repository that holds the files
   * @param pLogger where the file system logs
   * @param pDefaultName the name of the file system
   * @param pRootFolderPath the repository folder that is the root ("/" or null for the repository's root)
   * @param pItemDescriptorNames the item descriptors whose items are files
   * @param pMutableItemDescriptorName the item descriptor of new files
   * @param pMutableFolderDescriptorName the item descriptor of new folders
   */
  public RepositoryVirtualFileSystemImpl(ContentRepository pContentRepository,
                                         ApplicationLogging pLogger,
                                         String pDefaultName,
                                         String pRootFolderPath,
                                         String[] pItemDescriptorNames,
                                         String pMutableItemDescriptorName,
                                         String pMutableFolderDescriptorName) {
    mContentRepository = pContentRepository;
    setLogger(pLogger);
    mDefaultName = pDefaultName;
    setRootFolderPath(pRootFolderPath);
    mItemDescriptorNames = pItemDescriptorNames;
    mMutableItemDescriptorName = pMutableItemDescriptorName;
    mMutableFolderDescriptorName = pMutableFolderDescriptorName;
  }

  //-----------------------------------
  // Properties
  //-----------------------------------

  public void setContentRepository(ContentRepository pContentRepository) { mContentRepository = pContentRepository; }
  public ContentRepository getContentRepository() { return mContentRepository; }

  /**
   * A trailing separator is dropped: "/docs/" and "/docs" name the same root.
   */
  public void setRootFolderPath(String pRootFolderPath) {
    String root = pRootFolderPath;
    while (root != null && root.length() > 1 && root.endsWith(separator()))
      root = root.substring(0, root.length() - 1);
    mRootFolderPath = root;
  }
  public String getRootFolderPath() { return mRootFolderPath; }

  public void setItemDescriptorNames(String[] pItemDescriptorNames) { mItemDescriptorNames = pItemDescriptorNames; }
  public String[] getItemDescriptorNames() { return mItemDescriptorNames; }

  public void setMutableItemDescriptorName(String pName) { mMutableItemDescriptorName = pName; }
  public String getMutableItemDescriptorName() { return mMutableItemDescriptorName; }

  public void setMutableFolderDescriptorName(String pName) { mMutableFolderDescriptorName = pName; }
  public String getMutableFolderDescriptorName() { return mMutableFolderDescriptorName; }

  public void setChecksumPropertyName(String pName) { mChecksumPropertyName = pName; }
  public String getChecksumPropertyName() { return mChecksumPropertyName; }

  public void setMetadataPropertyName(String pName) { mMetadataPropertyName = pName; }
  public String getMetadataPropertyName() { return mMetadataPropertyName; }

  public void setDataVersionPropertyName(String pName) { mDataVersionPropertyName = pName; }
  public String getDataVersionPropertyName() { return mDataVersionPropertyName; }

  public void setMakeDirectoriesOnCreate(boolean pMake) { mMakeDirectoriesOnCreate = pMake; }
  public boolean getMakeDirectoriesOnCreate() { return mMakeDirectoriesOnCreate; }

  /** Sets whether deleting a folder deletes only its item and leaves its children to the repository. */
  public void setOptimizedDelete(boolean pOptimizedDelete) { mOptimizedDelete = pOptimizedDelete; }
  /** Returns whether deleting a folder deletes only its item. */
  public boolean getOptimizedDelete() { return mOptimizedDelete; }

  /** Sets the transaction manager of the repository's transactions. */
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }
  /** Returns the transaction manager of the repository's transactions. */
  public TransactionManager getTransactionManager() { return mTransactionManager; }

  /**
   * Sets the regular expression that the paths files may be moved to must
   * match; null allows every path.
   */
  public void setAllowedPathsRegularExpression(String pExpression) {
    mAllowedPathsRegularExpression = pExpression;
    mAllowedPathsPattern = (pExpression == null) ? null : Pattern.compile(pExpression);
  }
  /** Returns the regular expression of the allowed paths, or null. */
  public String getAllowedPathsRegularExpression() { return mAllowedPathsRegularExpression; }

  /**
   * Returns whether the path matches the allowed paths expression, or true
   * if none is set.
   */
  public boolean isPathAllowed(String pPath) {
    Pattern pattern = mAllowedPathsPattern;
    return pattern == null || (pPath != null && pattern.matcher(pPath).matches());
  }

  //-----------------------------------
  // VirtualFileSystem
  //-----------------------------------

  /** {@inheritDoc} */
  public String separator() {
    return "/";
  }

  /** Returns the name given at construction, else the class name. */
  public String getDefaultName() {
    return (mDefaultName != null) ? mDefaultName : super.getDefaultName();
  }

  /**
   * Returns the folder or file at a path as the files give it (getPath,
   * getParent, getChild): the repository path, which under the root folder
   * "/docs" is "/docs/a/b" for the file "a/b".
   */
  public VirtualFile getFile(String pPath) {
    return getFile(pathToVirtualPath(pPath));
  }

  /**
   * Returns the folder or file at the path. A path with neither gives a
   * file that does not exist, which can be created.
   */
  public VirtualFile getFile(VirtualPath pPath) {
    String path = virtualPathToPath(pPath);
    if (path.length() == 0)
      path = separator();
    try {
      ContentRepositoryFolder folder = mContentRepository.getFolderByPath(path);
      if (folder != null)
        return new RepositoryVirtualFile(folder, this, pPath, getLogger());
      ContentRepositoryItem item = mContentRepository.getItemByPath(path);
      if (item != null && !isFileType(item))
        item = null;
      return new RepositoryVirtualFile(item, this, pPath, getLogger());
    }
    catch (RepositoryException exc) {
      if (getLogger() != null && getLogger().isLoggingError())
        getLogger().logError(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_GETTING_FILE,
                                                  path, exc.toString()), exc);
      return new RepositoryVirtualFile((ContentRepositoryItem)null, this, pPath, getLogger());
    }
  }

  /**
   * Returns whether the item is of one of the item descriptors of files;
   * with none configured every item is.
   */
  protected boolean isFileType(ContentRepositoryItem pItem) throws RepositoryException {
    if (mItemDescriptorNames == null || mItemDescriptorNames.length == 0)
      return true;
    String name = pItem.getItemDescriptor().getItemDescriptorName();
    for (int i = 0; i < mItemDescriptorNames.length; i++) {
      if (mItemDescriptorNames[i].equals(name))
        return true;
    }
    return false;
  }

  /**
   * Returns whether the item lies under the root folder and, unless it is a
   * folder, is of one of the item descriptors of files.
   */
  public boolean contains(ContentRepositoryItem pItem) {
    if (pItem == null)
      return false;
    String path = pItem.getItemPath();
    String root = rootPrefix();
    if (path == null || !(root.length() == 0 || path.equals(root) || path.startsWith(root + separator())))
      return false;
    if (pItem instanceof ContentRepositoryFolder)
      return true;
    try {
      return isFileType(pItem);
    }
    catch (RepositoryException exc) {
      return false;
    }
  }

  //-----------------------------------
  // Paths
  //-----------------------------------

  /** The root folder path without a trailing separator; "" for the repository's root. */
  private String rootPrefix() {
    String root = mRootFolderPath;
    if (root == null || root.equals(separator()))
      return "";
    return root.startsWith(separator()) ? root : separator() + root;
  }

  /**
   * Returns the repository path of a path: "a/b" under the root "/docs" is
   * "/docs/a/b"; the root itself is "/docs", or "" for the repository's root.
   */
  public String virtualPathToPath(VirtualPath pPath) {
    String path = (pPath == null) ? "" : pPath.getPath(separator());
    return rootPrefix() + (path.length() == 0 ? "" : separator() + path);
  }

  /**
   * Returns the path of the file system of a repository path under the root.
   */
  public VirtualPath pathToVirtualPath(String pPath) {
    String root = rootPrefix();
    String path = pPath;
    if (root.length() > 0 && (path.equals(root) || path.startsWith(root + separator())))
      path = path.substring(root.length());
    return new VirtualPath(path, separator());
  }
}
