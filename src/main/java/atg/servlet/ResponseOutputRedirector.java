package atg.servlet;

/**
 * This interface is used by classes which implement redirection of response
 * output to a buffer with ability to clear contents of this buffer.
 */
public interface ResponseOutputRedirector {
    /**
     * Implementations discard buffered output and restore the response's original output.
     */
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/11.2/Java/atg/servlet/ResponseOutputRedirector.java#3 $$Change: 1174377 $";

    /**
     * Clears buffer for nested response redirections and restores the output.
     * 
     * @param r current response which by which this redirection buffer is
     *            managed
     */
    public void clearBufferAndRestoreOutput(DynamoHttpServletResponse r);
}
