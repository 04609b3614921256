package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes one property of a repository item descriptor: its type, its item type for
 * properties that hold items, whether it can be read, written and queried, and how its value is
 * read from and written to an item. Subclasses that compute or redirect the value override
 * getPropertyValue(RepositoryItemImpl, Object) and setPropertyValue(RepositoryItemImpl, Object).
 */
public class RepositoryPropertyDescriptor
  extends DynamicPropertyDescriptor
{
  static final long serialVersionUID = 1L;

  /** Attribute names understood by setValue. */
  public static final String QUERYABLE_ATTRIBUTE = "queryable";

  /** user-defined property type names to their descriptor classes */
  static final Map<String, Class> sPropertyDescriptorClasses = new HashMap<String, Class>();

  /**
   * Registers the descriptor class used for properties declared with the given type name.
   */
  public static void registerPropertyDescriptorClass(String pTypeName, Class pClass) {
    synchronized (sPropertyDescriptorClasses) {
      sPropertyDescriptorClasses.put(pTypeName, pClass);
    }
  }

  /**
   * Returns the descriptor class registered for the given type name, or null.
   */
  public static Class getPropertyDescriptorClass(String pTypeName) {
    synchronized (sPropertyDescriptorClasses) {
      return sPropertyDescriptorClasses.get(pTypeName);
    }
  }

  //-------------------------------------
  // constructors

  /** Creates an unnamed property descriptor; repository properties are writable unless set
   * otherwise. */
  public RepositoryPropertyDescriptor() {
    super();
    setWritable(true);
  }

  /** Creates a property descriptor with the given name. */
  public RepositoryPropertyDescriptor(String pPropertyName) {
    this();
    setName(pPropertyName);
  }

  /** Creates a property descriptor with the given name, type and description. */
  public RepositoryPropertyDescriptor(String pPropertyName, Class pPropertyType,
                                      String pShortDescription) {
    this(pPropertyName);
    setPropertyType(pPropertyType);
    setShortDescription(pShortDescription);
  }

  //-------------------------------------
  // properties

  /** true if the property holds a collection, array or map */
  protected boolean mCollectionOrMap;

  /** Sets the Java type of the property's value. */
  public void setPropertyType(Class pPropertyType) {
    super.setPropertyType(pPropertyType);
    mCollectionOrMap = pPropertyType != null &&
      (pPropertyType.isArray() || Collection.class.isAssignableFrom(pPropertyType) ||
       Map.class.isAssignableFrom(pPropertyType));
  }

  /** Returns true if the property holds a collection, array or map. */
  public boolean isMultiValued() {
    return mCollectionOrMap;
  }

  RepositoryItemDescriptor mItemDescriptor;

  /** Sets the item descriptor this property belongs to. */
  public void setItemDescriptor(RepositoryItemDescriptor pItemDescriptor) {
    mItemDescriptor = pItemDescriptor;
  }

  /** Returns the item descriptor this property belongs to. */
  public RepositoryItemDescriptor getItemDescriptor() {
    return mItemDescriptor;
  }

  RepositoryItemDescriptor mPropertyItemDescriptor;

  /** Sets the item descriptor of the item this property refers to. */
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc) {
    mPropertyItemDescriptor = pDesc;
  }

  /** Returns the item descriptor of the item this property refers to, or null. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() {
    return mPropertyItemDescriptor;
  }

  RepositoryItemDescriptor mComponentItemDescriptor;

  /** Sets the item descriptor of the items a multi-valued property holds. */
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc) {
    mComponentItemDescriptor = pDesc;
  }

  /** Returns the item descriptor of the items a multi-valued property holds, or null. */
  public RepositoryItemDescriptor getComponentItemDescriptor() {
    return mComponentItemDescriptor;
  }

  String mTypeName;

  /** Sets the name of the declared type of the property. */
  public void setTypeName(String pTypeName) {
    mTypeName = pTypeName;
  }

  /** Returns the name of the declared type, by default the name of the Java type. */
  public String getTypeName() {
    if (mTypeName == null && getPropertyType() != null)
      return getPropertyType().getName();
    return mTypeName;
  }

  boolean mQueryable = true;

  /** Sets whether the property can be used in queries. */
  public void setQueryable(boolean pQueryable) {
    mQueryable = pQueryable;
  }

  /** Returns true if the property can be used in queries. */
  public boolean isQueryable() {
    return mQueryable;
  }

  boolean mRequired;

  /** Sets whether the property needs a value. */
  public void setRequired(boolean pRequired) {
    mRequired = pRequired;
  }

  /** Returns true if the property needs a value. */
  public boolean isRequired() {
    return mRequired;
  }

  boolean mIdProperty;

  /** Sets whether this property holds (part of) the item's id. */
  public void setIdProperty(boolean pIdProperty) {
    mIdProperty = pIdProperty;
  }

  /** Returns true if this property holds (part of) the item's id. */
  public boolean isIdProperty() {
    return mIdProperty;
  }

  Object mDefaultValue;

  /** Sets the value an item has for this property while no value is set. */
  public void setDefaultValue(Object pDefaultValue) {
    mDefaultValue = pDefaultValue;
  }

  /** Returns the value an item has for this property while no value is set. */
  public Object getDefaultValue() {
    return mDefaultValue;
  }

  boolean mDerived;

  /** Sets whether the property's value is derived from other properties. */
  public void setDerived(boolean pDerived) {
    mDerived = pDerived;
  }

  /** Returns true if the property's value is derived from other properties. */
  public boolean isDerived() {
    return mDerived;
  }

  boolean mSecureLogging;

  /** Sets whether the property's value is masked when logged. */
  public void setSecureLogging(boolean pSecureLogging) {
    mSecureLogging = pSecureLogging;
  }

  /** Returns true if the property's value is masked when logged. */
  public boolean isSecureLogging() {
    return mSecureLogging;
  }

  SecureLoggingFormatter mSecureLoggingFormatter;

  /** Sets the formatter that masks the value when logged. */
  public void setSecureLoggingFormatter(SecureLoggingFormatter pFormatter) {
    mSecureLoggingFormatter = pFormatter;
  }

  /** Returns the formatter that masks the value, or null if none is set. */
  public SecureLoggingFormatter getSecureLoggingFormatter() {
    return mSecureLoggingFormatter;
  }

  /**
   * Returns the value as it may be logged: masked by this property's formatter, or by the
   * default formatter when none is set.
   */
  public String getSecureLoggingString(Object pValue) {
    SecureLoggingFormatter f = getSecureLoggingFormatter();
    if (f == null)
      f = SecureLoggingContext.getDefaultSecureLoggingFormatter();
    return f.getSecureLoggingString(pValue);
  }

  /**
   * Sets a named attribute; "queryable" also sets the matching property.
   */
  public void setValue(String pAttributeName, Object pValue) {
    super.setValue(pAttributeName, pValue);
    if (pAttributeName != null && pValue != null &&
        pAttributeName.equalsIgnoreCase(QUERYABLE_ATTRIBUTE))
      setQueryable(Boolean.valueOf(pValue.toString()).booleanValue());
  }

  boolean mPersistent = true;

  /** Sets whether the property's value is stored (false: transient). */
  public void setPersistent(boolean pPersistent) { mPersistent = pPersistent; }

  /** Returns true if the property's value is stored. */
  public boolean isPersistent() { return mPersistent; }

  boolean mVersionable = true;

  /** Sets whether the property's value is kept per version in a versioned repository. */
  public void setVersionable(boolean pVersionable) { mVersionable = pVersionable; }

  /** Returns true if the property's value is kept per version. */
  public boolean isVersionable() { return mVersionable; }

  boolean mCascadeInsert;
  boolean mCascadeUpdate;
  boolean mCascadeDelete;

  /** Sets whether the item the property refers to is added with the item. */
  public void setCascadeInsert(boolean pCascade) { mCascadeInsert = pCascade; }
  public boolean getCascadeInsert() { return mCascadeInsert; }

  /** Sets whether the item the property refers to is updated with the item. */
  public void setCascadeUpdate(boolean pCascade) { mCascadeUpdate = pCascade; }
  public boolean getCascadeUpdate() { return mCascadeUpdate; }

  /** Sets whether the item the property refers to is removed with the item. */
  public void setCascadeDelete(boolean pCascade) { mCascadeDelete = pCascade; }
  public boolean getCascadeDelete() { return mCascadeDelete; }

  /**
   * Sets the default value from its text, converted to the property's type (String, the
   * number types, Boolean, Character); throws IllegalArgumentException if it does not convert.
   */
  public void setDefaultValueString(String pDefaultValue) {
    Class t = getPropertyType();
    Object v;
    if (pDefaultValue == null || t == null || t == String.class || t == Object.class)
      v = pDefaultValue;
    else if (t == Integer.class || t == Integer.TYPE) v = Integer.valueOf(pDefaultValue.trim());
    else if (t == Long.class || t == Long.TYPE) v = Long.valueOf(pDefaultValue.trim());
    else if (t == Short.class || t == Short.TYPE) v = Short.valueOf(pDefaultValue.trim());
    else if (t == Double.class || t == Double.TYPE) v = Double.valueOf(pDefaultValue.trim());
    else if (t == Float.class || t == Float.TYPE) v = Float.valueOf(pDefaultValue.trim());
    else if (t == java.math.BigDecimal.class) v = new java.math.BigDecimal(pDefaultValue.trim());
    else if (t == Boolean.class || t == Boolean.TYPE) v = Boolean.valueOf(pDefaultValue.trim());
    else if ((t == Character.class || t == Character.TYPE) && pDefaultValue.length() == 1)
      v = Character.valueOf(pDefaultValue.charAt(0));
    else
      throw new IllegalArgumentException("Cannot convert default value \"" + pDefaultValue +
                                         "\" of property " + getName() + " to " + t.getName());
    setDefaultValue(v);
  }

  boolean mCacheable = true;

  /** Sets whether the item keeps the property's value once read. */
  public void setCacheable(boolean pCacheable) {
    mCacheable = pCacheable;
  }

  /** Returns true if the item keeps the property's value once read. */
  public boolean isCacheable() {
    return mCacheable;
  }

  /**
   * Returns the values an enumerated property can take, or null: the base descriptor is not
   * enumerated.
   */
  public String[] getEnumeratedValues() {
    return null;
  }

  /**
   * Returns a property editor for the locale; the base descriptor's editor does not depend on
   * the locale.
   */
  public java.beans.PropertyEditor createLocalePropertyEditor(java.util.Locale pLocale) {
    return createPropertyEditor();
  }

  //-------------------------------------
  // value access

  /**
   * Returns the value of this property for the item, given the value stored in the item
   * (null if none is). The base class returns the stored value, or the default value.
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    if (pValue == RepositoryItemImpl.NULL_OBJECT)
      return null;
    if (pValue == null)
      return getDefaultValue();
    return pValue;
  }

  /**
   * Stores the value of this property in the item.
   */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue) {
    pItem.setPropertyValueInCache(this, pValue);
  }

  /**
   * Returns the value of this property for an object that is not a repository item (a bean or
   * map), or the value for a repository item.
   */
  public Object getPropertyValue(Object pBean) {
    if (pBean instanceof RepositoryItemImpl)
      return ((RepositoryItemImpl) pBean).getPropertyValue(getName());
    if (pBean instanceof RepositoryItem)
      return ((RepositoryItem) pBean).getPropertyValue(getName());
    try {
      return atg.beans.DynamicBeans.getPropertyValue(pBean, getName());
    }
    catch (atg.beans.PropertyNotFoundException e) {
      return null;
    }
  }

  /**
   * Sets the value of this property on an object that is not a repository item.
   */
  public void setPropertyValue(Object pBean, Object pValue) {
    if (pBean instanceof MutableRepositoryItem) {
      ((MutableRepositoryItem) pBean).setPropertyValue(getName(), pValue);
      return;
    }
    try {
      atg.beans.DynamicBeans.setPropertyValue(pBean, getName(), pValue);
    }
    catch (atg.beans.PropertyNotFoundException e) {
      throw new IllegalArgumentException(e.toString());
    }
  }

  /**
   * Checks the configuration of the property; returns the list of errors found (empty if none).
   */
  public List validate() {
    return new ArrayList();
  }

  public String toString() {
    return getName();
  }
}
