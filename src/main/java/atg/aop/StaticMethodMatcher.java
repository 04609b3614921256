package atg.aop;

import java.lang.reflect.Method;

/**
* A method matcher determined at configuration time. A null condition
* to match on means a 'wildcard' to match on.
 *
 */
public class StaticMethodMatcher implements MethodMatcher {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/StaticMethodMatcher.java#3 $$Change: 1174377 $";

   public Method mMethod = null;
   public Class  mTargetClass = null;

   public StaticMethodMatcher(Method pMethod, Class pClass) {
      mMethod = pMethod;
      mTargetClass = pClass;
   }
   
   public StaticMethodMatcher() {
   }

   /**
    * A null condition to match on means a 'wildcard' to match on
    */
   public boolean matches(Method pMethod, Class pTargetClass){
      // Both conditions null is a full wildcard: every method on every class matches.
      if ((mTargetClass == null) && (mMethod == null)) {
         return true;
      }
      boolean matches = false;

      // A null class or null method matches anything. A set one must be equal, so both set
      // conditions have to match.
      if (mTargetClass == null || mTargetClass.equals(pTargetClass)){
         if ( mMethod == null || mMethod.equals(pMethod)) {
            matches = true;
         }
      }
      return matches;
   }

}
