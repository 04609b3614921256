package atg.core.util;

import java.util.Vector;

/**
 * This is a doubly-linked-list.  It's basic data element is LLElement, which
 * makes it useful for caching algorithms.  If the element being cached
 * implements the LLElement interface, it is both the hash element and the
 * linked list element.  This greatly cuts down on overhead.
 *
 * @version $Id: //product/DAS/version/11.2/Java/atg/core/util/LinkedList.java#3 $$Change: 1174377 $
 */

public class LinkedList {

    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/LinkedList.java#3 $$Change: 1174377 $";

    //-------------------------------------
    // Member Variables
    //-------------------------------------
    /**
     * Internal head of the list.
     */

    protected LLElementImpl mHead;

    /**
     * Internal tail of the list.
     */

    protected LLElementImpl mTail;

    //-------------------------------------
    // Constructors
    //-------------------------------------

    /**
     * Creates an empty doubly linked list.
     */

    public LinkedList() {
	// Head and tail are sentinels that are never returned as elements. The list is empty exactly
	// when head.next is the tail. Every real element therefore has non-null neighbours, so inserts
	// need no null checks.
	mHead = new LLElementImpl();
	mTail = new LLElementImpl();
	mHead.setNextElement( mTail );
	mTail.setPreviousElement( mHead );
    }

    //-------------------------------------
    // Methods
    //-------------------------------------

    /**
     * Insert the element into the front of the list.
     */

    public synchronized LLElement insertFront( LLElement iElem ) {
	// The old first element is read before head's link is overwritten; reversing these steps would
	// lose it.
	LLElement next = mHead.nextElement();
	// Put the link to the next element in our element
	iElem.setNextElement( next );
	// Put the previous element in our element
	iElem.setPreviousElement( mHead );
	// Put our element into the previous element's next spot
	mHead.setNextElement( iElem );
	// Put our element into the next element's previous spot
	next.setPreviousElement( iElem );
	// Return our element to signify success
	return iElem;
    }

    /**
     * Insert the element into the back of the list.
     */

    public synchronized LLElement insertBack( LLElement iElem ) {
	// The old last element is read before the tail's link is overwritten.
	LLElement prev = mTail.previousElement();
	// Put the link to the next element in our element
	iElem.setNextElement( mTail );
	// Put the previous element in our element
	iElem.setPreviousElement( prev );
	// Put our element into the previous element's next spot
	prev.setNextElement( iElem );
	// Put our element into the next element's previous spot
	mTail.setPreviousElement( iElem );
	// Return our element, success!
	return iElem;
    }

    /**
     * Insert <code>iElem</code> before the occurrence of <code>iBefore</code>
     * in the list.
     *
     * @param iBefore the mark (after) where the element is to be inserted.
     * @param iElem the element to be inserted.
     *
     * @return the element that was inserted.
     */

    public synchronized LLElement insertBefore( LLElement iBefore,
					       LLElement iElem )
    {
	// iBefore must already be linked into this list. If its previous link is null, relinking fails
	// with a NullPointerException.
	LLElement prev = iBefore.previousElement();
	// Put the link to the next element in our element
	iElem.setNextElement( iBefore );
	// Put the previous element in our element
	iElem.setPreviousElement( prev );
	// Put our element into the previous element's next spot
	prev.setNextElement( iElem );
	// Put our element into the next element's previous spot
	iBefore.setPreviousElement( iElem );
	// Return our element, success!
	return iElem;
    }

    /**
     * Move the element to the front of the list.
     *
     * @param iTheElement the element.
     */

    public synchronized void moveToFront( LLElement iTheElement ) {
	// Take it out the basic way
	removeElement( iTheElement );
	// Then put it in at the front
	insertFront( iTheElement );
    }

    /**
     * Remove the indicated element from the list.
     *
     * @param iTheElement the element to be removed
     */

