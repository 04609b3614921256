package atg.userdirectory;

import java.util.Collection;

/**
 * Assignable roles used with Organizations.
 * 
 * 
 */

public interface Role extends DirectoryPrincipal {

  /**
   * A Role is itself a DirectoryPrincipal and so a java.security.Principal, and RelativeRole
   * extends it. Assigning a Role whose isAssignable is false is the case
   * RoleNotAssignableException covers.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/Role.java#3 $$Change: 1174377 $";

  /**
   * Determines whether or not this Role can be assigned to an
   * OrganizationalEntity.
   * @return isAssignable whether this Role supports assignment.
   * currently Roles cannot be assigned to null parents, or to Relative or
   * Global roles
   */
  boolean isAssignable ();

  /**
   * Returns the parent RoleFolder of this Role.
   */
  RoleFolder getParentFolder ();

  /**
   * Returns a Set of assignees that have been directly assigned this Role.
   * 
   * @return The assignees that have been directly assigned this Role.
   */
  Collection getAssignees ();

  /**
   * Returns a Set containing Organizations that have been assigned this role.
   * Any such Organizations will not be being assigned as a result of an
   * indirect hierarchical mechanism; if a full Set of all Users who have been
   * assigned this Role is requred, then getAssignedUsers should be called by
   * the returned Organizations.
   * 
   * @return set of assigned organizations
   */
  Collection getAssigneeOrganizations ();

  /**
   * Returns a list of assigned child organizations sorted on name and limited by the 
   * provided limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child organizations
   */
  Collection getAssigneeOrganizationsSortOnName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on login and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getAssigneeUsersSortOnLogin (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on first name and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getAssigneeUsersSortOnFirstName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on last name and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getAssigneeUsersSortOnLastName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on email address and limited by the provided
   * limits.
   * 
   * @param pBegin begin position 
   * @param pEnd end position
   * @param pSortOrder sort order
   * @return child users
   */
  Collection getAssigneeUsersSortOnEmailAddress (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a Set containing Users that have been assigned this role,
   * or that have been assigned via any Organization that has been assigned
   * this role.
   */
  Collection getAssigneeUsers ();

  /**
   * Determines whether or not this role is assigned to the specified
   * OrganizationalEntity, either directly or via an ancestral Organization.
   * 
   * @return true if this Role has been assigned to the specified
   *         OrganizationalEntity.
   */
  boolean isAssignedTo (OrganizationalEntity pEntity);

  /**
   * @see DirectoryPrincipal#getAccessRights
   */
  Collection getAccessRights ();

  /**
   * Get the collection of roles templates that correspond to this (global) role.
   * @see ResolvedRole
   */
  Collection getTemplateRoles ();

  /**
   * Remove this Role from the UserDirctory and from any assignees.
   */
  void remove () throws DirectoryModificationException;
}
