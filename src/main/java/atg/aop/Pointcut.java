package atg.aop;

/**
 *  Pointcut interface
 */
public interface Pointcut {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/Pointcut.java#3 $$Change: 1174377 $";

  //-------------------------------------
  /**
   * Gets method matcher involved in this Pointcut
   */
  MethodMatcher getMethodMatcher();
}
