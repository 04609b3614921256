package atg.core.util;

import java.util.Comparator;

/**
 *
 * <p>
 * This component is responsible for comparing two Range objects
 * </p>
 */

public class RangeComparator implements Comparator
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/RangeComparator.java#4 $$Change: 1179550 $";

  
  //---------------------------------------
  /**
   * Compares the two range objects.  The objects passed in must be of class Range
   * @param o1 First object to compare
   * @param o2 Second object to compare
   * @return -1, 0, or 1 as the first object ranges less than, equal to, or greater than the second
   */
  public int compare(Object o1, Object o2)
  {
    // Nulls sort before every range and two nulls are equal. Any other non-Range argument raises
    // IllegalArgumentException.
    if (!(o1 instanceof Range))
    {
      if (o1 == null)
      {
        
        if (o2 instanceof Range)
          // null is less than any range
          return -1;
        else if (o2 == null)
          // they are both null - they are equal
          return 0;
        else
          throw new IllegalArgumentException("RangeComparator can only compare objects of type Range");
      }
      else
        throw new IllegalArgumentException("RangeComparator can only compare objects of type Range");
    }
    else if (!(o2 instanceof Range))
    {
      if (o2 == null)
      {
        if (o1 instanceof Range)
          // null is less than any range
          return 1;
        else if (o1 == null)
          // they are both null - they are equal
          return 0;
        else
          throw new IllegalArgumentException("RangeComparator can only compare objects of type Range");
      }
      else
        throw new IllegalArgumentException("RangeComparator can only compare objects of type Range");
    }
    
    Range range1 = (Range)o1;
    Range range2 = (Range)o2;

    
    // Integer and fractional ranges cannot be ordered against each other, which is why the set
    // operations in Range convert to fractional before sorting mixed input.
    if (!((range1.isFractionalRange() && range2.isFractionalRange()) || 
          (!range1.isFractionalRange() && !range2.isFractionalRange())))
      // cannot compare objects of different range types
      throw new IllegalArgumentException("RangeComparator can only compare objects of the same type of Range");

    // Only low bounds are compared, so 3->5 and 3->9 compare as 0 and a stable sort keeps them in
    // their given order.
    if (range1.isFractionalRange())
    {
      // they're both fractional
      Double lowBound1 = new Double(range1.getLowBoundWithFraction());
      Double lowBound2 = new Double(range2.getLowBoundWithFraction());
  
      return lowBound1.compareTo(lowBound2);
    }
    else
    {
      // these objects implement Comparable
      Long lowBound1 = new Long(range1.getLowBound());
      Long lowBound2 = new Long(range2.getLowBound());
      
      return lowBound1.compareTo(lowBound2);
    }
  }
  
  //---------------------------------------
  /**
   * Two RangeComparators are equal if they are both of exactly the same class.  Returns true
   * if the object passed in is of the same class as this one.
   * @param obj Object to compare equality to
   * @return true if obj is of the same class as this comparator
   */
  public boolean equals(Object obj)
  {
    // All instances are interchangeable because the comparator holds no state. The constant hash
    // code agrees with this equality.
    return (obj != null && obj.getClass() == getClass());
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
