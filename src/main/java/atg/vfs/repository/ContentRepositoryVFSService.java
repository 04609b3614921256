package atg.vfs.repository;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.DisplayableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryItem;
import atg.servlet.ServletUtil;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemAdminServlet;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualPath;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * This is the nucleus component version of {@link atg.vfs.repository.RepositoryVirtualFileSystemImpl}.
 * This special file system code physically stores individual binary files within a content repository.
 * <p>The following are the main properties and a brief description of each.  For a complete list
 * on inherited properties see {@link RepositoryVirtualFileSystemImpl}.
 *
  * <p>
  * <b>checksumPropertyName(String)</b><br>
  *    The name of the property in the file system folder and file items
  *    that will contain a calculated checksum for that file.<br>
  *    (Default: <b>checksum</b>)
  *
  * <p>
  * <b>metadataPropertyName(String)</b><br>
  *    The property name in the file descriptors that will contain
  *    user-defined metadata about the file.<br>
  *    (Default: <b>null</b>)
  *
  * <p>
  * <b>dataVersionPropertyName(String)</b><br>
  *    The property name in the file descriptors that will contain
  *    the file version for the associated file.  This version is set and used by the file system.<br>
  *    (Default: <b>null</b>)
  *
  * <p>
  * <b>optimizedDelete</b><br>
  *    If true then delete only deletes the folder in the repository, and relies on the repository
  *    to delete the children.<br>
  *    (Default: <b>true</b>)
  *
  * <P>
  * @version $Id: //product/DAS/version/11.2/Java/atg/vfs/repository/ContentRepositoryVFSService.java#4 $$Change: 1179550 $
  */
