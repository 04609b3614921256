package atg.service.actor;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A model of a bean: reads the bean's properties through DynamicBeans and keeps the values put
 * into it (such as wrapped child models) beside the bean.
 */
public class ModelBeanImpl implements ModelBean {

  /** The wrapped bean. */
  private final Object mSource;

  /** Values put into the model, by property name. */
  private final Map<String, Object> mValues = new HashMap<String, Object>();

  /** The attributes of the model. */
  private Map<AttributeKey, Object> mAttributes;

  /**
   * Creates a model of a bean.
   * @param pSource the bean
   */
  public ModelBeanImpl(Object pSource) {
    mSource = pSource;
  }

  /** {@inheritDoc} */
  public Object getSource() {
    return mSource;
  }

  /** {@inheritDoc} */
  public Object get(Object pKey) {
    if (mValues.containsKey(pKey))
      return mValues.get(pKey);
    if (mSource == null || !(pKey instanceof String))
      return null;
    try {
      return DynamicBeans.getPropertyValue(mSource, (String) pKey);
    }
    catch (PropertyNotFoundException exc) {
      return null;
    }
  }

  /** {@inheritDoc} */
  public Object put(String pKey, Object pValue) {
    Object old = get(pKey);
    mValues.put(pKey, pValue);
    return old;
  }

  /** {@inheritDoc} */
  public void setAttribute(AttributeKey pAttributeKey, Object pValue) {
    if (mAttributes == null)
      mAttributes = new HashMap<AttributeKey, Object>();
    mAttributes.put(pAttributeKey, pValue);
  }

  /** {@inheritDoc} */
  public Object getAttribute(AttributeKey pAttributeKey) {
    return mAttributes == null ? null : mAttributes.get(pAttributeKey);
  }

  /** {@inheritDoc} */
  public void setAttribute(String pChildKey, AttributeKey pAttributeKey, Object pValue) {
    List<Object> childKeys = ModelHelper.getChildKeys(pChildKey);
    Model leafModel = ModelHelper.wrap(this, childKeys, false);
    leafModel.setAttribute(pAttributeKey, pValue);
  }

  /** {@inheritDoc} */
  public Object getAttribute(String pChildKey, AttributeKey pAttributeKey) {
    Model child = ModelHelper.getChild(this, ModelHelper.getChildKeys(pChildKey));
    return child == null ? null : child.getAttribute(pAttributeKey);
  }

  /** {@inheritDoc} */
  public Object getSubValue(String pChildKey) {
    return ModelHelper.getSubValue(this, ModelHelper.getChildKeys(pChildKey));
  }

  /** {@inheritDoc} */
  public void putSubValue(String pChildKey, Object pValue) {
    ModelHelper.putSubValue(this, ModelHelper.getChildKeys(pChildKey), pValue);
  }

  @Override
  public String toString() {
    return "ModelBean[" + mSource + "]";
  }
}
