package atg.nucleus;

import atg.naming.NameContext;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Configuration used when a name has no configuration of its own. It always creates a
 * GenericContext2, sets no properties, and has no sources.
 */
public class DefaultConfiguration implements Configuration {

  /**
   * Class version string
   */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/DefaultConfiguration.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // statics
  //-------------------------------------
  /**
   * the default configuration resource bundle
   */
  private static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle("atg.nucleus.NucleusResources", 
       LangLicense.getLicensedDefault());
  
  //-------------------------------------
  // fields
  //-------------------------------------
  /**
   * the service name
   */
  String mServiceName;
  
  /**
   * the required property names
   */
  String [] mRequiredPropertyNames;

  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructs a configuration for the given service name
   * @param pServiceName
   */
  public DefaultConfiguration(String pServiceName) {
    mServiceName = pServiceName;
  }

  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * returns the service name
   */
  public String getServiceName() {
    return mServiceName;
  }
  
  /**
   * returns the default service scope
   */
  public String getScope() {
    // A null scope is treated as global by createGenericContext.
    return null;
  }
  
  /**
   * returns the default service class
   */
  public Class getServiceClass() {
    return GenericContext2.class;
  }
  
  /**
   * returns the service description
   */
  public String getDescription() {
    // Read from the resource bundle on each call. A missing key throws MissingResourceException.
    return sResourceBundle.getString("defaultConfigurationDescription");
  }
  
  /**
   * Creates a new instance.  Although this implementation of a default
   * configuration always creates an instance of GenericContext2, you should
   * pay attention to the scope when creating a new instance.
   */
  public Object createNewInstance (ApplicationLogging pLog) {
    String scope = getScope();
    return createGenericContext(pLog,getScope());
  }

  /**
   * Creates a new instance of GenericContext2 given a scope
   */
  public NameContext createGenericContext(ApplicationLogging pLog, String pScopeName)  {
    // The flag is true for a null or "global" scope and false for any other scope name.
    return new GenericContext2((pScopeName == null || "global".equals(pScopeName)));
  }

  /**
   * configures the given service
   */
  public void configureService(Object pService, NameResolver pResolver, ApplicationLogging pLog) {}
  
  /**
   * configures the specified state
   */
  public void configureState(ConfigurationState pState) {
    // This writes the bundle description and a null scope into the state.
    pState.setDescription(getDescription());
    pState.setScope(getScope());
  }

  /**
   * returns the sources of the configuration
   */
  public ConfigurationSource [] getSources() {
    // Returns an empty array, never null, so callers can loop without a null check.
    // ConfigurationSource.baseSource returns null for it.
    return new ConfigurationSource [ 0 ];
  }


  public void setRequiredPropertyNames (String [] pRequiredPropertyNames){
    mRequiredPropertyNames = pRequiredPropertyNames;
  }

  public String [] getRequiredPropertyNames (){
    return mRequiredPropertyNames;
  }
  
}
