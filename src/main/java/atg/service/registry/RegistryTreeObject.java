/*
 * Wraps a registry Descriptor as a sortable tree entry. setDescriptor takes the pathname from the
 * descriptor ID and the name from its last path segment, while type, title and description are
 * read from the descriptor on each call. An entry is a directory when its type value is
 * "directory", and sorting uses that plus case-insensitive names. Equality and hashing both use
 * the pathname. Security queries go to an optional ClientSecuredObject delegate, and static and
 * instance helpers build parent and child paths joined by "/".
 */
package atg.service.registry;

import atg.security.AccessRight;
import atg.security.ClientSecuredObject;

import java.io.Serializable;

public class RegistryTreeObject 
  implements ClientSecuredObject, Comparable, Serializable
{
  static final long serialVersionUID = -5976055408083280698L;

  // ---------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/registry/RegistryTreeObject.java#4 $$Change: 1179550 $";

  // instance variables
  private Descriptor mDescriptor;
  private String mPathname;
  protected long mMaxInstances = -1;
  protected long mExpirationTime = -1;
  protected boolean mInherit = false;
  private String mName;
  protected String mDisplayName;
  protected String mDisplayPath;
  ClientSecuredObject mSecuredObjectImpl;

  private boolean mHasSubdirectories;
  private boolean mCheckedOut;
  private boolean mAdded;
  private boolean mForeign;

  /**
   * Leaves descriptor and pathname null, so setDescriptor must be called before most other
   * methods.
   */
  public RegistryTreeObject() { 
  }

  public RegistryTreeObject(Descriptor descriptor)
  {
    setDescriptor(descriptor);
  }

  public void setDescriptor(Descriptor descriptor)
  {
    mDescriptor = descriptor;

    // The descriptor and its ID must be non-null. Name examples: "/a/b.xml" gives "b.xml", "/"
    // stays "/", "b.xml" with no slash stays whole, and "/a/" gives an empty name.
    mPathname = getDescriptor().getID();
    String pathname = getPathname();
		int idx = pathname.lastIndexOf("/");
		if (idx >= 0 && !pathname.equals("/"))
		  mName = pathname.substring(idx+1);
		else
		  mName = pathname;
  }

  public Descriptor getDescriptor() 
  {
    return mDescriptor;
  }
  
  public int compareTo(Object compareTo)
  {
    // directories always come first when sorting
    RegistryTreeObject compareObject = (RegistryTreeObject) compareTo;
    // XOR is true when exactly one side is a directory, and that side sorts first: directory
    // "zeta" against item "Alpha.xml" gives -1. Otherwise the names compare ignoring case.
    if (isDirectory() ^ compareObject.isDirectory())
      return (isDirectory() ? -1 : 1);
    else 
      return getName().compareToIgnoreCase(compareObject.getName());
  }
  
  public boolean equals(Object obj)
  {
    RegistryTreeObject other = (RegistryTreeObject) obj;
    return (other != null && getPathname().equals(other.getPathname()));
  }

  public int hashCode()
  {
    String pathname = getPathname();
    // Gives 0 when no descriptor has been set.
    return (pathname == null ? 0 : pathname.hashCode());
  }
  
  public boolean getAllowsChildren()
  {
    return isDirectory();
  }

  public String getPathname() 
  {
    return mPathname;
  }

  public long getMaxInstances() 
  {
    return mMaxInstances;
  }

  public boolean isInherit() 
  {
    return mInherit;
  }

  public long getExpirationTime() 
  {
    return mExpirationTime;
  }

  /**
   * Returns the parent directory for this object, or "/" if the
   * object has no parent below the root.
   */
  public String getParentPathname() 
  {
    // "/a/b" gives "/a"; "/a" (slash at index 0) and "a" (no slash) both give "/".
    int lastSlashIdx = mPathname.lastIndexOf('/');
    if (lastSlashIdx <= 0)
      return "/";
    else 
      return mPathname.substring(0, lastSlashIdx);

  }

  public static String getParentPathname(String pPathname) {
    int lastSlashIdx = pPathname.lastIndexOf('/');
    if (lastSlashIdx <= 0)
      return "/";
    else 
      return pPathname.substring(0, lastSlashIdx);
  }

  public String getChildPathname(String childName)
  {
    // Adds a separator only when needed: "/" and "x" give "/x", while "/a" and "x" give "/a/x".
    if (this.mPathname.endsWith("/")) {
      return this.mPathname + childName;
    } else {
      return this.mPathname + "/" + childName;
    }
  }

  public static String getChildPathname(String parentPathname, String childName) {
    if (parentPathname.endsWith("/")) {
      return parentPathname + childName;
    } else {
      return parentPathname + "/" + childName;
    }
  }

  public boolean isDirectory() 
  {
    // Calling equals on the constant means a missing type yields false instead of an exception.
    return Descriptor.DIRECTORY_TYPE.equals(getType());
  }

  public String getType() 
  {
    return getDescriptor().getValue(Descriptor.TYPE_KEY);
  }

  public String getDescription() 
  {
    return getDescriptor().getValue(Descriptor.DESCRIPTION_KEY);
  }

  public String getTitle() 
  {
    return getDescriptor().getValue(Descriptor.TITLE_KEY);
  }

  public String getName() 
  {
    return mName;
  }

  public String getDisplayName()
  {
    // Computed once and cached. The title wins; otherwise the name loses its last extension, so
    // "report.v2.xml" becomes "report.v2" and ".hidden" becomes empty. setDescriptor does not
    // clear this cache.
    if (mDisplayName == null) {
      mDisplayName = getTitle();
      if (mDisplayName == null) {
        mDisplayName = getName();
        
        // trim off the extension from the display name, if present
        int extIdx = mDisplayName.lastIndexOf('.');
        if (extIdx >= 0)
          mDisplayName = mDisplayName.substring(0, extIdx);
      }
    }
    return mDisplayName;
  }
  
  /**
   * These are plain flags set by callers; nothing here derives them from the descriptor.
   */
  public boolean getHasSubdirectories()
  {
    return mHasSubdirectories;
  }
  
  public void setHasSubdirectories(boolean pHasSubdirectories)
  {
    mHasSubdirectories = pHasSubdirectories;
  }

  public boolean isCheckedOut() {
    return mCheckedOut;
  }

  public void setCheckedOut(boolean mCheckedOut) {
    this.mCheckedOut = mCheckedOut;
  }

  public boolean isAdded() {
    return mAdded;
  }

  public void setAdded(boolean mAdded) {
    this.mAdded = mAdded;
  }
  
  public boolean isForeign() {
    return mForeign;
  }

  public void setForeign(boolean mForeign) {
    this.mForeign = mForeign;
  }
  
  public void setClientSecuredObject(ClientSecuredObject pObj)
  {
    mSecuredObjectImpl = pObj;
  }
  
  public boolean isSecured()
  {
    // No delegate means unsecured; isOwnerSupported and isACLSupported have no such check and need
    // a delegate set first.
    if (mSecuredObjectImpl == null) return false;
    return mSecuredObjectImpl.isSecured();
  }
  
  public boolean isOwnerSupported()
  {
    return mSecuredObjectImpl.isOwnerSupported();
  }
  
  public boolean isACLSupported()
  {
    return mSecuredObjectImpl.isACLSupported();
  }
  
  public boolean doesAccessRightApply(AccessRight pRight)
  {
    // Goes through the name overload, so both forms share its null-delegate rule.
    return doesAccessRightApply(pRight.getName());
  }

  public boolean doesAccessRightApply(String pName)
  {
    if (mSecuredObjectImpl == null) return false;
    return mSecuredObjectImpl.doesAccessRightApply(pName);
  }

  public boolean hasAccess(AccessRight pRight)
  {
    return hasAccess(pRight.getName());
  }

  public boolean hasAccess(String pName)
  {
    // With no delegate every access is granted, while doesAccessRightApply reports that no right
    // applies.
    if (mSecuredObjectImpl == null) return true;
    return mSecuredObjectImpl.hasAccess(pName);
  }
  
  public String toString() {
    return getName();
  }
}
