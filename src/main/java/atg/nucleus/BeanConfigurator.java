package atg.nucleus;

import atg.core.util.BeanUtils;
import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.core.util.TwoDigitYearException;
import atg.naming.NameResolver;
import atg.nucleus.logging.ApplicationLogging;
import atg.service.dynamo.LangLicense;

import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

//
// This class turns configuration properties into ConfigurationStates
// and uses those states to configure beans.
//
// This particular configuration mechanism uses JavaBeans to determine
// the names of settable properties and the names of settable event
// sets, and uses properties to determine the values for these properties
// and event sets.
//
// The next step is to configure (or reconfigure) the actual object
// with the configured properties.  This uses the settable properties
// and settable event sets stored in the ConfigurationState.
//
// Subclasses may override:
//     getProperty() to determine how to read user configuration information
//      (e.g. given a string, to JavaBeans expected property object)
//

public class BeanConfigurator
{



  //-------------------------------------
  // class version string

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/BeanConfigurator.java#4 $$Change: 1179550 $";



  //-------------------------------------
  // member variables(of a class)
  
  /**
   * String to use when constructing messages and looking up resources.
   */
  static final String MY_RESOURCE_NAME = "atg.nucleus.NucleusResources";
  
  /**
  * The file name that contains the actual messages,
  * properly localized for the default locale.
  */
  private static ResourceBundle sResourceBundle =  ResourceBundle.getBundle (MY_RESOURCE_NAME, LangLicense.getLicensedDefault());

 /**
  * ConfigurationConstant which contains null.
  */
  static ConfigurationConstant NULL_CONFIG_CONST = new ConfigurationConstant(null);
  
  //-------------------------------------
  /** Return the property value parser for the given class; none by default */
  public PropertyValueParser getPropertyValueParser(Class pClass)
  {
    // Subclasses may return a parser for a class. This base version never supplies one.
    return null;
  }

  //-------------------------------------
  /** Set the prefix the property editors use for relative paths */
  void setRelativePathPrefix(java.lang.String pRelativePathPrefix)
  {
    // This sets a static on PropertyEditors, so it affects every editor lookup, not only this
    // configurator.
    PropertyEditors.setRelativePathPrefix(pRelativePathPrefix);
  }

  //-------------------------------------

  /** Configure service given a configuration name, a service, and properties */
  public void configureBean
    (String pConfigurationName,
     Object pBean,
     Properties pProperties,
     Properties pAbsoluteProperties,
     NameResolver pResolver,
     ApplicationLogging pLog)
  {
    // Debug output is skipped when no log is given.
    if (pLog != null && pLog.isLoggingDebug ())
      pLog.logDebug("Configuring service from configuration \""
      		+ pConfigurationName + "\"");
    try {
      // The state is built from the bean's class. An IntrospectionException raised while reading
      // that class is reported by the matching handler.
      SimpleConfigurationState state =
        new SimpleConfigurationState(pBean.getClass());
      configureState(pConfigurationName, state,
                     pProperties, pAbsoluteProperties, pLog);
      // No setter runs until every property of the state has been resolved. A parse failure only
      // leaves that property out of the state.
      state.configureBean(pBean, pResolver);
    } catch (IntrospectionException exc) {
      handleException(pConfigurationName, pBean, exc, pLog);
    } catch (ConfigurationException exc) {
      handleException(pConfigurationName, pBean, exc, pResolver, pLog);
    } catch (IllegalArgumentException exc) {
      handleException(pConfigurationName, pBean, exc, pLog);
    }
  }

  //-------------------------------------

  /** Configure a service given a configuration name, service, and pre-read state. */
  public void configureBean
    (String pConfigurationName,
     Object pBean,
     ConfigurationState pState,
     NameResolver pResolver,
     ApplicationLogging pLog)
  {
    try {
      // A ConfigurationState can be built once and applied to many beans through this overload.
      pState.configureBean(pBean, pResolver);
    } catch (ConfigurationException exc) {
      handleException(pConfigurationName, pBean, exc, pResolver, pLog);
    } catch (IllegalArgumentException exc) {
      handleException(pConfigurationName, pBean, exc, pLog);
    }
  }

  //-------------------------------------

