package atg.security;

/**
 * Values are bit flags, so masks combine with |. For example, LOGIN_ACCOUNT|PRIVILEGE_ACCOUNT is
 * 0x0005. ANY_ACCOUNT is 0 and means all types, not none.
 */
public interface AccountTypes {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountTypes.java#3 $$Change: 1174377 $";

  /**
   * For methods that need to take a parameter indicating
   * the mask of account types wanted, this value can
   * be used to obtain all of them.
   **/
  public static int ANY_ACCOUNT = 0;

  /**
   * This is an account for a specific user.
   *
   * As a flag, this value can be combined with the following values
   * to indicate the objects deemed acceptable based on account type.  For
   * example, LOGIN_ACCOUNT|GROUP_ACCOUNT means that the object can
   * be either a user or a group.
   **/
  public static int LOGIN_ACCOUNT = 0x0001;

  /**
   * This type indicates a group comprised of members.
   * As a flag, it can be combined with the other values to indicate the
   * objects deemed acceptable based on account type.
   **/
  public static int GROUP_ACCOUNT = 0x0002;

  /**
   * This type is for role accounts.
   * 
   * As a flag, it can be combined with the other values to indicate the
   * objects deemed acceptable based on account type.
   **/
  public static int PRIVILEGE_ACCOUNT = 0x0004;

}
