package atg.vfs.repository;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryPropertyDescriptor;
import atg.vfs.FileChecksum;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFilePropertyDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;

/**
  * This output stream writes all content data to a file or repository property.
  * If writes to this stream fail, all data should be written prior to closing 
  * the stream, to ensure that the target file is not awkwardly truncated.  If the
  * <code>flush()</code> is not explicitly called, <code>close()</code> will call it.
  */
  
public class MutablePropertyOutputStream extends OutputStream {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/repository/MutablePropertyOutputStream.java#4 $$Change: 1179550 $";

  /**
   * Everything written is held in this in-memory buffer. Nothing reaches the item, the file or the
   * repository until flush() runs, and the buffer is never reset, so each flush sends the full
   * content written since construction; an open file stream receives only the bytes it lacks.
   */
  private ByteArrayOutputStream mOutputStream;

  private MutableRepositoryItem mItem;
  private String mContentPropertyName;
  private String mContentPropertyType;
  private String mModtimePropertyName;
  private String mModtimePropertyType;
  private String mDataVersionPropertyName;
  private String mLengthPropertyName;
  private String mLengthPropertyType;
  private String mChecksumPropertyName;
  private String mChecksumPropertyType;
  private RepositoryVirtualFile mFile;
  /**
   * Opened lazily by the first flush of a File or VirtualFile content property, then reused by
   * later flushes; only close() closes it.
   */
  private OutputStream mFileOutputStream;
  /** Number of buffered bytes already written to mFileOutputStream. */
  private int mWrittenSize = 0;
  private File mOSFile;
  private VirtualFile mVirtualFile;
  /**
   * Set by every flush that gets past the guards, whether it succeeds or fails, and cleared by any
   * write, so a flush with no new data in between does nothing.
   */
  private boolean mFlushed = false;

  //-----------------------------------
  /**
    * Constructor.
    */

  public MutablePropertyOutputStream(RepositoryVirtualFile pFile,
                                     MutableRepositoryItem pItem,
                                     String pContentPropertyName,
                                     String pContentPropertyType,
                                     String pModtimePropertyName,
                                     String pModtimePropertyType,
                                     String pDataVersionPropertyName,
                                     String pLengthPropertyName,
                                     String pLengthPropertyType,
                                     String pChecksumPropertyName,
                                     String pChecksumPropertyType) {
    // A null item, content property name or content property type turns flush() into a no-op. The
    // other property names may be null to skip modtime, length, data version or checksum.
    super();
    mFile = pFile;
    mItem = pItem;
    mContentPropertyName = pContentPropertyName;
    mContentPropertyType = pContentPropertyType;
    mModtimePropertyName = pModtimePropertyName;
    mModtimePropertyType = pModtimePropertyType;
    mDataVersionPropertyName = pDataVersionPropertyName;
    mLengthPropertyName = pLengthPropertyName;
    mLengthPropertyType = pLengthPropertyType;
    mChecksumPropertyName = pChecksumPropertyName;
    mChecksumPropertyType = pChecksumPropertyType;

    mOutputStream = new ByteArrayOutputStream();
  }

  //-----------------------------------
  /**
    * Closes this output stream.  The close method calls the flush method and
    * then closes the underlying file output stream, if one was opened.
    */

  public void close() throws IOException {
    // Flushing first saves buffered data even when the caller never flushed; if flush throws, the
    // exception propagates after the file stream is closed.
    try {
      flush();
    }
    finally {
      // Only the File and VirtualFile content types ever open a file stream; the others have nothing
      // to close.
      if (("java.io.File".equals(mContentPropertyType) || "atg.vfs.VirtualFile".equals(mContentPropertyType)) && mFileOutputStream != null)
        mFileOutputStream.close();
    }
  }

  //-----------------------------------
  /**
    * Sets property updated by this stream, and then calls the <code>updateItem</code>
    * method on the parent repository.  The flag mFlushed is set to true so that
    * consecutive <code>flush</code> calls do not update the item again.
    */

