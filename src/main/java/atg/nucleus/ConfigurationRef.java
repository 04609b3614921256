package atg.nucleus;

import atg.naming.NameResolver;
import atg.nucleus.naming.ComponentName;
import atg.nucleus.naming.ComponentNameResolver;

/**
 * ConfigurationRef is a ConfigurationProperty used to reference other components
 * whose names are specified in the values of properties.
 *
 **/

public class ConfigurationRef extends ConfigurationPropertyImpl
{
  static final long serialVersionUID = -6385476004744352735L;
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationRef.java#3 $$Change: 1174377 $";

  String mRefName;
  /**
   * Cached parsed form of mRefName. It is volatile so a name parsed by one thread is seen by
   * others; a race only parses it twice.
   */
  volatile ComponentName mRefComponentName;
  
  public ConfigurationRef(String pRefName)
  {
    mRefName = pRefName;
  }

  //---------------------------------------
  /**
   * Resolves the referenced component name to the corresponding object
   * reference to that component.
   *
   * @exception ConfigurationException thrown on instantiation error
   **/
  public Object getValue(NameResolver pResolver)
       throws ConfigurationException
  {
    Object value = null;
    
    if (mRefName != null) {
      // Plain resolvers take the string, while component-name resolvers take the cached
      // ComponentName.
      if(!(pResolver instanceof ComponentNameResolver)) {
        value=pResolver.resolveName(mRefName);
      } else {
        ComponentName cmpnName=mRefComponentName;
        if(cmpnName==null)
          mRefComponentName=cmpnName=ComponentName.getComponentName(mRefName);
        value=((ComponentNameResolver)pResolver).resolveName(cmpnName);
      }
    }

    if (value == null) {
      // An unresolved reference is an error unless the resolver filters that component, in which
      // case null is returned.
      if (!isFilteredComponent(mRefName,pResolver)) {
        Object[] args={toString()};
        throw (new ConfigurationException(getResource("cantResolveComponent",args)));
      }
    }
    
    return value;
  }

  public String getRefName()
  {
    return mRefName;
  }

  public boolean equals(Object obj) {
    // Equality uses only the reference name and accepts any ConfigurationRef subclass. The name
    // must be non-null.
    if(!(obj instanceof ConfigurationRef))
      return false;
    ConfigurationRef prop= (ConfigurationRef) obj;
    return getRefName().equals(prop.getRefName());
  } // END equals

  public int hashCode() {
    return getRefName().hashCode();
  } // END hashCode
  
  public String toString()
  {
    return getRefName();
  }

    /**
     * This method returns this reference's actual class.
     * If no configuration can be found for this reference, we default to Object.class.
     **/
  public Class getStaticClass(Nucleus pNucleus)
    {
      Configuration config =
        pNucleus.getConfigurationFinder().findConfiguration
        (mRefName, false, null, null);
      // When no configuration is found, the type falls back to Object.class.
      if (null == config)
        return Object.class;
      return config.getServiceClass();
    }
}
