package atg.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static string helpers: splitting, joining, trimming, escaping.
 */
public class StringUtils
{
  private static final String[] EMPTY = new String[0];

  /** Not instantiated. */
  private StringUtils() {}

  /**
   * Returns true if the string is null or has no characters.
   * @param pString the string
   * @return true if null or ""
   */
  public static boolean isEmpty(String pString) {
    return pString == null || pString.length() == 0;
  }

  /**
   * Returns true if the string is null, empty or only whitespace.
   * @param pString the string
   * @return true if blank
   */
  public static boolean isBlank(String pString) {
    return pString == null || pString.trim().length() == 0;
  }

  /**
   * Trims the string, returning null if the result is empty.
   * @param pString the string, may be null
   * @return the trimmed string or null
   */
  public static String trimToNull(String pString) {
    if (pString == null) return null;
    String s = pString.trim();
    return s.length() == 0 ? null : s;
  }

  /**
   * Returns pString, or pDefault if pString is blank.
   * @param pString the string
   * @param pDefault the value used when pString is blank
   * @return pString or pDefault
   */
  public static String extractStringIfBlank(String pString, String pDefault) {
    return isBlank(pString) ? pDefault : pString;
  }

  /**
   * Returns pString, or pDefault if pString is empty.
   * @param pString the string
   * @param pDefault the value used when pString is empty
   * @return pString or pDefault
   */
  public static String extractStringIfEmpty(String pString, String pDefault) {
    return isEmpty(pString) ? pDefault : pString;
  }

  /**
   * Splits a string at every occurrence of a character. A null or empty string gives an empty
   * array; empty pieces between separators are kept.
   * @param pString the string
   * @param pChar the separator
   * @return the pieces
   */
  public static String[] splitStringAtCharacter(String pString, char pChar) {
    if (pString == null || pString.length() == 0) return EMPTY;
    List<String> l = new ArrayList<>();
    int start = 0;
    int ix;
    while ((ix = pString.indexOf(pChar, start)) >= 0) {
      l.add(pString.substring(start, ix));
      start = ix + 1;
    }
    l.add(pString.substring(start));
    return l.toArray(EMPTY);
  }

  /**
   * Splits a string at every occurrence of a separator string. A null or empty string gives an
   * empty array.
   * @param pString the string
   * @param pSeparator the separator
   * @return the pieces
   */
  public static String[] splitStringAtString(String pString, String pSeparator) {
    if (pString == null || pString.length() == 0) return EMPTY;
    if (pSeparator == null || pSeparator.length() == 0) return new String[] { pString };
    List<String> l = new ArrayList<>();
    int start = 0;
    int ix;
    while ((ix = pString.indexOf(pSeparator, start)) >= 0) {
      l.add(pString.substring(start, ix));
      start = ix + pSeparator.length();
    }
    l.add(pString.substring(start));
    return l.toArray(EMPTY);
  }

  /**
   * Splits a string at a character, honouring quoting: a separator inside double quotes, or one
   * escaped with a backslash, does not split. Quotes and escaping backslashes are removed from
   * the pieces. A null or empty string gives an empty array.
   * @param pString the string
   * @param pChar the separator
   * @return the pieces
   */
  public static String[] splitStringAtCharacterWithQuoting(String pString, char pChar) {
    if (pString == null || pString.length() == 0) return EMPTY;
    List<String> l = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    int len = pString.length();
    for (int i = 0; i < len; i++) {
      char c = pString.charAt(i);
      if (c == '\\' && i + 1 < len) {
        cur.append(pString.charAt(++i));
      }
      else if (c == '"') {
        quoted = !quoted;
      }
      else if (c == pChar && !quoted) {
        l.add(cur.toString());
        cur.setLength(0);
      }
      else {
        cur.append(c);
      }
    }
    l.add(cur.toString());
    return l.toArray(EMPTY);
  }

