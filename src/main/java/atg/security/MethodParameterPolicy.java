package atg.security;

import atg.nucleus.ServiceException;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.webservice.MethodSecurityContext;
import atg.webservice.NucleusSecuredObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * Abstract class that handles determining the personae to append to the access control list for SOAP method parameters.
 * </p>
 */
public abstract class MethodParameterPolicy extends AppendACLPolicy {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/security/MethodParameterPolicy.java#3 $$Change: 1174377 $";

  /**
   * Default non-system AccessRights to apply on the object if this policy determined a new Persona it could be removed from
   * operating upon (i.e. the SecureLookupManager in the SecurityServices pipeline)
   */
  public static final AccessRight[] NEW_PERSONA_RIGHTS = new AccessRight[]{StandardAccessRights.EXECUTE};

  /**
   * User authority reference found in the Dynamo User Directory Service for the current session user's workgroup. The user
   * authority is used to resolve the Persona for logged on user to a Workgroup.
   */
  protected UserDirectoryUserAuthority mUserDirectoryUserAuthority = null;

  /**
   * mMethodParameterNames represents a map whjose keys are valid parameter names for the method that is processing the request.
   * For each of these key there's a value wich is a list of acceptable names the client may have used for supplying this
   * parameter.
   * 
   * <p>
   * For example a method may accept either a parameter named "profileId" and/or "id". These could hold the value of an
   * attribute of a repository item persona being actively operated upon. 2 profiles may be associated to a single user persona.
   * the arguments "profileId" and "id" are possible aliases for the value they hold. Note the clients are free to provide a
   * value "id" instead of "ProfileID".
   * </p>
   * 
   */
  protected Map mMethodParameterNames;

  /**
   * Gets the user authority
   * 
   * @return user authority object
   */
  public UserDirectoryUserAuthority getUserAuthority() {
    return mUserDirectoryUserAuthority;
  }

  /**
   * Sets the user authority.
   * 
   * @param pUserDirectoryUserAuthority
   *          user authority object.
   */
  public void setUserAuthority(UserDirectoryUserAuthority pUserDirectoryUserAuthority) {
    mUserDirectoryUserAuthority = pUserDirectoryUserAuthority;
  }

  /**
   * Gets the method parameter name aliases.
   * 
   * @return method parameter name aliases
   */
  protected Map getMethodParameterNames() {
    return mMethodParameterNames;
  }

  /**
   * Sets the method parameter name aliases. The map is organized by map keys=array of valid parameter name aliases
   * 
   * @param pMethodParameterNames
   *          String array of method parameters names
   */
  protected void setMethodParameterNames(Map pMethodParameterNames) {
    mMethodParameterNames = pMethodParameterNames;
  }

  /**
   * <p>
   * This method should be implemented by concrete MethodParameterPolicy that will use additional SOAP method parameter type to
   * map to a workgoup (persona) in order to append the corresponding ACL.
   * </p>
   * 
   * @param pMethodParameters
   *          map of valid parameters to be used to determine type of workgroup to operate upon
   * @param pSecuredObject
   *          object that is of type NucleusSecuredObject that holds the method parameters along with the method name
   * @see NucleusSecuredObject
   * @return Collection of Persona found to be related to the input arguments criea, it is possible to have a collection of
   *         personas for operating, but sometimes just single element is expected
   */
  public abstract Collection getPersonae(Map pMethodParameters, Object pSecuredObject);

  /**
   * <p>
   * This method should be implemented by concrete MethodParameterPolicy that will set up a set of valid parameter look up names.
   * this allows for aliasing certain parameters. This may be useful if WSDL versions cause arguments to be changed.
   * </p>
   * 
   * <p>
   * For example a method may accept either a parameter named "profileId" and/or "id". These could hold the value of an
   * attribute of a repository item persona being actively operated upon. 2 profiles may be associated to a single user persona.
   * the arguments "profileId" and "id" are possible aliases for the value they hold. Note the clients are free to provide a
   * value "id" instead of "ProfileID". So this parameter list would have an entry "id" -> "profileId", "id"
   * </p>
   * 
   * <p>
   * The map will be used to verfiy that arguments are valid
   * </p>
   * 
   * @return Map representing x properties inside of propertyfile
   */
  public abstract Map initializeParameterNamesMap();

  /**
   * Override method performs additional setup. Initializes the map of possible SOAP method parameter aliases
   * 
   * @exception ServiceException
   *              if an error occurs during startup
   */
  @Override
  public void doStartService() throws ServiceException {
    setMethodParameterNames(initializeParameterNamesMap());
  }

