/*
 * Builds a pointcut for one public no-argument method, found by name on the given class. It
 * installs a StaticMethodMatcher for that method and class as the inherited matcher.
 */
package atg.aop;

import java.lang.reflect.Method;

/**
* A pointcut is a conjunction of a ClassFilter and a MethodMatcher.
 *
 */
public class StaticMethodNamePointcut extends PointcutImpl {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/StaticMethodNamePointcut.java#3 $$Change: 1174377 $";

   Method mMethod = null;
   public Method getMethod() { return mMethod; }
   
   public StaticMethodNamePointcut(String pName, Class pClass) throws NoSuchMethodException {
      // Throws NoSuchMethodException when the class has no public no-argument method with this
      // name.
      mMethod = pClass.getMethod(pName);
      StaticMethodMatcher smm = new StaticMethodMatcher(mMethod, pClass);
      mMethodMatcher = smm;
   }
}
