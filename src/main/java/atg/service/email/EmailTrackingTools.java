package atg.service.email;

import atg.core.net.URLUtils;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;
import atg.service.email.examiner.AdditionalHeadersEmailExaminer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Message;
import javax.mail.Session;

/**
 * This component may be used to track original email messages that
 * have subsequently bounced.
 *
 * <p>The basic way that this works is to stash some arbitrary data
 * within a custom mail session property, the value of which should
 * then show up in the Message-ID header of the sent message. If the
 * outgoing SMTP server and the receipt SMTP server are both RFC 822/2821
 * conforming, then any bounced message that comes back will also
 * have a modified Message-ID header, including the data originally
 * stashed in the session property.
 *
 * <p><strong>Using this service</strong>
 *
 * <p>In order to use this service, you must do the following:
 * <ul>
 *   <li>collect tracking data in the form of a Map of named parameters
 *       to values.
 *   <li><a href="atg/service/email/EmailTrackingTools.html#storeTrackingData">Store
 *       the tracking data</a> so that your email session picks up the data.
 * </ul>
 *
 * <p>Later on, we can go back and retrieve the tracking data as follows:
 * <ul>
 *   <li>get a hold of the bounced message
 *   <li><a href="atg/service/email/EmailTrackingTools.html#retrieveTrackingDataFromBouncedEmail">retrieve
 *       the tracking data from the bounced message</a>
 * </ul>
 *
 *
 * @see atg.service.email.MimeMessageUtils
 */