  /**
   * Examine the input securedObject and provide the valid parameters as influenced by the map of parameters that is set up. Also
   * provide details as to the valid parameter alias that the premise of this is caused by..
   * 
   * @param pSecuredObject
   *          object that is of type NucleusSecuredObject that holds the method parameters along with the method name
   * @return Map (String with valid parameter name against its aliased value) of valid method parameters
   * @see NucleusSecuredObject
   */
  protected Map getMethodParametersFromSecuredObject(Object pSecuredObject) {

    // Tracking information.
    Map returnObjects = null;
    if (isLoggingDebug()) {
      logDebug("getMethodParametersFromSecuredObject started");
    }

    if (pSecuredObject instanceof NucleusSecuredObject) {
      // There should be some method information incapsulated on the securedPbject.
      // Lets look through it.
      NucleusSecuredObject securedObject = (NucleusSecuredObject) pSecuredObject;
      // Get the context of the inovcation, if there is one
      MethodSecurityContext sc = (MethodSecurityContext) securedObject.getSecurityContext();
      // OK we have validated the objects we need to dig into.
      // Now lets dig inside and grab what we need

      if (sc != null && getMethodParameterNames() != null && getMethodParameterNames().size() > 0) {

        // Organize our result object.
        returnObjects = new HashMap(getMethodParameterNames().size());

        // Get ready for the listing of it all.
        Set entries = getMethodParameterNames().entrySet();
        Iterator entryerator = entries.iterator();
        // Go through each valid parameter.
        while (entryerator.hasNext()) {
          // Get the valid parameter
          Map.Entry mapentry = (Map.Entry) entryerator.next();
          // Get the alias list
          String[] entryValue = (String[]) mapentry.getValue();
          String entryKey = (String) mapentry.getKey();
          // Reset our flag to inform us we found an item.
          boolean foundParm = false;

          // Iterate through the aliases and attempt to match.
          if (entryValue != null) {
            if (isLoggingDebug()) {
              logDebug(mapentry.getKey() + " parameter entry is " + stringIt(entryValue));
            }
            for (int i = 0; i < entryValue.length; i++) {
              String param = entryValue[i];
              if (sc.getArgs().containsKey(param)) {
                // YES ! It's included.
                foundParm = true;
                returnObjects.put(entryKey, sc.getArgs().get(param));
                break;
              }
            }
            if (foundParm == false && isLoggingError()) {
              logError("Failed to find an argument under the following names: " + stringIt(entryValue));
            }
          }
        }
      }
    }

    if (isLoggingDebug()) {
      logDebug("getMethodParametersFromSecuredObject finished");
    }
    return returnObjects;
  }

  /**
   * <p>
   * Will assess the context of the currentSecuredObject and make some adjustments to the ACL Provided.
   * </p>
   * 
   * @param pSecuredObject
   *          object that is of type NucleusSecuredObject that holds the method parameters along with the method name
   * @return Additional AccessControlList to be appended to the Secured Object's current ACL
   */
  @Override
  public AccessControlList getAdditionalACL(Object pSecuredObject) {
    AccessControlList objectAcl = null;
    Map content = getMethodParametersFromSecuredObject(pSecuredObject);
    Collection personae = getPersonae(content, pSecuredObject);

    objectAcl = new AccessControlList();

    if (personae != null && personae.size() > 0) {
      Iterator personerator = personae.iterator();
      while (personerator.hasNext()) {
        Persona persona = (Persona) personerator.next();
        if (isLoggingDebug()) {
          logDebug("Appended Persona: " + persona.toString());
        }
        objectAcl.add(new AccessControlEntry(persona, NEW_PERSONA_RIGHTS, AccessControlEntry.GRANT));
      }
    } else {
      // Drat, no personae returned. This means nobody can now access it.. LEts go with a DENY
      if (isLoggingDebug()) {
        logDebug("No Personas returned. Adding deny access rights ");
      }
      Persona everyonePersona = new EveryonePersona(getUserAuthority());
      objectAcl.add(new AccessControlEntry(everyonePersona, NEW_PERSONA_RIGHTS, AccessControlEntry.DENY));
    }
    return objectAcl;
  }

  /**
   * Returns a String representation of a Collection object
   * 
   * @param pObject
   *          Collection of objects to represent in String format
   * @return String
   */
  protected String stringIt(Collection pObject) {
    if (pObject == null) return " not valued";
    StringBuffer workBuffer = new StringBuffer();
    for (Iterator workerator = pObject.iterator(); workerator.hasNext();) {
      workBuffer.append(workerator.next().toString() + " ");
    }
    return workBuffer.toString();
  }

  /**
   * Returns a String representation of a System array object
   * 
   * @param pObject
   *          System array object
   * @return String
   */
  protected String stringIt(Object[] pObject) {
    if (pObject == null) return " not valued";
    StringBuffer workBuffer = new StringBuffer();
    for (int i = 0; i < pObject.length; i++) {
      workBuffer.append(pObject[i].toString() + " ");
    }
    return workBuffer.toString();
  }
}
