package atg.repository;

import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecuredObject;

/**
 * A combination of the <CODE>SecuredObject</CODE>
 * interface and the <CODE>RepositoryItem</CODE> interface.
 *
 * <P>
 *
 **/

public interface SecuredRepositoryItem 
  extends RepositoryItem, SecuredObject
{
  // -----------------------------------
  // class version string
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/SecuredRepositoryItem.java#3 $$Change: 1174377 $";


  //------------------------------------
  /**
   * Returns true if the given access right is allowed for 
   * the current user on this object; returns false if not.
   * If an error is encountered, an exception is thrown.
   */
  public boolean hasPropertyAccess (String pPropertyName,
    AccessRight pAccessRight)
      throws atg.security.SecurityException;
    
  //---------------------------------------
  /**
   * Fetches the access control list for the given property
   * of this item.
   *
   * <p>This operation does not check for access rights on
   * the requested access control list.  The caller should
   * call <CODE>hasPropertyAccess</CODE> and check if it has
   * <CODE>OWNER</CODE> access on the property.
   */
  public AccessControlList getPropertyAccessControlList 
    (String pPropertyName) throws atg.security.SecurityException;

  //---------------------------------------
  /**
   * Returns the secured object for the given property of this item.
   */
  public SecuredObject getPropertySecuredObject 
    (String pPropertyName) throws atg.security.SecurityException;

  //------------------------------------
  /**
   * Returns true if the given access right is allowed for
   * the current user on this item.
   */
  public boolean hasAccess (AccessRight pAccessRight)
      throws atg.security.SecurityException;
    
}
