package atg.adapter.secure;

import atg.security.AccessControlList;
import atg.security.StandardSecurityPolicy;

/** This class defines the security policy used to determine which rights
 *  apply to which object.
 *  <P>
 *  The class overrides the method from StandardSecurityPolicy that
 *  is used to return the effective access control list for objects 
 *  in a SecuredRepository.
 *  <P>
 **/

public class SecuredRepositorySecurityPolicy extends StandardSecurityPolicy {
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/adapter/secure/SecuredRepositorySecurityPolicy.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Methods - public
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the effective ACL for the given protected object.
   * For SecuredRepositoryObjects, it returns the ACL for the protected
   * object or the default ACL of its descriptor if the protected object does
   * not have an ACL.
   * For SecuredRepositoryProperties, it returns the property's ACL if it is
   * defined, or otherwise the ACL of the property's descriptor.
   * In all other cases super.getEffectiveAccessControlList(pObject) 
   * is called and its return value is returned.
   * @param pObject the object being protected
   */
  public AccessControlList getEffectiveAccessControlList(Object pObject)
  throws atg.security.SecurityException {
    // Built only when debug logging is on. It stays null otherwise, and each use below is guarded
    // by the same check.
    String inputParamLogStr = null;

    if (isLoggingDebug()) {
      inputParamLogStr = "SecuredRepositorySecurityPolicy.getEffectiveAccessControlList(" +                                         // $NON-NLS-1$
                                      "\n                                pObject=" + pObject +
                                      "\n" +
                                      "                                )\n";
    }

    // If the object is a SecuredRepositoryObject, first try the object's ACLs,
    // but if those are null, return the default ACL defined for the object's
    // SecuredRepositoryObjectDescriptor.
    if (pObject instanceof SecuredRepositoryObject) {
      // SecuredRepositoryProperty extends SecuredRepositoryObject, so properties also pass through
      // here. A property with no ACL of its own gets its descriptor's default ACL from this
      // branch.
      SecuredRepositoryObject sro = (SecuredRepositoryObject) pObject;
      AccessControlList acl =  sro.unsecuredGetAccessControlList();

      // If both the object ACL and the descriptor default are null, execution falls through to the
      // checks below instead of returning null.
      if (acl == null) {
        acl = sro.getSecuredObjectDescriptor().getDefaultAccessControlList();
        if (acl != null) {
          if (isLoggingDebug()) {
            logDebug(inputParamLogStr + "    SecuredRepositoryObject's ACLs not defined returning its descriptor's default ACLs.");   // $NON-NLS-1$
          }
          return acl;
        }
      }
    }

    // If the input object is a SecuredRepositoryProperty, check to see if it
    // has defined its own ACLs.  If not, return its description's ACLs.
    if (pObject instanceof SecuredRepositoryProperty) {
      // Reached for a property whose own ACL is set, or whose own ACL and descriptor default are
      // both null.
      SecuredRepositoryProperty srp = (SecuredRepositoryProperty) pObject;

      //If this property has ACLs defined, return them.
      AccessControlList acl = srp.unsecuredGetAccessControlList();
      if (acl != null) {
        if (isLoggingDebug()) {
          logDebug(inputParamLogStr + "    Returning SecuredRepositoryProperty's ACLs.");   // $NON-NLS-1$
        }
        return acl;

      } else {
        // No ACLs set for this property, return its descriptor's ACLs
        if (isLoggingDebug()) {
          logDebug(inputParamLogStr + "    No ACLs set for the property, returning its descriptor's ACLs.");   // $NON-NLS-1$
        }
        // This returns the descriptor's own ACL, which may be null, and does not fall back to the
        // standard policy.
        return srp.getSecuredObjectDescriptor().unsecuredGetAccessControlList();
      }
    }

    // Reached for objects outside this repository, and for non-property repository objects that
    // have neither an ACL nor a descriptor default.
    if (isLoggingDebug()) {
      logDebug(inputParamLogStr + "    Returning object's ACLs.");
    }

    // Otherwise, handle it like a standard secured object.
    return super.getEffectiveAccessControlList(pObject);
  }
}
