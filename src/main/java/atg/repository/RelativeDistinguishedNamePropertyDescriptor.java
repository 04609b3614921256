package atg.repository;

import atg.core.util.StringUtils;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivationMethod;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.dp.Expression;
import atg.repository.query.ConstantQueryExpression;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;

import java.beans.FeatureDescriptor;
import java.util.LinkedList;
import java.util.List;

/**
 * A RelativeDistinguishedNamePropertyDescriptor establishes a virtual
 * property of the form "type=value", which is a proxy for a normal property
 * stored inside of the repository item being accessed.  The "valueProperty"
 * attribute names that property; if it is not set, the "type" attribute is
 * used as the property name.
 **/
public class RelativeDistinguishedNamePropertyDescriptor
  extends DerivedPropertyDescriptor
  implements DerivationMethod
{
  //---------------------------------------------------------------------------
  // constants

  /** Class version string **/
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/11.2/Java/atg/repository/RelativeDistinguishedNamePropertyDescriptor.java#4 $$Change: 1179550 $";

  /**
   * The name of the attribute which contains the type name of the
   * relative distinguished name (eg. uid, cn).
   **/
  static final String ATTRIBUTE_TYPE = "type";

  /**
   * The name of the attribute which contains the name of the property
   * that holds the value.
   **/
  static final String ATTRIBUTE_VALUEPROPERTY = "valueProperty";

  /** type name **/
  static final String TYPE_NAME = "relativedistinguishedname";

  //---------------------------------------------------------------------------  
  // instance variables

  /**
   * The specific type name (eg. uid, email, cn, etc.)
   **/
  protected String mType = null;

  /**
   * The name of the inner property to store the value in.
   * If null, mType will be used
   **/
  protected String mValueProperty = null;

  //---------------------------------------------------------------------------

  static {
    // Registering under "relativedistinguishedname" lets the repository map that type name to this
    // class once the class has been loaded.
    RepositoryPropertyDescriptor.registerPropertyDescriptorClass(TYPE_NAME, RelativeDistinguishedNamePropertyDescriptor.class);
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  /** 
   * Default constructor
   **/

  public RelativeDistinguishedNamePropertyDescriptor()
  {
    // default constructor
    super();

    // add a derivation so the DerivedProperty* pipeline calls us correctly 
    Derivation d = new Derivation();
    // The derivation points back at this descriptor both as its property and as its method, so
    // derived reads and queries are routed to the methods of this class.
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  //---------------------------------------------------------------------------
  /** 
   * Constructor which takes the property's name
   * @param pPropertyName - the name of the property
   **/

  public RelativeDistinguishedNamePropertyDescriptor(String pPropertyName)
  {
    // default constructor
    super();
    // Same self-referencing derivation as the default constructor, and set up after the name.
    setName(pPropertyName);

    // add a derivation so the DerivedProperty* pipeline calls us correctly 
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  //---------------------------------------------------------------------------
  /**
   * constructor to create a RelativeDistinguishedNamePropertyDescriptor 
   * without an underlying table
   * 
   * @param pPropertyName name of this property
   * @param pPropertyType type of this derivative property
   * @param pShortDescription short description for this property
   **/
  public RelativeDistinguishedNamePropertyDescriptor(String pPropertyName, Class pPropertyType,
                                             String pShortDescription)
  {
    // default constructor
    super();
    setName(pPropertyName);
    // setPropertyType below rejects every class except String, so passing another type to this
    // constructor throws.
    setPropertyType(pPropertyType);

    setShortDescription(pShortDescription);

    // add a derivation so the DerivedProperty* pipeline calls us correctly 
    Derivation d = new Derivation();
    d.setPropertyDescriptor(this);
    d.setDerivationMethod(this);
    setDerivation(d);
  }

  //---------------------------------------------------------------------------
  //---------------------------------------------------------------------------
  /**
   * Returns true or false, depending on if this property is queryable
   * 
   * @return true
   **/
  public boolean isQueryable()
  {
    // Only comparison queries are actually built; the other query factories below return null.
    return true;
  }

  //---------------------------------------------------------------------------

  /**
   * This property is always writable.
   **/
  public boolean isWritable()
  {    
    return true;
  }

  //---------------------------------------------------------------------------
  /**
   * Return the typeName/name for this property.
   *
   * @return the type name (String)
   **/  

  public String getTypeName()
  {
    return TYPE_NAME;
  }

  //---------------------------------------------------------------------------

  /**
   * The property type is always java.lang.String.
   **/
  public Class getPropertyType()
  {
    // Always String, whatever type was passed to setPropertyType.
    return String.class;
  }

  //---------------------------------------------------------------------------

  /**
   * Parse a "type=value" string and store the value part in the value
   * property of the given item.
   * Throws an IllegalArgumentException if the value has no '=' part.
   * @param pItem the repository item to modify
   * @param pValue the relative distinguished name to set
   **/
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    // For the value property
    String propName = mValueProperty;
    String valueString = null;    

    // If a valueProperty was not set
    if (propName == null) {
      // Without valueProperty the type name doubles as the inner property name. For example, type
      // "uid" stores into property "uid".
      propName = mType;
    }

    // For example, "uid=42" stores "42". The part before '=' is not checked against the configured
    // type, and text without '=' throws.
    String[] name_value =
      StringUtils.splitStringAtCharacter(pValue.toString(), '=');

    if (name_value != null & name_value.length > 1)
      valueString = name_value[1];

    if (valueString == null)
      throw new IllegalArgumentException("relative distingushed name syntax error:" + pValue);
      
    pItem.setPropertyValue(propName, valueString);
    return;
  }

  //---------------------------------------------------------------------------

  /**
   * Return a RelativeDistinguishedName connected string value.
   * @param pItem the item holding the value property
   * @param pValue - unused
   * @return the Relative Distinguished Name value as a String
   **/
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    // Figure out the actual property name (type is the default)
    String type = mType;
    String propName = mValueProperty;
    Object value = null;

    // If the valueProperty was not set
    if (propName == null) {
      propName = mType;
    }

    // For example, type "uid" with a stored value of 42 yields "uid=42", because the value is
    // appended as a string.
    value = pItem.getPropertyValue(propName);

    // A missing inner value yields null, not "type=".
    if (value != null) {
      // The prefix is always the configured type, even when valueProperty names a differently
      // named property.
      return type + "=" + value;
    }
    else {
      return null;
    }
  }

  //---------------------------------------------------------------------------
  // set method

  /**
   * Sets the value of the named attribute.
   *
   * @param pAttributeName the name of the attribute.
   * @param pValue the value of the attribute.
   **/
  public void setValue(String pAttributeName, Object pValue)
  {
    super.setValue(pAttributeName, pValue);
    // A null name or value is ignored. Names match case-insensitively, and a later value
    // overwrites an earlier one.
    if (pValue == null || pAttributeName == null) {
      return;
    }

    if (pAttributeName.equalsIgnoreCase(ATTRIBUTE_TYPE)) {
      mType = pValue.toString();
    }
    else if (pAttributeName.equalsIgnoreCase(ATTRIBUTE_VALUEPROPERTY)) {
      mValueProperty = pValue.toString();
    }
  }

  //---------------------------------------------------------------------------
  // utility methods

  /**
   * log an error
   * @param pError the error string to log
   **/
  void logError(String pError)
  {
    // The cast requires the owning repository to be a RepositoryImpl; otherwise it throws
    // ClassCastException.
    RepositoryImpl ri = (RepositoryImpl)getItemDescriptor().getRepository();
    if (ri.isLoggingError()) {
      ri.logError ("Improperly configured property: " + getName() + 
				 " item-descriptor " +
                   getItemDescriptor().getItemDescriptorName() + ": " + pError);
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Only java.lang.String is accepted as the property type.
   **/
  public void setPropertyType(Class pClass)
  {
    // This check also applies to the three-argument constructor, which calls this method.
    if (pClass != String.class)
      throw new IllegalArgumentException("relative distinguished name properties must be java.lang.String");
    
    super.setPropertyType(pClass);
  }

  //---------------------------------------------------------------------------
  // DerivedPropertyDescriptor overrides

  /**
   * Returns this.
   * Overriding DerivedPropertyDescriptor method.  We're the descriptor for this feature.
   * @return this instance of RelativeDistinguishedNamePropertyDescriptor.
   **/

  public FeatureDescriptor getFeatureDescriptor()
  { 
    // This descriptor is its own feature descriptor, which matches setPropertyDescriptor ignoring
    // its argument.
    return this;
  }

  //---------------------------------------------------------------------------

  /**
   * Ignored; this descriptor is always its own property descriptor.
   **/

  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor)
  {
  }
  
  //---------------------------------------------------------------------------

  /**
   * Returns this.
   * Overriding DerivedPropertyDescriptor method.  There is only a single 
   * property descriptor for a RelativeDistinguishedNamePropertyDescriptor.
   * @return this instance of RelativeDistinguishedNamePropertyDescriptor.
   **/

  public DerivedPropertyDescriptor getPropertyDescriptor()
  {
    // Always this instance, whatever was passed to setPropertyDescriptor.
    return this;
  }
  
  //---------------------------------------------------------------------------
  // DerivedPropertyDescriptor methods

  /**
   * Returns the list of errors in the current derivation method, which is
   * always empty (but not null).
   *
   * @return an empty List
   **/

  public List validate()
  {
    // A new list is returned on each call, so a caller can add to it without affecting later
    // results.
    LinkedList errors = new LinkedList();

    return errors;
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the value of the specified derived property, derived from a
   * repository item.
   *
   * @param pItem the item that is the source of the derivation
   * @return the property value
   * @throws RepositoryException if an error occurs
   **/

  public Object derivePropertyValue(RepositoryItemImpl pItem) throws RepositoryException
  {
    // Item derivation simply delegates to the getter, which does not use its second argument.
    return getPropertyValue(pItem, null);
  }

  //---------------------------------------------------------------------------

  /**
   * Deriving from a bean is not supported.
   *
   * @param pBean the bean that is the source of the derivation
   * @return null
   **/

  public Object derivePropertyValue(Object pBean) throws RepositoryException
  {
    // Beans cannot carry the inner property, so bean derivation yields null.
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Setting the value on a bean is not supported; does nothing.
   *
   * @param pBean the bean
   * @param pValue the new property value
   **/

  public void setPropertyValue(Object pBean, Object pValue)
  {
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the RQL expression for the origin of the specified derived
   * property, derived from a repository item, considering the
   * override-property-expr.
   *
   * @param pItem the item that is the source of the derivation
   * @return the RQL expression
   * @throws RepositoryException if an error occurs
   **/

  public Expression getPropertyOrigin(RepositoryItemImpl pItem) 
    throws RepositoryException
  {
    // Delegates with the override considered; the overload returns null, so no origin expression
    // is ever produced.
    return getPropertyOrigin(pItem, true);
  }

  //---------------------------------------------------------------------------

  /**
   * Returns the RQL expression for the origin of the specified derived
   * property, derived from a java bean, considering the
   * override-property-expr.
   *
   * @param pBean the bean that is the source of the derivation
   * @return the RQL expression
   * @throws RepositoryException if an error occurs
   **/

  public Expression getPropertyOrigin(Object pBean) throws RepositoryException
  {
    return getPropertyOrigin(pBean, true);
  }

  //---------------------------------------------------------------------------

  /**
   * Not supported; always returns null.
   *
   * @param pItem the item that is the source of the derivation
   * @param pConsiderOverrideProperty true if the override-property-expr 
   *        should be considered, false if not
   * @return null
   **/

  public Expression getPropertyOrigin(RepositoryItemImpl pItem,
                                      boolean pConsiderOverrideProperty)
    throws RepositoryException
  {
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Not supported; always returns null.
   *
   * @param pBean the bean that is the source of the derivation
   * @param pConsiderOverrideProperty true if the override-property-expr 
   *        should be considered, false if not
   * @return null
   **/

  public Expression getPropertyOrigin(Object pBean,
                                      boolean pConsiderOverrideProperty)
    throws RepositoryException
  {
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Creates a comparison query for this derived property.  The other
   * expression must be a constant of the form "type=value"; the query
   * compares the value property against the value part.
   *
   * @param pOtherExpression the non-derived property expression
   * @param pOperator the comparison operator
   * @param pDerivedPropertyOnLeft true if the derived property is on the
   *        left-hand side.
   * @param pCountDerivedProperty true if the count of the derived property 
   *        should be returned, false if not.
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return the query object
   */

  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression,
                                     int pOperator,
                                     boolean pDerivedPropertyOnLeft,
                                     boolean pCountDerivedProperty,
                                     QueryBuilder pBuilder, 
                                     PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList)
    throws RepositoryException
  {
    // For the innner property name
    String propName = mValueProperty;
    // Stays null unless the other operand is a constant containing '='.
    String valueString = null;    

    // If a valueProperty was not set
    if (propName == null) {
      // Same fallback as the getter and setter, so queries hit the same inner property that values
      // are stored in.
      propName = mType;
    }

    // Only constant operands are parsed. A property or other expression leaves valueString null
    // and throws below.
    if (pOtherExpression instanceof ConstantQueryExpression) {
      String dnString = ((ConstantQueryExpression)pOtherExpression).getValue().toString();

      String[] name_value =
        StringUtils.splitStringAtCharacter(dnString, '=');

      // For example, "uid=42" becomes a comparison of the inner property against "42". The type
      // part is not checked against the configured type.
      if ((name_value != null) & (name_value.length > 1)) {
        valueString = name_value[1];
      }        
    }

    if (valueString != null) {
      int op;
      QueryExpression lhs, rhs;

      op = pOperator;
      // The operator passes through unchanged and pDerivedPropertyOnLeft is not consulted, so the
      // inner property is always the left operand.
      lhs = pBuilder.createPropertyQueryExpression(propName);
      rhs = pBuilder.createConstantQueryExpression(valueString);

      return pBuilder.createComparisonQuery(lhs, rhs, op);
    }
    else {
      throw new RepositoryException("relative distingushed name syntax error: " + pOtherExpression);
    }
  }

  //---------------------------------------------------------------------------

  /**
   * Includes queries are not supported; always returns null.
   *
   * @param pCollectionExpression the expression containing the items to be
   *                            compared against the derived property value.
   * @param pDerivedPropertyOnLeft true if the derived property is on the
   *        left-hand side.
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return null
   */
  public Query createIncludesQuery(QueryExpressionImpl pCollectionExpression,
                                   boolean pDerivedPropertyOnLeft,
                                   QueryBuilder pBuilder,
                                   PropertyQueryExpression pParentProperty, 
                                   List pChildPropertyList)
    throws RepositoryException
  {
    // Null signals an unsupported query kind here and in the remaining create methods below.
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Includes-any queries are not supported; always returns null.
   *
   * @param pOtherExpression the expression containing the items to be
   *                            compared against the derived property value.
   * @param pDerivedPropertyOnLeft true if the derived property is on the
   *        left-hand side.
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return null
   */
  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft,
                                      QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty, 
                                      List pChildPropertyList)
    throws RepositoryException
  {
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Includes-all queries are not supported; always returns null.
   *
   * @param pOtherExpression the expression containing the items to be
   *                            compared against the derived property value.
   * @param pDerivedPropertyOnLeft true if the derived property is on the
   *        left-hand side.
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return null
   */

  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft, 
                                      QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty, 
                                      List pChildPropertyList)
    throws RepositoryException
  {
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Includes-item queries are not supported; always returns null.
   *
   * @param pQuery the query to perform to determine which ids are in
   *        this collection (left-hand side), or what ids should be in
   *        the collection (right-hand side).
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return null
   **/

  public Query createIncludesItemQuery(Query pQuery, QueryBuilder pBuilder, 
                              PropertyQueryExpression pParentProperty,
                              List pChildPropertyList)
    throws RepositoryException
  {
    return null;
  }
    
  //---------------------------------------------------------------------------
    
  /**
   * Referenced-by queries are not supported; always returns null.
   * 
   * @param pQuery the query that matches referencing items
   * @param pBuilder the query builder
   * @param pProperty the property that references the
   *        items in the query
   * @return null
   **/

  public Query createReferencedByQuery(Query pQuery,
                                       QueryBuilder pBuilder,
                                       RepositoryPropertyDescriptor pProperty)
    throws RepositoryException
  {
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Pattern match queries are not supported; always returns null.
   *
   * @param pOtherExpression the non-derived property expression
   * @param pMatchingOperation the matching operation
   * @param pIgnoreCase If true ignore case when matching pattern against
   *        attribute values.  Otherwise case of letters must match.
   * @param pDerivedPropertyOnLeft true if the derived property is on the
   *        left-hand side.
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return null
   */

  public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression,
                                       int pMatchingOperation,
                                       boolean           pIgnoreCase, 
                                       boolean           pDerivedPropertyOnLeft,
                                       QueryBuilder      pBuilder,
                                       PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList)
    throws RepositoryException
  {
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * Text search queries are not supported; always returns null.
   *
   * @param pPattern the search pattern
   * @param pFormat the search format
   * @param pMinScore the minimum score
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return null
   */
  public Query createTextSearchQuery(QueryExpressionImpl pPattern,
                                     QueryExpressionImpl pFormat,
                                     QueryExpressionImpl pMinScore,
                                     QueryBuilder      pBuilder,
                                     PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList)
    throws RepositoryException
  {
    return null;
  }   

  //---------------------------------------------------------------------------

  /**
   * Is-null queries are not supported; always returns null.
   *
   * @param pBuilder the query builder
   * @param pParentProperty the parent of this derived property, if
   *        any, or null
   * @param pChildPropertyList a list in which to place nested derived
   *        properties found while constructing the query
   * @return null
   */
  public Query createIsNullQuery(QueryBuilder pBuilder, 
                                 PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
    throws RepositoryException
  {
    return null;
  }

  //---------------------------------------------------------------------------

  /**
   * @return true since this property descriptor supports overriding
   * its origin expression.
   */
  public boolean getSupportsOverrideExpression()
  {
    return true;
  }

  //---------------------------------------------------------------------------
}
