package atg.core.util;

import java.io.Serializable;
import java.util.ListIterator;

/**
 * This adapts a ListIterator over stored W values into one over T values. Outgoing elements pass
 * through wrap and incoming ones through unwrap. Java serialization of an instance succeeds only
 * if the wrapped iterator and the converter are themselves serializable at runtime.
 */
public class ListIteratorWrapper<T,W> implements ListIterator<T>, Serializable {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/ListIteratorWrapper.java#3 $$Change: 1174377 $";
    //-------------------------------------

    ListIterator<W> mWrapped;
    /**
     * A null converter means elements pass through unchanged.
     */
    WrapperUnwrapper<T, W> mWrapperUnwrapper;

    //-------------------------------------
    /**
     *  Constructor
     *
     *  @param  pWrapped The wrapped iterator
     *  @param  pWrapperUnwrapper The wrapper/unwrapper to use in conversion
     *      operations.
     *
     */
    public ListIteratorWrapper(ListIterator<W> pWrapped,
        WrapperUnwrapper pWrapperUnwrapper) {
        mWrapped = pWrapped;
        // The converter parameter is a raw type, so agreement of its types with T and W is not
        // checked when the iterator is built.
        mWrapperUnwrapper = pWrapperUnwrapper;
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Wrap the specified object using this instance's wrapper/unwrapper.
     *
     *  @param  pValue The object to be wrapped
     *
     *  @return The wrapped object associated with the input object, or
     *      <code>null</code> if the specified object was not known by the wrapper.
     */
    T _wrap(W pValue) {
        // Generic casts are erased, so with no converter a value of the wrong type is not caught
        // here. The ClassCastException appears later, where the caller uses the value.
        return (mWrapperUnwrapper == null) ? (T)pValue : mWrapperUnwrapper.wrap(pValue);
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Unwrap the specified object using this instance's wrapper/unwrapper.
     *
     *  @param  pValue The object to be unwrapped
     *
     *  @return The unwrapped object associated with the input object, or
     *      <code>null</code> if the specified object was not known by the wrapper.
     */
    W _unwrap(T pValue) {
        return (mWrapperUnwrapper == null) ? (W)pValue : mWrapperUnwrapper.unwrap(pValue);
    }
    //---------------------------------

    // Iterator methods

    //---------------------------------
    /**
     * Returns <code>true</code> if this list iterator has more elements
     * when traversing the list in the forward direction.  (In other
     * words, returns <code>true</code> if <code>next</code> would return an
     * element rather than throwing an exception.)
     *
     * @return <code>true</code> if the list iterator has more elements when
     *         traversing the list in the forward direction.
     */
    public boolean hasNext() {
        return mWrapped.hasNext();
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Returns the next element in the wrapped list iterator.
     *
     *  @return the next element in the wrapped list.
     *  @exception NoSuchElementException if the wrapper's iteration has no more
     *          elements
     *  @exception SecurityException Thrown by {@link WrapperUnwrapper#wrap}
     */
    public T next() {
        // Each returned element is converted on every call; nothing is cached.
        return _wrap(mWrapped.next());
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Removes from the wrapped list the last element that was returned
     *  by {@link #next}. This call can only be made once per call to
     *  <code>next</code>.
     *
     *  @exception UnsupportedOperationException if the wrapped list
     *	        iterator does not implement the remove operation.
     *  @exception IllegalStateException if neither <code>next</code> nor
     *               <code>previous</code> have been called, or <code>remove</code>
     *               or <code>add</code> have been called after the last call to
     *               <code>next</code> or <code>previous</code>.
     */
    public void remove() {
        // Nothing needs converting for remove. The wrapped iterator's rules on when remove may be
        // called apply unchanged.
        mWrapped.remove();
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Inserts the specified element into the wrapped list (optional
     *  operation). The element is inserted immediately before the next
     *  element that would be returned by <code>next</code>, if any, and
     *  after the next element that would be returned by <code>previous</code>,
     *  if any. (If the list contains no elements, the new element becomes
     *  the sole element on the list.) The new element is inserted before
     *  the implicit cursor: a subsequent call to <code>next</code> would be
     *  unaffected, and a subsequent call to <code>previous</code> would
     *  return the new element. (This call increases by one the value that
     *  would be returned by a call to {@link #nextIndex} or {@link
     *  #previousIndex}.)
     *
     *  @param pValue The element to insert
     *
     *  @exception UnsupportedOperationException if the wrapped list's
     *               <code>add</code> operation is not support.
     */
    public void add(T pValue) {
        // The value is unwrapped before insertion, so the backing list only ever receives W
        // values.
        mWrapped.add(_unwrap(pValue));
    }
    //---------------------------------


    // ListIterator methods

    //---------------------------------
    /**
     *  Returns <code>true</code> if this list iterator has more elements
     *  when traversing the list in the reverse direction.  (In other
     *  words, returns <code>true</code> if <code>previous</code> would return an
     *  element rather than throwing an exception.)
     *
     *  @return  <code>true</code> if the list iterator has more elements when
     *         traversing the list in the reverse direction.
     */
    public boolean hasPrevious() {
        return mWrapped.hasPrevious();
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Returns the index of the element that would be returned by a
     *  subsequent call to <code>next</code>. (Returns list size if the list
     *  iterator is at the end of the list.)
     *
     *  @return the index of the element that would be returned by a
     *         subsequent call to <code>next</code>, or list size if list
     *         iterator is at end of list.
     */
    public int nextIndex() {
        // Wrapping maps one stored element to one returned element, so indexes pass through
        // unchanged.
        return mWrapped.nextIndex();
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns the previous element of the wrapped iterator.
     *
     * @return The previous element of the wrapped iterator.
     *
     * @exception  NoSuchElementException if the iteration has no previous
     *		   element.
     * @exception SecurityException Thrown by {@link WrapperUnwrapper#wrap}
     */
    public T previous() {
        // This converts the same way as next, so moving in either direction yields wrapped values.
        return _wrap(mWrapped.previous());
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns the index of the element that would be returned by a
     * subsequent call to <code>previous</code>. (Returns -1 if the wrapped list
     * iterator is at the beginning of the list.)
     *
     * @return  the index of the element that would be returned by a
     *          subsequent call to <code>previous</code>, or -1 if list
     *          iterator is at beginning of list.
     */
    public int previousIndex() {
        // As with nextIndex, the wrapped iterator's index is also the index seen through this
        // wrapper.
        return mWrapped.previousIndex();
    }
    //---------------------------------

    //---------------------------------
    /**
     * Replaces the last element returned by <code>next</code> or
     * <code>previous</code> with the specified element (optional operation).
     * This call can be made only if neither <code>remove</code> nor
     * <code>add</code> have been called after the last call to <code>next</code> or
     * <code>previous</code>.
     *
     * @param pValue The element with which to replace the last element
     *               returned by <code>next</code> or <code>previous</code>.
     *
     * @exception UnsupportedOperationException if the wrapped list iterator
     *              does not support the <code>set</code> operation.
     * @exception IllegalArgumentException {@link WrapperUnwrapper#unwrap}
     * @exception IllegalStateException if neither <code>next</code> or
     *		  <code>previous</code> have been called, or <code>remove</code> or
     *		  <code>add</code> have been called after the last call to <code>next</code>
     *		  or <code>previous</code>.
     */
    public void set(T pValue) {
        // The replacement is unwrapped first, so the backing list keeps holding W values.
        mWrapped.set(_unwrap(pValue));
    }
    //---------------------------------
}
