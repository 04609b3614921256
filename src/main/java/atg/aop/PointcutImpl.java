package atg.aop;

/**
 *  PointcutImpl
 */
public class PointcutImpl implements Pointcut {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/PointcutImpl.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Pointcut MethodMatcher
   */
  public MethodMatcher mMethodMatcher;

  //-------------------------------------
  /**
   * Constructor
   */
  public PointcutImpl (MethodMatcher pMethodMatcher) {
    // Subclasses may assign mMethodMatcher directly; the no-argument constructor leaves it null.
    mMethodMatcher = pMethodMatcher;
  }

  //-------------------------------------
  /**
   * Constructor
   */
  public PointcutImpl () {
  }

  //-------------------------------------
  /**
   * Gets method matcher involved in this Pointcut
   */
  @Override
  public MethodMatcher getMethodMatcher() {
    return mMethodMatcher;
  }
}; // end of class
