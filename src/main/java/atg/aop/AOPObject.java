package atg.aop;

import atg.aop.advisor.Advisor;

/**
 * Every proxy built by AOPProxyFactory implements this; these calls are answered by the invocation
 * handler, never by the target.
 */
public interface AOPObject {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/aop/AOPObject.java#3 $$Change: 1174377 $";

    /*
     * Retrieves the AspectInvocationHandler used to proxy AOP invocations
     * (and kick off the advice chain)
     */
    public AspectInvocationHandler getInvocationHandler();
    
    /*
     * The complete Advisors of the proxy
     */

    public Advisor[] getAdvisors();

    /*
     * Replaces the Advisors of the proxy
     */

    public void setAdvisors(Advisor[] pAdvisors);

}
