package atg.aop.advisor;

import atg.aop.Pointcut;
import atg.nucleus.GenericService;

import java.lang.reflect.Method;

import org.aopalliance.aop.Advice;

/**
* this class is a Nucleus service that aggregates
* a PointcutAdvisorImpl. We need a service that implements
* PointcutAdvisor so that it can be configured in the advisor
* service's advisors.
 *
 */
public class GenericServicePointcutAdvisor extends GenericService
implements PointcutAdvisor {
   
   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/GenericServicePointcutAdvisor.java#3 $$Change: 1174377 $";

   /**
    * All PointcutAdvisor calls go to this inner advisor. Its pointcut starts null and nothing here
    * sets it, so applies returns true for every method.
    */
   PointcutAdvisorImpl mAdvisor = new PointcutAdvisorImpl();

   /**
    * Replaces the advice held by the inner advisor. The pointcut is left unchanged.
    */
   public void setAdvice(Advice pAdvice) {
      mAdvisor.setAdvice(pAdvice);
   }

   /** @see atg.aop.advisor.PointcutAdvisor#applies(java.lang.reflect.Method) */
   public boolean applies(Method pMethod) {
      return mAdvisor.applies(pMethod);
   }

   /** @see atg.aop.advisor.PointcutAdvisor#getAdvice() */
   public Advice getAdvice() {
     return mAdvisor.getAdvice();
   }

   /** @see atg.aop.advisor.PointcutAdvisor#getPointcut() */
   public Pointcut getPointcut() {
      return mAdvisor.getPointcut();
   }

}
