package atg.adapter.secure;

import atg.repository.RepositoryItem;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessRight;
import atg.security.SecurityContext;

/**
 * Represents a property of a secured repository item, so that access to
 * the property can be checked against its own ACLs.
 **/

public class SecuredRepositoryProperty extends SecuredRepositoryObject {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredRepositoryProperty.java#3 $$Change: 1174377 $"; //$NON-NLS-1$

  //-------------------------------------
  private boolean mSecured;
  /**
   * Used only in toString(), to name the property in debug output.
   */
  private String mName;

  //-------------------------------------
  /**
   * Constructs the aspect for the wrapped item.
   * @param pDescriptor The descriptor for the property whose ACLs determine whether
   *                    the wrapped object is secured
   * @param pItem The wrapped object
   * @param pSecuredItem The secured item that owns the <var>pItem</var>
   */
  public SecuredRepositoryProperty(SecuredRepositoryPropertyDescriptor pDescriptor,
                                   RepositoryItem pItem,
                                   SecuredRepositoryItem pSecuredItem) {
    // The owner's repository must be a GenericSecuredRepository, or this cast throws
    // ClassCastException.
    super((GenericSecuredRepository) pSecuredItem.getRepository(), pDescriptor, pItem);

    // Override the super ctor's use of the SecurityContext to define all used Access 
    // Rights of this object as only that descriptor's used ACLs (as opposed to the
    // usual set of all valid rights for this object).
    setSecurityContext(
        new SecurityContext(
          pSecuredItem.getSecurityContext(),
          SecuredRepositoryPropertyDescriptor.PROPERTY_RIGHTS,
          SecuredRepositoryPropertyDescriptor.PROPERTY_RIGHTS_MAP,
          this));

    // Copied once at construction. A later setSecured on the descriptor does not reach property
    // objects that already exist.
    mSecured = pDescriptor.isSecured();

    mName = pDescriptor.getPropertyName();
  }

  //-------------------------------------
  /***
   * If the property has security enabled, returns whether the current user has 
   * the right to access the property.  Otherwise it returns true.
   * @param pRight the access right to check
   */
  public boolean hasAccess(AccessRight pRight)
  throws atg.security.SecurityException {

    // An unsecured property grants every right, so no ACL is consulted and no SecurityException is
    // thrown.
    if (mSecured)
      return super.hasAccess(pRight);
    else 
      return true;
  }

  //-----------------------------------
  /**
   * Returns a debug representation of the item.
   **/
  @Override
  public String toString() {
    return "SecuredRepositoryProperty(" + mItem + ", " + mName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
  }
}
