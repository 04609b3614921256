package atg.nucleus;

import atg.vfs.VirtualFileSystemDescriptor;

import java.io.Serializable;

/**
 *
 * <P>This class specifies a configuration source.  A configuration source
 * is a file system descriptor and path name that is used by the Nucleus to
 * locate configuration files.
 * 
 * @see atg.nucleus.Configuration
 */
public class ConfigurationSource
  implements Serializable
{

  static final long serialVersionUID = -7340953937067518845L;
  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationSource.java#3 $$Change: 1174377 $";
  
  
  //-------------------------------------
  // fields
  //-------------------------------------  
  VirtualFileSystemDescriptor mFileSystemDescriptor;
  String mPath;
  boolean mSpecific;
  
  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructs a configuration source
   * @param pDescriptor
   * @param pPath
   * @param pSpecific
   */
  public ConfigurationSource(VirtualFileSystemDescriptor pDescriptor, String pPath, boolean pSpecific) {
    mFileSystemDescriptor = pDescriptor;
    mPath = pPath;
    mSpecific = pSpecific;
  }
  
  //-------------------------------------
  // methods
  //-------------------------------------
  public VirtualFileSystemDescriptor getFileSystemDescriptor(){
    return mFileSystemDescriptor;
  }
  
  public String getFileSystemName(){
    // The descriptor must be non-null here and in getFileSystemDisplayName, or a
    // NullPointerException is thrown.
    return mFileSystemDescriptor.getName();
  }
	
  public String getFileSystemDisplayName(){
    return mFileSystemDescriptor.getDisplayName();
  }

  public String getPath(){
    return mPath;
  }
  
  public boolean isSpecific(){
    return mSpecific;
  }
  
  public String toString() {
    // The path alone identifies the source in text form. This may be null if it was constructed
    // with a null path.
    return getPath();
  }
  
  /**
   * Returns the first specific ConfigurationSource from an array of sources,
   * or the first source if none is specific.
   */
  public static ConfigurationSource baseSource (ConfigurationSource[] sources)
  {
    // The first specific source wins. For example, [a, b(specific), c(specific)] gives b. With
    // none specific the first entry is used. An empty array gives null, and a null element throws.
    for (int i = 0; i < sources.length; i++)
      if (sources[i].isSpecific())
        return sources[i];
    return sources.length > 0 ? sources[0] : null;
  }


}
