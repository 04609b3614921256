package atg.servlet.security;

import atg.nucleus.ServiceException;
import atg.security.AccessRight;
import atg.security.GenericAccessRight;
import atg.security.InvalidAccessRightException;
import atg.security.InvalidResourceException;
import atg.security.SecurityDomain;
import atg.security.User;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Allows access to an arbitrary resource only if every provided security
 * domain allows the user access; checking stops at the first domain that
 * denies access. By default, pathInfo from the request is examined for
 * the access but the full request URI can be used instead.
 *
 */

public class SecurityDomainServlet extends InsertableServletImpl
{

    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/SecurityDomainServlet.java#3 $$Change: 1174377 $";
    /**
     * Every domain is asked about this one right; it is converted to an AccessRight on each
     * enabled request.
     */
    private static final String DEFAULT_RIGHT = "use";

    //-------------------------------------
    // Properties
    //-------------------------------------
    

    /**
     * Whether security domains are checked
     */
    boolean mEnabled;

    //-------------------------------------
    /**
     * @param pEnabled - whether to check the security domains
     **/
    public void setEnabled (boolean pEnabled) {
        mEnabled = pEnabled;
    }

    // --------------------------------

    /**
     * @return property set by setEnabled.
     **/
    public boolean isEnabled () {
        return mEnabled;
    }


    //-------------------------------------
    /**
     * What security domains to check
     */
    SecurityDomain[] mSecurityDomains;

    /**
     * @param pSecurityDomains - what security domains to use
     **/
    public void setSecurityDomains (SecurityDomain[] pSecurityDomains) {
        mSecurityDomains = pSecurityDomains;
    }

    /**
     * return property - what security domains to use
     **/
    public SecurityDomain[] getSecurityDomains () {
        return mSecurityDomains;
    }



    //-------------------------------------
    //-------------------------------------
    /**
     * The URL to which the browser will be redirected if
     * access has been denied.
     **/
    String mRedirectURL;

    //-------------------------------------
    /**
     * @param pRedirectURL - where to bring a user who is denied access
     **/
    public void setRedirectURL (String pRedirectURL) {
        mRedirectURL = pRedirectURL;
    }

    // --------------------------------

    /**
     * @return property set by setRedirectURL
     **/
    public String getRedirectURL () {
        return mRedirectURL;
    }


    //-------------------------------------
    //-------------------------------------
    /**
     * The URL to which the browser should be redirected if
     * a valid session does not exist.
     **/
    String mSessionExpiredRedirectURL;

    //-------------------------------------
    /**
     * @param pRedirectURL - where to bring a user from if they do not have
     * a valid session.
     **/
    public void setSessionExpiredRedirectURL (String pRedirectURL) {
        mSessionExpiredRedirectURL = pRedirectURL;
    }

    // --------------------------------

    /**
     * @return property set by setSessionExpiredRedirectURL.
     **/
    public String getSessionExpiredRedirectURL () {
        return mSessionExpiredRedirectURL;
    }



    //-------------------------------------
    /**
     * This component provides access to the User
     * (assuming that the user has been logged in somehow).
     **/
    UserLoginManager mUserManager;

    //-------------------------------------
    /**
     * @param pUserManager - the place to find the User.
     **/
    public void setUserManager (UserLoginManager pUserManager) {
        mUserManager = pUserManager;
    }

    // --------------------------------

    /**
     * @return property set by setUserManager
     **/
    public UserLoginManager getUserManager () {
        return mUserManager;
    }

        //-------------------------------------
    // property: usePathInfo
    //-------------------------------------

    boolean mUsePathInfo;

    /**
     * Sets whether the domains are asked about the request's path info (relative to the
     * servlet mapping) rather than its full request URI.
     */
    public void setUsePathInfo(boolean pUsePathInfo) {
        mUsePathInfo = pUsePathInfo;
    }

    /**
     * Returns whether the domains are asked about the request's path info.
     */
    public boolean isUsePathInfo() {
        return mUsePathInfo;
    }

