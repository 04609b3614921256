package atg.core.util;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a range that contains two long values: a lower bound
 * and an upper bound.  Both the bounds of the range are inclusive.
 * <P><DL STYLE="list-style-type: none">
 * <DT><B>Property list for this component:</B></DT>
 * <DD><DL STYLE="list-style-type: none">
 * <DT>low bound</DT>
 * <DD> long value for the low bound</DD>
 * <DT>high bound</DT>
 * <DD> long value for the high bound</DD>
 * </DL></DD>
 * </DL>
 *
 *@version $Id: //product/DAS/version/11.2/Java/atg/core/util/Range.java#4 $$Change: 1179550 $
 */

public class Range
  implements Serializable
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/Range.java#4 $$Change: 1179550 $";
  /**
   * Shared by the sort calls below. RangeComparator keeps no per-instance state, so one instance
   * serves every caller.
   */
  public final static RangeComparator RANGE_COMPARATOR = new RangeComparator();
  
  
  //---------------------------------------
  /**
   * lower bound for the range
   */
  long mLowBound;

  //---------------------------------------
  /**
   * upper bound for the range
   */
  long mHighBound;
  
  //---------------------------------------
  /**
   * fractional lower bound for the range
   */
  double mLowBoundWithFraction;

  //---------------------------------------
  /**
   * fractional upper bound for the range
   * A <tt>mHighBoundWithFraction</tt> of zero or less implies that we are 
   * dealing with an integer range as opposed to a fraction range
   */
  double mHighBoundWithFraction;

    /** 
     * Create an empty range
     */
    public Range() { }

  /** Create a Range with the specified high and low bounds
   * @param pLowBound - the inclusive low bound for the range being created
   * @param pHighBound - the inclusive high bound for the range being created
   */
  public Range(long pLowBound, long pHighBound)
  {
    // Bounds are inclusive, so a low equal to the high is allowed and gives a one-value range of
    // size 1. Only this constructor sets the long bounds. The fractional fields stay zero, which
    // keeps the object an integer range.
    if (pLowBound > pHighBound)
      throw new IllegalArgumentException("Range's low bound must be less than or equal to its high bound: " + pLowBound + " > " + pHighBound);

    if (pLowBound < 0)
      throw new IllegalArgumentException("Range's low bound must be zero or above: " + pLowBound);
    
    if (pHighBound < 0)
      throw new IllegalArgumentException("Range's high bound must be greater than or equal to zero: " + pHighBound);

    setLowBound(pLowBound);
    setHighBound(pHighBound);
  }

  /** 
   * Create a Range with the specified <b>fractional</b> high and low bounds
   * @param pLowBoundWithFraction - the inclusive low bound for the range being created
   * @param pHighBoundWithFraction - the inclusive high bound for the range being created
   */
  public Range(double pLowBoundWithFraction, double pHighBoundWithFraction)
  {
    // Unlike the integer constructor, equal bounds are refused here. A fractional range runs from
    // its low up to its high, so low == high would hold nothing. The fractional complement and
    // intersection code build ranges only after strict checks, for this reason.
    if (pLowBoundWithFraction >= pHighBoundWithFraction)
      throw new IllegalArgumentException(
          "Range's low bound (fractional) must be less than its high bound (fractional): " 
          + pLowBoundWithFraction + " >= " + pHighBoundWithFraction);
  
    if (pLowBoundWithFraction < 0.0)
      throw new IllegalArgumentException(
          "Range's low bound (fractional) must be zero or above: " + pLowBoundWithFraction);
      
    // The high must be above zero because isFractionalRange() tests exactly that; a fractional
    // range with a high of 0.0 would read as an integer range. The long bounds are left at zero by
    // this constructor.
    if (pHighBoundWithFraction <= 0.0)
      throw new IllegalArgumentException(
          "Range's high bound (fractional) must be greater than to zero: "
          + pHighBoundWithFraction);
  
    setLowBoundWithFraction(pLowBoundWithFraction);
    setHighBoundWithFraction(pHighBoundWithFraction);
  }
  
  //---------------------------------------
  /** 
   * @return boolean true if the range is fractional
   */
  public boolean isFractionalRange()
  {
    // A positive fractional high is the only mark of a fractional range. Calling
    // setHighBoundWithFraction with a positive value switches an integer range to fractional mode,
    // after which toString and the set operations ignore the long bounds.
    return getHighBoundWithFraction() > 0.0;
  }

  //---------------------------------------
  /** Sets the low bound for the range
   * @param pLowBound - the long specifying the low bound for the range
   */
  public void setLowBound(long pLowBound)
  {
    mLowBound = pLowBound;
  }

  //---------------------------------------
  /** Returns the low bound of the range
   * @return long representing the low bound for the range
   */
  public long getLowBound()
  {
    return mLowBound;
  }

  //---------------------------------------
  /** Sets the high bound for the range
   * @param pHighBound - the long specifying the high bound for the range
   */
  public void setHighBound(long pHighBound)
  {
    mHighBound = pHighBound;
  }
    
  //---------------------------------------
  /** Returns the high bound of the range
   * @return long representing the high bound for the range
   */
  public long getHighBound()
  {
    return mHighBound;
  }
    
  //---------------------------------------
  /** Sets the fractional low bound for the range
   * @param pLowBoundWithFraction - the double specifying the fractional low bound for the range
   */
  public void setLowBoundWithFraction(double pLowBoundWithFraction)
  {
    mLowBoundWithFraction = pLowBoundWithFraction;
  }

  //---------------------------------------
  /** Returns the fractional low bound of the range
   * @return double representing the fractional low bound for the range
   */
  public double getLowBoundWithFraction()
  {
    return mLowBoundWithFraction;
  }

  //---------------------------------------
  /** Sets the fractional high bound for the range
   * @param pHighBoundWithFraction - the double specifying the fractional high bound for the range
   */
  public void setHighBoundWithFraction(double pHighBoundWithFraction)
  {
    mHighBoundWithFraction = pHighBoundWithFraction;
  }
    
  //---------------------------------------
  /** Returns the fractional high bound of the range
   * @return double representing the high bound for the range
   */
  public double getHighBoundWithFraction()
  {
    return mHighBoundWithFraction;
  }
    
  
  //---------------------------------------
  /** Returns the size of the range.  Because both the low and high values 
   * for the range are inclusive, the size of the range will be 
   * high bound - low bound + 1 (i.e. the range 4 to 10 will have a size of 7, 
   * representing the numbers 4, 5, 6, 7, 8, 9, 10)
   * @return long representing the number of total values inside this range
   */
  public long getSize()
  {
    // Meaningful only for integer ranges. A range built by the fractional constructor keeps its
    // long bounds at zero and reports a size of 1.
    return getHighBound()-getLowBound()+1;
  }
  
  /**
   * There is no +1 here because a fractional high is the end of the range: 4->10 converted by
   * createFractionalRange is 4.0->11.0, with size 7.0. BigDecimal.valueOf works from each double's
   * shortest decimal form, so 53.0 minus 52.3 gives 0.7 rather than 0.7000000000000028.
   */
  public double getSizeWithFraction()
  {
    // we use BigDecimal to do the subtraction to avoid floating point precision errors
    return BigDecimal.valueOf(getHighBoundWithFraction()).
                      subtract(BigDecimal.valueOf(getLowBoundWithFraction())).doubleValue();
  }
  

  
  //---------------------------------------
  /** Return a String representation of the Range
   * @return string representation of the Range
   */
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    // Fractional ranges print their double bounds, e.g. "(52.3->53.0)"; integer ranges print their
    // long bounds, e.g. "(4->10)".
    if (isFractionalRange())
    {
      buf.append("(").append(getLowBoundWithFraction());
      buf.append("->").append(getHighBoundWithFraction()).append(")");
    }
    else
    {
      buf.append("(").append(getLowBound());
      buf.append("->").append(getHighBound()).append(")");
    }
    return buf.toString();
  }

  
  //****************************************************************************
  // STATIC METHODS
  //****************************************************************************
  
  //---------------------------------------
  /**
   * Calculates the complement of the given ranges within the total range
   *
   * @param  pRanges         - ranges to find the complement of
   * @param  pTotalRange     - range that the complement is found within
   * @return List of Ranges - the complement of the given ranges
   */
  public static List findComplementRanges(List pRanges, Range pTotalRange)
  {
    List complementRanges = new ArrayList();
    
    // Null or empty input returns the total range object itself in the list, not a copy. If any
    // given range or the total range is fractional, everything goes to
    // findComplementRangesWithFraction, because the comparator refuses to sort mixed range types.
    if (pRanges == null || pRanges.isEmpty())
    {
      // add the whole range
      complementRanges.add(pTotalRange);
    }
    else if (!containsFractionalRange(pRanges) && !pTotalRange.isFractionalRange())
    {
      //
      // first we need to union all ranges passed in to eliminate overlaps
      //
      List union = union(pRanges);
  
      //
      // now we can add in any ranges that fall between the union list itself and then
      // also add in any ranges that fall within the total range and not the union list
      //
      Collections.sort(union, RANGE_COMPARATOR);
      // union builds fresh Range objects, so sorting and merging never alter the caller's ranges.
      // After the sort by low bound, the first entry has the lowest low. Any range reaching
      // outside the total range raises IllegalArgumentException.
      Range lowRange = (Range)union.get(0);
      Range highRange = (Range)union.get(union.size() - 1);
  
      if (lowRange.getLowBound() < pTotalRange.getLowBound())
        throw new IllegalArgumentException("the total range passed in must be a superset of all the ranges passed in");
      
      if (highRange.getHighBound() > pTotalRange.getHighBound())
        throw new IllegalArgumentException("the total range passed in must be a superset of all the ranges passed in");
  
      
      // check for a low range that is before the union list
      if (lowRange.getLowBound() > pTotalRange.getLowBound())
      {
        // yes, there is a range from the low bound to the beginning of the 
        // union list
        Range lowComplement = new Range(pTotalRange.getLowBound(), lowRange.getLowBound()-1);
        // Reached only when the union starts above the total's low, so low minus one stays at or
        // above that low. Example: total 0->20 with ranges 3->5 and 10->12 yields 0->2, 6->9 and
        // 13->20, in ascending order.
        complementRanges.add(lowComplement);
      }
  
      // check for ranges that are in between the union's ranges
      for (int i = 0; i < union.size(); i++)
      {
        Range range = (Range)union.get(i);
        // The break on the last element means only neighbouring pairs of the sorted union are
        // compared.
        if (i+1 < union.size())
        {
          Range nextRange = (Range)union.get(i+1);
          // A gap needs at least one whole value between ranges: 3->5 and 10->12 give 6->9, while
          // the adjacent 3->5 and 6->8 give nothing. Without the -1 that adjacent pair would build
          // 6->5 and the constructor would throw.
          if (range.getHighBound() < (nextRange.getLowBound() - 1))
          {
            // yes, there is a range from the high bound of the current range and 
            // the low bound of the next range
            Range complementRange = new Range(range.getHighBound()+1, 
                nextRange.getLowBound()-1);
            complementRanges.add(complementRange);
          } 
        }
        else
          break;
      }
  
      // check for range that is after the union list
      if (pTotalRange.getHighBound() > highRange.getHighBound())
      {
        // yes, there is a range from the high bound of the union to the total range's high bound
        Range highComplement = new Range(highRange.getHighBound()+1, pTotalRange.getHighBound());
        // Reached only when the total's high is above the last union high, so the +1 cannot pass
        // the total's high or overflow a long.
        complementRanges.add(highComplement);
      }
    }
    else
      return findComplementRangesWithFraction(pRanges, pTotalRange);
        
    return complementRanges;
  }

  
  /**
   * Each integer range n->m is treated as n.0->(m+1).0, so complement pieces share their end
   * points with neighbouring ranges instead of stopping one short. Example: total 0->20 becomes
   * 0.0->21.0 and range 3->5 becomes 3.0->6.0. The low complement is then 0.0->3.0, which stands
   * for the values 0 to 2.
   */
  protected static List<Range> findComplementRangesWithFraction(List<Range> pRanges, Range pTotalRange)
  {
    List<Range> complementRanges = new ArrayList<Range>();
    
    // The total range is converted even when no ranges are given, so this method always returns
    // fractional ranges.
    if (!pTotalRange.isFractionalRange())
      // first convert the totalRange to a fractional range
      pTotalRange = createFractionalRange(pTotalRange);
    
    if (pRanges == null || pRanges.isEmpty())
    {
      // add the whole range
      complementRanges.add(pTotalRange);
    }
    else
    {
      // convert all ranges to fractional ranges
      pRanges = createFractionalRanges(pRanges);
      //
      // first we need to union all ranges passed in to eliminate 
      // overlaps
      //
      List<Range> union = unionWithFraction(pRanges);
  
      //
      // now we can add in any ranges that fall between the union 
      // list itself and then also add in any ranges that fall within
      // the total range and not the union list
      //
      Collections.sort(union, RANGE_COMPARATOR);
      Range lowRangeWithFraction = union.get(0);
      Range highRangeWithFraction = union.get(union.size() - 1);
      
      // The check compares converted values, so an integer total 0->20 accepts a fractional range
      // ending at 21.0.
      if (lowRangeWithFraction.getLowBoundWithFraction() < 
          pTotalRange.getLowBoundWithFraction())
      {
        throw new IllegalArgumentException(
        		"the total range passed in must be a "
            + "superset of all the ranges passed in");
      }
      
      if (highRangeWithFraction.getHighBoundWithFraction() > 
          pTotalRange.getHighBoundWithFraction())
      {
        throw new IllegalArgumentException(
        		"the total range passed in must be a "
            + "superset of all the ranges passed in");
      }
      
      // check for a low range that is before the union list
      if (lowRangeWithFraction.getLowBoundWithFraction() > 
          pTotalRange.getLowBoundWithFraction())
      {
        // yes, there is a range from the low bound to the 
        // beginning of the union list
        Range lowComplementWithFraction = new Range(
            pTotalRange.getLowBoundWithFraction(), 
            lowRangeWithFraction.getLowBoundWithFraction());
        // Bounds are shared rather than stepped by one. The strict > above keeps the low below the
        // high, as the fractional constructor demands.
        complementRanges.add(lowComplementWithFraction);
      }
  
      // check for ranges that are in between the union's ranges
      for (int i = 0; i < union.size(); i++)
      {
        Range range = union.get(i);
        if (i + 1 < union.size())
        {
          Range nextRange = union.get(i + 1);
          
          // we cannot use the getLowBound() and getHighBound()
          // to find the complement because we need a range that represents
          // any part of a value (for example: if looking for complement
          // of (52.3->53.0) ranges, we would miss the range if we used
          // wholeValue (i.e. getLowBound() = 52 and getHighBound() = 53)
          if (range.getHighBoundWithFraction() < 
              nextRange.getLowBoundWithFraction())
          {
            // yes, there is a range from the high bound of the current 
            // range and the low bound of the next range
            Range complementRange = new Range(range.getHighBoundWithFraction(), 
                nextRange.getLowBoundWithFraction());
            // Reached only with a strictly positive gap. Touching ranges such as 3.0->6.0 and
            // 6.0->8.0 produce nothing, and equal bounds would make the fractional constructor
            // throw.
            complementRanges.add(complementRange);
          } 
        }
        else
          break;
      }
  
      // check for range that is after the union list
      if (pTotalRange.getHighBoundWithFraction() > 
            highRangeWithFraction.getHighBoundWithFraction())
      {
          // yes, there is a range from the high bound of the union to 
          // the total range's high bound
          Range highComplement = new Range(
              highRangeWithFraction.getHighBoundWithFraction(), 
              pTotalRange.getHighBoundWithFraction());
          complementRanges.add(highComplement);
      }
    }
    
    return complementRanges;
  }
  //---------------------------------------
  /**
   * Returns a list of Ranges that represents the intersection of the two passed in lists.  If either
   * list is null, then null is returned.  The return list is unioned so that none of the ranges in 
   * the list overlap.
   *
   * @param  pRanges1         - first list of ranges to find the intersection of
   * @param  pRanges2         - second list of ranges to find the intersection of
   * @return List of Ranges - the intersection of the given ranges
   */
  public static List intersection(List pRanges1, List pRanges2)
  {
    // Null on either side gives null, but empty lists give an empty list. A fractional range in
    // either list sends both lists down the fractional path, because the two range types cannot be
    // compared directly.
    if (pRanges1 == null || pRanges2 == null)
      return null;
    else if (containsFractionalRange(pRanges1) || containsFractionalRange(pRanges2))
      return intersectionWithFraction(pRanges1, pRanges2);
      
    List intersection = new ArrayList();

    Iterator ranges1Iterator = pRanges1.iterator();
    while (ranges1Iterator.hasNext())
    {
      Range range1 = (Range)ranges1Iterator.next();
      
      Iterator ranges2Iterator = pRanges2.iterator();
      while (ranges2Iterator.hasNext())
      {
        Range range2 = (Range)ranges2Iterator.next();
        
        // Every pair is compared, so the cost grows with the product of the list sizes. Bounds are
        // inclusive: 1->5 and 5->9 count as overlapping and yield 5->5. Ranges with equal low
        // bounds always overlap.
        if ( (range1.getLowBound() < range2.getLowBound() && range1.getHighBound() < range2.getLowBound())
              ||
             (range2.getLowBound() < range1.getLowBound() && range2.getHighBound() < range1.getLowBound()) )
        {
          // the high bound of one range is below the low bound of the other, so there is no intersection
        }
        else
        {
          // find the lowest low bound
          Range lowestRange = null;
          Range higherRange = null;
          if (range1.getLowBound() > range2.getLowBound())
          {
            lowestRange = range2;
            higherRange = range1;
          }
          else
          {
            lowestRange = range1;
            higherRange = range2;
          }

          // now the low bound can be just the highest bound
          long overlapLowBound = higherRange.getLowBound();

          // the high bound can be the lowest of the two possible highs
          long overlapHighBound = -1;
          if (higherRange.getHighBound() < lowestRange.getHighBound())
            overlapHighBound = higherRange.getHighBound();
          else
            overlapHighBound = lowestRange.getHighBound();

          // The overlap runs from the higher low to the lower high; for example, 2->8 and 5->12
          // give 5->8. The excluded case above guarantees low <= high for the constructor.
          intersection.add(new Range(overlapLowBound, overlapHighBound));
        }
      }
    }
    
    // now union the intersection to flush out any overlapping ranges
    return union(intersection);
  }

  protected static List<Range> intersectionWithFraction(List<Range> pRanges1, List<Range> pRanges2)
  {
    if (pRanges1 == null || pRanges2 == null)
      return null;

    // convert any ranges that are not already fractional to fractional ranges
    pRanges1 = createFractionalRanges(pRanges1);
    pRanges2 = createFractionalRanges(pRanges2);
    
    List<Range> intersection = new ArrayList<Range>();
    
    for (Range range1: pRanges1)
    {
      for (Range range2: pRanges2)
      {
        // Touching counts as disjoint here because a fractional high is where the next value
        // starts: 3.0->6.0 and 6.0->8.0 (integers 3->5 and 6->7) share nothing. The <= also keeps
        // every overlap strictly positive, as the fractional constructor requires.
        if ( (range1.getLowBoundWithFraction() <= range2.getLowBoundWithFraction()
                && range1.getHighBoundWithFraction() <= range2.getLowBoundWithFraction())
              ||
             (range2.getLowBoundWithFraction() <= range1.getLowBoundWithFraction()
                && range2.getHighBoundWithFraction() <= range1.getLowBoundWithFraction()) )
        {
          // the high bound of one range is below the low bound of the other, so there is no intersection
        }
        else
        {
          // find the lowest low bound
          Range lowestRange = null;
          Range higherRange = null;
          if (range1.getLowBoundWithFraction() >= range2.getLowBoundWithFraction())
          {
            lowestRange = range2;
            higherRange = range1;
          }
          else
          {
            lowestRange = range1;
            higherRange = range2;
          }

          // now the low bound can be just the highest bound
          double overlapLowBound = higherRange.getLowBoundWithFraction();

          // the high bound can be the lowest of the two possible highs
          double overlapHighBound = -1;
          if (higherRange.getHighBoundWithFraction() <= 
              lowestRange.getHighBoundWithFraction())
            overlapHighBound = higherRange.getHighBoundWithFraction();
          else
            overlapHighBound = lowestRange.getHighBoundWithFraction();

          // Example: 2.0->9.0 and 5.0->13.0 give 5.0->9.0.
          intersection.add(new Range(overlapLowBound, overlapHighBound));
        }
      }
    }

    // now union the intersection to flush out any overlapping ranges
    return unionWithFraction(intersection);
  }
  
  //---------------------------------------
  /**
   * Returns a list of Ranges that represents the union of the pass in list.  None of the 
   * ranges in the returned list overlap.  If pRanges is null, then null is returned
   *
   * @param  pRanges         - list of ranges to find the union of
   * @return List of Ranges - the union of the given ranges
   */
  public static List union(List pRanges)
  {
    // Null gives null and an empty list gives an empty list. A single fractional range sends the
    // whole list to unionWithFraction.
    if (pRanges == null)
      return null;
    else if (containsFractionalRange(pRanges))
      return unionWithFraction(pRanges);
    
    List union = new ArrayList();

    Iterator rangesIterator = pRanges.iterator();
    while (rangesIterator.hasNext())
    {
      Range range = (Range)rangesIterator.next();
      boolean combined = false;
      
      Iterator unionIterator = union.iterator();
      while (unionIterator.hasNext())
      {
        Range unionRange = (Range)unionIterator.next();
        
        // Ranges merge when they overlap or are adjacent, thanks to the -1: 1->3 and 4->6 become
        // 1->6. Each input merges into the first matching entry, which then absorbs any later
        // entry it comes to touch. The result keeps first-appearance order, not sorted order.
        if ( (unionRange.getLowBound() < range.getLowBound() &&
              unionRange.getHighBound() >= range.getLowBound()-1)
             ||
             (range.getLowBound() <= unionRange.getLowBound() &&
              range.getHighBound() >= unionRange.getLowBound()-1) )
        {
          // the current range overlaps, so just update the union range
          
          long newRangeLow = (range.getLowBound() < unionRange.getLowBound() ? 
                              range.getLowBound() : unionRange.getLowBound());
          long newRangeHigh = (range.getHighBound() > unionRange.getHighBound() ?
                              range.getHighBound() : unionRange.getHighBound());
          // Only the list's own entries change here. Inputs are added as new Range objects, so the
          // caller's ranges are never mutated.
          if (combined)
          {
            // the merged entry now touches this one as well, so fold it in and drop it
            unionIterator.remove();
            unionRange = range;
          }
          unionRange.setLowBound(newRangeLow);
          unionRange.setHighBound(newRangeHigh);
          
          combined = true;
          range = unionRange;
        }
      }
      
      if (!combined)
        // the current range did not overlap with any range in the union list,
        // so just add it to the list
        union.add(new Range(range.getLowBound(), range.getHighBound()));
    }
    
    return union;
  }

  protected static List<Range> unionWithFraction(List<Range> pRanges)
  {
    if (pRanges == null)
      return null;

    // first convert any non fractional ranges to fractional ranges
    pRanges = createFractionalRanges(pRanges);
    
    List<Range> union = new ArrayList<Range>();
    
    for (Range range: pRanges)
    {
      boolean combined = false;
      
      Iterator<Range> unionIterator = union.iterator();
      while (unionIterator.hasNext())
      {
        Range unionRange = unionIterator.next();
        
        // Touching ranges merge: 3.0->6.0 and 6.0->8.0 become 3.0->8.0, matching the integer merge
        // of 3->5 and 6->7.
        if ( (unionRange.getLowBoundWithFraction() < range.getLowBoundWithFraction() &&
              unionRange.getHighBoundWithFraction() >= range.getLowBoundWithFraction())
             ||
             (range.getLowBoundWithFraction() <= unionRange.getLowBoundWithFraction() &&
              range.getHighBoundWithFraction() >= unionRange.getLowBoundWithFraction()))
        {
          // the current range overlaps, so just update the union range
          
          double newRangeWithFractionLow = 
            (range.getLowBoundWithFraction() < unionRange.getLowBoundWithFraction() ? 
                                range.getLowBoundWithFraction() : unionRange.getLowBoundWithFraction());
          double newRangeWithFractionHigh = 
            (range.getHighBoundWithFraction() > unionRange.getHighBoundWithFraction() ?
                                range.getHighBoundWithFraction() : unionRange.getHighBoundWithFraction());
          if (combined)
          {
            // the merged entry now touches this one as well, so fold it in and drop it
            unionIterator.remove();
            unionRange = range;
          }
          unionRange.setLowBoundWithFraction(newRangeWithFractionLow);
          unionRange.setHighBoundWithFraction(newRangeWithFractionHigh);
          
          combined = true;
          range = unionRange;
        }
      }
      
      // The range is copied even when it was already fractional. createFractionalRanges passes
      // such ranges through as the same objects, and the merge above mutates list entries.
      if (!combined)
        // the current range did not overlap with any range in the union list,
        // so just add it to the list
        union.add(new Range(range.getLowBoundWithFraction(), range.getHighBoundWithFraction()));
    }
    
    return union;
  }
  
  /**
   * Returns true if any of the ranges in <tt>pRanges</tt> contain a 
   * fractional range (i.e. {@link #getHighBoundWithFraction()} is greater
   * than zero).
   * @param pRanges The list of ranges to check
   * @return true if any of the ranges in <tt>pRanges</tt> contain a 
   * fractional range
   */
  protected static boolean containsFractionalRange(List<Range> pRanges)
  {
    // A null list counts as not fractional. A null element would throw NullPointerException.
    if (null == pRanges) { return false; }
    for (Range range: pRanges)
    {
      if (range.isFractionalRange())
      { return true; }
    }
    return false;
  }

  /** 
   * Create a list of ranges by converting the low and high bound to 
   * a fractional range (i.e. 12->12 to 12.00->13.00) 
   * @param pRanges The list of ranges that we wish to 'fractionalize'
   * @return List of fractional ranges
   */
  protected static List<Range> createFractionalRanges(List<Range> pRanges)
  {
    if (null == pRanges)
      return null;
    
    // The list is new, but ranges that are already fractional are the same objects, not copies.
    List<Range> fractionalRanges = new ArrayList<Range>();
    for (Range range: pRanges)
    {
      Range fractionalRange = 
        createFractionalRange(range);
      fractionalRanges.add(fractionalRange);
    }
    return fractionalRanges;
  }

  /** 
   * Create a fractional range from an integer range.  For example,
   * 12->12 will now be 12.00->13.00 (i.e. 12->13 in terms of an integer range).
   * Returns <tt>pRange</tt> if it is already a fractional range.
   * @param pRange - The range that we wish to 'fractionalize'
   */
  protected static Range createFractionalRange(Range pRange)
  {
    if (pRange.isFractionalRange())
      return pRange;
    // The double literal 1.0 makes the second argument a double, so the fractional constructor is
    // chosen. The +1 turns the inclusive integer high into the fractional end, e.g. 4->10 becomes
    // 4.0->11.0. Since low <= high, the low always ends up strictly below the high.
    return new Range(pRange.getLowBound(), pRange.getHighBound() + 1.0);
  }

}
