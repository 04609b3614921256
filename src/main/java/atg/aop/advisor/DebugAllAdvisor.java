/*
 * Nucleus advisor service that gives a new DebugAdvice this service as its logger, so advice
 * messages go through the service's debug logging.
 */
package atg.aop.advisor;

/**
* an example interceptor service
 *
 */
public class DebugAllAdvisor extends GenericServicePointcutAdvisor {

   public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/advisor/DebugAllAdvisor.java#3 $$Change: 1174377 $";
   public DebugAllAdvisor() {
      super();
      setAdvice(new DebugAdvice(this));
   }

   public void doStartService() {
      System.out.println("DebugAllAdvisor starting");
      logDebug("starting");
   }
}
