package atg.aop.advisor;

import atg.aop.Pointcut;

import java.lang.reflect.Method;

import org.aopalliance.aop.Advice;

/**
* this class is a POJO that aggregates Pointcut and
* advice. We need a class that implements
* PointcutAdvisor so that it can be easily instantiated
* and configured in the advisor
* service's advisors.
 *
 */
public class PointcutAdvisorImpl implements PointcutAdvisor {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/PointcutAdvisorImpl.java#3 $$Change: 1174377 $";
   
   /**
    * The pointcut. if null, the advice is assumed to always apply 
    */
   public Pointcut mPointcut = null;

   /** the advice */
   public Advice mAdvice = null;

   /**
    * Either argument may be null. A null pointcut makes the advice apply to every method.
    */
   public PointcutAdvisorImpl(Pointcut pPointcut, Advice pAdvice) {
      mPointcut = pPointcut;
      mAdvice = pAdvice;
   }
   
   public PointcutAdvisorImpl () {
   }   

   /** @see atg.aop.advisor.PointcutAdvisor#getPointcut() */
   public Pointcut getPointcut() {
      return mPointcut;
   }

   /** @see atg.aop.advisor.PointcutAdvisor#getAdvice(). */
   public Advice getAdvice() {
     return mAdvice;
   }

   public void setAdvice(Advice pAdvice) {
      mAdvice = pAdvice;
   }

   public void setPointcut( Pointcut pPointcut ) {
      mPointcut = pPointcut;
   }

   /**
    * @see atg.aop.advisor.PointcutAdvisor#applies(java.lang.reflect.Method).
    * returns true if the pointcut is null (meaning that it applies to anything)
    * or if pMethod matches the pointcut. Returns false if pMethod is null
    * or does not match.
    */
   public boolean applies(Method pMethod) {
      // The null-pointcut check comes first, so it returns true even for a null method.
      if (mPointcut == null) {
         return true;
      }
      if (pMethod == null) {
         return false;
      }
      // The matcher is given the method's declaring class, not the class of the object being
      // called. A matcher bound to a subclass therefore sees the superclass for inherited methods.
      return mPointcut.getMethodMatcher().matches(pMethod, pMethod.getDeclaringClass());
   }
}
