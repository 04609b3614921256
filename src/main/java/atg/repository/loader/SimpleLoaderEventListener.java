package atg.repository.loader;

/**
 * Simple implementation of a LoaderEventListener.  When the event is received, the contents of the
 * event are written to System.out.
 */
public class SimpleLoaderEventListener implements LoaderEventListener
{
	/**
	 * Each callback writes one line per event to System.out, prefixed with the event kind. A null
	 * event prints as "null".
	 */
	public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/repository/loader/SimpleLoaderEventListener.java#3 $$Change: 1174377 $";

	/**
	 * Prints the contents of the event to System.out.
	 */
	public void itemAdded(LoaderEvent pEvent) {
        System.out.println("received an itemAdded LoaderEvent: " + pEvent);
	}
	/**
	 * Prints the contents of the event to System.out.
	 */
	public void itemUpdated(LoaderEvent pEvent) {
        System.out.println("received an itemUpdated LoaderEvent: " + pEvent);
	}
	/**
	 * Prints the contents of the event to System.out.
	 */
	public void itemRemoved(LoaderEvent pEvent) {
        System.out.println("received an itemRemoved LoaderEvent: " + pEvent);
	}
    /**
     * Return a description of this object.
     */
    public String toString() {
        // Only the class name is returned, because the listener holds no state.
        StringBuffer buf = new StringBuffer();
        buf.append(this.getClass().getName());
        return buf.toString();
    }
}
