package atg.repository.dp;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.repository.QueryBuilder;
import atg.repository.QueryExpression;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

/**
 * A property path of a derivation, such as "parent.address.city", evaluated from the item
 * whose property is derived. Each step is a PropertyExpression whose parent is the step before.
 */
public class PropertyExpression extends Expression
{
  /** the item descriptor the first step of the path starts from */
  RepositoryItemDescriptor mItemDescriptor;
  /** the expression of the path before this step, or null for the first step */
  PropertyExpression mParentExpression;
  /** the property name of this step */
  String mName;
  /** the descriptor of this step's property, once resolved */
  RepositoryPropertyDescriptor mPropertyDescriptor;

  /**
   * Creates the expression of a (dotted) property path starting from the item descriptor.
   */
  public PropertyExpression(RepositoryItemDescriptor pItemDescriptor, String pPath) {
    int dot = pPath.lastIndexOf('.');
    if (dot < 0) {
      mItemDescriptor = pItemDescriptor;
      mName = pPath;
    }
    else {
      mParentExpression = new PropertyExpression(pItemDescriptor, pPath.substring(0, dot));
      mItemDescriptor = pItemDescriptor;
      mName = pPath.substring(dot + 1);
    }
  }

  /** Creates the step pName after the parent expression. */
  public PropertyExpression(PropertyExpression pParentExpression, String pName) {
    mParentExpression = pParentExpression;
    mItemDescriptor = pParentExpression.mItemDescriptor;
    mName = pName;
  }

  /** Returns the expression of the path before this step, or null. */
  public PropertyExpression getParentExpression() {
    return mParentExpression;
  }

  /** Returns the property name of this step. */
  public String getSimpleName() {
    return mName;
  }

  /** Returns the descriptor of this step's property (null before resolve). */
  public RepositoryPropertyDescriptor getPropertyDescriptor() {
    return mPropertyDescriptor;
  }

  /** Returns the item descriptor this step's property belongs to. */
  RepositoryItemDescriptor getStepItemDescriptor() throws RepositoryException {
    if (mParentExpression == null)
      return mItemDescriptor;
    mParentExpression.resolve();
    RepositoryPropertyDescriptor p = mParentExpression.mPropertyDescriptor;
    RepositoryItemDescriptor d = p == null ? null : p.getPropertyItemDescriptor();
    if (d == null)
      throw new RepositoryException(DerivedProperties.format("ERR_NOT_ITEM_PROPERTY", mParentExpression.toString()));
    return d;
  }

  /**
   * Looks up the descriptors of the properties of the path; throws if a step names no
   * property.
   */
  public void resolve() throws RepositoryException {
    if (mPropertyDescriptor != null)
      return;
    RepositoryItemDescriptor d = getStepItemDescriptor();
    DynamicPropertyDescriptor pd = d == null ? null : d.getPropertyDescriptor(mName);
    if (!(pd instanceof RepositoryPropertyDescriptor))
      throw new RepositoryException(DerivedProperties.format("ERR_NO_PROPERTY", toString()));
    mPropertyDescriptor = (RepositoryPropertyDescriptor) pd;
  }

  /** Returns a new expression for the step pName after this one. */
  public PropertyExpression append(String pName) {
    return new PropertyExpression(this, pName);
  }

  /** Returns true if some step of the path is the given property. */
  public boolean references(RepositoryPropertyDescriptor pProperty) {
    if (mPropertyDescriptor == pProperty && pProperty != null)
      return true;
    return mParentExpression != null && mParentExpression.references(pProperty);
  }

  /** Returns the query expression of the path for the builder. */
  public QueryExpression toQueryExpression(QueryBuilder pBuilder) throws RepositoryException {
    if (mParentExpression == null)
      return pBuilder.createPropertyQueryExpression(mName);
    return pBuilder.createPropertyQueryExpression(mParentExpression.toQueryExpression(pBuilder), mName);
  }

  /**
   * Returns the value of the path for the bean: null when a step before the last gives null.
   */
  public Object evaluate(Object pBean) throws RepositoryException {
    Object bean = pBean;
    if (mParentExpression != null)
      bean = mParentExpression.evaluate(pBean);
    if (bean == null)
      return null;
    if (bean instanceof RepositoryItem)
      return ((RepositoryItem) bean).getPropertyValue(mName);
    try {
      return DynamicBeans.getPropertyValue(bean, mName);
    }
    catch (PropertyNotFoundException e) {
      throw new RepositoryException(e);
    }
  }

  public String toString() {
    return mParentExpression == null ? mName : mParentExpression + "." + mName;
  }
}
