package atg.core.i18n;

import atg.nucleus.GenericService;

import java.util.Locale;

/**
 * This is a place for I18N-related configuration, such as configuration properties.
 */
public class I18NConfiguration
     extends GenericService
{
  //-------------------------------------
  /**
   * Class version string
   */

  public static final String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/core/i18n/I18NConfiguration.java#3 $$Change: 1174377 $";


  //-------------------------------------
  // Property: MandatoryExpressionEditorLocale
  // Locale passed to Expression Editors as the mandatory locale.
  //-------------------------------------
  private Locale mMandatoryExpressionEditorLocale;
 
  //-------------------------------------
  /**
   * Sets the mandatory expression editor locale.
   * @beaninfo description:  Language to use in expression editors
   *
   * @param pMandatoryExpressionEditorLocale The locale to use in
   * expression editors.
   */
 
  public void setMandatoryExpressionEditorLocale (Locale pMandatoryExpressionEditorLocale)
  { mMandatoryExpressionEditorLocale = pMandatoryExpressionEditorLocale; }

  //-------------------------------------
  /**
   * MandatoryExpressionEditorLocale
   * <p>
   * Returns the Locale to use in expression editors
   * for this instance.
   **/

  public Locale getMandatoryExpressionEditorLocale ()
  { return mMandatoryExpressionEditorLocale; }
}
