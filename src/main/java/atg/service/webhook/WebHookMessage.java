package atg.service.webhook;

import atg.core.net.URLParamUtils;
import atg.core.util.BeanUtils;
import atg.dms.forward.ForwardMessage;

import java.net.URL;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * WebHookMessages are used to actually send WebHook messages to a WebHookTarget. The WebHookMessage represents a http
 * request (specified by the webHookTarget) that will be sent as described by additionalQueryParameters property and the
 * body property. A ForwardMessage should be set on this message so that the results of processing the message can be
 * handled appropriately, and to keep track of what URLs have previously received this WebHookMessage.
 * 
 */
public class WebHookMessage 
{

  //---------------------------------------------------------------------------
  /** Static property representing class version string. */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookMessage.java#1 $";

  static final String DEFAULT_MIME_TYPE = "application/json";
  
  static final String UTF8="UTF-8";
  
  /**
   * Built once and reused by getApacheContentType whenever the content type is the default.
   */
  static final ContentType DEFAULT_CONTENT_TYPE = ContentType.create(DEFAULT_MIME_TYPE, UTF8);

  /**
   * The mBody property.
   */
  private String mBody;

  /**
   * Setter for the <code>body</code> property.
   */
  public void setBody( String pBody ) {
      mBody = pBody;
  }

  /**
   * Getter for the <code>body</code> property.
   * 
   * @return
   */
  public String getBody( ) {
      return mBody;
  }

  /**
   * The mSourceForwardMessage property.
   */
  private ForwardMessage mSourceForwardMessage;

  /**
   * Setter method for the mSourceForwardMessage property.
   */
  public void setSourceForwardMessage(ForwardMessage pSourceForwardMessage) {
      mSourceForwardMessage = pSourceForwardMessage;
  }

  /**
   * Getter method for the mSourceForwardMessage property.
   */
  public ForwardMessage getSourceForwardMessage() {
    return mSourceForwardMessage;
}

  /**
   * The mContentType property.
   */
  private String mContentType = DEFAULT_MIME_TYPE;

  /**
   * The mWebHookTarget property.
   */
  private WebHookTarget mWebHookTarget;

  /**
   * Setter method for the mContentType property.
   */
  public void setContentType(String pContentType) {
      mContentType = pContentType;
  }

  /**
   * Getter method for the mContentType property.
   */
  public String getContentType() {
      return mContentType;
  }

  /**
   * Setter method for the mWebHookTarget property.
   */
  public void setWebHookTarget(WebHookTarget pWebHookTarget) {
      mWebHookTarget = pWebHookTarget;
  }

  /**
   * Getter method for the mWebHookTarget property.
   */
  public WebHookTarget getWebHookTarget() {
      return mWebHookTarget;
  }

  /**
   * The mAdditionalQueryParameters property.
   */
  private Map<String, ? extends Object> mAdditionalQueryParameters;

  /**
   * Setter method for the mAdditionalQueryParameters property.
   */
  public void setAdditionalQueryParameters(Map<String, ? extends Object> pAdditionalQueryParameters) {
      mAdditionalQueryParameters = pAdditionalQueryParameters;
  }

  /**
   * Getter method for the mAdditionalQueryParameters property.
   */
  public Map<String, ? extends Object> getAdditionalQueryParameters() {
      return mAdditionalQueryParameters;
  }

  /**
   * Create the http post object for this message.
   * 
   * @param pManager the {@link WebHookManager} that is handling the creation of this message
   * @param pURL the one URL that this particular post will be sent to.
   * @return
   */
  public HttpPost createHttpPost(WebHookManager pManager, URL pURL) {
      // Fails at once when the target or the URL is missing.
      WebHookTarget webHookTarget = BeanUtils.notNull(getWebHookTarget(), "property webHookTarget must be non-null");
      String strUrl = BeanUtils.notNull(pURL, "pURL must be non-null.").toExternalForm();
      // Add the HTTP query params for this web hook.
      if (getAdditionalQueryParameters() != null) {
          // The parameters are merged into this one URL string; the original URL object is left as
          // it was.
          strUrl = URLParamUtils.setParams(strUrl, getAdditionalQueryParameters(), true, false);
      }
      // The post comes from the factory first and then receives its entity. An override of
      // createPost still gets the body attached.
      HttpPost post = createPost(strUrl);
      configureEntity(post, pManager);
      return post; 
  }

  /**
   * Factory method for creating http post objects.
   * 
   * @param pUrl
   * @return
   */
  protected HttpPost createPost(String pUrl) {
    return new HttpPost(pUrl);
  }

  /**
   * Configure the given HttpPost's entity with the contents of this WebHookMessage. This
   * gets called one time after createPost. Subclasses may override, and that implementation should call super.configureEntity()
   * or call {@link #getBody()} and {@link #getContentType()} to set up the entity on the post.
   * @param pPost the HttpPost object, never null.
   * @param pManager the WebHookManager that is sending this message.
   */
  protected void configureEntity( HttpPost pPost, WebHookManager pManager ) {
    // A null body is rejected, so the body must be set before sending. An empty string passes.
    String strBody = BeanUtils.notNull( getBody() );
    StringEntity entity = new StringEntity(strBody, getApacheContentType());
    pPost.setEntity(entity);
  }

  /**
   * Getter for the content type used (see {@link ContentType}). A cached value
   * will be used if the underlying mime type is the default mime-type ({@value #DEFAULT_MIME_TYPE}).
   * Otherwise a new ContentType will be created from {@link #getContentType()}, using the
   * default charset ({@value #UTF8}).
   */
  protected ContentType getApacheContentType() {
    ContentType ctypeResult;
    // The comparison is exact, so a value such as "application/json; charset=x" builds a new
    // ContentType. The charset is always UTF-8 whatever the mime type says.
    if( DEFAULT_MIME_TYPE.equals(getContentType()) )
      ctypeResult = DEFAULT_CONTENT_TYPE;
    else {
      ctypeResult = ContentType.create(getContentType(), UTF8);
    }
    return ctypeResult;
  }

}
