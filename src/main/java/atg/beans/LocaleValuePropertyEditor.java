/*
 * Turns tag strings that hold locale codes such as en_US into locale names shown in the current
 * user's locale. The conversion overwrites the inherited tag array in place, both at construction
 * and each time tags are set, so the tags afterwards hold display names rather than codes.
 */
package atg.beans;

import atg.servlet.ServletUtil;

import java.util.Locale;

/**
 * 
 * An extension of Nucleus' TaggedPropertyEditor.
 * Will convert the locale codes in the tags array into localized strings representing the actual locale.
 */
public class LocaleValuePropertyEditor 
  extends TaggedPropertyEditor
{
  /* 
   * Check-in property Revision string.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/beans/LocaleValuePropertyEditor.java#3 $$Change: 1174377 $";
  

  private static final int LANG_FORMAT = 1;
  private static final int LANG_COUNTRY_FORMAT = 2;
  private static final int LANG_COUNTRY_VARIANT_FORMAT = 3;

  public LocaleValuePropertyEditor(String[] pTags, Object pTagValues) 
  {
    super(pTags, pTagValues);
    convertTags();
  }

  public LocaleValuePropertyEditor() 
  {
    // Starts with an empty tag array and does not call convertTags, since there is nothing to
    // convert yet.
    super(new String[]{});
  }

  public void setTags(String[] pTags)
  {
    super.setTags(pTags);
    convertTags();
  }

  private void convertTags()
  {
    for (int i=0; i<mTags.length; i++)
    {
      mTags[i] = getAsDisplayText(mTags[i]);
    }
  }


  /**
   * The name is rendered in the request user's locale, so the same code gives different text for
   * different users, e.g. de shown as German or Deutsch.
   */
  private String getAsDisplayText(String pLocaleCode)
  {
    return getLocaleFromCode(pLocaleCode).getDisplayName(ServletUtil.getUserLocale());
  }

  private Locale getLocaleFromCode(String pLocaleCode)
  {
    // The number of underscore-separated parts selects the Locale constructor: language, language
    // plus country, or language plus country plus variant.
    String[] components = pLocaleCode.split("_");
    switch (components.length)
    {
    case LANG_FORMAT:
      return new Locale(components[0]);

    case LANG_COUNTRY_FORMAT:
      return new Locale(components[0], components[1]);

    case LANG_COUNTRY_VARIANT_FORMAT:
      return new Locale(components[0], components[1], components[2]);

    // Four or more parts land here, and everything after the country is joined back into one
    // variant, e.g. ja_JP_A_B gives variant A_B.
    default:
      // create the variants by combining all the variants into one string
      StringBuilder variants = new StringBuilder(components[2]);
      for (int i=3; i<components.length; i++)
      {
        variants.append("_").append(components[i]);
      }
      return new Locale(components[0], components[1], variants.toString());
    }
  }

}
