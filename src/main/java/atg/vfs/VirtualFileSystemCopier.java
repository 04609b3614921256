package atg.vfs;

import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;

/**
 * Copies a directory of one VirtualFileSystem into another through VirtualFileUtils.syncVFS,
 * either on demand or when the component starts.
 */
public class VirtualFileSystemCopier extends GenericService {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemCopier.java#1 $$Change: 1179550 $"; //$NON-NLS-1$

  //-------------------------------------
  // Properties
  //-------------------------------------
  
  /**
   * Set to true to run the copy in the doStartService method.
   */
  private boolean mRunOnStartup = false;
  
  /**
   * Set to true to run the copy in the doStartService method.
   */
  public void setRunOnStartup(boolean pRunOnStartup) {
    mRunOnStartup = pRunOnStartup;
  }

  public boolean getRunOnStartup() {
    return mRunOnStartup;
  }

  /**
   * The source VirtualFileSystem to copy from.
   */
  private VirtualFileSystem mSourceVirtualFileSystem;
  public void setSourceVirtualFileSystem(VirtualFileSystem pSourceVirtualFileSystem) {
    mSourceVirtualFileSystem = pSourceVirtualFileSystem;
  }
  public VirtualFileSystem getSourceVirtualFileSystem() {
    return mSourceVirtualFileSystem;
  }

  /**
   * The source directory in the source VFS to copy.
   */
  private String mSourceDirectory;
  public void setSourceDirectory(String pSourceDirectory) {
    mSourceDirectory = pSourceDirectory;
  }
  public String getSourceDirectory() {
    return mSourceDirectory;
  }

  /**
   * A VirtualFileSystem instance to be used in a copy operation.
   */
  private VirtualFileSystem mDestinationVirtualFileSystem;
  public void setDestinationVirtualFileSystem(VirtualFileSystem pDestinationVirtualFileSystem) {
    mDestinationVirtualFileSystem = pDestinationVirtualFileSystem;
  }
  public VirtualFileSystem getDestinationVirtualFileSystem() {
    return mDestinationVirtualFileSystem;
  }

  /**
   * The destination directory in the target VFS.
   */
  private String mDestinationDirectory;
  public void setDestinationDirectory(String pDestinationDirectory) {
    mDestinationDirectory = pDestinationDirectory;
  }
  public String getDestinationDirectory() {
    return mDestinationDirectory;
  }

  /**
   * The number of threads to create for the copy operation.
   */
  private int mNumSyncThreads = 1;
  public void setNumSyncThreads(int pNumSyncThreads) {
    mNumSyncThreads = pNumSyncThreads;
  }
  public int getNumSyncThreads() {
    return mNumSyncThreads;
  }

  /**
   * Whether to verify files by checksum, in addition to byte size and modified timestamp.
   */
  private boolean mVerifyByChecksum = true;
  public void setVerifyByChecksum(boolean pVerifyByChecksum) {
    mVerifyByChecksum = pVerifyByChecksum;
  }
  public boolean getVerifyByChecksum() {
    return mVerifyByChecksum;
  }

  /**
   * If true, preserve timestamps when files are copied.
   */
  private boolean mPreserveTimestamps = true;
  public void setPreserveTimestamps(boolean pPreserveTimestamps) {
    mPreserveTimestamps = pPreserveTimestamps;
  }
  public boolean getPreserveTimestamps() {
    return mPreserveTimestamps;
  }

  /**
   * If true, do not delete anything from the destination VFS.
   */
  private boolean mNoDelete = false;
  public void setNoDelete(boolean pNoDelete) {
    mNoDelete = pNoDelete;
  }
  public boolean getNoDelete() {
    return mNoDelete;
  }

  /**
   * A Logger object to use for logging status messages.  Defaults to this
   * component.
   */
  private ApplicationLogging mLogger = this;
  /**
   * Only status messages from syncVFS go to this logger. Errors in this class are still logged on
   * the component itself.
   */
  public void setLogger(ApplicationLogging pLogger) {
    mLogger = pLogger;
  }
  public ApplicationLogging getLogger() {
    return mLogger;
  }

  /**
   * Perform copy when this component is started, if the runOnStartup property is true.
   */
  public void doStartService() {
    // The copy runs inside doStartService only when runOnStartup is true; otherwise it must be
    // called explicitly.
    if (getRunOnStartup()) {
      performVirtualFileSystemCopy();
    }
  }

  /**
   * Copies the contents of one VirtualFileSystem to another, using VirtualFileUtils.syncVFS().
   */
  public void performVirtualFileSystemCopy() {
    try {
      // A missing source or destination logs an error and returns without copying. Neither
      // condition throws.
      if (getSourceVirtualFileSystem() == null) {
        if (isLoggingError()) {
          logError("VirtualFileSystemCopier: source VFS not specified");
        }
        return;
      }

      if (getDestinationVirtualFileSystem() == null) {
        if (isLoggingError()) {
          logError("VirtualFileSystemCopier: destination VFS not specified");
        }
        return;
      }

      // Thread count is clamped to 1..100; 0 or -5 become 1, and 250 becomes 100.
      int numThreads = getNumSyncThreads();
      if (numThreads < 1)
        numThreads = 1;
      if (numThreads > 100)
        numThreads = 100; // put a safety limit here
      
      // A null directory is passed on as a null path. Otherwise the string is split on "/" into a
      // VirtualPath.
      VirtualPath sourcePath = 
        (getSourceDirectory() == null) ? null : new VirtualPath(getSourceDirectory(), "/");
      VirtualPath destinationPath = 
        (getDestinationDirectory() == null) ? null : new VirtualPath(getDestinationDirectory(), "/");

      // Label passed to syncVFS, e.g. "VirtualFileSystemCopier /x/Copier: synchronize of src:/docs
      // to dst". The directory suffixes appear only when set.
      StringBuffer operationName = new StringBuffer();
      operationName.append("VirtualFileSystemCopier");
      if (getAbsoluteName() != null) {
        operationName.append(" ").append(getAbsoluteName());
      }
      operationName.append(": synchronize of ").append(getSourceVirtualFileSystem().getVFSName());
      if (getSourceDirectory() != null) {
        operationName.append(":").append(getSourceDirectory());
      }
      operationName.append(" to ").append(getDestinationVirtualFileSystem().getVFSName());
      if (getDestinationDirectory() != null) {
        operationName.append(":").append(getDestinationDirectory());
      }

      VirtualFileUtils.syncVFS(getSourceVirtualFileSystem(), 
                               sourcePath, 
                               getDestinationVirtualFileSystem(), 
                               destinationPath, 
                               numThreads, 
                               getVerifyByChecksum(), 
                               getPreserveTimestamps(), 
                               getNoDelete(), 
                               operationName.toString(),
                               getLogger());
    } catch (VirtualFileSystemException exc) {
      // Only VirtualFileSystemException is caught, and it is logged rather than rethrown, so a
      // failed copy does not stop the component from starting.
      if (isLoggingError()) {
        logError(exc);
      }
    }
  }
  

} // end of class
