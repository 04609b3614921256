package atg.servlet.security;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.naming.ComponentName;
import atg.security.CertificateUserAuthority;
import atg.security.IdentityManager;
import atg.security.LoginUserAuthority;
import atg.security.User;
import atg.servlet.DynamoHttpServletRequest;

import java.security.cert.Certificate;

/**
 * Manages user logins
 *
 */

public class UserLoginManager extends GenericService {

    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/UserLoginManager.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // Properties

    //-------------------------------------
    // User
    //-------------------------------------

    /**
     * The path to the single user component that
     * this object manages.
     **/
    String mUserPath;
    /**
     * Resolved from mUserPath in doStartService and null before then, so getCurrentUser depends on
     * the service having started.
     */
    ComponentName mUserComponentName;

    //-------------------------------------
    /**
     * @param pUserPath - path to the single managed user.
     **/
    public void setUserPath (String pUserPath) {
        mUserPath = pUserPath;
    }

    // --------------------------------

    /**
     * @return property set by setUserPath
     **/
    public String getUserPath () {
        return mUserPath;
    }

    //-------------------------------------
    // FormLoginSession
    //-------------------------------------

    /**
     * The path to the FormLoginSession
     */
    String mFormLoginSessionPath;
    /**
     * Resolved from mFormLoginSessionPath at startup; null until the service has started.
     */
    ComponentName mFormLoginSessionComponentName;

    //-------------------------------------
    /**
     * @param pFormLoginSessionPath - path to the FormLoginSession.
     **/
    public void setFormLoginSessionPath (String pFormLoginSessionPath) {
        mFormLoginSessionPath = pFormLoginSessionPath;
    }

    // --------------------------------

    /**
     * @return property set by setFormLoginSessionPath
     **/
    public String getFormLoginSessionPath () {
        return mFormLoginSessionPath;
    }

    //-------------------------------------
    // IdentityManager
    //-------------------------------------

    /**
     * The path to the IdentityManager
     */
    String mIdentityManagerPath;
    /**
     * Resolved at startup like the others, but the path is not required to be set.
     */
    ComponentName mIdentityManagerComponentName;

    //-------------------------------------
    /**
     * @param pIdentityManagerPath - path to the IdentityManager.
     **/
    public void setIdentityManagerPath (String pIdentityManagerPath) {
        mIdentityManagerPath = pIdentityManagerPath;
    }

    // --------------------------------

    /**
     * @return property set by setIdentityManagerPath
     **/
    public String getIdentityManagerPath () {
        return mIdentityManagerPath;
    }


    //-------------------------------------
    //-------------------------------------

    /**
     * Used for direct access (non-ATG)
     **/
    public User getCurrentUser (DynamoHttpServletRequest pRequest)
    {
      // Returns this request's user component, the same object the login methods authenticate.
      return (User) pRequest.resolveName(mUserComponentName);
    }



    /**
     * Logs the current user in using provided credentials
     *
     * @param pUserName
     * @param pPasswordHash
     * @param pHashKey
     * @return true if login succeeds.
     **/
    public boolean loginCurrentUser (String pUserName, String pPasswordHash,
                                     Object pHashKey,
                                     DynamoHttpServletRequest pRequest,
                                     LoginUserAuthority pLoginUserAuthority) {

        User newUser = getCurrentUser (pRequest);

        // Login acts on the existing User from the request instead of creating one, so on success
        // that object carries the login.
        return pLoginUserAuthority.login(newUser, pUserName, pPasswordHash, pHashKey);


    }


    /**
     * Logs the current user in using provided certificate
     *
     * @param pCertificate
     * @return true if login succeeds.
     **/
    public boolean loginCurrentUser (Certificate pCertificate,
                                     DynamoHttpServletRequest pRequest,
                                     CertificateUserAuthority pCertificateUserAuthority) {

        User newUser = getCurrentUser (pRequest);

        // As with the password login, the certificate is applied to the request's existing User
        // object.
        return pCertificateUserAuthority.login(newUser, pCertificate);

    }

    /**
     * Used for direct access (non-ATG)
     **/
    public FormLoginSession getCurrentFormLoginSession (DynamoHttpServletRequest pRequest)
    {
      return (FormLoginSession) pRequest.resolveName(mFormLoginSessionComponentName);
    }

    /**
     * Used for direct access (non-ATG)
     **/
    public IdentityManager getIdentityManager (DynamoHttpServletRequest pRequest)
    {
      return (IdentityManager) pRequest.resolveName(mIdentityManagerComponentName);
    }

    // Nucleus Service methods

    @Override
    public void doStartService () throws ServiceException {

        // Get the user component name for later use
        if (mUserPath == null) {
            // The user and form login session paths are required; a missing one makes startup
            // fail.
            throw new ServiceException("Path to user component was not defined");
        }
        mUserComponentName = ComponentName.getComponentName (mUserPath);

        // Get the form login session component name for later use
        if (mFormLoginSessionPath == null) {
            throw new ServiceException("Path to form login session path was not defined");
        }
        mFormLoginSessionComponentName = ComponentName.getComponentName (mFormLoginSessionPath);

        // Get the identity manager component name for later use
        mIdentityManagerComponentName = ComponentName.getComponentName (mIdentityManagerPath);

    } // doStartService

    /**
     * Nothing is released on stop; the resolved names stay as they were.
     */
    @Override
    public void doStopService () throws ServiceException {

    } // doStopService

} // UserLoginManager