  /** Handle errors that occur while setting property values. */
  void handleException
    (String pConfigurationName,
     Object pBean,
     ConfigurationException pExc,
     NameResolver pResolver,
     ApplicationLogging pLog)
  {
    // Nothing is reported when the log is null or error logging is off, even if the failure would
    // only have been a warning.
    if (pLog != null && pLog.isLoggingError ()) {
      Enumeration exceptions = pExc.getParentExceptions ();
      // A composite exception is walked recursively. Only leaf exceptions are logged, so a
      // wrapper's own message never appears.
      if (exceptions.hasMoreElements ()) {
        while (exceptions.hasMoreElements ()) {
          ConfigurationException parent =
            (ConfigurationException) exceptions.nextElement();
          handleException(pConfigurationName, pBean, parent, pResolver, pLog);
        }
      } 
      else {
        // A null property name is shown as "(unknown)" in the message.
        String propertyName = pExc.getPropertyName ();
        Object[] errorArgs = {
          pConfigurationName,
          (propertyName == null) ? "(unknown)" : propertyName,
          pExc.toString ()};
        Throwable root = pExc.getRootException ();
          String errorKey = "beanConfiguratorUnableToSetConfiguredProperty";
        // The message key is chosen before the InvocationTargetException is unwrapped. So an
        // IllegalArgumentException thrown inside a setter keeps the generic key.
        if (root instanceof IllegalArgumentException) {
          errorKey = "beanConfiguratorBadType";
          root.printStackTrace ();
        }
        // Unwrapping logs the setter's own exception rather than the reflection wrapper.
        if (root instanceof InvocationTargetException)
          root = ((InvocationTargetException) root).getTargetException ();
        // The resolver may downgrade a failure to a warning for this bean and property.
        if (isConfigurationExceptionWarning (pBean, propertyName, pResolver)) {
            if (!pLog.isLoggingWarning ()) return;
       

          if (root != null) {
        	  pLog.logWarning (
        			  getResourceString (errorKey, errorArgs), 
        			  root); 
          } else {       
        	  pLog.logWarning (
        			  getResourceString (errorKey, errorArgs));
          }
        } else {
          if (root != null) {
        	  pLog.logError (
        			  getResourceString (errorKey, errorArgs),
        			  root);   
          } else {
        	  pLog.logError (getResourceString (errorKey, errorArgs));      
          }
        }
      }
    }
  }

  //-------------------------------------

  /** Handle errors that occur while getting bean info. */
  void handleException
    (String pConfigurationName,
     Object pBean,
     IntrospectionException pExc,
     ApplicationLogging pLog)
  {
    if (pLog != null && pLog.isLoggingError ()) {
      // Unlike the other handlers, the first message argument here is the bean's class name.
      Object[] errorArgs = {
        pBean.getClass ().getName (),
        pConfigurationName,
        pExc.toString ()};
        pLog.logError 
        (
         getResourceString ("beanConfiguratorUnableToAccessBeanInfo", errorArgs)
         );
    }
  }

  //-------------------------------------

  /** Handle errors that occur while configuring a service */
  void handleException
    (String pConfigurationName,
     Object pBean,
     IllegalArgumentException pExc,
     ApplicationLogging pLog)
  {
    if (pLog != null && pLog.isLoggingError ()) {
      Object[] errorArgs = {
        pConfigurationName,
        pExc.toString ()};
        pLog.logError (getResourceString ("beanConfiguratorUnableToConfigureService", errorArgs),
      		  pExc);
    }
  }

  //-------------------------------------

