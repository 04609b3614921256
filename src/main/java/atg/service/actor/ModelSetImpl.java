package atg.service.actor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A Model implementation of a Set-based object graph. 
 */
public class ModelSetImpl extends HashSet<Object> implements ModelSet {

  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/service/actor/ModelSetImpl.java#4 $$Change: 1179550 $";

  /**
   * serialVersionUID for Serializable
   */
  public static final long serialVersionUID = ModelSetImpl.CLASS_VERSION.hashCode();

  //-------------------------------------------------------------------------
  // Member variables
  //-------------------------------------------------------------------------
  
  /**
   * The attributes set on this set are metadata about the set.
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
  
  //-------------------------------------------------------------------------
  // Constructor
  //-------------------------------------------------------------------------

  /**
   * Creates a new ModelSetImpl.
   */
  public ModelSetImpl() {
    super();
  }

  /**
   * Creates a new ModelSetImpl.
   *
   * @param pInitialCapacity the initial capacity of the set
   */
  public ModelSetImpl(int pInitialCapacity) {
    super(pInitialCapacity);
  }

  /**
   * Creates a new ModelSetImpl.
   *
   * @param pSet the source set whose elements (not counting nested children) are loaded into the current set
   */
  public ModelSetImpl(Set<Object> pSet) {
    // The elements are copied one level deep; nested objects are shared with pSet. A HashSet keeps
    // one of any duplicate elements.
    super(pSet);
  }
}
