package atg.servlet;

import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

//--------------------------------------------------------------------------------------
/**
 * This is a simple map from locale or language to character set. 
 * For example "ja=Shift_JIS" might be a possibility.
 */
//--------------------------------------------------------------------------------------- 
public class SimpleLocaleToCharsetMapper implements LocaleToCharsetMapper
{
  //-----------------------------------
  // CLASS VERSION
  //-----------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/servlet/SimpleLocaleToCharsetMapper.java#3 $$Change: 1174377 $";
    
  //-----------------------------------
  // MEMBERS
  //-----------------------------------  
  /** 
   * The locale or language comes as the key and the charset is the value. 
   */
  Properties mLocaleToCharset;
  
  //-------------------------------------  
  /**
   * Set the locale to charset map
   */
  public void setLocaleToCharsetMap(Properties pProperties) {
    // The Properties object is kept as given, so later changes to it affect every lookup.
    mLocaleToCharset = pProperties;
  }
  
  //-------------------------------------  
  /**
   * Get the locale to charset map
   */
  public Properties getLocaleToCharsetMap() {
    return mLocaleToCharset;
  }
  
  //-------------------------------------
  @Override
  public String findCharset(HttpServletRequest pRequest, Locale pLocale) {        
    // The full locale is tried first, then its language alone. Example: for Locale ja_JP the key
    // "ja_JP" is looked up, and only if that is absent, "ja". Returns null if neither is present.
    String result = (String) mLocaleToCharset.get(pLocale.toString());
    if (result == null) result = (String) mLocaleToCharset.get(pLocale.getLanguage());
    return result;
  }
    
}