  /** Configure the state given a configuration name, state, and properties */
  public void configureState
    (String pConfigurationName,
     ConfigurationState pState,
     Properties pProperties,
     Properties pAbsoluteProperties,
     ApplicationLogging pLog)
  {
    if (pLog != null && pLog.isLoggingDebug ())
      pLog.logDebug ("Configuring state from configuration \""+
          pConfigurationName+"\"");

    // First pass: the properties the state declares, in the order in which the properties name
    // them ("name^" for a linked one), so a setter may rely on an earlier property. A failure on
    // one property is logged and the loop goes on with the next.
    Enumeration e = pProperties.keys();
    while (e.hasMoreElements()) {
      String propName = (String) e.nextElement();
      PropertyDescriptor pd = pState.getPropertyDescriptor(
        propName.endsWith("^") ? propName.substring(0, propName.length() - 1) : propName);
      if (pd == null) continue;
      try {
        configureStateProperty (pConfigurationName, pState, pd, pProperties,
                                 pAbsoluteProperties, pLog);
      } catch (IllegalArgumentException exc) {
        if (pLog != null && pLog.isLoggingError ()) {
          Object[] errorArgs = {
            pConfigurationName,
            propName,
            exc.toString ()};
            pLog.logError (
            getResourceString ("beanConfiguratorUnableToConfigureProperty", errorArgs));
        }
      }
    }

    // Now scan properties for sub-properties (names containing a period).
    Enumeration e1 = pProperties.keys ();
    while (e1.hasMoreElements ()) {
      String propName = (String) e1.nextElement();
      // Keys beginning with "$" are never treated as property names.
      if (propName.startsWith ("$"))
        continue;

      // Only dotted keys name sub-properties. Plain keys were already handled by the first pass.
      int idxPeriod = propName.indexOf (".");
      if (idxPeriod == -1)
        continue;

      try {

        // Check for indicators of linked / propagated properties
        // If so, trim last character off property name.
        if (propName.endsWith ("^") ||
            propName.endsWith ("-") ||
            propName.endsWith ("+")) {
          // Exactly one trailing marker is removed, so "a.b^" is looked up as "a.b".
          propName = propName.substring (0, propName.length () - 1);
        }

        // A null descriptor means the class has no such sub-property, and the key is ignored
        // without logging.
        PropertyDescriptor pd = BeanUtils.getSubPropertyDescriptor
        (pState.getComponentClass (), propName);

        if (pd != null) {
          // The full dotted key is passed on, so the state stores the value under "a.b" rather
          // than under the descriptor's own name.
          configureStateProperty (pConfigurationName, pState, propName, pd,
                                   pProperties, pAbsoluteProperties, pLog);
        }
      } 
      catch (IllegalArgumentException exc) {
        if ((pLog != null) && (pLog.isLoggingError ())) {
          Object[] errorArgs = {
            pConfigurationName,
            propName,
            exc.toString ()};
            pLog.logError (
                getResourceString ("beanConfiguratorUnableToConfigureProperty", errorArgs));
        }
      }
      catch (java.beans.IntrospectionException exc) {
        if ((pLog != null) && (pLog.isLoggingError ())) {
          Object[] errorArgs = {
            pConfigurationName,
            propName,
            exc.toString ()};
            pLog.logError (
                getResourceString ("beanConfiguratorUnableToConfigureProperty", errorArgs));
        }
      }
    }

    // Event sets are configured only after all properties, both declared and dotted.
    Enumeration e2 = pState.listEventSetNames ();
    while (e2.hasMoreElements ()) {
      String eventName = (String) e2.nextElement();
      EventSetDescriptor esd = pState.getEventSetDescriptor (eventName);
      try {
        configureStateEventSet (pConfigurationName, pState, eventName, esd,
                                 pProperties, pAbsoluteProperties, pLog);
      } catch (IllegalArgumentException exc) {
        if (pLog != null && pLog.isLoggingError ()) {
          Object[] errorArgs = {
            pConfigurationName,
            eventName,
            exc.toString ()};
          pLog.logError (
            getResourceString ("beanConfiguratorUnableToConfigureEventSet", errorArgs));
        }
      }
    }

    // Now scan properties for listeners of sub-property event sets.
    Enumeration e3 = pProperties.keys ();
    while (e3.hasMoreElements ()) {
      String propName = (String) e3.nextElement();
      if (propName.startsWith ("$"))
        continue;

      int idxPeriod = propName.indexOf (".");
      if (idxPeriod == -1)
        continue;

      try {

        // Check for indicators of linked / propagated properties
        // If so, trim last character off property name.
        if (propName.endsWith ("^") ||
            propName.endsWith ("-") ||
            propName.endsWith ("+")) {
          propName = propName.substring (0, propName.length () - 1);
        }

        // Only keys ending in "Listeners" count here. For example, "a.bListeners" yields the event
        // name "a.b".
        if (propName.endsWith ("Listeners")) {
          // find out if associated listener exists
          String strEventName = propName.substring
          (0, propName.length () - "Listeners".length ());

          EventSetDescriptor esd = BeanUtils.getSubEventSetDescriptor
          (pState.getComponentClass (), strEventName);

          if (esd != null) {
            configureStateEventSet (pConfigurationName, pState,
                                    strEventName, esd, pProperties,
                                    pAbsoluteProperties, pLog);
          }
        }
      }
      catch (IllegalArgumentException exc) {
        if ((pLog != null) && (pLog.isLoggingError ())) {
          Object[] errorArgs = {
            pConfigurationName,
            propName,
            exc.toString ()};
            pLog.logError (
                getResourceString ("beanConfiguratorUnableToConfigureProperty", errorArgs));
        }
      }
      catch (java.beans.IntrospectionException exc) {
        if ((pLog != null) && (pLog.isLoggingError ())) {
          Object[] errorArgs = {
            pConfigurationName,
            propName,
            exc.toString ()};
            pLog.logError (
                getResourceString ("beanConfiguratorUnableToConfigureProperty", errorArgs));
        }
      }
    }
  }

