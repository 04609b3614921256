package atg.userdirectory;

import java.util.Set;

/**
 * A UserDirectory that can be searched by property values  <BR>
 * If a UserDirectory does provide a SearchUserDirectory implementation,
 * that implementation must NOT cover the "login" machine or persona specific
 * attribute.
 */
public interface SearchableUserDirectory {

  /**
   * This interface does not extend UserDirectory. An implementation must also implement
   * UserDirectory to be found by an instanceof check on a UserDirectory.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/SearchableUserDirectory.java#3 $$Change: 1174377 $";

  /**
   * Values for pMatchType: 0 compares whole values, 1 compares prefixes, and 2 looks for the name
   * anywhere in the value.
   */
  public static final int EXACT_MATCH = 0;
  public static final int STARTS_WITH = 1;
  public static final int CONTAINS = 2;

  /**
   * Returns a Set of User objects that have the specified attribute
   * with the specified value. 
   * if pMatchType is EXACT_MATCH then return the users having that value.
   * If pMatchType is CONTAINS then return users that have attribute values
   * that contain the name.  If pMatchType is STARTS_WITH then return users
   * who have attribute values that begin with the specified name.
   * 
   * @param pAttributeName attribute name to search for
   * @param pName value to match for this attibute
   * @param pMatchType indicates the import of the match
   * @return users matching the provided search criterium
   * @exception atg.userdirectory.TooManyResponsesException if 
   *     too many responses have been retrieved to build the set and return it.
   */
  public Set findUsersByAttribute (String pAttributeName,
      String pName,
      int pMatchType) throws TooManyResponsesException;

  /**
   * Returns a Set of Organization objects that have the specified
   * attribute with the specified value. * if pMatchType is EXACT_MATCH
   * then return the organization having that value.
   * If pMatchType is CONTAINS then return organizations that have attribute
   * values that contain the name.  If pMatchType
   * is STARTS_WITH then return Organizations who have attribute values
   * that begin with the specified name.
   * 
   * @param pAttributeName attribute name to search for
   * @param pName value to match for this attibute
   * @param pMatchType indicates the import of the match
   * @return users matching the provided search criterium
   * @exception atg.userdirectory.TooManyResponsesException if 
   *     too many responses have been retrieved to build the set and return it.
   */
  public Set findOrganizationsByAttribute (String pAttributeName,
      String pName,
      int pMatchType) throws TooManyResponsesException;

  /**
   * Returns a Set of Role objects that have the specified attribute with the
   * specified value. if pMatchType is EXACT_MATCH then return the roles
   * having that value.
   *
   * If pMatchType is CONTAINS then return roles that have attribute values
   * that contain the name.  If pMatchType is STARTS_WITH then return roles
   * who have attribute values that begin with the specified name.
   * 
   * @param pAttributeName attribute name to search for
   * @param pName value to match for this attibute
   * @param pMatchType indicates the import of the match
   * @return users matching the provided search criterium
   * @exception atg.userdirectory.TooManyResponsesException if 
   *     too many responses have been retrieved to build the set and return it.
   */
  public Set findRolesByAttribute (String pAttributeName,
      String pName,
      int pMatchType) throws TooManyResponsesException;
}
