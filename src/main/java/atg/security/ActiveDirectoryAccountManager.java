package atg.security;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.resourcepool.JNDIEnvironment;

import java.text.MessageFormat;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.Rdn;

/**
 * <p>simple Account Manager for ActiveDirectory.
 * 
 * <p>Has two services: getAccountItem and login.
 * 
 * <p>getAccountItem looks up the account item in the repository, either by
 * item name or by the account name property.
 * 
 * <p>login authenticates against the directory by binding with the given
 * login name and password under each of the configured base CNs.
 */

public class ActiveDirectoryAccountManager extends LDAPRepositoryAccountManager
{
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/security/ActiveDirectoryAccountManager.java#3 $$Change: 1174377 $";

    /**
     * The password is set on this shared environment once per login and reused for every base CN
     * tried.
     */
    JNDIEnvironment mLoginContext;
    /**
     * Each entry is put in front of ",CN=" plus the escaped login name to form a bind principal,
     * and entries are tried in array order.
     */
    String[] mBaseCNs;

    public void setLoginContext(JNDIEnvironment pJNDIEnvironment) {
        mLoginContext = pJNDIEnvironment;
    }
    
    public JNDIEnvironment getLoginContext() {
        return mLoginContext;
    }
    
    public void setBaseCNs(String[] pBaseCN) {
        mBaseCNs = pBaseCN;
    }
    
    public String[] getBaseCNs() {
        return mBaseCNs;
    }
    

    
    //--------------------------------------------------
    // Returns the account item with the given name,
    // or null if there is none or the lookup fails
    //--------------------------------------------------
    
    public RepositoryItem getAccountItem(String pAccountName, String pDescriptorName) {
        try {
            // When item names are account names, the item is fetched directly by id; otherwise a
            // query on the account name property is used.
            if (getItemNameIsAccountName ()) {
                if (isLoggingDebug ()) {
                    logDebug("Getting Login Account " + pAccountName + " by " + pDescriptorName);
                }
                return getRepository().getItem(pAccountName, pDescriptorName);
            } else {
                RepositoryView view = getRepository().getView(pDescriptorName);
                QueryBuilder builder = view.getQueryBuilder();
                Query query = builder.createComparisonQuery
                    (builder.createPropertyQueryExpression(getAccountNameProperty()),
                     builder.createConstantQueryExpression(pAccountName),
                     QueryBuilder.EQUALS);
                RepositoryItem[] results = view.executeQuery(query);
                if(results != null && results.length > 0) {
                    // If several items share the account name, only the first result is used.
                    return results[0];
                }
            }
        }
        catch (RepositoryException ignoreRE) {
            if (isLoggingDebug()) {
                logDebug(MessageFormat.format(RETRIEVE_ACCOUNT_FAILURE, pAccountName)+ignoreRE);
            }
        }
        return null;
    }

    //--------------------------------------------------
    // login() tries an LDAP connection using the given
    // login name and password, once for each base CN,
    // until one succeeds.
    //--------------------------------------------------

    public boolean login(User pUser, String pLoginName, String pPassword, Object pHashKey) {
        // an empty password would make an unauthenticated bind
        if (pPassword == null || pPassword.length() == 0 || mLoginContext == null || mBaseCNs == null) {
            // Login is also refused when no login environment or no base CNs are configured.
            return false;
        }
        
        //--------------------------------------------------
        // Only directory accounts are authenticated here
        //--------------------------------------------------
        
        Account account = getAccount(pLoginName);
        // Casting null is allowed, so a missing account reaches the null check below; an account
        // of another class throws ClassCastException here.
        LDAPRepositoryAccount diraccount = (LDAPRepositoryAccount)account;

        // Only LOGIN_ACCOUNT accounts go on to the directory bind; any other type is refused without
        // contacting the directory.
        if (account == null || diraccount.getAccountType() != LOGIN_ACCOUNT) {
            return false;
        }
        
        boolean bSuccess = false;
        
        // The shared environment is held for the whole bind sequence so concurrent logins
        // cannot mix principals and passwords.
        synchronized (mLoginContext) {
        mLoginContext.setSecurityCredentials(pPassword);

        // The first base CN that binds wins; an empty array tries no bind, so login fails.
        for (int i = 0; i < mBaseCNs.length; i++) {
            DirContext ctx = null;
            // For base CN "OU=Staff" and login "a,b" the principal is "CN=a\,b,OU=Staff";
            // escapeValue keeps DN special characters in the name from splitting it.
            mLoginContext.setSecurityPrincipal("CN=" + Rdn.escapeValue(pLoginName) + "," + mBaseCNs[i]);
            try {
                // Building the context performs the bind; either exception leaves ctx null and the
                // next base CN is tried.
                ctx = new InitialDirContext(mLoginContext);
            }
            catch (AuthenticationException ae) {
                if (isLoggingDebug())
                    logDebug("Could not Autheticate: AuthEx:"+ae);
            }
            catch (NamingException ne) {
                if (isLoggingDebug())
                    logDebug("Could not Autheticate: NamingEx: "+ne);
            }
            if (ctx != null) {
                bSuccess = true;
                try {
                    ctx.close();
                }
                catch (NamingException ne) {
                    if (isLoggingDebug())
                        logDebug("Could not close context: NamingEx: "+ne);
                }
                break;
            }
        }
        }
        
        if (bSuccess == false) {
            return false;
        }
        else {
            if (pUser != null) {
                try {
                    // An InvalidPersonaException is ignored, so login still returns true without
                    // personae being set.
                    pUser.setPersonae(this, new Persona[] { 
                        diraccount.getPersona()
                    });
                }
                catch (InvalidPersonaException pExc) {
                }
            }
            if (isLoggingDebug()) {
                logDebug ("Authenticated as " + pLoginName);
            }
            return true;
        }
     }
     
    
}
