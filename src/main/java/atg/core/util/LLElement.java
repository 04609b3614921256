package atg.core.util;

/**
 * This is an element on a doubly-linked list.  This is useful for implementing
 * caching algorithms.  If an object being cached also implements the LLElement
 * interface, it can be used as both a hash element and a double linked list.
 * LinkedList provides the methods necessary for manipulation of a doubly
 * linked list.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/LLElement.java#3 $$Change: 1174377 $
 * @see LinkedList
 */

public interface LLElement {

    /**
     * LinkedList manages both links of every element. An element detached by removeElement has
     * both links null. A new element placed by an insert gets both links set before any neighbour
     * points at it.
     */
    public static final String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/LLElement.java#3 $$Change: 1174377 $";

    /**
     * Get the next Element on the list.
     *
     * @return the next element.
     */

    public LLElement nextElement();

    /**
     * Set the next element on the list.  This is an internal function.  It
     * should not be called outside of this package.
     *
     * @param    iNext the next element.
     *
     * @return the previous next element.
     */

    public LLElement setNextElement(LLElement iNext);

    /**
     * Get the previous element in the list.
     * @return the previous element.
     */

    public LLElement previousElement();

    /**
     * Set the previous element in the list.  This is an internal function.  It
     * should not be called outside of this package.
     */

    public LLElement setPreviousElement(LLElement iPrev);
}
