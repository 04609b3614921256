package atg.servlet;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * Chooses the character set a response in a given locale is written in.
 */
public interface LocaleToCharsetMapper
{
  /**
   * Returns the charset for a locale.
   * @param pRequest the request being answered
   * @param pLocale the locale of the response
   * @return the charset name, or null if none is known
   */
  public String findCharset(HttpServletRequest pRequest, Locale pLocale);
}