  //-------------------------------------

  /** Determine whether property of given class should be a constant or reference */
  public boolean isConstant (Class pClass)
  {
    // Arrays are constants when their component type is. For example, int[][] is constant if int
    // has an editor.
    return
      (PropertyEditors.getPropertyEditor(pClass) != null) ||
      (pClass.isArray() && isConstant(pClass.getComponentType()));
  }

  //-----------------------------------
  /** Configure a single state property from its property descriptor */
  public void configureStateProperty
    (String pConfigurationName,
     ConfigurationState pState,
     PropertyDescriptor pDescriptor,
     Properties pProperties,
     Properties pAbsoluteProperties,
     ApplicationLogging pLog)
  {
    // The descriptor name serves both as the lookup key and as the storage key.
    String name = pDescriptor.getName();
    configureStateProperty(pConfigurationName, pState, name, pDescriptor,
              pProperties, pAbsoluteProperties, pLog);
  }

  //-----------------------------------
  /** Configure a single state property */
  void configureStateProperty
    (String pConfigurationName,
     ConfigurationState pState,
     String pPropertyName,
     PropertyDescriptor pDescriptor,
     Properties pProperties,
     Properties pAbsoluteProperties,
     ApplicationLogging pLog)
  {
    // name starts as the descriptor's name. origName is the key used to read the value and to
    // store the result, and for dotted sub-properties the two differ.
    String name = pDescriptor.getName ();
    String origName = pPropertyName;

    Method m = pDescriptor.getWriteMethod();  
    String value = pProperties.getProperty (origName);
    if (value == null) {
      // Property values can be propagated from other
      // properties by setting property.^ to the name of the
      // source property. Let's see if that is the case for
      // our given property
      String linkName = origName + '^';
      // The link key is built from pPropertyName, so a dotted sub-property keeps its full key.
      value = pProperties.getProperty (linkName);
      if (value == null) {
        // A missing value is logged only for writable properties.
        if ((m != null) && (pLog != null) && (pLog.isLoggingDebug ())) {
          pLog.logDebug ("No property value for property \"" + pConfigurationName
              + "." + origName + "\"");
        }
        return;
      } 
      else {
        // From here on name ends in '^'. That suffix is what makes getProperty treat the value as
        // a link, and it is also the key for the absolute lookup.
        name = linkName;
      }
    }
    
    Class[] paramTypes = (m == null) ? null : m.getParameterTypes();

    // We demand a write method that accepts a single `in' parameter.
    if ((m == null) || (paramTypes == null) || (paramTypes.length != 1)) {
      if ((pLog != null) && (pLog.isLoggingDebug ())) {
        pLog.logDebug("No property setter method for \"" + pConfigurationName
            + "." + origName + "\"");
      }
      // A read-only property, or a setter taking other than one argument, is skipped without
      // error.
      return;
    }

    // It's possible that we don't have an entry for the absolute path
    // (e.g. for additions or deletions). In this case, just use the
    // property value instead - since it isn't "resolvable" anyway.
    String absvalue = null;
    if (pAbsoluteProperties != null) {
      // The absolute value is looked up by name, which may carry the '^' suffix.
      absvalue = pAbsoluteProperties.getProperty (name);
    }
    if (absvalue == null) {
      absvalue = value;
    }

    // The setter's single parameter type decides how the text is converted.
    Class paramType = paramTypes[0];

    ConfigurationProperty configProperty = getProperty
    (pConfigurationName,
     name,
     value,
     absvalue,
     paramType,
     pLog);

    // Null means conversion failed and was already logged. The property is then left out of the
    // state.
    if (configProperty == null) {
      return;
    }

    // A null value cannot be set on a primitive property, so skip it.
    if (paramTypes[0].isPrimitive() && configProperty.equals(NULL_CONFIG_CONST)) {
      // Only the exact null constant is filtered; a conversion to null through an editor is still
      // stored.
      return;
    }

    // The result is stored under the original key, never under the "^" link name.
    pState.setProperty(origName, configProperty);
  }

