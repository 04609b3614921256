package atg.servlet;

import atg.core.util.ResourceUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

/**
 *  This class represents an element of use agent information.
 *  
 *  @see BrowserTyper
 *
 */
public class BrowserType implements Serializable
{
  
  //-------------------------------------
  /**
   * @beaninfo description: The version id 
   **/
  static final long serialVersionUID = 2816395404740359387L;
  //-------------------------------------
  /**
   *  The version tag
   **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/BrowserType.java#3 $$Change: 1174377 $";
  //-------------------------------------
  /**
   * The name of the resource bundle to lookup display name resources. 
   **/
  static final String sResourceBundleName = "atg.servlet.ServletResources";
  //----------------------------------------------------------------------------
  // PROPERTIES
  //----------------------------------------------------------------------------
  //---------------------------
  /**
   *  Browser type name
   **/
  String mName;
  //---------------------------
  /**
   *  Human readable name
   **/
  String mDisplayName;
  //--------------------------------
  /**
   *  Strings to match against the user agent 
   *  string.  Use * as wildcards.
   *  @see atg.core.util.MiniRegex
   **/
  String [] mPatterns;
  //---------------------------
  /**
   *  Name of the resource from which to 
   *  retrieve a human readable name.
   **/
  String mDisplayNameResource;

  /**
   * @beaninfo hidden: true
   * @beaninfo description: The compiled patterns
   **/
  private List<Pattern> mCompiledPatterns;

  /**
   * The regular expressions used to match against the user agent header
   **/
  private String[] mRegexPatterns;

  //---------------------------------
  /**
   * Get the compiled Patterns for RegEx matching on the user agent header.
   **/
  public List<Pattern> getCompiledPatterns(){
    // Patterns are compiled on first use and cached. An invalid regex throws
    // PatternSyntaxException here, not in the setter. This returns null when no regex patterns are
    // set, which makes BrowserTyper fall back to the wildcard patterns.
    if(mCompiledPatterns == null && mRegexPatterns != null) {
      List<Pattern> compiledPatterns = new ArrayList<Pattern>(mRegexPatterns.length);

      String regex;
      Pattern pattern;
      for( int i = 0 ; i < mRegexPatterns.length ; i++ ) {
        regex = mRegexPatterns[i];
        pattern = Pattern.compile(regex);        
        compiledPatterns.add(pattern);
      }
      mCompiledPatterns = compiledPatterns;
    }
    
    return mCompiledPatterns;
  }

  //---------------------------------
  /**
   *  Get the Regular Expression patterns for matching on the User-Agent header.
   **/
  public String[] getRegexPatterns() {
    return mRegexPatterns;
  }
  //---------------------------------
  /**
   * Set the Regular Expression patterns to match with the User-Agent header.
   **/
  public void setRegexPatterns( String[] pPatterns ) {
    // Clearing the cache makes the next getCompiledPatterns compile the new array.
    mCompiledPatterns = null;
    mRegexPatterns = pPatterns;
  }
  //---------------------------------
  /**
   * Set the value of name 
   * @param pName
   */
  public void setName( String pName )
  {
    mName = pName;
  }
  //---------------------------------
  /**
   *  Get the value of name 
   *  @return the name of the browser type
   */
  public String getName()
  {
    return mName;
  }
  //---------------------------------
  /**
   *  Set the value of displayName 
   *  @param pDisplayName
   */
  public void setDisplayName( String pDisplayName )
  {
    mDisplayName = pDisplayName;
  }
  //---------------------------------
  /**
   *  Get the value of displayName - tries to retrieve a
   *  a localized name from a resource bundle
   *  @return the localized or non localized name
   */
  public String getDisplayName()
  {
    String displayName = null;
    // Lookup order is the localized resource, then the displayName property, then the name.
    if (getDisplayNameResource() != null) {
      ResourceBundle bundle = ResourceUtils.
          getBundle(sResourceBundleName, ServletUtil.getUserLocale());
      try {
        if (bundle != null) {
          displayName = bundle.getString(getDisplayNameResource());
        }
      } catch(MissingResourceException mre) {
        // A missing resource key falls through to the non-localized names instead of failing.
        displayName = null;
      }
    }
    if (displayName == null) {
      if (mDisplayName == null) {
        displayName = getName();
      } else {
        displayName = mDisplayName;
      }
    }
    return displayName;
  }
  //---------------------------------
  /**
   *  Set the value of displayNameResource 
   *  @param pDisplayNameResource
   */
  public void setDisplayNameResource( String pDisplayNameResource )
  {
    mDisplayNameResource = pDisplayNameResource;
  }
  //---------------------------------
  /**
   * @return displayNameResource 
   */
  public String getDisplayNameResource()
  {
    return mDisplayNameResource;
  }
  //---------------------------------
  /**
   *  Set the value of patterns
   *  @param pPatterns the patterns to set
   */
  public void setPatterns( String [] pPatterns )
  {
    mPatterns = pPatterns;
  }
  //---------------------------------
  /**
   *  Get the patterns defined for this browser type
   *  @return the patterns
   */
  public String [] getPatterns()
  {
    return mPatterns;
  }
  //---------------------------------
  /**
   * @return string represenation of the browser type
   */
  @Override
  public String toString()
  {
    // Empty arrays also produce "[]".
    if ( mPatterns == null && mRegexPatterns == null ) {
      return "[]";
    }
      
    StringBuffer sb = new StringBuffer( "[" );

    // Regex patterns take precedence over wildcard patterns, as in BrowserTyper matching. For
    // example, {"a","b"} gives "[a, b]".
    if( mRegexPatterns != null ) {
      int len = mRegexPatterns.length;
      for( int c = 0; c < len; ++c ) {  
        sb.append(mRegexPatterns[ c ] );
        if( c + 1 < len ) {
          sb.append( ", " );
        }
      }      
    } else if( mPatterns != null ) {
      int len = mPatterns.length;
      for( int c = 0; c < len; ++c ) {
        sb.append( mPatterns[ c ] );
        if( c + 1 < len ) {
          sb.append( ", " );
        }
      }
    }

    sb.append( "]" );

    return sb.toString();
  }
  
}
