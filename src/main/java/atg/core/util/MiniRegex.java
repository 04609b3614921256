package atg.core.util;

import java.util.regex.Pattern;

/**
 * A compiled regular expression that matches whole strings, e.g. "Mozilla/5.*" matches every
 * string that starts with "Mozilla/5".
 */
public class MiniRegex
{
  final Pattern mPattern;

  /**
   * Compiles an expression.
   * @param pExpression the expression (java.util.regex syntax)
   * @throws java.util.regex.PatternSyntaxException if it is malformed
   */
  public MiniRegex(String pExpression) {
    mPattern = Pattern.compile(pExpression);
  }

  /**
   * Returns true if the expression matches the whole string.
   * @param pString the string
   * @return true on a match
   */
  public boolean matches(String pString) {
    return pString != null && mPattern.matcher(pString).matches();
  }
}
