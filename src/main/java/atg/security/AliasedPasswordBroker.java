package atg.security;

/**
 * A password broker that stores and returns passwords by alias.
 **/


public interface AliasedPasswordBroker {
    public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/security/AliasedPasswordBroker.java#3 $$Change: 1174377 $";
    

    // Sets the password stored under the given alias.
    public boolean setPassword(String pAlias, String pPassword) throws PasswordBrokerException;

    // Returns the password stored under the given alias.
    public String getPassword(String pAlias) throws PasswordBrokerException;
}
