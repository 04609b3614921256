/*
 * Before-advice that reports each call it precedes. It builds one message with the current time in
 * milliseconds, the method and the target. The message goes to an ApplicationLogging logger if one
 * is set, and to standard output otherwise.
 */
package atg.aop.advisor;

import atg.nucleus.logging.ApplicationLogging;

import java.lang.reflect.Method;

import org.springframework.aop.MethodBeforeAdvice;

/**
* an example interceptor
 *
 */
public class DebugAdvice implements MethodBeforeAdvice {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/DebugAdvice.java#3 $$Change: 1174377 $";

   ApplicationLogging mLogger = null;

   public DebugAdvice() {
   }
   
   public DebugAdvice(ApplicationLogging pLog) {
      mLogger = pLog;
   }

   public void before(Method method, Object[] args, Object target) throws Throwable {
      
      String message = "DebugAdvice: "+System.currentTimeMillis() + " about to invoke "+method +" on target "+target;
      // A null logger, as the no-argument constructor leaves it, falls back to System.out.
      if (mLogger == null) {
         System.out.println(message);
      } else {
         mLogger.logDebug(message);
      }
   }

   /**
    * @return Returns the logger.
    */
   public ApplicationLogging getLogger() {
      return mLogger;
   }
   /**
    * @param pLog Set logger to this.
    */
   public void setLogger(ApplicationLogging pLog) {
      mLogger = pLog;;
   }

}
