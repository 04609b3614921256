package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ResourceBundle;

//--------------------------------------------------------------------------------------------------
/**
 * This class refers to a file by its path in the configuration VirtualFileSystems and gives access
 * to its contents.
 * 
 * <p>
 * The file is resolved lazily, the first time its contents are requested, and the last matching
 * configuration file system wins.
 * 
 */

//--------------------------------------------------------------------------------------------------
public class ConfigPathFile
  implements Serializable {
  //  ---------------------------------------
  /** CLASS VERSION **/

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigPathFile.java#3 $$Change: 1174377 $";

  // ---------------------------------------
  /** RESOURCE MANAGEMENT **/

  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";

  protected static ResourceBundle sResourceBundle =
      ResourceBundle.getBundle(MY_RESOURCE_NAME, LangLicense
          .getLicensedDefault());

  // ---------------------------------------
  //---------------------------------------
  // Properties

  //---------------------------------------
  /**
   * The file path for the configFile, resolved against the configuration file systems.
   */
  private String mFilePath;

  /**
   * Sets the file path and discards any previously resolved file.
   */
  public void setFilePath(String pFilePath) {
    // The resolved file is dropped so the next read resolves the new path instead of returning the
    // old file.
    mConfigPathFile = null;
    mFilePath = pFilePath;
  }

  /**
   * The file path for the configFile, resolved against the configuration file systems.
   */
  public String getFilePath() {
    return mFilePath;
  }

  // ---------------------------------------
  /**
   * The VirtualFile corresponding to the above mFilePath; use the getConfigPathFile() method to
   * access it.
   */
  private VirtualFile mConfigPathFile;

  /**
   * Get the VirtualFile corresponding to the FilePath value.
   * 
   * <p>This method resolves the mConfigPathFile property
   * 
   * @return the resolved mConfigPathFile, or null if it cannot be resolved
   * 
   * @exception ConfigPathFileException if there is a problem reading the file
   */
  private VirtualFile getConfigPathFile()
    throws ConfigPathFileException {
    // A null result is not cached. Without a global Nucleus or file systems, each call tries to
    // resolve again.
    if (mConfigPathFile == null) mConfigPathFile = getFile();

    return mConfigPathFile;
  }

  // ---------------------------------------
  //---------------------------------------
  // Methods

  //---------------------------------------
  /**
   * Creates a ConfigPathFile for the given file path.
   * 
   */
  public ConfigPathFile(String pFilePath) {
    mFilePath = pFilePath;
  }

  // ---------------------------------------
  /**
   * This method dumps the results of this file as a Stream.
   * 
   * @exception ConfigPathFileException if there is a problem reading the file
   */
  public InputStream getAsStream()
    throws ConfigPathFileException {
    try {
      // Null means there are no configuration file systems. A path found in none of them throws
      // instead.
      if (getConfigPathFile() == null) return null;
      return getConfigPathFile().getInputStream();
    } catch (IOException io) {
      throw new ConfigPathFileException(io);
    }
  }

  // ---------------------------------------
  /**
   * This method creates an array of the bytes that went into the file that corresponds to this
   * ConfigPathFile.
   * 
   * @exception ConfigPathFileException if there is a problem reading the file
   */
  public byte[] getAsBytes()
    throws ConfigPathFileException {
    InputStream fin = null;
    VirtualFile vFile = getConfigPathFile();
    if (vFile == null) return null;

    try {
      fin = vFile.getInputStream();
      // The buffer is sized from the length the file reports.
      byte[] ret = new byte[(int) vFile.length()];
      // A single read may return fewer bytes than asked for, so reading continues at the next
      // offset. For example, length 10 and a first read of 6 gives a second read of 4 bytes at
      // offset 6.
      for (int numToRead = ret.length; numToRead > 0;) {
        int numRead = fin.read(ret,ret.length - numToRead,numToRead);
        if (numRead < 0) throw new EOFException();
        numToRead -= numRead;
      }
      return ret;
    } catch (IOException ioe) {
      throw new ConfigPathFileException(ioe);
    } finally {
      try {
        // Close failures are ignored so they do not replace the returned bytes or the original
        // exception.
        if (fin != null)
          fin.close();
      } catch (IOException exc) {}
    }
  }

  // ---------------------------------------
  /** This method dumps the results of this file as a String. */
  public String getAsString()
    throws ConfigPathFileException {
    return getAsString(null);
  }

  // ---------------------------------------
  /** This method dumps the results of this file as a String. */
  public String getAsString(String pEncoding)
    throws ConfigPathFileException {
    // The no-file case returns null here before getAsBytes is reached.
    if (getConfigPathFile() == null)
      return null;
    else if (pEncoding == null)
      return new String(getAsBytes());

    try {
      // The named charset is used. A null encoding above uses the platform default charset.
      return new String(getAsBytes(),pEncoding);
    } catch (UnsupportedEncodingException e) {
      throw new ConfigPathFileException(e);
    }
  }

  // ---------------------------------------
  /**
   * This method returns the configuration VirtualFileSystems that should be used for reading
   * configuration files.
   * 
   * @return all of the relevant configuration VirtualFileSystems
   */
  protected VirtualFileSystem[] getConfigurationFileSystems() {
    Nucleus n = Nucleus.getGlobalNucleus();

    // Null when no global Nucleus exists yet, for example before startup.
    if (n == null) return null;

    ConfigurationFileSystems cfs = n.getConfigurationFileSystems();

    if (cfs == null) return null;

    VirtualFileSystem[] vfss = cfs.getFileSystems();

    return vfss;
  }

  // ---------------------------------------
  /**
   * This method looks up the file path in the configuration file systems. Returns null if there
   * are no configuration file systems.
   * 
   * @exception ConfigPathFileException if no file system contains the file
   */
  protected VirtualFile getFile()
    throws ConfigPathFileException {
    VirtualPath path = new VirtualPath(mFilePath, "/");

    VirtualFileSystem[] vfss = getConfigurationFileSystems();
    if (vfss == null) return null;

    VirtualFile configPathFile = null;

    // Every file system is checked and later matches overwrite earlier ones. For example, with the
    // file in the first and third of three systems, the third one's file is used.
    for (int i = 0; i < vfss.length; i++) {
      VirtualFile vf = vfss[i].getFile(path);
      if (vf.exists()) configPathFile = vf;
    }

    // Reached only when file systems exist but none contains the path.
    if (configPathFile == null) {
      String args[] =
        {
          mFilePath
        };
      String error =
        ResourceUtils.getMsgResource("cantFindConfigPathFile",MY_RESOURCE_NAME,
          sResourceBundle,args);
      throw new ConfigPathFileException(error);
    }

    return configPathFile;
  }

  // ---------------------------------------
  /**
   * @return a string representation of this object.
   */
  @Override
  public String toString() {
    return "ConfigPathFile(" + mFilePath + ")";
  }
}
