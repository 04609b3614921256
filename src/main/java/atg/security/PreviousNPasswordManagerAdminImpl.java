package atg.security;

import atg.beans.PropertyNotFoundException;
import atg.core.util.Base64;
import atg.nucleus.GenericService;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.ServletUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * This class implements a PreviousNPasswordManager for an admin-login context.
 */
public class PreviousNPasswordManagerAdminImpl extends GenericService implements PreviousNPasswordManager {
    
    /**
     * Version
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PreviousNPasswordManagerAdminImpl.java#3 $$Change: 1174377 $";
    
    /**
     * Defaults to off. Only updatePreviousPasswordsProperty consults this flag;
     * previousPasswordsContains runs whether or not it is set.
     */
    private boolean mEnabled = false;
    /**
     * Bounds both the reuse scan and the stored list length. With 0 or less, the scan checks
     * nothing and an update stores only the new hash.
     */
    private int mPreviousN = 3;
    /**
     * Must be set before either check or update runs, because both call it without a null test.
     */
    private RepositoryAccountManager mAdminAccountManager = null;
    
    /**
     * Is enabled.
     * @return property value
     */
    public boolean isEnabled() {
        return mEnabled;
    }
    
    /**
     * Set enabled.
     * @param pEnabled whether it is enabled
     */
    public void setEnabled(boolean pEnabled){
        mEnabled = pEnabled;
    }
    
    /**
     * Sets the RepositoryAccountManager for the admin user
     * @param pAdminAccountManager
     */
    public void setAdminAccountManager(RepositoryAccountManager pAdminAccountManager) {
        
        mAdminAccountManager = pAdminAccountManager;
    }
    
    /**
     * Gets the RepositoryAccountManager for the admin user
     * @return RepositoryAccountManager admin account manager
     */
    public RepositoryAccountManager getAdminAccountManager() {
        return mAdminAccountManager;
    }
    
    /**
     * Returns the number of previous passwords to scan for reuse
     * @return int
     */
    public int getPreviousN() {
        return mPreviousN;
    }
    
     /**
     * Sets the number of previous passwords to scan for reuse
     */

    public void setPreviousN(int pPreviousN) {
        mPreviousN = pPreviousN;
    }

    /**
     * Checks whether a password matches one of the N past passwords
     * for the current user.
     *
     * @param   pClearTextPassword     New clear text password that will be compared
     * 
     * @return  boolean true if password has been used previously
     *
     */
    public boolean previousPasswordsContains(String pClearTextPassword) {
        // Delegates with a null map; the two-argument form ignores pParam in this class.
        return previousPasswordsContains(pClearTextPassword, null);
    }
    
