package atg.security;

import atg.nucleus.GenericService;
import java.util.Map;

/**
 * Checks a new password against the configured rules: a minimum length, the least number
 * of digits, letters and other characters it must hold and, with an enabled previous-N
 * password manager, that it is none of the user's previous passwords. After a check that
 * fails, {@link #getLastRuleCheckedDescription} says which rule failed.
 */
public class PasswordRuleChecker extends GenericService {

  private boolean mEnabled = true;
  private int mMinLength = 8;
  private int mMinDigits;
  private int mMinLetters;
  private int mMinOtherCharacters;
  private PreviousNPasswordManager mPreviousNPasswordManager;
  private String mLastRuleCheckedDescription;

  /** Returns true if the rules are checked. */
  public boolean isEnabled() { return mEnabled; }
  /** Sets whether the rules are checked. */
  public void setEnabled(boolean pEnabled) { mEnabled = pEnabled; }

  /** Returns the minimum length. */
  public int getMinLength() { return mMinLength; }
  /** Sets the minimum length. */
  public void setMinLength(int pMinLength) { mMinLength = pMinLength; }

  /** Returns the least number of digits. */
  public int getMinDigits() { return mMinDigits; }
  /** Sets the least number of digits. */
  public void setMinDigits(int pMinDigits) { mMinDigits = pMinDigits; }

  /** Returns the least number of letters. */
  public int getMinLetters() { return mMinLetters; }
  /** Sets the least number of letters. */
  public void setMinLetters(int pMinLetters) { mMinLetters = pMinLetters; }

  /** Returns the least number of characters that are neither letters nor digits. */
  public int getMinOtherCharacters() { return mMinOtherCharacters; }
  /** Sets the least number of characters that are neither letters nor digits. */
  public void setMinOtherCharacters(int pMin) { mMinOtherCharacters = pMin; }

  /** Returns the manager of the previous passwords that a new password may not be, or null. */
  public PreviousNPasswordManager getPreviousNPasswordManager() { return mPreviousNPasswordManager; }
  /** Sets the manager of the previous passwords that a new password may not be. */
  public void setPreviousNPasswordManager(PreviousNPasswordManager pManager) { mPreviousNPasswordManager = pManager; }

  /** Returns the description of the rule that the last check failed on, or null. */
  public String getLastRuleCheckedDescription() { return mLastRuleCheckedDescription; }

  /**
   * Returns true if the password keeps all the rules.
   * @param pPassword the new password
   * @param pParams further values of the check, handed to the previous-N password manager, or null
   */
  public boolean checkRules(String pPassword, Map pParams) {
    mLastRuleCheckedDescription = null;
    if (pPassword == null || pPassword.length() < mMinLength)
      return fail("The password must be at least " + mMinLength + " characters long.");
    int digits = 0, letters = 0, others = 0;
    for (int i = 0; i < pPassword.length(); i++) {
      char c = pPassword.charAt(i);
      if (Character.isDigit(c)) digits++;
      else if (Character.isLetter(c)) letters++;
      else others++;
    }
    if (digits < mMinDigits) return fail("The password must hold at least " + mMinDigits + " digits.");
    if (letters < mMinLetters) return fail("The password must hold at least " + mMinLetters + " letters.");
    if (others < mMinOtherCharacters)
      return fail("The password must hold at least " + mMinOtherCharacters + " characters that are neither letters nor digits.");
    PreviousNPasswordManager previous = mPreviousNPasswordManager;
    if (previous != null && previous.isEnabled() && (pParams == null ? previous.previousPasswordsContains(pPassword)
                                                     : previous.previousPasswordsContains(pPassword, pParams)))
      return fail("The password must not be one of the last " + previous.getPreviousN() + " passwords.");
    return true;
  }

  private boolean fail(String pDescription) {
    mLastRuleCheckedDescription = pDescription;
    return false;
  }
}
