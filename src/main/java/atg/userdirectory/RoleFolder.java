package atg.userdirectory;

import java.util.Collection;

/**
 * Organization for Role Globals.
 * 
 * 
 */

public interface RoleFolder {

  /**
   * RoleFolder extends no other type, so a folder is not a Principal and cannot be assigned. It
   * only groups Roles and other folders.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/RoleFolder.java#3 $$Change: 1174377 $";

  /**
   * Returns an Collection object containing Roles contained in this Folder.
   * 
   * Returns a set of roles.
   */
  Collection getRoles ();

  /**
   * Returns a list of sort on name and limited by the provided limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return roles
   */
  Collection getRolesSortOnName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns the name of the Folder.
   */
  String getName ();

  /**
   * Sets the name of the folder
   */
  void setName (String pName)
      throws DirectoryModificationException;

  /**
   * Gets the path name of this RoleFolder.
   */
  String getPathName ();

  /**
   * Sets the RoleFolder that this Folder is contained within.
   */
  void setParentFolder (RoleFolder pParentFolder)
      throws DirectoryModificationException;

  /**
   * Returns the Folders that are contained directly inside this Folder.
   */
  Collection getRoleFolders ();

  /**
   * Returns a Role with the specified name or null.
   */
  Role getRole (String pName);

  /**
   * Creates a GlobalRole with the specified name.
   */
  Role createGlobalRole (String pName)
      throws DirectoryModificationException;

  /**
   * Returns a Folder with the specified name or null.
   */
  RoleFolder getRoleFolder (String pName);

  /**
   * Creates a RoleFolder with the specified name.
   */
  RoleFolder createRoleFolder (String pName)
      throws DirectoryModificationException;

  /**
   * Returns the parent Folder for this Folder.
   */
  RoleFolder getParentFolder ();

  /**
   * Removes this RoleFolder from the UserDirectory. This method does nothing
   * if isRootFolder returns true. All Roles in this folder are first removed,
   * and then all sub-Folders are removed.
   */

  void remove ()
      throws DirectoryModificationException;
};
