package atg.beans;

import java.beans.PropertyEditorSupport;
import java.util.Locale;

/**
 * A property editor whose text form depends on a locale, which must be set before the editor
 * is used.
 */
public abstract class LocalePropertyEditor extends PropertyEditorSupport
{
  /**
   * Sets the locale of the text form.
   * @param pLocale the locale
   */
  public abstract void setLocale(Locale pLocale);
}
