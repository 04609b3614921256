package atg.vfs;

import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class VirtualFileSystemDescriptor implements Serializable {
  //-------------------------------------
  static final long serialVersionUID = -1493223869544071820L;

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/vfs/VirtualFileSystemDescriptor.java#3 $$Change: 1174377 $";
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  /*
   * name of the vfs as it is known to the system - typically a nucleus path.
   * This should never be null
   */
  String mName;
  /*
   * An optional, more descriptive name for the vfs
   * */
  String mDisplayName;

  /*
   * defaults to false
   */
  boolean mReadOnly = false;
  
  /**
   * A Hashtable rejects null keys and values, so setAttribute with either null throws
   * NullPointerException.
   */
  Dictionary mAttributes = new Hashtable();
  
  String[] mFileTypes = null;

  /**
   * The display name starts equal to the name.
   */
  public VirtualFileSystemDescriptor(String name) {
    mDisplayName = name;
    mName = name;
  }

  public void setName(String pName) {
    mName = pName;
  }

  public String getName() {
    return mName;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  /**
   * A null display name falls back to the name.
   */
  public String getDisplayName() {
    if (mDisplayName == null)
      return getName();
    else
      return mDisplayName;
  }

  public void setReadOnly(boolean pReadOnly) {
    mReadOnly = pReadOnly; 
  }
  
  public boolean isReadOnly() {
    return mReadOnly;
  }

  public Object getAttribute(String key) {
    return mAttributes.get(key);
  }
  
  public void setAttribute(String key, Object value) {
    mAttributes.put(key, value);
  }
  
  public Enumeration listAttributeNames() {
    return mAttributes.keys();
  }
  
  protected void setAttributeDictionary(Dictionary dict) {
    mAttributes = dict;
  }
  
  /**
   * Sets the list of file types that can be stored in this virtual file system.
   */
  public void setAllFileTypes(String[] strings) {
    // The array is stored as given, not copied, so later changes by the caller show through.
    mFileTypes = strings;
  }
  
  /**
   * Gets the list of file types that can be stored in this virtual file system.
   */
  public String[] getAllFileTypes() {
    // Never returns null; callers get an empty array when no types are set.
    if (mFileTypes != null)
      return mFileTypes;
    else
      return EMPTY_STRING_ARRAY;
  }


  public String toString() {
    // Shows "Display (name)" only when the two differ; otherwise just the name.
    if ( (mDisplayName != null) && (!mDisplayName.equals(mName))) {
      return getDisplayName() + " (" + getName() + ")";
    }
    else {
      return getName();
    }
  }

  /**
   * Identity is the name alone, matching equals below. Display name, read-only flag, attributes
   * and file types are ignored.
   */
  public int hashCode() {
    return getName().hashCode();
  }

  public boolean equals(Object obj) {
    if (
      (obj instanceof VirtualFileSystemDescriptor) &&
      (((VirtualFileSystemDescriptor)obj).getName().equals(getName()))
      )
    return true;
    return false;
  }

}
