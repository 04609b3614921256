package atg.core.util;

import java.io.Serializable;
import java.util.NoSuchElementException;

/**
 * A growable array of primitive floats. Only the first mElementCount slots of mElementData hold
 * elements.
 */
public class FloatVector implements Cloneable, Serializable {

    /**
     * Construct an empty vector with the specified storage capacity and
     * capacity increment value.
     */
    public FloatVector(int initialCapacity, int capacityIncrement) {
        // The package constructor takes the increment first, so the arguments appear in swapped
        // order.
        this(capacityIncrement, new float[initialCapacity], 0);
    }

    /**
     * Construct an empty vector with the specified storage capacity.
     */
    public FloatVector(int initialCapacity) {
        this(initialCapacity, 0);
    }

    /**
     * Construct an empty vector.
     */
    public FloatVector() {
        // Default capacity is 4; an increment of 0 makes the buffer double on growth.
        this(4);
    }


    /**
     * serialVersionUID
     */
    static final long serialVersionUID = 2630244556499785609L;
    public static String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/FloatVector.java#3 $$Change: 1174377 $";

    /**
     * Uses the given array directly, not a copy. pElementCount must not exceed its length.
     */
    FloatVector(int pCapacityIncrement, float[] pElementData, int pElementCount) {
        mCapacityIncrement = pCapacityIncrement;
        mElementData = pElementData;
        mElementCount = pElementCount;
    }

    /**
     * Copies the components of this vector into the specified array.
     */
    public final synchronized void copyInto(float[] pArray) {
        // The target array must hold at least size() elements.
        System.arraycopy(mElementData, 0, pArray, 0, mElementCount);
    }

    public final synchronized void trimToSize() {
        if (mElementData.length != mElementCount) {
            float[] newArray = new float[mElementCount];
            System.arraycopy(mElementData, 0, newArray, 0, mElementCount);
            mElementData = newArray;
        }
    }

    public final synchronized void ensureCapacity(int pMinCapacity) {
        if (mElementData.length < pMinCapacity) {
            int newCapacity = mElementData.length;

            // A zero increment doubles: capacity 4 needing 9 grows to 8, then 16. An empty buffer
            // starts from 1.
            if (mCapacityIncrement == 0) {
                if (newCapacity == 0)
                    newCapacity = 1;

                while (newCapacity < pMinCapacity)
                    newCapacity *= 2;
            } else {
                // A fixed increment adds in steps: capacity 4 with increment 3, needing 9, grows
                // to 7, then 10.
                while (newCapacity < pMinCapacity)
                    newCapacity += mCapacityIncrement;
            }
            float[] newArray = new float[newCapacity];
            // Only live elements are copied; slots past mElementCount start at zero.
            System.arraycopy(mElementData, 0, newArray, 0, mElementCount);
            mElementData = newArray;
        }
    }

    public final synchronized void setSize(int pNewSize) {
        ensureCapacity(pNewSize);
        // Slots past the old count may hold values left by removals, so they are zeroed before
        // they come into use. Shrinking leaves the data in place.
        if (pNewSize > mElementCount) {
            for (int i = mElementCount; i < pNewSize; i++) {
                mElementData[i] = 0f;
            }
        }
        mElementCount = pNewSize;
    }

    public final int capacity() {
        return mElementData.length;
    }

    public final int size() {
        return mElementCount;
    }

    public final boolean isEmpty() {
        return mElementCount == 0;
    }

    /**
     * The currently allocated buffer for the vector.  Copies will be
     * made from this on demand.  Note that this is not necessarily
     * the same length as the vector size, but is at least as long.
     *
     * @serial
     */
    protected float[] mElementData;

    /**
     * Returns an enumeration of the components of this vector. The returned
     * <tt>FloatEnumeration</tt> object will generate all items in
     * this vector. The first item generated is the item at index <tt>0</tt>,
     * then the item at index <tt>1</tt>, and so on.
     *
     * @return  an enumeration of the components of this vector
     */
    public final synchronized FloatEnumeration elements() {

        class FloatEnumerationImpl
                implements FloatEnumeration {

            public static final String CLASS_VERSION = "$Id: //product/DAS/version/11.2/Java/atg/core/util/FloatVector.java#3 $$Change: 1174377 $";

            float[] mData;
            int mSize;
            int mIndex = 0;

            public FloatEnumerationImpl(float[] pData, int pSize) {
                super();
                mData = pData;
                mSize = pSize;
            }

            public boolean hasMoreElements() {
                return mIndex < mSize;
            }

            public Object nextElement() {
                return new Float(next());
            }

            public float next() {
                if (mIndex >= mSize)
                    throw new java.util.NoSuchElementException();
                else
                    return mData[mIndex++];
            }
        }
        // The enumeration captures the current array and count, and it is not synchronized.
        // Elements added later are not enumerated. After growth replaces the array, writes to the
        // vector are not seen; in-place writes before that are.
        return new FloatEnumerationImpl(mElementData, mElementCount);
    }

