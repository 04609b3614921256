package atg.repository.dp.graph;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Super class for graph vertices and edges.
 */
abstract class AbstractGraphObject
  implements Serializable, Comparable
{
  //-------------------------------------
  // class members
  //-------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/repository/dp/graph/AbstractGraphObject.java#3 $$Change: 1174377 $";

  //-------------------------------------
  // class static methods
  //-------------------------------------

  private static int mNextId = 1;
  /**
   * Generate a new unique id for an AbstractGraphObject.
   */
  protected static synchronized int nextId() {
    // Ids start at 1 and come from one counter shared by digraphs, edges and vertices, so no two
    // graph objects in a run share an id. The lock stops concurrent constructors from drawing the
    // same number.
    return mNextId++;
  } 

  //-------------------------------------
  // instance members
  //-------------------------------------

  Map mAttributeValues = null;

  /**
   * An integer unique to the particular vertex or edge within the
   * generating run.
   */
  int mId;

  /**
   * Cost of traversing this edge. 
   */
  transient Object mWeight;
  
  /**
   * A per instance label.
   */
  String mLabel;
  
  //-------------------------------------
  // instance methods
  //-------------------------------------

  /**
   * Get this object's id.
   *
   *@return the id
   */
  public final int getId() {
    return mId;
  }

  /**
   * Set this object's weight.
   */
  public void setWeight(Object pWeight)
  {
    mWeight = pWeight;
  }

  /**
   * Get this object's weight.
   */
  public Object getWeight() {
    return mWeight;
  }
  
  /**
   * Set this object's label.
   */
  public void setLabel(String pLabel)
  {
    mLabel = pLabel;
  }
  
  /**
   * Get this object's label.
   * A label string, if one was previously set by invoking {@link
   *#setLabel}, else the result of {@link #getWeight}, else a
   * default label styled like <code>n1</code>, where <code>n</code>
   * is the first character of of the class name, and
   * <code>1</code>is this object's id.  
   *@return the label String
   */
  public String getLabel() 
  {
    // The label is computed once and cached, so a weight set after the first call does not change
    // it.
    if (mLabel == null) {
      Object weight = getWeight();
      if (weight != null) {
        mLabel = weight.toString();
      } else {
        // For example, a Vertex with id 5 and no weight gets the label "V5".
        String className = getClass().getName();
        // lastIndexOf returns -1 when there is no dot, so start is 0 for an unqualified name.
        int start = className.lastIndexOf('.') + 1;
        if (start < 0) 
          start = 0;
        StringBuffer b = new StringBuffer(4);
        try {
          b.append(className.charAt(start));
        } catch(IndexOutOfBoundsException e) {
        }
        b.append(getId());
        mLabel = b.toString();
      }
    }
    return mLabel;
  }


  /**
   * Maintain named per instance attibute values.
   */
  public void setValue(String pName, Object pValue)
  {
    // The map is created only on the first put, so objects that never store values carry no map.
    if (mAttributeValues == null)
      mAttributeValues = new HashMap(7);
    mAttributeValues.put(pName, pValue);
  }

  /**
   * Maintain named per instance attibute values.
   */
  public Object getValue(String pName)
  {
    if (mAttributeValues == null)
      return null;
    return mAttributeValues.get(pName);
  }

  //-------------------------------------
  // Comparable interface
  //-------------------------------------

  /**
   * Implement {@link Comparable}, comparing ids.
   *
   *@return a negative integer, zero, or a positive integer as this object
   * is less than, equal to, or greater than the specified object.
   */
  public int compareTo(Object pOther) {
      // Throws ClassCastException when the argument is not a graph object.
      return compareTo((AbstractGraphObject) pOther);
  }

  /**
   * Absolute comparison.
   */
  public int compareTo(AbstractGraphObject pOther) {
      // Ids are positive and increase from 1, so the difference cannot overflow before the counter
      // itself wraps.
      return getId() - pOther.getId();
  }
  
  /**
   * Two are equal only if their ids are.
   *@return true iff they are one and the same.
   */
  public boolean equals(Object pOther) 
  {
    // Identity is the id alone, which matches compareTo and hashCode. This keeps TreeSet and
    // HashSet membership consistent.
    if (pOther == null || !(pOther instanceof AbstractGraphObject))
      return false;
    return getId() == ((AbstractGraphObject)pOther).getId();
  }

  public int hashCode() {
    return getId();
  }
  
  public String toString() {
    // Sets mLabel in getLabel()
    return getLabel();
  }
}
