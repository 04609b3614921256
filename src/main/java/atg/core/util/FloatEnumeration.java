package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * FloatEnumeration is an interface that is implemented
 * by classes who provide a mechanism for generating a potentially
 * infinite number of elements over time.  Successive calls to
 * <code>next</code> should yield successive next elements.
 *
 */
public interface FloatEnumeration extends Enumeration {
  /**
   * next returns a primitive float. Implementations also supply nextElement from Enumeration,
   * which returns an Object.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/FloatEnumeration.java#3 $$Change: 1174377 $";


  /**
   * Returns the next element in the iteration.
   *
   * @return     the next element in the enumeration.
   * @exception  NoSuchElementException  iteration has no more elements.
   */
  float next() throws NoSuchElementException;
}
