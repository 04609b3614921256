package atg.security;

import java.util.Comparator;

/**
 * This is an abstract class whose subclasses implement a Comparator that 
 * compares two Account objects of any type (including user, group, and
 * role types).  
 *
 * <P>
 * The BY_DESCRIPTION comparator first compares the Account's description
 * (if any) as obtained from getDescription.  If they are equal, the Account's
 * name (as obtained from getAccountName() is compared.
 *
 * <P>
 * The BY_FIRST_NAME and BY_LAST_NAME comparators first compare 
 * the first (or last) name attributes as obtained using getFirstName 
 * and getLastName.  If those are equal, the first (or last) name of the other
 * unused attribute is compared.  If those are equal, the account name
 * is compared.
 *
 * <P>
 * This class also provides static utility methods for getting or comparing
 * the attribute names.  
 **/
public abstract class AccountComparator implements Comparator {


  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/AccountComparator.java#3 $$Change: 1174377 $";
  /**
   * The comparators are stateless, so one shared instance of each serves every caller.
   * LoginComparator has no public constant.
   */
  public static final Comparator BY_DESCRIPTION = new DescriptionComparator();
  public static final Comparator BY_FIRST_NAME = new FirstNameComparator();
  public static final Comparator BY_LAST_NAME = new LastNameComparator();

  /**
   * Returns an integer indicating the relative order of the two strings
   * where any null value is considered to be the lowest possible value
   * (when considered among the other nonnull values).
   **/
  protected static int compareStrings(String s1, String s2) {
    // Null sorts before every non-null value: compareStrings(null, "a") is -1, and
    // compareStrings(null, null) is 0.
    if (s1 == null) {
      if (s2 == null) return 0;
      return -1;
    }
    else if (s2 == null) return 1;
    // Ordering ignores case, so "smith" and "Smith" tie and fall through to the next key.
    // equalStrings is case-sensitive, so two accounts that compare as 0 need not be equal under
    // equals(Object, Object).
    return s1.compareToIgnoreCase(s2);
  }

  /**
   * Returns whether or not the two strings are equal where either
   * one is permitted to be null.
   **/
  protected static boolean equalStrings(String s1, String s2) {
    if (s1 == null) return (s2 == null);
    if (s2 == null) return false;
    return s1.equals(s2);
  }

  /**
   * Returns the value of the description attribute as defined by the
   * Account's Account Manager, or null if not defined.
   **/
  public static String getDescription(Account pAccount) {
    // The account must have a manager. When the manager names no description attribute, the result
    // is null, which sorts first.
    String attribName = pAccount.getAccountManager().getDescriptionAttribute();
    if (attribName == null) return null;
    return pAccount.getAttribute(attribName);
  }

  /**
   * Returns the value of the first name attribute as defined by the
   * Account's Account Manager, or null if not defined.
   **/
  public static String getFirstName(Account pAccount) {
    String attribName = pAccount.getAccountManager().getFirstNameAttribute();
    if (attribName == null) return null;
    return pAccount.getAttribute(attribName);
  }

  /**
   * Returns the value of the last name attribute as defined by the
   * Account's Account Manager, or null if not defined.
   **/
  public static String getLastName(Account pAccount) {
    String attribName = pAccount.getAccountManager().getLastNameAttribute();
    if (attribName == null) return null;
    return pAccount.getAttribute(attribName);
  }

  /**
   * Determines if the given Accounts contain the same information
   * (where equality means the name and descriptive attributes are equal
   * as determined by equalStrings).
   **/
  public static boolean equals(Object o1, Object o2) {
    // Both arguments must be Accounts, or a ClassCastException is thrown. This is a static
    // two-argument helper, not an override of Object.equals.
    Account a1 = (Account)o1;
    Account a2 = (Account)o2;
    // All four fields must match: name, description, first name and last name.
    if (! equalStrings(a1.getAccountName(), a2.getAccountName())) return false;
    if (! equalStrings(getDescription(a1), getDescription(a2))) return false;
    if (! equalStrings(getFirstName(a1), getFirstName(a2))) return false;
    return equalStrings(getLastName(a1), getLastName(a2));
  }

  //-------------------------------------------------------------------------
  // inner class DescriptionComparator
  //-------------------------------------------------------------------------
  /**
   * The DescriptionComparator sorts by description (if any), and then by
   * username in case they are equal.
   **/
  static class DescriptionComparator extends AccountComparator {
    public int compare(Object o1, Object o2) {
      Account a1 = (Account)o1;
      Account a2 = (Account)o2;
      // Accounts with the same description, or with none, are ordered by account name.
      int result = compareStrings(getDescription(a1), getDescription(a2));
      if (result != 0) return result;
      return compareStrings(a1.getAccountName(), a2.getAccountName());
    }
  }

  //-------------------------------------------------------------------------
  // inner class FirstNameComparator
  //-------------------------------------------------------------------------
  /**
   * The FirstNameComparator sorts by first name, then by last name (perhaps two
   * people have the same first name), and then by username.
   **/
  static class FirstNameComparator extends AccountComparator {
    public int compare(Object o1, Object o2) {
      Account a1 = (Account)o1;
      Account a2 = (Account)o2;
      // Accounts without a first name sort together at the start. Ties fall back to last name,
      // then account name.
      int result = compareStrings(getFirstName(a1), getFirstName(a2));
      if (result != 0) return result;
      result = compareStrings(getLastName(a1), getLastName(a2));
      if (result != 0) return result;
      return compareStrings(a1.getAccountName(), a2.getAccountName());
    }
  }

  //-------------------------------------------------------------------------
  // inner class LastNameComparator
  //-------------------------------------------------------------------------
  /**
   * The LastNameComparator sorts by last name, then by first name (perhaps two
   * people have the same last name), and then by username.
   **/
  static class LastNameComparator extends AccountComparator {
    public int compare(Object o1, Object o2) {
      Account a1 = (Account)o1;
      Account a2 = (Account)o2;
      // Ties on last name fall back to first name, then account name. Missing names sort first at
      // each step.
      int result = compareStrings(getLastName(a1), getLastName(a2));
      if (result != 0) return result;
      result = compareStrings(getFirstName(a1), getFirstName(a2));
      if (result != 0) return result;
      return compareStrings(a1.getAccountName(), a2.getAccountName());
    }
  }

  //-------------------------------------------------------------------------
  // inner class LoginComparator
  //-------------------------------------------------------------------------
  /**
   * The LoginComparator sorts by username, and then by last name, and then
   * by first name.
   **/
  static class LoginComparator extends AccountComparator {
    public int compare(Object o1, Object o2) {
      Account a1 = (Account)o1;
      Account a2 = (Account)o2;
      // Account names usually differ, so the name keys that follow mostly break ties between
      // accounts without a name.
      int result = compareStrings(a1.getAccountName(), a2.getAccountName());
      if (result != 0) return result;
      result = compareStrings(getLastName(a1), getLastName(a2));
      if (result != 0) return result;
      return compareStrings(getFirstName(a1), getFirstName(a2));
    }
  }
}
