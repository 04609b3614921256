package atg.service.webhook;

import atg.service.manager.NamedServiceImpl;

import java.net.URL;

/**
 * An WebHookTarget represents the URLs that should receive the content of a message. More specialized subclasses of
 * WebHookTarget may provide custom behavior as well.
 * 
 */
public class WebHookTarget extends NamedServiceImpl {
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/webhook/WebHookTarget.java#1 $";

    public static final String DEFAULT_RESOURCE_BUNDLE_NAME = "atg.service.webhook.Resources";

    public static final String DISPLAY_NAME_RESOURCE_PREFIX = "webHook";

    /**
     * A null or empty array makes senders based on WebHookMessageSenderImpl skip every message,
     * because shouldSendMessage returns false.
     */
    private URL[] mWebHookTargetUrls;

    public void setWebHookTargetUrls(URL[] pWebHookTargetUrls) {
        mWebHookTargetUrls = pWebHookTargetUrls;
    }

    public URL[] getWebHookTargetUrls() {
        return mWebHookTargetUrls;
    }

    @Override
    protected String getDefaultDisplayResourceNamePrefix() {
        return DISPLAY_NAME_RESOURCE_PREFIX;
    }

    @Override
    protected String getDefaultResourceBundleName() {
        return DEFAULT_RESOURCE_BUNDLE_NAME;
    }

}