  /**
   * Joins strings with a separator character.
   * @param pStrings the strings
   * @param pSeparator the separator
   * @return the joined string, "" for an empty array
   */
  public static String joinStrings(String[] pStrings, char pSeparator) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < pStrings.length; i++) {
      if (i > 0) b.append(pSeparator);
      b.append(pStrings[i]);
    }
    return b.toString();
  }

  /**
   * Makes a separated list of the string forms of the objects.
   * @param pObjects the objects
   * @param pSeparator the separator
   * @return the list as a string
   */
  public static String makeList(Object[] pObjects, String pSeparator) {
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < pObjects.length; i++) {
      if (i > 0) b.append(pSeparator);
      b.append(pObjects[i]);
    }
    return b.toString();
  }

  /**
   * Replaces every occurrence of pFrom in pString with pTo.
   * @param pString the string, may be null
   * @param pFrom the text to replace
   * @param pTo the replacement
   * @return the new string
   */
  public static String replace(String pString, String pFrom, String pTo) {
    if (pString == null || pFrom == null || pFrom.length() == 0) return pString;
    return pString.replace(pFrom, pTo == null ? "" : pTo);
  }

  /**
   * Replaces every occurrence of the character pFrom in pString with pTo.
   * @param pString the string, may be null
   * @param pFrom the character to replace
   * @param pTo the replacement
   * @return the new string
   */
  public static String replace(String pString, char pFrom, String pTo) {
    return replace(pString, String.valueOf(pFrom), pTo);
  }

  /**
   * Lower-cases a string in a locale-independent way.
   * @param pString the string, may be null
   * @return the lower-cased string
   */
  public static String toLowerCase(String pString) {
    return pString == null ? null : pString.toLowerCase(java.util.Locale.ROOT);
  }

  /**
   * Upper-cases a string in a locale-independent way.
   * @param pString the string, may be null
   * @return the upper-cased string
   */
  public static String toUpperCase(String pString) {
    return pString == null ? null : pString.toUpperCase(java.util.Locale.ROOT);
  }

  /**
   * Escapes the characters of a string that are special in HTML (&amp; &lt; &gt; &quot; ').
   * @param pString the string, may be null
   * @return the escaped string
   */
  public static String escapeHtmlString(String pString) {
    if (pString == null) return null;
    StringBuilder b = new StringBuilder(pString.length() + 16);
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      switch (c) {
        case '&': b.append("&amp;"); break;
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '"': b.append("&quot;"); break;
        case '\'': b.append("&#39;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * Encodes a string as a double-quoted Java string literal, escaping quotes, backslashes and
   * control characters.
   * @param pString the string
   * @return the literal
   */
  public static String encodeToJavaString(String pString) {
    StringBuilder b = new StringBuilder(pString.length() + 2);
    b.append('"');
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      switch (c) {
        case '"': b.append("\\\""); break;
        case '\\': b.append("\\\\"); break;
        case '\n': b.append("\\n"); break;
        case '\r': b.append("\\r"); break;
        case '\t': b.append("\\t"); break;
        default:
          if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
          else b.append(c);
      }
    }
    b.append('"');
    return b.toString();
  }

  /**
   * Escapes a string so that it matches literally inside a regular expression.
   * @param pString the string
   * @return the escaped string
   */
  public static String literalizeForRegex(String pString) {
    if (pString == null) return null;
    StringBuilder b = new StringBuilder();
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      if ("\\^$.|?*+()[]{}".indexOf(c) >= 0) b.append('\\');
      b.append(c);
    }
    return b.toString();
  }

  /**
   * Returns true if the string is non-empty and holds only letters, digits and underscores (no
   * dashes).
   * @param pString the string
   * @return true if it holds only those characters
   */
  public static boolean isAlphaNumOnlyNoDash(String pString) {
    if (pString == null || pString.length() == 0) return false;
    for (int i = 0; i < pString.length(); i++) {
      char c = pString.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_') return false;
    }
    return true;
  }
}
