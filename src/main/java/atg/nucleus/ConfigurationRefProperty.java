package atg.nucleus;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.BeanUtils;
import atg.naming.NameResolver;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.Properties;

//-------------------------------------
/**
 * This PropertyReference
 * is used to reference a javabean property of a component.  The component
 * name is stored in superclass ConfigurationRef; the property path is a
 * list of property names read one after another.
 *
 * @see Configuration
 **/

public class ConfigurationRefProperty extends ConfigurationRef
{
  static final long serialVersionUID = 2240104372799610931L;
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/nucleus/ConfigurationRefProperty.java#3 $$Change: 1174377 $";

  private String[] mPropertyNames; // the property names (path) of the javabean

  /**
   * Create a new ConfigurationRefProperty.
   **/
  public ConfigurationRefProperty(String pRefName, String[] pPropertyNames)
  {
    super(pRefName);
    mPropertyNames = pPropertyNames; 
  }

  //---------------------------------------
  /**
   * Resolves the referenced component name to the corresponding object
   * reference to that component.
   *
   * @exception ConfigurationException thrown on instantiation error
   **/
  public Object getValue(NameResolver pResolver) throws ConfigurationException
  {
    // The base call throws when the component is unresolved and not filtered. A filtered component
    // yields null, which skips the property path.
    Object value = super.getValue(pResolver);
    if(value!=null)
    {
      int i=0;
      try
      {
        // Each name reads a property of the previous result; ref "/a/B" with names {"c","d"} reads
        // c on B, then d on that.
        for(; i<mPropertyNames.length; i++)
        {
	        value = DynamicBeans.getPropertyValue(value,mPropertyNames[i]);
        }
      }
      catch (PropertyNotFoundException exc)
      {
        String s=mRefName;
        // Builds the path up to and including the failing name, e.g. "/a/B.c.d". Here value is the
        // object lacking the property, so its class is reported.
        for(int j=0; j<=i; j++)
        {
          s+= '.' + mPropertyNames[j];
        }
        Object[] args={s,value.getClass().getName()};
        throw(new ConfigurationException(getResource("cantFindReadableProperty",args)));
      }
    }
    
    return value;
  }

  public String[] getPropertyNames()
  {
    return mPropertyNames;
  }

  public String toString()
  {
    StringBuilder sb= new StringBuilder(mRefName);
    for(int i=0; i<mPropertyNames.length; i++)
    {
      sb.append('.');
      sb.append(mPropertyNames[i]);
    }
    return sb.toString();
  }

  /**
   * This adds the value to the property dictionary.
   * The value is added at the given propertyname + ^
   **/
  public void addToProperties(Properties pProperties, String pPropertyName)
    {
      // Stored under the name plus '^', unlike the base class, which uses the name as it is.
      pProperties.put(pPropertyName + '^', toString());
    }

  /**
   * Returns what the property's class is.
   **/
  public Class getStaticClass(Nucleus pNucleus)
    {
      // Walks property descriptors from the referenced class. An unknown property or an
      // introspection error turns the type into Object.class, and later steps look it up on
      // Object.
      Class classCur= super.getStaticClass(pNucleus);
      for (String strProperty : mPropertyNames)
      {
        if (null == classCur)
          break;

        PropertyDescriptor pdesc=null;
        try {
          pdesc=BeanUtils.getPropertyDescriptor(classCur,strProperty);
        } catch(IntrospectionException exc) { }

        if(pdesc==null) {
          classCur = Object.class;
        } else {
          classCur = pdesc.getPropertyType();
        }
      }
      return (classCur != null) ? classCur : Object.class;
    }
}
