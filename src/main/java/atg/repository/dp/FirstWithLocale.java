package atg.repository.dp;

import java.util.Locale;

/**
 * The derivation method "firstWithLocale": like firstWithAttribute, with the expressions'
 * attribute "locale" (unless "derivationAttribute" names another) and the key the current
 * locale (the attribute "key" when set, else the default locale), then its language alone,
 * then "defaultKey".
 */
public class FirstWithLocale extends FirstWithAttribute
{
  /** the name the method is registered under */
  public static final String DERIVATION_NAME = "firstWithLocale";

  /** Creates the method. */
  public FirstWithLocale() {
    setName(DERIVATION_NAME);
    setDisplayName("First with locale");
  }

  protected String getAttributeName() {
    String name = super.getAttributeName();
    return name == null ? "locale" : name;
  }

  protected String[] getKeys() {
    String[] keys = super.getKeys();
    String locale = keys[0] != null ? keys[0] : Locale.getDefault().toString();
    int u = locale.indexOf('_');
    String language = u > 0 ? locale.substring(0, u) : null;
    return new String[] { locale, language, keys[1] };
  }
}
