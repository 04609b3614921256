package atg.vfs;

import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.owner.OwnerCache;
import atg.vfs.owner.OwnerCacheFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base file system whose descriptor is read lazily from CONFIG.properties in its root. It also
 * holds update listeners, the checksum cache, the owner cache and the logger.
 */
public abstract class
VirtualFileSystemImpl
implements VirtualFileSystem,
           DeployableVirtualFileSystem,
           OwnerCacheFileSystem
{
  //------------------------------------
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemImpl.java#4 $$Change: 1179550 $";

  //------------------------------------
  public static final String CONFIG_PROPERTIES_PATH = "CONFIG.properties";
  public static final String DISPLAY_NAME_PROPERTY  = "name";
  public static final String READ_ONLY_PROPERTY     = "readOnly";
  
  //------------------------------------
  // virtual file systems have a distinguished file called CONFIG.properties
  // in the root file of the fs
  protected VirtualFileSystemDescriptor  mDescriptor;

  //------------------------------------
  private List<VFSUpdateEventListener> mUpdateListeners = new CopyOnWriteArrayList<VFSUpdateEventListener>();

  //------------------------------------
  // Name used to identify this VirtualFileSystem; defaults to the descriptor's name.
  private String mVFSName;
  
  public void setVFSName(String pVFSName) {
    mVFSName = pVFSName;
  }
  public String getVFSName() {
    // The name is taken from the descriptor once and cached. Later descriptor changes do not
    // affect it unless setVFSName is called.
    if (mVFSName == null) {
      VirtualFileSystemDescriptor d = getDescriptor();
      mVFSName = d.getName();
    }
    return mVFSName;
  }
    
  //------------------------------------
  // the ChecksumCache holds file names with their accompanying crcs.
  private ChecksumCache mChecksumCache;

  public void setChecksumCache( ChecksumCache pChecksumCache ) {
    mChecksumCache = pChecksumCache;
  }

  public ChecksumCache getChecksumCache() {
    return mChecksumCache;
  }

  //--------------------------------------------------
  protected synchronized void
  setDescriptor( VirtualFileSystemDescriptor pDescriptor ) {
    mDescriptor = pDescriptor;
  }


  //--------------------------------------------------
  /**
   * Get the VirtualFileSystemDescriptor for this virtual file system.
   * For a VirtualFileSystemImpl, the VirtualFileSystemDescriptor is
   * initialized from the content of the CONFIG.properties file in the root
   * directory of the virtual file system.
   **/
  public synchronized VirtualFileSystemDescriptor
  getDescriptor() {

    VirtualFile vf = null;
    InputStream is = null;
    Properties p = null;

    try {

      // The descriptor is built only on the first call and then reused. Synchronization keeps two
      // callers from loading it twice.
      if ( mDescriptor == null ) {

        // this file contains config information specific to the vfs, such as
        // the name of the file system and whether it is read only.
        vf = getFile( CONFIG_PROPERTIES_PATH );
        
        // The descriptor exists before the file is read, so a read failure still leaves a
        // descriptor with the default name and no attributes.
        mDescriptor = new VirtualFileSystemDescriptor( getDefaultName() );
        
        // An IOException is swallowed, and the descriptor keeps whatever was set before the
        // failure.
        try {

          is = vf.getInputStream();

          p = new Properties();
          p.load( is );

          mDescriptor.setAttributeDictionary( p );

          // Based on attributes, check for special vfs values -- "name" and "readOnly"
          String name = p.getProperty( DISPLAY_NAME_PROPERTY );
          if ( name != null ) {
            mDescriptor.setDisplayName( name );
          }

          String readOnly = p.getProperty( READ_ONLY_PROPERTY );
          if ( readOnly != null ) {
            // Boolean.valueOf is true only for "true" in any case. Any other text, e.g. "yes",
            // makes the file system writable.
            mDescriptor.setReadOnly( Boolean.valueOf( readOnly ) );
          }
        }
        catch ( IOException exc ) {
          // failed to initialize properties for descriptor
        }
        if ( mDescriptor == null ) {
          // fall back to a default descriptor
          mDescriptor = new VirtualFileSystemDescriptor( getDefaultName() );
        }
      }
  
      return mDescriptor;

    }
    finally {

      // close properties file if opened
      try {
        // Still null when the file was never opened, so there is nothing to close.
        if ( is != null ) {
          is.close();
        }
      } catch ( IOException exc ) {}
      
    }
}

  //--------------------------------------------------
  public VirtualFile
        getFile( String pPathname )
  {
    String separator = separator();
    // Falls back to "/" when a subclass reports no separator.
    if ( separator == null ) {
      separator = "/";
    }
    return getFile( new VirtualPath( pPathname, separator ) );
  }


  //--------------------------------------------------
  public synchronized void
  handleUpdate()
  {
    // One event object goes to every listener. Iterating the copy-on-write list walks a snapshot,
    // so a listener may add or remove listeners during dispatch without a
    // ConcurrentModificationException.
    VFSUpdateEvent event = new VFSUpdateEvent( this );
    for ( VFSUpdateEventListener listener : mUpdateListeners ) {
      listener.handleUpdate( event );
    }
  }


  //------------------------------------ 
  // the following few methods provide listener configuration
  public synchronized void
        setUpdateListeners( VFSUpdateEventListener[] pListeners ) {
    // a null array adds nothing
    for ( int i=0;
	  ( pListeners != null ) && ( i < pListeners.length );
	  i++ ) {
      // Adds to the current listeners rather than replacing them. A null element in the array is
      // added as is.
      mUpdateListeners.add( pListeners[ i ] );
    }
  }

  public synchronized void
  addUpdateListener( VFSUpdateEventListener pListener ) {
    // Duplicates are allowed. removeUpdateListener removes only the first matching entry.
    mUpdateListeners.add( pListener );
  }

  public synchronized void
  removeUpdateListener( VFSUpdateEventListener pListener ) {
    mUpdateListeners.remove( pListener );
  }

  public synchronized VFSUpdateEventListener[]
  getUpdateListeners() {
      // Synchronized with the mutators so that the list does not change between sizing the array
      // and copying into it.
      VFSUpdateEventListener[] answer = new VFSUpdateEventListener[ mUpdateListeners.size() ];
      return mUpdateListeners.toArray( answer );
  }


  //--------------------------------------------------
  protected String getDefaultName() {
    // we default name to the class name
    return getClass().getName();
  }


  //------------------------------------
	@Override
	public  boolean
	deleteAllFiles() {
		VirtualFile root = getFile(separator());
		if (root.isDirectory()) {
			boolean success = true;
			String [] children = root.list();
			// &= keeps deleting the remaining children after a failure. The result is true only if
			// every deletion succeeded, and true for an empty root.
			for (int i=0; i<children.length; i++) {
				success &= VirtualFileUtils.deleteAll(root.getChild(children[i]), getOwnerCache());
			}
			
			return success;
		}
		return false;//if root is a file
	}

	//--------------------------------------------------
	// Delete all files older than the purge date
	// based on file last modified date
	@Override
	public boolean
	deleteAllBeforeDate(long pPurgeDate) {
		// The date is passed through unchanged as an absolute millisecond time.
		return deleteAllBeforeDate(getFile(separator()), pPurgeDate);
	}

	public boolean
	deleteAllBeforeDate( VirtualFile pFile, long pPurgeDate) {
		return VirtualFileUtils.deleteAllBeforeDate(pFile, pPurgeDate, getOwnerCache());
	}
	
	
	@Override
	public void deleteOldEmptyFolders(long pPurgeDate, ApplicationLogging pLogger){
		final VirtualFileSystem vfs= this;
		// Here the argument is an age, not a date. For example, 86400000 makes the cutoff one day
		// before now.
		long purgeDate=System.currentTimeMillis()-pPurgeDate;
		VirtualFileUtils.deleteOldEmptyFolders( vfs,purgeDate, null,pLogger );
	}

	//--------------------------------------------------
	private OwnerCache mOwnerCache;

	@Override
	public void setOwnerCache(OwnerCache pOwnerCache) {
		mOwnerCache = pOwnerCache;
	}
	
	@Override
	public OwnerCache getOwnerCache() {
		return mOwnerCache;
	}

  //--------------------------------------------------
  // logger available to the vfs for reporting things such as cache statuses
  private ApplicationLogging mLogger;

  public void
  setLogger( ApplicationLogging pLogger ) {
    mLogger = pLogger;
  }

  public ApplicationLogging
  getLogger() {
    return mLogger;
  }

}
