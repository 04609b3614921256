package atg.vfs.zip;

import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualFileSystemException;
import atg.vfs.VirtualFileSystemFactory;
import atg.vfs.VirtualFileSystemFactoryManager;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 *  Factory for ZipFileSystem objects.
 */
public class ZipFileSystemFactory
implements VirtualFileSystemFactory
{
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/zip/ZipFileSystemFactory.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  static final String PROVIDER_NAME = "ZipFileSystem";
  
  static final String URI_PREFIX = "zip";
  static final String URI_DELIMITER = ":";
  
  //-------------------------------------
  static {
    // Registers when the class is initialised, so the factory can be looked up as soon as the
    // class is loaded.
    registerVirtualFileSystemFactory();		
  }

  //-------------------------------------
  /** Utility to register an VirtualFileSystemFactory so that the
   *  VFS is available for automatic lookup.
   */
  static void registerVirtualFileSystemFactory() {
    VirtualFileSystemFactoryManager virtualFileSystemFactoryManager = 
    	VirtualFileSystemFactoryManager.getInstance();		
  	ZipFileSystemFactory zipFileSystemFactory = new ZipFileSystemFactory();
    virtualFileSystemFactoryManager.registerVirtualFileSystemFactory(zipFileSystemFactory);		  
  }
  
  //-------------------------------------
  String mProviderName = PROVIDER_NAME;
	
  /**
   *  Sets the provider name.
   * @param pProviderName the provider name.
   */
  void setProviderName(String pProviderName) {
  	mProviderName = pProviderName;
  }	

	/**
	 *  Return provider name (ZipFileSystem by default, but can be reset using setProviderName()).
	 * @return provider name.
	 */
	public String getProviderName() {
		return mProviderName;
	}

  /**
   *	Determines whether each particular VirtualFileSystemFactory can handle the URI
   */
  public boolean handlesURI(String pURI) {
		// Only the exact lowercase prefix "zip:" is accepted; a null URI is rejected.
		if(pURI != null && pURI.startsWith(URI_PREFIX+URI_DELIMITER)) {
			return true;
		}		
		return false;
  }
    
  /**
   *	Helper method to get the zip file
   *	by parsing the URI.
   */
  File getZipFile(String pURI, Properties pProperties) 
		throws VirtualFileSystemException {
    // The form is "zip:/" followed by the path; a URI with nothing after "zip:" names no file.
    String zipFile = pURI.length() <= URI_PREFIX.length() + URI_DELIMITER.length() ? null :
      pURI.substring(URI_PREFIX.length() + URI_DELIMITER.length() + 1);

    if(zipFile != null)
      return(new File(zipFile));
    else
      throw new VirtualFileSystemException("creation error: " + pURI);
  }

  /**
   *	Determines whether to open the file at a JAR.
   */
  boolean getOpenAsJar(String pURI, Properties pProperties) 
		throws VirtualFileSystemException
  {
    if (pProperties != null)
      {
        //
        // Check the properties for the openAsJar.
        //
        String propertyValue = 
          pProperties.getProperty("openAsJar");
        if (propertyValue != null)
          {
            // Only the exact string "true" turns on jar mode; "TRUE" or "yes" leave it off.
            if (propertyValue.equals(Boolean.TRUE.toString()))
              return true;
          }
      }

    return false;
  }

  /**
   *	Obtains the VFS described by the URI and initialized with the
   *  properties.
   * @param pURI the URI for the vfs
   * @param pProperties the properties to configure it with
   * @throws VirtualFileSystemException if probelm
   */
  public VirtualFileSystem getVirtualFileSystem(String pURI, Properties pProperties)
		throws VirtualFileSystemException
  {
  	System.out.println("----> getVirtualFileSystem called!");
    if (handlesURI(pURI)) {
      System.out.println("----> we handle " + pURI);
      File zipFile = getZipFile(pURI, pProperties);
      System.out.println("----> zip file = " + zipFile);

      boolean openAsJar = getOpenAsJar(pURI, pProperties);

      try {
        VirtualFileSystem virtualFileSystem = new ZipFileSystem(zipFile, openAsJar);
        System.out.println("----> vfs created: " + virtualFileSystem);
        return virtualFileSystem;
      } catch (IOException ioe) {
        // I/O failures, including a zip that cannot be opened, reach the caller as a
        // VirtualFileSystemException.
        throw new VirtualFileSystemException(ioe);
      }
    } else {
      // A URI this factory does not handle is an error, not a null result.
      throw new VirtualFileSystemException("creation error: " + pURI);
    }
  }
}
