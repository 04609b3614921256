package atg.core.util;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

//---------------------------------
/**
 *  Classes which wrap contents. Since the wapper simply provides a way to
 *  get from one object reference to another, no state can be kept in the
 *  wrapper. This enables a middle man for setting and getting. This is
 *  useful when manipulating content that needs to be converted to provide
 *  higher level functionality; for example, hiding nulls behind a dummy
 *  object instance.
 *
 *  @beaninfo
 *    importance: low
 *   @param <T>   Object type that will be returned by this list.
 *   @param <W>   Underlying object type being referenced.
*/
public class ListWrapper<T,W> implements List<T>, Serializable {
    //-------------------------------------
    /** Class version string */
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/11.2/Java/atg/core/util/ListWrapper.java#3 $$Change: 1174377 $";
    //-------------------------------------

    //---------------------------------
    /**
     *  Member variables
     */

    /**
     * The wrapped list
     */
    List<W> mWrapped;

    /**
     * The wrapper/unwrapper instance
     */
    WrapperUnwrapper<T, W> mWrapperUnwrapper;
    //---------------------------------

    //---------------------------------
    /**
     *  Constructor
     *
     *  @param  pWrapped The wrapped list
     *  @param  pWrapperUnwrapper The WrapperUnwrapper instance
     */
    public ListWrapper(List<W> pWrapped, WrapperUnwrapper pWrapperUnwrapper) {
	// The list is not copied; this object is a live view. Changes made through the wrapper or
	// directly on the wrapped list are visible both ways.
	mWrapped = pWrapped;
	// The converter parameter is a raw type, so its types are not checked against T and W. A null
	// converter makes every conversion pass values through unchanged.
	mWrapperUnwrapper = pWrapperUnwrapper;
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Set the wrapper/unwrapper. Subclasses will be able to use this to reset the
     *  wrapper. Wrapper/Unwrapper can be used for translating values.
     *
     *  @param pWrapperUnwrapper wrapper/unwrapper
     */
    public void setWrapperUnwrapper(WrapperUnwrapper pWrapperUnwrapper) {
	// Only calls made after this one use the new converter. List iterators and sublists already
	// created keep the converter they were given.
	mWrapperUnwrapper = pWrapperUnwrapper;
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Returns the list that we are wrapping.
     *
     *  @return the list that we are wrapping.
     */
    public List<W> getWrapped() { return mWrapped; }
    //---------------------------------

    //---------------------------------
    //
    // Internal utility methods
    //
    //---------------------------------

    //---------------------------------
    /**
     *  Wrap the input object with this instance's WrapperUnwrapper. If there
     *  is no WrapperUnwrapper, the ivnput value is returned. Not all
     *  subclasses will be able to use this implementation of unwrapping.
     *
     *  @param  pValue The value to be wrapped
     *
     *  @return The value associated with the input value, or <code>null</code>
     *      if the input value is not known or there is no WrapperUnwrapper
     *      (always the same as the input value).
     */
    T _wrap(W pValue) {
	// With no converter the stored value is returned as-is. The erased cast means a type mismatch
	// surfaces only where the caller uses the value.
	return (mWrapperUnwrapper == null) ? (T)pValue : mWrapperUnwrapper.wrap(pValue);
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Unwrap the input object with this instance's WrapperUnwrapper. If there
     *  is no WrapperUnwrapper, the ivnput value is returned. Not all
     *  subclasses will be able to use this implementation of unwrapping.
     *
     *  @param  pValue The wrapped value to be unwrapped
     *
     *  @return The value associated with the input value, or <code>null</code>
     *      if the input value is not known or there is no WrapperUnwrapper
     *      (always the same as the input value).
     */
    W _unwrap(Object pValue) {
	// This takes Object because contains, remove and indexOf accept any object. With no converter,
	// a value of a foreign type reaches the wrapped list unchanged.
	return (mWrapperUnwrapper == null) ? (W)pValue : mWrapperUnwrapper.unwrap(pValue);
    }
    //---------------------------------

    //---------------------------------
    /**
     *  Unwrap the values in the input collection using this instance's
     *  WrapperUnwrapper (see {@link #_unwrap}).
     *
     * @param pCollection Collection to unwrap.
     *
     * @return a collection of unwrapped values.
     */
    Collection<W> _unwrapCollection(Collection<?> pCollection) {
	// Use an array list since we don't know if we will want to unwrap
	// all items.
	Collection<W> ret = new ArrayList<W>(pCollection.size());

	// Every element is unwrapped, keeping order and duplicates. An empty input gives an empty
	// list. A null collection fails at the size call above.
	Iterator<?> i = pCollection.iterator();
	while (i.hasNext()) {
	    ret.add(_unwrap(i.next()));
	}
	return ret;
    }
    //---------------------------------

    //---------------------------------
    // Collection (and List) methods
    //---------------------------------

    //---------------------------------
    /**
     * <p>
     * Ensures that this collection contains the specified element (optional
     * operation).  Returns <tt>true</tt> if this collection changed as a
     * result of the call.  (Returns <tt>false</tt> if this collection does not
     * permit duplicates and already contains the specified element.)<p>
     *
     * Collections that support this operation may place limitations on what
     * elements may be added to this collection.  In particular, some
     * collections will refuse to add <tt>null</tt> elements, and others will
     * impose restrictions on the type of elements that may be added.
     * Collection classes should clearly specify in their documentation any
     * restrictions on what elements may be added.<p>
     *
     * If a collection refuses to add a particular element for any reason
     * other than that it already contains the element, it <i>must</i> throw
     * an exception (rather than returning <tt>false</tt>).  This preserves
     * the invariant that a collection always contains the specified element
     * after this call returns.
     *
     * @param o element whose presence in this collection is to be ensured.
     * @return <tt>true</tt> if this collection changed as a result of the
     *         call.
     *
     * @exception UnsupportedOperationException if the <tt>add</tt> method is
     *		  not supported by this collection.
     * @exception ClassCastException if the class of the specified element
     * 		  prevents it from being added to this collection.
     * @exception IllegalArgumentException if some aspect of this element
     *            prevents it from being added to this collection.
     */
    public boolean add(T o) {
	// The wrapped list's own rules on nulls, duplicates and types apply to the unwrapped value.
	return mWrapped.add(_unwrap(o));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Adds all of the elements in the specified collection to this collection
     * (optional operation).  The behavior of this operation is undefined if
     * the specified collection is modified while the operation is in
     * progress.  (This implies that the behavior of this call is undefined if
     * the specified collection is this collection, and this collection is
     * nonempty.)
     *
     * @param c collection whose elements are to be added to this collection.
     * @return <tt>true</tt> if this collection changed as a result of the
     *         call.
     * @exception UnsupportedOperationException if the this collection does
     *		  not support the <tt>addAll</tt> method.
     * @exception ClassCastException if the class of an element of the
     *		  specified collection prevents it from being added to this
     *		  collection.
     * @exception IllegalArgumentException some aspect of an element of the
     *            specified collection prevents it from being added to this
     *            collection.
     *
     */
    public boolean addAll(Collection<? extends T> pCollection) {
	// The unwrapped copy is complete before the wrapped list changes, so the wrapped list only
	// sees a plain ArrayList of W values.
	return mWrapped.addAll(_unwrapCollection(pCollection));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Removes all the elements from this collection (optional operation).
     *
     * @exception UnsupportedOperationException clear is not supported by this
     * 		  collection.
     */
    public void clear() {
	// This clears the wrapped list itself, not just this view.
	mWrapped.clear();
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns <tt>true</tt> if this collection contains the specified element.
     *
     * @param o element whose presence in this collection is to be tested.
     * @return <tt>true</tt> if this collection contains the specified
     *	       element.
     * @exception ClassCastException if the type of the specified element is
     * 		  incompatible with this collection (optional).
     * @exception NullPointerException if the specified element is null and this
     *		  collection does not support null values (optional).
     */
    public boolean contains(Object o) {
	// Membership is tested on the unwrapped value, using the equals of the stored W objects.
	return mWrapped.contains(_unwrap(o));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns <tt>true</tt> if this collection contains all of the
     * elements in the specified collection.  When evaluating whether a given
     * element exists in this collection, the equals method is used.<p>
     *
     * Note that this method is tested for all elements in the <tt>pCollection</tt>
     * (and <i>not</i> for this collection).
     *
     * @param pCollection Collection collection to be checked for containment in this
     *               collection.
     * @return <tt>true</tt> if this collection contains all of the elements
     *         in <tt>pCollection</tt>.
     * @exception ClassCastException if the types of one or more elements in
     *            <tt>pCollection</tt> are incompatible with this collection
     *            (optional).
     * @exception NullPointerException if one or more elements in <tt>pCollection</tt>
     *            is null and this collection does not support null values
     *            (optional).
     */
    public boolean containsAll(Collection<?> pCollection) {
	// Every element of the argument is unwrapped before the wrapped list checks them.
	return mWrapped.containsAll(_unwrapCollection(pCollection));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns <tt>true</tt> if this collection contains no elements.
     *
     * @return <tt>true</tt> if this collection contains no elements.
     */
    public boolean isEmpty() {
	return mWrapped.isEmpty();
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns an iterator over the elements in this collection.  There are no
     * guarantees concerning the order in which the elements are returned
     * (unless this collection is an instance of some class that provides a
     * guarantee).
     *
     * @return an <tt>Iterator</tt> over the elements in this collection.
     */
    public Iterator iterator() {
	// The iterator receives the converter in place at the time of this call.
	return new IteratorWrapper(mWrapped.iterator(), mWrapperUnwrapper);
    }
    //---------------------------------

    //---------------------------------
    /**
     * Removes the specified element from this collection, if it is present
     * (optional operation).  More formally, removes an element <tt>e</tt>
     * such that <tt>(o==null ? e==null : o.equals(e))</tt>, if the
     * collection contains one or more such elements.  Returns <tt>true</tt> if
     * this collection contained the specified element (or equivalently, if
     * this collection changed as a result of the call).  (This
     * collection will not contain the specified element once the call
     * returns.)
     *
     * @param o object to be removed from this collection, if present.
     * @return <tt>true</tt> if this collection changed as a result of the
     *     call.
     * @exception ClassCastException if the type of the specified element
     *		  is incompatible with this collection (optional).
     * @exception NullPointerException if the specified element is
     *            <tt>null</tt> and this collection does not support
     *            <tt>null</tt> elements (optional).
     * @exception UnsupportedOperationException if the <tt>remove</tt> method
     *            is not supported by this collection.
     */
    public boolean remove(Object o) {
	// A call with a primitive int selects remove(int index) instead. A boxed Integer selects this
	// method and is treated as an element.
	return mWrapped.remove(_unwrap(o));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Removes all this collection's elements that are also contained in the
     * specified collection (optional operation).  After this call returns,
     * this collection will contain no elements in common with the specified
     * collection.
     *
     * The behavior of this operation is undefined if the specified
     * collection is modified while the operation is in progress.
     *
     * @param c elements to be removed from this collection.
     * @return <tt>true</tt> if this collection changed as a result of the
     *         call.
     * @exception UnsupportedOperationException if the <tt>removeAll</tt> method
     * 		  is not supported by this collection.
     * @exception ClassCastException if the types of one or more elements
     *            in this collection are incompatible with the specified
     *            collection (optional).
     * @exception NullPointerException if one or more elements in this
     *            collection is null and the specified collection does not
     *            support null elements (optional).
     */
    public boolean removeAll(Collection<?> c) {
	// The argument is unwrapped first, so matching happens on stored W values.
	return mWrapped.removeAll(_unwrapCollection(c));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Retains only the elements in this collection that are contained in the
     * specified collection (optional operation).  In other words, removes
     * from this collection all the elements that are not contained in the
     * specified collection.
     *
     * @param c elements to be retained in this collection.
     * @return <tt>true</tt> if this collection changed as a result of the call.
     * @exception UnsupportedOperationException if the <tt>retainAll</tt> method
     * 		  is not supported by this collection.
     * @exception ClassCastException if the types of one or more elements
     *            in this collection are incompatible with the specified
     *            collection (optional).
     * @exception NullPointerException if one or more elements in this
     *            collection is null and the specified collection does not
     *            support null elements (optional).
     */
    public boolean retainAll(Collection<?> c) {
	// The argument is unwrapped first. Stored elements with no equal unwrapped counterpart are
	// removed.
	return mWrapped.retainAll(_unwrapCollection(c));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns the number of elements in this collection.  If the collection
     * contains more than <tt>Integer.MAX_VALUE</tt> elements, returns
     * <tt>Integer.MAX_VALUE</tt>.
     *
     * @return the number of elements in this collection.
     */
    public int size() { return mWrapped.size(); }
    //---------------------------------

    //-------------------------------------
    /**
     * <p>
     * Returns an array containing all of the elements in this collection.
     * Obeys the general contract of the <tt>Collection.toArray</tt> method.<p>
     *
     * This implementation iterates over the underlying collection and uses
     * the wrapper/unwrapper associated with this instance to convert the
     * elements.
     *
     * @return an array of all of the elements in this collection.
     * @see java.util.Arrays#asList(java.lang.Object[])
     */
    public Object[] toArray() {
        // The array holds wrapped values, not the stored W objects. Its runtime type is always
        // Object[].
        Object[] ret = new Object[mWrapped.size()];

        int i = 0;
        for (W wrappedCur : mWrapped) {
            ret[i++] = _wrap(wrappedCur);
        }

	return ret;
    }
    //-------------------------------------

    //-------------------------------------
    /**
     * Returns an array containing all of the elements in this collection
     * whose runtime type is that of the specified array.  Obeys the general
     * contract of the <tt>Collection.toArray(Object[])</tt> method.<p>
     *
     * This implementation iterates over the underlying collection and uses
     * the wrapper/unwrapper associated with this instance to convert the
     * elements. The passed in array is used unless it is null, or smaller
     * than the size of the underlying collection.
     *
     * @param pArray the Array in which to store the collection elements.  If it is
     *            big enough; otherwise, a new array of the same runtime
     *            type is allocated for this purpose. If <code>null</code>, a
     *            new <code>Object[]</code> array will be returned.
     * @return an array containing the elements of the collection.
     *
     * @exception ArrayStoreException the runtime type of <tt>pArray</tt> is
     *            not a supertype of the runtime type of every element in this
     *		  collection.
     */
    public Object[] toArray(Object pArray[]) {

	// A new array is made when none is given or the given one is too short. It keeps the component
	// type of the given array, so a String[0] for 3 elements becomes a new String[3]. With a null
	// argument it becomes an Object[].
	if (pArray == null || mWrapped.size() > pArray.length) {
	    Class componentType = pArray == null ? Object.class : pArray.getClass().getComponentType();
	    pArray = (Object[])Array.newInstance(componentType, mWrapped.size());
	}

        int i = 0;
        for (W wrappedCur : mWrapped) {
            // A wrapped value that the array's component type cannot hold throws
            // ArrayStoreException.
            pArray[i++] = _wrap(wrappedCur);
        }

	// When the array is longer than the list, the slot right after the last element is set to
	// null. Storing 2 elements into a length-5 array nulls index 2 and leaves indexes 3 and 4
	// untouched.
	if (mWrapped.size() < pArray.length) {
	    pArray[mWrapped.size()] = null;
	}

	return pArray;
    }
    //-------------------------------------

    //---------------------------------
    // Comparison and hashing
    //---------------------------------

    //---------------------------------
    /**
     * Compares the specified object with this list for equality.  Returns
     * <tt>true</tt> if and only if the specified object is also a
     * <tt>ListWrapper</tt> whose wrapped list is equal to the list wrapped
     * by this instance.
     *
     * @param pObject the object to be compared for equality with this list.
     * @return <tt>true</tt> if the specified object is equal to this list.
     */
    public boolean equals(Object pObject) {
        // Equality is decided on the stored W lists; the converters are not compared. Two wrappers
        // over equal lists with different converters are equal.
        if (pObject instanceof ListWrapper) {
            return mWrapped.equals(((ListWrapper) pObject).getWrapped());
        }
        else {
            return false;
        }

    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns the hash code value of the wrapped list.
     *
     * @return the hash code value for this list.
     * @see Object#equals(Object)
     * @see #equals(Object)
     */
    public int hashCode() {
        // This agrees with equals, because both use only the wrapped list.
        return mWrapped.hashCode();
    }
    //---------------------------------

    //---------------------------------
    // List methods
    //---------------------------------

    //---------------------------------
    // Bulk operations

    //---------------------------------
    /**
     * Inserts all of the elements in the specified collection into the wrapped
     * list at the specified position (optional operation).  Shifts the element
     * currently at that position (if any) and any subsequent elements to the
     * right (increases their indices).  The new elements will appear in the
     * list in the order that they are returned by the
     * specified collection's iterator.  The behavior of this operation is
     * unspecified if the specified collection is modified while the
     * operation is in progress.  (Note that this will occur if the
     * specified collection is this list, and it's nonempty.)
     *
     * @param index index at which to insert first element
     *              from the specified collection.
     * @param c elements to be inserted into this list.
     * @return <tt>true</tt> if this list changed as a result of the call.
     * @exception UnsupportedOperationException if the <tt>addAll</tt> method
     *		  is not supported by this list.
     * @exception ClassCastException if the class of one of elements
     *		  of the specified collection prevents it from being added to
     *		  this list.
     * @exception IllegalArgumentException if some aspect of one of the elements
     *		  of the specified collection prevents it from being added to
     *		  this list.
     * @exception IndexOutOfBoundsException index out of range (<tt>index
     *            &lt; 0 || index &gt; size()</tt>).
     */
    public boolean addAll(int index, Collection c) {
	// The collection is unwrapped before insertion, so all new elements land as a block at that
	// index.
	return mWrapped.addAll(index, _unwrapCollection(c));
    }
    //---------------------------------

    //---------------------------------
    // Positional access

    //---------------------------------
    /**
     * Returns the element at the specified position in this list.  Calls
     * through to the underlying list and then uses the wrapper/unwrapper
     * associated with this instance to get the associated value.
     *
     * This method should only be called if there is an instance of the wrapper
     * contained in the underlying list.
     *
     * @param index of element to return.
     * @return the element at the specified position in this list.
     * @throws IndexOutOfBoundsException if the index passed to the underlying list is out of
     *	       range (<tt>index &lt; 0 || index &gt;= size()</tt>).
     * @throw SecurityException Passed from the underlying call to the
     *          {@link WrapperUnwrapper#wrap} method.
     */
    public T get(int index) {
	// Range checks come from the wrapped list. The stored value is converted on each call.
	return _wrap(mWrapped.get(index));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Replaces the element at the specified position in this list with the specified
     * element (optional operation).
     *
     * @param index index of element to replace.
     * @param e element to be stored at the specified position.
     * @return the element previously at the specified position.  Please note
     *	that this function can be fairly expensive to call, especially if
     *	the wrapped list is large (given the overhead of the call). The
     *	previous value is returned since if this is an instance of the
     *	ActiveWrappedList, we cannot be sure the element was actually in
     *	this list.
     * @throws UnsupportedOperationException if the wrapped list does not support the
     *		  <tt>set</tt> operation (thrown if the wrapper/unwrapper does
     *		  not support the <tt>unwrap</tt> operation).
     * @throws ClassCastException if the class of the specified element prevents it from
     *         being added to this list.
     * @throws IllegalArgumentException if some aspect of the specified element prevents it
     *         from being added to this list (thrown from the wrapper/unwrapper when
     *		  <tt>unwrap</tt> is called.
     * @throws IndexOutOfBoundsException index out of range (<tt>index &lt; 0 ||
     *         index &gt;= size()</tt>).
     * @throw SecurityException Passed from the underlying call to the
     *          {@link WrapperUnwrapper#wrap} method.
     */
    public T set(int index, T e) {
	// The new value is unwrapped for storage, and the value it displaces is wrapped for return.
	return _wrap(mWrapped.set(index, _unwrap(e)));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Inserts the specified element at the specified position in this list
     * (optional operation).  Shifts the element currently at that position
     * (if any) and any subsequent elements to the right (adds one to their
     * indices).
     *
     * @param index index at which the specified element is to be inserted.
     * @param e element to be inserted.
     * @throws UnsupportedOperationException if the wrapped list does not support
     *             the <tt>add</tt> operation (thrown if the wrapper/unwrapper does
     *		  not support the <tt>unwrap</tt> operation).
     * @throws ClassCastException if the class of the specified element prevents it from
     *         being added to the wrapped list.
     * @throws IllegalArgumentException if some aspect of the specified element prevents it
     *         from being added to the wrapped list (thrown from the wrapper/unwrapper
     *		  when <tt>unwrap</tt> is called.
     * @throws IndexOutOfBoundsException index is out of range (<tt>index &lt; 0 ||
     *            index &gt; size()</tt>).
     */
    public void add(int index, T e) {
	// Range checks and shifting are done by the wrapped list on the unwrapped value.
	mWrapped.add(index, _unwrap(e));
    }
    //---------------------------------


    //---------------------------------
    /**
     * Removes the element at the specified position in this list (optional
     * operation).  Shifts any subsequent elements to the left (subtracts one
     * from their indices).  The element previously at the specified position
     * will be returned.  This function must return the value removed, and
     * hence is fundamentally less efficient than a call to <code>remove</code>.
     *
     * Note that the method will return <code>null</code> and not throw a
     * NullPointerException if the wrapper returns a null value (which is
     * perfectly valid).
     *
     * @param index the index of the element to removed.
     * @return the element that was removed from the list.
     * @throws UnsupportedOperationException if the wrapped list does not support the
     *		  <tt>remove</tt> operation (thrown if the wrapper/unwrapper does
     *		  not support the <tt>unwrap</tt> operation).
     * @throws IndexOutOfBoundsException if the specified index is out of range
     *            (<tt>index &lt; 0 || index &gt;= size()</tt>).
     * @throw SecurityException Passed from the underlying call to the
     *          {@link WrapperUnwrapper#wrap} method.
     */
    public T remove(int index) {
	// The removed stored value is wrapped before return. A null from the converter is returned as
	// null.
	return _wrap(mWrapped.remove(index));
    }
    //---------------------------------

    //---------------------------------
    // Search methods

    //---------------------------------
    /**
     * Returns the index in this list of the first occurrence of the specified
     * element, or -1 if this list does not contain this element.
     * More formally, returns the lowest index <tt>i</tt> such that
     * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>,
     * or -1 if there is no such index.
     *
     * The wrapped list should allow this method to work appropriately, unless
     * it is an active wrapped list, in which case this method may return the
     * incorrect value.
     *
     * @param o element to search for.
     * @return the index in this list of the first occurrence of the specified
     * 		  element, or -1 if this list does not contain this element.
     */
    public int indexOf(Object o) {
	// Each stored element corresponds to exactly one element here, so an index in the wrapped list
	// is the index in this list.
	return mWrapped.indexOf(_unwrap(o));
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns the index in this list of the last occurrence of the specified
     * element, or -1 if this list does not contain this element.
     * More formally, returns the highest index <tt>i</tt> such that
     * <tt>(o==null ? get(i)==null : o.equals(get(i)))</tt>,
     * or -1 if there is no such index.
     *
     * The wrapped list should allow this method to work appropriately, unless
     * it is an active wrapped list, in which case this method may return the
     * incorrect value.
     *
     * @param o element to search for.
     * @return the index in this list of the last occurrence of the specified
     * 		  element, or -1 if this list does not contain this element.
     */
    public int lastIndexOf(Object o) {
	// This searches with the unwrapped value in the same way as indexOf, but from the end.
	return mWrapped.lastIndexOf(_unwrap(o));
    }
    //---------------------------------


    //---------------------------------
    // List iterator methods

    //---------------------------------
    /**
     * Returns a list iterator of the wrapped list (in proper sequence).
     *
     * @return a list iterator of the wrapped list (in proper sequence).
     */
    public ListIterator<T> listIterator() {
	// The returned iterator converts on every next, previous, add and set.
	return _createListIterator(mWrapped.listIterator());
    }
    //---------------------------------

    //---------------------------------
    /**
     * Returns a list iterator of the elements in this list (in proper
     * sequence), starting at the specified position in this list.
     * The specified index indicates the first element that would be
     * returned by an initial call to the <tt>next</tt> method.
     * An initial call to the <tt>previous</tt> method would return the
     * element with the specified index minus one.<p>
     *
     * This implementation calls <tt>listIterator(int)</tt>.
     * @param index index of first element to be returned from the
     *		list iterator (by a call to the <tt>next</tt> method).
     * @return a list iterator of the elements in this list (in proper
     *		  sequence), starting at the specified position in this list.
     * @throws IndexOutOfBoundsException if index is out of range (<tt>index &lt; 0 ||
     *            index &gt; size()</tt>).
     */
    public ListIterator<T> listIterator(int index) {
	// The index means the same as in the wrapped list, so range errors come from it.
	return _createListIterator(mWrapped.listIterator(index));
    }
    //---------------------------------

    //---------------------------------
    // View methods

    //---------------------------------
    /**
     * Returns a wrapper (over the appropriate sublist) of a portion of this list
     * (between specified fromIndex, inclusive, and toIndex, exclusive).  (If
     * fromIndex and toIndex are equal, the returned list is empty.)  The
     * list is backed by this list, so non-structural changes in the returned
     * list are reflected in this list and vice-versa.  The returned list
     * supports all of the optional list operations supported by this list.<p>
     *
     * Note that if an entry stored in the underlying list is null, it is
     * possible to have an ListWrapper instance actually contain null elements
     * (providing the WrapperUnwrapper allows this).
     *
     * @param fromIndex low endpoint (inclusive) of the subList.
     * @param toIndex high endpoint (exclusive) of the subList.
     * @return a sublist of this list.
     * @throws IndexOutOfBoundsException for an illegal endpoint index value
     *            (<tt>fromIndex &lt; 0 || toIndex &gt; size || fromIndex &gt
     * 		  toIndex</tt>).
     */
    public List<T> subList(int fromIndex, int toIndex) {
	// The sublist wrapper shares the wrapped list's sublist view and the current converter. Under
	// the List contract, it becomes undefined after structural changes made other than through it.
	return new ListWrapper<T,W>(mWrapped.subList(fromIndex, toIndex), mWrapperUnwrapper);
    }
    //---------------------------------

    //---------------------------------
    /**
     * Creates a list iterator over the wrapped list.
     *
     *
     * @return  List iterator.
     */
    protected ListIterator<T> _createListIterator(ListIterator pIterator) {
	// Both listIterator methods go through this hook, so a subclass can supply its own iterator
	// type in one place.
	return new ListIteratorWrapper<T,W>(pIterator, mWrapperUnwrapper);
    }
    //---------------------------------



}
