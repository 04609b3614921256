package atg.servlet;

//--------------------------------------------------------------------------------
/**
 * A helper class to match a given URI against a given pattern.
 * 
 *
 */
public class UrlPatternMatcher
{

  //-----------------------------------
  /** Class version string. */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/servlet/UrlPatternMatcher.java#3 $$Change: 1174377 $";


  public static final short EXACT_MATCH = 0;
  public static final short PREFIX_MATCH = EXACT_MATCH+1;
  public static final short EXTENSION_MATCH = PREFIX_MATCH+1;

  short mType;
  String mPattern;
  String mMatchString;
  String mUpperCaseMatchString;
  /**
   * Set once at class load; when true, the constructor fills mUpperCaseMatchString, which the
   * prefix and extension cases of match depend on.
   */
  static boolean IS_NT;
  
  static {
    if (System.getProperty("os.name").startsWith("Windows"))
      IS_NT = true;
    else IS_NT = false;
  }

  public UrlPatternMatcher (String pUrlPattern)
  {
    // For "*.jsp" the match string is ".jsp", so "/a/b.jsp" matches.
    if (pUrlPattern.startsWith("*.")) {
      mPattern = pUrlPattern;
      // keep the extension including the dot, without the leading "*"
      mMatchString = pUrlPattern.substring(pUrlPattern.indexOf("*") + 1);
      mType = EXTENSION_MATCH;
    } else if (pUrlPattern.startsWith("/")
	       && pUrlPattern.endsWith("/*")) {
      mPattern = pUrlPattern;
      mMatchString = pUrlPattern.substring(0, pUrlPattern.length() - 2);
      mType = PREFIX_MATCH;
    } else {
      // "index.jsp" becomes "/index.jsp", which a URI must equal in full.
      if (!pUrlPattern.startsWith("/"))
	pUrlPattern = "/" + pUrlPattern;
      mPattern = pUrlPattern;
      mMatchString = pUrlPattern;
      mType = EXACT_MATCH;
    }
    if (IS_NT)
      mUpperCaseMatchString = mMatchString.toUpperCase();
  }

  /** 
   * Return true if the given pUri matches this UrlPattern
   **/
  public boolean match(String pUri)
  {
    switch(mType) {

    case EXACT_MATCH:
      if (IS_NT) {
	return mMatchString.equalsIgnoreCase(pUri);
      } else {
	return mMatchString.equals(pUri);
      }
    case PREFIX_MATCH:
      if (IS_NT) {
	return pUri.toUpperCase().startsWith(mUpperCaseMatchString);
      } else {
	return pUri.startsWith(mMatchString);
      }
    case EXTENSION_MATCH:
      if (IS_NT) {
	return pUri.toUpperCase().endsWith(mUpperCaseMatchString);
      } else {
	return pUri.endsWith(mMatchString);
      }
    }
    // We should never get here
    return false;
  }

  public short getType()
  {
    return mType;
  }

  public String getMatchString()
  {
    return mMatchString;
  }
}
