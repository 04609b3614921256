package atg.repository.loader;

/**
 * Simple implementation of a JobEventListener - prints notifications to System.out when receiving
 * a notification.
 */
public class SimpleJobEventListener implements JobEventListener
{
    /**
     * Each callback writes one line to System.out, prefixed with the method name, so the event
     * kind is visible. The event's own details come from its toString.
     */
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/SimpleJobEventListener.java#3 $$Change: 1174377 $";

    /**
     * prints an event notification to the system console listing the contents of a JobEvent.
     */
    public void jobCreated(JobEvent pEvent) {
        // A null event prints as "null" through string concatenation rather than failing.
        System.out.println("SimpleJobEventListener.jobCreated: " + pEvent);
    }
    /**
     * prints an event notification to the system console listing the contents of a JobEvent.
     */
    public void jobStarted(JobEvent pEvent) {
        System.out.println("SimpleJobEventListener.jobStarted: " + pEvent);
    }
    /**
     * prints an event notification to the system console listing the contents of a JobEvent.
     */
    public void jobCancelled(JobEvent pEvent) {
        System.out.println("SimpleJobEventListener.jobCancelled: " + pEvent);
    }
    /**
     * prints an event notification to the system console listing the contents of a JobEvent.
     */
    public void jobCompleted(JobEvent pEvent) {
        System.out.println("SimpleJobEventListener.jobCompleted: " + pEvent);
    }
    /**
     * prints an event notification to the system console listing the contents of a JobEvent.
     */
    public void jobSuspended(JobEvent pEvent) {
        System.out.println("SimpleJobEventListener.jobSuspended: " + pEvent);
    }
}
