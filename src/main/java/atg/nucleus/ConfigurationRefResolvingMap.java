package atg.nucleus;

import atg.naming.NameResolver;

import java.util.Iterator;

/**
 * This is a configuration property for use with a ResolvingMap. This property will
 * force all components located as values in the ResolvingMap to be used rather than
 * the String references.
 */
public class ConfigurationRefResolvingMap extends ConfigurationPropertyImpl {
  
  static final long serialVersionUID = -5431942547720074937L;

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationRefResolvingMap.java#3 $$Change: 1174377 $";
  
  //-------------------------------------
  // fields
  //-------------------------------------  
  private ResolvingMap mResolvingMap;
  
  //-------------------------------------
  // constructors
  //-------------------------------------
  /**
   * Constructs the property from the string form of a ResolvingMap
   * @param pResolvingMap
   */
  public ConfigurationRefResolvingMap(String pResolvingMap){
    this(ResolvingMap.fromString(pResolvingMap));
  }
  public ConfigurationRefResolvingMap(ResolvingMap pResolvingMap){
    mResolvingMap = pResolvingMap; 
  }
  
  //-------------------------------------
  // methods
  //-------------------------------------
  public Object getValue(NameResolver pResolver) throws ConfigurationException
  {
    // Each key holding a ResolveableValue has its value replaced in place with the resolved value.
    // Keys without one are left as they are. The same map instance is returned, so the map is
    // changed by this call.
    Iterator iterator = mResolvingMap.keySet().iterator();
    while (iterator.hasNext()) {
      Object key = iterator.next();
      ResolveableValue resolveable = mResolvingMap.getResolveableValue(key);
      Object resolved = null;
      if(resolveable != null){
        ConfigurationProperty configProp = resolveable.getConfigurationProperty();
        mResolvingMap.putRaw(key, configProp.getValue(pResolver));
      } 
    }
    return mResolvingMap;
  } // getValue()
  
  public ResolvingMap getRefMap()
  { 
    return mResolvingMap;
  }
  
  //override the toString() method to provide a representation of this object 
  public String toString() 
  {
    // Produces "k1=v1,k2=v2", with no separator after the last entry and an empty string for an
    // empty map.
    StringBuilder sb = new StringBuilder();
    Iterator iterator = mResolvingMap.keySet().iterator();
    while (iterator.hasNext()) {
      Object key = iterator.next();
      sb.append(key.toString());
      sb.append("=");
      sb.append(mResolvingMap.get(key));
      if(iterator.hasNext())
        sb.append(",");
    }
    return sb.toString();
  } 
}
