package atg.repository;

import atg.core.util.StringUtils;
import atg.nucleus.ConfigurationConstant;
import atg.nucleus.ConfigurationRef;
import atg.nucleus.ConfigurationState;
import atg.nucleus.SimpleConfigurationState;

import java.beans.IntrospectionException;
import java.io.Serializable;

//---------------------------------------------------------------------------
// CLASS NOTES
//---------------------------------------------------------------------------
//

/**
 * This class represents the parameters that are used to configure
 * the repository item's group associated with the repository.
 * The parameter list consists of:
 *   repositoryGroupDescription - a String representing a description of
 *                                this group.
 *   repositoryPath - a String that points to the repository for this group.
 *   repositoryViewName - a String that points to the repository view for
 *                        this group.
 *   repositoryGroupClass - a Class that represents the repository group 
 *                          class for this group.
 */

public class RepositoryItemGroupConfiguration 
implements Serializable {


//--------------------------------------------------------------------------
// STATIC
//--------------------------------------------------------------------------

public static String CLASS_VERSION =
  "$Id: //product/DAS/version/11.2/Java/atg/repository/RepositoryItemGroupConfiguration.java#3 $$Change: 1174377 $";

/**
 * configureState sets these property names on a state built from the repository group class.
 */
public static final String PROP_REPOSITORY = "repository";
public static final String PROP_REPOSITORY_VIEW_NAME = "repositoryViewName";

//---------------------------------------------------------------------------
// PROPERTIES
//---------------------------------------------------------------------------

String mRepositoryGroupDescription;
String mRepositoryPath;
String mRepositoryViewName;
Class mRepositoryGroupClass;


/**
 * Set the repository group description property value.
 *
 *@beaninfo
 * description: Group of repository items description.
 */ 
public void setRepositoryGroupDescription(String pRepositoryGroupDescription) {
  mRepositoryGroupDescription = pRepositoryGroupDescription;
}

/**
 * Get the repository group description property value.
 * 
 */ 
public String getRepositoryGroupDescription() {
  return mRepositoryGroupDescription;
}

/**
 * Set the repository path property name value.
 *
 *@beaninfo
 * description: This parameter that points to the repository for this group.
 */
public void setRepositoryPath(String pRepositoryPath) {
  mRepositoryPath = pRepositoryPath;
}

/**
 * Get the repository path property name value.
 * 
 */
public String getRepositoryPath() {
  return mRepositoryPath;
}

/**
 * Set the repository view name property name value.
 *
 *@beaninfo
 * description: This parameter that points to the repository view for this
 *              group.
 */
public void setRepositoryViewName(String pRepositoryViewName) {
  mRepositoryViewName = pRepositoryViewName;
}

/**
 * Get the RespositoryViewName property name value.
 * 
 */
public String getRepositoryViewName() {
  return mRepositoryViewName;
}

/**
 * Set the repository group class property name value.
 *
 *@beaninfo
 * description: This parameter reflects the repository group class for
 *              this repository group.
 */
public void setRepositoryGroupClass(Class pRepositoryGroupClass) {
  mRepositoryGroupClass = pRepositoryGroupClass;
}

/**
 * Get the repository group class property name value.
 * 
 */
public Class getRepositoryGroupClass() {
  return mRepositoryGroupClass;
}


/**
 * Return the Configuration state for this instance of the 
 * RepositoryItemGroupConfiguration.
 * 
 * @beaninfo hidden: true
 */
synchronized public ConfigurationState getConfigurationState()
    throws IntrospectionException {
      // A new state is built on every call, and the result is null when no repository group class
      // is set.
      return configureState();
}

//---------------------------------------------------------------------------
// METHODS
//---------------------------------------------------------------------------



//----------------------------------------
// init-methods
//----------------------------------------

/**
 * No-arg constructor
 */
public RepositoryItemGroupConfiguration() {
}


/**
 * Initializing constructor with all possible options.
 */
public RepositoryItemGroupConfiguration(String pRepositoryGroupDescription,
                                        String pRepositoryPath, 
                                        String pRepositoryViewName,
                                        Class pRepositoryGroupClass) {
  mRepositoryGroupDescription = pRepositoryGroupDescription;
  mRepositoryPath = pRepositoryPath;
  mRepositoryViewName = pRepositoryViewName;
  mRepositoryGroupClass = pRepositoryGroupClass;
}


//----------------------------------------
// configure methods
//----------------------------------------

/**
 * Creates and configures the configuration state, or returns null if
 * no repository group class is set.
 */
 private synchronized ConfigurationState configureState() 
   throws IntrospectionException
{
  // The state is created from the group class before any values are applied. Without a class there
  // is nothing to configure.
  ConfigurationState cs = createGroupConfiguration();
  if (cs == null) {
    return null;
  }
  // This calls the overload below, which subclasses may override to add their own properties.
  configureState(cs);
  return cs;
}
  
  
  
/**
 * Applies this group's description, repository and view name to the state.
 * 
 * @param cs the configuration state to configure
 */
protected void configureState(ConfigurationState cs) {
  String description = getRepositoryGroupDescription();
  // Null or empty values are skipped, leaving whatever the state already holds for that setting.
  if (!StringUtils.isEmpty(description)) {
      cs.setDescription(description);
  }
  
  String repositoryPath = getRepositoryPath();
  if (!StringUtils.isEmpty(repositoryPath)) {
    // The repository path is set as a reference to a component, not as a plain string value.
    setPropertyReference(cs, PROP_REPOSITORY, repositoryPath);
  }

  String repositoryViewName = getRepositoryViewName();
  if (!StringUtils.isEmpty(repositoryViewName)) {
    // The view name is set as a literal constant, unlike the repository, which is a component
    // reference.
    setPropertyConstant(cs, PROP_REPOSITORY_VIEW_NAME, repositoryViewName);
  }
}


       
/**
 * The implementation setPropertyReference takes the property name and
 * value and creates a ConfigurationRef this property.
 */
protected void setPropertyReference(ConfigurationState pState, 
                                    String pPropertyName,
                                    String pReferencedComponent) 
{
  ConfigurationRef cr = new ConfigurationRef(pReferencedComponent);
  pState.setProperty(pPropertyName, cr);
}



/**
 * The implementation setProperty takes the property name and
 * constant value and creates a ConfigurationConstant for the property.
 */
protected void setPropertyConstant(ConfigurationState pState, 
                                   String pPropertyName,
                                   Object pPropertyValue)
{
  ConfigurationConstant cc = new ConfigurationConstant(pPropertyValue);
  pState.setProperty(pPropertyName, cc);
}


/**
 * Create a new, still unconfigured configuration state for this group's
 * repository group class.
 * 
 * @return the configuration state for this repository item group configuration,
 *         or null if no repository group class is set.
 *
 */
public ConfigurationState createGroupConfiguration()
    throws IntrospectionException {
  // get the repository group class for this group.
  
  Class repGroupClass = getRepositoryGroupClass();
  // Callers must handle null here, since no state can be built without a group class.
  if (repGroupClass == null) { return null;}
  
  // create the simple configuration state for this configuration.
  SimpleConfigurationState state = new SimpleConfigurationState(repGroupClass);
  // The returned state carries only the class. Description, repository and view name are applied
  // by configureState.
  return state;
}



} // end class RepositoryItemGroupConfiguration
