package atg.aop.advisor;

import atg.aop.Pointcut;

import java.lang.reflect.Method;

/**
 * Adds a pointcut to an advisor. For each method, applies decides whether getAdvice should be
 * used.
 */
public interface PointcutAdvisor extends Advisor {
   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/PointcutAdvisor.java#3 $$Change: 1174377 $";
   
   /**
    * @return the Pointcut that defines when the advice should be used.
    */
   public Pointcut getPointcut();

   /**
    * @return true is the advice should be applied.
    */
   public boolean applies(Method pMethod);
}
