package atg.servlet;

import atg.core.i18n.LocaleUtils;
import atg.core.util.StringUtils;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.List;
import java.util.Locale;

/**
 *
 * This is the request locale component
 *
 * This component represents HTTP request locale information
 * and the overriding locale for the application.
 *
 * <p>
 *
 * It provides access to the java.util.Locale associated with this request
 * and the locales configured for this application.
 *
 **/

public class RequestLocale
  {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/RequestLocale.java#3 $$Change: 1174377 $";

  static Dictionary sCachedLocales;

  DynamoHttpServletRequest mOriginatingRequest;

  /**
   * Returns the request this RequestLocale object was created
   * to service.
   *
   **/

  public DynamoHttpServletRequest getOriginatingRequest() { return mOriginatingRequest; }

  /**
   * Sets the request this RequestLocale object will use
   * to initialize itself on startup.
   *
   **/

  public void setOriginatingRequest( DynamoHttpServletRequest pValue ) { mOriginatingRequest = pValue; }

  boolean mDetectHTTPHeaderChanges = false;
  /**
   * @beaninfo description: Set this true if the application wants to get locale information from the HTTP headers on a per request basis. Use this if you would like to have your users change locales by changing their browser locale preferences.
   */
  public boolean getDetectHTTPHeaderChanges() { return mDetectHTTPHeaderChanges; }
  public void setDetectHTTPHeaderChanges( boolean pValue ) { mDetectHTTPHeaderChanges = pValue; }

  Locale mOverridingLocale;
  String mOverridingLocaleName;
  /**
   * @beaninfo description: Force the use of this locale within this application.
   */
  public Locale getOverrideRequestLocale() { return mOverridingLocale; }
  public String getOverrideRequestLocaleName() { return mOverridingLocaleName; }
  /**
   * The name is kept as given. A null, empty or whitespace-only name clears the override, so
   * discernRequestLocale decides instead.
   */
  public void setOverrideRequestLocaleName(String pValue) 
  { 
    mOverridingLocaleName = pValue;
    if (pValue != null && pValue.trim().length() > 0) {
      mOverridingLocale = getCachedLocale(pValue);
    }
    else {
      mOverridingLocale = null;
    }
  }

  Locale mDefaultRequestLocale;
  String mDefaultRequestLocaleName;
  public Locale getDefaultRequestLocale() { return mDefaultRequestLocale; }
  public String getDefaultRequestLocaleName() { return mDefaultRequestLocaleName; }
  /**
   * A blank or null name leaves no configured default, so the JVM default is used after header
   * matching.
   */
  public void setDefaultRequestLocaleName(String pValue) 
  { 
    mDefaultRequestLocaleName = pValue; 
    if (pValue != null && pValue.trim().length() > 0) {
      mDefaultRequestLocale = getCachedLocale(pValue);
    }
    else {
      mDefaultRequestLocale = null;
    }
  }

  Locale[] mValidLocales;
  String[] mValidLocaleNames;

  /**
   * @return the set of locales considered valid for use with this application. If no
   * {@link #mValidLocales valid locales} are specified, the first locale of the
   * Accept-Language header will be used.
   */
  public Locale[] getValidLocales() { return mValidLocales; }
  public String[] getValidLocaleNames() { return mValidLocaleNames; }
  /**
   * @param pValue names of the valid locales; duplicates are ignored
   */
  public void setValidLocaleNames( String[] pValue )
  {
    List<String> localeNames = new ArrayList<String>();
    if (pValue != null) {
      for (String localeName : pValue) {
        if (!localeNames.contains(localeName)) {
          localeNames.add(localeName);
        }
      }
    }
    mValidLocaleNames = new String[localeNames.size()];
    localeNames.toArray(mValidLocaleNames);
    
    // convert the names into actual locales now
    mValidLocales = new Locale[localeNames.size()];
    // The running index keeps each locale at the same position as its name.
    int i = 0;
    for (String localeName : localeNames) {
      mValidLocales[i++] = getCachedLocale(localeName);
    }
  }


  String mAcceptLanguage;

  /**
   *
   * @beaninfo attribute: true description: String containing the "Accept-Language:" HTTP header, sent by a user's client, if one is present.
   **/

  public String getAcceptLanguage() { return mAcceptLanguage; }


  /**
   * Keeps the raw header and its comma-split list in step. The list holds the pieces in header
   * order.
   */
  void setAcceptLanguage(String pValue) {
    mAcceptLanguage = pValue;
    mAcceptLanguageList = StringUtils.splitStringAtCharacter(getAcceptLanguage(), ',');
  }


  String[] mAcceptLanguageList;

  /**
   *
   * @beaninfo attribute: true description: Accept-Language: HTTP header, if present, parsed into an array of Strings. Strings in the list are in the order in which they appeared in the original header.
   **/
  public String[] getAcceptLanguageList() { return mAcceptLanguageList; }


  String mAcceptCharset;
  /**
   *
   * @beaninfo attribute: true description: String containing the "Accept-Charset:" HTTP header, sent by a user's client, if one is present.
   **/

  public String getAcceptCharset() { return mAcceptCharset; }


  /**
   * Keeps the raw header and its comma-split list in step.
   */
  void setAcceptCharset(String pValue) {
    mAcceptCharset = pValue;
    mAcceptCharsetList =  StringUtils.splitStringAtCharacter(getAcceptCharset(), ',');

  }


  String[] mAcceptCharsetList;
  /**
   *
   * @beaninfo attribute: true description: Accept-Charset: HTTP header, if present, parsed into an array of String objects. Strings in the list are in the order in which they appeared in the original header.
   **/
  public String[] getAcceptCharsetList() { return mAcceptCharsetList; }

  /**
   *  The locale specified by this request.
   **/

  Locale mLocale;
  /**
   * Falls back to the JVM default and caches it, so this never returns null. Later JVM default
   * changes are not seen.
   */
  public Locale getLocale() {
    if (mLocale == null) {
      mLocale = Locale.getDefault();
    }
    return mLocale;
  }
  /**
   * Stashes the current locale and its string as the previous ones, then clears the cached string
   * so getLocaleString recomputes it. A second call before any read overwrites the previous locale
   * with the first new one.
   */
  public void setLocale( Locale pValue) {
    mPreviousLocale = mLocale;
    mPreviousLocaleString = mLocaleString;
    mLocaleString = null;
    mLocale = pValue; 
  }

  String mLocaleString;
  public String getLocaleString() {
    if (mLocaleString == null) {
      mLocaleString = getLocale().toString();
    }
    return mLocaleString;
  }
  /**
   * Resolves through the shared locale cache, then records the change as setLocale does.
   */
  public void setLocaleString( String pLocale ) {
    setLocale(getCachedLocale(pLocale));
  }

  // stash the previous locale if the locale has been changed
  Locale mPreviousLocale;
  String mPreviousLocaleString;
  /**
   * Before any locale change this is the JVM default.
   */
  public Locale getPreviousLocale() {
    if (mPreviousLocale == null) {
      mPreviousLocale = Locale.getDefault();
    }
    return mPreviousLocale;
  }
  public String getPreviousLocaleString() {
    if (mPreviousLocaleString == null) {
      mPreviousLocaleString = getPreviousLocale().toString();
    }
    return mPreviousLocaleString;
  }


  /**
  * Services lifecycle start hook.
  * Initializes this locale from the originating request, if one is set,
  * and then clears the originating request.
  *
  * @exception ServiceException if the service fails to start.
  */
  public void doStartService() throws ServiceException
  {
    // Initialization runs once per request set here. Clearing it drops the reference, and a later
    // start with none set does nothing.
    if (getOriginatingRequest() != null) {
      initializeRequestLocale(getOriginatingRequest(), this);
      setOriginatingRequest(null);
    }
  }



  /**
   * Re-initializes the RequestLocale of the given request.
   *
   **/
  public void handleRefresh( DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse )
  {
    // This updates the request's own RequestLocale, but this instance's override, default and
    // valid locales decide the result.
    RequestLocale reqLocale = pRequest.getRequestLocale();
    if (reqLocale != null) {
      initializeRequestLocale(pRequest, reqLocale);
    }
    
    
  }


  /**
   * This method inspects the request passed in this instance to determine
   * the preferred Locale for this request, and sets it on the given
   * RequestLocale. The overriding locale, if any, takes precedence.
   *
   **/
  public void initializeRequestLocale( DynamoHttpServletRequest pRequest, RequestLocale pReqLocal ) {
    Locale theLocale;
    RequestLocale sessionLocale = pReqLocal;
    if (sessionLocale != null ) {
      // Headers are re-read on every initialization only when this is on. Otherwise they are read
      // once, lazily, by localeFromHTTPHeader.
      if (getDetectHTTPHeaderChanges()) {
        fillInHTTPInfo(pRequest, sessionLocale);
      }

      // A configured override wins over header matching and the default locale.
      theLocale = getOverrideRequestLocale();
      if (theLocale == null) {
        theLocale = discernRequestLocale(pRequest, sessionLocale);
      }
      sessionLocale.setLocale(theLocale);
    }
  }


  /**
   * Fill in the Accept-Language and Accept-Charset headers.
   **/
  public void fillInHTTPInfo(DynamoHttpServletRequest pRequest, RequestLocale pReqLocal ) {
    String value;
    value = pRequest.getHeader("ACCEPT-LANGUAGE");
    // A header is stored only when present and different. A request without it keeps the
    // previously stored value, and the split list is rebuilt only on change.
    if (value != null) {
      String oldValue = pReqLocal.getAcceptLanguage();
      if (oldValue == null || !oldValue.equals(value))
        pReqLocal.setAcceptLanguage(value);
    }
    value = pRequest.getHeader("ACCEPT-CHARSET");
    if (value != null) {
      String oldValue = pReqLocal.getAcceptCharset();
      if (oldValue == null || !oldValue.equals(value))
        pReqLocal.setAcceptCharset(value);
    }
  }



  /**
   * Determine the locale of the request.
   *
   * Determine the Locale the application should use to satisfy
   * the request, based on the accept-language headers passed by the browser,
   * then the default request locale, then the JVM default locale.
   * Return Locale.
   **/
  public Locale discernRequestLocale( DynamoHttpServletRequest pRequest, RequestLocale pReqLocal ) {
    // The order is header, then configured default, then JVM default, so the result is never null.
    Locale theLocale = null;

    if (theLocale == null) {
        theLocale = localeFromHTTPHeader( pRequest, pReqLocal);
    }

    if (theLocale == null)
        theLocale = getDefaultRequestLocale();

    if (theLocale == null) {
      theLocale = Locale.getDefault();
    }

    return theLocale;
  }

  /**
   * Extract the optimal locale from the accept-language
   * http header, and return it.  If no acceptable locale
   * is found, return null.
   **/
  public Locale localeFromHTTPHeader( DynamoHttpServletRequest pRequest, RequestLocale pReqLocal )
  {
    // Headers are read lazily the first time. If the request has no Accept-Language header, null
    // is returned and the caller falls back to the default locale.
    if (pReqLocal != null && pReqLocal.getAcceptLanguageList() == null) {
      fillInHTTPInfo(pRequest, pReqLocal);
      if (pReqLocal.getAcceptLanguageList() == null)
        return null;
    }

    Locale[] aValidLocales = getValidLocales();
    Locale languageLocale;
    String[] langList = null;

    // Each requested locale is tried in header order, first for an exact match and then for a
    // language-only match, before the next entry is tried. If the first entry has language fr and
    // only en_US and fr_FR are valid, fr_FR wins even when a later entry matches en_US exactly.
    if (aValidLocales != null) {
      langList = (pReqLocal != null) ? pReqLocal.getAcceptLanguageList() : getAcceptLanguageList();
  
      for (int i=0; i < langList.length ; i++) {
        // Entries that yield no locale are skipped rather than ending the search.
        languageLocale = getCachedLocale(langList[i]);
        if (languageLocale == null)
          continue;
  
        // is this an exact match?
        for (int j=0; j<aValidLocales.length; j++) {
          if (languageLocale.equals(aValidLocales[j])) {
            return aValidLocales[j];
          }
        }
        //is this a language match?
        for (int j=0; j<aValidLocales.length; j++) {
          if (languageLocale.getLanguage().equals(aValidLocales[j].getLanguage())) {
            return aValidLocales[j];
          }
        }
      }
    } else {
      // no valid locales configured: use the first locale the user asked for
      if (pReqLocal != null) {
        // Only the first entry is used, in the order it was sent, and quality values are not
        // weighed.
        String language = pReqLocal.getAcceptLanguageList()[0];
        return getCachedLocale(language);
      }
    }
    return null;
  }

  /**
   * Get a locale corresponding to the given definition
   **/

  public static Locale getCachedLocale ( String pLocaleIDString ) {

    // Locales come from a shared cache; getNewLocale builds a fresh one instead.
    return LocaleUtils.getCachedLocale( pLocaleIDString );

  }

  /**
   * Constructs a new locale corresponding to the given definition.
   */

  public static Locale getNewLocale(String pLocaleIDString) {
    return LocaleUtils.constructLocale(pLocaleIDString);
  }
  
  
  /**
   * @return a String describing this Locale, in this Locale.
   */
 
  public String getDisplayName()
  {
    if (getLocale()  == null) {
      return null;
    }
    return getLocale().getDisplayName(getLocale());
  }
  
  /**
   * @return a String describing this Locale, in this Locale.
   */
  public String getCapitalizedDisplayName()
  {
    if (getLocale()  == null) {
      return null;
    }
    return getLocale().getDisplayName(getLocale());
  }
  /**
   * @return a String describing this Locale's language, in this Locale.
   */
  public String getDisplayLanguage()
  {
    if (getLocale()  == null) {
      return null;
    }
    return getLocale().getDisplayLanguage(getLocale());
  }

  
  
  /**
   * @return a String describing this Locale's language, in this Locale,
   * with the first letter capitalized.
   */
  public String getCapitalizedDisplayLanguage()
  {
    Locale currLocale = getLocale();
    if (currLocale  == null) {
      return null;
    }
    // The language name is rendered in the locale's own language.
    return LocaleUtils.getCapitalizedDisplayLanguage(currLocale, currLocale);
  }
}
