package atg.servlet.security.param;

import atg.core.net.URLUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * default implementation of ParameterValidator.
 */
public class ParameterValidatorImpl extends GenericService implements
    ParameterValidator {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/security/param/ParameterValidatorImpl.java#3 $$Change: 1174377 $";

  /**
   * Names are matched in lower case, because candidates from the attribute pattern are lower-cased
   * before lookup. Repeated entries collapse to one when copied into the LinkedHashSet below.
   */
  static String[] DEFAULT_BAD_ATTRIBUTE_NAMES = {
// @formatter:off
    "onabort", "onactivate", "onafterprint", "onafterupdate", "onafterupdate",
    "onbeforeactivate", "onbeforecopy", "onbeforecut", "onbeforedeactivate",
    "onbeforeeditfocus", "onbeforepaste", "onbeforeprint", "onbeforeunload",
    "onbeforeupdate", "onbeforeupdate", "onblur", "onbounce", "oncellchange",
    "oncellchange", "onchange", "onclick", "oncontextmenu", "oncontrolselect",
    "oncopy", "oncut", "ondataavailable", "ondatasetchanged",
    "ondatasetcomplete", "ondblclick", "ondeactivate", "ondrag", "ondragend",
    "ondragenter", "ondragleave", "ondragover", "ondragstart", "ondrop",
    "onerror", "onerrorupdate", "onfilterchange", "onfinish", "onfocus",
    "onfocusin", "onfocusout", "onhashchange", "onhelp", "oninput",
    "onkeydown", "onkeypress", "onkeyup", "onload", "onlosecapture",
    "onmessage", "onmousedown", "onmouseenter", "onmouseleave", "onmousemove",
    "onmouseout", "onmouseover", "onmouseup", "onmousewheel", "onmove",
    "onmoveend", "onmovestart", "onoffline", "ononline", "onpaste",
    "onpropertychange", "onreadystatechange", "onreset", "onreset",
    "onresize", "onresizeend", "onresizestart", "onrowenter", "onrowexit",
    "onrowsdelete", "onrowsinserted", "onscroll", "onsearch", "onselect",
    "onselectionchange", "onselectstart", "onstart", "onstop", "onsubmit",
    "onunload", "onunload", "src" };

// @formatter:on

  static String[] DEFAULT_BAD_TAG_NAMES = {
// @formatter:off
    "img", "script", "iframe", "frame", "applet", "embed", "object", "meta"
// @formatter:on
      };

  //----------------------------------------
  /**
   * controls whether calls to set{IllegalTagNames,IllegalAttributeNames} always
   * add to the default bad names in DEFAULT_BAD_ATTRIBUTE_NAMES and
   * DEFAULT_BAD_TAG_NAMES
   */
  private boolean mAlwaysAddDefaults = true;

  /**
   * Read only inside setIllegalTagNames and setIllegalAttributeNames. Changing it afterwards does
   * not rebuild sets that were already set.
   */
  public void setAlwaysAddDefaults(boolean pAlwaysAddDefaults) {
    mAlwaysAddDefaults = pAlwaysAddDefaults;
  }

  public boolean isAlwaysAddDefaults() {
    return mAlwaysAddDefaults;
  }

  //-------------------------------------
  /**
   * property: checkForDoubleEncodedValues
   */
  private boolean mCheckForDoubleEncodedValues = true;

  public void setCheckForDoubleEncodedValues(
      boolean pCheckForDoubleEncodedValues) {
    mCheckForDoubleEncodedValues = pCheckForDoubleEncodedValues;
  }

  public boolean isCheckForDoubleEncodedValues() {
    return mCheckForDoubleEncodedValues;
  }

  //---------------------------------
  /**
   * property: illegalTagNames
   */
  private Set<String> mIllegalTagNames = new LinkedHashSet<String>(Arrays.asList(DEFAULT_BAD_TAG_NAMES));

  /**
   * Rebuilds the set from scratch: first the defaults (when alwaysAddDefaults), then each entry in
   * array order. An entry starting with "-" removes that name, so {"-img", "style"} gives the
   * defaults without img, plus style. A later "img" in the same array would add it back. A null
   * array leaves only the defaults; a null element throws. No pattern rebuild is needed because
   * names are looked up at check time.
   */
  public void setIllegalTagNames(String[] pIllegalTagNames) {
    mIllegalTagNames.clear();
    if (isAlwaysAddDefaults()) {
      mIllegalTagNames.addAll(Arrays.asList(DEFAULT_BAD_TAG_NAMES));
    }
    if (pIllegalTagNames != null)
      for (String strCur : pIllegalTagNames) {
        strCur = strCur.toLowerCase().trim();
        if (strCur.startsWith("-")) {
          mIllegalTagNames.remove(strCur.substring(1));
        }
        else {
          mIllegalTagNames.add(strCur);
        }
      }
  }

  /**
   * Returns a copy; changes to the array do not reach the set.
   */
  public String[] getIllegalTagNames() {
    return mIllegalTagNames.toArray(new String[0]);
  }

  /**
   * access the list of illegal tag names directly rather than the array copy
   * that is returned from getIllegalTagNames().
   * 
   * use with care.
   * 
   * @return the live set of illegal tag names
   */
  protected Set<String> getIllegalTagNamesSet() {
    return mIllegalTagNames;
  }

  //---------------------------------------
  /***
   * property: onlyDisallowIllegalTagNames Whether all tag names are illegal or
   * only those in illegalTagNames
   */
  private boolean mOnlyDisallowIllegalTagNames = true;

  public void setOnlyDisallowIllegalTagNames(
      boolean pOnlyDisallowIllegalTagNames) {
    mOnlyDisallowIllegalTagNames = pOnlyDisallowIllegalTagNames;
  }

  public boolean isOnlyDisallowIllegalTagNames() {
    return mOnlyDisallowIllegalTagNames;
  }

  //---------------------------------------
  /**
   * property: illegalAttributeNames
   */
  private Set<String> mIllegalAttributeNames = new LinkedHashSet<String>(Arrays.asList(DEFAULT_BAD_ATTRIBUTE_NAMES));

  public void setIllegalAttributeNames(String[] pIllegalAttributeNames) {
    mIllegalAttributeNames.clear();
    if (isAlwaysAddDefaults()) {
      mIllegalAttributeNames.addAll(Arrays.asList(DEFAULT_BAD_ATTRIBUTE_NAMES));
    }
    if (pIllegalAttributeNames != null)
      for (String strCur : pIllegalAttributeNames) {
        strCur = strCur.trim().toLowerCase();
        if (strCur.startsWith("-")) {
          mIllegalAttributeNames.remove(strCur.substring(1));
        }
        else {
          mIllegalAttributeNames.add(strCur);
        }
      }
  }

  public String[] getIllegalAttributeNames() {
    return mIllegalAttributeNames.toArray(new String[0]);
  }

  /**
   * access the list of illegal attributes names directly rather than the array
   * copy that is returned from getIllegalAttributeNames().
   * 
   * use with care.
   * 
   * @return the live set of illegal attribute names
   */
  protected Set<String> getIllegalAttributeNamesSet() {
    return mIllegalAttributeNames;
  }

  //---------------------------------------
  /**
   * property: TagPatternString
   */
  private String mTagPatternString = "(?:<|</)\\s*([a-z]+)";

  /**
   * Group 1 must capture the tag name, because isSuspiciousParamValue reads group(1). An invalid
   * regex throws PatternSyntaxException here. Before start, doStartService builds the combined
   * pattern instead.
   */
  public void setTagPatternString(String pTagPatternString) {
    mTagPatternString = pTagPatternString;
    mTagPattern = Pattern.compile(mTagPatternString, Pattern.CASE_INSENSITIVE);
    if (isRunning()) {
      rebuildCombinedPattern();
    }
  }

  public String getTagPatternString() {
    return mTagPatternString;
  }

  //---------------------------------------
  /**
   * property: TagPattern
   */
  private Pattern mTagPattern = Pattern.compile(getTagPatternString(), Pattern.CASE_INSENSITIVE);

  public Pattern getTagPattern() {
    return mTagPattern;
  }

  //---------------------------------------
  /**
   * property: AttributePatternString
   */
  private String mAttributePatternString =
      "(?:[^a-z]|^)([a-z]+)\\s*=";

  /**
   * Group 1 must capture the attribute name. With the default, "x onload = y" yields "onload",
   * while "xonload=" yields only "xonload" because a non-letter or the start must come first.
   */
  public void setAttributePatternString(String pAttributePatternString) {
    mAttributePatternString = pAttributePatternString;
    mAttributePattern = Pattern.compile(pAttributePatternString,
        Pattern.CASE_INSENSITIVE);
    if (isRunning()) {
      rebuildCombinedPattern();
    }
  }

  public String getAttributePatternString() {
    return mAttributePatternString;
  }

  //---------------------------------------
  /**
   * property: AttributePattern
   */
  private Pattern mAttributePattern = Pattern.compile(getAttributePatternString(),
    Pattern.CASE_INSENSITIVE);

  public Pattern getAttributePattern() {
    return mAttributePattern;
  }
  
  //---------------------------------------
  /**
   * property: IllegalStrings
   */
  private String[] mIllegalStrings = new String[0];
  
  /**
   * Each string is matched literally (Pattern.quote). Null is allowed and contributes nothing.
   */
  public void setIllegalStrings(String[] pIllegalStrings)  {
    mIllegalStrings = pIllegalStrings;
    if (isRunning()) {
      rebuildCombinedPattern();
    }
  }
  
  public String[] getIllegalStrings() { return mIllegalStrings; }
  
  //---------------------------------------
  /**
   * property: IllegalRegexes
   */
  private String[] mIllegalRegexes = new String[] {
    /*
     * the following is a regular expression that matches any string containing
     * javascript followed by some possible whitespace and then a colon.
     */
    "javascript\\s*:",
    /*
     * the following is a regular expression that matches any string containing
     * an x, not preceded by a letter, followed by some possible whitespace and
     * then a colon.
     * 
     * Example: x:somthing(x:)
     */
    "(^|[^a-zA-Z])x\\s*:",
    /*
     * This is vbscript/vb, same as javascript.. something: some script in the
     * middle.
     */
    "vbscript\\s*:",
    /*
     * /> generally means somebody is escaping out of an html expression back to
     * an open body of html to get to sneak something in.
     */
    "/\\s*>",
    /*
     * > at the beginning is a hallmark of an attack like string='><someting>
     * but is generaly not legit html
     */
    "^\\s*>" 
  };

  // compiled pattern cache:
  Pattern mIllegalPattern;

  /**
   * Entries are inserted raw into the combined pattern, so one malformed entry makes the whole
   * rebuild throw. Null is allowed.
   */
  public void setIllegalRegexes(String[] pIllegalRegexes) {
    mIllegalRegexes = pIllegalRegexes;
    if (isRunning()) {
      rebuildCombinedPattern();
    }
  }

  public String[] getIllegalRegexes() {
    return mIllegalRegexes;
  }

  public Pattern getIllegalPattern() {
    return mIllegalPattern;
  }

  //---------------------------------------
  /**
   * property: onlyDisallowIllegalAttributeNames controls whether we check for
   * all attributes in a tag, or just those which are listed in
   * illegalAttributeNames directly
   */
  private boolean mOnlyDisallowIllegalAttributeNames = true;

  public void setOnlyDisallowIllegalAttributeNames(
      boolean pOnlyDisallowIllegalAttributeNames) {
    mOnlyDisallowIllegalAttributeNames = pOnlyDisallowIllegalAttributeNames;
  }

  public boolean isOnlyDisallowIllegalAttributeNames() {
    return mOnlyDisallowIllegalAttributeNames;
  }

  //---------------------------------------
  /**
   * property: testString when set, logs whether the value is considered
   * suspicious
   */
  public void setTestString(String pTestString) {
    // Needs the combined pattern, so the service must be started or rebuildCombinedPattern called
    // first.
    logDebug("is \"" + pTestString + "\" suspicious: "
        + areParamValuesSuspicious("testString", new String[] { pTestString }));
  }

  public String getTestString() {
    return "Set this property to test a value as suspicious, results will be logged via logDebug.";
  }

  //------------------------------
  /**
   * cache of compiled pattern combining the regexes for tag param and illegal
   * string
   */
  Pattern mCombinedPattern;

  public Pattern getCombinedPattern() {
    return mCombinedPattern;
  }

  /***
   * rebuild the combination pattern calls calculateIllegalStringsAndRegexesPattern
   * to update illegalPattern
   * 
   */
  public void rebuildCombinedPattern() {
    //
    // build the combined pattern as:
    // "(?:(?:" + tag + ")|(?:" + attribute + ")" +
    // "|" + strings and regexes + ")"
    //
    // the strings and regexes part is only added when there are any.
    //
    StringBuilder strbuf = new StringBuilder();
    strbuf.append("(?:(?:"); // ( (?: <tag> )|(?: <attr>)|(?: <strings> )
    strbuf.append(getTagPatternString());
    strbuf.append(")");
    // attr:
    strbuf.append("|(?:");
    strbuf.append(getAttributePatternString());
    strbuf.append(")");

    // string+regex
    mIllegalPattern = calculateIllegalStringsAndRegexesPattern();
    String strIllegalRegex = calculateIllegalStringsAndRegexesString();
    // With no strings or regexes the alternative is left out entirely. An empty alternative would
    // match at every position, so every value would pass the prefilter.
    if (strIllegalRegex != null) {
      strbuf.append("|");
      strbuf.append(calculateIllegalStringsAndRegexesString());
    }
    strbuf.append(")");

    // Case-insensitive like the separate tag, attribute and illegal patterns, so the prefilter
    // never skips a value that a detailed check would flag.
    mCombinedPattern = Pattern.compile(strbuf.toString(),
        Pattern.CASE_INSENSITIVE);
  }


  /***
   * constructs and compiles a pattern to match any of the given illegal
   * strings and regexes
   * 
   * @return the compiled pattern; or null if there are none
   */
  protected Pattern calculateIllegalStringsAndRegexesPattern() {
    String strIllegalRegex = calculateIllegalStringsAndRegexesString();
    if (strIllegalRegex == null)
      return null;
    return Pattern.compile(strIllegalRegex, Pattern.CASE_INSENSITIVE);
  }

  /***
   * constructs a regular expression string to match any of the given illegal
   * strings and regexes
   * 
   * @return the regular expression string; or null if there are none
   */
  protected String calculateIllegalStringsAndRegexesString() {
    // Illegal strings come first, then regexes. bFirst is shared so "|" appears only between
    // entries. Empty or null arrays for both give null.
    StringBuilder strbuf = new StringBuilder();
    boolean bFirst = true;
    //
    // add the illegal strings:
    //
    if (getIllegalStrings() != null)
      for (String strCur : getIllegalStrings()) {
        if (bFirst)
          bFirst = false;
        else
          strbuf.append("|");
        strbuf.append("(?:").append(Pattern.quote(strCur)).append(")");
      }
    //
    // add illegal regexes:
    //
    if (getIllegalRegexes() != null)
      for (String strCur : getIllegalRegexes()) {
        if (bFirst)
          bFirst = false;
        else
          strbuf.append("|");
        strbuf.append("(?:").append(strCur).append(")");
      }

    if (strbuf.length() == 0)
      return null;

    // Wrapped in one group so the result can be appended as a single alternative. For example, "a"
    // and "b\\d" give "((?:\\Qa\\E)|(?:b\\d))".
    return "(" + strbuf.toString() + ")";
  }

  /***
   * on startup, construct the combined pattern. calls rebuildCombinedPattern
   * to do this.
   */
  public void doStartService() throws ServiceException {
    super.doStartService();
    // Until this runs the combined pattern is null, and every check fails.
    rebuildCombinedPattern();
  }

  /***
   * true if the given string parameter value is considered suspicious.
   * 
   * @param pParamName
   * @param pValue
   * @return true if the parameter value should be considered suspicious.
   */
  protected boolean isSuspiciousParamValue(String pParamName, String pValue) {

    // One pass of the combined pattern is a prefilter. A value with no tag, attribute or illegal
    // match returns false without the three separate scans. pValue must be non-null.
    Matcher matcherCombined = mCombinedPattern.matcher(pValue);
    if (matcherCombined.find()) {
      if (isLoggingDebug())
        logDebug("Found suspicious group from combination pattern: "
            + matcherCombined.group(0));

      //
      // look for tags:
      //
      Matcher matcherTag = getTagPattern().matcher(pValue);
      // Keeps scanning past allowed tags, so "<b><script>" is still flagged by its second tag.
      // When onlyDisallowIllegalTagNames is false, any tag flags.
      while (matcherTag.find()) {
        String strTag = matcherTag.group(1);
        if ((!isOnlyDisallowIllegalTagNames())
            || getIllegalTagNamesSet().contains(strTag.toLowerCase())) {
          vlogWarning("Found possible illegal HTML tag \"{0}\" in param \"{1}\".",
              strTag, pParamName);
          return true;
        }
      }

      //
      // look for attributes:
      //
      Matcher matcherAttr = getAttributePattern().matcher(pValue);
      // Same rule as for tags, applied to names followed by "=".
      while (matcherAttr.find()) {
        String strAttr = matcherAttr.group(1);
        if ((!isOnlyDisallowIllegalAttributeNames())
            || getIllegalAttributeNamesSet().contains(strAttr.toLowerCase())) {
          vlogWarning("Found possible illegal HTML attribute \"{0}\" in param {1}",
              strAttr, pParamName);
          return true;
        }
      }

      //
      // look for illegal strings and regexes.  use a separate pattern
      // because we don't want the entire group matched which would
      // require one big combined pattern and then looping over the args.
      //
      if (getIllegalPattern() != null) {
        Matcher matcherIllegal = getIllegalPattern().matcher(pValue);
        if (matcherIllegal.find()) {
          String strString = matcherIllegal.group(0);
          vlogWarning("Found illegal param string \"{0}\" in param {1}",
              strString, pParamName);
          return true;
        }
      }
    } // if combined pattern matches
    // Reached when the prefilter matched only allowed names. For example, "<b>" with the default
    // lists is not suspicious.
    return false;
  }

  /***
   * see ParameterValidator.areParamValuesSuspicious for details.
   * 
   * @param pParamName
   * @param pValues
   * @return true if any of the values is considered suspicious
   */
  public boolean areParamValuesSuspicious(String pParamName, String[] pValues) {
    // pValues and its elements must be non-null. Returns on the first suspicious value.
    for (String strValue : pValues) {
      if (isSuspiciousParamValue(pParamName, strValue)) {
        return true;
      }
      /*
       * this should not be used without also protecting against script tags
       * among other things !! if double encoding of a space gives us a + we
       * still need to check all suspicious patterns to make sure none match
       * otherwise for something like a script
       */
      if (isCheckForDoubleEncodedValues()) {
        // note: avoid unescaping if the string could not in fact be escaped.
        // as the unescape has to walk and copy the entire string.
        if (-1 == strValue.indexOf("+") && -1 == strValue.indexOf("%")) {
          // Without '+' or '%' unescaping cannot change the value, so the copy is skipped.
          continue;
        }
        String strUnescaped = URLUtils.unescapeUrlString(strValue);
        // Only one extra decoding pass is checked. "%3Cscript%3E" decodes to "<script>" and is
        // flagged.
        if (!strUnescaped.equals(strValue) // we unescaped
            && isSuspiciousParamValue(pParamName, strUnescaped)) {
          return true;
        }
      }
    } // for strValue in pValues

    return false; // passed all tests.
  } // areParamValuesSuspicious

  // simple stress tester that reads values from standard input.
  public static void main(String[] pArgs) throws IOException {
    BufferedReader breader = new BufferedReader(new InputStreamReader(System.in));
    String strLine = null;
    ParameterValidatorImpl instance = new ParameterValidatorImpl();
    // The instance is never started, so the pattern is built by hand.
    instance.rebuildCombinedPattern();
    System.out.println("Combo pattern  = " + instance.mCombinedPattern);
    int i=0;
    while (null != (strLine= breader.readLine())) {
      String strParamName ="param" + (i++);
      String [] lineArray = { strLine };
      boolean bSuspicious = instance.areParamValuesSuspicious(strParamName, lineArray);

      // time the loops:
      instance.setLoggingWarning(false); // no warnings.
      // Each line is checked 10000 times over 5 copies, i.e. 50000 value checks per timing. The
      // first check above still logs warnings.
      int iterCount = 10000;
      int mult = 5;
      String [] copies = new String [mult];
      for (int k=0; k < mult; k++)
        copies[k] = strLine;
      
      long lTimeStart = System.currentTimeMillis();
      for (int j=0; j < iterCount; j++)
        instance.areParamValuesSuspicious(strParamName, copies);
      instance.setLoggingWarning(true);

      // show results of timing:
      System.out.println("" + iterCount + " iterations with mult of "+ mult + " took: "
          + (System.currentTimeMillis() - lTimeStart));
      // show whether suspicious:
      System.out.println("Was suspicious: " + bSuspicious);
    }
  }
}
