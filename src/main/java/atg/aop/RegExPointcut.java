/*
 * Pointcut whose method matcher is always a RegExMethodMatcher, with the patterns kept here and
 * forwarded to that matcher.
 */
package atg.aop;

/**
 *  RegExPointcut
 */
public class RegExPointcut extends PointcutImpl {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/RegExPointcut.java#3 $$Change: 1174377 $";

  public RegExPointcut () {
    mMethodMatcher = new RegExMethodMatcher();
  }
  //-------------------------------------
  /**
   * Patterns passed on to the method matcher
   */
  String[] mPatterns;

  public RegExPointcut (String[] pPatterns) {
    // Runs the no-argument constructor first so the matcher exists before the patterns reach it.
    this();

    mPatterns = pPatterns;

    ((RegExMethodMatcher)mMethodMatcher).setPatterns(pPatterns);
  }

  public String[] getPatterns() {
    return mPatterns;
  }
    
  public void setPatterns(String[] pPatterns) {
    mPatterns = pPatterns;

    ((RegExMethodMatcher)mMethodMatcher).setPatterns(pPatterns);
  }

}; // end of class
