package atg.aop;

import java.lang.reflect.Method;

/**
 *  Method matcher used by pointcuts
 */

public interface MethodMatcher {
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/MethodMatcher.java#3 $$Change: 1174377 $";

  /**
   * Check whether the method matches.
   * @param method the method
   * @param targetClass the target class
   * @return whether there's a match
   */
  boolean matches(Method method, Class targetClass);

}
