package atg.vfs.repository;

import atg.nucleus.ServiceException;

import java.text.MessageFormat;

/**
 * The JSPFileVFSService is a specialization of the ContentRepositoryVFSService class that defines
 * properties specially named for use with JSPVirtualFileSystem instances.
 *
 *
 * <P>
 * @beaninfo icon: atg.ServiceIcon
 *           description: The printable description for this nucleus component
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/vfs/repository/JSPFileVFSService.java#3 $$Change: 1174377 $
 */
public class JSPFileVFSService extends ContentRepositoryVFSService
  implements JSPVirtualFileSystem {
  //-----------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/JSPFileVFSService.java#3 $$Change: 1174377 $";


  //-----------------------------------
  // MEMBER VARIABLES
  //-----------------------------------
  private String mWebAppName = null;
  @Override
  public String getWebAppName() { return mWebAppName; }
  @Override
  public void setWebAppName(String pWebAppName) { mWebAppName = pWebAppName;}

  /**
   * Read only at start, when it is handed to the file system; later changes are not seen by it.
   */
  private String mWebAppBaseDir;
  @Override
  public void setWebAppBaseDir(String pWebAppBaseDir) { mWebAppBaseDir = pWebAppBaseDir; }
  @Override
  public String getWebAppBaseDir() { return mWebAppBaseDir; }

  //-----------------------------------
  /**
   * Start the service.
   * Creates a repository file system for the specified content repository
   * @beaninfo advanced: true
   */
  @Override
  public void doStartService() throws ServiceException {
    // This replaces the parent start rather than extending it. The metadata and data version
    // checks do not run here, and only optimizedDelete and the checksum property name are copied
    // to the file system. Any other property set on this component has no effect on it.
    if (getContentRepository() == null) {
      throw new ServiceException(MessageFormat.format(RVFSConstants.NO_CONTENT_REPOSITORY_DEFINED, getName()));
    }
      
    // The web application name and base directory are passed through the constructor. The base
    // directory gets its leading slash added there, not here.
    mFileSystem = new JSPVirtualFileSystemImpl(
        getContentRepository(),
        this,
        getDefaultName(),
        getRootFolderPath(),
        getItemDescriptorNames(),
        getMutableItemDescriptorName(),
        getMutableFolderDescriptorName(),
        getWebAppName(),
        getWebAppBaseDir());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setOptimizedDelete(getOptimizedDelete());
    ((RepositoryVirtualFileSystemImpl)mFileSystem).setChecksumPropertyName(getChecksumPropertyName());
  }
}