  //-----------------------------------
  /** Create a configuration property given the configuration name,
   * property name, property value, 
   * absolute property value, and property value class */
  public ConfigurationProperty getProperty
    (String pConfigurationName,
     String pName,
     String pValue,
     String pAbsValue,
     Class pClass,
     ApplicationLogging pLog)
  {
    

    // Check if we are linked to another property
    if (pName.endsWith("^"))
      return getLinkedConfigurationProperty
        (pConfigurationName, pName, pValue, pAbsValue, pClass, pLog);

    // Resolution order is link, property editor, array, ServiceMap, ResolvingMap, enum, and
    // finally a component reference. The first match wins.
    PropertyEditor editor = PropertyEditors.getPropertyEditor (pClass);

    // Let's determine if this class happens to be a Map property
    if ((editor instanceof PropertyEditors.MapPropertyEditor) &&
        (pValue != null) && (pValue.trim().length() > 0) &&
        pValue.indexOf ("=") == -1) {
      // A service name and a Map both look like
      // value.value.value,value2.value2.value2, so the value is only
      // treated as a Map when it contains '=' characters. Without them
      // the value is treated as a service name by the code below.
      editor = null;
      if (pLog != null && pLog.isLoggingDebug ())
        pLog.logDebug ("No key=value pairs were found for Map property , "
                        +pConfigurationName+"  treating as a service name");
    }
    // With an editor the text becomes a constant value fixed at configuration time.
    if (editor != null) { // We have a conversion to a JavaBeans property
      try {
        editor.setAsText (pValue);
        return new ConfigurationConstant (editor.getValue ());
      } catch (TwoDigitYearException exc) {
        if (pLog != null && pLog.isLoggingWarning ()) {
          Object[] errorArgs = {pValue, pConfigurationName, pName};
          pLog.logWarning (getResourceString ("beanConfiguratorTwoDigitYearError",
                                              errorArgs));
        }
        // A two-digit year is not a failure: it is logged as a warning and the date the editor
        // computed is used.
        return new ConfigurationConstant (exc.getCalculatedDate ());
      } catch (IllegalArgumentException exc) {
        if (pLog != null && pLog.isLoggingError ()) {
          Object[] errorArgs = {
            pValue,
            pConfigurationName,
            pName,
            pClass.getName (),
            exc.toString ()};
            pLog.logError (
            getResourceString ("beanConfiguratorCannotParseProperty", errorArgs));
        }
        // Null tells the caller to leave the property unset.
        return null;
      }
    } 

    // It's not a JavaBeans property
    if (pClass.isArray ()) { // handle arrays
      return getArrayConfigurationProperty
        (pConfigurationName,
         pName,
         pValue,
         pAbsValue,
         pClass.getComponentType (),
         pLog);
    } 
    else if (ServiceMap.class.isAssignableFrom (pClass)) {
      // Strip out any characters after "=" in second field and construct
      // cleaned up ConfigurationRefMap
      String[] pairs = StringUtils.splitStringAtCharacter (pValue, ',');
      // Keys come from the relative text and values from the absolute text, matched by position.
      // For example, "k=x" with "k=/a/x" gives "k=/a/x". The absolute text must split into at
      // least as many entries as the relative one.
      String[] abspairs = StringUtils.splitStringAtCharacter (pAbsValue, ',');
      String[] cleanpairs = new String[pairs.length];
      for (int i = 0; i < pairs.length; i++) {
        String pair = pairs[i];
        String abspair = abspairs[i];
        int ix1 = pair.indexOf ('=');
        int ix2 = abspair.indexOf ('=');
        // A pair lacking '=' on either side leaves a null entry in cleanpairs.
        if (ix1 >= 0 && ix2 >= 0) {
          String key = pair.substring (0, ix1).trim ();
          String absvalue = abspair.substring (ix2 + 1);
          cleanpairs[i] = key + '=' + absvalue;
        }
      }
      return new ConfigurationRefMap (cleanpairs);
    } 
    else if (ResolvingMap.class.isAssignableFrom (pClass)) {
      // Crack out the string into a properties map and separate
      // out all the references to be resolved.
      ConfigurationRefResolvingMap crrm;
      // Each value that names a component becomes a link to it and is filled in later at
      // resolution. Plain values are left as they are.
      crrm = new ConfigurationRefResolvingMap (pValue);
      ResolvingMap rm = crrm.getRefMap ();
      Iterator ii = rm.keySet ().iterator ();
      while (ii.hasNext ()) {
        Object key = ii.next ();
        ResolveableValue rv = rm.getResolveableValue (key);
        if (rv != null) {
          ConfigurationProperty cp = 
              getLinkedConfigurationProperty (pConfigurationName, pName, 
                  rv.getComponentName (), null, pLog); 
          rv.setConfigurationProperty (cp);
        }
      }
      return crrm;
    }
    else if (pClass.isEnum()) {
        // Blank text yields a null constant.
        String fieldName = StringUtils.extractStringIfBlank(pValue, null);
        if (fieldName != null) {
          try {
            // The text must match the name of a public static field of the enum, which covers its
            // constants.
            Field enumField = pClass.getField(fieldName);
            return new ConfigurationConstant( enumField.get(null) );
          } catch (Throwable t) {
            if (pLog != null && pLog.isLoggingDebug())
            {
              Object[] errorArgs = { pConfigurationName, pName, t.toString() };
              pLog.logDebug( getResourceString("beanConfiguratorUnableToConfigureProperty", errorArgs) );
            }
            // return a reference in case the value looked like a service, otherwise, return null.
            if (pValue != null && pValue.trim().length() > 0) {
              return new ConfigurationRef(pAbsValue);
            } else {
              return new ConfigurationConstant(null);
            }
          } 
        } else {
          return new ConfigurationConstant(null);
        }
    }
    
    // Any non-blank text is taken as a component name and resolved through its absolute form.
    // Blank text sets null.
    if (pValue != null && pValue.trim().length() > 0) {
    	return new ConfigurationRef (pAbsValue);  
    } else {
    	return new ConfigurationConstant (null);
    }
  }

