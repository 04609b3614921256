package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the derived property classes, and the translation of queries on derived
 * properties.
 */
public class DerivedProperties
{
  static final String RESOURCE_BUNDLE = "atg.repository.dp.DerivedPropertyResources";

  static ResourceBundle sBundle;

  static synchronized ResourceBundle bundle() {
    if (sBundle == null)
      sBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
    return sBundle;
  }

  /** Returns the message of the key with the arguments filled in. */
  public static String format(String pKey, Object... pArgs) {
    String pattern;
    try {
      pattern = bundle().getString(pKey);
    }
    catch (MissingResourceException e) {
      return pKey;
    }
    return MessageFormat.format(pattern, pArgs);
  }

  /** Returns a RepositoryException with the message of the key. */
  public static RepositoryException err(String pKey, Object... pArgs) {
    return new RepositoryException(format(pKey, pArgs));
  }

  /**
   * Translates a query on derived properties into a query on the properties they are derived
   * from; a builder that is not a DerivedPropertyQueryBuilder leaves the query as it is.
   */
  public static TranslationContext translateQuery(Query pQuery, QueryBuilder pBuilder,
                                                  Object[] pParameterValues)
    throws RepositoryException {
    TranslationContext c = new TranslationContext(pBuilder, pParameterValues);
    if (pBuilder instanceof DerivedPropertyQueryBuilder)
      c.setQuery(((DerivedPropertyQueryBuilder) pBuilder).rebuild(pQuery, c));
    else
      c.setQuery(pQuery);
    return c;
  }
}