    public synchronized void removeElement( LLElement iTheElement ) {
	// Update the element pointing to what we are pointing to, so it
	// points to what we are pointing to
	if (((iTheElement.previousElement()) != null) && ((iTheElement.nextElement()) != null)) {
	    iTheElement.previousElement().setNextElement( iTheElement.nextElement() );
	    // Update what we are poining to, to point to the element pointing to
	    // us
	    iTheElement.nextElement().setPreviousElement( iTheElement.previousElement() );
	    // Clean this element to be paranoid
	    iTheElement.setNextElement( null );
	    // Clearing both links marks the element detached. A second removeElement call then skips
	    // it because of the null check above.
	    iTheElement.setPreviousElement( null );
	}
    }

    /**
     * Take <code>iElem</code> and move it to the back of the list
     *
     * @param iTheElement the element to move.
     */

    public synchronized void moveToBack( LLElement iTheElement ) {
	// Take it out the basic way
	removeElement( iTheElement );
	// Then put it in at the back
	insertBack( iTheElement );
    }

    /**
     * Retrieve a Vector with a maximum of <code>iNumElements</code> items in
     * it.  If <code>iNumElements</code> is less than 0, this returns all
     * elements ...
     *
     * @param iNumElements the number of elements desired
     *
     * @return a Vector containing <code>iNumElements</code> at most.
     */

    public synchronized Vector retrieveElements( int iNumElements ) {
	Vector returnVect = null;
	LLElement currElement = mHead.nextElement();

	// Check wether there is a limit on the number of elements
	if ( iNumElements < 0 ) {
	    // Nope, pickup everything we can find
	    returnVect = new Vector();

	    // The walk stops at the tail sentinel, so the sentinel itself is never returned.
	    while ((currElement != mTail) && (currElement != null)) {
		// Add 'em to the vect
		returnVect.addElement( currElement );

		// Look at the next one
		currElement = currElement.nextElement();
	    }
	}
	else {
	    // Create the sucker, limiting the size to avoid wasteful allocation
	    // later on
	    returnVect = new Vector( iNumElements );

	    // A limit of 0 returns an empty Vector. A limit above the list length returns every
	    // element.
	    for ( long i = 0; (currElement != mTail) && (i < iNumElements); i++ ) {
		// Add 'em to the vect
		returnVect.addElement( currElement );

		// Look at the next one
		currElement = currElement.nextElement();
	    }
	}

	return returnVect;
    }

    /**
     * Returns the element on the end of the list without removing it from
     * the list, or returns null if the list is empty.
     *
     * @return the last element in the list.
     */

    public synchronized LLElement getLastElement() {
	LLElement result = mTail.previousElement();

	// The head sentinel before the tail means the list holds nothing.
	return (result == mHead) ? null : result;
    }

    /**
     * Returns the element on the head of the list without removing it from
     * the list, or returns null if the list is empty.
     *
     * @return the first element in the list.
     */

    public synchronized LLElement getFirstElement() {
	LLElement result = mHead.nextElement();

	return (result == mTail) ? null : result;
    }

    /**
     * Returns true if the passed in element is the last element in the list.
     *
     * @param pElem an element.
     *
     * @return true if the passed in element is the last element in the list.
     */

    public synchronized boolean isLastElement(LLElement pElem) {
	// On an empty list this compares against the head sentinel, so it is false for every real
	// element.
	return (mTail.previousElement() == pElem);
    }

    /**
     * Returns true if the passed in element is the first element in the list.
     *
     * @param pElem an element.
     *
     * @return true if the passed in element is the first element in the list.
     */

    public synchronized boolean isFirstElement(LLElement pElem) {
	return (mHead.nextElement() == pElem);
    }

    /**
     * Returns true if the list is empty
     */

    public synchronized boolean isEmpty() {
	return (mHead.nextElement() == mTail);
    }

    /**
     *  Clear the list
     */

    public synchronized void clear() {
	// New sentinels are created instead of unlinking elements. Elements added earlier keep their
	// links to the discarded sentinels and are not reset.
	mHead = new LLElementImpl();
	mTail = new LLElementImpl();
	mHead.setNextElement( mTail );
	mTail.setPreviousElement( mHead );
    }
}
