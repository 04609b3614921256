package atg.nucleus;

import atg.naming.NameResolver;

import java.io.Serializable;
import java.util.Properties;

//-------------------------------------
/**
 * A configuration property value whose real value is resolved through a
 * name resolver and whose string form can be added to a Properties object.
 *
 * @see Configuration
 **/

public interface ConfigurationProperty
  extends Serializable
{
  /**
   * The implementations here base equals, hashCode and addToProperties on toString, so toString
   * must carry everything that identifies the configured value.
   */
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationProperty.java#4 $$Change: 1179550 $";

  //---------------------------------------
  /**
   * Gets value associated with name.  This returns the value to be set
   * for the property.  The value is resolved using the given name resolver.
   * This value may be resolved into a different real value than for a different
   * scope or different resolver.
   *
   * @exception ConfigurationException thrown on instantiation error
   **/
  public Object getValue(NameResolver pResolver)
       throws ConfigurationException;
       
  //---------------------------------------
  /**
   * This adds the value to the property dictionary.
   * The value is added at the given propertyname.
   **/
  public void addToProperties(Properties properties, String propertyname);

}
