package atg.service.webhook;

import atg.core.io.FileUtils;
import atg.core.io.NullOutputStream;
import atg.core.util.BeanUtils;
import atg.core.util.Named;
import atg.crypto.MacSignatureUtils;
import atg.dms.forward.ForwardMessage;
import atg.nucleus.ServiceException;
import atg.service.manager.NamedServiceManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.crypto.SecretKey;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Implementation of the {@link atg.service.webhook.WebHookManager WebHookManager} interface.<P>
 * 
 */
public class WebHookManagerImpl 
	extends NamedServiceManager<WebHookTarget> 
		implements WebHookManager
{
  
    //---------------------------------------------------------------------------
    /** Static property representing class version string. */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookManagerImpl.java#1 $";

    /**
     * The default prefix for the aliases under which WebHook secret keys are stored.
     */
    public static final String DEFAULT_SECRET_KEY_ALIAS_PREFIX = "webhook-secret-key-";

    /**
     * The name of the HTTP header carrying the signature of a WebHook message.
     */
    public static final String SIGNATURE_HEADER_NAME = "X-Oracle-CC-WebHook-Signature";

    //---------------------------------------------------------------------------
    /**
     * Cache of http hosts corresponding to containers.
     */
    final ConcurrentHashMap<String, HttpHost> mHostPortToHttpHost = new ConcurrentHashMap<String, HttpHost>();

    /**
     * Null until doStartService runs. Every per-URL client in sendWebHookMessage shares this pool,
     * so its total and per-route limits apply across all concurrent sends.
     */
    PoolingClientConnectionManager mConnectionManager;

        /**
         *Map of Cookies key=address:port , value is array of cookies
         */
        private ConcurrentMap<String, Cookie[]> mAddressAndPortToCookies = new ConcurrentHashMap<String, Cookie[]>();
    /**
     * The proxy host property for this service.
     */
    private String mProxyHost;

    /**
     * Set the proxy host for this service.
     * 
     * @param proxyHost
     */
    public void setProxyHost(String proxyHost) {
        // Changing the proxy host empties the HttpHost cache and drops the cached proxy, so the
        // next getProxyHttpHost call builds the proxy from the new value.
        mProxyHost = proxyHost;
        mHostPortToHttpHost.clear();
        mProxyHttpHost = null;
    }

    /**
     * @return the proxy host for this service.
     */
    public String getProxyHost() {
        return mProxyHost;
    }

    /**
     * The proxy port property for this service.
     */
    private int mProxyPort;

    /**
     * Set the proxy port for this service.
     * 
     * @param proxyPort
     */
    public void setProxyPort(int proxyPort) {
        // Like setProxyHost, this drops the cached proxy so the new port takes effect on the next
        // lookup.
        mProxyPort = proxyPort;
        mHostPortToHttpHost.clear();
        mProxyHttpHost = null;
    }

    /**
     * @return the proxy port for this service.
     */
    public int getProxyPort() {
        return mProxyPort;
    }

    /**
     * The number of connections allowed to be created by our ConnectionManager, used to send webhook messages. The
     * default value initialized when the object is constructed is 50.
     */
    private int mMaxNumberHttpConnections = 50;

    /**
     * Set the number of connections allowed to be created by our ConnectionManager, used to send webhook messages.
     * 
     * @param pMaxNumberHttpConnections
     */
    public void setMaxNumberHttpConnections(int pMaxNumberHttpConnections) {
        // Read only in doStartService, so a new value applies after the service restarts.
        mMaxNumberHttpConnections = pMaxNumberHttpConnections;
    }

    /**
     * @return the maxNumberHttpConnections property.
     */
    public int getMaxNumberHttpConnections() {
        return mMaxNumberHttpConnections;
    }

    /**
     * The protocol to use for the proxy, default is "http".
     */
    private String mProxyProtocol = "http";

    /**
     * HttpHost representing the proxy configuration to use.
     */
    HttpHost mProxyHttpHost;

    /**
     * Set the protocol to use when talking through a proxy.
     */
    public void setProxyProtocol(String pProxyProtocol) {
        mProxyProtocol = pProxyProtocol;
        mHostPortToHttpHost.clear();
        mProxyHttpHost = null;
    }

    /**
     * @return the protocol to use when talking through a proxy.
     */
    public String getProxyProtocol() {
        return mProxyProtocol;
    }

    /**
     * Getter for the proxy HttpHost that is configured (based on conficuration properties).
     * 
     * @return an HttpHost indicating the configured proxy to use.
     */
    public HttpHost getProxyHttpHost() {
        // The proxy HttpHost is built lazily and cached. A null proxyHost means no proxy, and the
        // result stays null. For example, host "proxy" with port 8080 and the default protocol
        // gives an http HttpHost for proxy:8080.
        HttpHost result = mProxyHttpHost;
        if (result == null && getProxyHost() != null) {
            // A host without a port is rejected here, at first use, not when the properties are
            // set.
            if (getProxyPort() == 0) {
                throw new IllegalArgumentException("Proxy port cannot be zero if proxyHost is non-null");
            }
            result = mProxyHttpHost = new HttpHost(getProxyHost(), getProxyPort(), getProxyProtocol());
        }
        return result;
    }

    /**
     * A set containing the names of machines not to route through a proxy, initially len-0.
     */
    private volatile Set<String> mNeverProxyHostNames = new HashSet<String>();

    /**
     * Set the names of machines not to route through a proxy.
     */
    public void setNeverProxyHostNames(String[] pNeverProxyHostNames) {
        // A new set is built and the volatile reference is swapped in, so getProxyForHost sees
        // either the whole old list or the whole new one. A null array clears the list.
        Set<String> setNew = new HashSet<String>();
        if (pNeverProxyHostNames != null) {
            setNew.addAll(Arrays.asList(pNeverProxyHostNames));
        }
        mNeverProxyHostNames = setNew;
    }

    /**
     * @return the names of machines not to route through a proxy.
     */
    public String[] getNeverProxyHostNames() {
        // Returns a copy, so callers cannot change the live set.
        return mNeverProxyHostNames.toArray(new String[0]);
    }

    /**
     * The value of the maximum number of connections allowed to any one host.
     */
    private int mMaxNumberHttpConnectionsPerHost = 5;

    /**
     * Set the value of the maximum number of connections allowed to any one host.
     */
    public void setMaxNumberHttpConnectionsPerHost(int pMaxNumberHttpConnectionsPerHost) {
        mMaxNumberHttpConnectionsPerHost = pMaxNumberHttpConnectionsPerHost;
    }

    /**
     * Getter for the value of the maximum number of connections allowed to any one host.
     */
    public int getMaxNumberHttpConnectionsPerHost() {
        return mMaxNumberHttpConnectionsPerHost;
    }

    /**
     * The SecretKeyManager that this service delegates to for managing secret keys.
     */
    private SecretKeyManager<?> mSecretKeyManager;

    /**
     * Setter method for the mSecretKeyManager property.
     */
    @Override
    public void setSecretKeyManager(SecretKeyManager<?> pSecretKeyManager) {
        mSecretKeyManager = pSecretKeyManager;
    }

    /**
     * Getter method for the mSecretKeyManager property.
     */
    public SecretKeyManager<?> getSecretKeyManager() {
        return mSecretKeyManager;
    }

    /**
     * Description copied from interface: {@link WebHookManager#setWebHookTargets(WebHookTarget[])}
     * 
     * @see atg.service.webhook.WebHookManager#setWebHookTargets(atg.service.webhook.WebHookTarget[])
     */
    @Override
    public void setWebHookTargets(WebHookTarget[] pWebHookTargets) {
        setServices(pWebHookTargets);
    }

    /**
     * Description copied from interface: {@link WebHookManager#getWebHookTargets()}
     * 
     * @see atg.service.webhook.WebHookManager#getWebHookTargets()
     */
    @Override
    public WebHookTarget[] getWebHookTargets() {
        // Returns null when no services are set. Otherwise the Named array is copied into a typed
        // array; arraycopy throws ArrayStoreException if an element is not a WebHookTarget.
        Named[] services = getServices();
        if (services == null)
            return null;
        WebHookTarget[] result = new WebHookTarget[services.length];
        System.arraycopy(services, 0, result, 0, services.length);
        return result;
    }

    /**
     * The <code>secretKeyAliasPrefix</code> property.
     */
    private String mSecretKeyAliasPrefix = DEFAULT_SECRET_KEY_ALIAS_PREFIX;

    /**
     * The <code>webHookSendingFilter</code> property.
     */
    private WebHookSendingFilter<? extends ForwardMessage> mWebHookSendingFilter;

    /**
     * The <code>{@link #isOnlyHttps()} onlyHttps}</code> property.
     */
    private boolean mOnlyHttps;

    /**
     * Setter method for the <code>secretKeyAliasPrefix</code> property.
     */
    public void setSecretKeyAliasPrefix(String pSecretKeyAliasPrefix) {
        mSecretKeyAliasPrefix = pSecretKeyAliasPrefix;
    }

    /**
     * Getter method for the <code>secretKeyAliasPrefix</code> property.
     */
    public String getSecretKeyAliasPrefix() {
        return mSecretKeyAliasPrefix;
    }

    /**
     * Setter method for the <code>webHookSendingFilter</code> property.
     */
    public void setWebHookSendingFilter(WebHookSendingFilter<? extends ForwardMessage> pWebHookSendingFilter) {
        mWebHookSendingFilter = pWebHookSendingFilter;
    }

    /**
     * Getter method for the <code>webHookSendingFilter</code> property.
     */
    public WebHookSendingFilter<? extends ForwardMessage> getWebHookSendingFilter() {
        return mWebHookSendingFilter;
    }

    /**
     * Setter method for the <code>{@link #isOnlyHttps()} onlyHttps}</code> property.
     */
    public void setOnlyHttps(boolean pOnlyHttps) {
        mOnlyHttps = pOnlyHttps;
    }

    /**
     * Description copied from interface: {@link WebHookManager#isOnlyHttps()}
     * 
     * @see atg.service.webhook.WebHookManager#isOnlyHttps()
     */
    @Override
    public boolean isOnlyHttps() {
        return mOnlyHttps;
    }

    /**
     * Getter for the alias used to store {@link javax.crypto.SecretKey SecretKey} objects for the given WebHookTarget.
     * 
     * @param pWebHookTarget
     * @return
     */
    protected String getSecretKeyAliasForWebHookTarget(WebHookTarget pWebHookTarget) {
        // The alias is the prefix followed by the service name. With the default prefix, a target
        // named "orders" maps to "webhook-secret-key-orders". Changing either the prefix or the
        // name points at a different key.
        return getSecretKeyAliasPrefix() + pWebHookTarget.getServiceName();
    }

    /**
     * Getter for the {@link javax.crypto.SecretKey SecretKey} objects used for signing WebHook messages sent to the
     * given WebHookTarget.
     * 
     * @param pWebHookTarget
     * @return the {@link javax.crypto.SecretKey SecretKey} to use for signing WebHook messages for the given
     *         WebHookTarget.
     */
    SecretKey getSecretKeyForWebHookTarget(WebHookTarget pWebHookTarget, boolean pRecreate) throws KeyStoreException {
        String strKeyAlias = getSecretKeyAliasForWebHookTarget(pWebHookTarget);
        vlogDebug("Looking for secrey key with alias {0}", strKeyAlias);
        // A null key is only logged here; signing and validation still go ahead with it.
        SecretKey keyResult = getSecretKeyManager().getSecretKey(strKeyAlias, null, pRecreate);
        if (keyResult == null) {
            vlogDebug("Failed to find secret key with alias {0}", strKeyAlias);
        } else {
            vlogDebug("Found secret key with alias {0}", strKeyAlias);
        }
        return keyResult;
    }

    /**
     * Getter for the {@link javax.crypto.SecretKey SecretKey} objects used for signing WebHook messages sent to the
     * given WebHookTarget, without recreating the key.
     * 
     * @param pWebHookTarget
     * @return the {@link javax.crypto.SecretKey SecretKey} to use for signing WebHook messages for the given
     *         WebHookTarget.
     */
    SecretKey getSecretKeyForWebHookTarget(WebHookTarget pWebHookTarget) throws KeyStoreException {
        // Ordinary signing and validation never ask the key manager to recreate the key.
        return getSecretKeyForWebHookTarget(pWebHookTarget, false);
    }

    /**
     * Description copied from interface: {@link WebHookManager#getSignatureForWebHookMessage(WebHookTarget, String)}
     * 
     * @see atg.service.webhook.WebHookManager#getSignatureForWebHookMessage(WebHookTarget, String)
     */
    @Override
    public String getSignatureForWebHookMessage(WebHookTarget pWebHookTarget, String pMessage) throws KeyStoreException {
        SecretKey key = getSecretKeyForWebHookTarget(pWebHookTarget);
        try {
            // A new MacSignatureUtils is obtained through the factory method on every call so
            // subclasses can replace it. Algorithm and key errors are rethrown as
            // KeyStoreException, giving callers a single checked type to handle.
            String strSignature = createMacSignatureUtils().getSignatureForMessage(key, pMessage);
            vlogDebug("Generated signature {0} for WebHook {1.name}.", strSignature, pWebHookTarget);
            return strSignature;
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreException(e);
        } catch (InvalidKeyException e) {
            throw new KeyStoreException(e);
        }
    }

    /**
     * Description copied from interface:
     * {@link WebHookManager#validateSignatureForWebHookMessage(String, WebHookTarget, String)}
     * 
     * @see atg.service.webhook.WebHookManager#validateSignatureForWebHookMessage(String,
     *      WebHookTarget, String)
     */
    @Override
    public boolean validateSignatureForWebHookMessage(String pSignature, WebHookTarget pWebHookTarget,
            String pMessageBody) throws KeyStoreException {
        SecretKey key = getSecretKeyForWebHookTarget(pWebHookTarget);
        try {
            // Same wrapping as in signing: algorithm and key errors surface as KeyStoreException.
            boolean bResult = createMacSignatureUtils().validateSignature(pSignature, key, pMessageBody);
            vlogDebug("Result of validating signature {0} for WebHook {1.name}: {2}", pSignature, pWebHookTarget,
                    bResult);
            return bResult;
        } catch (NoSuchAlgorithmException e) {
            throw new KeyStoreException(e);
        } catch (InvalidKeyException e) {
            throw new KeyStoreException(e);
        }
    }

    /**
     * Factory method for creating the {@link atg.crypto.MacSignatureUtils MacSignatureUtils} instances that are
     * used to validate or compute signatures.
     * 
     * @see atg.crypto.MacSignatureUtils
     */
    protected MacSignatureUtils createMacSignatureUtils() {
        return new MacSignatureUtils();
    }

    /**
     * Description copied from interface: {@link WebHookManager#sendWebHookMessage(WebHookMessage, WebHookResponseHandler)}
     * 
     * @see atg.service.webhook.WebHookManager#sendWebHookMessage(WebHookMessage, WebHookResponseHandler)
     */
    @Override
    public int sendWebHookMessage(WebHookMessage pMessage, WebHookResponseHandler pHandler) throws IOException,
            WebHookException {
        // A target is required; the method fails before any URL is tried.
        WebHookTarget webHookTarget = BeanUtils.notNull(pMessage.getWebHookTarget(),
                "pMessage.webHookTarget must be non-null");
        // Only URLs not yet recorded as sent on the source ForwardMessage are tried, so a resend
        // skips targets that succeeded earlier.
        URL[] urls = getRemainingTargetUrls(pMessage);
        Exception exceptionLast = null;

        int cSent=0; //number successfully sent
        // With no remaining URLs, the method returns 0 without error. This is the same result as
        // when every target has already been delivered.
        if( urls==null || urls.length==0 )
            return 0;
        for (URL urlCur : urls) {
            // A new post is built per URL because the additional query parameters are merged into
            // each URL separately.
            HttpPost post = pMessage.createHttpPost(this, urlCur);
            HttpHost hostConfig = getHttpHostForUrl(urlCur);
            // A new client is created per URL, but all share the pooled connection manager. The
            // proxy set by configureHttpClient therefore applies only to this URL.
            DefaultHttpClient client = new DefaultHttpClient(
                    mConnectionManager );
            try {
                // The signature covers the body only, so every URL receives the same value. A key
                // failure ends the whole call at once instead of being collected like HTTP
                // failures; URLs already sent in this call stay recorded.
                post.addHeader(SIGNATURE_HEADER_NAME,
                               getSignatureForWebHookMessage(webHookTarget, pMessage.getBody()));
            } catch (KeyStoreException e) {
                throw new WebHookException(e);
            }
            configureHttpClient(client, webHookTarget, hostConfig);
            addSessionCookies(client, post);
            try {
                // The explicit target host supplies the route, and the proxy comes from the client
                // parameters.
                HttpResponse response = client.execute(hostConfig, post);
                int status=response.getStatusLine().getStatusCode();
                if (pHandler != null) {
                    // When a handler is given, it owns the response body and must consume it for
                    // the connection to be reused.
                    pHandler.handleResponse(pMessage, urlCur, response);
                } else if (response.getEntity() != null) {
                    // Just consume the stream so the connection can be released.
                    InputStream istrm = response.getEntity().getContent();
                    try {
                        // The body is drained before the status check, so the connection can be
                        // returned to the pool even when the status is rejected.
                        FileUtils.copyInputToOutput(istrm, new NullOutputStream(), true,
                                2048);
                    } finally {
                        istrm.close();
                    }
                }

                // Any status outside the 2xx range counts as a failure.
                if (status < 200 || status >= 300) {
                    // This exception is caught below like an I/O error, so one failing URL does
                    // not stop the remaining ones.
                    throw new WebHookException("Got status " + status + " for post " + post);
                }
                // Mark this message as having been sent.
                addSentHostPortToMessage(pMessage, urlCur);
                // Cookies are stored only after a 2xx response.
                saveStateAfterSuccess(client, post);
                cSent++;
            } catch (WebHookException e) {
                // Only the last failure is rethrown; each earlier one is logged when a later one
                // replaces it. With three URLs where the first and third fail, the first is
                // logged, the third is thrown, and the second stays recorded as sent.
                if (exceptionLast != null) {
                    logError(exceptionLast);
                }
                exceptionLast = e;
            } catch (IOException e) {
                if (exceptionLast != null) {
                    logError(exceptionLast);
                }
                exceptionLast = e;
            } finally {
                // Always runs, so a failed post still releases its pooled connection.
                post.releaseConnection();
            }
        }
        // Any failure makes the call throw, and the success count is not returned. The successes
        // remain recorded on the ForwardMessage, so a retry tries only the failed URLs.
        if (exceptionLast != null) {
            if (exceptionLast instanceof IOException) {
                throw (IOException) exceptionLast;
            } else if (exceptionLast instanceof WebHookException) {
                throw (WebHookException) exceptionLast;
            }
        }
        return cSent;
    }


    /**
     * Get the remaining target URLs for a given WebHook message. If some of these URLs have
     * already been sent successfully, those will be filtered out.
     * @param pMessage a {@link WebHookMessage} object, never null.
     * @return an array of {@link URL} objects; may be zero-len.
     */
    public URL[] getRemainingTargetUrls(WebHookMessage pMessage) {
      URL[] urls = pMessage.getWebHookTarget().getWebHookTargetUrls();
      ForwardMessage fm = pMessage.getSourceForwardMessage();
      // A missing ForwardMessage is logged but not fatal; all target URLs are then returned
      // unfiltered.
      if (fm == null)
          vlogError("No sourceForwardMessage on WebHookMessage {0}", pMessage);
      return getRemainingTargetUrls( pMessage.getSourceForwardMessage(), urls );
    }

    /**
     * Get the remaining target URLs for a given ForwardMessage and an array of URLs. If some of
     * these URLs have already been sent the successfully, those will be filtered out.
     * @param pForwardMessage a {@link ForwardMessage} object, possibly null.
     * @param pUrls a list of URL objects, possibly null.
     * @return a filtered array of URLs of interest
     */
    public URL[] getRemainingTargetUrls(ForwardMessage pForwardMessage, URL[] pUrls) {
        URL[] urls = pUrls;
        // A null or empty URL array, or a null ForwardMessage, is returned unchanged with no
        // filtering.
        if (urls != null && urls.length > 0 && pForwardMessage != null ) {
          ForwardMessage fm = pForwardMessage;
          if (fm != null) {
            // Locks the ForwardMessage while reading its shared set of sent URLs.
            synchronized(fm) {
              Set<URL> setUrls = (Set<URL>) fm.getAttribute(ATTR_TARGET_URLS_SENT);
              if (setUrls != null && !setUrls.isEmpty()) {
                  // Original order is kept. For example, URLs [a, b, c] with sent {b} give [a, c].
                  // If all have been sent, the result is an empty array, not null.
                  List<URL> listResult=new ArrayList<URL>(urls.length);
                  for (URL urlCur : urls) {
                    if (!setUrls.contains(urlCur))
                      listResult.add(urlCur);
                  }
                urls=listResult.toArray(new URL[0]);
              }
            }
          }
        }
        return urls;
    }

    /*
     * (non-Javadoc)
     *
     * @see atg.service.webhook.WebHookManager#getRemainingTargetUrls(atg.dms.forward.ForwardMessage)
     */
    @Override
    public URL[] getRemainingTargetUrls(ForwardMessage pForwardMessage) {
      // Requires webHookSendingFilter to be set. When no sender handles the message type, the
      // result is null rather than an empty array.
      WebHookMessageSender sender=getWebHookSendingFilter().getSenderForMessageType(pForwardMessage.getType());
      if (sender == null)
          return null;
      URL[] urls = sender.getWebHookTarget().getWebHookTargetUrls();
      return getRemainingTargetUrls(pForwardMessage, urls);
    }

    /**
     * The name of the attribute under which this class stores the URLs to which we've been able
     * to previously successfully send a WebHook message. The contents of the attribute value
     * will be a {@link Set}&lt;{@link URL}&gt;, where each URL element is one of the targets
     * of the associated ForwardMessage.
     * 
     * The attribute is set on the ForwardMessage corresponding to the WebHookMessage that was
     * previously sent.
     * @see #addSentHostPortToMessage(WebHookMessage, URL)
     * @see #getRemainingTargetUrls(atg.dms.forward.ForwardMessage, URL[])
     */
    static final String ATTR_TARGET_URLS_SENT="atg.service.webhook.WebHookManagerImpl.setUrlsSet";

    /**
     * Update the corresponding ForwardMessage to indicate that we've been able to send
     * a WebHookMessage successfully to the given URL.
     * 
     * @see #getRemainingTargetUrls(atg.dms.forward.ForwardMessage, URL[])
     */
    public void addSentHostPortToMessage(WebHookMessage pMessage, URL pUrl) {
      ForwardMessage fm = pMessage.getSourceForwardMessage();
      if (fm == null)
        logError("Error, no sourceForwardMessage on " + pMessage);
      else {
        synchronized(fm) {
          // The set is created on the first success and stored on the ForwardMessage. Adding a URL
          // that is already present leaves the set unchanged.
          Set<URL> setUrls=(Set<URL>)fm.getAttribute(ATTR_TARGET_URLS_SENT);
          String strKey = pMessage.getWebHookTarget().getServiceName();
          if (setUrls == null) {
            setUrls = new HashSet<URL>();
            fm.setAttribute(ATTR_TARGET_URLS_SENT, setUrls);
          }
          setUrls.add(pUrl);
        }
      }
    }

    /**
     * Getter for the {@link HttpHost HttpHost} objects that need to be used when creating clients to send WebHook
     * messages to the given URL.
     * 
     * @param pUrl
     * @return the HttpHost corresponding to the protocol, host and port of the given URL, cached per
     *         protocol, host and port.
     */
    protected HttpHost getHttpHostForUrl(URL pUrl) {
        URL url = BeanUtils.notNull(pUrl, "pUrl");
        String strKey=pUrl.getProtocol() + "://" + pUrl.getHost() + ":" + pUrl.getPort();
        HttpHost hostConfig = mHostPortToHttpHost.get(strKey);
        // The check and the put are not atomic. Two threads may both build a host for the same
        // key, and the later put is the one kept.
        if (hostConfig == null) {
            hostConfig = createHttpHostFromUrl(url);
            mHostPortToHttpHost.put(strKey, hostConfig);
        }
        return hostConfig;
    }

    /**
     * Configure the provided http client that will be sending the message to the specified web hook host.
     * 
     * @param pClient
     * @param pWebHookTarget
     * @param pHost
     */
    protected void configureHttpClient(HttpClient pClient, WebHookTarget pWebHookTarget, HttpHost pHost) {
        // The proxy is set only when one applies; otherwise the client keeps its default route.
        HttpHost hostProxy = getProxyForHost(pHost, pWebHookTarget);
        if (hostProxy != null) {
            pClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, hostProxy);
        }
    }

    /**
     * Getter method for the proxy HttpHost that should be used for sending messages to the specified host and the given
     * WebHookTarget. The default implementation returns the proxy from configuration properties, unless the host is on
     * localhost or the host is listed in the neverProxy list configuration property.
     * 
     * @param pHost
     * @param pWebHookTarget
     * @return
     */
    protected HttpHost getProxyForHost(HttpHost pHost, WebHookTarget pWebHookTarget) {
        HttpHost hostProxy = getProxyHttpHost();
        if (hostProxy != null) {
            // If the host is one of 127.0.0.1 or one of our neverProxy hosts, then don't proxy.
            String strHostName = pHost.getHostName();
            if (mNeverProxyHostNames.contains(strHostName) || "localhost".equals(strHostName)
                    || "127.0.0.1".equals(strHostName) || "0:0:0:0:0:0:0:1".equals(strHostName)
                    || "::1".equals(strHostName)) {
                hostProxy = null;
            }
        }
        return hostProxy;
    }

    /**
     * Factory method for creating an HttpHost for a given URL. The default implementation simply constructs a new
     * HttpHost instance.
     */
    protected HttpHost createHttpHostFromUrl(URL pUrl) {
        // A port of -1 from a URL without an explicit port is passed as is; HttpHost treats it as
        // the scheme's default port.
        HttpHost hostConfig = new HttpHost(pUrl.getHost(), pUrl.getPort(), pUrl.getProtocol());
        return hostConfig;
    }

    /*
     * (non-Javadoc)
     * 
     * @see atg.nucleus.GenericService#doStartService()
     */
    @Override
    public void doStartService() throws ServiceException {
        super.doStartService();
        // The pool is created here, not in the field initializer, so the limits configured before
        // start are the ones applied.
        mConnectionManager = new PoolingClientConnectionManager();
        mConnectionManager.setMaxTotal(getMaxNumberHttpConnections());
        mConnectionManager.setDefaultMaxPerRoute(getMaxNumberHttpConnectionsPerHost());
    }

    /*
     * (non-Javadoc)
     * 
     * @see atg.nucleus.GenericService#doStopService()
     */
    @Override
    public void doStopService() throws ServiceException {
        // Guards against stopping a service whose start did not reach pool creation.
        if ( mConnectionManager!=null )
            mConnectionManager.shutdown( );
        super.doStopService();
    }
    //---------------------------------------------------------------------------
    protected void addSessionCookies(DefaultHttpClient pClient, HttpPost pMethod) {
        //Add cookies from hashmap

        //allow everything
        pClient.getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);
        // Failures are only logged, so a cookie problem never fails a send.
        try
        {
            // The URI host and port (-1 when absent) must match the key that saveStateAfterSuccess
            // stored under.
            String strHost = pMethod.getURI().getHost();
            int iPort = pMethod.getURI().getPort();
            Cookie[] cookies = getCookiesForHostAndPort(strHost, iPort);
            if(cookies!=null){
                for (int i = 0; i < cookies.length; i++) {
                    pClient.getCookieStore().addCookie(cookies[i]);
                }
            }

        }
        catch(Exception e)
        {
            if( isLoggingError() )
                logError( e );
        }
    }

    //---------------------------------------------------------------------------
    protected void saveStateAfterSuccess(DefaultHttpClient pClient, HttpPost pMethod) {
        //Save cookies to hashmap
        try
        {
            // Replaces the whole stored array for this host and port with what the client's store
            // holds after the request. Errors are only logged, so a successful send stays
            // successful.
            String strHost = pMethod.getURI().getHost();
            int iPort = pMethod.getURI().getPort();
            List<Cookie> cookies = pClient.getCookieStore().getCookies();
            if(cookies!=null){
                Cookie[] cookieArray = cookies.toArray(new Cookie[cookies.size()]);
                setCookiesForHostAndPort(strHost, iPort, cookieArray);
            }
        }
        catch(Exception e)
        {
            if( isLoggingError() )
                logError( e );
        }
    }

    /**
     * Get cookies for the specified host and port from cookieHash
     * @param pHost
     * @param pPort
     * @return
     */
    protected Cookie[] getCookiesForHostAndPort(String pHost, int pPort){
        // The key omits the protocol, for example "example.com:-1". Http and https on the same
        // host and port therefore share cookies.
        String strKey = pHost + ":" + pPort;
        return mAddressAndPortToCookies.get(strKey);
    }

    /**
     * setCookiesForHostAndPort
     * @param pHost
     * @param pPort
     * @param pCookies
     */
    protected void setCookiesForHostAndPort(String pHost, int pPort, Cookie[] pCookies){
        mAddressAndPortToCookies.put(pHost + ":" + pPort, pCookies);
    }

    /*
     * (non-Javadoc)
     * 
     * @see atg.service.webhook.WebHookManager#getWebHookTargetByName(java.lang.String)
     */
    @Override
    public WebHookTarget getWebHookTargetByName(String pName) {
        return getServiceByName(pName);
    }
}
