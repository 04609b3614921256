package atg.service.webhook;

import java.io.IOException;
import java.net.URL;

import org.apache.http.HttpResponse;

/**
 * Interface that deals with the handling of a response from a WebHook system.
 */
public interface WebHookResponseHandler {
    // -------------------------------------
    /** Class version string. */
    String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookResponseHandler.java#1 $";

    /**
     * This API can be called when a webhook responds. The intended purpose of this is to apply any logging or actual
     * handling to the response.
     * 
     * @param pMessage
     *            - the message that was sent to the target.
     * @param pURL
     *            - the target the message was sent to.
     * @param pResponse
     *            - the received HTTPResponse object corresponding to the message sent and the destination it was fired to.
     * 
     * @throws IOException
     * @throws WebHookException
     */
    void handleResponse(WebHookMessage pMessage, URL pURL, HttpResponse pResponse)
            throws IOException,  WebHookException;

}
