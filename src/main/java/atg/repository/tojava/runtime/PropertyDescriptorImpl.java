/*
 * Builds a JavaBeans PropertyDescriptor from the given flags, attribute pairs and display texts.
 * The display name and short description are resolved through a resource bundle when one is named.
 * If the bundle name is null, the bundle or key is missing, or the lookup fails, the caller's
 * default text is used instead. A missing bundle or key prints a stack trace rather than stopping
 * construction.
 */
package atg.repository.tojava.runtime;

import atg.datamodel.DataModelException;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/*
 *  Customizes a PropertyDescriptor. In particular,
 *  this class resolves the property's display name and
 *  short description from its resource bundle.
 */

public class PropertyDescriptorImpl extends PropertyDescriptor
{
   //-------------------------------------
   // class version string

   public static String CLASS_VERSION = 
     "$Id: //product/DAS/version/11.2/Java/atg/repository/tojava/runtime/PropertyDescriptorImpl.java#3 $$Change: 1174377 $";

   //-------------------------------------
   public PropertyDescriptorImpl (String propertyName, 
				  Class beanClass, 
				  String resourceBundleName, 
				  String displayName, 
				  String displayNameResource, 
				  String shortDescription, 
				  String shortDescriptionResource, 
				  boolean expert, 
				  boolean hidden, 
				  boolean preferred, 
				  Class propertyEditorClass,
				  boolean bound,
				  boolean constrained, 
				  Object[] attributeKeyValuePairs)
     throws IntrospectionException
   {
      // The superclass constructor introspects beanClass for the property's accessors and throws
      // IntrospectionException if they cannot be found.
      super (propertyName, beanClass);
      setExpert (expert);
      setHidden (hidden);
      setPreferred (preferred);
      setPropertyEditorClass (propertyEditorClass);
      setBound (bound);
      setConstrained (constrained);

      // Keys and values alternate, so the array must be non-null and of even length; e.g. {"a", 1,
      // "b", 2} sets attribute a to 1 and b to 2.
      for (int i = 0; i < attributeKeyValuePairs.length; i+= 2)
	setValue ((String) attributeKeyValuePairs [i], 
		  attributeKeyValuePairs [i + 1]);

      // The bundle is looked up once and shared by both text lookups below.
      ResourceBundle rb = 
	getResourceBundle (resourceBundleName, beanClass, propertyName);
	setDisplayName (getResourceValue (rb, beanClass, propertyName,
					  resourceBundleName,
					  displayNameResource, displayName));
	       
      setShortDescription (getResourceValue (rb, beanClass, propertyName,
					     resourceBundleName,
					     shortDescriptionResource,
					     shortDescription));
   }

   //---------------------------------------
   ResourceBundle getResourceBundle (String resourceBundleName,
				     Class beanClass, String propertyName)
   {
      if (resourceBundleName == null)
	 return null;

      try
      {
	 return ResourceBundle.getBundle (resourceBundleName);
      }
      catch (MissingResourceException exc)
      {
	 // The failure is reported by printing, not thrown, so the descriptor is still built with
	 // default texts.
	 new DataModelException 
	   (Constants.NO_SUCH_RESOURCE_BUNDLE_FOR_PROPERTY, exc, 
	    resourceBundleName, propertyName, beanClass.getName ()).printStackTrace ();
      }
      return null;
   }

   String getResourceValue (ResourceBundle bundle, Class beanClass,
			    String propertyName, String resourceBundleName,
			    String resourceName, String defaultValue)
   {
      // A null bundle covers both an unnamed bundle and a failed lookup.
      if (bundle == null)
	 return defaultValue;
      try
      {
	 String val = bundle.getString (resourceName);
	 if (val != null)
	   return val;
      }
      catch (MissingResourceException exc)
      {
	 // A missing key is only printed, and the default for that one text is used.
	 new DataModelException 
	   (Constants.NO_SUCH_RESOURCE_FOR_PROPERTY, exc,
	    resourceName, resourceBundleName, propertyName, 
	    beanClass.getName ()).printStackTrace ();
      }
      return defaultValue;
   }

}
