package atg.aop.advisor;

import org.aopalliance.aop.Advice;

/**
 * Supplies the advice an advisor contributes. When it applies is left to subtypes.
 */
public interface Advisor {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/Advisor.java#3 $$Change: 1174377 $";

   /**
    * @return the advice that will apply if applies returns true.
    */
   public Advice getAdvice();
}
