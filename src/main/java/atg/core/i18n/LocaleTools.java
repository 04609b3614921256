package atg.core.i18n;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;
import atg.servlet.ServletUtil;

import java.text.Collator;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleTools {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/LocaleTools.java#5 $$Change: 1182522 $";

    public static final String LOCALE_TOOLS_PATH = "/atg/core/i18n/LocaleTools";
    public static final String DEFAULT_LOCALE_TOOLS_PATH =
            "/atg/core/i18n/DefaultLocaleTools";

    private static volatile LocaleTools M_LOCALE_TOOLS = null;
    private static Object M_SYNC_OBJECT = new Object();

    /**
     * Inside a request the component is resolved by name on every call, so it can differ per
     * request. Outside a request one global instance is resolved once and cached.
     */
    public static LocaleTools getInstance() {
        if (ServletUtil.getCurrentRequest() != null &&
            ServletUtil.getCurrentRequest().getRequest() != null)
            return (LocaleTools)ServletUtil.getCurrentRequest().resolveName(LocaleTools.LOCALE_TOOLS_PATH);

        if (M_LOCALE_TOOLS == null) {
            synchronized (M_SYNC_OBJECT) {
                // Checked again under the lock so that only one thread assigns the cached
                // instance.
                if (M_LOCALE_TOOLS == null)
                    M_LOCALE_TOOLS = (LocaleTools)Nucleus.getGlobalNucleus().resolveName(LocaleTools.DEFAULT_LOCALE_TOOLS_PATH);
            }
        }

        return M_LOCALE_TOOLS;
    }

    public LocaleTools()
    {
        setStyles();
    }
    
    private HashMap<String,Integer> mStyles = null;
    
    private void setStyles ()
    {
        if (mStyles == null)
            mStyles = new HashMap<String,Integer>();
        
        mStyles.put ("default", DateFormat.MEDIUM);
        mStyles.put ("full", DateFormat.FULL);
        mStyles.put ("long", DateFormat.LONG);
        mStyles.put ("medium", DateFormat.MEDIUM);
        mStyles.put ("short", DateFormat.SHORT);
        // DateFormat has no four-digit-year style. This maps to SHORT, and the four-digit variant
        // exists only in the pattern maps built by LocaleHelper.
        mStyles.put("shortWith4DigitYear", DateFormat.SHORT);
     
    }
    
    private Map<String, Integer> getStyles() {
        return mStyles;
    }
    
    /**
     * An exact key is tried first, because "shortWith4DigitYear" is mixed case, then the
     * lower-case form, so "SHORT" resolves to "short". A name in neither form throws. The style
     * setters only store names that resolve, so the three stored styles always do.
     */
    private int getStyleValue(String pStyle) {
        Map<String, Integer> styles = getStyles();
        if (styles.get(pStyle) != null) {
            return styles.get(pStyle).intValue();
        } else { // fall back to the lower-case form of the style name
            return styles.get(pStyle.toLowerCase()).intValue();
        }
    }
    
    public final static int ASCII_INTEGER_SPACE = 32;
    public final static int ASCII_INTEGER_NO_BREAK_SPACE = 160;

    private String mProfileLocalePropertyName = "";
    public void setProfileLocalePropertyName (String pProfileLocalePropertyName)
    {
     mProfileLocalePropertyName = pProfileLocalePropertyName;
    }

    
    public String getProfileLocalePropertyName ()
    {
        return mProfileLocalePropertyName;
    }

    private String mRemoveSpacesRegex = "[\\s\\xA0]+";
    public void setRemoveSpacesRegex (String pRemoveSpacesRegex)
    {
     mRemoveSpacesRegex = pRemoveSpacesRegex;
    }

    public String getRemoveSpacesRegex ()
    {
        return mRemoveSpacesRegex;
    }

    private String mDateStyle = "default";
    /**
     * Empty or unknown style names are silently ignored and the previous style stays. This keeps
     * getStyleValue from failing when formats are built.
     */
    public void setDateStyle (String pStyle) {
        Map<String, Integer> styles = getStyles();
        if (!StringUtils.isEmpty(pStyle) && (styles.get(pStyle) != null || styles.get(pStyle.toLowerCase()) != null))
            mDateStyle = pStyle;
    }
    public String getDateStyle () { return mDateStyle; }

    private String mDateTimeStyle = "default";
    public void setDateTimeStyle (String pStyle) {
        Map<String, Integer> styles = getStyles();
        if (!StringUtils.isEmpty(pStyle) && (styles.get(pStyle) != null || styles.get(pStyle.toLowerCase()) != null))
            mDateTimeStyle = pStyle;
    }
    public String getDateTimeStyle () { return mDateTimeStyle; }

    private String mTimeStyle = "default";
    public void setTimeStyle (String pStyle) {
        Map<String, Integer> styles = getStyles();
        if (!StringUtils.isEmpty(pStyle) && (styles.get(pStyle) != null || styles.get(pStyle.toLowerCase()) != null))
            mTimeStyle = pStyle;
    }
    public String getTimeStyle () { return mTimeStyle; }
    
    private boolean mUseNumberGrouping = false;
    public void setUseNumberGrouping (boolean pUseNumberGrouping) {
        mUseNumberGrouping = pUseNumberGrouping;
    }
    public boolean getUseNumberGrouping () { return mUseNumberGrouping; }

    /**
     * The cap is used only when localizeNumberString is asked for it.
     */
    protected int mMaximumFractionDigits = Integer.MAX_VALUE;
    public int getMaximumFractionDigits() { return mMaximumFractionDigits; }
    public void setMaximumFractionDigits(int pMaximumFractionDigits) { mMaximumFractionDigits = pMaximumFractionDigits; }

    /**
     * The following methods help to format numbers:
     * <UL>
     * <LI>public String localizeNumberString(String pValue)                                                           </LI>
     * <LI>public String localizeNumberString(String pValue, Locale pLocale)                                           </LI>
     * <LI>public String localizeNumberString(String pValue, String pFormatString)                                     </LI>
     * <LI>public String localizeNumberString(String pValue, NumberFormat pNumberFormat)                               </LI>
     * <LI>public String localizeNumberString(String pValue, String pFormatString, Locale pLocale)                     </LI>
     * <LI>public String localizeNumberString(String pValue, String pFormatString, Locale pLocale, NumberFormat pNumberFormat) </LI>
     * </UL>
     **/

    /**
     * Formats a double value represented as a String
     * using the default number format for the user's locale.
     **/
     public String localizeNumberString(String pValue) throws NumberFormatException {
        return localizeNumberString(pValue, null, null, null, null);
    }

    /**
     * Formats a double value represented as a String
     * using the default number format for the given locale.
     **/
    public String localizeNumberString(String pValue, Locale pLocale) {
        return localizeNumberString(pValue, null, pLocale, null, null);
    }


    /**
     * Formats a double value represented as a String using the given
     * number formatting pattern.  If this locale tools is used in a request or if
     * ServletUtil.getCurrentRequest is not null, then information from the request will be used to
     * make the format locale-specific.  Otherwise, the default locale is used.
     **/
    public String localizeNumberString(String pValue, String pFormatString) {
        return localizeNumberString(pValue, pFormatString, null, null, null);
    }


    /**
     * Formats a double value represented as a string using the given NumberFormat.
     **/
    public String localizeNumberString(String pValue, NumberFormat pNumberFormat) {
        return localizeNumberString(pValue, null, null, pNumberFormat, null);
    }


    /**
     * Formats a double value represented as a string using the given number format pattern
     * and locale.
     **/
    public String localizeNumberString(String pValue, String pFormatString, Locale pLocale) {
        return localizeNumberString(pValue, pFormatString, pLocale, null, null);
    }

    /**
     * Formats a double value represented as a string using either the given pattern, locale, or NumberFormat.
     * If pNumberFormat has a valid value, then it is used to do the formatting and
     * pLocale is ignored.
     * If pNumberFormat is null and pLocale has a valid value, then pLocale is used to get
     * a default NumberFormat for that locale.  If pFormatString is given, it is applied
     * to the NumberFormat, otherwise it is ignored.
     * If pLocale and pNumberFormat are both null, then the value is formatted in the
     * locale of the current user.
     */
    public String localizeNumberString(String pValue, String pFormatString, Locale pLocale, NumberFormat pNumberFormat) {
      return localizeNumberString(pValue, pFormatString, pLocale, pNumberFormat, null);
    }

    /**
     * Formats a double value represented as a string using either the given pattern, locale, or NumberFormat.
     * If pNumberFormat has a valid value, then it is used to do the formatting and
     * pLocale is ignored.
     * If pNumberFormat is null and pLocale has a valid value, then pLocale is used to get
     * a default NumberFormat for that locale.  If pFormatString is given, it is applied
     * to the NumberFormat, otherwise it is ignored.
     * If pLocale and pNumberFormat are both null, then the value is formatted in the
     * locale of the current user.
     * pUseMaximumFractionDigits determines if the method should use maximum fraction digits setting.
     */
    public String localizeNumberString(String pValue, String pFormatString, Locale pLocale, NumberFormat pNumberFormat, Boolean pUseMaximumFractionDigits) {
        NumberFormat nf = pNumberFormat;
        
        if (nf == null) {
            if (pLocale != null)
                nf = NumberFormat.getInstance(pLocale);
            else
                nf = NumberFormat.getInstance(ServletUtil.getUserLocale());
        }
         
        // A pattern and the fraction-digit cap are applied only to a DecimalFormat; otherwise both
        // are ignored. Both change the NumberFormat in place, including one passed in by the
        // caller.
        if (nf instanceof DecimalFormat) {
            if (pFormatString != null)
                ((DecimalFormat)nf).applyPattern(pFormatString);
            
            // Only Boolean.TRUE applies the cap. Null or FALSE leaves the format's own fraction
            // digits.
            if (pUseMaximumFractionDigits != null && pUseMaximumFractionDigits)
                nf.setMaximumFractionDigits(getMaximumFractionDigits());
        }
        
        // pValue must be in plain Java form such as "1234.5", whatever the locale. Non-numeric
        // text throws NumberFormatException and null throws NullPointerException.
        return nf.format(Double.parseDouble(pValue));
    }

    /**
     * Parses a number that was input in the active locale.
     *
     * @param pLocalizedNumber A number, i.e. "1234.56" or "1,234.56" with the
     * format specified by the active locale.
     *
     * @return the number in plain form, i.e. "1234.56" if successfully
     * parsed. "" if the String parameter was null, empty, or could not be
     * parsed.
     */
    public String parseLocalizedString (String pLocalizedNumber) {
        if (pLocalizedNumber == null ||
            pLocalizedNumber.isEmpty() ||
            pLocalizedNumber.trim().length() == 0)
          return "";

        NumberFormat userNumberFormat =
            NumberFormat.getInstance(ServletUtil.getUserLocale());
        ParsePosition pp = new ParsePosition(0);
        // Spaces and no-break spaces are stripped before parsing, so grouping written with spaces,
        // such as "1 234", parses as 1234.
        String cleanedNumber = removeSpaces(pLocalizedNumber);
        Number number =
            userNumberFormat.parse(cleanedNumber, pp);
        
        // If we didn't parse as much text as the user gave us to parse,
        // then the user entered some text that can't be interpreted as
        // a number, so return an empty String.
        if (pp.getIndex() != cleanedNumber.length()) {
          return "";
        }
        
        // An integral input comes back from NumberFormat.parse as a Long, so "1,234" gives "1234",
        // not "1234.0".
        return number != null ? number.toString() : "";
    }

    /**
     * Whitespace and no-break spaces (160, matched by \xA0 in the default regex) are removed
     * everywhere, not just at the ends: " 1 234 " becomes "1234". Null is returned unchanged.
     */
    public String removeSpaces (String pValue) {
        if (pValue != null) {
          pValue = pValue.trim();
          pValue = pValue.replaceAll(getRemoveSpacesRegex(), "");
        }
        return pValue;
      }

    /**
     * Never returns null; null or empty input gives an empty array. Sorting uses compareTo, which
     * needs a current request.
     */
    private LocaleHelper[] getLocaleHelpers (Locale[] pLocales)
    {
        LocaleHelper localeHelpers[] = null;
        
        if (pLocales != null && pLocales.length > 0) {
            localeHelpers = new LocaleHelper[pLocales.length];
            for (int i=0; i < pLocales.length; i++)
                localeHelpers [i] = new LocaleHelper (pLocales[i]);
                
            Arrays.sort(localeHelpers);
                
        }
        else
        {
            localeHelpers = new LocaleHelper[0];
        }
        
        return localeHelpers;
    }
    
    public LocaleHelper[] getAvailableLocaleHelpers()
    {
        // Builds a full LocaleHelper, with every format and pattern map, for each available
        // locale.
        Locale locales[] = SimpleDateFormat.getAvailableLocales();
        LocaleHelper localeHelpers[] = getLocaleHelpers (locales);
        
        return localeHelpers;
    }
    
    public LocaleHelper getUserLocaleHelper ()
    {
return new LocaleHelper (ServletUtil.getUserLocale ());   
    }

    public LocaleHelper getUserFormattingLocaleHelper ()
    {
        Locale locale = null;
        LocaleHelper localeHelper = null;
        
        // The profile property may hold a locale name String, looked up through RequestLocale's
        // cache, or a Locale. Any other type, a missing property or an empty property name falls
        // back to the request's user locale.
        RepositoryItem profile = ServletUtil.getCurrentUserProfile();
        String profileLocalePropertyName = getProfileLocalePropertyName();
        
        if ((profile != null) && 
             (!StringUtils.isEmpty(profileLocalePropertyName))) {
            Object localePropertyValue = null;
            
            try
            {
                // The property name may be a dotted sub-property path.
                localePropertyValue = DynamicBeans.getSubPropertyValue(profile, 
                    getProfileLocalePropertyName());
                
                if ((localePropertyValue != null) && (localePropertyValue instanceof String))
                    locale = RequestLocale.getCachedLocale((String)localePropertyValue);
                else
                    if ((localePropertyValue != null) && (localePropertyValue instanceof Locale))
                        locale = (Locale)localePropertyValue;
                    else
                        locale = null;
            }
            catch (PropertyNotFoundException pnfe)
            {
                locale = null;
            }
        }
        
        if (locale == null)
            locale = ServletUtil.getUserLocale();
        
        localeHelper = new LocaleHelper (locale);
        
        return localeHelper;
    }
    /**
     * Underscores split the name into language, country and variant. "en_US_POSIX" gives all
     * three. Parts after the third are dropped, and split discards trailing empties, so "en_"
     * gives Locale("en"). Blank input gives null.
     */
    public static Locale getLocale( String pLocale ) {
        if ( StringUtils.isBlank(pLocale) ) return null;    
        Locale inLocale = null;
        String[] lang_parts = pLocale.split("_");
        if ( lang_parts.length == 1 ) {
            inLocale = new Locale( lang_parts[0] );
        } else if ( lang_parts.length == 2 ) {
            inLocale = new Locale( lang_parts[0] , lang_parts[1] );
        } else if ( lang_parts.length > 2  ) {
            inLocale = new Locale( lang_parts[0] , lang_parts[1] , lang_parts[2] );
        }
        return inLocale;
    }

/**
 * An inner class, so construction reads the enclosing LocaleTools' styles and number grouping.
 */
public class LocaleHelper implements Comparable <LocaleHelper>
{
    public LocaleHelper (Locale pLocale)
    {
        // With a null locale nothing is built: the formats stay null and the pattern maps stay
        // empty. setLocale must run first because every later step reads getLocale.
        if (pLocale != null)
        {
            setLocale (pLocale);
            setDateFormat ();
            setTimeFormat ();
            setDateTimeFormat ();
            setNumberFormat ();
            setDatePatterns ();
            setTimePatterns ();
            setDateTimePatterns ();
        }
    }

    private Locale mLocale = null;
    public void setLocale (Locale pLocale) { mLocale = pLocale; }
    public Locale getLocale () { return mLocale; }

    public Collator getCollator ()
    {
        return Collator.getInstance (getLocale ());
    }

    /**
     * Sorts the list in the order of the locale this LocaleHelper represents.
     */
    public void sort (List<String> pList)
    {
        Collections.sort (pList, getCollator ());
    }

    public String getDisplayName () {
        Locale      locale  = getLocale();
        DynamoHttpServletRequest request = atg.servlet.ServletUtil.getCurrentRequest();

        // Needs a current request; the name is rendered in the request's locale, not in the
        // helper's own locale.
        return locale == null ? "" : locale.getDisplayName(request.getRequestLocale().getLocale());

    }


    public String getDisplayCountry () {
        Locale      locale  = getLocale();
        DynamoHttpServletRequest request = atg.servlet.ServletUtil.getCurrentRequest();

        return locale == null ? "" : locale.getDisplayCountry(request.getRequestLocale().getLocale());

    }


    public String getDisplayLanguage () {
        Locale      locale  = getLocale();
        DynamoHttpServletRequest request = atg.servlet.ServletUtil.getCurrentRequest();

        return locale == null ? "" : locale.getDisplayLanguage(request.getRequestLocale().getLocale());

    }


    public String getDisplayVariant () {
        Locale      locale  = getLocale();
        DynamoHttpServletRequest request = atg.servlet.ServletUtil.getCurrentRequest();

        return locale == null ? "" : locale.getDisplayVariant(request.getRequestLocale().getLocale());

    }

    public String formatDouble(Double pDouble) {
        return pDouble != null ? getNumberFormat().format(pDouble.doubleValue()) : null;
    }



    /**
     * This method allows clients to pass in a pattern that
     * will be used to format the double value.
     */
    public String formatDouble(Double pDouble, String pPattern) {

        if (pDouble == null)
            return null;

        NumberFormat nf = getNumberFormat();

        if (nf instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat)nf;
            String oldPattern = df.toPattern();
            // The shared format is changed only for this call, and the old pattern is restored
            // afterwards. Without the restore, later formatDouble(Double) calls would keep
            // pPattern.
            df.applyPattern(pPattern);
            String formattedValue = df.format(pDouble.doubleValue());
            df.applyPattern(oldPattern);
            return formattedValue;
        }

        return formatDouble(pDouble);
    }



    public String formatFloat(Float pFloat) {
        return pFloat != null ? getNumberFormat().format(pFloat.doubleValue()) : null;
    }



    /**
     * This method allows clients to pass in a pattern that
     * will be used to format the float value.
     */
    public String formatFloat(Float pFloat, String pPattern) {

        if (pFloat == null)
            return null;

        NumberFormat nf = getNumberFormat();

        if (nf instanceof DecimalFormat) {
            DecimalFormat df = (DecimalFormat)nf;
            String oldPattern = df.toPattern();
            df.applyPattern(pPattern);
            String formattedValue = df.format(pFloat.floatValue());
            df.applyPattern(oldPattern);
            return formattedValue;
        }

        return formatFloat(pFloat);
    }


        
    public Number parseNumber(String pNumberString)
        throws ParseException

    {
        // Parses a leading number and ignores trailing text, so "12abc" gives 12.
        return getNumberFormat().parse(pNumberString);
    }
    
    
    public Number parseEntireNumber(String pNumberString)
        throws ParseException
    
    {
        ParsePosition position = new ParsePosition(0);
        Number number = getNumberFormat().parse(pNumberString, position);
        // Trailing text is rejected, and the error offset is where parsing stopped. An empty
        // string parses nothing at index 0, equal to its length, so it returns null instead of
        // throwing.
        if (position.getIndex() != pNumberString.length())
            throw new ParseException("Failed to parse string.", position.getIndex());
        return number;
    }


    private SimpleDateFormat mDateFormat = null;
    private void setDateFormat ()
    {
        // These formats are captured once, from the enclosing LocaleTools styles as they are when
        // the helper is built. Later setDateStyle and similar calls do not affect existing
        // helpers.
        setDateFormat ((SimpleDateFormat)DateFormat.getDateInstance(getStyleValue(getDateStyle()), getLocale()));
    }
    private void setDateFormat (SimpleDateFormat pDateFormat)
    {
        if (pDateFormat != null)
            mDateFormat = pDateFormat;
    }
    private SimpleDateFormat getDateFormat () { return mDateFormat; }

    private SimpleDateFormat mTimeFormat = null;
    private void setTimeFormat ()
    {
        setTimeFormat ((SimpleDateFormat) DateFormat.getTimeInstance(getStyleValue(getTimeStyle()), getLocale()));
    }
    private void setTimeFormat (SimpleDateFormat pTimeFormat)
    {
        if (pTimeFormat != null)
            mTimeFormat = pTimeFormat;
    }
    private SimpleDateFormat getTimeFormat () { return mTimeFormat; }

    private SimpleDateFormat mDateTimeFormat = null;
    private void setDateTimeFormat ()
    {
        // The same style is used for both the date part and the time part.
        setDateTimeFormat ((SimpleDateFormat) DateFormat.getDateTimeInstance(getStyleValue(getDateTimeStyle()),
        getStyleValue(getDateTimeStyle()), getLocale()));
    }
    private void setDateTimeFormat (SimpleDateFormat pDateTimeFormat)
    {
        if (pDateTimeFormat != null)
            mDateTimeFormat = pDateTimeFormat;
    }
    private SimpleDateFormat getDateTimeFormat () { return mDateTimeFormat; }
    
    private NumberFormat mNumberFormat = null;
    private void setNumberFormat ()
    {
        mNumberFormat = NumberFormat.getNumberInstance(getLocale ());
        // Grouping is off unless useNumberGrouping is set, so 1234.5 formats as "1234.5". Parsing
        // with grouping off also stops at a grouping separator, so parseEntireNumber rejects
        // "1,234".
        mNumberFormat.setGroupingUsed(getUseNumberGrouping ());
    }
    private NumberFormat getNumberFormat () { return mNumberFormat; }

    private HashMap<String,String> mDatePatterns = new HashMap<String,String>();
    public String getDatePattern () {
        SimpleDateFormat dateFormat = getDateFormat();
        return dateFormat == null ? "" : dateFormat.toPattern();
    }
    
    /**
     * Returns the short date format ("M/d/yy" in US, for example) with
     * the year complemented to always have four digits
     * ("M/d/yyyy" in US, for example).
     */
    private String getShortDatePatternWith4DigitYear() {
        String shortDateFormat =
            ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT, getLocale())).toPattern();

        return convertTo4DigitYear(shortDateFormat);
    }

    /**
    * Returns the short date format with month and day fields plus a 4-digit
    * year.
    *
    * @return the short date format ("M/d/yy" in US, for example) with
    * the year complemented to always have four digits
    * ("M/d/yyyy" in US, for example) plus the short time format
    * ("h:mm a" in US, for example).
    */
    private String getShortDateTimePatternWith4DigitYear() {
        String shortDateTimeFormat =
            ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,
                                                              DateFormat.SHORT,
                                                              getLocale())).toPattern();

        return convertTo4DigitYear(shortDateTimeFormat);
    }

    /**
    * Takes a pattern that may have 1, 2, or 3 ys in it.  This function
    * will make the number of characters between the first and last occurence
    * of y into a 4 character length.
    */
    private String convertTo4DigitYear(String pPattern) {
        // The year run is measured from the first to the last 'y', and the missing 'y's are
        // inserted at the first one. "M/d/yy" has a run of 2 at index 4, so two are inserted,
        // giving "M/d/yyyy". A run of 4 or more adds nothing, because the loop count is zero or
        // negative.
        StringBuilder pattern = new StringBuilder(pPattern);
        int firstOccurenceOfYearCharacter = pattern.indexOf("y");

        if (firstOccurenceOfYearCharacter != -1) {
            int lastOccurenceOfYearCharacter = pattern.lastIndexOf("y");
            int numYearCharacters =
                (lastOccurenceOfYearCharacter - firstOccurenceOfYearCharacter) + 1;
            int numYearSymbolsToAdd = 4 - numYearCharacters;

            for (int i=0; i<numYearSymbolsToAdd; i++) {
                pattern.insert(firstOccurenceOfYearCharacter, "y");
            }
        }

        return pattern.toString();
    }

    private void setDatePatterns ()
    {
        Locale      locale          = getLocale ();
        HashMap<String,String> datePatterns    = new HashMap<String,String>();

        // defaults
        datePatterns.put("default", ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern());
        datePatterns.put("full",    ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.FULL,   locale)).toPattern());
        datePatterns.put("long",    ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG,   locale)).toPattern());
        datePatterns.put("medium",  ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.MEDIUM, locale)).toPattern());
        datePatterns.put("short",   ((SimpleDateFormat)DateFormat.getDateInstance(DateFormat.SHORT,  locale)).toPattern());
        datePatterns.put("shortWith4DigitYear", getShortDatePatternWith4DigitYear());

        setDatePatterns (datePatterns);
    }

    private void setDatePatterns (HashMap<String,String> pDatePatterns)
    {
        mDatePatterns = pDatePatterns;
    }

    public HashMap<String,String> getDatePatterns () { return mDatePatterns; }

    private HashMap<String,String> mTimePatterns = new HashMap<String,String>();

    public String getTimePattern () {
        SimpleDateFormat timeFormat = getTimeFormat();
        return timeFormat == null ? "" : timeFormat.toPattern();
    }


    private void setTimePatterns ()
    {
        Locale      locale          = getLocale ();
        HashMap<String,String> timePatterns = new HashMap<String,String>();

        timePatterns.put("default", ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern());
        timePatterns.put("full",    ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.FULL,   locale)).toPattern());
        timePatterns.put("long",    ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.LONG,   locale)).toPattern());
        timePatterns.put("medium",  ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.MEDIUM, locale)).toPattern());
        timePatterns.put("short",   ((SimpleDateFormat)DateFormat.getTimeInstance(DateFormat.SHORT,  locale)).toPattern());

        setTimePatterns (timePatterns);
    }

    private void setTimePatterns (HashMap<String,String> pTimePatterns)
    {
        mTimePatterns = pTimePatterns;
    }

    public HashMap<String,String> getTimePatterns () { return mTimePatterns; }

    private HashMap<String,String> mDateTimePatterns = new HashMap<String,String> ();
    public String getDateTimePattern () {        
        SimpleDateFormat dateTimeFormat = getDateTimeFormat();
        return dateTimeFormat == null ? "" : dateTimeFormat.toPattern();
    }

    private void setDateTimePatterns ()
    {
        Locale      locale          = getLocale ();
        HashMap<String,String> dateTimePatterns = new HashMap<String,String>();

        dateTimePatterns.put ("default", ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)).toPattern());
        dateTimePatterns.put ("full",    ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.FULL,   DateFormat.FULL,   locale)).toPattern());
        dateTimePatterns.put ("long",    ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.LONG,   DateFormat.LONG,   locale)).toPattern());
        dateTimePatterns.put ("medium",  ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)).toPattern());
        dateTimePatterns.put ("short",   ((SimpleDateFormat)DateFormat.getDateTimeInstance(DateFormat.SHORT,  DateFormat.SHORT,  locale)).toPattern());
        dateTimePatterns.put ("shortWith4DigitYear", getShortDateTimePatternWith4DigitYear());

        setDateTimePatterns (dateTimePatterns);
    }

    private void setDateTimePatterns (HashMap<String,String> pDateTimePatterns)
    {
        mDateTimePatterns = pDateTimePatterns;
    }

    public HashMap<String,String> getDateTimePatterns () { return mDateTimePatterns; }

    public DateFormatSymbols getDateFormatSymbols ()
    {
        return DateFormatSymbols.getInstance (mLocale);
    }
    
    /**
     * Orders by display name in the request's locale with plain String comparison, not a Collator.
     */
    public int compareTo (LocaleHelper pOther)
    {
        String thisDisplayName = getDisplayName ();
        String otherDisplayName = pOther.getDisplayName ();
        
        return thisDisplayName.compareTo (otherDisplayName);
    }
    
    public String toString()
    {
        Locale      locale  = getLocale();
        
        return locale != null ? locale.toString() : "";

    }
    
    public String getShortDatePattern () { return getDatePatterns().get("short"); }
    public String getShortWith4DigitYearDatePattern () { return getDatePatterns().get("shortWith4DigitYear"); }
    public String getLongDatePattern () { return getDatePatterns().get("long"); }
    public String getFullDatePattern () { return getDatePatterns().get("full"); }
    public String getMediumDatePattern () { return getDatePatterns().get("medium"); }
    public String getDefaultDatePattern () { return getDatePatterns().get("default"); }

    public String getShortTimePattern () { return getTimePatterns().get("short"); }
    /**
     * setTimePatterns stores no "shortWith4DigitYear" key, so this returns null.
     */
    public String getShortWith4DigitYearTimePattern () { return getTimePatterns().get("shortWith4DigitYear"); }
    public String getLongTimePattern () { return getTimePatterns().get("long"); }
    public String getFullTimePattern () { return getTimePatterns().get("full"); }
    public String getMediumTimePattern () { return getTimePatterns().get("medium"); }
    public String getDefaultTimePattern () { return getTimePatterns().get("default"); }

    public String getShortDateTimePattern () { return getDateTimePatterns().get("short"); }
    public String getShortWith4DigitYeatDateTimePattern () { return getDateTimePatterns().get("shortWith4DigitYear"); }
    public String getLongDateTimePattern () { return getDateTimePatterns().get("long"); }
    public String getFullDateTimePattern () { return getDateTimePatterns().get("full"); }
    public String getMediumDateTimePattern () { return getDateTimePatterns().get("medium"); }
    public String getDefaultDateTimePattern () { return getDateTimePatterns().get("default"); }
    
    /**
     * Uses the default date time pattern to output a List of tokens.
     * For example, for the format "dd/MM/yyyy",
     * the output would be the tokens list ["D", "M", "Y"].
     * */
    public List getDateTokens () {
        // This reads the date-time pattern rather than the date pattern, so time letters follow
        // the date letters. When the map has no "default" entry (null locale), the "MDY" fallback
        // is used.
        String datePattern = getDefaultDateTimePattern();
        String dateTokenPattern = "MDY";
        
        if (datePattern != null) {
            // The second replaceAll drops every letter that already appeared earlier in the
            // string, so only the first occurrence of each letter remains. For "dd/MM/yyyy" the
            // steps give "ddMMyyyy", then "dMy", then "DMY". Upper-casing happens after
            // de-duplication, so 'M' and 'm' both survive as separate tokens.
            dateTokenPattern = datePattern
                .replaceAll("[^a-zA-Z]", "") // strip non-alphabetical characters
                .replaceAll(String.format("(.)(?<=(?:(?=\\1).).{0,%d}(?:(?=\\1).))", datePattern.length()), "") // strip excess duplicate characters
                .toUpperCase();
        }
        // Only the first three distinct letters are used. A pattern like "MMM d, yyyy h:mm a"
        // yields "MDYHMA" and the list [M, D, Y]. The pattern must contain at least three distinct
        // letters or charAt throws.
        String[] dateTokens = new String[]{
            Character.toString(dateTokenPattern.charAt(0)),
            Character.toString(dateTokenPattern.charAt(1)),
            Character.toString(dateTokenPattern.charAt(2))};
        
        return Arrays.asList(dateTokens);
    }
    
}
}
