/*
 * Holds the type name of a VirtualFile; the no-argument form reports the empty string.
 */
package atg.vfs;

/**
 * A simple descriptor identifying the type of a file.
 */

public class VirtualFileDescriptor {


    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileDescriptor.java#3 $$Change: 1174377 $";


  public static final String EMPTY_STRING = "";

  private String mTypeName = EMPTY_STRING;

  public VirtualFileDescriptor () {}

  /**
   * The name is stored as given, so a null argument makes getFileType return null.
   */
  public VirtualFileDescriptor (String pTypeName) {
    mTypeName = pTypeName;
  }

  public String getFileType () {
    return mTypeName;
  }

}
