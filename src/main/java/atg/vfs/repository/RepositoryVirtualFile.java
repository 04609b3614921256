package atg.vfs.repository;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.SecuredRepositoryObject;
import atg.dtm.TransactionDemarcationException;
import atg.dtm.UserTransactionDemarcation;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileDescriptor;
import atg.vfs.VirtualFileImpl;
import atg.vfs.VirtualFilePropertyDescriptor;
import atg.vfs.VirtualPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.transaction.SystemException;

/**
 * This is a VirtualFile that is backed by a repository.<p>
 * <p>
 * In this virtual file system, there are two kinds of files: 
 * directories and files. A directory is simply a folder in your 
 * repository. Think of it like your Unix file system, where a 
 * directory is really a file that points to other files. A file is a 
 * file in your regular filesystem. It has len, lastModified, checksum, 
 * metadata and other properties.
 */
public class RepositoryVirtualFile
  extends VirtualFileImpl<RepositoryVirtualFileSystem>
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/RepositoryVirtualFile.java#4 $$Change: 1179550 $";
  //-------------------------------------
    
  //mMakeParentDirectories - Set to true if a mkdirs is executing.
  private boolean mMakeParentDirectories = false;

  /**
   * Per-instance cache of content descriptors, keyed by item descriptor name and filled lazily by
   * getContentPropertyItemDescriptor.
   */
  private HashMap mItemDescriptors;

  //mContentRepositoryItem - This is the item this file represents. It can be null
  //for various reasons.
  private ContentRepositoryItem mContentRepositoryItem;

  //mContentRepositoryFolder - This is the item this folder represents. It can be null
  //for various reasons.
  private ContentRepositoryFolder mContentRepositoryFolder;

  //mFolder - Indicates whether this object represents a folder or file.
  private boolean mFolder;

  //mLogger - A logger that can be used
  private ApplicationLogging mLogger;

   
  //mAddItem - Set to true if this file was newly created and not yet saved.
  private boolean mAddItem;

  //mStringPath - The string path for this virtual file
  private String mStringPath;

  //mRoot - If this is the root of the repository is true.
  private boolean mRoot;
 
  //---------------------------------------- 
     
    /** 
     * Sets the contentRepositoryItem property. This can be null.
     * 
     * @beaninfo description: The item that backs this virtual file
     */      
    protected void setContentRepositoryItem(ContentRepositoryItem pContentRepositoryItem) {
        mContentRepositoryItem = pContentRepositoryItem;
    }
    
    /** 
     * Returns the value of the contentRepositoryItem property. This can be null.
     */
    protected ContentRepositoryItem getContentRepositoryItem() {
        return mContentRepositoryItem;
    }
    
    /** 
     * Sets the contentRepositoryFolder property. This can be null.
     * 
     * @beaninfo description: The item that backs this virtual file
     */      
    protected void setContentRepositoryFolder(ContentRepositoryFolder pContentRepositoryFolder) {
        mContentRepositoryFolder = pContentRepositoryFolder;
    }
    
    /** 
     * Returns the value of the contentRepositoryFolder property. This can be null.
     */
    protected ContentRepositoryFolder getContentRepositoryFolder() {
        return mContentRepositoryFolder;
    }
    
    /** 
     * Sets the folder property.
     * 
     * @beaninfo description: Determines whether this virtual file represents a folder or not
     */    
    public void setFolder(boolean pFolder) {
        mFolder = pFolder;
    }
    
    /** 
     * Returns the value of the folder property.
     */
    public boolean isFolder() {
        return mFolder;
    }
    
    /** 
     * Sets the logger property.
     * 
     * @beaninfo description: A logger for the VirtualFile
     */    
    public void setLogger(ApplicationLogging pLogger) {
        mLogger = pLogger;
    }
    
    /** 
     * Returns the value of the logger property.
     */
    public ApplicationLogging getLogger() {
        return mLogger;
    }
    
    /**
     * Set to true if this is a virtual file that is new and has not
     * been saved to the repository yet.
     */
    public void setAddItem(boolean pAddItem) {
    	mAddItem = pAddItem;
    }
    
    /**
     * Is this a virtual file that is new and has not
     * been saved to the repository yet.
     */
    public boolean isAddItem() {
    	return mAddItem;
    }

	public void setStringPath(String pStringPath) {
		mStringPath = pStringPath;
	}
    
    /**
     * Returns the string path at the time when this virtual file was 
     * created.
     */
    public String getStringPath() {
		return mStringPath;
	}

	public void setRoot(boolean pRoot) {
		mRoot = pRoot;
	}
	
    /** 
     * Returns the value of the root property.
     */
	public boolean isRoot() {
		return mRoot;
	}
	// Constructor for files
	public RepositoryVirtualFile(ContentRepositoryItem pItem, 
				RepositoryVirtualFileSystem pVFS, VirtualPath pPath) {
		super(pVFS, pPath);
		setContentRepositoryItem(pItem);
		setFolder(false);
		setAddItem(false);
		// The string path is fixed at construction and is not updated by renameTo.
		setStringPath(getRepositoryFileSystem().virtualPathToPath(pPath));
	}
    public RepositoryVirtualFile(ContentRepositoryItem pItem, 
    			RepositoryVirtualFileSystem pVFS, VirtualPath pPath, 
    			ApplicationLogging pLogger) {
    	this(pItem, pVFS, pPath);
    	setLogger(pLogger);
    }

    // Constructor for folders
    public RepositoryVirtualFile(ContentRepositoryFolder pFolder, 
    			RepositoryVirtualFileSystem pVFS, VirtualPath pPath) {
		super(pVFS, pPath);
		setContentRepositoryFolder(pFolder);
		setFolder(true);
		setAddItem(false);
		setStringPath(getRepositoryFileSystem().virtualPathToPath(pPath));
    }
    public RepositoryVirtualFile(ContentRepositoryFolder pFolder, 
    			RepositoryVirtualFileSystem pVFS, VirtualPath pPath, 
    			ApplicationLogging pLogger) {
    	this(pFolder, pVFS, pPath);
    	setLogger(pLogger);

    }
    
    /**
     * Get the file descriptor of this virtual file. If this is a folder
     * the descriptor returned will be named after the mutableFolderDescriptorName.
     * If this is a file, the descriptor name returned will be 
     * this.getContentRepositoryItem().getItemDescriptor().getItemDescriptorName().
     * 
     * If the item descriptor of a file can't be read, null will be returned.
     * 
     */
    @Override
    public VirtualFileDescriptor getFileDescriptor() {
    	// The descriptor is built once and cached. A failure to read the item descriptor returns
    	// null without caching, so the next call retries.
    	if (mDescriptor == null) {
    		if (isFile()) {
    			try {
	    			ContentRepositoryItem cri = getContentRepositoryItem();
	    			RepositoryItemDescriptor rid = cri.getItemDescriptor();
	    			mDescriptor = new VirtualFileDescriptor(rid.getItemDescriptorName());
    			} catch (RepositoryException e) {
    				return null; 
    			}
    		} else { 
    			// Every folder shares the mutable folder descriptor name as its file type.
    			mDescriptor = new VirtualFileDescriptor(getRepositoryFileSystem().getMutableFolderDescriptorName());
    		}
    	}
    	return mDescriptor;
    }
    
    /**
     * Get an input stream to the content of this virtual file.
     */
    @Override
    public InputStream getInputStream() throws IOException {
    	// Folders have no content stream, and a file must already hold an item before it can be
    	// read.
    	if (isDirectory()) {
    		throw new IOException(
    			MessageFormat.format(RVFSConstants.NO_INPUT_STREAM_FROM_FOLDER, 
    					getStringPath()));
    	}
    	// -------------------------------------------------
    	// Make sure that the file exists. If not throw an exception.
    	if (!exists()) {
    		throw new IOException(MessageFormat.format(
    			RVFSConstants.NO_INPUT_STREAM_FROM_NON_EXISTANT_FILE, 
    					getStringPath()));
    	}
    	
        // -------------------------------------------------
        // Get the input stream.
        try {
        	ContentRepositoryItem item = getContentRepositoryItem();
            // The content is read with a null key.
            return item.getContentByKey(null);
        } catch (RepositoryException e) {
        	IOException ioe = new IOException(MessageFormat.format(
        		RVFSConstants.REPOSITORY_EXCEPTION_GETTING_INPUT_STREAM, 
                getStringPath(), e.toString()));
        	ioe.initCause(e);
        	throw ioe;
        }
    }

    /**
     * Get an output stream to the content of this virtual file.
     */
    @Override
    public OutputStream getOutputStream() throws IOException {
    	// Asking for an output stream creates the file first if needed. createNewFile returns
    	// false without side effects when the file already exists.
    	createNewFile();
    	if (isDirectory()) {
    		throw new IOException(
    			MessageFormat.format(RVFSConstants.NO_OUTPUT_STREAM_FOR_FOLDER, 
    					getStringPath()));
    	}

        try {
        	ContentPropertyItemDescriptor contentItemDescriptor = 
        							getContentPropertyItemDescriptor();
			// If this is a read-only file (canWrite returns false) or there
			// is no content property item descriptor, throw an exception.
        	if (!canWrite() || contentItemDescriptor == null) {
        		throw new IOException(
        			MessageFormat.format(RVFSConstants.NO_OUTPUT_STREAM_FOR_READ_ONLY_FILE,
        					getStringPath()));
        	}

            RepositoryPropertyDescriptor contentProperty = 
            					contentItemDescriptor.getContentProperty();
            RepositoryPropertyDescriptor modtimeProperty = 
            					contentItemDescriptor.getLastModifiedProperty();
            RepositoryPropertyDescriptor lengthProperty = 
            					contentItemDescriptor.getContentLengthProperty();
            
            RepositoryPropertyDescriptor checksumProperty = null;
            // Only GSA item descriptors expose a checksum property. For any other descriptor the
            // stream gets a null checksum name and type.
            if (GSAItemDescriptor.class.isAssignableFrom(contentItemDescriptor.getClass())) {
            	checksumProperty = ((GSAItemDescriptor)contentItemDescriptor).getContentChecksumProperty();
            }
            if (contentProperty == null) {
                throw new IOException(MessageFormat.format(
                                        RVFSConstants.NO_CONTENT_PROPERTY_DESCRIPTOR,
                                        getStringPath()));
            }

            String propertyName                   = contentProperty.getName();
            String propertyType                   = contentProperty.getPropertyType().getName();
            String modtimePropertyName            = null;
            String modtimePropertyType            = null;
            String lengthPropertyName             = null;
            String lengthPropertyType             = null;
            String checksumPropertyName           = null;
            String checksumPropertyType           = null;

            // Last-modified, length and checksum properties are optional. When one is absent, a
            // null name and type are passed, while the content property itself is required.
            if (modtimeProperty != null) {
            	modtimePropertyName = modtimeProperty.getName();
            	modtimePropertyType = modtimeProperty.getTypeName();
            }
            if (lengthProperty != null) {
            	lengthPropertyName = lengthProperty.getName();
            	lengthPropertyType = lengthProperty.getTypeName();
            }
            if (checksumProperty != null) {
            	checksumPropertyName = checksumProperty.getName();
            	checksumPropertyType = checksumProperty.getTypeName();
            }

            RepositoryItem item = getContentRepositoryItem();
            MutableRepositoryItem mutableItem = null;
            // A persistent item in a mutable repository is re-read with getItemForUpdate, and the
            // stream writes to that copy. A transient item, or one from a non-mutable repository,
            // is cast and written directly.
            if (!item.isTransient() && (item.getRepository() instanceof MutableRepository)) {
            	// Create a copy of this files item and update it. This way in the close
            	// method this item can be saved.
            	mutableItem =((MutableRepository)item.getRepository()).
            		getItemForUpdate(item.getRepositoryId(), item.getItemDescriptor().
            				getItemDescriptorName());
            } else {
	        	mutableItem = (MutableRepositoryItem)item;
            }
            return new MutablePropertyOutputStream(this, mutableItem,
                                            propertyName, propertyType,
                                            modtimePropertyName, modtimePropertyType,
                                            getRepositoryFileSystem().getDataVersionPropertyName(),
                                            lengthPropertyName, lengthPropertyType,
                                            checksumPropertyName, checksumPropertyType);
        } catch (RepositoryException e) {
            throw new IOException(MessageFormat.format(
                                    RVFSConstants.REPOSITORY_EXCEPTION_CREATING_OUTPUT_STREAM,
                                    getStringPath(), e.toString()));
        } 
    }
    
    /**
     * Create a single directory.
     */
    @Override
    public boolean mkdir() {
    	// This must run before exists() because exists() checks the folder item only when the
    	// instance is marked as a folder. Calling mkdir() on an instance built as a file turns it
    	// into a folder from here on, even if creation fails.
    	setFolder(true);
        if (exists()) {
        	logDebug("file/directory already exists: " + getStringPath());
            return false;
        }

        if (getRepositoryFileSystem().getMutableFolderDescriptorName() == null) {
        	logDebug("no mutable folder descriptor name");
            return false;
        }

        if (!(getRepositoryFileSystem().getContentRepository() instanceof MutableRepository)) {
        	logDebug("repository not instance of MutableRepository");
            return false;
        }

        if (isLoggingDebug()) {
        	logDebug("path = " + getPath());
        	logDebug("abs path = " + getAbsolutePath());
        	logDebug("name = " + getName());
        	logDebug("vp.getName() = " + getVirtualPath().getName());
        	logDebug("vp.getPath() = " + getVirtualPath().getPath("/"));
        }

        RepositoryVirtualFile parentFolder = null;

        // -------------------------------------------------
        //  Handle the directory layers.
        // -------------------------------------------------
        // See if the parent directory exists.
        if (!isRoot()) {
            parentFolder = (RepositoryVirtualFile)getParentFile();
            if (!parentFolder.exists()) {
                // Only a call that came through mkdirs() creates missing ancestors. A plain
                // mkdir() under a missing parent returns false without touching the repository.
                if (mMakeParentDirectories == true) {
                    parentFolder.mkdirs();
                }
                else {
                    return false;
                }
            }
        }
        
        // -------------------------------------------------
        // Make sure that there is a repository to create the item.
        if (getRepositoryFileSystem().getContentRepository() != null) {            
            boolean success = false;
            MutableRepositoryItem createdItem = null; 
            try {
                // -------------------------------------------------
                // Create the file system folder.
                ContentPropertyItemDescriptor contentProperties = 
                				getContentPropertyItemDescriptor();
                // The instance is a folder that does not exist yet, so the lookup resolves the
                // mutable folder descriptor name. The created item takes that descriptor's name.
                if (contentProperties == null) {
                	logDebug("content properties item descriptor is null");
                	return false;
                }
                
                MutableRepository mutableRepository = 
                		(MutableRepository)getRepositoryFileSystem().getContentRepository();
                String folderDescriptorName = 
                	((RepositoryItemDescriptor)contentProperties).getItemDescriptorName();
                // -------------------------------------------------
                // Special handling for folders that have their path
                // equal to their id.
                if (idEqualsPath(contentProperties)) {
                    createdItem = mutableRepository.
                    		createItem(getStringPath(), folderDescriptorName);
                } else {
                    createdItem = mutableRepository.
                    		createItem(folderDescriptorName);
                }
                
                RepositoryPropertyDescriptor folderIdProperty = 
                						contentProperties.getFolderIdProperty();
                RepositoryPropertyDescriptor contentNameProperty = 
                						contentProperties.getContentNameProperty();
                RepositoryPropertyDescriptor contentPathProperty = 
                						contentProperties.getContentPathProperty();
                
                // Set the parent ID of the folder.
                ContentRepositoryFolder parentFolderItem = null;
                // The root has no parent file, so the folder-id property of a top-level folder is
                // set to null.
                if (parentFolder != null) {
                    parentFolderItem = parentFolder.getContentRepositoryFolder();
                }
                if (folderIdProperty != null) {
                    createdItem.setPropertyValue(folderIdProperty.getName(), 
                    					parentFolderItem);
                }
                
                if (contentNameProperty != null) {
                	createdItem.setPropertyValue(contentNameProperty.getName(), 
            						getName());
                }
                
                if (contentPathProperty != null) {
                	createdItem.setPropertyValue(contentPathProperty.getName(), 
            						getStringPath());
                }
                
                mutableRepository.addItem(createdItem);
                success = true;
            }
            catch (RepositoryException e) {
            	logError(e);
            }
            catch (Exception e) {
            	logError(e);
            }
            finally {
                // The folder item is attached only after addItem succeeded. Until then exists()
                // stays false, so a failed mkdir leaves the instance looking absent.
                if (success == true) {
                    setContentRepositoryFolder(
                    	(ContentRepositoryFolder)createdItem);
                }
            }
            
            return success;
        }
        else {
            return false;
        }
    }

    /**
     * Create one or more directories.
     */
    @Override
    public boolean mkdirs() {
      // The flag is read by mkdir() to decide whether a missing parent is created or the call
      // fails. It is set only on this instance, and the parent's own mkdirs() sets it on the
      // parent, so creation walks up the path until an existing ancestor or the root is reached.
      mMakeParentDirectories = true;
      boolean returnValue = mkdir();
      mMakeParentDirectories = false;
      return returnValue;
    }

    /**
     * A platform-neutral way for an application to create a new, empty file 
     * in the file system. If the file already exists, then this method does 
     * nothing except return false. Otherwise, the file is created and the 
     * value true is returned.
     * 
     * @return boolean 
     * True if the named file does not exist and was successfully created; false if the named file already exists
     */    
    @Override
    public boolean createNewFile() throws IOException {  
    	String itemDescriptorName = getCreateItemDescriptorName();
    	return createNewFile(itemDescriptorName);
	}
    
    /**
     * A platform-neutral way for an application to create a new, empty file 
     * in the file system and setting its item type to the passed in item descriptor
     * name. If the file already exists, then this method does 
     * nothing except return false. Otherwise, the file is created and the 
     * value true is returned.
     * 
     * @return boolean 
     * True if the named file does not exist and was successfully created; false if the named file already exists
     */      
    public boolean createNewFile(String pItemDescriptorName) throws IOException {  
                
        if (exists()) {
            return false;
        }
        
        // A missing parent is created only when the file system allows directories to be made on
        // create. Otherwise the method returns false before any item is built.
        if (!parentExists() ) {
            if (getRepositoryFileSystem().getMakeDirectoriesOnCreate()) {
                getParentFile().mkdirs();
            } else {
                return false;
            }
        }
        
        // This check comes after the existence checks, so an existing file returns false even when
        // no item type is configured.
        if (pItemDescriptorName == null) {
        	throw new IOException(MessageFormat.format(
            		RVFSConstants.UNDEFINED_ITEM_DESCRIPTOR, getRepositoryFileSystem().getDefaultName()));
        }
        
        // Add the file.
        if (getRepositoryFileSystem().getContentRepository() != null) {            
            boolean success = false;
            if (!(getRepositoryFileSystem().getContentRepository() instanceof MutableRepository)) {
            	throw new IOException(MessageFormat.format(
            		RVFSConstants.CANT_CREATE_NEW_FILE_UNMUTABLE_REPOSITORY, 
            		getPath(), getVFSName()));
            }
            try {
                ContentPropertyItemDescriptor contentProperties = getContentPropertyItemDescriptor();
                if (contentProperties == null) {
                	throw new IOException(MessageFormat.format(
                        RVFSConstants.CANT_CREATE_NEW_FILE_NO_CONTENT_PROPERTY_DESCRIPTOR,
                    getPath()));
                }
                
                MutableRepository mutableRepository = (MutableRepository)getRepositoryFileSystem().getContentRepository();
                
                MutableRepositoryItem createdItem = null;
                // -------------------------------------------------
                // Special handling for files that have their path
                // equal to their id.
                if (idEqualsPath(contentProperties)) {
                    createdItem = mutableRepository.createItem(getStringPath(), pItemDescriptorName);
                } else {
                    createdItem = mutableRepository.createItem(pItemDescriptorName);
                }

                
                RepositoryPropertyDescriptor folderIdProperty = contentProperties.getFolderIdProperty();
                RepositoryPropertyDescriptor contentPathProperty = contentProperties.getContentPathProperty();
                RepositoryPropertyDescriptor contentNameProperty = contentProperties.getContentNameProperty();
                RepositoryPropertyDescriptor lastModifiedProperty = contentProperties.getLastModifiedProperty();


                // Set the parent ID of the file.
                VirtualPath parentPath = getVirtualPath().getParent();
                String parentPathString = getRepositoryFileSystem().virtualPathToPath(parentPath);
                // The parent of a top-level file converts to an empty path string. It is replaced
                // by the separator so getFile resolves the root folder.
                if (parentPathString.equals("")) {
                    parentPathString = getRepositoryFileSystem().separator();   
                }
                
                RepositoryVirtualFile parentFolderFile = 
                    (RepositoryVirtualFile)getRepositoryFileSystem().getFile(parentPathString);
                    
                ContentRepositoryFolder parentFolderItem = parentFolderFile.getContentRepositoryFolder();
                    
                if (folderIdProperty != null) {
                    createdItem.setPropertyValue(folderIdProperty.getName(), parentFolderItem);
                }
                
                if (contentPathProperty != null) {
                    createdItem.setPropertyValue(contentPathProperty.getName(), getPath());
                }
                
                if (contentNameProperty != null) {
                    createdItem.setPropertyValue(contentNameProperty.getName(), getName());
                }
                
                if (lastModifiedProperty != null) {
                  String lastModifiedPropertyName = lastModifiedProperty.getName();
                  String lastModifiedPropertyType = lastModifiedProperty.getTypeName();
                  // A single timestamp is taken so that every representation carries the same
                  // instant. The property is matched by its type name. Any other type leaves the
                  // property unset and the file is still created.
                  long currentTime = System.currentTimeMillis();
                  if ("long".equals(lastModifiedPropertyType)) {
                    createdItem.setPropertyValue(lastModifiedPropertyName, new Long(currentTime));
                  }
                  else if ("date".equals(lastModifiedPropertyType)) {
                    createdItem.setPropertyValue(lastModifiedPropertyName, new Date(currentTime));
                  }
                  else if ("timestamp".equals(lastModifiedPropertyType)) {
                    createdItem.setPropertyValue(lastModifiedPropertyName, new Timestamp(currentTime));
                  }
                  else {
                    logDebug("can't set last modified property on new file, invalid last-modified property configuration");
                  }
                    
                }

                // Attaching the item is what makes exists() report true for this file. It happens
                // only after every property has been set.
                setContentRepositoryItem((ContentRepositoryItem)createdItem);
            
                success = true;
            } catch (RepositoryException e) {
            	throw new IOException(MessageFormat.format(
                           RVFSConstants.REPOSITORY_EXCEPTION_CREATING_FILE, 
                           getPath(), getVFSName(), e.toString()));
            }
            catch (IOException e) {
            	throw e;
            }
            catch (Exception e) {
            	logError(e);
            }
            finally {
                // The item built above is not added to the repository in this method. The addItem
                // flag marks it as created but not yet saved. exists() is true from this point
                // because the content item is attached.
                setAddItem(success);
            }
            return success;
        }

        return false;
    }
    
    /**
     * Determine if the path and id are the same, either by the item
     * descriptor configuration or by the thread-local setting.
     * 
     * @param pContentProperties
     */
    private boolean idEqualsPath(ContentPropertyItemDescriptor pContentProperties) {
    	return (pContentProperties.isIdEqualsPath() || 
    				RepositoryVFSPathIDThreadLocal.get());
    }
    
    /**
     * Returns the parent directory path of the passed in file, or the
     * root path if it has no parent.
     * @param pFile
     */
    protected VirtualPath getParentDirectoryPath(VirtualFile pFile) {	
    	VirtualPath path = pFile.getVirtualPath();
    	if (isLoggingDebug()) {
    		logDebug("getDirectoryPath(1) = " + path);
    	}
    	path = path.getParent();
    	if (isLoggingDebug()) {
    		logDebug("getDirectoryPath(2) = " + path);
    	}
    	// A path with no parent is treated as living in the root. For example, the root's own
    	// parent directory resolves to "/".
    	if (path == null) {
    		path = new VirtualPath("/", "/");
    	}
    	
    	if (isLoggingDebug()) {
    		logDebug("getDirectoryPath() result = " + path);
    	}
    	
    	return path;
    }   
    
    /**
     * Get the listed repository item from the file. If the item is an SecuredRepositoryObject then the
     * underlying repository item will be returned.
     * 
     * This method returns null if the passed in virtual files content repository item is null or it
     * is not an instance of RepositoryVirtualFile.
     */
    protected RepositoryItem getRepositoryItem(VirtualFile pFile) {
    	RepositoryItem item = null;
    	if (pFile instanceof RepositoryVirtualFile) {
    		logDebug("getRepositoryItem(): pFile is instanceof RepositoryVirtualFile");
    		item = ((RepositoryVirtualFile)pFile).getRepositoryItem();
    	}
    	
    	// Secured wrappers are stripped so that callers receive the underlying repository item. A
    	// non-repository file yields null.
    	if (item instanceof SecuredRepositoryObject) {
    		logDebug("getRepositoryItem() pFile is instanceof SecuredRepositoryObject");
    		item = ((SecuredRepositoryObject)item).getRepositoryItem();
    	}
    	return item;
    }
    
	/**
	 * Changes the name of a file.
	 * 
	 * The destiniation virtual file should be not exist and the parent directory
	 * of the destination file must exist.
	 * 
	 * @param pDestination VirtualFile The file that will have the new path 
	 * of this file. 
	 */
	@Override
	public boolean renameTo(VirtualFile pDestination) {

		if (isLoggingDebug()) {
			logDebug("renameTo() from: " + toString() +
				" to: " + pDestination);
		}
		
        if (!exists()) {
        	if (isLoggingDebug()) {
        		logDebug("renameTo() failed. source file: " + getName() + " does not exist");
        	}
            return false;
        }
		
        // return false if pDestination exists
        if (pDestination.exists()) {
        	if (isLoggingDebug()) {
        		logDebug("renameTo() failed. destination: " + 
        				pDestination.getName() + " already exists");
        	}
            return false;
        }
		
		// return false if pDestination's parent does not exist
		VirtualPath destDirPath = getParentDirectoryPath(pDestination);
		VirtualPath srcDirPath = getParentDirectoryPath(this);
		
		// The source and destination are compared separately by parent folder and by name. Only
		// the parts that differ are written. If both match, nothing is changed and false is
		// returned.
		boolean directoryChange = !srcDirPath.equals(destDirPath);
		boolean nameChange = !getName().equals(pDestination.getName());
		
		if (isLoggingDebug()) {
			logDebug("renameTo() directoryChange: " + directoryChange + 
				" nameChange: " + nameChange);
		}
		
		if (!directoryChange && !nameChange) {
			if (isLoggingDebug()) {
				logDebug("renameTo() the source and destination are the same:"
					+ getAbsolutePath());
			}
			return false;
		}

		VirtualFile destDir = getFileSystem().getFile(destDirPath);

		if (destDir.exists() && destDir.isDirectory()) {

			if (directoryChange) {
				if (isDirectory()) {
					// A directory cannot be moved to a destination under itself. For example,
					// moving /a to /a/b/c is refused.
					if (pDestination.getVirtualPath().startsWith(getVirtualPath())) {
						if (isLoggingDebug()) {
							logDebug("destination directory: " + destDirPath + " is a subdirectory of this directory: " + getVirtualPath());
						}
						
						return false;		
					}
				}
			}
				
	        // Make sure that the target directory is allowed by allowedPathsRegularExpression.
	        if (getRepositoryFileSystem() instanceof RepositoryVirtualFileSystemImpl) {
	        	if (!((RepositoryVirtualFileSystemImpl)getRepositoryFileSystem()).isPathAllowed(pDestination.getPath())) {
	        	  if (isLoggingDebug()) {
	        		logDebug("Target directory " + pDestination.getPath() + 
	        				 " is not allowed by allowedPathsRegularExpression. Returning false.");
	        	  }
	        		return false;
	        	}
	        }
			
			UserTransactionDemarcation xa = new UserTransactionDemarcation();
			
			boolean success = false;
			try {
				xa.begin();
				
				RepositoryItem ri = getRepositoryItem();
				if (ri instanceof MutableRepositoryItem) {
					MutableRepositoryItem mutableItem = (MutableRepositoryItem)ri;
					ContentPropertyItemDescriptor contentDescriptor = getContentPropertyItemDescriptor();
					
					// Renaming items whose id is their path is not supported. The exception is
					// unchecked, so it propagates after the finally block has marked the
					// transaction rollback-only and ended it.
					if (idEqualsPath(contentDescriptor)) {
						throw new UnsupportedOperationException("rename is unimplemented for idEqualsPath file types");
					}
					
					if (nameChange) {
						if (isLoggingDebug()) {
							logDebug("renameTo(): changing name to: " + pDestination.getName());
						}
						
					    // Set the new name of the item.
						RepositoryPropertyDescriptor nameDescriptor = contentDescriptor.getContentNameProperty();
						
						String namePropertyName = nameDescriptor.getName();

						mutableItem.setPropertyValue(namePropertyName, pDestination.getName());
						
						logDebug("renameTo(): changed name");

					}
					
					if (directoryChange) {
						if (isLoggingDebug()) {
							logDebug("renameTo(): changing folder to: " + 
								destDirPath);
						}
						
						// The destination folder's item is unwrapped from any secured wrapper
						// before it is stored as the new parent.
						RepositoryItem destFolderItem = getRepositoryItem(getFileSystem().getFile(destDirPath));
						
						RepositoryPropertyDescriptor folderIdDescriptor = contentDescriptor.getFolderIdProperty();
						
						String parentIdPropertyName = folderIdDescriptor.getName();
						
						if (isLoggingDebug()) {
							logDebug("renameTo() setting parent folder in property: " + 
								parentIdPropertyName);
						}
						
						mutableItem.setPropertyValue(parentIdPropertyName, destFolderItem);
					}
                	
					// Both changes are written in one updateItem call inside the same transaction.
					if (nameChange || directoryChange) {		
						((MutableRepository)mutableItem.getRepository()).
							updateItem(mutableItem);
					}
					// ---------------------------------------------------------
					success = true;
				} else {
					logDebug("renameTo() Couldn't get mutable item");
				}
			} catch (RepositoryException e) {
				logError(e);
			} catch (TransactionDemarcationException e) {
				logError(e);
			} finally {
				try {
					// Any failure path, including the missing-mutable-item branch and thrown
					// exceptions, leaves success false. The name and folder changes are then
					// rolled back together.
					if (!success) {
						xa.getUserTransaction().setRollbackOnly();
					}
					xa.end();
				} catch (TransactionDemarcationException e) {
					logError(e);
				} catch (SystemException e) {
					logError(e);
				} 
			}
			if (isLoggingDebug()) {
				logDebug("renameTo() returning: " + success);
			}
			return success;
		}
		if (isLoggingDebug()) {
			logDebug("renameTo() failed. destination directory: "
				+ destDir
				+ " does not exist or is not a directory");
		}
		return false;
	}
    
	/**
	 * Checks existence given the item saved in the file and the fact 
	 * that this is a directory or not.
	 * 
	 */
	@Override
	public boolean exists() {
	    // Existence depends only on whether this instance holds a backing item. The repository is
	    // not queried again. A folder needs a folder item and a file needs a content item.
	    if (isDirectory() && getContentRepositoryFolder() != null) {
	        return true;
	    }
	    else if (!isDirectory() && getContentRepositoryItem() != null) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	
	public boolean parentExists() {
	    RepositoryVirtualFile parentFolder = (RepositoryVirtualFile)getParentFile();
	    if (parentFolder.exists()) {
	        return true;
	    }
	    else {
	        return false;
	    }
	}
	
	public boolean parentIsRoot() {
	    RepositoryVirtualFile parentFolder = (RepositoryVirtualFile)getParentFile();
	    if (parentFolder.exists() && parentFolder.isRoot()) {
	        return true;
	    }
	    else {
	        return false;
	    }   
	}
	
    /**
     * Tests whether a file in the file system is writable.
     * 
     * @return boolean 
     *        True if the named file exists and is writable; false otherwise
     */
    @Override
    public boolean canWrite() {
        // Writability is decided by whether the backing item is a MutableRepositoryItem. A missing
        // item is never writable.
        if (isDirectory() && getContentRepositoryFolder() instanceof MutableRepositoryItem) {
            return true;
        }
        else if (!isDirectory() && getContentRepositoryItem() instanceof MutableRepositoryItem) {
            return true;
        }
        else {
            return false;
        }
    }

	/**
	 * Checks if this is a directory given the item saved in the file and the fact 
	 * that this is a directory or not.
	 * 
	 */	
	@Override
	public boolean isDirectory() {
		return isFolder();
	}
	
    /**
     * A platform-neutral way for an application to get the last-modified time
     * of the file represented by this object.
     * 
     * If the file does not exist, is a directory or the repository fails, 
     * then this method returns zero.
     * 
     * @return long
     * The last-modified time in milliseconds from January 1, 1970, or 0 if
     * the file is represented by this object does not exist.
     */
    @Override
    public long lastModified() {
    	// Directories, missing files and repository errors all give 0. Errors are logged instead
    	// of thrown.
    	try {
            if (isDirectory()) {
                return 0;
            }
            
            if (!exists()) {
                return 0;
            }

            return getContentRepositoryItem().getContentLastModified(null);
        } catch (RepositoryException e) {
        	String errorMessage = MessageFormat.format(
                                RVFSConstants.REPOSITORY_EXCEPTION_GETTING_LAST_MODIFIED,
                                getPath(), e.toString());
            logError(errorMessage, e);
            return 0L;
        }
    }

    /**
     *  Sets the last-modified time of a file.
     *
     * @param  pTime  The last-modified time
     *
     * @throws  IOException  if this is a directory, the file is read-only, or
     *          the last-modified property is missing or of an unsupported type
     */
    @Override
    public void setLastModified(long pTime)
            throws IOException {
        if (isDirectory()) {
        	throw new IOException(MessageFormat.format(RVFSConstants.NO_MOD_TIME_FOR_FOLDER, getPath()));
        }
        
        try {
            ContentPropertyItemDescriptor contentItemDescriptor =
                                            getContentPropertyItemDescriptor();
            if (!canWrite() || contentItemDescriptor == null) {
	            throw new IOException(MessageFormat.format(RVFSConstants.NO_MOD_TIME_FOR_READ_ONLY_FILE, getPath()));
            }

            RepositoryPropertyDescriptor modTimeProperty =
                                            contentItemDescriptor.getLastModifiedProperty();

            if (modTimeProperty == null) {
                throw new IOException(MessageFormat.format(
                    RVFSConstants.NO_MOD_TIME_PROPERTY_DESCRIPTOR, getPath()));
            }

            String propertyName =
                    modTimeProperty.getName();
            Class propertyType =  modTimeProperty.getPropertyType();

            MutableRepositoryItem item = (MutableRepositoryItem)getContentRepositoryItem();

            // The property is matched by its Java class name. This differs from createNewFile,
            // which matches the repository type names long, date and timestamp.
            if ("java.lang.Long".equals(propertyType.getName())) {
                item.setPropertyValue(propertyName, new Long(pTime));
            } else if ("java.util.Date".equals(propertyType.getName())) {
                item.setPropertyValue(propertyName, (new Date(pTime)));
            } else if ("java.sql.Date".equals(propertyType.getName())) {
                item.setPropertyValue(propertyName, (new java.sql.Date(pTime)));
            } else if ("java.sql.Timestamp".equals(propertyType.getName())) {
                item.setPropertyValue(propertyName, (new Timestamp(pTime)));
            } else {
                throw new IOException(MessageFormat.format(
                                        RVFSConstants.INVALID_MOD_TIME_PROPERTY_TYPE,
                                        getPath(), propertyType.getName()));
            }
        } catch (RepositoryException e) {
            throw new IOException(MessageFormat.format(
                                    RVFSConstants.REPOSITORY_EXCEPTION_SETTING_MOD_TIME, 
                                    getPath(), e.toString()));
        }

    }    
    
    /**
     * A platform-neutral way for an application to retrieve the size of the 
     * file represented by this object. 
     * 
     * If the file does not exist, is a directory or the repository fails, 
     * then this method returns zero. 
     * 
     * @return long
     * The length of the content in bytes, or 0 if the file represented by
     * this object does not exist.
     */
    @Override
    public long length() {
        // Directories, missing files and repository errors all give 0 bytes. Errors are logged
        // instead of thrown.
        try {
            if (isDirectory()) {
                return 0;
            }
            
            if (!exists()) {
                return 0;
            }

            return getContentRepositoryItem().getContentLength(null);
        } catch (RepositoryException e) {
        	String errorMessage = MessageFormat.format(
                                RVFSConstants.REPOSITORY_EXCEPTION_GETTING_LENGTH,
                                getPath(), e.toString());
            logError(errorMessage, e);
            return 0L;
        }
    }
    
    /**
     * List the child virtual files.
     */
	@Override
	public String[] list() {
	    // A file has no children, so an empty array is returned. delete() relies on this when it
	    // checks for children.
	    if (!isDirectory()) {
	        return new String[0];
	    }
	    
	    ContentRepositoryFolder folder = getContentRepositoryFolder();

	    String[] childFolderPaths = folder.getChildFolderPaths();
	    String[] childContentPaths = folder.getChildContentPaths();
	    
	    int len = childFolderPaths.length + childContentPaths.length;
	    String[] list = new String[len];
	    System.arraycopy(childFolderPaths, 0, list, 0, childFolderPaths.length);
	    System.arraycopy(childContentPaths, 0, list, childFolderPaths.length, childContentPaths.length);
	    
	    // Remove the item prefix from the path.
	    String itemPath = folder.getItemPath();
	    // Children come back as full item paths, and the parent's path plus one separator is cut
	    // off. For example, under "/img" the child "/img/logo.png" becomes "logo.png" (cut at 5).
	    // Under the root "/", the child "/a" becomes "a" (cut at 1).
	    int c = 0;
	    // If this is the root then the itemPath will equal one single slash.
	    // If it is something like /img/ then we just want to remove
	    // the img part.
	    if (getRepositoryFileSystem().separator().equals(itemPath)) {
	        c = 1;
	    }
	    else {
		    c = itemPath.length() + 1;	        
	    }
	    
	    for (int i = 0; i < len; i++) {
	        list[i] = list[i].substring(c);
	    }
	    
	    return list;

	}
	
	/**
	 * List the child virtual files of the given file type.
	 */
	@Override
	public String[] list(String fileType) {
		
		// Unlike list(), this returns null rather than an empty array when this is not a
		// directory, the type is empty, or the type is not one of the file system's item
		// descriptor names.
		if (!isDirectory() || fileType == null || fileType.length() == 0) {
			return null;
		}

		//check to make sure that the descriptor is supported
		boolean match = false;
		String[] names = getRepositoryFileSystem().getItemDescriptorNames();
		for (int i=0; i < names.length; i++) {
			if (names[i].equals(fileType) ) {
				match  = true;
				break;
			}
		}
		
		if (!match) {
			return null;
		}
		
		String[] files = list();
		
		List typedFiles = new ArrayList(files.length);
		
		for (int i=0; i < files.length; i++) {
			RepositoryVirtualFile vf = (RepositoryVirtualFile)getChild(files[i]);
			// Each child is resolved as a file to read its item type. The order of list() is
			// preserved.
			if (vf.getCurrentItemDescriptorName().equals(fileType) ) {
				typedFiles.add(files[i]);
			}
		}
		
		files = new String[typedFiles.size()];
		System.arraycopy(typedFiles.toArray(), 0, files, 0, typedFiles.size());

		return files;

	}
	
	@Override
	public String toExternalForm() {
	    // Every file reports the file system's name as its external form.
	    return getVFSName();
	}

	public RepositoryVirtualFileSystem getRepositoryFileSystem() {
	    return getFileSystem();
	}
	
	public RepositoryItem getRepositoryItem() {
	    // A folder's item is returned only when the folder exists. For a file, the content item is
	    // returned as is, which may be null.
	    if (exists() && isDirectory() && getContentRepositoryFolder() instanceof RepositoryItem) {
	        return (RepositoryItem)getContentRepositoryFolder();
	    }
	    else if (!isDirectory()) {
	        return getContentRepositoryItem();
	    }
	    else {
	        return null;
	    }
	}
				
	@Override
	public boolean delete() {
		if (!exists()) {
			logDebug("can't delete file, file does not exist");
		    return false;
		}
		
		if (!canWrite()) {
			logDebug("can't delete file, file not mutable");
		    return false;
		}
	    
		// A folder with children is never deleted. Files always pass this check because list()
		// returns an empty array for them.
		if (list().length != 0) {
			if(isLoggingDebug()) {	
				logDebug("can't delete file, file has children: " + list().length);
			}
		    return false;
		}
	    
	    boolean success = false;
	    
	    try {
	        String descriptorName = getCurrentItemDescriptorName();
	        MutableRepository repository = (MutableRepository)getRepositoryFileSystem().getContentRepository();
	        String itemId = null;
	        // Folders are removed by their folder id and files by their repository id.
	        if (isFolder()) {
	        	itemId = getContentRepositoryFolder().getFolderId();
	        } else {
	        	itemId = getContentRepositoryItem().getRepositoryId();
	        }
	        // Removal is by id alone when no descriptor name can be resolved.
	        if (descriptorName != null) {
	            repository.removeItem(itemId, descriptorName);
	        } else {
	            repository.removeItem(itemId);
	        }
	        success = true;
	    } catch (RepositoryException e) {
	    	String errorMessage = MessageFormat.format(
	                            RVFSConstants.REPOSITORY_EXCEPTION_DELETING_ITEM,
	                            getPath(), getVFSName(), e.toString());
	        logError(errorMessage, e);
	    }
	    
	    return success;
	}
	
	protected String getCreateItemDescriptorName() {
	  String itemDescriptorName = null;
	  if (isDirectory()) {
	    itemDescriptorName = getRepositoryFileSystem().getMutableFolderDescriptorName();
	  } else {
	    // For files, an item type placed in the thread's RepositoryVFSContext wins over the
	    // configured default. A blank value counts as unset.
	    itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
	    if (itemDescriptorName == null || itemDescriptorName.trim().length() == 0) {
	      itemDescriptorName = getRepositoryFileSystem().getMutableItemDescriptorName();	    
	    }
	  }
	  
	  return itemDescriptorName;
	}
	
	protected String getCurrentItemDescriptorName() {
        String itemDescriptorName = null;
    	if (isDirectory()) {
    	    itemDescriptorName = 
    	        getRepositoryFileSystem().getMutableFolderDescriptorName();
    	    } else {
    	        itemDescriptorName = getFileDescriptor().getFileType();
    	    }
	  
    	return itemDescriptorName;
    }
	
	protected ContentPropertyItemDescriptor getContentPropertyItemDescriptor() throws RepositoryException {
		ContentRepository repository = unwrapRepository();
		
		if (repository == null) {
			logDebug("getContentPropertyItemDescriptor() repository is null");
			return null;
		}
		
		String itemDescriptorName = null;
		
		// An existing item reports its own type. A file not yet created uses the type it would be
		// created with.
		if (exists()) {
		    itemDescriptorName = getCurrentItemDescriptorName();
		} else {
		    itemDescriptorName = getCreateItemDescriptorName();
		}
		
		if (itemDescriptorName == null || itemDescriptorName.trim().length() == 0) {
		  itemDescriptorName = getContentRepositoryItem().getItemDescriptor().getItemDescriptorName();
		}
		
		if (itemDescriptorName != null && itemDescriptorName.trim().length() != 0) {
		    // Descriptors are cached per file instance, keyed by descriptor name. A name that
		    // resolves to no descriptor, or to one that is not a content descriptor, returns null
		    // and is not cached, so it is looked up again on the next call.
		    if (mItemDescriptors == null) {
		        mItemDescriptors = new HashMap();
		    }
		    
            ContentPropertyItemDescriptor itemDescriptor = 
            	(ContentPropertyItemDescriptor)mItemDescriptors.get(itemDescriptorName);
        
            if (itemDescriptor == null) {
                logDebug(">>> item descriptor not in cache, get it and cache it");
                RepositoryItemDescriptor regularItemDescriptor = repository.getItemDescriptor(itemDescriptorName);
                if (regularItemDescriptor == null || 
                		!(regularItemDescriptor instanceof ContentPropertyItemDescriptor)) {
                    return null;
                }
                else {
                    itemDescriptor = (ContentPropertyItemDescriptor)regularItemDescriptor;
                    mItemDescriptors.put(itemDescriptorName, itemDescriptor);
                }
            }
            
            return itemDescriptor;
		}
		return null;
	}
	
	/**
	 * A secured repository is bypassed, so descriptor lookups go to the repository it wraps.
	 */
	protected ContentRepository unwrapRepository() {
		if (getRepositoryFileSystem().getContentRepository() instanceof GenericSecuredRepository) {
			return (ContentRepository) ((GenericSecuredRepository)getRepositoryFileSystem().getContentRepository()).getRepository();
		}
		return  getRepositoryFileSystem().getContentRepository();
	}
	
    /**
     * Without a logger, debug messages are dropped.
     */
    protected void logDebug(String pMessage) {
    	if (getLogger() != null && getLogger().isLoggingDebug()) {
    		getLogger().logDebug(pMessage);
    	}
	}
	
	protected boolean isLoggingDebug() {
    	if (getLogger() != null && getLogger().isLoggingDebug()) {
    		return true;
    	}
    	return false;
	}
	
	protected boolean isLoggingError() {
    	if (getLogger() != null && getLogger().isLoggingError()) {
    		return true;
    	}
    	return false;
	}
	
    protected void logError(Throwable pError) {
    	if (isLoggingError()) {
    		getLogger().logError(pError);
    	} else {
    		// When no logger accepts errors, the stack trace goes to System.out so the failure
    		// still leaves a trace.
    		pError.printStackTrace(System.out);
    	}
	}
    
    protected void logError(String pMessage, Throwable pError) {
    	if (isLoggingError()) {
    		getLogger().logError(pMessage, pError);
    	} else {
    		// The message is not printed on this fallback path; only the stack trace is.
    		pError.printStackTrace(System.out);
    	}
	}
    //-------------------------------------------------
    // Convenience methods.
    //-------------------------------------------------
    
    /**
     * Returns the absolute pathname string of this 
     * abstract pathname.
     */
	@Override
	public String getAbsolutePath() {
		return getRepositoryFileSystem().virtualPathToPath(getVirtualPath());
	}	

	@Override
	public String getPath() {
		return getAbsolutePath();
	}
	
	@Override
	public String getName() {
		// The root has no name of its own, so it is named by the separator.
		if (super.getName() == null)
			return getRepositoryFileSystem().separator();
		
		return super.getName();
	}
	
	/**
	 * Get the child virtual file given the passed in name.
	 *
	 * If this DirectoryFile is not a directory it will always return null.
	 *
	 * Caution, each invocation to getChild can potentially result in a call
	 * to the repository to check if the child exists.
	 *
	 * Instead use the list() method and create a file reference using the newly
	 * created String.
	 */
	@Override
	public VirtualFile getChild(String pName) {
	    if (!isDirectory()) {
	        return null;
	    }
	    String path = getPath();
	    // The separator is added only when missing. For example, "/img" plus "a.png" gives
	    // "/img/a.png", and "/" plus "a" gives "/a".
	    if (path.endsWith("/")) {
	        path += pName;
	    }
	    else {
	        path += "/" + pName;
	    }
	    
	    return mFileSystem.getFile(path);
	}    
	@Override
	public VirtualFile getChild(VirtualPath pPath) {
      if (!isDirectory()) {
        return null;
      }
      
      String pathAsString = pPath.getPath(getRepositoryFileSystem().separator());
      return getChild(pathAsString);
	}
	
	@Override
	public String getParent() {
	    // The root has no parent path.
	    if (isRoot()) {
	        return null;
	    }

	    String parentPath = getRepositoryFileSystem().
	    						virtualPathToPath(getVirtualPath().getParent());
	    return parentPath;
	}
	
	/**
	 * Get the checksum of this file. The checksum property of the item is used
	 * if one is configured and set, otherwise the checksum is computed.
	 */
    @Override
    public long getChecksum() throws IOException {
        String itemDescName = null;
        // The checksum cannot be read or computed before a content item is attached, so this is
        // reported as an error and thrown.
        if (mContentRepositoryItem == null) {
            Object[] args = {getAbsolutePath()};
            String message = MessageFormat.format(RVFSConstants.CHECKSUM_CALL_BEFORE_DATA_SAVED, args);
            if (isLoggingError()) {
                mLogger.logError(message);
            }
            throw new IOException(message);
        }
        try {
            ContentPropertyItemDescriptor itemDesc = getContentPropertyItemDescriptor();
            if (GSAItemDescriptor.class.isAssignableFrom(itemDesc.getClass())) {
                RepositoryPropertyDescriptor prop = ((GSAItemDescriptor)itemDesc).getContentChecksumProperty();
                // The stored checksum is used only for a GSA descriptor whose checksum property is
                // exactly Long and holds a non-null value. In every other case the checksum is
                // computed by the superclass.
                if (prop != null && prop.getPropertyType() == Long.class) {
                    Long value = (Long) mContentRepositoryItem.getPropertyValue(prop.getName());
                    if (value != null) {
                        return (long) value;
                    }
                }
            }
        } catch (RepositoryException exc) {
            Object[] args = {mContentRepositoryItem};
            String message = MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_GETTING_ITEM_DESC_FROM_ITEM, args);
            if (isLoggingError()) {
                mLogger.logError(message);
            }
            throw new IOException(message);
        }

        return super.getChecksum();
    }
	
	/**
	 * Get the version of this file.
	 */
    @Override
    public int getVersion() throws IOException {
        String versionPropName = getRepositoryFileSystem().getDataVersionPropertyName();
        // The version is 0 when no version property is configured, no item is attached, or the
        // property holds null.
        if (versionPropName != null) {           
            ContentRepositoryItem item = getContentRepositoryItem();
            if (item != null) {
                Integer version = (Integer) item.getPropertyValue(versionPropName);
                if (version != null) {
                    return version;
                }
            }
        }
        return 0;
    }

    /**
     * Get metadata from the item. First try to get the property with the same
     * name. If the property does not exist and we have a metadataPropertyName 
     * then attempt to get the property from a metadata (Map) property 
     * that we are using as the metadata source.
     */	
    @Override
    public Object getMetadataValue(String pKey) throws IOException {
        ContentRepositoryItem item = getContentRepositoryItem();
        if (item == null) {
            return null;
        }
        try {
            RepositoryPropertyDescriptor prop = 
            		(RepositoryPropertyDescriptor) item.getItemDescriptor().getPropertyDescriptor(pKey);
            // A real item property with the key's name takes precedence over the metadata map.
            if (prop != null) {
                return item.getPropertyValue(prop.getName());
            } else {
                String metadataPropName = getRepositoryFileSystem().getMetadataPropertyName();
                // A key that is neither a property nor backed by a metadata map is an error, not
                // an absent value.
                if (metadataPropName == null) {
                    throw new IOException(MessageFormat.format(
                        RVFSConstants.NO_METADATA_SOURCE, getRepositoryFileSystem().getVFSName(), pKey));
                }
                Map metadata = (Map) item.getPropertyValue(metadataPropName);
                // An item with no metadata map yet reports every map-backed key as absent.
                if (metadata == null) {
                    return null;
                }
                return metadata.get(pKey);
            }
        } catch (RepositoryException exc) {
            throw new IOException(exc);
        }
    }

    /**
     * Sets metadata on the item. First try to set the property with the same
     * name. If the property does not exist and we have a metadataPropertyName 
     * then attempt to set the property on a metadata (Map) property 
     * that we are using as the metadata source.
     */	
    
	@Override
	public void setMetadataValue(String pKey, Object pValue) throws IOException {
	    try {
	        ContentRepositoryItem contentItem = getContentRepositoryItem();
			// Metadata can only be written on an existing, mutable item. Anything else is reported
			// as having no metadata source.
			if (contentItem != null && contentItem instanceof MutableRepositoryItem) {
			    MutableRepositoryItem item = (MutableRepositoryItem) contentItem;
			    RepositoryPropertyDescriptor prop = 
			        (RepositoryPropertyDescriptor) item.getItemDescriptor().getPropertyDescriptor(pKey);
			    if (prop != null) {
			        item.setPropertyValue(prop.getName(), pValue);
					((MutableRepository)item.getRepository()).updateItem(item);
			    } else {
	                String value = null;
	                if (pValue != null) {
	                	// Values stored in the metadata map are kept as strings, converted with
	                	// toString(). A null value is stored as null. Values written to real
	                	// properties keep their original type.
	                	value = (pValue instanceof String) ? (String) pValue : pValue.toString();
	                }
			        String metadataPropName = getRepositoryFileSystem().getMetadataPropertyName();
			        if (metadataPropName != null) {
			            Map metadata = (Map) item.getPropertyValue(metadataPropName);
			            if (metadata != null) {
			                metadata.put(pKey, value);
			            } else {
			                metadata = new HashMap();
			                metadata.put(pKey, value);
			                item.setPropertyValue(metadataPropName, metadata);
			            }
			            ((MutableRepository)item.getRepository()).updateItem(item);
			        } else {
	                    throw new IOException(MessageFormat.format(
	                            RVFSConstants.NO_METADATA_SOURCE, getRepositoryFileSystem().getVFSName(), pKey));
			        }
			    }
	        } else {
	            throw new IOException(MessageFormat.format(
	                    RVFSConstants.NO_METADATA_SOURCE, getRepositoryFileSystem().getVFSName(), pKey));
	        }
        } catch (RepositoryException exc) {
            throw new IOException(exc);
        }
	}
	
    /**
     * Sets metadata on the item. First try to set the property with the same
     * name. If the property does not exist and we have a metadataPropertyName 
     * then attempt to set the property on a metadata (Map) property 
     * that we are using as the metadata source.
     */	
    
	@Override
	public void setAllMetadata(Map<String,Object> pMetadata) throws IOException {
	    try {
	        ContentRepositoryItem contentItem = getContentRepositoryItem();
			// With no item or an immutable one, this method does nothing and throws nothing,
			// unlike setMetadataValue.
			if (contentItem != null && contentItem instanceof MutableRepositoryItem) {
			    MutableRepositoryItem item = (MutableRepositoryItem) contentItem;
			    // The caller's map is copied so that removing property-backed keys does not alter
			    // it.
			    Map<String,Object> values = new HashMap<String,Object>(pMetadata);
			    Iterator<String> keyIter = values.keySet().iterator();
			    Set<String> toRemoveKeys = new HashSet<String>();
			    RepositoryPropertyDescriptor prop;
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    prop = (RepositoryPropertyDescriptor) item.getItemDescriptor().getPropertyDescriptor(key);
                    if (prop != null) {
                        item.setPropertyValue(prop.getName(), values.get(key));
                        toRemoveKeys.add(key);                        
                    }
                }
                // Remove these properties from the set to store in the metadata prop
                Iterator<String> toRemoveIter = toRemoveKeys.iterator();
                while (toRemoveIter.hasNext()) {
                    values.remove(toRemoveIter.next());
                }

                String metadataPropName = getRepositoryFileSystem().getMetadataPropertyName();
                // Keys left over after real properties are taken need a metadata map property. If
                // none are left over, the missing map property is not an error.
                if (metadataPropName == null && values.size() > 0) {
                      throw new IOException(MessageFormat.format(
                              RVFSConstants.NO_METADATA_SOURCE_MULTI, 
                                  getRepositoryFileSystem().getVFSName(), values.keySet()));
                }
                Map<String,String> strValues = new HashMap<String,String>();
                if (values.size() > 0) {
                    keyIter = values.keySet().iterator();
                    while (keyIter.hasNext()) {
                        String key = keyIter.next();
                        Object value = values.get(key);
                        String strValue = null;
                        if (value != null) {
                            strValue = (value instanceof String) ? (String) value : value.toString();
                        }
                        strValues.put(key, strValue);
                    }
                }
                if (metadataPropName != null) {
                    // The metadata map is replaced, not merged. Map keys absent from the passed-in
                    // map are dropped from the item.
                    item.setPropertyValue(metadataPropName, strValues);
                }
				((MutableRepository)item.getRepository()).updateItem(item);
	        } 
        } catch (RepositoryException exc) {
            throw new IOException(exc);
        }
	}
		
	@Override
	public void copyFrom(VirtualFile pFile) throws IOException {
		// Copying requires an existing, readable source file and a writable target file. A
		// directory on either side is rejected.
		if (pFile == null || !pFile.exists() || !pFile.canRead() 
			||  !canWrite() ||  isDirectory() || pFile.isDirectory()) {
			Object[] args;							
			if (pFile == null) {
				args = new Object[] {	getFileSystem().getVFSName(), 
										getAbsolutePath(),
										null, null};
			} else {
				args = new Object[] {	getFileSystem().getVFSName(), 
										getAbsolutePath(),
										pFile.getFileSystem().getVFSName(), 
										pFile.getAbsolutePath()};
			}
			String message = 
				MessageFormat.format(RVFSConstants.UNABLE_TO_COPY, args);
			throw new IOException(message);
		}
		// Sources from other file systems are copied through the superclass. Only
		// repository-backed sources are copied property by property.
		if (!(pFile instanceof RepositoryVirtualFile)) {
			super.copyFrom(pFile);
			return;
		}
		try {
			RepositoryItem otherItem =
				((RepositoryVirtualFile) pFile).getRepositoryItem();
			// A repository source with no item leaves the target unchanged.
			if (otherItem == null) {
				return;
			}
			RepositoryItem item = getRepositoryItem();
			if (item == null || !exists()) {
				//create our item to be of a type that the source is  
				String otherItemDescName
					= otherItem.getItemDescriptor().getItemDescriptorName();
				RepositoryVirtualFileSystem vfs = getRepositoryFileSystem();
				String[] itemDescNames = vfs.getItemDescriptorNames();
				boolean found = false;
				for (String name : itemDescNames) {
					if (otherItemDescName.equals(name)) {
						found = true;
						break;
					}		
				}
				// The target is created with the source's item type when this file system supports
				// that type. Otherwise the default type is used.
				if (found) {
					createNewFile(otherItemDescName);
				} else {
					createNewFile();	//revert to default file type
				}
				item = getRepositoryItem();
			}
			//now copy over the properties, excluding the name, path and folder properties
			ContentPropertyItemDescriptor	contentDesc 
				=  getContentPropertyItemDescriptor();
			String contentNameProperty = null;
			if (contentDesc.getContentNameProperty() != null) {
				contentNameProperty = contentDesc.getContentNameProperty().getName();
			}
			String contentPathProperty = null;
			if (contentDesc.getContentPathProperty() != null) {
				contentPathProperty = contentDesc.getContentPathProperty().getName();
			}
			String folderProperty = null;
			if (contentDesc.getFolderIdProperty() != null) {
				folderProperty = contentDesc.getFolderIdProperty().getName();
			}
			RepositoryPropertyDescriptor[] propDescs = 
				(RepositoryPropertyDescriptor[]) item.getItemDescriptor().getPropertyDescriptors();
			List<RepositoryPropertyDescriptor> propsToUpdate = new ArrayList<RepositoryPropertyDescriptor>();
			for (RepositoryPropertyDescriptor prop : propDescs) {
				String propName = prop.getName();
				// Derived, id and non-persistent properties are not copied. Name, path and folder
				// properties are also skipped so the target keeps its own location.
				if (prop.isDerived() || prop.isIdProperty() ||
				!prop.isPersistent() || propName.equals(contentNameProperty)
				|| propName.equals(contentPathProperty)
				|| propName.equals(folderProperty)) {
					continue;
				}
				propsToUpdate.add(prop);
			}
			MutableRepositoryItem mutableItem = (MutableRepositoryItem) item;
			RepositoryItemDescriptor otherItemDesc = otherItem.getItemDescriptor();
			for (RepositoryPropertyDescriptor prop : propsToUpdate) {
				String propName = prop.getName();
				RepositoryPropertyDescriptor otherProp 
					= (RepositoryPropertyDescriptor) 
						otherItemDesc.getPropertyDescriptor(propName);
				// Properties the source type lacks are skipped and keep the target's value.
				if (otherProp == null) {
					continue;
				}
				// File-valued properties are copied through their descriptor rather than by
				// sharing the source's value.
				if (prop instanceof VirtualFilePropertyDescriptor 
					&& otherProp instanceof VirtualFilePropertyDescriptor) {
					((VirtualFilePropertyDescriptor) prop).copyVirtualFile(mutableItem, otherItem, propName);
					continue;
				}
				mutableItem.setPropertyValue(propName,
					otherItem.getPropertyValue(propName));
			}
			((MutableRepository) item.getRepository()).updateItem(mutableItem);
		} catch (RepositoryException exc) {
			throw new IOException(exc);
		}
	}
}
