package atg.security;

/**
 * An account that can give display names for its attributes.
 */
public interface I18nAccount extends Account {

  /** Returns the display name of the attribute, or null if it has none. */
  public String getDisplayNameForAttribute(String pAttribute);
}
