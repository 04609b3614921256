package atg.repository.dp;

import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.query.PropertyQueryExpression;
import atg.repository.query.QueryExpressionImpl;

import java.beans.FeatureDescriptor;
import java.util.List;

/**
 * How a derived property's value is derived from the expressions of its derivation, and how
 * queries on the property are turned into queries on those expressions.
 */
public interface DerivationMethod
{
  /** Returns the descriptor of this method (its name and description). */
  public FeatureDescriptor getFeatureDescriptor();

  /** Sets the derived property this method derives. */
  public void setPropertyDescriptor(DerivedPropertyDescriptor pPropertyDescriptor);

  /** Returns the derived property this method derives. */
  public DerivedPropertyDescriptor getPropertyDescriptor();

  /** Checks the configuration; returns the list of errors (empty if none). */
  public List validate();

  /** Returns true if the derived value can be set through this method. */
  public boolean isWritable();

  /** Returns true if the derived property can be queried. */
  public boolean isQueryable();

  /** Returns true if an override property may take the place of the derived value. */
  public boolean getSupportsOverrideExpression();

  /** Derives the value for a repository item. */
  public Object derivePropertyValue(RepositoryItemImpl pItem) throws RepositoryException;

  /** Derives the value for a bean. */
  public Object derivePropertyValue(Object pBean) throws RepositoryException;

  /** Sets the value of a writable derived property of a repository item. */
  public void setPropertyValue(RepositoryItemImpl pItem, Object pValue);

  /** Sets the value of a writable derived property of a bean. */
  public void setPropertyValue(Object pBean, Object pValue);

  /** Returns the expression the item's value came from. */
  public Expression getPropertyOrigin(RepositoryItemImpl pItem) throws RepositoryException;

  /** Returns the expression the bean's value came from. */
  public Expression getPropertyOrigin(Object pBean) throws RepositoryException;

  /** Returns the expression the item's value came from, optionally the override property. */
  public Expression getPropertyOrigin(RepositoryItemImpl pItem, boolean pConsiderOverrideProperty)
    throws RepositoryException;

  /** Returns the expression the bean's value came from, optionally the override property. */
  public Expression getPropertyOrigin(Object pBean, boolean pConsiderOverrideProperty)
    throws RepositoryException;

  /** Builds the query for a comparison of the derived property with another expression. */
  public Query createComparisonQuery(QueryExpressionImpl pOtherExpression, int pOperator,
                                     boolean pDerivedPropertyOnLeft, boolean pCountDerivedProperty,
                                     QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                     List pChildPropertyList)
    throws RepositoryException;

  /** Builds the query for "derived property INCLUDES value". */
  public Query createIncludesQuery(QueryExpressionImpl pCollectionExpression,
                                   boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder,
                                   PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException;

  /** Builds the query for INCLUDES ANY. */
  public Query createIncludesAnyQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException;

  /** Builds the query for INCLUDES ALL. */
  public Query createIncludesAllQuery(QueryExpressionImpl pOtherExpression,
                                      boolean pDerivedPropertyOnLeft, QueryBuilder pBuilder,
                                      PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException;

  /** Builds the query for INCLUDES ITEM. */
  public Query createIncludesItemQuery(Query pQuery, QueryBuilder pBuilder,
                                       PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException;

  /** Builds the query for the items referenced by the derived property. */
  public Query createReferencedByQuery(Query pQuery, QueryBuilder pBuilder,
                                       RepositoryPropertyDescriptor pProperty)
    throws RepositoryException;

  /** Builds a pattern match query on the derived property. */
  public Query createPatternMatchQuery(QueryExpressionImpl pOtherExpression, int pMatchingOperation,
                                       boolean pIgnoreCase, boolean pDerivedPropertyOnLeft,
                                       QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                       List pChildPropertyList)
    throws RepositoryException;

  /** Builds a text search query on the derived property. */
  public Query createTextSearchQuery(QueryExpressionImpl pPattern, QueryExpressionImpl pFormat,
                                     QueryExpressionImpl pMinScore, QueryBuilder pBuilder,
                                     PropertyQueryExpression pParentProperty, List pChildPropertyList)
    throws RepositoryException;

  /** Builds the query for "derived property IS NULL". */
  public Query createIsNullQuery(QueryBuilder pBuilder, PropertyQueryExpression pParentProperty,
                                 List pChildPropertyList)
    throws RepositoryException;
}
