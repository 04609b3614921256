package atg.userdirectory;

import java.security.Principal;

/**
 * This interface used by UserDirectories to resolve
 * arbitrary Principal objects to a suitable DirectoryPrincipal object.
 * 
 * 
 */

public interface PrincipalResolver {

  /**
   * resolvePrincipal receives only a principal name, and getPrincipalType names the Principal
   * class whose names this resolver handles. A null result means no match.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/PrincipalResolver.java#3 $$Change: 1174377 $";

  /**
   * Resolve the Principal to a suitable DirectoryPrincipal specific to the
   * supplied UserDirectory. For example, User#getEffectivePrincipals (often 
   * used for authorization purposes) will use this method to resolve 
   * Principals stored against Users as <CODE>java.security.Principal</CODE> 
   * objects to DirectoryPrincipals that are then used for matching against 
   * Principals that are used for authorization purposes.
   * Return a suitable DirectoryPrincipal matching this principal
   * or NULL if none can be found.
   * 
   */
  DirectoryPrincipal resolvePrincipal (UserDirectory pUserDir,
      String pPrincipalName);

  /**
   * Returns the type of Principal this resolver handles.
   */
  Class<? extends Principal> getPrincipalType ();
}
