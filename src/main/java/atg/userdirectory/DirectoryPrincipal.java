package atg.userdirectory;

import java.security.Principal;
import java.util.Collection;
import java.util.List;

/**
 * Root of the UserDirectory object hierarchy.
 * 
 * 
 */
public interface DirectoryPrincipal extends java.security.Principal {

  /**
   * Extends java.security.Principal, so every directory object has getName and can be used
   * wherever a Principal is expected. The SortOn methods take a begin position, an end position
   * and a sort order, and UserDirectory.SORT_ASCENDING and SORT_DESCENDING are the order codes
   * this package defines.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/DirectoryPrincipal.java#3 $$Change: 1174377 $";

  /**
   * Returns a textual description of the object.
   * 
   */
  String getDescription ();

  /**
   * Returns a unique ID that can be used to identify the DirectoryPrincipal
   * object.
   * 
   */
  Object getPrimaryKey ();

  /**
   * Returns the UserDirectory that owns this DirectoryPrincipal object.
   * 
   */
  UserDirectory getUserDirectory ();

  /**
   * Returns a Set of all Principals associated with this DirectoryPrincipal
   * object. This set includes all Organizations and Roles associated with this
   * DirectoryPrincipal, and those of all descendant DirectoryPrincipals.
   * 
   */
  Collection getEffectivePrincipals ();

  /**
   * *Useful for listing all members of an organization but perhaps not for a
   * role, as getAssignees may be a better option for the latter. For group
   * entities, returns the child users, and the child users of all child
   * organizations. For roles, works the same way as getting assignees.
   * 
   */
  Collection getMembers ();
  
  /**
   * Returns a list of all child organization members sorted on name and limited by the 
   * provided limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child organizations
   */
  Collection getOrganizationMembersSortOnName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on login and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getUserMembersSortOnLogin (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on first name and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getUserMembersSortOnFirstName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on last name and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getUserMembersSortOnLastName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on email address and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getUserMembersSortOnEmailAddress (int pBegin, int pEnd, int pSortOrder);

  /**
   * *Performs a recursive search for the specified Principal. For groups
   * entities, checks the child users, and then recursively checks all child
   * organizations. For roles, checks all assignees and then checks all
   * assignees that are Organizations, through a process that is recursive.
   * 
   */
  boolean hasMember (Principal pPrincipal);

  /**
   * *Returns the RelativeRoles associated with this Group
   * 
   */
  List getRelativeRoles ();

  /**
   * *Returns the RelativeRole with the specified functionName and target.
   * 
   */
  RelativeRole getRelativeRole (String pFunctionName);

  /**
   * *Factory method for creating a RelativeRole with the specified
   * functionName. Throws a DirectoryModificationException if the groups
   * UserDirectory does not support this operation.
   * 
   */
  RelativeRole createRelativeRole (String pFunctionName)
      throws DirectoryModificationException;

  /**
   * Return a set of AccessRight objects that represent the rights
   * this user has.
   * 
   * @see AccessRight
   */
  Collection getAccessRights ();
}
