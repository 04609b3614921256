/*
 * Wraps the repository file system with settings for one web application: a name and a base
 * directory whose path always begins with "/". The constructor passes the repository settings to
 * the superclass, then applies the name and base directory through their setters so the same
 * normalization runs. When the service starts, it checks both settings and only logs warnings
 * about them, never failing. If a base directory is set, it looks it up as a virtual file and
 * keeps the result for callers.
 */
package atg.vfs.repository;

import atg.nucleus.ServiceEvent;
import atg.nucleus.ServiceException;
import atg.nucleus.ServiceListener;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.content.ContentRepository;
import atg.vfs.VirtualFile;

import java.text.MessageFormat;

/**
 * This is an implementation of the VirtualFileSystem which presents
 * a repository of files as a file system.
 * 
 *
 * @beaninfo preferred: true
 * @version $Id: //product/DAS/version/11.2/Java/atg/vfs/repository/JSPVirtualFileSystemImpl.java#3 $$Change: 1174377 $
 */
public class JSPVirtualFileSystemImpl
  extends RepositoryVirtualFileSystemImpl
  implements JSPVirtualFileSystem, 
  ServiceListener
  {
   
  //---------------------------------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/JSPVirtualFileSystemImpl.java#3 $$Change: 1174377 $";
  
  //---------------------------------------------------------------
  private String mWebAppName = null;
  @Override
  public String getWebAppName() { return mWebAppName; }
  @Override
  public void setWebAppName(String pWebAppName) { mWebAppName = pWebAppName;}

  //---------------------------------------------------------------
  String mWebAppBaseDir;
  @Override
  public void setWebAppBaseDir(String pWebAppBaseDir) {     
    // A null base directory is kept as null, and a path that already has the slash is left alone.
    // For example, "webapp" becomes "/webapp".
    if (pWebAppBaseDir != null) {
      if (!pWebAppBaseDir.startsWith("/")) {
        pWebAppBaseDir = "/" + pWebAppBaseDir;
      }
    }
    mWebAppBaseDir = pWebAppBaseDir;
  }
  @Override
  public String getWebAppBaseDir() { return mWebAppBaseDir;}
  /**
   * Assigned only by startService, and only when a base directory is set, so it stays null until
   * then.
   */
  VirtualFile mWebAppBaseDirVirtualFile;
  public VirtualFile getWebAppBaseDirVirtualFile() { return mWebAppBaseDirVirtualFile; }

  //-----------------------------------
  // CONSTRUCTORS
  //-----------------------------------
  public JSPVirtualFileSystemImpl(ContentRepository pContentRepository,
      ApplicationLogging pLogger,
      String         pDefaultName,
      String         pRootFolderPath,
      String[]       pItemDescriptorNames,
      String         pMutableItemDescriptorName,
      String         pMutableFolderDescriptorName,
      String         pWebAppName,
      String         pWebAppBaseDir) {
    super(pContentRepository, 
        pLogger,
        pDefaultName, 
        pRootFolderPath, 
        pItemDescriptorNames, 
        pMutableItemDescriptorName, 
        pMutableFolderDescriptorName);
    // Goes through the setters rather than the fields, so a base directory of "app" is stored as
    // "/app".
    setWebAppName(pWebAppName);
    setWebAppBaseDir(pWebAppBaseDir);
  }
  
  

  //-----------------------------------
  // INITIALIZATION
  //-----------------------------------
 @Override
 public void startService(ServiceEvent pEvent)
    throws ServiceException {
    // Warn if the web application name has not been set.
    if (getWebAppName() == null) {
      // A missing name only produces a warning, and startup goes on.
      if (getLogger().isLoggingWarning())
        getLogger().logWarning(RVFSConstants.JSP_VFS_WEB_APP_NAME_NOT_SET);

    }
    
    // Logic to find the web app directory.
    if (getWebAppBaseDir() == null) {
      if (getLogger().isLoggingWarning()) {
        getLogger().logWarning(RVFSConstants.JSP_VFS_WEB_APP_BASE_DIR_NOT_SET);
      }
    } else {
      // The stored base directory already begins with "/", so it is looked up as a path in this
      // file system.
      mWebAppBaseDirVirtualFile  = this.getFile(getWebAppBaseDir());

      // A base directory that does not exist is only reported, and the looked-up file is still
      // kept.
      if (!mWebAppBaseDirVirtualFile.exists() && getLogger().isLoggingWarning()) {
        getLogger().logWarning(MessageFormat.format(RVFSConstants.JSP_VFS_WEB_APP_BASE_DOES_NOT_EXIST, getWebAppBaseDir()));
      }
    }
  } // startService
    
  /**
   * Does nothing, so the cached base directory file is kept after stop.
   */
  @Override
  public void stopService() throws ServiceException {
  } // stopService

}
