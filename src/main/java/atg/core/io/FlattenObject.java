package atg.core.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

//-----------------------------------------------------------------------------
// interface FlattenObject
//-----------------------------------------------------------------------------

/**
 * This is the base interface for all objects able to flatten/unflatten a
 * particular class.
 *
 * @see atg.core.io.FlattenObjectArray
 * @see atg.core.io.FlattenFlattenable
 * @see atg.core.io.FlattenStack
 * @see atg.core.io.FlattenVector
 */
interface FlattenObject {
    /** This is the version of this class **/
    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/11.2/Java/atg/core/io/FlattenObject.java#3 $$Change: 1174377 $";

    /**
     * Write as a flattenable entity
     *
     * @exception IOException could not write the flattenable entity to
     * the DataOutput stream.
     */
    public void
    flatten(Object pVal, DataOutput pOut)
        throws IOException, CannotFlattenException;

    /**
     * Reconstruct a flattenable entity from a DataInput stream
     *
     * @return the unflattened object
     * @exception IOException could not read the flattenable entity from
     * the DataInput stream
     */
    public Object
    unflatten(DataInput pIn)
        throws IOException, CannotUnflattenException;

    /**
     * Returns a string representation of this entity
     *
     * @param pVal      object to be represented as a string
     *
     * @return a string representation of the object
     */
    public String
    toString(Object pVal);

    /**
     * Compares two objects and returns a boolean indicating whether or
     * not they are equal
     *
     * @return true if both objects are the same, false otherwise
     */
    public boolean
    equals(Object pVal1, Object pVal2);
}
