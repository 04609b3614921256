package atg.repository.query;

import atg.beans.DynamicPropertyDescriptor;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.List;

/**
 * The value of a property of the queried item, or of the item another property expression
 * gives (a "parent.child" path).
 */
public class PropertyQueryExpression extends QueryExpressionImpl
{
  String mPropertyName;
  PropertyQueryExpression mParentExpression;
  RepositoryItemDescriptor mItemDescriptor;
  RepositoryPropertyDescriptor mPropertyDescriptor;

  /** Creates an expression for a property of the queried item. */
  public PropertyQueryExpression(String pPropertyName) {
    mPropertyName = pPropertyName;
  }

  /**
   * Creates an expression for a property of the items of a descriptor, reached through a
   * parent expression (null for the queried item itself).
   */
  public PropertyQueryExpression(QueryBuilderImpl pBuilder, PropertyQueryExpression pParent,
                                 String pPropertyName, RepositoryItemDescriptor pItemDescriptor) {
    mBuilder = pBuilder;
    mParentExpression = pParent;
    mPropertyName = pPropertyName;
    mItemDescriptor = pItemDescriptor;
  }

  public String getPropertyName() { return mPropertyName; }
  public PropertyQueryExpression getParentExpression() { return mParentExpression; }
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }

  /**
   * Looks up the property descriptor in the item descriptor; throws if the item descriptor
   * has no such property.
   */
  public void resolve() throws RepositoryException {
    if (mPropertyDescriptor != null || mItemDescriptor == null)
      return;
    DynamicPropertyDescriptor pd = mItemDescriptor.getPropertyDescriptor(mPropertyName);
    if (pd == null)
      throw new RepositoryException("No property " + mPropertyName + " in item descriptor " +
                                    mItemDescriptor.getItemDescriptorName());
    if (pd instanceof RepositoryPropertyDescriptor)
      mPropertyDescriptor = (RepositoryPropertyDescriptor) pd;
  }

  /** Returns the descriptor of the property, or null while it is not resolved. */
  public RepositoryPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  public String getQueryOperation() {
    return "PROPERTY";
  }

  /** Returns the dotted path of the property, e.g. "address.city". */
  public String getQueryRepresentation() {
    if (mParentExpression != null)
      return mParentExpression.getQueryRepresentation() + "." + mPropertyName;
    return mPropertyName;
  }

  Object getValue(RepositoryItem pItem) {
    RepositoryItem item = pItem;
    if (mParentExpression != null) {
      Object parent = mParentExpression.getValue(pItem);
      if (!(parent instanceof RepositoryItem))
        return null;
      item = (RepositoryItem) parent;
    }
    if (item == null)
      return null;
    return item.getPropertyValue(mPropertyName);
  }

  public void addQueryDependencies(QueryDependency pDep, List pList) {
    if (mParentExpression != null)
      mParentExpression.addQueryDependencies(pDep, pList);
    if (pDep != null && pDep.getProperties() != null)
      pDep.getProperties().add(mPropertyDescriptor != null ? mPropertyDescriptor : mPropertyName);
  }

  public QueryExpression rebuild(QueryBuilder pBuilder) throws RepositoryException {
    if (mParentExpression != null)
      return pBuilder.createPropertyQueryExpression(mParentExpression.rebuild(pBuilder), mPropertyName);
    return pBuilder.createPropertyQueryExpression(mPropertyName);
  }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof PropertyQueryExpression))
      return false;
    PropertyQueryExpression o = (PropertyQueryExpression) pOther;
    return QueryUtils.nullSafeEquals(mPropertyName, o.mPropertyName) &&
      QueryUtils.nullSafeEquals(mParentExpression, o.mParentExpression);
  }

  public int hashCode() {
    return 1500450271 * QueryUtils.getHashCode(mPropertyName) + QueryUtils.getHashCode(mParentExpression);
  }
}
