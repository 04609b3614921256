package atg.core.util;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

/**
 *
 * <p>
 * This component is responsible for comparing two objects
 * that contain objects that are of class Range.  Provides a default constructor that 
 * looks for component that has range property.  Also, allows passing of a property name
 * to the constructor so the property can be found on each object that has the Range to compare
 * </p>
 */

public class RangeHolderComparator extends RangeComparator
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/RangeHolderComparator.java#3 $$Change: 1174377 $";

  //---------------------------------------
  // property
  //---------------------------------------
  
  private String mRangeProperty = "range";
  
  //---------------------------------------
  /**
   * Constructor that takes no property name for the range property.
   * Uses the "range" property as the range property
   */
  public RangeHolderComparator() {  }
  
  //---------------------------------------
  /**
   * Constructor that takes the range property name for the object 
   * that contains the Range.    
   *
   * @param pPropertyName String representing the property name for the Range of each object
   */
  public RangeHolderComparator(String pPropertyName)
  {
    mRangeProperty = pPropertyName;
  }
  
  //---------------------------------------
  /**
   * Compares the two objects that hold a Range object.  The range property for the objects is
   * determined by the propertyName passed into the constructor or "range" if no property was 
   * passed in
   * @param o1 First object to compare
   * @param o2 Second object to compare
   * @return -1, 0, or 1 as the first object ranges less than, equal to, or greater than the second
   */
  public int compare(Object o1, Object o2)
  {
    try
    {
      // Each holder's Range is read from the property named by mRangeProperty, which is "range"
      // unless one was given to the constructor. A holder without that property yields
      // IllegalArgumentException, like the other rejected inputs.
      Object range1 = DynamicBeans.getPropertyValue(o1, mRangeProperty);
      Object range2 = DynamicBeans.getPropertyValue(o2, mRangeProperty);
      
      
      // A null property value is accepted and, through the superclass, sorts before any range. A
      // value of any other type is refused.
      if (!(range1 instanceof Range) && range1 != null)
        throw new IllegalArgumentException("RangeHolderComparator can only compare objects whose range is of type Range");
      if (!(range2 instanceof Range) && range2 != null)
        throw new IllegalArgumentException("RangeHolderComparator can only compare objects whose range is of type Range");
      
      Range r1 = (Range)range1;
      Range r2 = (Range)range2;
      
      // The superclass rules still apply: ordering is by low bound alone, and mixing integer and
      // fractional ranges throws.
      return super.compare(r1, r2);
    }
    catch (PropertyNotFoundException exc)
    {
      throw new IllegalArgumentException("RangeHolderComparator can only compare objects that contain a range");
    }
  }
  
  
  //---------------------------------------
  /**
   * Two RangeHolderComparators are equal if they are both instances of this class and read the
   * same range property.  Returns true if the object passed in is also an instance of this class
   * with the same range property name.
   * @param obj Object to compare equality to
   * @return true if obj is a RangeHolderComparator with the same range property name
   */
  public boolean equals(Object obj)
  {
    // Equality checks the class and the range property name; the constant hash code below stays consistent.
    if (!(obj instanceof RangeHolderComparator))
      return false;
    String other = ((RangeHolderComparator)obj).mRangeProperty;
    return (mRangeProperty == null ? other == null : mRangeProperty.equals(other));
  }
  
  //---------------------------------------
  /**
   * Returns 0
   * @return 0
   */
  public int hashCode()
  {
    return 0;
  }
  
}
