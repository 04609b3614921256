package atg.nucleus;

import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;

//--------------------------------------------------------------------------------------------------
/** This interface describes how a Nucleus component is created and configured.
 *
*/

//--------------------------------------------------------------------------------------------------
public interface Configuration
{
  //---------------------------------------
  /** CLASS VERSION **/
  public static String CLASS_VERSION =
     "$Id: //product/DAS/version/11.2/Java/atg/nucleus/Configuration.java#3 $$Change: 1174377 $";

  //---------------------------------------
  //---------------------------------------

  //---------------------------------------
  /** Return the name of the service this Configuration is for.
   * @return the name of the service this Configuration is for.
   */
  String getServiceName();

  //---------------------------------------
  /** Return the scope this Configuration is in.
   * @return the scope this Configuration is in.
   */
  String getScope();

  //---------------------------------------
  /** Return the Java class of the service this Configuration is for.
   * @return the Java class of the service this Configuration is for.
   */
  Class getServiceClass();

  //---------------------------------------
  /** Return the description of this Configuration.
   * @return the description of this Configuration.
   */
  String getDescription();

  //---------------------------------------
  /** Instantiate and return an instance of this Configuration.
   * @param pLogging is the application-specific logging class
   * @return the newly instantiate instance.
   */
  Object createNewInstance(ApplicationLogging pLogging);

  //---------------------------------------
  /** This method configures the passed-in service object with the properties from this Configuration.
   * @param pService is the service which should be configured.
   * @param pResolver is the optional name resolver.
   * @param pLogging is the application-specific logging.
   */
  void configureService(Object pService, NameResolver pResolver, ApplicationLogging pLogging);

  //---------------------------------------
  /** Configure the passed-in ConfigurationState with all of the properties and values of this object.
   * @param pState is the ConfigurationState which should be configured with all of this object's properties.
   */
  void configureState(ConfigurationState pState);

  //---------------------------------------
  /** Return an array of ConfigurationSources from which this object is composed.
   * @return an array of ConfigurationSources from which this object is composed.
   */
  ConfigurationSource[] getSources();

  //---------------------------------------
  /** Set an array of property names which must be found in some definition of this component (PRIOR to service instantiation).
   * @param pNames is the array of property names.
   */
  void setRequiredPropertyNames(String[] pNames);

  //---------------------------------------
  /** Get an array of property names which must be found in some definition of this component (PRIOR to service instantiation).
   * @return is the array of property names.
   */
  String[] getRequiredPropertyNames();
}
