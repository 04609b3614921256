package atg.service.fluoroscope;

/**
 * Converts a glob pattern, such as "/admin/*.jsp" or "/img/??.gif", into the text of a
 * java.util.regex regular expression. "*" matches any run of characters (within a path
 * segment, unless the options let it cross "/"), "?" one character, "[...]" a character class,
 * "{a,b}" one of its alternatives, and "\" quotes the next character. Everything else matches
 * itself.
 */
public class GlobToRegularExpression {

  /**
   * Options of a conversion.
   */
  public static class Options {
    private boolean mStarMatchesSlash = true;
    private boolean mCaseInsensitive = false;

    /**
     * Sets whether "*" and "?" may match "/".
     * @param pStarMatchesSlash true to let them (the default)
     */
    public void setStarMatchesSlash(boolean pStarMatchesSlash) { mStarMatchesSlash = pStarMatchesSlash; }
    /** @return whether "*" and "?" may match "/" */
    public boolean isStarMatchesSlash() { return mStarMatchesSlash; }

    /**
     * Sets whether letters match regardless of case.
     * @param pCaseInsensitive true to ignore case
     */
    public void setCaseInsensitive(boolean pCaseInsensitive) { mCaseInsensitive = pCaseInsensitive; }
    /** @return whether letters match regardless of case */
    public boolean isCaseInsensitive() { return mCaseInsensitive; }
  }

  /**
   * Converts a glob to a regular expression.
   * @param pGlob the glob's characters
   * @param pOptions the options, or null for the defaults
   * @return the regular expression, without anchors
   */
  public static String convertGlobToRegularExpression(char[] pGlob, Options pOptions) {
    if (pOptions == null)
      pOptions = new Options();
    String any = pOptions.isStarMatchesSlash() ? "." : "[^/]";
    StringBuilder result = new StringBuilder();
    if (pOptions.isCaseInsensitive())
      result.append("(?i)");
    int braces = 0;
    boolean inClass = false;
    for (int i = 0; i < pGlob.length; i++) {
      char c = pGlob[i];
      if (inClass) {
        if (c == ']')
          inClass = false;
        if (c == '\\' && i + 1 < pGlob.length) {
          result.append('\\').append(pGlob[++i]);
          continue;
        }
        result.append(c);
        continue;
      }
      switch (c) {
        case '*':
          result.append(any).append('*');
          break;
        case '?':
          result.append(any);
          break;
        case '[':
          inClass = true;
          result.append('[');
          if (i + 1 < pGlob.length && pGlob[i + 1] == '!') {
            result.append('^');
            i++;
          }
          break;
        case '{':
          braces++;
          result.append("(?:");
          break;
        case '}':
          if (braces > 0) {
            braces--;
            result.append(')');
          }
          else
            result.append("\\}");
          break;
        case ',':
          result.append(braces > 0 ? "|" : ",");
          break;
        case '\\':
          if (i + 1 < pGlob.length)
            quote(result, pGlob[++i]);
          else
            result.append("\\\\");
          break;
        default:
          quote(result, c);
      }
    }
    return result.toString();
  }

  private static void quote(StringBuilder pOut, char pChar) {
    if ("\\.[]{}()<>*+-=!?^$|".indexOf(pChar) >= 0)
      pOut.append('\\');
    pOut.append(pChar);
  }
}
