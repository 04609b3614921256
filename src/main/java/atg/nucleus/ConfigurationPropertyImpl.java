package atg.nucleus;

import atg.naming.NameResolver;
import atg.service.dynamo.LangLicense;

import java.text.MessageFormat;
import java.util.Properties;
import java.util.ResourceBundle;

public abstract class ConfigurationPropertyImpl implements ConfigurationProperty {
  static final long serialVersionUID = -1340114929600824654L;
	public static String CLASS_VERSION = 
		"$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationPropertyImpl.java#3 $$Change: 1174377 $";

  //--------------------------------------------------------------
  static ResourceBundle sResourceBundle=null;
  /**
   * The bundle is loaded once for the licensed default locale and cached statically. With null
   * pArgs the text skips MessageFormat, so quotes and braces stay literal.
   */
  static String getResource(String pResource,Object[] pArgs) {
    if(sResourceBundle == null) {
      sResourceBundle=ResourceBundle.getBundle("atg.nucleus.NucleusResources",
                                                LangLicense.getLicensedDefault());
    }
    if(sResourceBundle!=null)
    {
      if (pArgs == null) {
        return sResourceBundle.getString(pResource);
      }
      return MessageFormat.format(sResourceBundle.getString(pResource), pArgs);
    }
    else
    {
      return pResource;
    }
  }

  //---------------------------------------
  /**
   * This adds the value to the property dictionary.
   * The value is added at the given propertyname.
   **/
  public void addToProperties(Properties properties, String propertyname){
    // Stores the string form, not the resolved value.
    properties.put(propertyname, toString());
  }

  //----------------------------------------------------------------------------
  /**
   * This gives property equality based on the string representation.
   **/
  public boolean equals(Object obj) {
    if(obj==null) {
      return false;
    } else if(obj.getClass()!=getClass()) {
      return false;
    } else {
      return toString().equals(obj.toString());
    }
  } // END equals

  //----------------------------------------------------------------------------
  /**
   * This gives a hash code based on the string representation.
   **/
  public int hashCode() {
    // Kept consistent with equals, which also compares toString.
    return toString().hashCode();
  } // END hashCode

  /**
   * Returns whether the component (of the given pName) is filtered
   * by the pResolver filter.
   */
  public boolean isFilteredComponent(String pComponentName, NameResolver pResolver)
  {
    // Only a NucleusNameResolver knows about filtered components; with any other resolver nothing
    // is filtered.
    if (pResolver instanceof  NucleusNameResolver)
    {
      return ((NucleusNameResolver)pResolver).isFilteredComponent(pComponentName);
    }
    return false;
  }
}
