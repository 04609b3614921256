package atg.vfs;

import atg.deployment.repository.DeployableProperty;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 *
 * Custom PropertyDescriptor items that represent virtual file system files. 
 * This property descriptor has an additional attribute named filePathPropertyName.  The 
 * filePathPropertyName attribute defines the name of another item property that contains 
 * the path to the file.
 *
 */

public class VirtualFilePropertyDescriptor extends RepositoryPropertyDescriptor implements DeployableProperty
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFilePropertyDescriptor.java#4 $$Change: 1179550 $";

  //-------------------------------------
  // Constants
  //-------------------------------------

  static final String TYPE_NAME = "virtualFile";
  static final String FILE_PATH_PROPERTY_NAME = "filePathPropertyName";

  //-------------------------------------
  // Properties
  //-------------------------------------
  protected String mFilePathPropertyName = null;

  //-------------------------------------
  /**
   * Constructs an property descriptor for the virtual file property.
   * Typically, this default constructor is used by the repository implementor
   * to create a property with additional attributes. The type for this property
   * is set to atg.vfs.VirtualFile.class. 
   */
  public VirtualFilePropertyDescriptor()
  {
    // This constructor is used when a new Property Descriptor
    // has been instantiated from the XML definition
  }

  //-------------------------------------
  /**
   * Constructs a virtual file property descriptor of the given name.
   * The type for this property is set to atg.vfs.VirtualFile. 
   *
   * @param pPropertyName the name of the virtual file property
   */
  public VirtualFilePropertyDescriptor(String pPropertyName) 
  {
    super(pPropertyName);
  }

  //-------------------------------------
  /**
   * Constructs an virtual file property descriptor.
   * Typically, the repository implementor would use this constructor to
   * create a virtual file property with additional attributes.
   * 
   * @param pPropertyName the name of the virtual file property. 
   * @param pPropertyType the Classification of the atg.vfs.VirtualFile. 
   * @param pShortDescription the short description for this property.
   */
  public VirtualFilePropertyDescriptor(String pPropertyName, Class pPropertyType,
			   String pShortDescription) 
  {
    super(pPropertyName,pPropertyType,pShortDescription);
  }

  //-------------------------------------
  // RepositoryPropertyDescriptor methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Overrides {@link RepositoryPropertyDescriptor}.
   * Returns false always.
   */
  public boolean isQueryable()
  {
    return false;
  }

  //-------------------------------------
  /**
   * Overrides {@link RepositoryPropertyDescriptor}.
   * Returns true always.
   */
  public boolean isWritable()
  {
    return true;
  }

  //-------------------------------------
  /**
   * Calls copyFileData() to perform the copy, using the two parameters specified by the <i>pItem</i> object and the <i>pValue</i> object.
   *
   * Overrides {@link RepositoryPropertyDescriptor}.
   *
   * @param pItem The repository item.
   * @param pValue The repository property value.
   */
  public void setPropertyValue(RepositoryItemImpl pItem,Object pValue) 
  {
    // The owning repository is cast to ApplicationLogging, so this descriptor only works in
    // repositories that implement it. A different repository fails here with ClassCastException
    // before any check runs.
    ApplicationLogging logger = (ApplicationLogging) getItemDescriptor().getRepository();

    // The attribute is only filled in by setValue. Without it there is no sibling property to read
    // the path from, so the write is refused before anything is touched.
    if (mFilePathPropertyName == null) {
      if (logger.isLoggingError()) {
        logger.logError("The " + FILE_PATH_PROPERTY_NAME + 
                          " attribute was not defined for the property named " +
                          getName() + " in item descriptor " +  
                          pItem.getItemDescriptor().getItemDescriptorName());  
      }
      throw new IllegalArgumentException("Unable to set property named " +
                                         getName() + " in item descriptor " +  
                                         pItem.getItemDescriptor().getItemDescriptorName()  + 
                                         " - the filePathPropertyName attribute was not set");
    } 

    // The path lives in another property of the same item, and that property must hold a String,
    // e.g. "/my/Vfs:/docs/a.txt".
    String vfsPath = (String) pItem.getPropertyValue(mFilePathPropertyName);

    // Null, empty and whitespace-only paths are rejected alike; "  " trims to length 0.
    if (vfsPath == null || vfsPath.trim().length() == 0) {
      if (logger.isLoggingError()) {
        logger.logError("The value in property " +  
                         mFilePathPropertyName +  
                        " cannot be an empty string");  
      }
      throw new IllegalArgumentException("Unable to set property named " +
                                         getName() + " in item descriptor " +  
                                         pItem.getItemDescriptor().getItemDescriptorName()  
                                         + " - there is no value in the path property " + 
                                         mFilePathPropertyName);
    }

    // The component part is resolved before the file part. Both come from the same string, split
    // at the colon.
    VirtualFileSystem vfs = getVirtualFileSystem(vfsPath);
    String path = getFilePath(vfsPath, pItem);

    if (vfs == null || path == null) {
      throw new IllegalArgumentException("Unable to set property named " +
                                         getName() + " in item descriptor " +  
                                         pItem.getItemDescriptor().getItemDescriptorName()  
                                         + " - the value in the path property " + 
                                         mFilePathPropertyName + " is not valid");
    }

    boolean success = copyFileData(vfs, path, pValue);
                                     
    // The previous-version hook runs only after a successful copy, so a failed copy never calls
    // it.
    if (success) removePreviousVersion(pItem);

    // Every failure from copyFileData (null value, unsupported type, IOException) ends here as the
    // same exception, carrying the value's toString.
    if (!success) {
      throw new IllegalArgumentException("Unable to copy into VirtualFile " +
                                         "object in property " + getName() + " in item descriptor " +  
                                         pItem.getItemDescriptor().getItemDescriptorName()  + 
                                         ", value being copied = " + pValue);
    }
  }

  //-------------------------------------
  /**
   * Copies the data in the <i>pValue</i> object into the virtual file at <i>pPath</i> in the <i>pVFS</i> file system.
   *
   * The method returns false if either a null object was passed or if the object is not one of the following types: File, VirtualFile, or byte[].
   * If the object is one of the supported types, the following occurs:
   * <ul>
   *  <li>If the object is of type VirtualFile, then {@link atg.vfs.VirtualFile#copyFrom} copies the VirtualFile to the destination.</li>
   *  <li>If the object is of type byte[], then the method creates an output stream using {@link atg.vfs.VirtualFile#getOutputStream} 
   * and then writes the array of bytes the stream.</li>
   *  <li>If the object is of type File, then the method reads the File and uses the {@link atg.vfs.VirtualFile#getOutputStream} 
   * to write the file to the destination.</li>
   * </ul>
   *
   * If this process throws an IOException, the method catches the exception and logs an error.
   *
   * @param pVFS The virtual file system to write into.
   *
   * @param pPath The path to the virtual file.   
   *
   * @param pValue The file pointed to by this property.
   *
   * @return true if the copy process was successful.
   *
   * @see atg.vfs.VirtualFile 
   * @see java.io.IOException
   */
  protected boolean copyFileData(VirtualFileSystem pVFS, String pPath, Object pValue) 
  {
    // Same ApplicationLogging cast as in setPropertyValue.
    ApplicationLogging logger = (ApplicationLogging) getItemDescriptor().getRepository();

    // A null value returns false, and setPropertyValue turns that into an exception, so a virtual
    // file can't be cleared by setting null.
    if (pValue == null) {
      return false;
    }
    // isAssignableFrom also lets through subclasses of File and any VirtualFile implementation.
    // Other types return false without opening the target.
    if ( (File.class.isAssignableFrom(pValue.getClass()) == false) &&
         (VirtualFile.class.isAssignableFrom(pValue.getClass()) == false) &&
         (byte[].class.isAssignableFrom(pValue.getClass()) == false) ) {
      return false;
    }

    try {
      // getFile returns an object even when the file does not exist yet, so the target need not be
      // created first.
      VirtualFile vfile = pVFS.getFile(pPath);

      if (VirtualFile.class.isAssignableFrom(pValue.getClass())) {
        vfile.copyFrom((VirtualFile)pValue);
      }
      else if (byte[].class.isAssignableFrom(pValue.getClass())) {

        // An IOException from getOutputStream, write, flush or close reaches the outer catch and
        // yields false. Cleanup errors after an earlier failure are swallowed.
        OutputStream fileOut = null;  
        try {
          fileOut = vfile.getOutputStream();
          fileOut.write((byte[])pValue);
          fileOut.flush();
          fileOut.close();
          fileOut = null;
        } finally {
          if (fileOut != null) {
            try {fileOut.flush();} catch (IOException exc) {}
            try {fileOut.close();} catch (IOException exc) {}
          }
        }

      }
      else if (File.class.isAssignableFrom(pValue.getClass())) {

        OutputStream fileOut = null;
        InputStream fileIn = null;
        // Copies in 10000-byte chunks. A 25000-byte file takes three reads of 10000, 10000 and
        // 5000 bytes; the fourth read returns -1 and ends the loop.
        byte[] buffer = new byte[10000];
        int numRead;

        try {

          // Copy the data in the file into the virtual file.
          fileOut = vfile.getOutputStream();
          // If the File can't be opened, the IOException still passes through the finally below.
          // That closes the already opened output stream, and the method returns false.
          fileIn = new FileInputStream((File)pValue);

          while ((numRead = fileIn.read(buffer)) > -1 ) {
            fileOut.write(buffer, 0, numRead);
          }
          fileOut.flush();
          fileOut.close();
          fileOut = null;

        } finally {
          // The output is closed before the input. Failures in these cleanup closes are ignored;
          // a failed flush or close of the output after copying yields false.
          if (fileOut != null) {
            try {fileOut.flush();} catch (IOException exc) {}
            try {fileOut.close();} catch (IOException exc) {}
          }
          if (fileIn != null) {
            try {fileIn.close();} catch (IOException exc) {}
          }
        }

      }

      return true;

    } catch (IOException exc) {
      // The IOException is logged, not rethrown. The caller only sees false.
      if (logger.isLoggingError()) {      
        logger.logError(exc);
      }
      return false;
    }

  }

  //-------------------------------------
  /**
   * Returns the virtual file for this property. 
   * The <i>pValue</i> parameter is ignored. 
   *
   * Overrides {@link RepositoryPropertyDescriptor}.

   * @param pItem The repository item.
   * @param pValue The repository property value.
   *
   * @return The VirtualFile for the VirtualFile path value in the property, or null.
   */
  public Object getPropertyValue(RepositoryItemImpl pItem,Object pValue) 
  {
    ApplicationLogging logger = (ApplicationLogging) getItemDescriptor().getRepository();

    // Unlike setPropertyValue, a missing attribute only logs and returns null here, so reads never
    // throw for misconfiguration.
    if (mFilePathPropertyName == null) {
      if (logger.isLoggingError()) {
        logger.logError("The " + FILE_PATH_PROPERTY_NAME + 
                          " attribute was not defined for the property named " +
                          getName() + " in item descriptor " +  
                          pItem.getItemDescriptor().getItemDescriptorName());  
      }
      return null;
    } 

    String vfsPath = (String) pItem.getPropertyValue(mFilePathPropertyName);

    // An empty or whitespace-only path gives null, not an exception.
    if (vfsPath == null || vfsPath.trim().length() == 0) {
      if (logger.isLoggingError()) {
        logger.logError("The value in property " +  
                         mFilePathPropertyName +  
                        " cannot be an empty string");  
      }
      return null;
    }

    VirtualFileSystem vfs = getVirtualFileSystem(vfsPath);
    String path = getFilePath(vfsPath, pItem);

    // Either helper returns null on a malformed path or an unknown component, and it has already
    // logged the reason.
    if (vfs == null || path == null) {
      return null;
    }

    // The returned VirtualFile may point to a file that does not exist.
    return vfs.getFile(path);

  }

  //-------------------------------------
  /**
   * Returns the VirtualFileSystem that corresponds to the value in the <i>pCompletePath</i> parameter.
   *
   * If the path value in the <i>pCompletePath</i> parameter is empty, then the method returns a value of null. 
   * Otherwise, The method takes the first field in the path value, which should be the name of the VirtualFileSystem. 
   * The algorithm then attempts to resolve the given name using {@link Nucleus#resolveName}. 
   * The method then returns the VirtualFileSystem interface of the resolved componentObject.
   *
   * @param pCompletePath The complete path to the virtual file system. Format is &lt;VirtualFileSystem&gt;:&lt;virtual path value&gt;.
   *
   * @return The specified VirtualFileSystem interface.
   *
   * @see atg.nucleus.Nucleus 
   */
  protected VirtualFileSystem getVirtualFileSystem(String pCompletePath) 
  {
    ApplicationLogging logger = (ApplicationLogging) getItemDescriptor().getRepository();
    // Only the first colon splits the value. For "/my/Vfs:/docs/a.txt" the component name is
    // "/my/Vfs". A value with no colon gives null.
    int firstMarker = pCompletePath.indexOf(":");
    if (firstMarker < 0) {
      if (logger.isLoggingError()) {
        logger.logError("The VirtualFile path value in property " + 
                         getName() + " is not formatted correctly. " + 
                         "Format is <VFS nucleus path>:<path to file>");
      }
      return null;
    }
    String component = pCompletePath.substring(0, firstMarker);
    // The name is resolved against the global Nucleus, not a request-scoped one.
    Object nucleusComponent = Nucleus.getGlobalNucleus().resolveName(component);
    if (nucleusComponent == null) {
      if (logger.isLoggingError()) {
        logger.logError(component + " is not a valid nucleus component.");
      }
      return null;
    } else if (!(nucleusComponent instanceof VirtualFileSystem)) {
      if (logger.isLoggingError()) {
        logger.logError(component + " is not a VirtualFileSystem.");
      }
      return null;
    }
    VirtualFileSystem vfs = (VirtualFileSystem) nucleusComponent;
    return vfs;
  }

  //-------------------------------------
  /**
   * Returns the path value to the specified virtual file.
   *
   * The method takes the second field in the path value, which should be the complete path to the file value. 
   * If the path value in pCompletePath parameter is empty, then the method returns a value of null.
   *
   * @param pCompletePath The complete path to the virtual file system. Format is &lt;VirtualFileSystem&gt;:&lt;virtual path value&gt;.
   * @param pItem The repository item. 
   *
   * @return The specified path to the virtual file.
   */
  protected String getFilePath(String pCompletePath, RepositoryItemImpl pItem) 
  {
    ApplicationLogging logger = (ApplicationLogging) getItemDescriptor().getRepository();
    // StringTokenizer skips empty tokens, so "/my/Vfs::/docs/a.txt" still yields the path
    // "/docs/a.txt". The path itself can't contain a colon.
    StringTokenizer st = new StringTokenizer(pCompletePath, ":", false);
    String vfsPath;
    // state 0 means the VFS name token, 1 the path token. Any third token, as in "/my/Vfs:/a:b",
    // makes the whole value invalid and returns null.
    int state = 0;
    String path = null;
    while (st.hasMoreTokens()) {
      vfsPath = st.nextToken();
      if (state == 0) {          // this means we are still in the vfs name.
        state++;
      } else if (state == 1) { // This means this is a path.
        path = vfsPath;
        state++;
      } else {
        if (logger.isLoggingError()) {
          logger.logError("The VirtualFile path value in property " + 
                           getName() + " is not formatted correctly. " + 
                           "Format is <VFS nucleus path>:<path to file>");
        }
        return null;
      }
    }
    // A value with only the component part, such as "/my/Vfs:", leaves path null. A
    // whitespace-only path is also rejected. A valid path is returned untrimmed.
    if (path == null || path.trim().length() == 0) {
      if (logger.isLoggingError()) {
        logger.logError("The file path cannot be an empty string");
      }
      return null;
    }
    return path;
  }
  //-------------------------------------
  /**
   * Sets the value of the specified attribute name.
   *
   * The method calls the setValue(String pAttributeName,Object pValue) method and passes the <i>pAttributeName</i> and <i>pValue</i> objects as parameters.
   * If the <i>pAttributeName</i> value is specified as FILE_PATH_PROPERTY_NAME 
   * and the pValue is not NULL, then this value should be the path to the virtual file. 
   *
   * @param pAttributeName the name of the attribute to be set
   * @param pValue the Object value that the named attribute will be set to
   */ 
  public void setValue(String pAttributeName, Object pValue) 
  {
    // The superclass always stores the attribute, even when it is not the file path one.
    super.setValue(pAttributeName, pValue);
    // A null name or value never clears an existing mFilePathPropertyName; the old setting stays
    // in force.
    if (pValue == null || pAttributeName == null) {
      return;
    }

    // Matched ignoring case, so "FilePathPropertyName" also sets the field. Any value type is
    // accepted through toString.
    if (pAttributeName.equalsIgnoreCase(FILE_PATH_PROPERTY_NAME)) {
      mFilePathPropertyName = pValue.toString();        
    } 
  }

  //-------------------------------------
  // DeployableProperty Specific Methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Copies the source item's virtual file to the destination item's virtual file.
   * This method copies the source item's file attribute values into the destination item's file attribute values.
   *
   * @param pDestinationItem The destination item.
   * @param pSourceItem The source item.
   * @param pSourcePropertyName The name of the source property.
   * @exception RepositoryException if copyFrom throws an IOException.
   * @see atg.vfs.VirtualFile#copyFrom
   */
  public void copyVirtualFile(MutableRepositoryItem pDestinationItem,
			      RepositoryItem pSourceItem, 
			      String pSourcePropertyName)
       throws RepositoryException
  {
    // Check source and dest arguments
    if (pDestinationItem == null || pSourceItem == null) 
      {
	throw new RepositoryException("VirtualFilePropertyDescriptor.copyVirtualFile"
				      + "() called with null item, one of: "
				      + pDestinationItem 
				      + "; "
				      + pSourceItem);
      }

    // The destination item must be a RepositoryItemImpl. A null result here is caught by the null
    // check below.
    VirtualFile thisFile = (VirtualFile)
      getPropertyValue((RepositoryItemImpl)pDestinationItem,null);
    
    RepositoryPropertyDescriptor otherProp = 
      (RepositoryPropertyDescriptor) pSourceItem.getItemDescriptor().getPropertyDescriptor(pSourcePropertyName);

    // The source property must itself be a virtual file descriptor, so its own
    // filePathPropertyName locates the source file.
    if (otherProp == null || ((otherProp instanceof VirtualFilePropertyDescriptor) == false)) {
        throw new RepositoryException("VirtualFilePropertyDescriptor.copyVirtualFile"
				      + "() called with source property that either does not exist or is not "
				      + "of type VirtualFilePropertyDescriptor: "
				      + pSourcePropertyName);
    }

    VirtualFile otherFile = (VirtualFile)((VirtualFilePropertyDescriptor)otherProp).getPropertyValue((RepositoryItemImpl)pSourceItem,null);

    if (thisFile == null || otherFile == null) {
      throw new RepositoryException("VirtualFilePropertyDescriptor.copyVirtualFile"
				    + "() cannot find a source or destination VirtualFile in these items: "
				    + pDestinationItem 
				    + "; "
				    + pSourceItem);
    }
    
    try {
      // An IOException from the copy is wrapped, so callers only deal with RepositoryException.
      thisFile.copyFrom(otherFile);
    } catch (IOException exc) {
      throw new RepositoryException(exc);
    } // end of try-catch
  }

  //-------------------------------------
  /**
   * Returns the property type.
   *
   * @return The virtual file type value. 
   */
  public String getTypeName() {
      return TYPE_NAME;
  }

  //-------------------------------------
  /**
   * Returns VirtualFile.class.
   *
   * @return The VirtualFile type - Virtual file type.
   */
  public Class getPropertyType()
  {
    // Always VirtualFile, whatever was passed to setPropertyType.
    return VirtualFile.class;
  }

  //-------------------------------------
  /**
   * Throws an IllegalArgumentException if this the property type is not an atg.vfs.VirtualFile.
   *
   * Overrides {@link RepositoryPropertyDescriptor}.
   *
   * @param pClass the property type.
   */
  public void setPropertyType(Class pClass)
  {
    // Compared by identity, so only VirtualFile.class itself is accepted, not an implementing
    // class.
    if (pClass != VirtualFile.class) {
      throw new IllegalArgumentException("virtual file properties must be a "
                                         + "atg.vfs.VirtualFile");
    }
    // Reached only after the check, so the superclass never stores another type.
    super.setPropertyType(pClass);
  }

  //-------------------------------------
  /**
   * Throws an IllegalArgumentException if the <i>pDesc</i> parameter is NOT null.
   *
   * Overrides {@link RepositoryPropertyDescriptor}.
   *
   * @param pDesc The neighboring repository item descriptor
   */
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc)
  {
      // A virtual file property can't refer to another item type. Null is accepted but not passed
      // to the superclass.
      if (pDesc != null) {
          throw new IllegalArgumentException("virtual file properties must be a "
                                             + "atg.vfs.VirtualFile");
      }
  }

  //-------------------------------------
  /**
   * Throws an IllegalArgumentException if the <i>pDesc</i> parameter is NOT null.
   *
   * Overrides {@link RepositoryPropertyDescriptor}.
   *
   * @param pDesc The neighboring repository item descriptor
   */
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc)
  {
      // Collections of items are refused, so the property stays a single file. Null is accepted
      // and ignored.
      if (pDesc != null) {
          throw new IllegalArgumentException("virtual file properties must be "
                                             + "scalars");
      }
  }
  
  //-------------------------------------
  /**
   * This method is invoked by setPropertyValue after the new data has been copied successfully
   * into the virtualFile. Clients can override this method, for example to store the prior versions.
   *
   * @param pItem The repository item.
   */
  public void removePreviousVersion(RepositoryItem pItem)
  {
  }
  

}
