/*
 * Decides whether a method matches any of a set of regular expressions, tested against the
 * declaring class name and method name joined by a dot; setPatterns must run first, since matches
 * returns false while no patterns are set.
 */
package atg.aop;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  RegExMethodMatcher
 */

public class RegExMethodMatcher implements MethodMatcher {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/RegExMethodMatcher.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * 
   * Compiled patterns
   */
  private Pattern[] mCompiledPatterns;
  
  //-------------------------------------
  /**
   * Patterns matched against "declaringClass.methodName"
   */
  String[] mPatterns;

  public void setPatterns(String[] pPatterns) {
    mPatterns = pPatterns;

    // Compiled in step with mPatterns so index i in each array refers to the same expression.
    mCompiledPatterns = new Pattern[pPatterns.length];

    for (int i = 0; i<pPatterns.length; i++) {
      mCompiledPatterns[i] = Pattern.compile(pPatterns[i]);
    }
  }
    
  //-------------------------------------
  /**
   * True if any pattern matches the full method name
   */
  @Override
  public boolean matches(Method pMethod, Class pTargetClass) {


    if (mPatterns==null)
      return false;

    // Uses the declaring class, so an inherited method is named after its superclass; for example,
    // "com.x.Bar.getName" is matched by the pattern "com\.x\.Bar\.get.*".
    String fullName = pMethod.getDeclaringClass().getName() + "." + pMethod.getName();

    for (int i = 0; i<mPatterns.length; i++) {

      Matcher matcher = mCompiledPatterns[i].matcher(fullName);

      // matches() requires the whole name to fit the pattern, not just a substring.
      if (matcher.matches())
        return true;

    }

    return false;
  }
}; // end of class
