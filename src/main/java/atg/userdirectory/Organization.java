package atg.userdirectory;

import java.util.Collection;

/**
 * Modifiable collection of Users and Organizations
 *
 *
 */
public interface Organization extends OrganizationalEntity {

  /**
   * Organization and User both extend OrganizationalEntity, so either may be passed to hasChild,
   * addChild and removeChild. The tree is built only from these child links.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/Organization.java#3 $$Change: 1174377 $";

  /**
   * Returns an Collection of all child OrganizationalEntities of this entry.
   */
  Collection getChildren ();

  /**
   * Returns an Collection of all child Organizations of this entry.
   */
  Collection getChildOrganizations ();

  /**
   * Returns a list of all child organizations sorted on name and limited by the 
   * provided limits.
   * 
   * @param pBegin begin position
   * @param pEnd  end position
   * @param pSortOrder sort order
   * @return all child organizations (sorted and limited)
   */
  Collection getChildOrganizationsSortOnName(int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns an Collection of all child Users of this entry.
   */
  Collection getChildUsers ();

  /**
   * Returns a list of all child users sorted on login and limited by the provided
   * limits.
   * 
   * @param pBegin begin position
   * @param pEnd  end position
   * @param pSortOrder sort order
   * @return all child users (sorted and limited)
   */
  Collection getChildUsersSortOnLogin (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on first name and limited by the provided
   * limits.
   * 
   * @param pBegin begin position
   * @param pEnd  end position
   * @param pSortOrder sort order
   * @return all child users (sorted and limited)
   */
  Collection getChildUsersSortOnFirstName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on last name and limited by the provided
   * limits.
   * 
   * @param pBegin begin position
   * @param pEnd  end position
   * @param pSortOrder sort order
   * @return all child users (sorted and limited)
   */
  Collection getChildUsersSortOnLastName (int pBegin, int pEnd, int pSortOrder);

  /**
   * Returns a list of all child users sorted on email address and limited by the provided
   * limits.
   * 
   * @param pBegin begin position
   * @param pEnd  end position
   * @param pSortOrder sort order
   * @return all child users (sorted and limited)
   */
  Collection getChildUsersSortOnEmailAddress (int pBegin, int pEnd, int pSortOrder);

  /**
   * If this DirectoryPrincipal has pChild as an immediate child entity then
   * this method returns true, otherwise false is returned. If the supplied
   * DirectoryPrincipal is not an OrganizationalEntity object then a
   * ClassCastException is thrown.
   */
  boolean hasChild (OrganizationalEntity pChild);

  /**
   * Add the supplied OrganizationalEntity as a child entity of this
   * Organization and then return true; if the Organization or one of its
   * ancestors already has the supplied Principal in its hierarchy then an
   * IllegalArgumentException is thrown. If the supplied Principal is not an
   * OrganizationalEntity object then a ClassCastException is thrown.
   * <p> If the supplied entity is already a child entity of this Organization
   * then no action of any type takes place and false is returned.
   */
  boolean addChild (OrganizationalEntity pChild)
      throws DirectoryModificationException;

  /**
   * Remove the supplied OrganizationalEntity from the direct children of this
   * Organization and return true. If the supplied DirectoryPrincipal is not an
   * OrganizationalEntity object then a ClassCastException is thrown. <p> If
   * the supplied entity is already not a child entity of this Organization then
   * no action of any type takes place and false is returned.
   */
  boolean removeChild (OrganizationalEntity pChild)
      throws DirectoryModificationException;

}