    public final boolean contains(float pElem) {
        return indexOf(pElem) >= 0;
    }

    public final int indexOf(float pElem) {
        return indexOf(pElem, 0);
    }

    public final synchronized int indexOf(float pElem, int pIndex) {
        // Compares with ==, so NaN is never found and 0.0f matches -0.0f.
        for (int i = pIndex; i < mElementCount; i++)
            if (mElementData[i] == pElem)
                return i;
        return -1;
    }

    public final synchronized int lastIndexOf(float pElem) {
        // On an empty vector the search starts at -1 and returns -1.
        return lastIndexOf(pElem, mElementCount - 1);
    }

    public final synchronized int lastIndexOf(float pElem, int pIndex) {
        for (int i = pIndex; i >= 0; i--)
            if (mElementData[i] == pElem)
                return i;
        return -1;
    }

    /**
     * How much the size of the vector should grow if exceeds the capacity.
     * A value of <b>zero</b> indicates that the size should be doubled.
     *
     * @serial
     */
    protected int mCapacityIncrement;

    public final synchronized float elementAt(int pIndex) {
        if (pIndex >= 0 && pIndex < mElementCount)
            return mElementData[pIndex];
        else if (pIndex < 0)
            throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
        else
            throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
    }

    /**
     * The number of float we've got in the vector.
     *
     * @serial
     */
    protected int mElementCount;

    public final synchronized float firstElement() {
        if (mElementCount == 0)
            throw new NoSuchElementException();
        return elementAt(0);
    }

    public final synchronized float lastElement() {
        if (mElementCount == 0)
            throw new NoSuchElementException();
        return elementAt(mElementCount - 1);
    }

    public final synchronized void setElementAt(float pElem, int pIndex) {
        if (pIndex >= 0 && pIndex < mElementCount) {
            mElementData[pIndex] = pElem;
        } else if (pIndex < 0) {
            throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
        } else {
            throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
        }
    }

    public final synchronized void removeElementAt(int pIndex) {
        if (pIndex >= 0 && pIndex < mElementCount) {
            // Shifting left leaves the old last value in the buffer past the count.
            if (pIndex < mElementCount - 1)
                System.arraycopy(mElementData, pIndex + 1, mElementData, pIndex, mElementCount - pIndex - 1);
            mElementCount--;
        } else if (pIndex < 0) {
            throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
        } else {
            throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
        }
    }

    public final synchronized void insertElementAt(float pElem, int pIndex) {
        // An index equal to the size appends; addElement relies on this.
        if (pIndex >= 0 && pIndex <= mElementCount) {
            ensureCapacity(mElementCount + 1);
            if (pIndex < mElementCount)
                System.arraycopy(mElementData, pIndex, mElementData, pIndex + 1, mElementCount - pIndex);
            mElementData[pIndex] = pElem;
            mElementCount++;
        } else if (pIndex < 0) {
            throw new ArrayIndexOutOfBoundsException(pIndex + " < 0");
        } else {
            throw new ArrayIndexOutOfBoundsException(pIndex + " >= " + mElementCount);
        }
    }

    public final synchronized void addElement(float pElem) {
        insertElementAt(pElem, mElementCount);
    }

    public final synchronized boolean removeElement(float pElem) {
        int ix = indexOf(pElem);
        if (ix >= 0) {
            removeElementAt(ix);
            return true;
        }
        return false;
    }

    public final synchronized void removeAllElements() {
        // Only the count is reset; the buffer keeps its capacity and old values.
        mElementCount = 0;
    }

    public synchronized Object clone() {
        try {
            FloatVector v = (FloatVector) super.clone();
            // The copy is trimmed to the size, so its first add reallocates. An empty clone with
            // increment 0 has capacity 0 and grows from 1.
            v.mElementData = new float[mElementCount];
            System.arraycopy(mElementData, 0, v.mElementData, 0, mElementCount);
            v.mCapacityIncrement = mCapacityIncrement;
            return v;
        } catch (CloneNotSupportedException e) {
            // this shouldn't ever happen, since we are Cloneable
            throw new InternalError();
        }
    }

    /**
     * Returns a string representation of this Vector, containing
     * the String representation of each element.
     */
    public final synchronized String toString() {
        // Each element is formatted as Float.toString gives it, for example [1.0, 2.5].
        StringBuffer buf = new StringBuffer("[");
        for (int i = 0; i < mElementCount; i++) {
            buf.append(mElementData[i]);
            if (i < mElementCount - 1) {
                buf.append(", ");
            }
        }
        buf.append("]");
        return (buf.toString());
    }
}
