package atg.core.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumeration of <code>long</code> values.
 *
 * <code>LongEnumeration</code> remains compatible with
 * <code>Enumeration</code>, so that it can be used easily in other classes.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/LongEnumeration.java#3 $$Change: 1174377 $
 */

public interface LongEnumeration extends Enumeration {
    /**
     * This extends the raw Enumeration, so implementers also supply hasMoreElements and
     * nextElement. next returns the primitive value without boxing and throws
     * NoSuchElementException once no elements remain.
     */
    public static final String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/LongEnumeration.java#3 $$Change: 1174377 $";

     /**
      * Get the next element of the enumeration, as a <code>long</code>.
      *
      * @return the next element as a <code>long</code>.
      * @exception NoSuchElementException if there are no more elements
      */

    public long next () throws NoSuchElementException;
}
