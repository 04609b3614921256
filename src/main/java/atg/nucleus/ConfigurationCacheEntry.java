package atg.nucleus;

//---------------------------------------------------------------------------
/**
 * This class represents a cached configuration entry. It keeps track of the
 * Configuration object, the time that the entry was set, and whether the entry is valid for
 * any scope.
 * 
 * @version $Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationCacheEntry.java#3 $$Change: 1174377 $
 */
//---------------------------------------------------------------------------
class ConfigurationCacheEntry {
  //---------------------------------------
  /** CLASS VERSION **/

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationCacheEntry.java#3 $$Change: 1174377 $";

  //---------------------------------------
  //---------------------------------------
  // Properties

  Configuration configuration;

  /**
   * Neither constructor sets this, so it stays 0 until it is assigned directly.
   */
  long timeDefined;

  /**
   * False unless set through the two-argument constructor or by direct assignment.
   */
  boolean anyScope;

  //---------------------------------------
  //---------------------------------------
  // Methods

  //---------------------------------------
  public ConfigurationCacheEntry() {}

  /**
   * 
   * creates a new ConfigurationCacheEntry for the given configuration
   * 
   * @param pConfiguration the cached configuration
   * @param pAnyScope whether the entry is valid for any scope
   * 
   */
  public ConfigurationCacheEntry(Configuration pConfiguration, boolean pAnyScope) {
    configuration = pConfiguration;
    anyScope = pAnyScope;
  }
}