  //-----------------------------------
  /** Create a configuration property for an array given the configuration name,
   * property name, property value, 
   * absolute property value, and component class */
  public ConfigurationProperty getArrayConfigurationProperty
    (String pConfigurationName,
     String pName,
     String pValue,
     String pAbsValue,
     Class pClass,
     ApplicationLogging pLog)
  {
    // Each comma-separated element is converted with the component type's editor.
    PropertyEditor editor = PropertyEditors.getPropertyEditor (pClass);
    if (editor != null) {
      try {
        String[] values = StringUtils.splitStringAtCharacter (pValue, ',');
        Object ret = Array.newInstance (pClass, values.length);
        for (int i = 0; i < values.length; i++) {
          editor.setAsText (values[i]);
          Object arrval = editor.getValue ();
          // An element that converts to null leaves the array slot at its default, null or zero.
          if (arrval != null) {
            Array.set (ret, i, arrval);
          }
        }
        return new ConfigurationConstant (ret);
      }catch (TwoDigitYearException exc) {
        if (pLog != null && pLog.isLoggingWarning ()) {
          Object[] errorArgs = {pValue, pConfigurationName, pName};
          pLog.logWarning (getResourceString ("beanConfiguratorTwoDigitYearError",
                                              errorArgs));
        }
        // The whole property becomes the date computed for the failing element.
        return new ConfigurationConstant (exc.getCalculatedDate ());
      }catch (IllegalArgumentException exc) {
        if (pLog != null && pLog.isLoggingError ()) {
          Object[] errorArgs = {
            pValue,
            pConfigurationName,
            pName,
            pClass.getName (),
            exc.toString ()
          };
          pLog.logError (getResourceString ("beanConfiguratorCannotParseProperty", errorArgs));
        }
        return null;
      }
    }
       // Without an editor every element is a component reference, built from the absolute names.
       String absValues[] = StringUtils.splitStringAtCharacter(pAbsValue, ',');
    
       return new ConfigurationRefArray (pClass, absValues);    
  }

