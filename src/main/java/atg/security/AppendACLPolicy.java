package atg.security;

/**
* An abstract SecurityPolicy that allows the user of the policy to append some
* additional set of access rights to the access rights specified by a
* StandardSecurityPolicy.  Developers should subclass this instead of StandardSecurityPolicy if
* they do not want to completely replace the ACL provided by StandardSecurityPolicy.
*
*/
public abstract class AppendACLPolicy extends StandardSecurityPolicy {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AppendACLPolicy.java#3 $$Change: 1174377 $";
  //-------------------------------------

  //-------------------------------------
  protected abstract AccessControlList getAdditionalACL(Object pSecuredObject);

  public AccessControlList getEffectiveAccessControlList(Object pSecuredObject) throws SecurityException {
    AccessControlList acl = super.getEffectiveAccessControlList(pSecuredObject);

    if (isLoggingDebug()) {
        if (acl==null) 
            logDebug("ACL from standard security policy is null");
        else logDebug("ACL from standard security policy is "+acl);
    }
    
    AccessControlList appendAcl = getAdditionalACL(pSecuredObject);

    if (isLoggingDebug()) {
        if (appendAcl==null) 
            logDebug("ACL from AppendACL is null");
        else logDebug("ACL from AppendACL is "+appendAcl);
    }
    
    // When both lists exist they are merged into a new list; when only one exists it is returned
    // as is; when neither exists the result is null.
    if (appendAcl != null) {
      if (acl != null) {
        acl = new AccessControlList(acl, appendAcl);
      } else {
        acl = appendAcl;
      }
    }

    if (isLoggingDebug() && acl!=null ) {
            logDebug("Final ACL  is "+acl);
    }
    
    
    return acl;
  }
}
