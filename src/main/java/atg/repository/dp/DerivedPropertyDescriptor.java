package atg.repository.dp;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.beans.TaggedPropertyEditor;
import atg.core.exception.StackTraceUtils;
import atg.repository.EnumeratedPropertyDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecureLoggingContext;
import atg.repository.SecureLoggingFormatter;

import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

//--------------------------------------------------------------------------
/**
 * <p>A derived property descriptor describes a simple, multi-valued or
 * structured property that is derived.  The property contains a set of
 * information that describe what the possible ways this property is
 * derived from the item.
 *
 * <p>
 * <b>Initiatlization</b>
 *
 * <p> The properties on this derived property need to be initialized
 * in some particular order.
 *
 * <p> The first property that needs to be set is type.  If the
 * property is simple or that the derivation method does not provide
 * a type, this is required.
 *
 * <p> The second and most important property is Derivation.
 * This property describes how to derive the property in the item.
 * The derivation references a derivation method from the
 * standard set of classes or providing the class name and properties
 * of the derivation method.
 *
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedPropertyDescriptor.java#4 $
 */
public class DerivedPropertyDescriptor extends RepositoryPropertyDescriptor
  implements Constants, EnumeratedPropertyDescriptor
{
  //---------------------------------------------------------------------
  /** Property Definitions **/

  /**
   * The version of this object.
   **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/DerivedPropertyDescriptor.java#4 $$Change: 1179550 $";

  //-------------------------------------
  /**
   * <p> The derivation describes the instructions for
   * deriving a property.
   **/

  Derivation mDerivation;

  //-------------------------------------
  /**
   * <p> The property descriptor's type name.
   **/

  String mTypeName;


  //---------------------------------------------------------------------
  /** Constructors **/

  //-------------------------------------
  /**
   * Constructs a derived property descriptor without a derivation.
   **/

  public DerivedPropertyDescriptor() {
    super();
    // Every descriptor of this class is marked derived, whichever constructor is used.
    setDerived(true);
  }

  //-------------------------------------
  /**
   * Constructs a derived property descriptor with explicit
   * derivation.
   **/

  public DerivedPropertyDescriptor(Derivation pDerivation) {
    this();
    mDerivation = pDerivation;
    // pDerivation must not be null here, unlike in setDerivation. The derivation is pointed back
    // at this descriptor.
    mDerivation.setPropertyDescriptor (this);
  }

  //---------------------------------------------------------------------
  /** Accessors **/

  //-------------------------------------
  /**
   * Sets the derivation and points it back at this descriptor.
   **/

  public void setDerivation(Derivation pDerivation) {
    mDerivation = pDerivation;

    // A null derivation is accepted. Afterwards the underlying lists come back empty, isQueryable
    // uses only the base value, and validate reports ERR_MISSING_DERIVATION.
    if (mDerivation != null) {
      mDerivation.setPropertyDescriptor (this);
    }
  }

  //-------------------------------------
  /**
   * Returns the derivation.
   **/

  public Derivation getDerivation() {
    return mDerivation;
  }
  
  //-------------------------------------

  public String getTypeName() {
    return mTypeName;
  }

  //-------------------------------------

  public void setTypeName(String pTypeName) {
    mTypeName = pTypeName;
  }

  //-------------------------------------
  /**
   * Return a list of Repository property descriptors for the attributes
   * used by the derivation.
   */

  public List getUnderlyingPropertyDescriptors() {
    // The list holds the override property first, then descriptors from the depth-first
    // expressions, then those from the other underlying expressions. Each descriptor appears at
    // most once.
    List list = new ArrayList (1);

    Derivation derivation = getDerivation();

    if (derivation == null) {
      return list;
    }

    //
    // Return the override property
    //

    RepositoryPropertyDescriptor op = derivation.getOverrideProperty();

    if (op != null) {
      list.add (op);
    }

    //
    // Return the underlying derived properties.
    //

    try {
      // get the list of expressions that feed this
      List expressionList = derivation.getDepthFirstExpressionList();

      // also if the DerivationMethod is a DerivationMethodImpl, get the 
      // list of unknown expressions that could possibly feed this (no 
      // guarantee they are either valid or used in this case, although 
      // problmatic aliases here would directly result in problmatic props)
      DerivationMethod method = derivation.getDerivationMethod();
      if (method instanceof DerivationMethodImpl) {
        List otherExpressions = 
          ((DerivationMethodImpl)method).getOtherUnderlyingExpressions();
        if (otherExpressions != null && otherExpressions.size() > 0) {
          List newExpressionList = new ArrayList();
          // The expressions are combined into a new list, so the list returned by
          // getDepthFirstExpressionList is not added to.
          newExpressionList.addAll(expressionList);
          newExpressionList.addAll(otherExpressions);
          expressionList = newExpressionList;
        }
      }


      // Go through each expression.  Resolve the property in the expression
      // and then get the property descriptor
      Iterator it = expressionList.iterator ();
      while (it.hasNext()) {
        PropertyExpression expression = (PropertyExpression) it.next();

        // Expressions are resolved lazily. An expression that still has no descriptor after
        // resolve is skipped.
        if (expression.mPropertyDescriptor == null) {
          expression.resolve();
        }

        if (expression.mPropertyDescriptor != null) {
          // A descriptor reached through several expressions is listed only once, using equals.
          if (list.contains (expression.mPropertyDescriptor) == false) {
            list.add (expression.mPropertyDescriptor);
          }
        }
      }

    }
    catch (RepositoryException e) {
      // We've lost the property.  Just return an empty or partial list
    }

    // If a RepositoryException occurs part way through, whatever was collected so far is returned
    // instead of an error.
    return list;
  }

  //-------------------------------------
  /**
   * Return a list of Repository property expressions for the attributes
   * used by the derivation.
   */

  public List<PropertyExpression> getUnderlyingPropertyExpressions() {
    List<PropertyExpression> list = new ArrayList<PropertyExpression>(2);

    Derivation derivation = getDerivation();

    if (derivation == null) {
      return list;
    }

    //
    // Return the override property
    //

    RepositoryPropertyDescriptor op = derivation.getOverrideProperty();

    // Unlike getUnderlyingPropertyDescriptors, the override becomes a new expression built against
    // this property's item descriptor.
    if (op != null) {
      // we need to construct a PropertyExpression from the override property
      list.add(new PropertyExpression(getItemDescriptor(), op.getName()));
    }

    //
    // Return the underlying derived properties.
    //

    try {
      // get the list of expressions that feed this
      List expressionList = derivation.getDepthFirstExpressionList();

      // also if the DerivationMethod is a DerivationMethodImpl, get the 
      // list of unknown expressions that could possibly feed this (no 
      // guarantee they are either valid or used in this case, although 
      // problmatic aliases here would directly result in problmatic props)
      DerivationMethod method = derivation.getDerivationMethod();
      if (method instanceof DerivationMethodImpl) {
        List otherExpressions = 
          ((DerivationMethodImpl)method).getOtherUnderlyingExpressions();
        if (otherExpressions != null && otherExpressions.size() > 0) {
          List newExpressionList = new ArrayList();
          newExpressionList.addAll(expressionList);
          newExpressionList.addAll(otherExpressions);
          expressionList = newExpressionList;
        }
      }


      // Go through each expression.  Resolve the property in the expression
      // and then get the property descriptor
      Iterator it = expressionList.iterator();
      while (it.hasNext()) {
        PropertyExpression expression = (PropertyExpression) it.next();

        if (expression.mPropertyDescriptor == null) {
          expression.resolve();
        }

        // Expressions are added even when resolve left them without a descriptor, and duplicates
        // are not removed.
        list.add(expression);
      }

    }
    catch (RepositoryException e) {
      // We've lost the property.  Just return an empty or partial list
    }

    return list;
  }

  //---------------------------------------------------------------------
  /** Operational methods **/

  //-------------------------------------
  /**
   * Returns true if the property has been overridden.
   */

  public boolean isOverridden(Object pItem) {
    Derivation derivation = getDerivation();

    if (derivation == null) {
      return false;
    }

    RepositoryPropertyDescriptor op = derivation.getOverrideProperty();

    if (op == null) {
      return false;
    }

    Object value;

    try {
      value = DynamicBeans.getPropertyValue
	(pItem, op.getName());
    }
    catch (PropertyNotFoundException nfe) {
      return false;
    }

    // Only a non-empty value counts, by isEmpty. An override holding null, an empty collection, an
    // empty map or a zero-length Object array means not overridden, as does a property missing
    // from the item.
    return isEmpty(value) == false;
  }

  //-------------------------------------
  /**
   * Validates the derived property descriptor.
   **/

  public List validate() {
    List returnList;

    if (getDerivation() == null) {
      List error = new ArrayList();

      error.add(DerivedProperties.err("ERR_MISSING_DERIVATION", toString()));
      return error;
    }

    if (getDerivation().isLoggingDebug()) 
      getDerivation().logDebug ("DerivedPropertyDescriptor.validate: property displayName: " + getDisplayName());

    returnList = getDerivation().validate();
    
    // Attribute processing runs only when the derivation reports no errors. A null or empty list
    // means the derivation is valid.
    if (returnList == null || returnList.isEmpty()) {
      // if the Derivation has validated OK, ensure this descriptor's
      // attributes that rely on the validated stuff are consistent/OK
      processAttributeValues();
    }
    
    return returnList;
  }

  //-------------------------------------
  /**
   * Validates the attributes that come from an underlying XML configuration
   * and take effect on the property itself.  Currently, this is only the
   * secureLogging-related attributes.
   */
   
  void processAttributeValues()
  {        
    // Attributes are only processed when the item descriptor is a GSAItemDescriptor, which is also
    // the logger used below.
    if (getItemDescriptor () == null)
      return;
            
    // check for an underlying GSAItemDescriptor to pluck attribute values from
    if ((getItemDescriptor () instanceof GSAItemDescriptor) == false)
      return;
    GSAItemDescriptor gdesc = (GSAItemDescriptor)getItemDescriptor ();
    
    // enable/disable secureLogging for this property
    Object secureLogging = getValue("secureLogging");
    // Only a value whose text equals "true", ignoring case, enables secure logging. Any other
    // value, or no value, leaves the setting as it was rather than turning it off.
    if (secureLogging != null && 
        secureLogging.toString().equalsIgnoreCase("true"))
    {
      // OK... we want to enable secureLogging for this property
      setSecureLogging(true);
      if (gdesc.isLoggingDebug())
        gdesc.logDebug("Enabled secureLogging for property " + 
                       gdesc.getItemDescriptorName() + "." +
                       getName());
                       
      // next, we'll look for a formatter class to use...
      Object secureLoggingFormatterClass = getValue("secureLoggingFormatterClass");
      // A missing or non-String class attribute falls back to the default formatter.
      if (secureLoggingFormatterClass instanceof String)
      {
        // attempt to load the class and instantiate the formatter
        try {
          // With initialize=false, static initialisation waits until newInstance. The class must
          // be visible to this class's loader.
          Class secureLoggingFormatClass = 
            Class.forName((String)secureLoggingFormatterClass, 
                          /* initialize= */false, 
                          DerivedPropertyDescriptor.class.getClassLoader());
          
          SecureLoggingFormatter formatter = 
            (SecureLoggingFormatter)secureLoggingFormatClass.newInstance();
            
          // A missing class, a class of the wrong type or one without a usable no-arg constructor
          // only logs a warning. The formatter already set is then left unchanged.
          setSecureLoggingFormatter(formatter);
        }
        catch(Exception exc)
        {
          // we'll let this slide and just log a warning message
          if (gdesc.isLoggingWarning())
            gdesc.logWarning("invalid secureLoggingFormatterClass " + 
                             secureLoggingFormatterClass + " for property " +
                             gdesc.getItemDescriptorName() + "." +
                             getName());
        }
      }
      else
      {
        // use the default secure logging formatter
        setSecureLoggingFormatter(SecureLoggingContext.getDefaultSecureLoggingFormatter());
      }
      
      // ... and finally, we'll check to see if the formatter itself has any 
      // options we need to set, i.e. the format
      Object secureLoggingFormat = getValue("secureLoggingFormat");
      if (secureLoggingFormat instanceof String)
      {
        String format = (String)secureLoggingFormat;
        // The format is applied only if some formatter is present. If loading failed and none was
        // set before, the format is ignored.
        if (getSecureLoggingFormatter() != null)
        {
          getSecureLoggingFormatter().setSecureLoggingFormat(format);
          if (gdesc.isLoggingDebug())
            gdesc.logDebug("Set secureLoggingFormat=" + format + 
                           " for property " +
                           gdesc.getItemDescriptorName() + "." +
                           getName());
        }
      }        
    }            
  }

  //---------------------------------------------------------------------
  /**
   * Implementation of getPropertyValue in the Repository Property.
   * Gets the overridden value.  If the overridden value has 
   * not been set, gets the derived value.
   **/

  public Object getPropertyValue(RepositoryItemImpl pItem,
                                 Object pValue)
    throws java.lang.RuntimeException
  {
    // The override wins unless isEmpty says otherwise. For example, an override holding an empty
    // list falls back to the derived value.
    Object value = getOverrideValue (pItem);

    if (isEmpty(value)) {
      value = getDerivedValue (pItem);
    }

    return value;
  }

  //-------------------------------------
  /**
   * Returns only the override value.  If there is no override
   * property then null is returned.
   */

  public Object getOverrideValue (RepositoryItemImpl pItem)
    throws java.lang.RuntimeException {
    Object value = null;

    Derivation derivation = getDerivation();
    // A derivation must be set, because it is used without a null check.
    RepositoryPropertyDescriptor op = derivation.getOverrideProperty();

    if (op != null) {
      value = pItem.getPropertyValue(op.getName());
    }

    return value;
  }

  //-------------------------------------
  /**
   * Returns only the derived value.  If there is no derived value,
   * returns the default value.
   */

  public Object getDerivedValue (RepositoryItemImpl pItem)
    throws java.lang.RuntimeException {

    DerivationMethod dm = getDerivation().getDerivationMethod();
    try {
      Object value = null;
      // With no derivation method, or a method that returns null, the default value is used.
      if(dm != null)
        value = dm.derivePropertyValue(pItem);

      if (value == null) {
	value = getDefaultValue();
      }

      // This check runs after the default is substituted, so a NULL_OBJECT default is also
      // returned to callers as null.
      if (value == RepositoryItemImpl.NULL_OBJECT) {
	value = null;
      }

      return value;
    }
    catch (RepositoryException re) {
      // A RepositoryException is rethrown unchecked, with its stack trace text as the message.
      throw new RuntimeException(StackTraceUtils.getStackTrace(re));
    }
  }


  //-------------------------------------
  /**
   * Sets the override property of the property
   * to be the new value.
   *
   * @param pItem The item that the property is from.
   * @param pValue The new value to assign to the property
   */

  public void setPropertyValue(RepositoryItemImpl pItem,
                               Object pValue) {
    RepositoryPropertyDescriptor op = getDerivation().getOverrideProperty();

    if (op != null) {
      Object val = pValue;
      // NULL_OBJECT is stored as null in the override property. In the branch below, it is passed
      // to the derivation method unchanged.
      if(val == RepositoryItemImpl.NULL_OBJECT)
        val = null;
      pItem.setPropertyValue(op.getName(), val);
    }
    else {
      DerivationMethod dm = getDerivation().getDerivationMethod();

      // Without an override, a write is allowed only when the derivation method reports itself
      // writable. Otherwise IllegalArgumentException is thrown.
      if (dm.isWritable() == false) {
        RepositoryItemDescriptor desc = getItemDescriptor();
        String descName = desc == null ? "" : desc.getItemDescriptorName();
        String propName = descName + getName();
        throw
          new IllegalArgumentException (DerivedProperties.format("ERR_SET_NOT_WRITABLE", propName));
      }

      dm.setPropertyValue(pItem, pValue);
    }
  }

  //-------------------------------------

  public boolean isWritable () {
    // The base setting must allow writes. Beyond that, an override property makes the property
    // writable whatever the derivation method says.
    if (super.isWritable() == false) {
      return false;
    }

    Derivation d = getDerivation();

    if (d.getOverrideProperty() != null) {
      return true;
    }
    else {
      return d.getDerivationMethod().isWritable();
    }
  }

  //-------------------------------------

  public boolean isQueryable () {
    boolean intrinsicValue = super.isQueryable ();

    Derivation d = getDerivation();

    if (d == null) {
      return intrinsicValue;
    }

    // Both the base flag and the derivation must allow queries. With no derivation, the base flag
    // alone decides.
    return intrinsicValue && d.isQueryable ();
  }

  //-------------------------------------
  /**
   * Given a Java bean, get the value of this property from the bean.
   * Returns the override value if it is not empty, otherwise the
   * derived value, or the default value if nothing was derived.
   * @param pBean Java bean
   * @return the property value
   * @exception IllegalArgumentException if a null bean is passed in
   */
  public Object getPropertyValue(Object pBean)
    throws IllegalArgumentException, java.lang.RuntimeException
  {
    if (pBean == null)
      throw new IllegalArgumentException();

    Object value = null;

    Derivation derivation = getDerivation();
    RepositoryPropertyDescriptor op = derivation.getOverrideProperty();

    if (op != null) {
      String name = op.getName();

      // An override property missing from the bean is treated as having no override, and the
      // derived value is used instead.
      try {
        value = DynamicBeans.getPropertyValue(pBean, name);
      }
      catch (PropertyNotFoundException nfe) {
      }

      if (isEmpty(value) == false) {
        return value;
      }
    }

    DerivationMethod dm = derivation.getDerivationMethod();

    try {
      if(dm != null)
        value = dm.derivePropertyValue(pBean);

      if (value == null) {
        value = getDefaultValue();
      }

      return value;
    }
    catch (RepositoryException re) {
      throw new RuntimeException(StackTraceUtils.getStackTrace(re));
    }
  }

  //-------------------------------------
  /**
   * Sets the override property of the property
   * to be the new value.
   *
   * @param pBean The item that the property is from.
   * @param pValue The new value to assign to the property
   */

  public void setPropertyValue(Object pBean,
                               Object pValue)
    throws IllegalArgumentException, java.lang.RuntimeException {
    if (pBean == null) {
      throw new IllegalArgumentException();
    }

    RepositoryPropertyDescriptor op = getDerivation().getOverrideProperty();

    if (op != null) {
      String name = op.getName();
      try {
        // Unlike on read, an override property missing from the bean is an error here.
        DynamicBeans.setPropertyValue(pBean, name, pValue);
      }
      catch (PropertyNotFoundException nfe) {
        throw new RuntimeException(StackTraceUtils.getStackTrace(nfe));
      }
    }
    else {
      DerivationMethod dm = getDerivation().getDerivationMethod();

      if (dm.isWritable() == false) {
        RepositoryItemDescriptor desc = getItemDescriptor();
        String descName = desc == null ? "" : desc.getItemDescriptorName();
        String propName = descName + getName();
        throw
          new IllegalArgumentException (DerivedProperties.format("ERR_SET_NOT_WRITABLE", propName));
      }

      dm.setPropertyValue(pBean, pValue);
    }
  }

  //-------------------------------------
  /**
   * Returns true if this represents an empty value for a derived
   * value.
   */

  public static boolean isEmpty(Object pObject) {
    // Null, a zero-length array of a reference type, an empty Map and an empty Collection are
    // empty. Anything else is not. For example, new String[0] is empty, but new int[0] and "" are
    // not.
    if (pObject == null) {
      return true;
    }

    Class c = pObject.getClass();
    if (c.isArray()) {
      Class componentType = c.getComponentType();
      return (Object.class.isAssignableFrom(componentType) &&
	      ((Object[]) pObject).length == 0);
    }
    else if (Map.class.isAssignableFrom(c)) {
      return ((Map) pObject).isEmpty();
    }
    else if (Collection.class.isAssignableFrom(c)) {
      return ((Collection) pObject).isEmpty();
    }
    else {
      return false;
    }
  }


  /**
   * Determines if this property is enumerated.
   *
   * @return True if and only if this property has enumerated values.
   */

  public boolean isEnumerated () {
    // A property is enumerated exactly when getEnumeratedValues returns non-null.
    return (getEnumeratedValues() != null);
  }

  //---------------------------------------
  /**
   * Gets the array of possible values that this property can obtain, taken
   * from a map backed alias derivation method, the override property, or
   * the first underlying property.
   * <P>
   * @return an array of values that the property can obtain or null if not
   * enumerated.
   */
  public String[] getEnumeratedValues() {
    Derivation derivation = getDerivation();
    DerivationMethod dm = null;
    if (derivation != null) {
      dm = derivation.getDerivationMethod();
    }

    // The lookup order is a MapBackedAlias method, then the override property, then the first
    // underlying property. With no derivation method, null is returned even if an override exists.
    if (dm != null) {
      if     (dm instanceof MapBackedAlias) {
        return ((MapBackedAlias)dm).getEnumeratedValues();
      }
      else if (derivation.getOverrideProperty() != null)  {
        return derivation.getOverrideProperty().getEnumeratedValues();
      }
      else {
        // The enumerated values can come from
        // the attribute of the first underlying property.
        List underlyingProps = getUnderlyingPropertyDescriptors();
        // The override case has already been handled, so index 0 here is the first descriptor
        // found through the expressions.
        if(underlyingProps != null && underlyingProps.size() > 0) {
          RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor)underlyingProps.get(0);
          return prop.getEnumeratedValues();
        }
      }
    }
    return null;
  }


  //---------------------------------------
  /**
   * I delegate the call to any <CODE>DerivationMethod instanceof
   * EnumeratedPropertyDescriptor</CODE>, or
   * to the OverrideProperty if that happens to instanceof
   * EnumeratedPropertyDescriptor, or to the first underlying property
   * if that is an EnumeratedPropertyDescriptor.  Otherwise, returns null.
  */

  public String[] getLocalizedEnumeratedValues() {
    Derivation derivation = getDerivation();
    DerivationMethod dm = null;
    if (derivation != null) {
      dm = derivation.getDerivationMethod();
    }

    if (dm != null) {
      // Localized values come from any derivation method that is an EnumeratedPropertyDescriptor,
      // not only from MapBackedAlias. The override is used only if it is one too.
      if          (dm instanceof EnumeratedPropertyDescriptor) {
        return ((EnumeratedPropertyDescriptor)dm).getLocalizedEnumeratedValues();
      } else if (derivation.getOverrideProperty() instanceof EnumeratedPropertyDescriptor) {
        return ((EnumeratedPropertyDescriptor)derivation.getOverrideProperty()).getLocalizedEnumeratedValues();
      } else {
        // The enumerated values can come from
        // the first underlying property.
        List underlyingProps = getUnderlyingPropertyDescriptors();
        if(underlyingProps != null && underlyingProps.size() > 0) {
          RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor)underlyingProps.get(0);
          if(prop instanceof EnumeratedPropertyDescriptor)
            return ((EnumeratedPropertyDescriptor)prop).getLocalizedEnumeratedValues();
        }
      }
    }
    return null;
  }

  /**
   * return false.
   */
  public boolean getUseCodeForValue() {
    // Because this is false, the property editor never uses enumerated codes as values.
    return false;
  }


  //---------------------------------------
  /**
   * I delegate the call to a <CODE>MapBackedAlias</CODE> derivation
   * method, or to the OverrideProperty if that happens to instanceof
   * EnumeratedPropertyDescriptor, or to the first underlying property
   * if that is an EnumeratedPropertyDescriptor.  Otherwise, returns null.
  **/

  public Integer[] getEnumeratedCodes() {
    Derivation derivation = getDerivation();
    DerivationMethod dm = null;
    if (derivation != null) {
      dm = derivation.getDerivationMethod();
    }

    if (dm != null) {
      if          (dm instanceof MapBackedAlias) {
        return ((MapBackedAlias)dm).getEnumeratedCodes();
      }
      else if (derivation.getOverrideProperty() instanceof EnumeratedPropertyDescriptor) {
        return ((EnumeratedPropertyDescriptor)derivation.getOverrideProperty()).getEnumeratedCodes();
      }
      else {
        // The enumerated values/codes can come from
        // the attribute of the first underlying property.
        List underlyingProps = getUnderlyingPropertyDescriptors();
        if(underlyingProps != null && underlyingProps.size() > 0) {
          RepositoryPropertyDescriptor prop = (RepositoryPropertyDescriptor)underlyingProps.get(0);
          if(prop instanceof EnumeratedPropertyDescriptor)
            return ((EnumeratedPropertyDescriptor)prop).getEnumeratedCodes();
        }
      }
    }
    return null;
  }

  
  /**
   * Creates a PropertyEditor for this derived property.  If this derived
   * property is enumerated, the property editor is tagged with its
   * enumerated values.  Otherwise construction is delegated to the super class.
   *
   * @see atg.beans.TaggedPropertyEditor
   **/

  public PropertyEditor createPropertyEditor () {
    try {
      if(isEnumerated()) {
          // Tags and values are both the enumerated strings, since getUseCodeForValue is false.
          return new TaggedPropertyEditor(getEnumeratedValues(), 
					  (getUseCodeForValue()?
						(Object[])getEnumeratedCodes() :
						getEnumeratedValues()));
      }
    } catch(Exception ex) { /*IgnoredException*/ }

    // Any exception while building the tagged editor falls back to the superclass editor.
    return super.createPropertyEditor();
  }

  /**
   * Creates a locale specific property editor.
   *
   * @return if this property descriptor is enumerated, I delegate to 
   *   {@link #createPropertyEditor()} -- else I delegate construction to
   *   my super.
   **/

  public PropertyEditor createLocalePropertyEditor(Locale pLocale) {
    // The enumerated editor does not depend on the locale.
    if(isEnumerated())
      return createPropertyEditor(); // doesn't need access to locale.
    return super.createLocalePropertyEditor(pLocale);
  }

  public String toString () {
    return super.toString() + "\n  " + mDerivation;
  }
}