  public void flush() throws IOException {
    if (mItem == null)
      return;
    if (mOutputStream == null)
      return;
    if (mContentPropertyName == null)
      return;
    if (mContentPropertyType == null)
      return;
    // Guards repeated saves: close() after an explicit flush with no new writes does not update
    // the item again.
    if (mFlushed)
      return;
    // New items start at version 0; an existing item goes up by one, e.g. 4 becomes 5.
    incrementDataVersion(mFile.isAddItem());

    boolean success = false;
      
    // "[B" is the JVM class name of byte[].
    if ("[B".equals(mContentPropertyType)) {
      byte[] content = mOutputStream.toByteArray();
      
      try {
        try{
          // Modtime and length go on the item before add/update so they are stored in the same
          // repository call as the content.
          setModtimeAndLength();
          mItem.setPropertyValue(mContentPropertyName, content);

          MutableRepository rep = (MutableRepository) mItem.getRepository();
        
          if (mFile.isAddItem()) {
            String itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
            if (itemDescriptorName == null || itemDescriptorName.trim().length() == 0) {
              // try the global defined type
              itemDescriptorName = mFile.getRepositoryFileSystem().getMutableItemDescriptorName();
            }
            rep.addItem(mItem);
          }  
          else
            rep.updateItem(mItem);

          success = true;
        }  
        catch (RepositoryException e) {
          e.printStackTrace();
          throw new IOException(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_SETTING_PROPERTY, new Object[] {mContentPropertyName, mItem.getItemDisplayName(), e.toString()}));
        }
      }
      finally {
        // The add flag is cleared only after a successful add, so later flushes update the item
        // instead of adding it again.
        if (mFile.isAddItem() && success)
          mFile.setAddItem(false);
        
        mFlushed = true;
      }
    }
    else if ("java.io.File".equals(mContentPropertyType)) {
      try {
        try {
          if (mFileOutputStream == null) {
            // open the file
            mOSFile = (File) mItem.getPropertyValue(mContentPropertyName);
            // The property value must be a File; a wrong type or a missing parent surfaces as a
            // RuntimeException, wrapped below.
            File parent = mOSFile.getParentFile();
        
            if (!parent.exists() && !parent.mkdirs())
              throw new IOException (MessageFormat.format(RVFSConstants.EXCEPTION_CREATING_PARENT_DIRS, new Object[] {mFile.getAbsolutePath()}));
          
            if (!mOSFile.exists() && !mOSFile.createNewFile())
              throw new IOException (MessageFormat.format(RVFSConstants.EXCEPTION_CREATING_FILE, new Object[] {mFile.getAbsolutePath()}));
          
            // FileOutputStream truncates an existing file on open, so the file holds only what
            // this stream writes.
            mFileOutputStream = new FileOutputStream(mOSFile);
          }
          byte[] bytes = mOutputStream.toByteArray();
          mFileOutputStream.write(bytes, mWrittenSize, bytes.length - mWrittenSize);
          mWrittenSize = bytes.length;
          mFileOutputStream.flush();

          // Runs after mOSFile is assigned, so the OS file's last-modified time gets the same
          // timestamp as the modtime property.
          setModtimeAndLength();
    
          MutableRepository rep = (MutableRepository) mItem.getRepository();
        
          if (mFile.isAddItem()) {
            String itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
            if (itemDescriptorName == null || itemDescriptorName.trim().length() == 0) {
              // try the global defined type
              itemDescriptorName = mFile.getRepositoryFileSystem().getMutableItemDescriptorName();
            }
            
            rep.addItem(mItem);
          }
          else
            rep.updateItem(mItem);

          success = true;
        }
        catch (RepositoryException e) {
          throw new IOException(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_SETTING_PROPERTY, new Object[] {mContentPropertyName, mItem.getItemDisplayName(), e.toString()}));
        }
        catch (RuntimeException e) {
          // Runtime failures such as a bad property value are rethrown as IOException, so callers
          // handle one exception type.
          throw new IOException(MessageFormat.format(RVFSConstants.RUNTIME_EXCEPTION_SETTING_PROPERTY, new Object[] {mContentPropertyName, mItem.getItemDisplayName(), e.toString()}));
        }
      }
      finally {
        if (mFile.isAddItem() && success)
          mFile.setAddItem(false);
        
        mFlushed = true;
      }

    }
    else if ("atg.vfs.VirtualFile".equals(mContentPropertyType)) {
      try {
        try {
          if (mFileOutputStream == null) {
            // open the file
            mVirtualFile = (VirtualFile) mItem.getPropertyValue(mContentPropertyName);
            VirtualFile parent = mVirtualFile.getParentFile();
        
            if (!parent.exists() && !parent.mkdirs())
              throw new IOException (MessageFormat.format(RVFSConstants.EXCEPTION_CREATING_PARENT_DIRS, new Object[] {mFile.getAbsolutePath()}));
          
            if (!mVirtualFile.exists() && !mVirtualFile.createNewFile())
              throw new IOException (MessageFormat.format(RVFSConstants.EXCEPTION_CREATING_FILE, new Object[] {mFile.getAbsolutePath()}));
          
            mFileOutputStream = mVirtualFile.getOutputStream();
          }
          byte[] bytes = mOutputStream.toByteArray();
          mFileOutputStream.write(bytes, mWrittenSize, bytes.length - mWrittenSize);
          mWrittenSize = bytes.length;
          mFileOutputStream.flush();

          setModtimeAndLength();
    
          MutableRepository rep = (MutableRepository) mItem.getRepository();
          if (mFile.isAddItem()) {
            String itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
            if (itemDescriptorName == null || itemDescriptorName.trim().length() == 0) {
              // try the global defined type
              itemDescriptorName = mFile.getRepositoryFileSystem().getMutableItemDescriptorName();
            }
            
            
            rep.addItem(mItem);
          }
          else
            rep.updateItem(mItem);
            
          // Runs only after the add or update succeeds, so a failed save keeps the previous
          // version.
          RepositoryPropertyDescriptor contentProp = (RepositoryPropertyDescriptor) mItem.getItemDescriptor().getPropertyDescriptor(mContentPropertyName);
          
          if (contentProp instanceof VirtualFilePropertyDescriptor) {
            ((VirtualFilePropertyDescriptor) contentProp).removePreviousVersion( mItem );
          }

          success = true;
        }
        catch (RepositoryException e) {
          throw new IOException(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_SETTING_PROPERTY, new Object[] {mContentPropertyName, mItem.getItemDisplayName(), e.toString()}), e);
        }
        catch (RuntimeException e) {
          throw new IOException(MessageFormat.format(RVFSConstants.RUNTIME_EXCEPTION_SETTING_PROPERTY, new Object[] {mContentPropertyName, mItem.getItemDisplayName(), e.toString()}), e);
        }
      }
      finally {
        if (mFile.isAddItem() && success)
          mFile.setAddItem(false);
        
        mFlushed = true;
      }
    }
    else if ("java.lang.String".equals(mContentPropertyType)) {
      byte[] content = mOutputStream.toByteArray();
      // Decodes with the platform default charset; length and checksum below are computed from the
      // raw bytes, not from this string.
      String contentString = new String(content);
      
      try {
        try{
          setModtimeAndLength();
          setChecksum(content);

          mItem.setPropertyValue(mContentPropertyName, contentString);

          MutableRepository rep = (MutableRepository) mItem.getRepository();
        
          if (mFile.isAddItem()) {
            String itemDescriptorName = RepositoryVFSContext.getItemTypeContext();
            if (itemDescriptorName == null || itemDescriptorName.trim().length() == 0) {
              // try the global defined type
              itemDescriptorName = mFile.getRepositoryFileSystem().getMutableItemDescriptorName();  
            }
            
            // Adds with the per-thread item type from RepositoryVFSContext, or the file system's
            // mutable item descriptor name when that is null or blank.
            rep.addItem(mItem,itemDescriptorName);
          }  
          else
            rep.updateItem(mItem);

          success = true;
        }  
        catch (RepositoryException e) {
          throw new IOException(MessageFormat.format(RVFSConstants.REPOSITORY_EXCEPTION_SETTING_PROPERTY, new Object[] {mContentPropertyName, mItem.getItemDisplayName(), e.toString()}), e);
        }
      }
      finally {
        if (mFile.isAddItem() && success)
          mFile.setAddItem(false);
        
        mFlushed = true;
      }
    }
    else
      throw new IOException(MessageFormat.format(RVFSConstants.INVALID_CONTENT_PROPERTY_TYPE, new Object[] {mContentPropertyName, mContentPropertyType}));
  }

  //------------------------------------
  /**
   * Increase the data version 
   */
  protected void incrementDataVersion(boolean pNew) {
    int dataVersion = 0;
    
    if (mDataVersionPropertyName == null)
      return;
    
    // An existing item whose version is null is reset to 0.
    if (!pNew) {
      Integer dataVersionInt = (Integer) mItem.getPropertyValue(mDataVersionPropertyName);

      if (dataVersionInt != null)
        dataVersion = dataVersionInt.intValue()+1;
    }
        
    mItem.setPropertyValue(mDataVersionPropertyName, dataVersion);
  }

  //-----------------------------------
  /**
    * Sets the modified time of the file or repository item hosting the property
    * to the current timestamp, and sets the length property to the size of the
    * buffered content.
    */

  protected void setModtimeAndLength() throws RepositoryException {
    if (mModtimePropertyName != null && mModtimePropertyType != null) {
      Object modtime = null;
      long currentTime = System.currentTimeMillis();
      
      // Modtime values: "long" stores milliseconds since the epoch. Any other type string leaves
      // the property unchanged.
      if ("long".equals(mModtimePropertyType))
        modtime = new Long(currentTime);
      else if ("date".equals(mModtimePropertyType))
        modtime = new Date(currentTime);
      else if ("timestamp".equals(mModtimePropertyType))
        modtime = new Timestamp(currentTime);

      if (modtime != null)  
        mItem.setPropertyValue(mModtimePropertyName, modtime);
      
      // Only OS files get their own timestamp synced; VirtualFile content does not.
      if ("java.io.File".equals(mContentPropertyType) && mOSFile != null)
        mOSFile.setLastModified(currentTime);
    }
    
    if (mLengthPropertyName != null && mLengthPropertyType != null) {
      Object length = null;
      // Counts buffered bytes, not characters: writing "héllo" in UTF-8 gives 6.
      int currentSize = mOutputStream.size();
      
      if ("long".equals(mLengthPropertyType))
        length = new Long(currentSize);
      else if ("int".equals(mLengthPropertyType))
        length = new Integer(currentSize);
        
      mItem.setPropertyValue(mLengthPropertyName, length);
    }
  } 

  //-----------------------------------
  /**
    * Sets the checksum.
    */

  protected void setChecksum(byte[] pContent) throws RepositoryException {
    // The checksum is stored only for a "long" typed property, and only the String content branch
    // calls this.
    if (mChecksumPropertyName == null || !"long".equals(mChecksumPropertyType))
      return;

    mItem.setPropertyValue(mChecksumPropertyName, new Long(FileChecksum.calculateChecksum(pContent)));
  }

//-----------------------------------
  /**
   * Writes b.length bytes from the specified byte array to this output 
   * stream.  This method delegates to the write method.
   */
  
  public void write(byte[] pBytes) throws IOException {
    // Delegates so the flag reset lives in the three-argument write.
    if (mOutputStream != null)
      write(pBytes, 0, pBytes.length);
  }

  //-----------------------------------
  /**
   * Writes len bytes from the specified byte array starting at offset off 
   * to this output stream.
   */

  public void write(byte[] pBytes, int pOffset, int pLength) throws IOException {
    // Reset the flag so that the next flush saves the new data
    if (mFlushed)
      mFlushed = false;

    if (mOutputStream != null)
      mOutputStream.write(pBytes, pOffset, pLength);
  }

  //-----------------------------------
  /**
   * Writes the specified byte to this output stream.
   */

  public void write(int pByte) throws IOException {
    // Reset the flag so that the next flush saves the new data
    if (mFlushed)
      mFlushed = false;

    if (mOutputStream != null)
      mOutputStream.write(pByte);
  }
}