public class EmailTrackingTools
extends GenericService
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/email/EmailTrackingTools.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // class variables
  //-------------------------------------

  private static String MY_RESOURCE_NAME = "atg.service.ServiceResources";
  /**
   * Loaded once when the class initializes. If the bundle is missing, the MissingResourceException
   * fails class initialization, and the class cannot be used at all.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

  public static final String DEFAULT_PREFIX = "ATG{";
  public static final String DEFAULT_SUFFIX = "}";
  public static final String DEFAULT_SESSION_PROPERTY_NAME="mail.from";

  /**
   * Both delimiters are repeated in sNVPairPattern below. The pattern takes a key up to the first
   * '=' and a value up to the next '#'. "#a=1#b=2" yields (a,1) and (b,2). Changing a delimiter
   * needs the pattern changed with it. Parsing holds only while escaped keys contain no '=' and
   * escaped values contain no '#'.
   */
  public static final String ENTRY_DELIMITER = "#";
  public static final String NV_PAIR_DELIMITER = "=";
  protected static Pattern sNVPairPattern = Pattern.compile("#?([^=]*)=([^#]*)");

  public static final String DEFAULT_COMPONENT_NAME =
    "/atg/dynamo/service/EmailTrackingTools";
  /**
   * Filled on the first getDefaultInstance call. If the name resolves to null, it stays null and
   * the lookup is retried on the next call.
   */
  private static EmailTrackingTools sTools = null;


  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * the string with which to prefix the tracking data within
   * the session property.
   */
  protected String mPrefix;

  /**
   * the string with which to suffix the tracking data within
   * the session property.
   */
  protected String mSuffix;

  /**
   * The name of the mail session property used for email tracking.
   */
  protected String mSessionPropertyName;

  //
  // The following properties are used to cache work
  //
  protected boolean mRecomputeRegExPattern = true;
  /**
   * Rebuilt lazily by getTrackingDataPattern whenever the flag is set. The flag and this field are
   * only changed while holding the lock on this, the same monitor getTrackingDataPattern holds.
   */
  protected Pattern mRegExPattern = null;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a new tracking tools instance using the default
   * prefix and suffix.
   */
  public EmailTrackingTools() {
    this(DEFAULT_PREFIX, DEFAULT_SUFFIX, DEFAULT_SESSION_PROPERTY_NAME);
  }

  /**
   * Constructs a new tracking tools instance from the given prefix and suffix.
   */
  public EmailTrackingTools(String pPrefix,
                            String pSuffix) {
    this(pPrefix, pSuffix, DEFAULT_SESSION_PROPERTY_NAME);
  }

  /**
   * Constructs a new tracking tools instance from the given prefix,
   * suffix, and session property name.
   */
  public EmailTrackingTools(String pPrefix,
                            String pSuffix,
                            String pSessPropName) {
    mPrefix = pPrefix;
    mSuffix = pSuffix;
    mSessionPropertyName = pSessPropName;
  }

  //-------------------------------------
  // property accessors
  //-------------------------------------

  /**
   * Returns the string with which to prefix the tracking data
   * within the session property
   */
  public String getPrefix () {
    return mPrefix;
  }

  /**
   * Specifies the string with which to prefix the tracking data
   * within the session property
   *
   * <p>Note: calling this method will cause the next call to getTrackingDataPattern()
   * to return a recomputed pattern.
   */
  public void setPrefix (String pPrefix) {
    // Locks on this, as getTrackingDataPattern does, so a pattern is never built from a
    // half-updated prefix. The next lookup then rebuilds it.
    synchronized (this) {
      mRecomputeRegExPattern = true;
      mRegExPattern = null;
      mPrefix = pPrefix;
    }
  }

  /**
   * Returns the string with which to suffix the tracking data
   * within the session property
   */
  public String getSuffix () {
    return mSuffix;
  }

  /**
   * Specifies the string with which to suffix the tracking data
   * within the session property
   *
   * <p>Note: calling this method will cause the next call to getTrackingDataPattern()
   * to return a recomputed pattern.
   */
  public void setSuffix (String pSuffix) {
    synchronized (this) {
      mRecomputeRegExPattern = true;
      mRegExPattern = null;
      mSuffix = pSuffix;
    }
  }

  /**
   * Returns the name of the session property to use to stash
   * tracking data.
   */
  public String getSessionPropertyName () {
    return mSessionPropertyName;
  }

  /**
   * Specifies name of the session property to use to stash
   * tracking data.
   */
  public void setSessionPropertyName (String pSessionPropertyName) {
    // No cache reset is needed here. The property name is not part of the pattern and only decides
    // where storeTrackingData writes.
    mSessionPropertyName = pSessionPropertyName;
  }



  //-------------------------------------
  // api
  //-------------------------------------

  /**
   * Stash the given tracking data in the given session so that the
   * Message-ID header of any subsequently sent email message using
   * this session's environment will contain the data.
   *
   * <p>If pTrackingData is NULL, this method simply returns. If pSession
   * is the default session returned by MimeMessageUtils.getDefaultSession(),
   * a warning is logged and nothing is stored.
   *
   * <p>The tracking data map is locked while its entries are read.
   *
   * @param pSession - the session that will be used to send an email
   * @param pTrackingData - the tracking data that should appear in any email generated from the given session.
   * @throws EmailException if pSession is NULL or has no properties
   */
  public void storeTrackingData (Session pSession,
                                 Map pTrackingData)
  throws EmailException {
    // Both session checks run before the null-map check. A null session therefore throws even when
    // there is no data to store.
    if (pSession == null) {
      throw new EmailException(ResourceUtils.getMsgResource ("emailEmailTrackingToolsNoSession", 
                                                             MY_RESOURCE_NAME, 
                                                             sResourceBundle));
    }

    Properties props = pSession.getProperties();
    if (props == null) {
      throw new EmailException(ResourceUtils.getMsgResource ("emailEmailTrackingToolsNoSessionProperties", 
                                                             MY_RESOURCE_NAME, 
                                                             sResourceBundle));
    }

    Map trackingData = pTrackingData;
    if (trackingData == null) {
      // nothing to stash
      return;
    }

    // The Properties of a Session are shared by everything sending through that same object. A tag
    // set on the default session would therefore mark unrelated mail, so nothing is written.
    Session defaultSession = MimeMessageUtils.getDefaultSession();
    if (pSession == defaultSession) {
      logWarning(ResourceUtils.getMsgResource ("emailEmailTrackingToolsDefaultSessionWarning", 
                                               MY_RESOURCE_NAME, 
                                               sResourceBundle));
      return;
    }

    Object value = null;
    StringBuffer dataString = new StringBuffer();
    // A null prefix or suffix is written as nothing at all, not as "null".
    dataString.append((getPrefix() == null) ? "" : getPrefix());

    // The lock only keeps out writers that lock on the same map, such as a
    // Collections.synchronizedMap wrapper, which requires callers to lock it while iterating.
    synchronized (trackingData) {
      Set entries = trackingData.entrySet();
      // Returning here discards the prefix already built, and nothing is stored.
      if (entries == null)
        return;

      Iterator entryIter = entries.iterator();
      Map.Entry entry = null;
      boolean firstIter = true;
      while (entryIter.hasNext()) {
        if (firstIter) {
          firstIter = false;
        } else {
          dataString.append(ENTRY_DELIMITER);
        }
        // Pairs follow the map's iteration order, which a HashMap does not fix. A null key or
        // value is written as an empty string, so {null=1} gives "=1". An empty map gives
        // "ATG{}@host".
        entry = (Map.Entry)entryIter.next();
        value = entry.getKey();
        escapeAndAppend(dataString, (value == null ? "" : value.toString()));
        dataString.append(NV_PAIR_DELIMITER);
        value = entry.getValue();
        escapeAndAppend(dataString, (value == null ? "" : value.toString()));
      } // end of while loop
    } // end of synch'd block

    dataString.append((getSuffix()==null)?"":getSuffix());
    // '@' plus a host name gives the stored value an address shape. "localhost" is the fallback
    // when the local host name cannot be resolved.
    dataString.append('@');
    try {
      dataString.append(java.net.InetAddress.getLocalHost().getHostName());
    }
    catch (UnknownHostException uhe) {
      dataString.append("localhost");
    }

    // Overwrites any value already in that property, such as a configured mail.from, for every
    // later message sent with this session.
    props.setProperty(getSessionPropertyName(), dataString.toString());
  }


  /**
   * Looks for and returns the value of tracking data previously stashed
   * within the given email message's Message-ID header.
   *
   * <p>If pMessage or pExaminer is NULL, then returns an empty map.
   */
  public Map retrieveTrackingDataFromBouncedEmail (Message pMessage,
						   AdditionalHeadersEmailExaminer pExaminer)
    throws EmailException
  {
    String originalID = null;

    // Either null yields the shared immutable empty map, never an exception.
    if(pMessage == null || pExaminer == null)
      return Collections.EMPTY_MAP;
    else {
      originalID = pExaminer.getOriginalMessageID( pMessage );
      return retrieveTrackingData(originalID);
    }
  } // end of retrieveTrackingDataFromBouncedEmail

  
  /**
   * Looks for and returns the value of tracking data previously stashed
   * within the given message ID string. If pMessageId is NULL, then returns an empty map.
   *
   * @param pMessageId - message ID string in which to look
   * @throws EmailException if an error occurs while attempting to parse for the tracking data
   */
  public Map retrieveTrackingData (String pMessageId)
  throws EmailException
  {
    Map data = new HashMap();

    // Both return paths give a map the caller cannot modify.
    if(pMessageId == null) return Collections.EMPTY_MAP;

    Pattern trackingDataPattern = getTrackingDataPattern();
    Pattern nvPairPattern = getNVPairPattern();

    // matches() needs the whole trimmed ID to fit, from the leading '<' to the final '>'.
    // "<123.ATG{a=1#b=2}@host>" gives group 1 "a=1#b=2". The lazy group stops at the first suffix
    // after the prefix, so a suffix occurring inside the data truncates it. An ID that does not
    // fit yields an empty map.
    Matcher trackingDataMatcher = trackingDataPattern.matcher(pMessageId.trim());
    if(trackingDataMatcher.matches()) {
      Matcher nvPairMatcher = nvPairPattern.matcher(trackingDataMatcher.group(1));
      while(nvPairMatcher.find()) {
        // A repeated key keeps the last value seen.
        data.put(unescape(nvPairMatcher.group(1)), unescape(nvPairMatcher.group(2)));
      }
    }

    return Collections.unmodifiableMap(data);
  } // end of retrieveTrackingData


  /**
   * Returns the instance of EmailTrackingTools registered in Nucleus
   * under the default component name.
   */
  public static EmailTrackingTools getDefaultInstance ()
  {
    // Not synchronized, so concurrent first calls may each resolve the name. The cast throws
    // ClassCastException if another type is registered under that name.
    if (sTools == null) {
      sTools = (EmailTrackingTools) Nucleus.getGlobalNucleus().
				     resolveName (DEFAULT_COMPONENT_NAME);
    }
    return sTools;
  }



  //
  // convenience methods
  //

  protected void escapeAndAppend (StringBuffer pDest, String pValue) {
    // escapeAndAppend and unescape must stay inverses. Overriding one without the other breaks
    // retrieval of data stored earlier.
    URLUtils.escapeAndAppendUrlString (pDest, pValue);
  }

  protected String unescape (String pValue) {
    return URLUtils.unescapeUrlString (pValue);
  }

  protected synchronized Pattern getTrackingDataPattern() {
    if(mRecomputeRegExPattern) {
      // Literalizing lets characters such as '{' in the prefix match as plain text rather than as
      // regex syntax. Defaults give "<.*?" + ATG{ + "(.*?)" + } + ".*?>$", with both quoted.
      String suffix = StringUtils.literalizeForRegex(getSuffix());
      StringBuffer buff = new StringBuffer();
      buff.append("<.*?").append(StringUtils.literalizeForRegex(getPrefix()))
        .append("(.*?)").append(suffix).append(".*?>$");
      mRegExPattern = Pattern.compile(buff.toString());
      mRecomputeRegExPattern = false;
    }
    return mRegExPattern;
  }

  protected Pattern getNVPairPattern() {
    // Overridable hook. A compiled Pattern is immutable, so one static instance can serve all
    // threads.
    return sNVPairPattern;
  }


}
