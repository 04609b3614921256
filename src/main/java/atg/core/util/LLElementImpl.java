package atg.core.util;

/**
 * This is a basic LLElement implmenetation.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/LLElementImpl.java#3 $$Change: 1174377 $
 */

public class LLElementImpl implements LLElement {
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/LLElementImpl.java#3 $$Change: 1174377 $";

    /**
     * the next element
     */

    protected LLElement mNextElement = null;

    /**
     * previous element
     */

    protected LLElement mPreviousElement = null;

    //-------------------------------------
    // Methods implementing LLElement
    //-------------------------------------

    /**
     * Get the next element in the list.
     *
     * @return the next element.
     */

    public LLElement nextElement() { return mNextElement; }

    /**
     * Set the next element in the list.  It is
     * important to set this parameter cautiously, as any error in setting up
     * the doubly linked list can have bad consequences.
     *
     * @param    iNext the next element
     *
     * @return the old next element.
     */

    public synchronized LLElement setNextElement(LLElement iNext) {
	// Setters lock this element. LinkedList also holds its own lock while relinking, so list
	// operations on one list do not interleave.
	LLElement old = mNextElement;
	mNextElement = iNext;

	// The previous link is returned so a caller can keep or restore it while splicing.
	return old;
    }

    /**
     * Get the previous element in the list.
     *
     * @return the previous element.
     */

    public LLElement previousElement() { return mPreviousElement; }

    /**
     * Set the previous element in the list.  It is
     * important to set this parameter cautiously, as any error in setting up
     * the doubly linked list can have bad consequences.
     *
     * @param    iPrev the previous element
     *
     * @return the old previous element.
     */

    public synchronized LLElement setPreviousElement(LLElement iPrev) {
	LLElement old = mPreviousElement;
	mPreviousElement = iPrev;

	return old;
    }
}
