package atg.userdirectory;

import java.util.Collection;

/**
 * Represents a User in a Directory
 * 
 * 
 */

public interface User extends OrganizationalEntity {
  
  /**
   * Login is unique within one UserDirectory, so findUserByLogin can match at most one User. The
   * password may be null.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/User.java#3 $$Change: 1174377 $";

  /**
   * Returns a login name for this User. No two Users in the same UserDirectory
   * can have the same login name.
   */
  String getLogin ();
  
  /**
   * Returns the user password.
   * 
   * @return the user password or NULL if unspecified
   */
  String getPassword ();

  /**
   * Returns an arbitrary first name.
   * 
   * @return the arbitrary first name
   */
  String getFirstName ();

  /**
   * Returns an arbitrary last name.
   * 
   * @return an arbitrary last name
   */
  String getLastName ();

  /** 
   * Returns an arbitrary email address, as string.
   * 
   * @return an arbitrary email address, as a string
   */
  String getEmailAddress ();

  /**
   * Returns the Organization entities that this User is a secondary member of.
   * A User may be made a member of multiple Organizations, one of which is
   * the primary Organization that the User was created in, and others
   * which are secondary Organizations that the User has been added to using
   * the Organization.addMember method.  
   * 
   * This method returns a Collection of the Organizations which the User
   * belongs to that are not the primary organization. 
   * 
   * @return a Collection of the Organizations which the User is a member of that 
   *   are not the primary organization of the User
   */
  Collection getSecondaryOrganizations ();

}
