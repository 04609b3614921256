package atg.userdirectory;

import atg.security.GenericCertificateUserAuthority;
import atg.security.UserAuthority;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

/**
 * An implementation of atg.security.CertificateUserAuthority that relies on
 * SearchableUserDirectories to map X509 certificate information to profile IDs.
 * <P>
 * Ideally, a SearchableUserDirectory should be able to perform a search for
 * a certificate identified by a Subject's DN. But the UserDirectory interface
 * is not rich enough to enable this. So this class uses an interim soluton.
 * It can extract an attribute from a Subject's DN and then perform a search
 * of a SearchableUserDirectory to find the appropriate user profile.
 * 
 */
public class UserDirectoryCertificateUserAuthority
  extends
    GenericCertificateUserAuthority {

//-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/userdirectory/UserDirectoryCertificateUserAuthority.java#3 $$Change: 1174377 $";
  /**
   * Loaded once at class initialization in the licensed default locale. A missing bundle or key
   * makes the class fail to initialize.
   */
  private static ResourceBundle sResources = 
    ResourceBundle.getBundle ("atg.userdirectory.UserDirectoryCertificateUserAuthorityResources",
        LangLicense.getLicensedDefault ());
  /**
   * MessageFormat patterns. Each use below passes its arguments in a fixed order, for example
   * ATTRIBUTE_MATCH gets attribute name, value, then primary key.
   */
  private static String ATTRIBUTE_MATCH = sResources.getString ("attributeMatch");
  private static String MISSING_ATTRIBUTE_VALUE = sResources.getString ("missingAttributeValue");
  private static String MULTIPLE_ATTRIBUTE_MATCHES = sResources.getString ("multipleAttributeMatches");
  private static String NO_ATTRIBUTE_MATCHES = sResources.getString ("noAttributeMatches");
  private static String NOT_SEARCHABLE_DIRECTORY = sResources.getString ("notSearchableDirectory");
  private static String TOO_MANY = sResources.getString ("tooMany");
//-------------------------------------
  /** The name of the SearchableUserDirectory to use for identifying users by certificate **/
  private String mDirectoryName;
  /** The name of the distinguished name attribute to use when searching. **/
  private String mSubjectAttributeName;
  /** The name of the User attribute to use when searching. **/
  private String mUserAttributeName;
  /** UserDirectory authority **/
  private UserDirectoryUserAuthority mAuthority;

//-------------------------------------
// Properties-
//-------------------------------------

  /**
   * Returns name of the User Directory service used to search for Users by X509 Certificate.
   */
  public String getUserDirectoryName () {
    return mDirectoryName;
  }

  /**
   * Sets the name of the User Directory to be used for locating Users by X509 Certificate
   * to the specified value. This UserDirectory must implement the SearchableUserDirectory interface.
   */
  public void setUserDirectoryName (String name) {
    mDirectoryName = name;
  }

  /**
   * Returns the name of the attribute in the certificate's Subject distinguished name that
   * should be used when searching for users.
   */
  public String getSubjectAttributeName () {
    return mSubjectAttributeName;
  }

  /**
   * Sets the name of the attribute in the certificate's Subject distinguished name that
   * should be used when searching for users 
   */
  public void setSubjectAttributeName (String attributeName) {
    mSubjectAttributeName = attributeName;
  }

  /**
   * Returns the name of the attribute in the User record that should be used when searching for users.
   */
  public String getUserAttributeName () {
    return mUserAttributeName;
  }

  /**
   * Sets the name of the attribute in the User record that should be used when searching for users.
   */
  public void setUserAttributeName (String attributeName) {
    mUserAttributeName = attributeName;
  }
  
  /**
   * Verifies that the User Directory used to search for users identified by authenticated
   * X509 certificates actually implements the SearchableUserDirectory interface. If not,
   * an ERROR message is logged.
   */
  public void doStartService () {
    // The check is skipped when error logging is off, since a log entry is its only effect.
    if (isLoggingError ()) {
      // getUserDirectory reads through the authority, so userAuthority must be set before the
      // service starts.
      UserDirectory directory = getUserDirectory ();
      if (! (directory instanceof SearchableUserDirectory)) {
        logError (NOT_SEARCHABLE_DIRECTORY);
      }
    }
    
  }
  
  /**
   * Returns the UserDirectoryUserAuthority object, or this object if none is set.
   */
  public UserAuthority getUserAuthority () {
    // Falls back to this object when no authority has been set.
    return (mAuthority == null) ? (UserAuthority) this : (UserAuthority) mAuthority;
  }

  /**
   * Sets the authority.
   */
  public void setUserAuthority (UserAuthority authority) {
    // Any authority other than a UserDirectoryUserAuthority fails here with ClassCastException.
    // Null is accepted and restores the fallback above.
    mAuthority =  (UserDirectoryUserAuthority) authority;
  }

//-------------------------------------

  
  /**
   * Uses the designated SearchableUserDirectory to locate the unique id of the user
   * associated with the attribute extracted from the DN. Uses the setting of the
   * subjectAttributeName to extract the value to be used when searching. If there is a missing
   * value, or if there are no or multiple matches, a debug message is logged and null
   * is returned. Otherwise, the value returned by the <code>getPrimaryKey ()</code> of the
   * located User profile is returned.
   */
  protected String findProfileIdFromDN (Map subjectDNProperties) {

    // Extract the attribute to be used for searching
    String attributeValue = (String) subjectDNProperties.get (mSubjectAttributeName);
    // A DN without the configured attribute gives null without any search.
    if (attributeValue == null) {
      if (isLoggingDebug ()) {
        logDebug (MessageFormat.format (MISSING_ATTRIBUTE_VALUE, mSubjectAttributeName));
      }
      return null;
    }

    UserDirectory directory = getUserDirectory ();
    // A directory that cannot be searched gives null with no log entry here. The only error is the
    // one logged at startup.
    if ((directory == null) || (! (directory instanceof SearchableUserDirectory))) {
      return null;
    }

    // Check the directory for matches
    
    SearchableUserDirectory searchableDirectory = (SearchableUserDirectory) directory;
    Set matches;

    try {
      // Exact match only: a user whose value merely starts with or contains the DN value is not
      // found.
      matches = searchableDirectory.findUsersByAttribute (mUserAttributeName,
          attributeValue,
          SearchableUserDirectory.EXACT_MATCH);
    } catch (TooManyResponsesException e) {
      // Too many results is treated the same as no match.
      if (isLoggingDebug ()) {
        logDebug (MessageFormat.format (TOO_MANY, mUserAttributeName, attributeValue));
      }
      return null;
    }
    
    // another sanity check on number of matches.

    if (matches.size () == 0) {
      if (isLoggingDebug ()) {
        logDebug (MessageFormat.format (NO_ATTRIBUTE_MATCHES, mUserAttributeName, attributeValue));
      }
      return null;
    }
    
    // An ambiguous value maps to no one. Two users sharing the value give null, not either of
    // them.
    if (matches.size () > 1) {
      if (isLoggingDebug ()) {
        logDebug (MessageFormat.format (MULTIPLE_ATTRIBUTE_MATCHES, Integer.toString (matches.size ()), 
            mUserAttributeName, attributeValue));
      }
      return null;
    }
    
    // If there was only one match, we can extract the primary key and remove the overlying
    // Set structure.

    Iterator matchIter = matches.iterator ();
    // Exactly one element is left at this point, and it is cast to User.
    User user = (User) matchIter.next ();
    if (isLoggingDebug ()) {
      logDebug (MessageFormat.format (ATTRIBUTE_MATCH, mUserAttributeName, attributeValue,
          user.getPrimaryKey ().toString ()));
    }
    // The primary key's string form is the profile ID returned.
    return user.getPrimaryKey ().toString ();
  }

//-------------------------------------
// Methods -
//-------------------------------------

  /** Get our user directory service from the authority */
  public UserDirectory getUserDirectory () {
    // Returns null when no directory is registered under the configured name, which
    // findProfileIdFromDN treats as no match.
    return (UserDirectory) mAuthority.getUserDirectories().get(mDirectoryName);
  }

}