public class ContentRepositoryVFSService extends GenericService
  implements RepositoryVirtualFileSystem,
             DeployableVirtualFileSystem,
             VirtualFileSystemWrapper,
             DisplayableRepository {
  //-----------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/ContentRepositoryVFSService.java#4 $$Change: 1179550 $";

  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  /**
   * Member stores the actual repository file system but also
   * adds the extra methods to implement the virtual file system method.
   **/
  protected RepositoryVirtualFileSystem mFileSystem;

  /** The initial content repository. **/
  private ContentRepository mInitialRepository = null;
  /** The content repository property. */
  private ContentRepository mContentRepository;
  /** The name of the root folder for the file system. */
  private String mRootFolderPath;
  /** The names of the item descriptors to use for looking up files documents. */
  private String[] mItemDescriptorNames;
  /** The configured name for the mutable item descriptor. */
  private String mMutableItemDescriptorName;
  /** The configured name for the mutable folder descriptor. */
  private String mMutableFolderDescriptorName;


  //-----------------------------------
  /**
   * Return the initial content repository.
   */
  public ContentRepository getInitialRepository() {
      return mInitialRepository;
  }

  //-----------------------------------
  /**
   * Set the initial content repository.
   */
  public void setInitialRepository(ContentRepository pInitialRepository) {
      mInitialRepository = pInitialRepository;
  }

  //-----------------------------------
  /**
   * Set the repository for this file system.
   * This makes for a simple way to configure this nucleus component.
   * @param pContentRepository the repository to use for the file system
   **/
  @Override
  public void setContentRepository(ContentRepository pContentRepository) { mContentRepository = pContentRepository; }
  /**
   * Return the content repository for this file system.
   * @returns the content repository for the file system
   **/
  @Override
  public ContentRepository getContentRepository() { return mContentRepository; }

  //-----------------------------------
  /**
   * Set the root folder path to use for this virtual file system.
   * @param pRootFolderPath the folder path to use for the virtual file system
   **/
  @Override
  public void setRootFolderPath(String pRootFolderPath) { mRootFolderPath = pRootFolderPath; }
  /**
   * Return the root folder path for this virtual file system.
   * @return the folder path to use for the virtual file system
   **/
  @Override
  public String getRootFolderPath() { return mRootFolderPath; }

  //-----------------------------------
  /**
   * Set the repository item descriptor names to use when looking for matching files.
   * @param pItemDescriptorNames an array of the item descriptor names to use for file items.
   **/
  @Override
  public void setItemDescriptorNames(String[] pItemDescriptorNames) { mItemDescriptorNames = pItemDescriptorNames; }
  /**
   * Returns the repository item descriptor names to use when looking for matching files.
   * @return an array of the item descriptor names to use for file items.
   **/
  @Override
  public String[] getItemDescriptorNames() { return mItemDescriptorNames; }

  //-----------------------------------
  /**
   * Set the name of the mutable item descriptor from the .xml file.
   * This name should be the same as the name when the Nucleus Repository component substitutes
   * a mutable descriptor for an immutable one.
   * @param pMutableItemDescriptorName The item descriptor name for the mutable descriptor
   **/
  @Override
  public void setMutableItemDescriptorName(String pMutableItemDescriptorName) { mMutableItemDescriptorName = pMutableItemDescriptorName; }
  /**
   * Return the name of the mutable item descriptor from the XML definition.
   * @return The item descriptor name for the mutable descriptor
   **/
  @Override
  public String getMutableItemDescriptorName() { return mMutableItemDescriptorName; }

  //-----------------------------------
  /**
   * Set the name of the mutable folder descriptor from the .xml file.
   * This name should be the same as the name when the Nucleus Repository component substitutes
   * a mutable descriptor for an immutable one.
   * @param pMutableFolderDescriptorName The item descriptor name for the mutable folder descriptor
   **/
  @Override
  public void setMutableFolderDescriptorName(String pMutableFolderDescriptorName) { mMutableFolderDescriptorName = pMutableFolderDescriptorName; }
  /**
   * Return the name of the mutable folder descriptor from the XML definition.
   * @return The item descriptor name for the mutable folder descriptor
   **/
  @Override
  public String getMutableFolderDescriptorName() { return mMutableFolderDescriptorName; }

  //-----------------------------------
  private String mChecksumPropertyName = "checksum";
  /**
   * Set the property used to store checksums for this virtual file system.
   * This property can be set to null in order to disable the checksums.
   * @param pChecksumPropertyName name of the property used to store the checksums
   **/
  @Override
  public void setChecksumPropertyName(String pChecksumPropertyName) { mChecksumPropertyName = pChecksumPropertyName; }
  /**
   * Returns the name of the property used to store checksums.
   * @return name of the property used to store the checksums, or null if checksums are being disabled.
   **/
  @Override
  public String getChecksumPropertyName() { return mChecksumPropertyName; }

  //-----------------------------------
  private String mVersionPropertyName = null;
  /**
   * Set the property used to store versions for this virtual file system.
   * This property can be set to null in order to disable the versions.
   * @param pVersionPropertyName name of the property used to store the version
   **/
  public void setVersionPropertyName(String pVersionPropertyName) { mVersionPropertyName = pVersionPropertyName; }
  /**
   * Returns the name of the property used to store versions.
   * @return name of the property used to store the versions, or null if versions are being disabled.
   **/
  public String getVersionPropertyName() { return mVersionPropertyName; }

  //-----------------------------------
  private String mMetadataPropertyName = null;
  /**
   * Set the property used to store metadata (or user properties) for files in this virtual file system.
   * This property can be set to null in order to disable the metadata.
   * @param pMetadataPropertyName name of the property used to store the metadata
   **/
  @Override
  public void setMetadataPropertyName(String pMetadataPropertyName) { mMetadataPropertyName = pMetadataPropertyName; }
  /**
   * Returns the name of the property used to store metadata.
   * @return name of the property used to store the metadata, or null if metadata is being disabled.
   **/
  @Override
  public String getMetadataPropertyName() { return mMetadataPropertyName; }

  //-----------------------------------
  private String mDataVersionPropertyName = null;
  /**
   * Set the property used to store versions of the content data for this virtual file system.
   * This property can be set to null in order to disable the versions.
   * @param pDataVersionPropertyName name of the property used to store the version
   **/
  @Override
  public void setDataVersionPropertyName(String pDataVersionPropertyName) { mDataVersionPropertyName = pDataVersionPropertyName; }
  /**
   * Returns the name of the property used to store data versions.
   * @return name of the property used to store the versions, or null if versions are being disabled.
   **/
  @Override
  public String getDataVersionPropertyName() { return mDataVersionPropertyName; }

  //-----------------------------------
  private boolean mOptimizedDelete = true;

  /**
   * If true then delete only deletes the folder in the repository, and relies on the repo to delete
   * the children.
   */
  public void setOptimizedDelete(boolean pOptimizedDelete) {
    // Read only when the service starts; see doStartService.
    mOptimizedDelete = pOptimizedDelete;
  }

  /**
   * If true then delete only deletes the folder in the repository, and relies on the repo to delete
   * the children.
   */
  public boolean getOptimizedDelete() {
    return mOptimizedDelete;
  }

  //-----------------------------------
  private TransactionManager mTransactionManager;

  /**
   * Set the transaction manager to use for this file system.
   */
  public void setTransactionManager(
      TransactionManager pTransactionManager) {
    // Copied into the file system only when the service starts. A change while running is not seen
    // by it.
    mTransactionManager = pTransactionManager;
  }

  /**
   * Return the transaction manager to use for this file system.
   */
  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  //-----------------------------------
  private String mAllowedPathsRegularExpression;

  /**
   * Set the regular expression that limits the paths that this repository file system
   * can write to.
   * <p>If this property is set to null (the default) then there is no checking performed.
   * @param pAllowedPathsRegularExpression if not null, then the pattern to search for 
   * in order to allow access to this feed.
   * @beaninfo advanced: true
   */
  public void setAllowedPathsRegularExpression(
      String pAllowedPathsRegularExpression) {
    // Copied into the file system only when the service starts. A null value means paths are not
    // checked.
    mAllowedPathsRegularExpression = pAllowedPathsRegularExpression;
  }

  /**
   * Returns the regular expression that limits the paths that this repository file system
   * can write to.
   */
  public String getAllowedPathsRegularExpression() {
    return mAllowedPathsRegularExpression;
  }

  //-----------------------------------
  private boolean mMakeDirectoriesOnCreate = false;
  /**
   * Set whether we will create all parent items and folders of an item and parent file requested.
   * This is important for repositories that force that a parent item exists before the requested item
   * can be persistent.  If the property is set to <i>true</i> then 
   * this repository will try and
   * create the necessary directories from the potential 'root' directory in the repository
   * moving down the folder hierarchy until the file 'can' be created.
   * @param pMakeDirectoriesOnCreate whether we create parent directories, default is false.
   * @see #getMakeDirectoriesOnCreate()
   */
  @Override
  public void setMakeDirectoriesOnCreate(boolean pMakeDirectoriesOnCreate) { mMakeDirectoriesOnCreate = pMakeDirectoriesOnCreate; }
  /**
   * Return whether we will create parent items when making missing folders and items.
   * @return whether we create parent directories, default is false.
   * @see #setMakeDirectoriesOnCreate(boolean)
   */
  @Override
  public boolean getMakeDirectoriesOnCreate() { return mMakeDirectoriesOnCreate; }

  /** The repository resource name to look up to find the display name. */
  private String mRepositoryDisplayNameResource;
  
  /** The resource bundle name to look up repositories resource name. */
  private String mComponentResourceBundleName;


  /**
   * Return the repository display name from the localized properties.
   * @return the repository registered display name
   **/
  @Override
  public String getRepositoryDisplayName() {
    // The display name is resolved in a fixed order: the localized resource, then the wrapped
    // repository's own display name, then the default name. The resource lookup is tried only when
    // both the bundle name and the resource key are configured.
    String resourceName = null;
    
    // Check if we can return a resource bundle based display name
    if ((mComponentResourceBundleName != null) && (mRepositoryDisplayNameResource != null)) {
      try {
        // The bundle is loaded on every call with the current user's locale, so the same component
        // can report a different name per request locale.
        ResourceBundle b = ResourceUtils.getBundle(mComponentResourceBundleName,
                                                   ServletUtil.getUserLocale());
        resourceName = ResourceUtils.getMsgResource(mRepositoryDisplayNameResource,
                                                    mComponentResourceBundleName,
                                                    b);
        // A found resource returns at once and skips the repository fallback. A missing key raises
        // MissingResourceException, which drops through to the fallback below.
        return resourceName;
      } catch (MissingResourceException exc) {
        // Ok to ignore if key not found.
      }
    }
    
    // Return the wrapped repository's display name, or the default if not implemented.
    if (mContentRepository instanceof DisplayableRepository) {
      // The name is delegated only when the wrapped repository is itself displayable. Any other
      // repository gets the component's default name.
      resourceName = ((DisplayableRepository) mContentRepository).getRepositoryDisplayName();
    } else {
      // The default name is this component's absolute Nucleus name, so the fallback is never left
      // unset once the component is registered.
      resourceName = getDefaultName();
    }
    return resourceName;
  } 
  
  /**
   * Sets the repository display name.  This is returned from the resource bundle
   * as the display name for the repository using this file system.
   * @beaninfo description: The repository display name the resources bundle key
   * @beaninfo expert: true
   **/
  public void setRepositoryDisplayNameResource(String pRepositoryDisplayNameResource) { mRepositoryDisplayNameResource = pRepositoryDisplayNameResource; }
  /**
   * Returns the repository display name resource key.  This is looked up in the resource bundle
   * as the display name for the repository using this file system.
   **/
  public String getRepositoryDisplayNameResource() { return mRepositoryDisplayNameResource; }

  /**
   * Set the resource bundle name for looking up repository resources.
   * @param pComponentResourceBundleName The resource name to lookup
   **/
  public void setComponentResourceBundleName(String pComponentResourceBundleName) { mComponentResourceBundleName = pComponentResourceBundleName; }
  /**
   * Return the resource bundle name for looking up repository resources.
   * @return The resource name to lookup
   **/
  public String getComponentResourceBundleName() { return mComponentResourceBundleName; }


  //-----------------------------------
  /**
   * Start the service.
   * Creates a repository file system for the specified content repository
   * @beaninfo advanced: true
   */
  @Override
  public void doStartService() throws ServiceException {
    // A content repository is required. Without one, start fails with a ServiceException naming
    // this component, and no file system is created.
    if (getContentRepository() == null) {
      throw new ServiceException(MessageFormat.format(RVFSConstants.NO_CONTENT_REPOSITORY_DEFINED, getName()));
    }
    
    // Verify metadata property still exists, or set it to null if it does not.
    if (getMetadataPropertyName() != null) {
        try {
            RepositoryItemDescriptor itemDesc = getContentRepository().getItemDescriptor(getMutableItemDescriptorName());
            if (itemDesc.getPropertyDescriptor(getMetadataPropertyName()) == null) {
              if (isLoggingWarning())
                logWarning(MessageFormat.format(RVFSConstants.NO_SUCH_METADATA_PROPERTY, getName(), getMetadataPropertyName()));
              // Clearing must happen before the file system is created below, because the property
              // value is copied into it only at that point.
              setMetadataPropertyName(null);
            }
          } catch (RepositoryException exc) {
            if (isLoggingError())
              logError(exc);
          }
    }
    
    // Verify dataVersion property still exists, or set it to null if it does not.
    if (getDataVersionPropertyName() != null) {
        // Same rule as for metadata: an unknown data version property on the mutable item
        // descriptor is cleared to null, which turns versioning off. A repository failure only
        // logs and keeps the configured name.
        try {
            RepositoryItemDescriptor itemDesc = getContentRepository().getItemDescriptor(getMutableItemDescriptorName());
            if (itemDesc.getPropertyDescriptor(getDataVersionPropertyName()) == null) {
              if (isLoggingWarning())
                logWarning(MessageFormat.format(RVFSConstants.NO_SUCH_DATA_VERSION_PROPERTY, getName(), getDataVersionPropertyName()));
              setDataVersionPropertyName(null);
            }
          } catch (RepositoryException exc) {
            if (isLoggingError())
              logError(exc);
          }
    }
      
    // This component is passed as the logger, and its absolute name is used as the default name.
    // The property values are copied into the new file system only here, once per start. The
    // setters on this class change only local fields, so a change made after start takes effect
    // only on the next start.
    mFileSystem = new RepositoryVirtualFileSystemImpl(
        getContentRepository(),
        this,
        getDefaultName(),
        getRootFolderPath(),
        getItemDescriptorNames(),
        getMutableItemDescriptorName(),
        getMutableFolderDescriptorName());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setOptimizedDelete(getOptimizedDelete());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setChecksumPropertyName(getChecksumPropertyName());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setMetadataPropertyName(getMetadataPropertyName());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setDataVersionPropertyName(getDataVersionPropertyName());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setTransactionManager(getTransactionManager());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setAllowedPathsRegularExpression(getAllowedPathsRegularExpression());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setMakeDirectoriesOnCreate(getMakeDirectoriesOnCreate());
  }

  //-----------------------------------
  /**
   * Retrieve the underlying implementation of the virtual file system.
   */
  @Override
  public VirtualFileSystem getVirtualFileSystem() { return mFileSystem; }
  
  //-----------------------------------
  /**
   * Retrieve the underlying descriptor for the virtual file system.
   */
  @Override
  public VirtualFileSystemDescriptor getDescriptor() { return mFileSystem.getDescriptor(); }

  //----------------------------------
  /**
   * Return the file at the specified path in the file system.
   * @param pPath the path of the file
   * @return the virtual file for the path
   */
  @Override
  public VirtualFile getFile(String pPath) { return mFileSystem.getFile(pPath); }
  
  //----------------------------------
  /**
   * Return the file at the specified virtual path in the file system.
   * @param pPath the virtual path of the file
   * @return the virtual file for the path
   */
  @Override
  public VirtualFile getFile(VirtualPath pPath) { return mFileSystem.getFile(pPath); }
  
  //----------------------------------
  /**
   * Check whether the file system contains the specified content repository item.
   * @param pItem the file item that you need to check
   * @return true if the file system includes the item.
   */
  @Override
  public boolean contains(ContentRepositoryItem pItem) { return mFileSystem.contains(pItem); }
    
  //----------------------------------
  /**
   * A convience method for getting the path separator.
   * @return The separator string
   **/
  @Override
  public String separator() { return mFileSystem.separator(); }
  
  //----------------------------------
  /**
   * Get the default name of the virtual file system instance
   * to use if it is unknown or the property is empty in the instance.
   * @return The name to use if it's not yet defined for this instance
   **/
  @Override
  public String getDefaultName() { return getAbsoluteName(); }
  
  //----------------------------------
  /**
   * Return the name to use for the virtual file system,
   * which is the absolute name of this nucleus component.
   * @return The name to use for the virtual file system
   **/
  @Override
  public String getVFSName() { return getAbsoluteName(); }
  
  //-----------------------------------------------------------
  /**
   * Clear/reset the virtual file system so that it will reload
   * on the next query.  Does nothing for this component.
   **/
  @Override
  public void handleUpdate() { };
  
  //-----------------------------------------------------------
  /**
   * Sets the logger associated with this file system.
   * @param pLogger The new logger used to instrument this file system
   */
  @Override
  public void setLogger(ApplicationLogging pLogger) {
    // Every method that delegates to mFileSystem needs doStartService to have run first. Until
    // then mFileSystem is null.
    mFileSystem.setLogger(pLogger);
  }
  
  //-----------------------------------------------------------
  /**
   * Get the logger associated with this file system.
   */
  @Override
  public ApplicationLogging getLogger() { return mFileSystem.getLogger(); }

  //-----------------------------------------------------------
  // Methods delegated to virtual file system
  //-----------------------------------------------------------
  @Override
  public String virtualPathToPath(VirtualPath pPath) { return mFileSystem.virtualPathToPath(pPath); }
  
  //-----------------------------------------------------------
  @Override
  public VirtualPath pathToVirtualPath(String pPath) { return mFileSystem.pathToVirtualPath(pPath); }
  
  //-----------------------------------------------------------
  /**
   * This methods deletes all of the files in the file system.  This
   * is a method which should be called carefully, as it could cause
   * data loss.
   */
  @Override
  public boolean deleteAllFiles() { return ((RepositoryVirtualFileSystemImpl)mFileSystem).deleteAllFiles(); }

  //-----------------------------------------------------------
  /**
   * This methods deletes all of the files BEFORE the specified date.  This
   * is a method which should be called carefully, as it could cause
   * data loss.
   */
  @Override
  public boolean deleteAllBeforeDate(long pPurgeDate) { return ((RepositoryVirtualFileSystemImpl)mFileSystem).deleteAllBeforeDate(pPurgeDate); }

  
  //-----------------------------------------------------------
  /**
   * This method will delete all of the empty subfolders in the 
   * directory tree modified on or before the purge date.
   * This component is used as the logger.
   */
  @Override
  public void deleteOldEmptyFolders(long pPurgeDate, ApplicationLogging pLogger) { ((RepositoryVirtualFileSystemImpl)mFileSystem).deleteOldEmptyFolders(pPurgeDate, this); }

  //-----------------------------------------------------------
  /**
   * Create an administration servlet for this virtual repository file system.
   * @return an instanced repository file system administration servlet
   */
  @Override
  public Servlet createAdminServlet() {
    // The servlet is given this wrapper rather than the inner file system, so it goes through the
    // delegating methods and the display name logic above.
    return new VirtualFileSystemAdminServlet(this, getNucleus());
  }
}
