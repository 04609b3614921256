package atg.servlet.security;

import atg.security.Persona;
import atg.security.User;
import atg.security.UserAuthority;
import atg.servlet.DynamoHttpServletRequest;

/**
 * Various utilities to simplify use of security in an ATG environment.
 * Security users and personas are stored in components, which are not readily
 * accessible from within an ATG environment. These utilities facilitate access
 * to UserAuthority instances, and checking the primary persona of user,
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/servlet/security/ServletSecurityUtils.java#3 $
 */
public class ServletSecurityUtils {
    /** Class version string */
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/ServletSecurityUtils.java#3 $$Change: 1174377 $";

    /**
     * Get the User object
     * @param pPath the name of the component
     * @param pRequest the current HTTP request
     * @return the User instance requested
     */
    public static User currentUser(String pPath, DynamoHttpServletRequest pRequest) {
        // A null path yields a null user instead of a lookup.
        if (pPath == null) return null;
        // The cast throws ClassCastException if the named component is not a User.
        return (User)pRequest.resolveName(pPath, false);
    }
    
    /**
     * Checks if the primary persona of the pUser is in pGroups
     * @param pUser the User to check
     * @param pUserAuthority the UserAuthority used to create pUser
     * @param pGroups an Array of Persona objects describing the valid authorization groups to check the 
     * user's persona against
     * @return true if one of the pGroups personas match the user's primary persona. False otherwise.
     */
    public static boolean userHasPersona(User pUser, UserAuthority pUserAuthority, Persona[] pGroups) {
        // Any missing argument counts as no match rather than an error.
        if ((pUserAuthority == null) || (pGroups == null) || (pUser == null)) return false;
        Persona userGroup = pUser.getPrimaryPersona(pUserAuthority);
        // A user with no primary persona for this authority matches no group.
        if (userGroup == null) return false;
        for (int i = 0; i < pGroups.length; i++) {
            // The first group held by the primary persona ends the search, so the order of pGroups
            // does not change the result.
            if (userGroup.hasPersona(pGroups[i])) return true;
        }
        return false;
    }

    /**
     * Checks if the primary persona of the pUser is in one of the named groups
     * @param pUser the User to check
     * @param pUserAuthority the UserAuthority used to create pUser
     * @param pGroups the names of the personae of the groups to check the user's persona against
     * @return true if one of the named personae is the user's primary persona or the user is a member of it.
     * False otherwise.
     */
    public static boolean userHasPersona(User pUser, UserAuthority pUserAuthority, String[] pGroups) {
        // An empty name list matches nothing without asking the authority.
        if( (pGroups == null) || (pGroups.length == 0)) return false;
        // Sized exactly to the names, so the length check in stringArrayToPersonaArray always
        // passes here.
        Persona[] pGroup = new Persona[pGroups.length];
        if(!stringArrayToPersonaArray(pGroups, pGroup, pUserAuthority)) return false;
        return userHasPersona(pUser, pUserAuthority, pGroup);
    }

    /**
     * convert an array of String, to an array of personae, for a given user authority<br/>
     * @param pNames names of the personae
     * @param pPersonae array of correct size to hold output, will be filled with output if successful
     * @param pUserAuthority a UserAuthority
     * @return <code>true</code> if the operation succeeded. False if any argument is null,
     * or if pNames.length > pPersonae.length
     */
    public static boolean stringArrayToPersonaArray(String[] pNames, Persona[] pPersonae, UserAuthority pUserAuthority){
        if ((pUserAuthority == null) || (pNames == null) || (pPersonae == null)) return false;
        // A longer output array is accepted; entries past pNames.length are left as they were.
        if( pPersonae.length < pNames.length) return false;
        for (int i = 0; i < pNames.length; i++) {
            // Each persona lands at the same index as its name.
            pPersonae[i] = pUserAuthority.getPersona(pNames[i]);
        }
        return true;
    }

}