  //-----------------------------------
  /** Create a configuration property for a linked property given the configuration name,
   * property name, absolute property value, and component class */
  public ConfigurationProperty getLinkedConfigurationProperty
    (String pConfigurationName,
     String pName,
     String pAbsValue,
     Class pClass,
     ApplicationLogging pLog)
  {
    // The split is at the last '.', so "/x/Y.z" gives the service "/x/Y" and the single property
    // name "z".
    int ix = pAbsValue.lastIndexOf ('.');
    if (ix < 0) {
      // A value with no '.' has no property part, so it is logged and null is returned.
      if (pLog != null && pLog.isLoggingError ()) {
        Object[] errorArgs = {pConfigurationName, pName};
        pLog.logError (getResourceString ("beanConfiguratorNoPropertyName", errorArgs));
      }
      return null;    
    } 
    String serviceName = pAbsValue.substring (0, ix);
    String[] propertyNames = 
        StringUtils.splitStringAtCharacter (pAbsValue.substring (ix + 1), '.');
    return new ConfigurationRefProperty (serviceName, propertyNames);     
  }

  // -------------------------------------------
  ConfigurationProperty getLinkedConfigurationProperty
  (String pConfigurationName, 
   String pName, 
   String pValue,
   String pAbsValue,
   Class pClass,
   ApplicationLogging pLog)
  {
    // Lists, sets and arrays take the relative value split on commas, each entry kept as written.
    if((pClass.equals(List.class) || pClass.equals(Set.class) || 
         pClass.isArray()))
    {
      String[] refNames = pValue.split(",");
      return new ConfigurationRefPropertyPartial(refNames, pClass, pLog);
    }

    // Any other type falls back to the single-reference form built from the absolute value.
    return this.getLinkedConfigurationProperty (pConfigurationName, 
        pName, pAbsValue, pClass, pLog);
  }
  //-----------------------------------
  /** Configure the listeners of a single event set */
  void configureStateEventSet
    (String pConfigurationName,
     ConfigurationState pState,
     String pEventName,
     EventSetDescriptor pDescriptor,
     Properties pProperties,
     Properties pAbsoluteProperties,
     ApplicationLogging pLog)
  {

    String origName = pEventName;
    String name = pDescriptor.getName ();
    // Listeners are always read from the key "<event>Listeners".
    String propertyName = origName + "Listeners";

    String value = pProperties.getProperty (propertyName);
    if (value == null)
      return;
    

    Method m = pDescriptor.getAddListenerMethod();
    Class[] paramTypes = (m == null) ? null : m.getParameterTypes();

    // We demand an add-listener method that accepts a single parameter.
    if ((m == null) ||
        (paramTypes == null) ||
        (paramTypes.length != 1)) {
      // An event set without a usable one-argument add method is skipped silently.
      return;
    }

    Class paramType = paramTypes[0];

    // It's possible that we don't have an entry for the absolute path
    // (e.g. for additions or deletions).  If so, just use the property
    // value instead.  Otherwise, use the absolute value.
    String absvalue = null;
    if (pAbsoluteProperties != null) {
      absvalue = pAbsoluteProperties.getProperty (propertyName);
    }
    if (absvalue == null) {
      // The absolute entry is used when present, so listener names resolve from the absolute path.
      absvalue = value;
    }

    // Listeners are always treated as an array of the listener type, even when only one is named.
    ConfigurationProperty configProperty = getArrayConfigurationProperty
        (pConfigurationName, name, value, absvalue, paramType, pLog);

    if (configProperty == null) {
      return;
    }

    // The state is keyed by the event name without the "Listeners" suffix.
    pState.setEventListeners(origName, configProperty);
  }

