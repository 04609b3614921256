package atg.beans;

import atg.core.i18n.GlobalLocaleResolver;
import atg.core.util.ResourceUtils;
import atg.nucleus.Nucleus;

import java.beans.FeatureDescriptor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * A serializable FeatureDescriptor which allows localization of the display 
 * name and short description through resource-bundles, or using this
 * object's accessors.  The serialized attributes of the FeatureDescriptor are its: 
 * expert, hidden, preferred, shortDescription, shortDescriptionResource,
 * name, displayName, displayNameResource and values of its attributes. If values
 * of attributes are not serializable the values of the attributes will be ignored.
 *
 */
public class SerializableFeatureDescriptor
  extends FeatureDescriptor
  implements Serializable
{
  //---------------------------------------------------------------------------
  // CONSTANTS
  //---------------------------------------------------------------------------

  static final long serialVersionUID = -2838051153704950676L;

  /** Class Version String **/
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/beans/SerializableFeatureDescriptor.java#4 $$Change: 1179550 $";

  /** Attribute name to be used to read/write a resource-bundle-name */
  public static final String BUNDLE_ATTRIBUTE_NAME = "resourceBundle";

  /** Attribute name to be used to read/write a locale-specific tag */
  public static final String LOCALE_ATTRIBUTE_NAME = "locale";

  //---------------------------------------------------------------------------
  // PROPERTIES
  //---------------------------------------------------------------------------

  private transient String mDisplaySortString;
  /**
   * Both sort strings are transient, so they are rebuilt on first use after deserialization. Once
   * cached, later changes to the name or locale are not reflected.
   */
  private transient String mSortString;
  String mDisplayNameResource;
  String mShortDescriptionResource;  

  //---------------------------------------------------------------------------
  // FUNCTIONS / METHODS
  //---------------------------------------------------------------------------

  //------------------------------------
  /** 
   * Return a String representation of the SerializableFeatureDescriptor.
   * @return a String representation of the SerializableFeatureDescriptor
   */
  public String toString ()
  {
    return getDisplayName ();
  }

  //------------------------------------
  /**
   * Returns the lower-cased display name, computed once and cached.
   * @return a String used for sorting this SerializableFeatureDescriptor
   */
  public String getDisplaySortString ()
  {
    // toLowerCase() without an argument uses the JVM default locale, which can differ from the
    // display locale.
    if (mDisplaySortString == null && getDisplayName () != null)
      mDisplaySortString = getDisplayName ().toLowerCase ();

    return mDisplaySortString;
  }

  //------------------------------------
  /**
   * Returns the lower-cased name, computed once and cached.
   * @return a String used for sorting this SerializableFeatureDescriptor
   */
  public String getSortString ()
  {
    if (mSortString == null && getName () != null)
      mSortString = getName ().toLowerCase ();

    return mSortString;
  }
  
  //------------------------------------
  /** 
   * The display name represents the localized version of the name of 
   * a feature (a Property for instance), for the current locale.
   * @return the localized version of this feature's name
   */
  public String getDisplayName ()
  {
    // The current locale comes from GlobalLocaleResolver, so the same descriptor can return
    // different names to different callers.
    return getDisplayName(GlobalLocaleResolver.getCurrentLocale());
  } // getDisplayName ()

  //------------------------------------
  /** 
   * The display name represents the localized version of the name of 
   * a feature (a Property for instance).  If the resource-bundle or its
   * entry cannot be found then the display name resource itself is
   * returned. If a locale attribute is set, it is appended in parentheses.
   * 
   * @param pLocale - the locale for whom to get the name
   * @return the localized version of this feature's name
   */
  public String getDisplayName(Locale pLocale){
    /*
     * If there is no resource we have to rely on the super's setting of
     * display name.
     */ 
    if (mDisplayNameResource == null)
      return super.getDisplayName ();
    
    /*
     * Try to find the localized string, falling back to the resource key.
     */
    String displayName;
    
    // Without a resourceBundle attribute there is no bundle, and the resource key itself is shown.
    ResourceBundle b = getLocalizedResourceBundle(pLocale);
    if (b == null) {
      return mDisplayNameResource;
    }
    
    try {
      displayName = b.getString (mDisplayNameResource);
      // The locale suffix is added only on a successful lookup: "Price" with locale attribute "fr"
      // becomes "Price (fr)". The fallback paths return the bare key.
      String locale = (String) getValue (LOCALE_ATTRIBUTE_NAME);
      if (locale != null) 
        displayName = displayName + " (" + locale + ")";
      return displayName;
    }
    catch (MissingResourceException mre) {
      return mDisplayNameResource;
    }
  } // getDisplayName (Locale)

  //------------------------------------
  /** 
   * The key in the resource-bundle of the localized version of the feature's name.
   * This is used to construct the display name
   * @see #getDisplayName()
   * @see #getShortDescription()
   * @see #setShortDescriptionResource(String)
   * @see ResourceUtils#getBundle(String,Locale)
   * @param pDisplayNameResource the resource key of the display name
   */
  public void setDisplayNameResource (String pDisplayNameResource)
  {
    mDisplayNameResource = pDisplayNameResource;
  } // setDisplayNameResource ()

  //------------------------------------
  /** 
   * This represents the resource key that is used to look up
   * the localized version of a feature's name.
   * @return the resource key of the localized version of the name of this feature.
   */
  public String getDisplayNameResource ()
  {
    return mDisplayNameResource;
  } // getDisplayNameResource ()

  //------------------------------------
  /** 
   * A short phrase describing the feature that this SerializableFeatureDescriptor 
   * represents.  If no short description resource is set the attribute for this
   * value in the superclass FeatureDescriptor is used (or the localized display
   * name, if that attribute equals the unlocalized display name). Otherwise the
   * resource is looked up in the resource-bundle, and the resource key itself
   * is returned if it cannot be found.
   * @see #getDisplayName()
   * @see #setDisplayNameResource(String)
   * @see #setShortDescriptionResource(String)
   * @see ResourceUtils#getBundle(String,Locale)
   * @return a phrase describing the feature
   */
    public String getShortDescription ()
    {
      if (mShortDescriptionResource == null) {
	String desc = super.getShortDescription ();
	
	// java.beans.FeatureDescriptor falls back from short description to display name to name.
	// Equality here therefore means no distinct description was set, so the localized display name
	// is used instead.
	if (desc != null && desc.equals(super.getDisplayName ())) {
          return getDisplayName ();
	}
	return desc;
      }
      
      /*
       * Try to find the localized string, falling back to the resource key.
       */
      ResourceBundle b = getLocalizedResourceBundle();
      // This uses the current locale, the same as getDisplayName().
      if (b == null) {
	return mShortDescriptionResource;
      }
      
      try {
	return b.getString (mShortDescriptionResource);
      }
      catch (MissingResourceException mre) {
	return mShortDescriptionResource;
      }
    } // getShortDescription ()

  //------------------------------------
  /** 
   * The key in the resource-bundle of the localized version of the
   * description of the feature.
   * This is used to construct the short description
   * @see #getDisplayName()
   * @see #setDisplayNameResource(String)
   * @see #getShortDescription()
   * @see ResourceUtils#getBundle(String,Locale)
   * @param pShortDescriptionResource the resource key of the short description
   */
  public void setShortDescriptionResource (String pShortDescriptionResource)
  {
    mShortDescriptionResource = pShortDescriptionResource;
  } // setShortDescriptionResource ()

  //------------------------------------
  /** 
   * The resource key that is used to look up the localized version of
   * the feature's short description
   * @return the short description resource for this feature
   */
  public String getShortDescriptionResource ()
  {
    return mShortDescriptionResource;
  } // getShortDescriptionResource ()

  //------------------------------------
  /**
   * @return the current resource-bundle for the current locale
   */ 
  public ResourceBundle getLocalizedResourceBundle ()
  {
    return getLocalizedResourceBundle(GlobalLocaleResolver.getCurrentLocale());
  } // getLocalizedResourceBundle ()

  //------------------------------------
  /**
   * @param pLocale the locale for which to get a resource bundle
   * @return the resource-bundle for the given locale, or null if the
   * BUNDLE_ATTRIBUTE_NAME attribute is not set.
   */ 
  public ResourceBundle getLocalizedResourceBundle (Locale pLocale)
  {
    // The bundle name lives in an attribute, so it is copied and serialized along with the other
    // attributes. A non-String value fails this cast.
    String bundleName = (String) getValue (BUNDLE_ATTRIBUTE_NAME);
    if (bundleName == null) return null;

    return ResourceUtils.getBundle(bundleName, pLocale);
  } // getLocalizedResourceBundle (Locale)

  //------------------------------------
  /**
   * @return the unlocalized resource bundle
   */
  public ResourceBundle getResourceBundle ()
  {
    String bundleName = (String) getValue (BUNDLE_ATTRIBUTE_NAME);
    if (bundleName == null) return null;

    return ResourceUtils.getBundle(bundleName);
  } // getResourceBundle ()

  //------------------------------------
  /**
   * Copies the contents of a FeatureDescriptor into this one.
   * @param pDesc a FeatureDescriptor to be copied
   */
  protected void copyFeatureDescriptor (FeatureDescriptor pDesc)
  {
    // Getters on a SerializableFeatureDescriptor source return text localized for the current
    // locale. The resource keys are copied too, so later lookups can still localize.
    setExpert (pDesc.isExpert ());
    setHidden (pDesc.isHidden ());
    setPreferred (pDesc.isPreferred ());
    setShortDescription (pDesc.getShortDescription ());

    if (pDesc instanceof SerializableFeatureDescriptor)
      setShortDescriptionResource ((((SerializableFeatureDescriptor) pDesc).getShortDescriptionResource ()));
    
    setName (pDesc.getName ());
    setDisplayName (pDesc.getDisplayName ());

    if (pDesc instanceof SerializableFeatureDescriptor)
      setDisplayNameResource ((((SerializableFeatureDescriptor) pDesc).getDisplayNameResource ()));

    // The attributes end up sharing the same value objects as the source descriptor.
    Enumeration e = pDesc.attributeNames ();
    while (e.hasMoreElements ()) {
	String key = (String) e.nextElement ();
	setValue (key, pDesc.getValue (key));
    }
  }// copyFeatureDescriptor ()

  //------------------------------------
  /**
   *
   * This method handles all the serialization for this class
   *
   * @param stream the stream to which to serialize this
   * @throws IOException when there's a problem
   *
   */
  private void writeObject(ObjectOutputStream stream)
    throws IOException
  {
    // FeatureDescriptor is not Serializable, so its state is written by hand here, and readObject
    // must read the same items in exactly this order. The short description and display name are
    // written as localized for the writer's current locale.
    stream.writeBoolean(isExpert ());
    stream.writeBoolean(isHidden ());
    stream.writeBoolean(isPreferred ());
    stream.writeObject(getShortDescription ());
    stream.writeObject(getShortDescriptionResource ());
    stream.writeObject(getName ());
    stream.writeObject(getDisplayName ());
    stream.writeObject(getDisplayNameResource ());

    /*
     * Serialize the attributes
     */
    Hashtable attributes = new Hashtable ();
    Enumeration e = attributeNames ();
    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      Object val = getValue(key);

      // Values that are not Serializable are dropped with a warning, so they are absent after
      // deserialization.
      if (val instanceof Serializable || val instanceof Externalizable)
	attributes.put (key, getValue (key));
      else
	Nucleus.getGlobalNucleus().logWarning("Attribute " + key + " of " + getDisplayName() + " is not Serializable.");
    }
    stream.writeObject (attributes);
  } // writeObject()

  //------------------------------------
  /**
   *
   * This method handles all the deserialization for this class
   *
   * @param stream the stream from which to deserialize this
   * @throws IOException when there's a problem
   * @throws ClassNotFoundException when the serialized class can't be instantiated
   *
   */
  private void readObject(ObjectInputStream stream)
    throws IOException, ClassNotFoundException
  {
    // The order must match writeObject exactly. Fields of the non-serializable FeatureDescriptor
    // superclass start from its no-arg constructor and are restored only by these setters.
    setExpert (stream.readBoolean ());
    setHidden (stream.readBoolean ());
    setPreferred (stream.readBoolean ());
    setShortDescription ((String) stream.readObject ());
    setShortDescriptionResource ((String) stream.readObject ());
    setName ((String) stream.readObject ());
    setDisplayName ((String) stream.readObject ());
    setDisplayNameResource ((String) stream.readObject ());
    // Attributes, including resourceBundle and locale, are restored last; the display lookups
    // depend on them.
    Hashtable attributes = (Hashtable) stream.readObject ();
    
    Enumeration e = attributes.keys ();

    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement();
      setValue (key, attributes.get (key));
    }
  } // readObject()

}