    /**
     * Checks whether a password is found in the stored previous passwords of the user
     * named in the Basic Authorization header of the current request.
     *
     * @param   pClearTextPassword password to check
     * @param   pParam not used by this implementation
     *
     * @return  boolean true if password has been used previously
     * @see PreviousNPasswordManager#previousPasswordsContains(String)
     */
    public boolean previousPasswordsContains(String pClearTextPassword, Map pParam) {

        //return value
        boolean contains = false;

        // If there is no current request just return false
        if (ServletUtil.getCurrentRequest() == null) {

            // Outside a request there is no user to look up, so reuse is reported as not found.
            return contains;

        }//end if request is null

        // Parse the Auth header getting the name and password
        String auth = ServletUtil.getCurrentRequest().getHeader("Authorization");
        // just return false if we can't find the authorization header
        if (auth == null) {

            return contains;

        }

        // The header is expected as "Basic <base64>"; the scheme is everything before the first
        // space.
        int ix = auth.indexOf(' ');

        if (ix >= 0) {

            String authscheme = auth.substring(0, ix);

            // For the moment we only support basic authentication
            if (authscheme.equalsIgnoreCase("Basic")) {

                String authval = auth.substring(ix + 1);
                // The decoded value is "name:password". Only the text before the first colon is
                // used, e.g. "admin:x" gives "admin".
                String plain = Base64.decodeToString(authval);
                // handle case where there is no password present in auth string
                int ix2 = plain.indexOf(':');
                if (ix2 >= 0) {

                    String username = plain.substring(0, ix2);
                    if (username == null) {
                        username="";
                    }

                    // retrieve the repository item for this user
                    RepositoryItem ri = mAdminAccountManager.getAccountItem(username, mAdminAccountManager.getLoginDescriptorName());
                    
                    // check if the username does not exist; this really should not occur,
                    // but if it does, exit the check
                    if (ri == null) {
                        if (isLoggingDebug())
                        logDebug("User " + username + " not found.  Exiting previousPasswordsContains check.");
                        // An unknown user has no history, so the password counts as unused.
                        return false;
                    }
                    
                    //retrieve the array of stored hashed passwords
                    String[] prevPasswords = 
                      (String[]) ri.getPropertyValue(mAdminAccountManager.getPreviousNPasswordArrayPropertyName());
                    
                    //the hashedPassword may not have changed, but hashing and comparing it should be
                    //faster than comparing every character of the password in clear text
                    // a PasswordHasher2 stored the entries hashed with the login (AdminChangePasswordService)
                    PasswordHasher hasher = mAdminAccountManager.getPasswordHasher();
                    String encryptedPassword = hasher instanceof PasswordHasher2
                      ? ((PasswordHasher2) hasher).encryptPassword(username, pClearTextPassword)
                      : hasher.encryptPassword(pClearTextPassword);
                    
                    //match the entered hashedPassword with the user's previous N hashedPasswords
                    //prevPasswords.length equals N unless fewer than N past passwords are set
                    for (int i = 0; ((i < prevPasswords.length) && (i < mPreviousN)); i++) {
                        
                        // A match requires the hasher to produce the same output for the same
                        // input as when the entry was stored. The loop stops at the smaller of the
                        // stored length and mPreviousN, so entries kept under a larger earlier N
                        // are ignored.
                        if (encryptedPassword.equals(prevPasswords[i])) {
                         
                            contains = true;
                           
                            // If present, we don't care if it was found more than once.
                            break;
                            
                        } else
                            continue;
                        
                    }//end checkout hashedPasswords

                }//end if ix2 >= 0

            }//end if authscheme is Basic

        } //end if ix >= 0

        return contains;
    }
    
    /**
     * Stores the given hashed password at the head of the item's previous passwords,
     * keeping at most N entries.
     * @param   pItem the item whose previous passwords property is updated
     * @param   pHashedPassword the most recent hashed password
     * @throws  PropertyNotFoundException if the property doesn't exist on the item
     *
     */
    public void updatePreviousPasswordsProperty(MutableRepositoryItem pItem, String pHashedPassword)
        throws PropertyNotFoundException {

      // If not set to be enabled then we shouldn't be in here anyway
      if (!isEnabled()) {
        // When disabled, the stored history is left untouched.
        return;
      }

      // if the new hashedPassword to be stored isn't provided we cannot
      // store it
      if (pHashedPassword == null) {
        // A null hash leaves the item unchanged rather than storing a null entry.
        return;
      }

      String[] prevPasswords = (String[])pItem.getPropertyValue(mAdminAccountManager.getPreviousNPasswordArrayPropertyName());
      
      //create a tail of stored hashedPasswords (ones that are not the most recent, e.g.,
      //everything except the most recently used password
      ArrayList updatedPrevPasswordList = new ArrayList();
      // The new hash goes first so index 0 is the newest.
      updatedPrevPasswordList.add(pHashedPassword);
      
      //fill in the array of stored, older hashedPasswords if the user has used any before this
      //If more than N passwords are in the list, drop any past the first N to set a limit on the
      //number of rows stored per item and allow a reset when storing past passwords after
      //changing the N value
      for (int i = 1; ((i < mPreviousN) && (i <= prevPasswords.length)); i++) {
                
          // Copies at most N-1 older entries in order. For example, N=3 with stored [a,b,c] gives
          // [new,a,b].
          updatedPrevPasswordList.add(prevPasswords[i-1]);
        
      }
      
      String[] updatedPrevPasswords = new String[1];
      // The list always holds at least one element, so toArray returns an array of exactly the
      // list size with no trailing null.
      updatedPrevPasswords = (String[]) updatedPrevPasswordList.toArray(updatedPrevPasswords);

      // The whole array is replaced, which trims any history longer than N.
      pItem.setPropertyValue(mAdminAccountManager.getPreviousNPasswordArrayPropertyName(), updatedPrevPasswords);
    }    
}
