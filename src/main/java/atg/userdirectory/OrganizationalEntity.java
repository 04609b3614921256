package atg.userdirectory;

import java.util.Collection;
import java.util.List;

/**
 * Principals that can belong to Organizations
 * 
 * 
 */

public interface OrganizationalEntity extends DirectoryPrincipal {
  
  /**
   * Organization and User are the subtypes in this package. Only these can be placed in an
   * Organization or take a Role through assignRole.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/OrganizationalEntity.java#3 $$Change: 1174377 $";

  /**
   * Returns the parent organization of this entity, or null if no parent
   * exists. If more than one organization exist we will return just one of them.
   * 
   */
  Organization getParentOrganization ();

  /**
   * Returns a List of Organizations that are ancestors of this entity. The List
   * starts with the entitys parent Organization and moves towards the root
   * Organization. The last element of the list is the root organization, unless
   * the entity is a child OrganzationalEntity of the root Organization, in
   * which case this method returns an empty list.
   * 
   */
  List getAncestorOrganizations ();

  /**
   * Returns an Collection of all the assigned Roles that are assigned to this
   * OrganizationalEntity, though non-direct assignments via ancesestors are not
   * included. If no roles are assigned then an empty Collection is returned.
   * 
   */
  Collection getAssignedRoles ();

  /**
   * Returns true if the supplied Role is directly assigned to this
   * OrganizationalEntity, and false otherwise. If the argument is not an
   * instance of Role then a ClassCastException is thrown.
   */
  boolean hasAssignedRole (Role pRole);

  /**
   * Adds the supplied Role to the set of assigned Roles for this
   * OrganizationalEntity. Returns true if the modification was made or false
   * if the specified Role was already assigned, and false otherwise. If the
   * argument is not an instance of Role then a ClassCastException is thrown.
   */
  boolean assignRole (Role pRole)
      throws DirectoryModificationException;

  /**
   * Removes the supplied Role from the set of assigned Roles for this
   * OrganizationalEntity. Returns true if the modification was made or false
   * if the specified Role was not previously assigned, and false otherwise.
   * Accepts an instance of a Role as its argument. If the argument is not an
   * instance of Role then a ClassCastException is thrown.
   */
  boolean removeRole (Role pRole)
      throws DirectoryModificationException;

}
