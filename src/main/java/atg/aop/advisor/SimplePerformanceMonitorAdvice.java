/*
 * Interceptor that times each intercepted call with PerformanceMonitor. The operation is named
 * after the method and grouped under a fixed prefix plus the target's toString. It starts before
 * proceeding, then ends if the call returned normally or is cancelled if it threw.
 */
package atg.aop.advisor;

import atg.nucleus.GenericService;
import atg.service.perfmonitor.PerformanceMonitor;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class SimplePerformanceMonitorAdvice extends GenericService implements MethodInterceptor {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/SimplePerformanceMonitorAdvice.java#3 $$Change: 1174377 $";

   private static String mPerfGroup;
   private static final String GROUP_NAME = "Method Invocation";
   
   public Object invoke(MethodInvocation pInvoke) throws Throwable {
      String opname = null;
      opname = pInvoke.getMethod().toString();
      String groupName = GROUP_NAME+" "+pInvoke.getThis().toString();

      PerformanceMonitor.startOperation(groupName,opname);
      boolean success = false;
      try {
         Object ret = pInvoke.proceed();
         success = true;
         return ret;
      } finally {
         // success stays false when proceed throws, so failed calls are cancelled instead of being
         // recorded.
         if (success) {
            PerformanceMonitor.endOperation(groupName,opname);
         } else {
            PerformanceMonitor.cancelOperation(groupName,opname);
         }
      }
   }
    
}
