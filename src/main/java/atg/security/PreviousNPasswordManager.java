package atg.security;

import atg.beans.PropertyNotFoundException;
import atg.repository.MutableRepositoryItem;

import java.util.Map;

/**
 * Interface for implementing previous N password management.  
 * Secondary password and reset password management is not implemented through this interface.
 * When dealing with the current password for a user, the 
 * implementing class should follow the same rules that apply to the RepositoryAccountManager, including
 * regenerating any salt for a specific user when setting a new password.
 *
 */
public interface PreviousNPasswordManager {
    /**
     * Checks compare against stored hashed values, never clear text. The one-argument check finds
     * the user from context, while the two-argument form takes implementation-specific parameters.
     * The update appends the newest hash at the head, so index 0 is always the most recent and
     * older entries follow in order.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PreviousNPasswordManager.java#3 $$Change: 1174377 $";

    /**
     *  A property to enable or disable if this
     *  class should be used.
     */
    boolean isEnabled();
    
    /**
     * Returns the maximum passwords to use the previousPasswordContains check against
     * @return int
     */
    int getPreviousN();

    /**
     * Returns true if the given password is found in the permitted N most recent passwords for the logged-in user.
     * @param pClearTextPassword
     * @return boolean
     */
     boolean previousPasswordsContains(String pClearTextPassword);

    /**
     * Returns true if the given password is found in the permited N most recent passwords for the given user.
     * @param pClearTextPassword
     * @param pParam Dependent on implementation, could be a username
     * @return boolean
     */
    boolean previousPasswordsContains(String pClearTextPassword, Map pParam);
    
    /**
     * Update the value of the updated/set of stored hashed previous passwords for
     * this user and append the passed in hashed password at the head of the set
     * of up to N stored previous passwords for reuse checks.
     * 
     * @param pItem value to update the property value on
     * @param pHashedPassword The most recent hashedPassword that should be logged
     * @throws PropertyNotFoundException if the property doesn't exist on the item
     */
    void updatePreviousPasswordsProperty(MutableRepositoryItem pItem, String pHashedPassword) throws PropertyNotFoundException;

}
