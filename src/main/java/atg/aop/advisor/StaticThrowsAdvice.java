/*
 * Throws-advice interface with one afterThrowing method, which receives the called method, its
 * arguments, the target and the thrown Throwable.
 */
package atg.aop.advisor;

import java.lang.reflect.Method;

import org.springframework.aop.ThrowsAdvice;

public interface StaticThrowsAdvice
  extends ThrowsAdvice
{
  
   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/StaticThrowsAdvice.java#3 $$Change: 1174377 $";

  void afterThrowing(Method pMethod, Object[] pArgs, Object pTarget,
                     Throwable pThrowable)
    throws Throwable;
}
