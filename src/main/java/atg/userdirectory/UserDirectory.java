package atg.userdirectory;

import java.util.Collection;

/**
 * A UserDirectory is the main entry point for accessing a User Directory. A
 * UserDirectory implementation must provide an implementation of this
 * interface.
 * 
 * 
 */
public interface UserDirectory {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/UserDirectory.java#3 $$Change: 1174377 $";

  /**
   * Sort-order codes for pSortOrder arguments. Ascending is 1 and descending is 2, so 0 is
   * neither.
   */
  public static final int SORT_ASCENDING = 1;
  public static final int SORT_DESCENDING = 2;

  /**
   * Returns the unique identifier for this UserDirectory.
   * 
   */
  String getUserDirectoryName ();

  /**
   * Retrieve a User object using the unique identifier returned by
   * {@link DirectoryPrincipal#getPrimaryKey getPrimaryKey}.
   * 
   */
  User findUserByPrimaryKey (Object pPrimaryKey);

  /**
   * *Essential that this method returns a valid User object
   * 
   */
  User findUserByLogin (String pLogin);

  /**
   * Used to retrieve an Organization object.
   * 
   * Using {@link DirectoryPrincipal#getPrimaryKey getPrimaryKey}.
   */
  Organization findOrganizationByPrimaryKey (Object pPrimaryKey);

  /**
   * *This call returns an directory object that meets the criteria of a
   * Global Role with the pID input string matching the result of a previous
   * {@link DirectoryPrincipal#getPrimaryKey getPrimaryKey} called against
   * a successive object
   * 
   */
  Role findRoleByPrimaryKey (Object pPrimaryKey);

  /**
   * Returns the root Organization of this UserDirectory.
   * 
   */
  Organization getRootOrganization ();

  /**
   * *This should an actual organization from the path or null.
   * For example, '/John Doe/Import' would be a valid path
   * 
   */
  Organization getOrganizationByPath (String pPath);

  /**
   * *Returns every role in the directory
   * 
   */
  Collection getRoles ();

  /**
   * Return a sorted list of roles limited by the input values of start (pBegin) and
   * end (pEnd) position.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return sorted list of roles limited by the input values of start (pBegin) and
            end (pEnd) position.
   */
  Collection getRolesSortByName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns the GlobalRole RoleFolder.
   */
  RoleFolder getRootRoleFolder ();

  /**
   * *Returns a GlobalRole obtained using a full RoleFolder path
   * May return a relative role if so configured
   * For example: /Managers/Jane Doe/Employees/Assign Managers
   * 
   */
  Role getRoleByPath (String pPath);

  /**
   * *Returns a RoleFolder obtained using a full RoleFolder path
   * MAY NEVER be a relative role.
   * For example, 'Managers' or '/Business Managers/Grocery Store'.
   * 
   */
  RoleFolder getRoleFolderByPath (String pPath);
  
}
