package atg.deployment;

//------------------------------------------------------------------------------
/**
 * Tracks, per thread, whether the current thread is part of the deployment
 * process. This class provides static methods to set and query this status.
 */
public class DeploymentContext {

    //----------------------------------------
    /** Class version string. */
    public static final String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/deployment/DeploymentContext.java#1 $$Change: 1179550 $";

    /** Prevent instantiation of DeploymentContext. */
    private DeploymentContext() {
    }

    /** sInDeployment of ThreadLocalVariable type to store deployment status. */
    private static ThreadLocal<Boolean> sInDeployment =
        new ThreadLocal<Boolean>();

    /**
     * Returns true if the current thread is in the deployment
     * process. Returns false otherwise.
     **/
    public static boolean isInDeployment() {
        // A thread that never called setInDeployment has no value, which reads as false.
        Boolean inDeployment = sInDeployment.get();
        if (inDeployment == null || inDeployment.booleanValue() == false) {
            return false;
        }
        return true;
    }

    /** Set the thread local value to indicate deployment. */
    public static void setInDeployment() {
        // Visible only to this thread; threads it starts later do not inherit the flag.
        sInDeployment.set(new Boolean(true));
    }

    /**
     * Set the thread local value to remove the indication of deployment.
     */
    public static void setNotInDeployment() {
        // Removing the entry rather than storing false leaves a pooled thread without a leftover
        // value; isInDeployment then reads false.
        sInDeployment.remove();
    }
}