  //-----------------------------------
  /** Represent the state in the properties */
  public void representState
    (String pConfigurationName,
     ConfigurationState pState,
     Properties pProperties)
    throws IntrospectionException, IllegalArgumentException
  {

    Class cl = pState.getComponentClass();

    BeanInfo info = null;
    try {
      // The bean info is fetched before representing, so an unreadable class fails here rather
      // than partway through the output.
      info = BeanUtils.getBeanInfo (cl);
    } catch (NullPointerException exc) {
      // A NullPointerException is turned into an IntrospectionException only when
      // getDeclaredMethods returns null. Otherwise it is rethrown unchanged.
      Method[] methods = cl.getDeclaredMethods();
      if (methods == null) {
        throw new IntrospectionException ("getDeclaredMethods returns null");
      } else {
        throw exc;
      }
    }
    
    representState (pConfigurationName, pState, info, pProperties);
  }

  //-----------------------------------
  /** Represent the state in the properties */
  void representState
    (String pConfigurationName, ConfigurationState pState, BeanInfo pInfo,
     Properties pProperties)
  {
    // Properties are written before event sets. Each entry is written by the ConfigurationProperty
    // itself.
    Enumeration e = pState.listPropertyNames();
    while (e.hasMoreElements()) {
      representStateProperty (pConfigurationName, pState, (String) e.nextElement(),
          pProperties);
    }

    e = pState.listEventSetNames();
    while (e.hasMoreElements()) {
      representStateEventSet (pConfigurationName, pState, (String) e.nextElement(),
          pProperties);
    }
  }

  /** Represent a single property */
  void representStateProperty
    (String pConfigurationName,
     ConfigurationState pState,
     String pPropertyName,
     Properties pProperties)
  {
    ConfigurationProperty configProp = pState.getProperty(pPropertyName);
    // Properties with no state are left out of the output.
    if (configProp != null) {
      configProp.addToProperties(pProperties, pPropertyName);
    }
  }

  /** Represent a single event */
  void representStateEventSet
    (String pConfigurationName,
     ConfigurationState pState,
     String pEventName,
     Properties pProperties)
  {
    ConfigurationProperty configProp = pState.getEventListeners(pEventName);
    
    if (configProp != null) {
      // The "Listeners" suffix is restored so the output reads back through
      // configureStateEventSet.
      configProp.addToProperties(pProperties, pEventName+"Listeners");
    }
  }

  // --------------------------------------
	/**
	 * Get the resource string from our resource bundle.
	 */
	private String getResourceString(String pPattern) {
		String mFormattedMessage = "";
		mFormattedMessage = ResourceUtils.getMsgResource(pPattern, MY_RESOURCE_NAME, sResourceBundle);

		return mFormattedMessage;
	}
 
   // --------------------------------------
	/**
	 * Get the resource string from our resource bundle.
	 */
	private String getResourceString(String pPattern, Object[] pPatternArgs) {
		String mFormattedMessage = "";
		// With no arguments the pattern is looked up without formatting.
		if (pPatternArgs == null)
			mFormattedMessage = ResourceUtils.getMsgResource(pPattern, MY_RESOURCE_NAME, sResourceBundle);
		else
			mFormattedMessage = ResourceUtils.getMsgResource(pPattern, MY_RESOURCE_NAME, sResourceBundle, pPatternArgs);
		
		return mFormattedMessage;
	}

  // ------------------------------------------------------------------------------
  public boolean isConfigurationExceptionWarning (Object pBean, String pPropertyName, NameResolver pResolver)
  {
    // Only these two resolver types can downgrade a failure to a warning. Any other resolver, or
    // null, gives an error.
    if (pResolver instanceof NucleusNameResolver)
      return ((NucleusNameResolver) pResolver).isConfigurationExceptionWarning (pBean, pPropertyName);
    if (pResolver instanceof Nucleus)
      return ((Nucleus) pResolver).isConfigurationExceptionWarning (pBean, pPropertyName);
    return false;
  }
}
