package atg.repository;

import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.SecuredContainer;

/**
 * A combination of the <CODE>SecuredContainer</CODE>
 * interface and the <CODE>RepositoryItemDescriptor</CODE> interface.
 *
 * <P><LI>The policy for the RepositoryItemDescriptor is a composite of zero ore more policies, one for each property in
 * the item descriptor and one for the item itself.  Before any item in the repository is exposed,
 * the policy is checked and only granted if the policy allows access.
 *
 * <DL>
 * <DT><EM>Properties</EM></DT>
 * <LI>Inherits standard JavaBeans property behavior for lookups of the form <CODE>lookup("item-descriptor-name")</CODE>.
 * Property values for properties accessed via searches are expected to be objects of type <CODE>RepositoryItem</CODE>.
 * 
 * <LI>If the security policy disallows Secure_ACCESS_RIGHT,  The item will be discarded, and the next
 * item in the view will be checked, and so on until one is found that secure_access is 
 * granted, an exception will be thrown when all have been tried, i.e. no access allowed to repository item.
 * </p>
 * <LI>If the security policy disallows Secure_DELETE_ACCESS_RIGHT when remove is attempted, the item will
 * not be deleted from the repository, and an exception will be thrown. 
 * </p>
 * <LI>If the security policy disallows Secure_WRITE_ACCESS_RIGHT when addItem of update Item is attempted, the item
 * will not be persisted to the repository.  An exception will be thrown.  
 * </p>
 * <LI>If the security policy disallows the Secure_CREATE_ACCESS_RIGHT for a repository item, then the
 * repository item cannot be created in the first place, once added to the repository, secure create 
 * cannot be changed.  If the user attempts to create such an item, it will throw an exception.
 *
 * @see atg.repository.RepositoryItem
 */
public interface SecuredRepositoryItemDescriptor 
  extends RepositoryItemDescriptor, SecuredContainer
{
  // -----------------------------------
  // class version string
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/SecuredRepositoryItemDescriptor.java#3 $$Change: 1174377 $";


  //------------------------------------
  /**
   * Returns the requested property access rights for the current
   * user on this object; if the requested property does not exist,
   * null is returned.  If an error is encountered, an exception is thrown.
   */
  public AccessRight[] getPropertyAccessRights (String pPropertyName)
    throws atg.security.SecurityException; 

  //------------------------------------
  /**
   * Returns true if the given access right is allowed for 
   * the current user on this object; returns false if not.
   * If an error is encountered, an exception is thrown.
   */
  public boolean hasPropertyAccess (String pPropertyName,
    AccessRight pAccessRight)
    throws atg.security.SecurityException ;
    
  //------------------------------------
  /**
   * Returns the requested property access control list; 
   * if the requested property does not exist, null is returned.
   * If an error is encountered, an exception is thrown.
   */
  public AccessControlList getPropertyAccessControlList (String pPropertyName)
     throws atg.security.SecurityException;
    
  // -----------------------------------
  /**
   * Sets the requested property access control list; if the
   * requested property already exists, it completely replaces
   * the existing access control list.  If an error is encountered,
   * an exception is thrown.
   */
  public void setPropertyAccessControlList (String pPropertyName, 
    AccessControlList pACL) throws atg.security.SecurityException;

  //------------------------------------
  /**
   * Returns true if the given access right is allowed for
   * the current user on this item descriptor.
   */
  public boolean hasAccess (AccessRight pAccessRight)
    throws atg.security.SecurityException;

}