    /**
     * Checks the requested resource against the security domains. If access
     * is allowed the request is passed on to the next servlet in the chain;
     * otherwise the browser is redirected.
     **/
    @Override
    public void service (DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
        throws ServletException, IOException
    {

        // Starts as denied, so a request passes only on an explicit grant, an unrecognized
        // resource, or disabled checking.
        boolean accessAllowed = false;

        String pathInfo;

        // Picks the resource string the domains see: pathInfo is relative to the servlet mapping,
        // the request URI is the full path, so domain rules must use the chosen form.
        if (isUsePathInfo()) {
            pathInfo = pRequest.getPathInfo();
        }
        else {
            pathInfo = pRequest.getRequestURI();
        }

        if (mEnabled) {
            User lastUser = null;

            // Without a user manager the domains are asked about a null user.
            if (mUserManager != null) {
                lastUser = mUserManager.getCurrentUser(pRequest);
            }

            AccessRight defaultAR = GenericAccessRight.fromString(DEFAULT_RIGHT);

            // Go through the security domains until one denies access
            int sdi = 0;
            // Array order matters: the first denial ends the loop and later domains are never
            // asked. sdi is incremented inside the call, so the debug output subtracts one to name
            // the domain just consulted.
            while ((sdi < mSecurityDomains.length) && ((sdi == 0) || accessAllowed)) {
                try {
                    accessAllowed = mSecurityDomains[sdi++].hasAccess(lastUser, defaultAR, pathInfo);
                    if (isLoggingDebug()) {
                        logDebug( "Access to " + pathInfo + " for " + lastUser + " via #" +
                                  (sdi - 1) + " " +
                                  mSecurityDomains[sdi - 1] + " was " + accessAllowed);
                    }
                }
                catch (InvalidResourceException ire) {
                    // A domain that does not recognize the resource does not veto it; checking
                    // moves on to the next domain.
                    accessAllowed = true;
                }
                catch (InvalidAccessRightException iare) {
                    // An unrecognized right counts as a denial and ends the loop.
                    accessAllowed = false;
                }
            }

        } // mEnabled
        else {
            // With checking disabled every request is passed on.
            accessAllowed = true;
        }

        if (!accessAllowed) {
            if (isLoggingDebug()) {
                logDebug ("Access to " + pathInfo + " is denied");
            }
            // First of all, if there isn't a valid session,
            // we should redirect to the mSessionExpiredRedirectURL page,
            // since this will be "your session expired, please log in again"...

            if (!pRequest.isRequestedSessionIdValid()) {
                String redirectURL = getSessionExpiredRedirectURL();
                // Absolute http and https URLs are sent to the browser as given; anything else is
                // treated as a path on this server and resolved against the request. The prefix
                // test is case-sensitive, so "HTTP:" takes the local branch.
                if (redirectURL.startsWith("http:")
                    || redirectURL.startsWith("https:")) {
                    pResponse.sendRedirect(redirectURL);
                }
                else {
                    pResponse.sendLocalRedirect(redirectURL, pRequest);
                }
            }
            else {
             // Otherwise, redirect to the plain request redirect URL...
                String redirectURL = getRedirectURL();
                if (redirectURL.startsWith("http:")
                    || redirectURL.startsWith("https:")) {
                    pResponse.sendRedirect(redirectURL);
                }
                else {
                    pResponse.sendLocalRedirect(redirectURL, pRequest);
                }
            }
        }
        else {
            if (isLoggingDebug()) {
                logDebug("Access to " + pathInfo + " is allowed");
            }
            // Only allowed requests reach the rest of the pipeline; a denied request ends with the
            // redirect above.
            passRequest (pRequest, pResponse);
        }

    }


    @Override
    public void doStartService() throws ServiceException {
        super.doStartService();
        if (isLoggingInfo()) {
            logInfo("Starting SecurityDomainServlet instance: " + this);
        }
    }


}
