package atg.service.vfs;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.ChecksumCache;
import atg.vfs.DeployableVirtualFileSystem;
import atg.vfs.VFSUpdateException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemAdminServlet;
import atg.vfs.VirtualFileSystemDescriptor;
import atg.vfs.VirtualFileSystemWrapper;
import atg.vfs.VirtualPath;
import atg.vfs.file.LocalFileSystem;
import atg.vfs.owner.OwnerCache;

import java.io.File;
import javax.servlet.Servlet;

/**
 *  A component that serves a local folder as a virtual file system. It
 *  creates a LocalFileSystem over its localDirectory when it starts and
 *  passes all VirtualFileSystem calls through to it.
 * @see atg.vfs.file.LocalFileSystem
 */
public class LocalVFSService
    extends GenericService
    implements VirtualFileSystem, VirtualFileSystemWrapper, DeployableVirtualFileSystem {

  //-------------------------------------------
  // Properties
  //-------------------------------------------

  private File mLocalDirectory;

  /**
   * Sets the local folder that is the root of the file system.
   */
  public void setLocalDirectory(File pLocalDirectory) { mLocalDirectory = pLocalDirectory; }

  /**
   * Returns the local folder that is the root of the file system.
   */
  public File getLocalDirectory() { return mLocalDirectory; }

  private OwnerCache mOwnerCache;

  /**
   * Sets the cache of file owners given to the file system, or null.
   */
  public void setOwnerCache(OwnerCache pOwnerCache) { mOwnerCache = pOwnerCache; }

  /**
   * Returns the cache of file owners given to the file system.
   */
  public OwnerCache getOwnerCache() { return mOwnerCache; }

  private ChecksumCache mChecksumCache;

  /**
   * Sets the cache of file checksums given to the file system, or null.
   */
  public void setChecksumCache(ChecksumCache pChecksumCache) { mChecksumCache = pChecksumCache; }

  /**
   * Returns the cache of file checksums given to the file system.
   */
  public ChecksumCache getChecksumCache() { return mChecksumCache; }

  /** The file system created at start. */
  private LocalFileSystem mVfs;

  /**
   * Returns the file system, or null while the service is stopped.
   */
  public VirtualFileSystem getVirtualFileSystem() { return mVfs; }

  //-------------------------------------------
  /**
   * Creates the file system over the local folder.
   */
  protected LocalFileSystem createVFS() {
    return new LocalFileSystem(getLocalDirectory());
  }

  /**
   * Creates the file system, making the local folder if it is missing.
   */
  public void doStartService() throws ServiceException {
    if (getLocalDirectory() == null)
      throw new ServiceException("localDirectory is not set");
    getLocalDirectory().mkdirs();
    LocalFileSystem vfs = createVFS();
    vfs.setOwnerCache(getOwnerCache());
    vfs.setChecksumCache(getChecksumCache());
    vfs.setLogger(this);
    mVfs = vfs;
  }

  /**
   * Drops the file system.
   */
  public void doStopService() throws ServiceException {
    mVfs = null;
  }

  /**
   * Calls made while the service is stopped throw a RuntimeException.
   */
  private LocalFileSystem validate() {
    LocalFileSystem vfs = mVfs;
    if (vfs == null)
      throw new RuntimeException("Service is not running");
    return vfs;
  }

  //-------------------------------------------
  // VirtualFileSystem, passed through
  //-------------------------------------------

  public VirtualFileSystemDescriptor getDescriptor() { return validate().getDescriptor(); }

  public VirtualFile getFile(String pPath) { return validate().getFile(pPath); }

  public VirtualFile getFile(VirtualPath pPath) { return validate().getFile(pPath); }

  public String separator() { return validate().separator(); }

  /**
   * The absolute name of this component names the file system.
   */
  public String getVFSName() { return getAbsoluteName(); }

  public void handleUpdate() throws VFSUpdateException { validate().handleUpdate(); }

  //-------------------------------------------
  // DeployableVirtualFileSystem, passed through
  //-------------------------------------------

  public boolean deleteAllFiles() { return validate().deleteAllFiles(); }

  public boolean deleteAllBeforeDate(long pPurgeDate) { return validate().deleteAllBeforeDate(pPurgeDate); }

  /**
   * This component is the logger when none is given.
   */
  public void deleteOldEmptyFolders(long pPurgeDate, ApplicationLogging pLogger) {
    validate().deleteOldEmptyFolders(pPurgeDate, pLogger != null ? pLogger : this);
  }

  /**
   * The admin page shows the folders and files of the file system.
   */
  @Override
  protected Servlet createAdminServlet() {
    return new VirtualFileSystemAdminServlet(this, getNucleus());
  }

  public String toString() {
    LocalFileSystem vfs = mVfs;
    return vfs != null ? vfs.toString() : super.toString();
  }
}
