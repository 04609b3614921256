package atg.security;

/**
 * 
 * <p>
 * Password hashing with a user id. This interface has been created because
 * password hashing could not be configured in UserAuthority.
 * 
 */
public interface PasswordHasher2 extends PasswordHasher {
	public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/PasswordHasher2.java#3 $$Change: 1174377 $";

	/**
	 * @return a Hash generated key
	 * */
	@Override
	public Object getPasswordHashKey();

	/**
	 * @return the password hasher to use at login
	 * */
	@Override
	public PasswordHasher getLoginPasswordHasher();

	/**
	 * @return an encrypted password
	 * 
	 * Generate a hashed password using the passed values
	 * 
	 * @param pLogin
	 *            User user id in order to create a salt value
	 * @param pPassword
	 *            Password that should be encrypted
	 */
	public String encryptPassword(String pLogin, String pPassword);

	/**
	 * @return True or False for user password against stored value
	 * 
	 * Verify that a login-entered password is the same as the one stored in a
	 * profile, after accounting for hashing. This method has only indirect
	 * knowledge of the profile, hence the other things it needs to know about
	 * it are passed here.
	 * 
	 * @param pLogin
	 *            The Login id to compare on
	 * @param pLoginPassword
	 *            The String entered from a login form
	 * @param pEncryptedPassword
	 *            The String stored in the profile
	 * @param pHashKey
	 *            The salt (eg) to compare on
	 */
	public boolean checkPassword(String pLogin, String pLoginPassword,
			String pEncryptedPassword, Object pHashKey);

	/**
	 * @return an hased password
	 * 
	 * @param pLogin
	 *            User id to create the salt value
	 * @param pPassword
	 *            Password that should be encrypted
	 */
	public String hashPasswordForLogin(String pLogin, String pPassword);

}
