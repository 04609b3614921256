package atg.service.webhook;

import atg.dms.forward.ForwardMessage;

import java.io.IOException;
import java.net.URL;
import java.security.KeyStoreException;

/**
 * Interface for managing WebHooks.
 */
public interface WebHookManager
{
  //----------------------------------------
  // constants
  //----------------------------------------

  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookManager.java#1 $";

  
  //----------------------------------------
  // methods
  //----------------------------------------

  /**
   * Set the {@link SecretKeyManager} used to generate keys to sign WebHook messages and
   * to validate the signatures of outgoing WebHooks messages once they
   * are received back.
   * @param pSecretKeyManager the SecretKeyManager
   */
  public void setSecretKeyManager(final SecretKeyManager<?> pSecretKeyManager);

  /**
   * Set the local WebHooks.
   * @param pWebHookTargets array of WebHookTargets
   */
  public void setWebHookTargets(WebHookTarget[] pWebHookTargets);
  
  /**
    * Get the currently configured local WebHooks.
    * @return array of WebHookTargets
    */
  public WebHookTarget[] getWebHookTargets();
  
  /**
   * Check whether the signature for a WebHook message is correct.
   * @param pSignature the base 64 signature associated with the message
   * @param pWebHookTarget the local WebHook for which the message would be handled; it contains the service name
   * and the keystore corresponding to the service
   * @param pContextPath optionally, the context path to use
   * @return whether the signature is valid
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  boolean validateSignatureForWebHookMessage
    (String pSignature, WebHookTarget pWebHookTarget, String pContextPath)
      throws KeyStoreException;
  
  /**
   * Get the signature for a WebHook message.
   * @param pWebHookTarget the local WebHook for which the message would be handled; it contains the service name
   * and the keystore corresponding to the service
   * @param pContextPath optionally, the context path to use
   * @return the Base 64 encoded signature
   * @throws KeyStoreException if the keystore cannot be read because it does not exist
   */
  public String getSignatureForWebHookMessage(WebHookTarget pWebHookTarget, String pContextPath)
    throws KeyStoreException;

  /** 
   * Get the remaining WebHook target URLs for the ForwardMessage.
   * @param pMessage the ForwardMessage
   * @return the WebHook target URLs not yet extracted from the forward parameter, or an empty array if all have been extracted
   * @throws IllegalArgumentException if pMessage does not contain a property which forms part of
   *   a valid URL
   */
  public URL[] getRemainingTargetUrls(ForwardMessage pMessage);

  
  /**
   * Given a WebHookMessage from a ForwardMessage, send the message and
   * its secondary components to the correct WebHook target URLs and
   * get the response.
   * @param pWebHookMessage a WebHookMessage, which must contain the data necessary for a WebHook
   * @param pWebHookResponseHandler the WebHookResponseHandler which can handle the returned data
   * or exceptions once the WebHook target has returned its response, or an exception occurs in the WebHook itself
   * @return the http response code
   * @throws IllegalArgumentException if the remaining WebHook URLs of the {@link WebHookMessage} do not contain a valid URL
   * @throws IOException if there is an error attempting to communicate with the request
   * @throws WebHookException if there is a problem with the WebHookMessage, like a missing signature
   */
  public int sendWebHookMessage(WebHookMessage pWebHookMessage,
                                WebHookResponseHandler pWebHookResponseHandler)
    throws IOException, WebHookException;
  
  /**
   * Look up a WebHook by name.
   * @param pName the name of a local WebHook
   * @return the WebHookTarget with the corresponding name, or null if none was found
   */
  public WebHookTarget getWebHookTargetByName(String pName);
  
  /**
   * Check whether only HTTPS URLs are allowed to be called.
   * @return true if only HTTPS URLs are allowed, false otherwise
   */
  public boolean isOnlyHttps();

}
