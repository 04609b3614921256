/*
 * Interceptor that wraps each intercepted call in a transaction demarcation. It begins before
 * proceeding and marks the transaction rollback-only if the call throws. It always ends the
 * demarcation afterwards and logs each step at debug level.
 */
package atg.aop.advisor;

import atg.dtm.UserTransactionDemarcation;
import atg.nucleus.GenericService;

import javax.transaction.UserTransaction;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
* an example interceptor
 *
 */
public class TransactionAdvice extends GenericService implements MethodInterceptor {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/TransactionAdvice.java#3 $$Change: 1174377 $";

   /* (non-Javadoc)
    * @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation)
    */
   public Object invoke(MethodInvocation pInvoke) throws Throwable {
      boolean success = false;
      UserTransactionDemarcation utd = new UserTransactionDemarcation();
      try {
         utd.begin();
         logDebug(pInvoke.getThis()+" begin transaction "+utd.getUserTransaction());
         Object ret = pInvoke.proceed();
         success = true;
         return ret;
      } finally {
         try {
            // success is set only after proceed returns, so any exception or error from the call
            // reaches this branch.
            if (!success) {
               UserTransaction ut = utd.getUserTransaction();
               ut.setRollbackOnly();
               logDebug(pInvoke.getThis()+" mark for rollback "+utd.getUserTransaction());
            }
         } finally {
            // Runs in a nested finally, so end is reached even if marking for rollback throws.
            logDebug(pInvoke.getThis()+" end transaction "+utd.getUserTransaction());
            utd.end();
         }
      }
   }

}
