package atg.service.actor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A Model implementation of a List-based object graph. 
 */
public class ModelListImpl extends ArrayList<Object> implements ModelList {

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/actor/ModelListImpl.java#4 $$Change: 1179550 $";

  /**
   * serialVersionUID for Serializable
   */
  public static final long serialVersionUID = ModelListImpl.CLASS_VERSION.hashCode();

  //-------------------------------------------------------------------------
  // Member variables
  //-------------------------------------------------------------------------
  
  /**
   * The attributes set on this list are metadata about the list.
   */
  private Map<AttributeKey, Object> mAttributes;

  //-------------------------------------------------------------------------
  // Attributes
  //-------------------------------------------------------------------------
  
  /**
   * {@inheritDoc}
   */
  public void setAttribute(AttributeKey pAttributeKey, Object pValue) {
    // The attribute map is created only on the first set; until then it stays null.
    if (mAttributes == null) {
      mAttributes = new HashMap<AttributeKey, Object>();
    }
    mAttributes.put(pAttributeKey, pValue);
  }

  /**
   * {@inheritDoc}
   */
  public Object getAttribute(AttributeKey pAttributeKey) {
    // Reading with no attributes set returns null without allocating the map.
    if (mAttributes == null) {
      return null;
    }
    return mAttributes.get(pAttributeKey);
  }
  
  /**
   * {@inheritDoc}
   */
  public void setAttribute(String pChildKey, AttributeKey pAttributeKey, Object pValue) {
    // the child model is expected to exist already; wrap throws if it is not found.
    List<Object> childKeys = ModelHelper.getChildKeys(pChildKey);
    // With pCreate false, a missing path throws IllegalArgumentException. Raw values along the
    // path are still replaced by wrapped models in this list.
    Model leafModel = ModelHelper.wrap(this, childKeys, false);
    leafModel.setAttribute(pAttributeKey, pValue);
  }
    
  /**
   * {@inheritDoc}
   */
  public Object getAttribute(String pChildKey, AttributeKey pAttributeKey) {
    List<Object> childKeys = ModelHelper.getChildKeys(pChildKey);
    // Only children that are already models can hold attributes; a raw value at the path gives
    // null.
    Model child = ModelHelper.getChild(this, childKeys);
    if (child == null) {
      return null;
    }
    return child.getAttribute(pAttributeKey);
  }
  
  //-------------------------------------------------------------------------
  // Set/Put sub-elements
  //-------------------------------------------------------------------------
  
  /**
   * {@inheritDoc}
   */
  public Object getSubValue(String pChildKey) {
    List<Object> childKeys = ModelHelper.getChildKeys(pChildKey);
    return ModelHelper.getSubValue(this, childKeys);
  }

  /**
   * {@inheritDoc}
   */
  public void putSubValue(String pChildKey, Object pValue) {
    List<Object> childKeys = ModelHelper.getChildKeys(pChildKey);
    ModelHelper.putSubValue(this, childKeys, pValue);
  }  

  //-------------------------------------------------------------------------
  // Constructor
  //-------------------------------------------------------------------------
  
  /**
   * Creates a new ModelListImpl.
   */
  public ModelListImpl() {
    super();
  }

  /**
   * Creates a new ModelListImpl.
   *
   * @param pInitialCapacity the initial capacity of the list
   */
  public ModelListImpl(int pInitialCapacity) {
    super(pInitialCapacity);
  }

  /**
   * Creates a new ModelListImpl.
   *
   * @param pList the source list whose elements (not counting nested children) are added to the current list
   */
  public ModelListImpl(List<Object> pList) {
    // The elements are copied one level deep; nested collections are shared with pList.
    super(pList);
  }

}
