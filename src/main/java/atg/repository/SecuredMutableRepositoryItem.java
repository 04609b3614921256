package atg.repository;

import atg.security.AccessControlList;

/**
 * A combination of the <CODE>SecuredRepositoryItem</CODE>
 * interface and the <CODE>MutableRepositoryItem</CODE> interface.
 *
 * <P>
 *
 **/

public interface SecuredMutableRepositoryItem 
  extends SecuredRepositoryItem, MutableRepositoryItem
{
  // -----------------------------------
  // class version string
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/SecuredMutableRepositoryItem.java#3 $$Change: 1174377 $";


  //-------------------------------------
  /**
   * This operation can only be performed by users with 
   * <CODE>OWNER</CODE> access on the property. 
   * The caller should have already called <CODE>hasPropertyAccess</CODE> 
   * and checked if it has <CODE>OWNER</CODE>
   * access on the property.
   */
  public void setPropertyAccessControlList (String pPropertyName, 
    AccessControlList pACL) throws atg.security.SecurityException;

}
